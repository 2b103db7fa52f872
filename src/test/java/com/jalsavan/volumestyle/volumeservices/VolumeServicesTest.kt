/*
 * Drives the volume-key service through PanelTestBase's key, idle, panels, audio and prefs
 * helpers. It checks what each setting does to the music volume, the screen brightness, a remote
 * media session, the beep and the floating panel. The panel appears on a press and hides after a
 * timeout. CastNotificationListener passes a remote session to ManageVolumeService's shared
 * fields, which the remote test also sets directly.
 */
package com.jalsavan.volumestyle.volumeservices

import android.app.Notification
import android.content.ComponentName
import android.content.Context
import android.media.AudioManager
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.os.Process
import android.provider.Settings
import android.service.notification.StatusBarNotification
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.SeekBar
import app.core.AppConfig
import app.volume.panel.PanelTestBase
import com.common.module.storage.AppPref
import com.jalsavan.volumestyle.R
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.PlaybackInfoBuilder
import org.robolectric.shadows.ShadowMediaController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class VolumeServicesTest : PanelTestBase() {
    private fun music() = audio.getStreamVolume(AudioManager.STREAM_MUSIC)
    /**
     * single() makes every caller also assert that exactly one panel is on screen.
     */
    private fun firstSlider() = panels().single().findViewById<SeekBar>(R.id.panelSeekBar)

    /** Unless a test turns it off, the press that brings the panel up is a step too. */
    @Before
    fun firstPressChangesTheVolume() = prefs.setValue(AppPref.FIRST_PRESS_VOLUME_CHANGE, true)

    @Test
    fun withFirstPressVolumeChangeOffThePressThatShowsThePanelLeavesTheVolume() {
        prefs.setValue(AppPref.FIRST_PRESS_VOLUME_CHANGE, false)
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0)
        val press = { key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN); key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN) }
        press()
        assertEquals(1, panels().size)
        // The volume is still 6 because this press only brought the panel up; the next press, with
        // the panel showing, steps it to 5.
        assertEquals(6, music())
        press()
        assertEquals(5, music())
        // Long enough for the panel to hide, so the following press opens a new panel, which now
        // also steps the volume from 5 to 4.
        idle(3500)
        prefs.setValue(AppPref.FIRST_PRESS_VOLUME_CHANGE, true)
        press()
        assertEquals(1, panels().size)
        assertEquals(4, music())
    }

    @Test
    fun holdingVolumeUpStepsMusicUntilReleaseAndThePanelHidesAfterTheTimeOut() {
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0)
        assertTrue(key(KeyEvent.ACTION_DOWN))
        // The down itself steps once, from 5 to 6, and the slider shows the new level at once.
        assertEquals(6, music())
        assertEquals(6, firstSlider().progress)
        val params = panels().single().layoutParams as WindowManager.LayoutParams
        assertEquals(WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY, params.type)
        idle(250)
        key(KeyEvent.ACTION_UP)
        idle(1000)
        // Held for 250 ms, the repeats at 100 and 200 ms bring the volume to 8; the second after
        // the release adds none.
        assertEquals(8, music())
        assertEquals(1, panels().size)
        idle(2000)
        // Three seconds after the release the panel is gone, although one second after it was
        // still there.
        assertTrue(panels().isEmpty())
        // reset() lets the next press show a new panel
        key(KeyEvent.ACTION_DOWN)
        assertEquals(1, panels().size)
    }

    @Test
    fun whileDisabledKeysPassThrough() {
        prefs.setValue("IS_ENABLE", false)
        // A false result leaves the key unconsumed; neither the volume nor the panel changes.
        assertFalse(key(KeyEvent.ACTION_DOWN))
        assertEquals(0, music())
        assertTrue(panels().isEmpty())
    }

    @Test
    fun withBrightnessFirstTheKeysStepBrightnessAndItsSliderFollows() {
        prefs.setValue("ITEMS_OF_PANEL", AppConfig.brightnessKey)
        Settings.System.putInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 100)
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)
        idle(150)
        // After volume down is held for 150 ms, brightness goes from 100 to 90 and the slider
        // shows the same value.
        assertEquals(90, Settings.System.getInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS))
        assertEquals(90, firstSlider().progress)
    }

    /**
     * A controller for a fresh session, shadowed as remote with volume 3 of 10 and owned by this
     * app's package.
     */
    private fun remoteSession() = MediaController(app, MediaSession(app, "cast").sessionToken).also {
        Shadow.extract<ShadowMediaController>(it).setPackageName(app.packageName)
        Shadow.extract<ShadowMediaController>(it).setPlaybackInfo(PlaybackInfoBuilder.newBuilder()
            .setVolumeType(MediaController.PlaybackInfo.PLAYBACK_TYPE_REMOTE).setMaxVolume(10).setCurrentVolume(3).build())
    }

    /** Records setVolumeTo, which Robolectric hands to a session binder that does nothing. */
    @Implements(MediaController::class)
    class RemoteVolume : ShadowMediaController() {
        @Implementation
        fun setVolumeTo(value: Int, flags: Int) { setTo = value }
        /**
         * Stays -1 until setVolumeTo is called; it lives in the companion, so it outlasts any
         * single shadow instance.
         */
        companion object { var setTo = -1 }
    }

    @Test
    @Config(shadows = [RemoteVolume::class])
    fun withARemoteSessionHeldTheKeysStepItsVolume() {
        // Sets the service's shared fields directly instead of going through
        // CastNotificationListener.
        ManageVolumeService.apply { mediaController = remoteSession(); mediaControl = true }
        prefs.setValue("ITEMS_OF_PANEL", "1,8")
        key(KeyEvent.ACTION_DOWN)
        // Volume up steps the remote session from 3 to 4 and leaves the local music stream at 0.
        assertEquals(4, RemoteVolume.setTo)
        assertEquals(0, music())
    }

    @Test
    fun withPlaySoundSetAKeyPlaysTheBeep() {
        prefs.setValue("PLAY_SOUND_WHILE_CHANGE_VOLUME", true)
        // ShadowMediaPlayer can only prepare a source it has media info for; here the beep lasts
        // 200 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://${app.packageName}/${R.raw.beep}"),
            ShadowMediaPlayer.MediaInfo(200, 0))
        var player: ShadowMediaPlayer? = null
        // Keeps the shadow of the player the service creates, so its source and state can be read.
        ShadowMediaPlayer.setCreateListener { _, shadow -> player = shadow }
        key(KeyEvent.ACTION_DOWN)
        idle(10)
        assertEquals(R.raw.beep, player!!.sourceResId)
        assertEquals(ShadowMediaPlayer.State.STARTED, player!!.state)
        // held, the steps every 100 ms restart the beep while it still plays; a call in a state
        // that a device refuses puts the player in its error state, as on a device
        player!!.invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.EMULATE
        // 125 ms takes in the repeat step at 100 ms while the 200 ms beep is still playing; the
        // player stays STARTED, so that restart is a call a device accepts.
        idle(125)
        assertEquals(ShadowMediaPlayer.State.STARTED, player!!.state)
    }

    @Test
    fun theCastListenerHandsARemoteSessionToTheServiceUntilItsNotificationIsRemoved() {
        val listener = ComponentName(app, CastNotificationListener::class.java)
        // Lists the listener in the system setting that names enabled notification listeners.
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners", listener.flattenToString())
        val remote = remoteSession()
        shadowOf(app.getSystemService(Context.MEDIA_SESSION_SERVICE) as MediaSessionManager).addController(remote)
        val cast = Robolectric.setupService(CastNotificationListener::class.java)
        // On connect, the listener finds the remote session among the active ones and hands it to
        // the service.
        cast.onListenerConnected()
        assertSame(remote, ManageVolumeService.mediaController)
        assertTrue(ManageVolumeService.mediaControl)
        val sbn = StatusBarNotification(app.packageName, app.packageName, 7, null, Process.myUid(), 0, 0,
            Notification(), Process.myUserHandle(), 0L)
        cast.onNotificationPosted(sbn)
        // another app's notification, with the same id, comes and goes: the session stays
        val other = StatusBarNotification("org.example.chat", "org.example.chat", 7, null, Process.myUid(), 0, 0,
            Notification(), Process.myUserHandle(), 0L)
        cast.onNotificationPosted(other)
        cast.onNotificationRemoved(other)
        assertTrue(ManageVolumeService.mediaControl)
        // Removing this app's notification with id 7 drops the session and turns media control
        // off.
        cast.onNotificationRemoved(sbn)
        assertNull(ManageVolumeService.mediaController)
        assertFalse(ManageVolumeService.mediaControl)
    }
}
