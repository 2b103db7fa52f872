/*
 * Robolectric tests of the app picker. It lists launchable apps other than this one, queries them
 * off the main thread, toggles a pick on each tap, and on Done or back saves the picks to
 * PKG_NAME_FOR_OPEN_APP as a comma list. A package-manager shadow records the querying threads.
 * openList pumps the main looper until the rows and their Glide-loaded icons appear.
 */
package com.jalsavan.volumestyle.activities

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.common.module.storage.AppPref
import com.jalsavan.volumestyle.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowApplicationPackageManager
import testsupport.AppTestBase

/**
 * Puts QueryThread in place of the default package-manager shadow for every test here.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AppListActivityTest.QueryThread::class])
class AppListActivityTest : AppTestBase() {
    /** Records the threads that ask the package manager for the launchable apps. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    class QueryThread : ShadowApplicationPackageManager() {
        /**
         * Calls super so the registered launcher entries still come back, and records the calling
         * thread.
         */
        @Implementation
        override fun queryIntentActivities(intent: Intent, flags: Int): List<ResolveInfo> =
            super.queryIntentActivities(intent, flags).also { threads += Thread.currentThread() }
        companion object { val threads = mutableListOf<Thread>() }
    }

    private fun installLaunchable(vararg apps: Pair<String, String>) {
        val packages = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        for ((name, pkg) in apps) {
            // This app's package is already installed, so only the other packages are added. All
            // of them get a launcher entry, so the test can check that this app is left out.
            if (pkg != RuntimeEnvironment.getApplication().packageName) packages.installPackage(PackageInfo().apply {
                packageName = pkg
                applicationInfo = ApplicationInfo().apply { packageName = pkg }
            })
            // A plain icon per package, so Glide has a drawable to load into each row.
            packages.setApplicationIcon(pkg, ColorDrawable(Color.BLUE))
            // Registers a launcher entry labelled with the name, for an activity named after the
            // package plus ".Main".
            packages.addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
                ResolveInfo().apply {
                    nonLocalizedLabel = name
                    activityInfo = ActivityInfo().apply { packageName = pkg; this.name = "$pkg.Main" }
                })
        }
    }

    /**
     * Empty pieces are dropped, so "a," reads as [a] and an empty value as [].
     */
    private val saved get() = AppPref.getInstance().sharedPreferences.getString("PKG_NAME_FOR_OPEN_APP", "")!!.split(",").filter { it.isNotEmpty() }

    /** Opens the list and waits until every row shows its icon, which Glide sets from its own threads. */
    private fun openList(rowCount: Int, block: (AppListActivity, RecyclerView, () -> List<View>) -> Unit) {
        // use closes the controller when the block ends, even if an assertion fails.
        Robolectric.buildActivity(AppListActivity::class.java).setup().use { controller ->
            val list = controller.get().findViewById<RecyclerView>(R.id.rvAppList)
            val rows = { (0 until list.childCount).map { list.getChildAt(it) } }
            // Waits at most 10 s. Idling runs main-thread work, and the sleep gives Glide's
            // background threads time to deliver icons. After the deadline the block runs anyway
            // and its assertions report what is missing.
            val deadline = System.currentTimeMillis() + 10_000
            while ((rows().size < rowCount || rows().any { icon(it) == null }) && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            block(controller.get(), list, rows)
        }
    }

    private fun icon(row: View) = row.findViewById<ImageView>(R.id.ivAppIcon).drawable

    /**
     * A row counts as picked when its background was created from the selected-card drawable.
     */
    private fun picked(row: View) =
        shadowOf(row.findViewById<View>(R.id.rlItemContainer).background).createdFromResId == R.drawable.drawable_selected_card_bg

    @Test
    fun listsOtherLaunchableAppsAndSavesThePickOnDoneAndOnBack() {
        // Four entries, one of them this app, which must not be listed.
        installLaunchable("Alpha" to "org.example.alpha", "Beta" to "org.example.beta", "Gamma" to "org.example.gamma",
            "This app" to RuntimeEnvironment.getApplication().packageName)

        // Three rows expected: the four entries minus this app.
        openList(3) { activity, list, rows ->
            assertEquals(3, list.adapter!!.itemCount)
            assertEquals(listOf("Alpha", "Beta", "Gamma"), rows().map { it.findViewById<TextView>(R.id.tvAppName).text.toString() })
            assertTrue(rows().all { icon(it) != null })
            // the apps were read off the UI thread
            assertTrue(QueryThread.threads.isNotEmpty() && Looper.getMainLooper().thread !in QueryThread.threads)

            // pick Alpha and Beta, then drop Alpha again
            for (row in intArrayOf(0, 1, 0)) list.getChildAt(row).performClick()
            activity.findViewById<View>(R.id.ivDone).performClick()
            // Done saves only Beta, since Alpha was tapped twice.
            assertEquals(listOf("org.example.beta"), saved)

            // Gamma is tapped, then back also saves the picks and finishes the activity.
            list.getChildAt(2).performClick()
            activity.findViewById<View>(R.id.ivBack).performClick()
            assertEquals(listOf("org.example.beta", "org.example.gamma"), saved)
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun comparesWholePackageNamesAndKeepsTheStoredPickWhenNothingChanges() {
        // "io.fake.map" is a prefix of "io.fake.maps", so a prefix match would confuse the two.
        installLaunchable("Maps" to "io.fake.maps", "Map" to "io.fake.map")
        // The stored value ends with a comma, as the picker writes it.
        AppPref.getInstance().setValue("PKG_NAME_FOR_OPEN_APP", "io.fake.maps,")

        // left without a tap, by Done and by back: the stored pick stays and its row shows as picked
        for (leave in intArrayOf(R.id.ivDone, R.id.ivBack)) openList(2) { activity, _, rows ->
            assertEquals(listOf(true, false), rows().map(::picked))
            activity.findViewById<View>(leave).performClick()
            assertEquals(listOf("io.fake.maps"), saved)
        }

        // one name is a prefix of the other: each is added and removed on its own
        openList(2) { activity, _, rows ->
            rows()[1].performClick()
            activity.findViewById<View>(R.id.ivDone).performClick()
            assertEquals(listOf("io.fake.maps", "io.fake.map"), saved)
            // Tapping Maps removes only Maps and leaves Map.
            rows()[0].performClick()
            activity.findViewById<View>(R.id.ivDone).performClick()
            assertEquals(listOf("io.fake.map"), saved)
            // Lets the list rebind its rows before their picked state is read.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(listOf(false, true), rows().map(::picked))
        }
    }
}
