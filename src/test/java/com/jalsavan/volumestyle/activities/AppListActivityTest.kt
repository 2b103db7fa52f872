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
import testsupport.AppTestBase

@RunWith(RobolectricTestRunner::class)
class AppListActivityTest : AppTestBase() {

    @Test
    fun listsOtherLaunchableAppsAndSavesThePickOnDoneAndOnBack() {
        val app = RuntimeEnvironment.getApplication()
        val packages = shadowOf(app.packageManager)
        for (name in listOf("Alpha", "Beta", "Gamma", "This app")) {
            val pkg = if (name == "This app") app.packageName else "org.example.${name.lowercase()}"
            if (pkg != app.packageName) packages.installPackage(PackageInfo().apply {
                packageName = pkg
                applicationInfo = ApplicationInfo().apply { packageName = pkg }
            })
            packages.setApplicationIcon(pkg, ColorDrawable(Color.BLUE))
            packages.addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
                ResolveInfo().apply {
                    nonLocalizedLabel = name
                    activityInfo = ActivityInfo().apply { packageName = pkg; this.name = "$pkg.Main" }
                })
        }
        val saved = { AppPref.getInstance().sharedPreferences.getString("PKG_NAME_FOR_OPEN_APP", "")!!.split(",").filter { it.isNotEmpty() } }

        Robolectric.buildActivity(AppListActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            val list = activity.findViewById<RecyclerView>(R.id.rvAppList)
            val rows = { (0 until list.childCount).map { list.getChildAt(it) } }
            val icon = { row: View -> row.findViewById<ImageView>(R.id.ivAppIcon).drawable }
            // Glide sets the icons from its own threads, through the main looper
            val deadline = System.currentTimeMillis() + 10_000
            while ((rows().size < 3 || rows().any { icon(it) == null }) && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            assertEquals(3, list.adapter!!.itemCount)
            assertEquals(listOf("Alpha", "Beta", "Gamma"), rows().map { it.findViewById<TextView>(R.id.tvAppName).text.toString() })
            assertTrue(rows().all { icon(it) != null })

            // pick Alpha and Beta, then drop Alpha again
            for (row in intArrayOf(0, 1, 0)) list.getChildAt(row).performClick()
            activity.findViewById<View>(R.id.ivDone).performClick()
            assertEquals(listOf("org.example.beta"), saved())

            list.getChildAt(2).performClick()
            activity.findViewById<View>(R.id.ivBack).performClick()
            assertEquals(listOf("org.example.beta", "org.example.gamma"), saved())
            assertTrue(activity.isFinishing)
        }
    }
}
