/*
 * Drives the main screen: it makes sure eight slider style rows exist in the Room database, shows
 * them as a selectable list, and walks the user through the accessibility, notification-listener
 * and do-not-disturb settings behind the two enable switches. init, called from onCreate, sets the
 * fields, wires the views and listeners, seeds the styles and builds the adapter, and onResume
 * later reads both lateinit fields, so init must run first. The switches switchEnable and
 * switchEnable2 share the IS_ENABLE preference. onActivityResult moves the permission chain
 * forward one settings screen at a time. Drawer and ad visibility are worked out again from stored
 * preferences in several callbacks.
 */
package com.jalsavan.volumestyle.activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import android.widget.SeekBar
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.adapter.AppGroupAdapter
import base.BaseActivity
import listener.CompletionListener
import com.common.module.storage.AppPref
import com.common.module.view.CustomRecyclerView
import com.google.android.material.navigation.NavigationView
import com.jalsavan.volumestyle.R
import com.jalsavan.volumestyle.application.BaseApplication
import com.jalsavan.volumestyle.datalayers.roomdatabase.AppDatabase
import com.jalsavan.volumestyle.notification.workmanager.NotificationWorkStart
import com.jalsavan.volumestyle.volumeservices.ManageVolumeService
import com.module.activities.ExitActivity
import com.module.utils.showDialogBuyAdFree
import com.module.utils.showRateAppDialog
import app.core.ActivityUtils
import app.core.AppConfig
import app.core.PermissionUtils
import app.core.showBuyAdFreePending
import app.core.showInternetConnectionDialog
import app.core.showUpdateCheckDialog
import app.core.isAccessibilityServiceEnabled
import app.core.isNetworkConnected
import app.core.isServiceEnabled
import app.core.minutesUntilNextWindow
import app.core.openPlayStoreListing
import app.core.shareApp
import model.TableSliderLayout
import listener.LoadListener
import me.itangqi.waveloadingview.WaveLoadingView
import app.model.AppDetails
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * Serves as its own CompletionListener, LoadListener, click listener and drawer item listener, so
 * every callback below lands in this one instance.
 */
class MainActivity : BaseActivity(), CompletionListener, LoadListener, View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {
    private lateinit var appDatabase: AppDatabase
    /**
     * Set once in init from getDensityBucket; nothing shown in this class reads it after that.
     */
    private var densityBucket: String = ""
    /**
     * Holds only POST_NOTIFICATIONS, and it is asked for only on TIRAMISU and later (see
     * requestNotificationPermission).
     */
    private val notificationPermissions = arrayOf(
        Manifest.permission.POST_NOTIFICATIONS
    )

    /**
     * True when the launching intent carried the comeFromDemo extra; this keeps onLoaded from
     * sending the user straight back to DemoActivity.
     */
    private var comeFromDemo = false
    /**
     * Eight list rows, one per style slot; index i stands for slot i + 1, which is why
     * refreshThemeSelection and openEditSliderTheme add one.
     */
    private val themeModels = ArrayList<AppDetails>()
    private lateinit var allThemesAdapter: AppGroupAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun getListener(): CompletionListener {
        return this
    }

    /**
     * Unless the screen was opened from the demo, a true isStatusChanged preference replaces this
     * activity with DemoActivity and finishes it; the isLoaded argument is not read.
     */
    override fun onLoaded(isLoaded: Boolean) {
        if (!comeFromDemo) {
            val rcConfig = AppPref.instance.sharedPreferences.getBoolean("isStatusChanged", false)
            if (rcConfig) {
                if (AppPref.instance.sharedPreferences.getBoolean("isStatusChanged", false)) {
                    val intent = Intent(this, DemoActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            }

        }
    }

    /**
     * Each settings screen returns here, and the request code decides the next step: accessibility
     * leads to the listener check, the listener leads to the DND check, and DND repeats until
     * access is granted.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        isFlag = false
        when (requestCode) {
            accessibilityRequestCode -> {
                handleEnableToggle(AppConfig.fromOnActivityResultKey)
            }
            // Without the listener both switches are cleared; with it the chain goes on to the
            // DND step.
            listenerRequestCode -> {
                // A missing setting is read as an empty string, so contains is false and the
                // switches are cleared rather than crashing.
                val enabledListeners = Settings.Secure.getString(contentResolver, "enabled_notification_listeners") ?: ""

                if (!enabledListeners.contains(packageName)) {
                    // Unchecking a switch from code fires its listener in setupSwitchListeners,
                    // which also stores IS_ENABLE as false.
                    findViewById<SwitchCompat>(R.id.switchEnable).isChecked = false
                    findViewById<SwitchCompat>(R.id.switchEnable2).isChecked = false
                } else {
                    handleEnableToggle(AppConfig.fromOnActivityResultKey)
                }
            }
            // The DND screen is opened again from onNotificationPolicyResult for as long as access
            // is denied, so this branch can run several times in a row.
            dndRequestCode -> {
                onNotificationPolicyResult()
            }
        }
    }

    /**
     * Last step of the enable chain. Without policy access it reopens the DND settings and waits
     * for dndRequestCode. With access it checks both switches and stores IS_ENABLE as true.
     */
    private fun onNotificationPolicyResult() {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (!notificationManager.isNotificationPolicyAccessGranted) {
            startActivityForResult(Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS), dndRequestCode)
        } else {
            // Checking a switch from code fires its listener, which calls handleEnableToggle
            // again; that pass ends back here, finds the switch already checked (no second
            // callback) and stops, so the chain ends once both switches are on.
            findViewById<SwitchCompat>(R.id.switchEnable).isChecked = true
            findViewById<SwitchCompat>(R.id.switchEnable2).isChecked = true
            AppPref.instance.setValue("IS_ENABLE", true)
        }
    }

    /**
     * Opens the notification listener settings when this package is not in the enabled list;
     * otherwise it skips ahead to the DND step.
     */
    private fun requestNotificationListenerAccess() {
        try {
            val enabledListeners = Settings.Secure.getString(contentResolver, "enabled_notification_listeners")
            // The result of the settings screen comes back through onActivityResult with
            // listenerRequestCode.
            if (!enabledListeners.contains(packageName)) startActivityForResult(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), listenerRequestCode) else {
                onNotificationPolicyResult()
            }
        } catch (e: Exception) {
            // If reading or checking the setting throws, the settings screen is opened anyway, so
            // the chain still goes on through onActivityResult.
            startActivityForResult(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), listenerRequestCode)
        }
    }

    /**
     * The first back press only closes an open drawer; with the drawer closed it hands off to
     * ExitActivity through launchActivity.
     */
    override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            val intent = Intent(this, ExitActivity::class.java)
            launchActivity(intent)
        }
    }

    /**
     * tvSeeAll and rlPremiumThemes lead to onSeeAll and onPremiumThemes, which have empty bodies.
     */
    @SuppressLint("NonConstantResourceId")
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ivEdit -> {
                val intent = Intent(this, PanelEditActivity::class.java)
                startActivity(intent)
            }
            R.id.ivDrawer -> {
                findViewById<DrawerLayout>(R.id.drawer_layout)?.openDrawer(GravityCompat.START)
            }
            R.id.rlCreateStyle -> {
                openCreateStyle()
            }
            R.id.tvSeeAll -> {
                onSeeAll()
            }
            R.id.rlPremiumThemes -> {
                onPremiumThemes()
            }
        }
    }

    /**
     * With banners off, the ad area is hidden, the main layout is shown and both the consent and
     * in-app drawer items are hidden; a stored REMOVE_ADS_KEY hides the same two items even when
     * banners are on.
     */
    override fun onComplete() {
        if (ActivityUtils.isBannerEnabled()) {
            ActivityUtils.loadBanner(this, findViewById<RelativeLayout>(R.id.adLayoutTop))
        } else {
            findViewById<RelativeLayout>(R.id.adLayoutTop)?.visibility = View.GONE
            findViewById<RelativeLayout>(R.id.main).visibility = View.VISIBLE
            hideConsentItem(findViewById<NavigationView>(R.id.nav_view))
            hideInAppItem(findViewById<NavigationView>(R.id.nav_view))
        }
        val isPro = AppPref.instance.sharedPreferences.getBoolean("REMOVE_ADS_KEY", false)

        if (isPro) {
            hideConsentItem(findViewById<NavigationView>(R.id.nav_view))
            hideInAppItem(findViewById<NavigationView>(R.id.nav_view))
        }
    }

    /**
     * init must run before anything else here, because it sets the lateinit fields that onResume
     * reads.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
        findViewById<WaveLoadingView>(R.id.waveLoadingView1)?.startAnimation()
        // Mirrors the seekbar onto the wave view: each progress change and each touch start or
        // stop copies the seekbar's progress into progressValue, so a seekbar at 40 shows a wave
        // at 40.
        findViewById<AppCompatSeekBar>(R.id.seekbar)?.setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    findViewById<WaveLoadingView>(R.id.waveLoadingView1)?.progressValue = progress
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    findViewById<WaveLoadingView>(R.id.waveLoadingView1)?.progressValue = seekBar?.progress!!
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    findViewById<WaveLoadingView>(R.id.waveLoadingView1)?.progressValue = seekBar?.progress!!
                }
            }
        )
    }

    /**
     * Each item runs its action and then closes the drawer. Returning false tells NavigationView
     * not to mark the tapped item as selected.
     */
    @SuppressLint("NonConstantResourceId")
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_Licence -> {
                openLicense()
            }
            R.id.nav_RateApp -> {
                showRateDialog()
            }
            R.id.nav_ShareApp -> {
                val shareMessage = getString(R.string.share_app_message)
                shareApp(shareMessage)
            }
            R.id.nav_Check_Update -> {
                showUpdateCheckDialog()
            }
            R.id.nav_Privacy -> {
                onPrivacyClicked()
            }
            R.id.nav_app_related_setting -> {
                openSettings()
            }
            R.id.nav_Consent -> {
                onConsentClicked()
            }
            R.id.nav_InApp -> {
                onBuyAdFreeClicked()
            }
        }
        val mainLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        mainLayout.closeDrawer(GravityCompat.START)
        return false

    }

    /**
     * Works out ad and drawer visibility before super.onResume, then resets the service switch and
     * the style list's selection.
     */
    override fun onResume() {
        if (ActivityUtils.isBannerEnabled()) {
            ActivityUtils.loadBanner(this, findViewById<RelativeLayout>(R.id.adLayoutTop))
            // When banners are on, the main layout is hidden and the ad area shown; the else
            // branch does the reverse.
            findViewById<RelativeLayout>(R.id.main).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.adLayoutTop).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.adLayoutTop)?.visibility = View.GONE
            findViewById<RelativeLayout>(R.id.main).visibility = View.VISIBLE
        }
        val isPro = AppPref.instance.sharedPreferences.getBoolean("REMOVE_ADS_KEY", false)

        if (isPro) {
            hideConsentItem(findViewById<NavigationView>(R.id.nav_view))
            hideInAppItem(findViewById<NavigationView>(R.id.nav_view))
        }
        // Hiding is one-way: each of the three checks (pro, IS_FROM_PLAY_STORE, EEA_USER) can hide
        // the consent and in-app items, and nothing shown here makes them visible again.
        val isValidUser = AppPref.instance.sharedPreferences.getBoolean("IS_FROM_PLAY_STORE", false)

        if (!isValidUser) {
            hideConsentItem(findViewById<NavigationView>(R.id.nav_view))
            hideInAppItem(findViewById<NavigationView>(R.id.nav_view))
        }
        val isEEAUser = AppPref.instance.sharedPreferences.getBoolean("EEA_USER", false)

        if (!isEEAUser) {
            hideConsentItem(findViewById<NavigationView>(R.id.nav_view))
            hideInAppItem(findViewById<NavigationView>(R.id.nav_view))
        }
        super.onResume()

        // switchService is only ever unchecked here, never checked. It stays as it is only when
        // the accessibility service is on, this package is an enabled notification listener, and
        // write-settings permission is granted.
        if (isAccessibilityServiceEnabled()) {
            val enabledListeners = Settings.Secure.getString(contentResolver, "enabled_notification_listeners") ?: ""
            if (!enabledListeners.contains(packageName)) {
                findViewById<SwitchCompat>(R.id.switchService).isChecked = false
            } else if (!Settings.System.canWrite(this)) {
                findViewById<SwitchCompat>(R.id.switchService).isChecked = false
            }
        } else {
            findViewById<SwitchCompat>(R.id.switchService).isChecked = false
        }
        // Runs on every resume, so a style picked on another screen shows as selected when the
        // user returns.
        refreshThemeSelection()
        allThemesAdapter.notifyDataSetChanged()
    }


    /**
     * Hides a drawer item without removing it, so findItem still finds it on later calls.
     */
    private fun hideConsentItem(navigationView: NavigationView) {
        val nav_Menu = navigationView.menu

        nav_Menu.findItem(R.id.nav_Consent).isVisible = false
    }

    private fun hideInAppItem(navigationView: NavigationView) {
        val nav_Menu = navigationView.menu

        nav_Menu.findItem(R.id.nav_InApp).isVisible = false
    }

    /**
     * Links the toolbar toggle to the drawer and routes drawer item taps to
     * onNavigationItemSelected. Unlike onResume, a non-EEA user loses only the consent item here;
     * onResume later also hides the in-app item.
     */
    private fun applyNavigationVisibility() {
        //Drawer items visibility setup
        val toggle = ActionBarDrawerToggle(this, findViewById<DrawerLayout>(R.id.drawer_layout), findViewById<Toolbar>(R.id.tb), R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(toggle)
        findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener(this)
        val isPro = AppPref.instance.sharedPreferences.getBoolean("REMOVE_ADS_KEY", false)

        if (isPro) {
            hideConsentItem(findViewById<NavigationView>(R.id.nav_view))
            hideInAppItem(findViewById<NavigationView>(R.id.nav_view))
        }
        val isEEAUser = AppPref.instance.sharedPreferences.getBoolean("EEA_USER", false)

        if (!isEEAUser) {
            hideConsentItem(findViewById<NavigationView>(R.id.nav_view))
        }
    }

    /**
     * Runs once per onCreate for slots 1 to 8. A missing slot, where findIdById returns 0, is
     * inserted. A stored slot whose default JSON has no seekBarBgKey is rebuilt, and every other
     * row is left alone.
     */
    private fun ensureStyleModels() {
        for (i in 1..8) {
            val existingId = appDatabase.styleDao().findIdById(i)
            if (existingId == 0) {
                insertStyleModel(i)
            } else {
                // Only the first row returned for the slot is checked.
                val data = appDatabase.styleDao().findById(i)[0].getDefaultValues()

                val jsonObject = JSONObject(data)
                // JSONObject.get throws when the key is absent, and catching that is the test for
                // an old layout; the rebuild overwrites both the default and the edited values.
                try {
                    jsonObject.get(AppConfig.seekBarBgKey)
                } catch (e: java.lang.Exception) {
                    updateStyleModel(i, appDatabase.styleDao().findById(i)[0])
                }
            }
        }
    }

    /**
     * Resets a stored row in place. The user's edited values go, and selection moves back to slot
     * 1, because only position 1 is marked selected.
     */
    private fun updateStyleModel(position: Int, model: TableSliderLayout) {
        model.setDefaultValues(buildStyleJson(position))
        model.setEditedValues(buildStyleJson(position))
        // Both update and insert mark only slot 1 as selected, so a fresh or rebuilt set starts
        // with slot 1 chosen.
        model.setSelected(position == 1)
        model.setSliderType(getSliderType(position))
        appDatabase.styleDao().update(model)
    }

    /**
     * Builds the same values as updateStyleModel but as a new row. buildStyleJson is called twice,
     * so the default and edited values start out equal.
     */
    private fun insertStyleModel(i: Int) {
        val tableSliderModel = TableSliderLayout()
        tableSliderModel.setDefaultValues(buildStyleJson(i))
        tableSliderModel.setEditedValues(buildStyleJson(i))
        tableSliderModel.setSelected(i == 1)
        tableSliderModel.setSliderType(getSliderType(i))
        appDatabase.styleDao().insert(tableSliderModel)

    }

    /**
     * Odd slots get the normal type and even slots the animated one. For example, 3 % 2 = 1 gives
     * normal and 4 % 2 = 0 gives animated.
     */
    private fun getSliderType(position: Int): String {
        return if (position % 2 != 0) {
            AppConfig.sliderTypeNormalKey
        } else {
            AppConfig.sliderTypeAnimatedKey
        }
    }

    private fun openSettings() {
        val intent = Intent(this, SettingActivity::class.java)
        launchActivity(intent)
    }

    private fun openCreateStyle() {
        val intent = Intent(this, CreateNewStyleActivity::class.java)
        launchActivity(intent)
    }

    /**
     * Converts the zero-based adapter position into a style slot: tapping the first row (position
     * 0) sends slot 1.
     */
    private fun openEditSliderTheme(position: Int) {
        val intent = Intent(this, EditSliderThemesActivity::class.java)
        intent.putExtra(AppConfig.dataPassKey, position + 1)
        launchActivity(intent)
    }

    private fun openLicense() {
        val intent = Intent(this, LicenseDetailActivity::class.java)
        launchActivity(intent)
    }

    private fun openPrivacyPolicy() {
        val privacyIntent = Intent(this, PrivacyPolicyActivity::class.java)
        privacyIntent.putExtra("url", "http://policy.example:8081/consent/policy/app")
        startActivity(privacyIntent)
    }

    private fun setClickListeners() {
        findViewById<AppCompatImageView>(R.id.ivEdit)?.setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.ivDrawer)?.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlPremiumThemes)?.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlCreateStyle)?.setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tvSeeAll)?.setOnClickListener(this)
    }

    private fun onSeeAll() {

    }

    private fun onPremiumThemes() {

    }

    /**
     * Offline, it shows the connection dialog. Online, a pro user has the consent item hidden
     * instead of seeing the form.
     */
    private fun onConsentClicked() {
        if (isNetworkConnected()) {
            val isPro = AppPref.instance.sharedPreferences.getBoolean("REMOVE_ADS_KEY", false)

            if (!isPro) {
                showConsentForm()
            } else {
                hideConsentItem(findViewById<NavigationView>(R.id.nav_view))
            }
        } else {
            showInternetConnectionDialog()
        }
    }

    /**
     * After the purchase dialog's callback the screen is refreshed through refreshScreen, so the
     * ad and drawer state can follow a new purchase.
     */
    private fun onBuyAdFreeClicked() {
        if (isNetworkConnected()) {
            showDialogBuyAdFree(this) {
                refreshScreen()
            }
        } else {
            showInternetConnectionDialog()
        }
    }

    private fun onPrivacyClicked() {
        if (isNetworkConnected()) {
            openPrivacyPolicy()
        } else {
            showInternetConnectionDialog()
        }
    }

    private fun showRateDialog() {
        showRateAppDialog(this) {
            openPlayStoreListing()
        }
    }

    /**
     * First gate of the enable flow. Without the accessibility service both switches are cleared
     * and a dialog offers the accessibility settings. Coming from a tap with no listener access, a
     * dialog comes first. Otherwise it goes straight on to requestNotificationListenerAccess.
     */
    private fun handleEnableToggle(source: String) {
        if (!isAccessibilityServiceEnabled()) {
            findViewById<SwitchCompat>(R.id.switchEnable).isChecked = false
            findViewById<SwitchCompat>(R.id.switchEnable2).isChecked = false
            showPermissionDialog(AppConfig.forAccessibilityKey)
        } else {
            // Only a user tap gets the explaining dialog; returns from a settings screen skip it
            // and continue the chain directly.
            if (source == AppConfig.fromOnClickKey) {
                val enabledListeners = Settings.Secure.getString(contentResolver, "enabled_notification_listeners") ?: ""

                if (!enabledListeners.contains(packageName)) {
                    showPermissionDialog(AppConfig.forNotificationKey)
                } else {
                    requestNotificationListenerAccess()
                }
            } else {
                requestNotificationListenerAccess()
            }
        }
    }

    /**
     * Wraps app.core.showPermissionDialog. The first callback opens the matching settings screen
     * for the given key, and the second clears both switches and stores IS_ENABLE as false. The
     * callbacks' own arguments are ignored.
     */
    private fun showPermissionDialog(forWhichPermission: String) {
        app.core.showPermissionDialog(this, forWhichPermission, { _ ->
            when (forWhichPermission) {
                AppConfig.forAccessibilityKey -> {
                    startActivityForResult(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), accessibilityRequestCode)
                }
                AppConfig.forNotificationKey -> {
                    requestNotificationListenerAccess()
                }
            }
        }, { _ ->
            findViewById<SwitchCompat>(R.id.switchEnable).isChecked = false
            findViewById<SwitchCompat>(R.id.switchEnable2).isChecked = false
            AppPref.instance.setValue("IS_ENABLE", false)
        })
    }

    /**
     * The order matters: the notification permission and theme come first, then the fields used
     * below, then the switch states are set before setupSwitchListeners attaches listeners, so
     * startup does not start the enable flow.
     */
    private fun init() {
        requestNotificationPermission()
        val isPro = AppPref.instance.sharedPreferences.getBoolean("REMOVE_ADS_KEY", false)
        if (isPro) {
            BaseApplication.instance.applyThemeMode()
        }
        // Any other density leaves this as the initial empty value; see getDensityBucket.
        densityBucket = getDensityBucket()
        comeFromDemo = intent.hasExtra("comeFromDemo")
        appDatabase = AppDatabase.getInstanceOfDb(this)
        setClickListeners()
        // The first switch shows on only when IS_ENABLE is stored and ManageVolumeService is
        // running; the second follows IS_ENABLE alone.
        findViewById<SwitchCompat?>(R.id.switchEnable)?.apply {
            val isEnable = AppPref.instance.sharedPreferences.getBoolean("IS_ENABLE", false)
            isChecked = isEnable && isServiceEnabled(this@MainActivity, ManageVolumeService::class.java)
        }
        findViewById<SwitchCompat?>(R.id.switchEnable2)?.apply {
            val isEnable = AppPref.instance.sharedPreferences.getBoolean("IS_ENABLE", false)
            isChecked = isEnable
        }
        applyNavigationVisibility()
        scheduleNotificationWork()
        checkDndAccess()
        checkPendingPurchase()
        setupSwitchListeners()
        ensureStyleModels()
        // Builds the eight list rows only after ensureStyleModels, with slot 1 marked selected.
        // onResume then fixes the selection from the database.
        for (i in 1..8) {
            val dtailModel = AppDetails()
            dtailModel.setPackageName("dsf")
            dtailModel.appName = "Style no. $i"
            dtailModel.setSelected(i == 1)
            themeModels.add(dtailModel)
        }
        // This sets allThemesAdapter, which onResume needs right after onCreate.
        setupThemesRecycler()
    }

    private fun checkDndAccess() {
        requestDndAccessFlow(this)
    }

    /**
     * Delays a single NotificationWorkStart run by the number of minutes minutesUntilNextWindow
     * returns. Each call enqueues a new one-time request.
     */
    private fun scheduleNotificationWork() {
        val delay = minutesUntilNextWindow()
        val workRequest = OneTimeWorkRequest.Builder(NotificationWorkStart::class.java).setInitialDelay(delay, TimeUnit.MINUTES).build()
        WorkManager.getInstance(applicationContext).enqueue(workRequest)
    }

    /**
     * Both switches behave the same: turning one on starts handleEnableToggle from a tap, and
     * turning it off stores IS_ENABLE as false. The other switch is not touched when one is turned
     * off.
     */
    private fun setupSwitchListeners() {
        findViewById<SwitchCompat?>(R.id.switchEnable)?.setOnCheckedChangeListener { _, checked ->
            if (checked) {
                handleEnableToggle(AppConfig.fromOnClickKey)
            } else {
                findViewById<SwitchCompat>(R.id.switchEnable).isChecked = false
                AppPref.instance.setValue("IS_ENABLE", false)
            }
        }
        findViewById<SwitchCompat?>(R.id.switchEnable2)?.setOnCheckedChangeListener { _, checked ->
            if (checked) {
                handleEnableToggle(AppConfig.fromOnClickKey)
            } else {
                findViewById<SwitchCompat>(R.id.switchEnable2).isChecked = false
                AppPref.instance.setValue("IS_ENABLE", false)
            }
        }
    }
    /**
     * Builds one slot's default style as a JSON string from the per-slot getters below. It returns
     * null only if a put throws JSONException, and that null is then stored as the default and
     * edited values. selectedSeekBarPositionKey records the slot number itself.
     */
    private fun buildStyleJson(position: Int): String? {
        val jsonObject = JSONObject()
        try {
            jsonObject.put(AppConfig.seekBarTrackRadiusKey, getTrackRadius(position))
            jsonObject.put(AppConfig.seekBarTrackBgColorKey, buildTrackColors(position))
            jsonObject.put(AppConfig.seekBarTrackPaddingKey, getTrackPadding(position))
            jsonObject.put(AppConfig.seekBarHeightKey, getTrackHeight(position))
            jsonObject.put(AppConfig.seekBarTrackProgressColorKey, buildFillColors(position))
            jsonObject.put(AppConfig.panelSpacingKey, getPanelSpacing(position))
            // The icon colour is the same for every slot.
            jsonObject.put(AppConfig.iconColorKey, Color.RED)
            jsonObject.put(AppConfig.panelPositionKey, getPanelPosition(position))
            jsonObject.put(AppConfig.showRingerModeKey, false)
            jsonObject.put(AppConfig.thumbIconIdKey, getThumbDrawable(position))
            jsonObject.put(AppConfig.bottomIconBgKey, getIconBackground(position))
            jsonObject.put(AppConfig.seekBarBgKey, getSeekbarBackground(position))
            jsonObject.put(AppConfig.selectedSeekBarPositionKey, position)
            return jsonObject.toString()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Every slot, and any other position, gets a height of 50.
     */
    private fun getTrackHeight(position: Int): Int {
        return when (position) {
            1 -> 50
            2 -> 50
            3 -> 50
            4 -> 50
            5 -> 50
            6 -> 50
            7 -> 50
            8 -> 50
            else -> 50
        }
    }

    /**
     * Slots 3, 6 and 7 get -27, and every other position, including ones outside 1 to 8, gets 20.
     */
    private fun getTrackPadding(position: Int): Int {
        return when (position) {
            1 -> 20
            2 -> 20
            3 -> -27
            4 -> 20
            5 -> 20
            6 -> -27
            7 -> -27
            8 -> 20
            else -> 20
        }
    }

    /**
     * Only slot 2 differs, with 5; all others get 10.
     */
    private fun getPanelSpacing(position: Int): Int {
        return when (position) {
            1 -> 10
            2 -> 5
            3 -> 10
            4 -> 10
            5 -> 10
            6 -> 10
            7 -> 10
            8 -> 10
            else -> 10
        }
    }

    /**
     * Slot 8, and any slot outside 1 to 7, takes the radius from AppConfig.sliderStepCount and
     * not from a fixed number.
     */
    private fun getTrackRadius(position: Int): Int {
        return when (position) {
            1 -> 50
            2 -> 15
            3 -> 5
            4 -> 15
            5 -> 15
            6 -> 50
            7 -> 5
            else -> AppConfig.sliderStepCount
        }
    }

    /**
     * Same parity rule as getSliderType: odd slots put the panel on the right and even slots on the
     * left.
     */
    private fun getPanelPosition(position: Int): String {
        return if (position % 2 != 0) AppConfig.positionRightKey else AppConfig.positionLeftKey
    }

    /**
     * Slots 1, 3, 6 and 7, and positions outside 1 to 8, store -1 in place of a drawable id. Slot
     * 8 uses the same background as slot 4.
     */
    private fun getSeekbarBackground(position: Int): Int {
        return when (position) {
            1 -> -1
            2 -> R.drawable.drawable_layout_2_seekbar_bg
            3 -> -1
            4 -> R.drawable.drawable_layout_4_seekbar_bg
            5 -> R.drawable.ic_layout_5_seekbar_bg
            6 -> -1
            7 -> -1
            8 -> R.drawable.drawable_layout_4_seekbar_bg
            else -> -1
        }
    }

    /**
     * Slots 1, 3 and 7, and positions outside 1 to 8, store -1 instead of a drawable id; each
     * other slot has its own icon background.
     */
    private fun getIconBackground(position: Int): Int {
        return when (position) {
            1 -> -1
            2 -> R.drawable.ic_layout_2_icon_bg
            3 -> -1
            4 -> R.drawable.drawable_layout_4_icon_bg
            5 -> R.drawable.ic_layout_5_icon_bg
            6 -> R.drawable.ic_layout_6_icon_bg
            7 -> -1
            8 -> R.drawable.drawable_layout_8_icon_bg
            else -> -1
        }
    }

    /**
     * Slots 3, 4, 6 and 7 store -1, while positions outside 1 to 8 fall back to slot 1's thumb,
     * not to -1.
     */
    private fun getThumbDrawable(position: Int): Int {
        return when (position) {
            1 -> R.drawable.drawable_layout_1_thumb
            2 -> R.drawable.drawable_layout_2_thumb
            3 -> -1
            4 -> -1
            5 -> R.drawable.drawable_layout_5_thumb
            6 -> -1
            7 -> -1
            8 -> R.drawable.drawable_layout_8_thumb
            else -> R.drawable.drawable_layout_1_thumb
        }
    }

    /**
     * Only asks on TIRAMISU or later when the permission is not held yet; no result handler for
     * request code 1234 appears in this class.
     */
    private fun requestNotificationPermission() {
        val shouldRequest = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !PermissionUtils.hasPermissions(this, notificationPermissions)
        if (shouldRequest) {
            PermissionUtils.requestPermissions(this, notificationPermissions, 1234)
        }
    }

    /**
     * The anonymous adapter overrides onAppGroupSelected so that a tapped row opens the editor for
     * that row's slot.
     */
    private fun setupThemesRecycler() {
        allThemesAdapter = object : AppGroupAdapter(this@MainActivity, themeModels) {
            override fun onAppGroupSelected(appDetailsModel: AppDetails, position: Int) {
                openEditSliderTheme(position)
            }
        }
        findViewById<CustomRecyclerView?>(R.id.rvAllThemes)?.setAdapter(allThemesAdapter)

    }
    /**
     * Runs from init only: onComplete runs in the same onCreate, and a second call would stack a
     * second pending-purchase dialog.
     */
    private fun checkPendingPurchase() {
        val isPurchasePending = AppPref.instance.sharedPreferences.getBoolean("IS_PURCHASE_PENDING", false)
        if (isPurchasePending) {
            showBuyAdFreePending(this)
        }
    }

    /**
     * Asks the DAO for the selected id once per row and marks the row whose slot (i + 1) matches.
     * For example, a selected id of 3 marks index 2 only. The list is then handed back to the
     * adapter.
     */
    private fun refreshThemeSelection() {
        themeModels.forEachIndexed { i, appDetailsModel ->
            appDetailsModel.setSelected(i + 1 == appDatabase.styleDao().getSelectedId())
        }
        allThemesAdapter.setApps(themeModels)
    }

    /**
     * Each slot's empty-track colours go into a JSONArray in order. Slots 1 to 6 repeat one colour
     * twice, slot 7 has three distinct colours, and slot 8 falls to the else branch and copies
     * slot 1.
     */
    private fun buildTrackColors(position: Int): JSONArray {
        val colors = when (position) {
            1 -> intArrayOf(ContextCompat.getColor(this@MainActivity, R.color.empty_track_1_color), ContextCompat.getColor(this@MainActivity, R.color.empty_track_1_color))
            2 -> intArrayOf(ContextCompat.getColor(this@MainActivity, R.color.empty_track_2_color), ContextCompat.getColor(this@MainActivity, R.color.empty_track_2_color))
            3 -> intArrayOf(ContextCompat.getColor(this@MainActivity, R.color.empty_track_3_color), ContextCompat.getColor(this@MainActivity, R.color.empty_track_3_color))
            4 -> intArrayOf(ContextCompat.getColor(this@MainActivity, R.color.empty_track_4_color), ContextCompat.getColor(this@MainActivity, R.color.empty_track_4_color))
            5 -> intArrayOf(ContextCompat.getColor(this@MainActivity, R.color.empty_track_5_color), ContextCompat.getColor(this@MainActivity, R.color.empty_track_5_color))
            6 -> intArrayOf(ContextCompat.getColor(this@MainActivity, R.color.empty_track_6_color), ContextCompat.getColor(this@MainActivity, R.color.empty_track_6_color))
            7 -> intArrayOf(ContextCompat.getColor(this@MainActivity, R.color.empty_track_7_color_1), ContextCompat.getColor(this@MainActivity, R.color.empty_track_7_color_2), ContextCompat.getColor(this@MainActivity, R.color.empty_track_7_color_3))
            else -> intArrayOf(ContextCompat.getColor(this@MainActivity, R.color.empty_track_1_color), ContextCompat.getColor(this@MainActivity, R.color.empty_track_1_color))
        }

        // JSONArray keeps the order of the colours, so the stored list matches intArrayOf entry by
        // entry.
        val array = JSONArray()
        for (color in colors) {
            array.put(color)
        }
        return array
    }

    /**
     * Same shape as buildTrackColors, but every slot gets exactly two entries of one fill colour,
     * and slot 8 again reuses slot 1.
     */
    private fun buildFillColors(position: Int): JSONArray {
        val colors = when (position) {
            1 -> intArrayOf(ContextCompat.getColor(this@MainActivity, R.color.fill_track_1_color), ContextCompat.getColor(this@MainActivity, R.color.fill_track_1_color))
            2 -> intArrayOf(ContextCompat.getColor(this@MainActivity, R.color.fill_track_2_color), ContextCompat.getColor(this@MainActivity, R.color.fill_track_2_color))
            3 -> intArrayOf(ContextCompat.getColor(this@MainActivity, R.color.fill_track_3_color), ContextCompat.getColor(this@MainActivity, R.color.fill_track_3_color))
            4 -> intArrayOf(ContextCompat.getColor(this@MainActivity, R.color.fill_track_4_color), ContextCompat.getColor(this@MainActivity, R.color.fill_track_4_color))
            5 -> intArrayOf(ContextCompat.getColor(this@MainActivity, R.color.fill_track_5_color), ContextCompat.getColor(this@MainActivity, R.color.fill_track_5_color))
            6 -> intArrayOf(ContextCompat.getColor(this@MainActivity, R.color.fill_track_6_color), ContextCompat.getColor(this@MainActivity, R.color.fill_track_6_color))
            7 -> intArrayOf(ContextCompat.getColor(this@MainActivity, R.color.fill_track_7_color), ContextCompat.getColor(this@MainActivity, R.color.fill_track_7_color))
            else -> intArrayOf(ContextCompat.getColor(this@MainActivity, R.color.fill_track_1_color), ContextCompat.getColor(this@MainActivity, R.color.fill_track_1_color))
        }
        val array = JSONArray()
        for (color in colors) {
            array.put(color)
        }
        return array
    }

    /**
     * Maps the screen's densityDpi onto an AppConfig bucket key, grouping in-between densities
     * with the nearest standard bucket. For example, 420 dpi gives the xxhdpi key and 213 (TV)
     * gives the hdpi key. A density not listed, such as 440, matches no branch and returns the
     * initial empty string.
     */
    private fun getDensityBucket(): String {
        val displayMetrics = this.resources.displayMetrics
        val dpi = displayMetrics.densityDpi
        var ret = ""
        when (dpi) {
            DisplayMetrics.DENSITY_LOW -> {
                ret = AppConfig.ldpiKey  // 120
            }
            DisplayMetrics.DENSITY_MEDIUM -> {
                ret = AppConfig.mdpiKey // 160
            }
            DisplayMetrics.DENSITY_TV, DisplayMetrics.DENSITY_HIGH -> {
                ret = AppConfig.hdpiKey  // 213 240
            }
            DisplayMetrics.DENSITY_280, DisplayMetrics.DENSITY_XHIGH -> {
                ret = AppConfig.xhdpiKey // 280 320
            }
            DisplayMetrics.DENSITY_360, DisplayMetrics.DENSITY_400, DisplayMetrics.DENSITY_420, DisplayMetrics.DENSITY_XXHIGH -> {
                ret = AppConfig.xxhdpiKey // 360 400 420 480
            }
            DisplayMetrics.DENSITY_560, DisplayMetrics.DENSITY_XXXHIGH -> {
                ret = AppConfig.xxxhighKey // 560 640
            }
        }
        return ret
    }
}
