/*
 * Shared base for panel tests. Before each test it sets up a fresh ManageVolumeService. Helpers
 * drive the service through its private key handler, advance the main looper's clock and list the
 * overlay views it has added.
 */
package app.volume.panel

import android.content.Context
import android.media.AudioManager
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import app.core.AppConfig
import com.common.module.storage.AppPref
import com.jalsavan.volumestyle.volumeservices.ManageVolumeService
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import testsupport.AppTestBase
import java.time.Duration

/** Starts the enabled volume service with its shared state cleared, and presses its keys as the system does. */
abstract class PanelTestBase : AppTestBase() {
    val app get() = RuntimeEnvironment.getApplication()
    val audio get() = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    val prefs get() = AppPref.getInstance()
    lateinit var service: ManageVolumeService

    @Before
    fun startService() {
        AppConfig.isBrightnessMode = false
        // These are companion fields shared by every service instance, so a media controller or
        // stream override left by one test would otherwise still be set in the next.
        ManageVolumeService.apply { mediaController = null; mediaControl = false; overrideStream = -1 }
        // Stored before setupService, so the service is already enabled when it is created.
        prefs.setValue("IS_ENABLE", true)
        service = Robolectric.setupService(ManageVolumeService::class.java)
    }

    /**
     * Calls the private onKeyEvent by reflection, as the accessibility framework would, and
     * returns its boolean result.
     */
    fun key(action: Int, code: Int = KeyEvent.KEYCODE_VOLUME_UP) = ManageVolumeService::class.java
        .getDeclaredMethod("onKeyEvent", KeyEvent::class.java).apply { isAccessible = true }
        .invoke(service, KeyEvent(action, code)) as Boolean

    /**
     * Runs every main-looper task due within ms of simulated time, such as posted panel updates
     * and delayed hides.
     */
    fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The windows the service has laid over other apps. */
    fun panels(): List<View> =
        Shadow.extract<ShadowWindowManagerImpl>(service.getSystemService(Context.WINDOW_SERVICE) as WindowManager).views
}
