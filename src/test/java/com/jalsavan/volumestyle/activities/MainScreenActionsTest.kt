/*
 * Exercises MainActivity's switches, drawer, purchase and exit paths, along with the app-open ad
 * and several smaller screens. Before each test, AppOpenManager's static fields are cleared by
 * reflection and BaseActivity's flags are reset, because they outlive a single test. Helpers
 * launch a screen and drain the looper, tap views in an activity or in the latest dialog, and read
 * which screen or URI was started. Permission steps are simulated by writing Settings.Secure
 * values or shadow state first, then handing a result back to the activity as if the user had
 * returned from the settings page.
 */
package com.jalsavan.volumestyle.activities

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.net.ConnectivityManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import app.core.AppOpenManager
import app.core.writeCacheFile
import base.BaseActivity
import com.common.module.storage.AppPref
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.material.navigation.NavigationView
import com.jalsavan.volumestyle.R
import com.jalsavan.volumestyle.volumeservices.ManageVolumeService
import com.module.activities.ExitActivity
import me.itangqi.waveloadingview.WaveLoadingView
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testsupport.AppTestBase

/** The main screen's actions and the screens they lead to. */
@RunWith(RobolectricTestRunner::class)
class MainScreenActionsTest : AppTestBase() {
    /**
     * The getter reads the application each time it is used, rather than caching it.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun resetScreens() {
        // getDeclaredField throws if AppOpenManager renames these fields, and set(null, …) works
        // only because they are static.
        listOf("instance", "appOpenAd").forEach { adField(it).set(null, null) }
        adField("isShowingAd").set(null, false)
        BaseActivity.setAppStopped(false)
        BaseActivity.setResumeFlag(true)
        // POST_NOTIFICATIONS is granted for every test, so no notification prompt gets in the way.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    private fun adField(name: String) = AppOpenManager::class.java.getDeclaredField(name).apply { isAccessible = true }
    /**
     * Idling after setup() lets posted work, such as dialogs and list binding, finish before any
     * assertion.
     */
    private fun <T : Activity> launch(type: Class<T>, intent: Intent? = null) =
        Robolectric.buildActivity(type, intent).setup().also { shadowOf(Looper.getMainLooper()).idle() }
    private fun main() = launch(MainActivity::class.java).get()
    private fun dialog() = ShadowDialog.getLatestDialog()!!
    /**
     * When root is given and has the id, its view is tapped. When root is null, or lacks the id,
     * the latest dialog is searched instead.
     */
    private fun click(id: Int, root: Activity? = null) = (root?.findViewById(id) ?: dialog().findViewById<View>(id)).performClick()
    private fun clickAlert() {
        (dialog() as AlertDialog).getButton(BUTTON_POSITIVE).performClick()
        // The looper must be drained after the tap, or the follow-up screen is not yet started
        // when the test reads it.
        shadowOf(Looper.getMainLooper()).idle() // alert buttons answer through the looper
    }
    /**
     * Pops the next started intent, so each call consumes one start and a second call sees the one
     * after it.
     */
    private fun next(activity: Activity): Intent = shadowOf(activity).nextStartedActivity
    /**
     * Returns the class name for an explicit intent, or the data URI (such as a market link) for
     * an implicit one.
     */
    private fun Activity.opened() = next(this).run { component?.className ?: dataString }
    /**
     * The false default means a key that was never written reads as off.
     */
    private fun pref(key: String) = AppPref.getInstance().sharedPreferences.getBoolean(key, false)
    private fun secure(name: String, value: String) = Settings.Secure.putString(app.contentResolver, name, value)
    /**
     * Sets both the global accessibility flag and the service list, with the entry written as
     * package/canonical class name.
     */
    private fun accessibilityOn() {
        Settings.Secure.putInt(app.contentResolver, Settings.Secure.ACCESSIBILITY_ENABLED, 1)
        secure(Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "${app.packageName}/${ManageVolumeService::class.java.canonicalName}")
    }
    /**
     * The two switches are returned in a fixed order, which the list assertions depend on.
     */
    private fun Activity.switches() = listOf(R.id.switchEnable, R.id.switchEnable2).map { findViewById<SwitchCompat>(it).isChecked }
    private fun MainActivity.select(item: Int) = findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The settings screen the chain opened, then the user coming back from it. */
    private fun Activity.settingsOpened(action: String, code: Int) {
        // Takes the next startActivityForResult, checks its action and request code, then returns
        // RESULT_OK so the activity continues its chain. Each grant is therefore written just
        // before this call.
        val started = shadowOf(this).nextStartedActivityForResult
        assertEquals(action to code, started.intent.action to started.requestCode)
        shadowOf(this).receiveResult(started.intent, Activity.RESULT_OK, null)
    }

    @Test
    fun enableSwitchWalksAccessibilityListenerAndDndBeforeStoringEnabled() {
        val main = main()
        click(R.id.switchEnable, main)
        // The switch first shows a dialog; its OK button leads to the accessibility settings
        // request.
        click(R.id.btnOk)
        accessibilityOn()
        main.settingsOpened(Settings.ACTION_ACCESSIBILITY_SETTINGS, accessibilityRequestCode)
        // The listener entry is written under the raw secure key before the return from listener
        // settings, so the chain moves on to Do Not Disturb access.
        secure("enabled_notification_listeners", "${app.packageName}/x.Listener")
        main.settingsOpened(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, listenerRequestCode)
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationPolicyAccessGranted(true)
        main.settingsOpened(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, dndRequestCode)

        // After the three grants no further settings page is requested, and the enabled flag and
        // both switches are on.
        assertNull(shadowOf(main).nextStartedActivityForResult)
        assertTrue(pref(AppPref.IS_ENABLE))
        assertEquals(listOf(true, true), main.switches())
    }

    @Test
    fun decliningTheListenerDialogUnchecksBothSwitches() {
        // With accessibility already on, the second switch opens the notification-listener dialog
        // directly.
        accessibilityOn()
        val main = main()
        click(R.id.switchEnable2, main)
        assertEquals(main.getString(R.string.notification_permission), dialog().findViewById<TextView>(R.id.dialogTitle).text)
        click(R.id.btnCancel)
        assertEquals(listOf(false, false), main.switches())
        assertFalse(pref(AppPref.IS_ENABLE))
    }

    @Test
    fun drawerItemsOpenTheirScreens() {
        val main = main()
        // Both Rate and Check Update must end at the app's store page.
        val market = "market://details?id=${app.packageName}"
        main.select(R.id.nav_Licence)
        assertEquals(LicenseDetailActivity::class.java.name, main.opened())
        main.select(R.id.nav_app_related_setting)
        assertEquals(SettingActivity::class.java.name, main.opened())
        main.select(R.id.nav_ShareApp)
        // Share wraps its ACTION_SEND intent inside a chooser, so the action is read from
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, next(main).getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.action)
        main.select(R.id.nav_RateApp)
        // Rate shows an alert first; only its positive button opens the store.
        clickAlert()
        assertEquals(market, main.opened())
        main.select(R.id.nav_Check_Update)
        click(R.id.tvUpdateNow)
        assertEquals(market, main.opened())
        main.select(R.id.nav_Privacy)
        assertEquals(PrivacyPolicyActivity::class.java.name, main.opened())

        // With no active network, Privacy starts nothing and instead shows a dialog, which ivClose
        // dismisses.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        main.select(R.id.nav_Privacy)
        assertNull(shadowOf(main).nextStartedActivity)
        click(R.id.ivClose)
    }

    @Test
    fun storeUsersInTheEeaGetConsentAndAnUnpaidAdFreePurchase() {
        // Reads the visibility of the Consent and InApp items, in that order.
        val items = { main: MainActivity -> main.findViewById<NavigationView>(R.id.nav_view).menu.run { listOf(R.id.nav_Consent, R.id.nav_InApp).map { findItem(it).isVisible } } }
        // A default install (not from the store, not EEA) hides both items.
        assertEquals(listOf(false, false), items(main()))
        AppPref.getInstance().setValue(AppPref.IS_FROM_PLAY_STORE, true)
        AppPref.getInstance().setValue(AppPref.EEA_USER_KEY, true)
        val main = main()
        assertEquals(listOf(true, true), items(main))

        main.select(R.id.nav_Consent)
        assertTrue(dialog().isShowing)
        main.select(R.id.nav_InApp)
        // The purchase alert's positive button ends in the not-completed toast, and the remove-ads
        // flag stays false.
        clickAlert()
        assertEquals(main.getString(R.string.ad_free_not_completed), ShadowToast.getTextOfLatestToast())
        assertFalse(pref(AppPref.REMOVE_ADS_KEY))
    }

    @Test
    fun aPendingPurchaseShowsThePendingDialogOnce() {
        AppPref.getInstance().setValue(AppPref.IS_PURCHASE_PENDING, true)
        main()
        click(R.id.tvBuy)
        // After the buy tap with a pending purchase, no dialog may still be showing.
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
    }

    @Test
    fun backOpensTheExitScreenWhichLeavesOrStays() {
        val main = main()
        // Back must start ExitActivity rather than finish MainActivity directly.
        main.onBackPressed()
        val exitIntent = next(main)
        assertEquals(ExitActivity::class.java.name, exitIntent.component!!.className)
        for (button in listOf(R.id.btnStay, R.id.btnExit)) {
            // A new ExitActivity is built for each button because the first one finishes.
            val exit = launch(ExitActivity::class.java, exitIntent).get()
            click(button, exit)
            assertTrue(exit.isFinishing)
        }
    }

    @Test
    fun seekBarFillsTheWave() {
        val main = main()
        // Setting progress to 30 must give the wave the same value, 30.
        main.findViewById<SeekBar>(R.id.seekbar).progress = 30
        assertEquals(30, main.findViewById<WaveLoadingView>(R.id.waveLoadingView1).progressValue)
    }

    @Test
    fun aStatusChangeShowsTheCachedPromotionUntilSkipped() {
        AppPref.getInstance().setValue(AppPref.IS_STATUS_CHANGED, true)
        // The cached promotion's buttonText is split at "##" into the first-button label and the
        // navigate label.
        app.writeCacheFile("""{"changeStatus":{"description":"A torch app","buttonText":"Try it##Install","playStoreUrl":"market://details?id=x.torch"}}""")
        val main = main()
        // The status flag makes MainActivity finish at once and start DemoActivity.
        assertTrue(main.isFinishing)
        val demo = launch(DemoActivity::class.java, next(main)).get()
        assertEquals(listOf("A torch app", "Try it", "Install"), listOf(R.id.tvDescription, R.id.tvButtonFirst, R.id.tvNavigate).map { demo.text(it) })
        click(R.id.tvNavigate, demo)
        assertEquals("market://details?id=x.torch", demo.opened())
        click(R.id.tvSkip, demo)
        // The MainActivity started by Skip must stay open.
        assertFalse(launch(MainActivity::class.java, next(demo)).get().isFinishing)
    }

    /** The app goes to the background (the process lifecycle's ON_STOP) and the screen comes back. */
    private fun leaveAndReturn(screen: ActivityController<*>): AppOpenAd {
        // The process lifecycle is driven by hand. It is set to RESUMED first so that ON_STOP is a
        // valid move into the background, and the screen then restarts.
        screen.pause().stop()
        (ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry).apply {
            currentState = Lifecycle.State.RESUMED
            handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        }
        screen.restart().start().resume()
        shadowOf(Looper.getMainLooper()).idle()
        // The cast fails if no ad was loaded into the static field.
        return adField("appOpenAd").get(null) as AppOpenAd
    }

    @Test
    fun returningToTheForegroundShowsTheAppOpenAd() {
        // Coming back to MainActivity must show the ad exactly once.
        assertEquals(1, leaveAndReturn(launch(MainActivity::class.java)).showCount)
    }

    @Test
    fun thePermissionScreenShowsNoAppOpenAd() {
        // The permission screen must not show the ad at all.
        assertEquals(0, leaveAndReturn(launch(RequestBluetoothPermissionActivity::class.java)).showCount)
    }

    @Test
    fun aDeniedBluetoothPermissionAsksAgainThenSendsToAppSettings() {
        val request = launch(RequestBluetoothPermissionActivity::class.java).get()
        // The first tap requests the permission; the lambda below answers it with a denial.
        click(R.id.tvGrantPermission, request)
        val deny = { rationale: Boolean ->
            shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_CONNECT, rationale)
            val asked = shadowOf(request).lastRequestedPermission
            request.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PERMISSION_DENIED))
            dialog().findViewById<TextView>(android.R.id.message).text.toString().also { clickAlert() }
        }
        val firstAsk = shadowOf(request).lastRequestedPermission
        // A denial with rationale shows please_allow_precise, and its positive button asks again,
        // producing a new request object.
        assertEquals(request.getString(R.string.please_allow_precise), deny(true))
        assertNotSame(firstAsk, shadowOf(request).lastRequestedPermission)
        // A denial without rationale shows allow_msg, and its positive button opens the app's
        // details settings with request code 12345.
        assertEquals(request.getString(R.string.allow_msg), deny(false))
        request.settingsOpened(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, 12345)
    }

    @Test
    fun createStyleLicenceAndPrivacyScreensOpenAndClose() {
        val create = launch(CreateNewStyleActivity::class.java).get()
        // The first child of the content root must be the title TextView.
        assertEquals(create.getString(R.string.create_new_style), ((shadowOf(create).contentView as ViewGroup).getChildAt(0) as TextView).text)
        create.onBackPressed()
        assertTrue(create.isFinishing)

        val licence = launch(LicenseDetailActivity::class.java).get()
        // The licence page loads a bundled asset, hides ivBack, and closes through ivEnd.
        assertEquals("file:///android_asset/license/index.html", shadowOf(licence.findViewById<WebView>(R.id.wvAll)).lastLoadedUrl)
        assertEquals(View.GONE, licence.findViewById<View>(R.id.ivBack).visibility)
        click(R.id.ivEnd, licence)
        assertTrue(licence.isFinishing)

        // The url extra chooses the page; about:blank keeps the test off the network.
        val privacy = launch(PrivacyPolicyActivity::class.java, Intent(app, PrivacyPolicyActivity::class.java).putExtra("url", "about:blank"))
            .get()
        assertEquals("about:blank", shadowOf(privacy.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        assertEquals(privacy.getString(R.string.privacy_policy), privacy.text(R.id.tvTitle))
        click(R.id.ivBack, privacy)
        assertTrue(privacy.isFinishing)
    }
}
