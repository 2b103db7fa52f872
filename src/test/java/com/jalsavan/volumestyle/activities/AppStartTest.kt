/*
 * Drives the app's launch path under Robolectric with native graphics. Each test builds
 * SplashActivity, lets the main looper run three simulated seconds so the splash's delayed start
 * can fire, and reads which activity it started. With BLUETOOTH_CONNECT granted, the splash goes
 * straight to MainActivity, whose style list is checked and then drawn to a PNG. Without the
 * permission, the permission screen comes first, and it starts MainActivity once the permission is
 * granted and its button is tapped.
 */
package com.jalsavan.volumestyle.activities

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.common.module.storage.AppPref
import com.jalsavan.volumestyle.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import testsupport.AppTestBase
import java.io.File
import java.time.Duration

/** The start: SplashActivity, then (on Android 12+) the Bluetooth permission screen, then MainActivity. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest : AppTestBase() {

    /**
     * Turns the started intent's component name into a Class so callers can compare it with
     * activity classes. It fails if the splash started nothing within the three simulated seconds.
     */
    private fun nextActivityFromSplash(): Class<*> {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        return Class.forName(shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun splashLeadsToMainActivityWithTheEightStyles() {
        // The grant must come before the splash runs, or the splash routes to the permission
        // screen instead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        assertEquals(MainActivity::class.java, nextActivityFromSplash())
        // a sideloaded install is not from a store
        assertFalse(AppPref.getInstance().sharedPreferences.getBoolean(AppPref.IS_FROM_PLAY_STORE, true))

        // `use` closes the controller at the end, which destroys MainActivity.
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            // Draining the looper lets the RecyclerView bind its rows.
            // findViewHolderForAdapterPosition(7) returns null for a row that is not bound, and
            // the `!!` would then fail.
            shadowOf(Looper.getMainLooper()).idle()
            val list = activity.findViewById<RecyclerView>(R.id.rvAllThemes)
            assertEquals(8, list.adapter!!.itemCount)
            assertEquals("Style no. 8", list.findViewHolderForAdapterPosition(7)!!.itemView.findViewById<TextView>(R.id.tvAppName).text)

            val root = activity.window.decorView
            // createBitmap throws on a zero width or height, so this relies on the decor view
            // already being laid out by setup().
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // The path is relative to the test's working directory, and the `target` folder must
            // already exist or opening the stream throws.
            File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    @Test
    fun withoutBluetoothPermissionTheRequestScreenComesFirst() {
        // No permission is granted in this test, so the splash must pick the request screen.
        assertEquals(RequestBluetoothPermissionActivity::class.java, nextActivityFromSplash())
        val request = Robolectric.buildActivity(RequestBluetoothPermissionActivity::class.java).setup().get()
        // Granting before the tap makes the screen find the permission held, so it moves on to
        // MainActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        request.findViewById<TextView>(R.id.tvGrantPermission).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(request).nextStartedActivity.component!!.className)
    }
}
