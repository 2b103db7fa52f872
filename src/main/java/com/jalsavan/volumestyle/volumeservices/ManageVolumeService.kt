/*
 * Turns hardware volume key presses, caught by an accessibility service, into steps on an audio
 * stream, on a media session's remote volume, or on screen brightness, shown through a
 * VolumePanel. On key-down, onKeyEvent picks the target from the audio mode, overrideStream and
 * the saved ITEMS_OF_PANEL order. It then applies a step, shows the panel once and posts
 * repeatRunnable, which keeps stepping every interval until key-up sets keyUp. Key-up starts the
 * panel's dismiss timer, and reset() clears mode and panel state so the next press opens a new
 * panel. The companion fields are shared with other code, while streamType, volumeUp and
 * dialogShown belong to this instance.
 */
package com.jalsavan.volumestyle.volumeservices

import android.accessibilityservice.AccessibilityService
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.session.MediaController
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.accessibility.AccessibilityEvent
import com.common.module.storage.AppPref
import app.logging.Logger
import app.volume.panel.ResetListener
import app.volume.panel.VolumePanel
import app.core.AppConfig.alarmKey
import app.core.AppConfig.bluetoothKey
import app.core.AppConfig.brightnessKey
import app.core.AppConfig.castKey
import app.core.AppConfig.isBrightnessMode
import app.core.AppConfig.isChangeBrightKey
import app.core.AppConfig.isChangeCastKey
import app.core.AppConfig.keyOrderList
import app.core.AppConfig.mediaKey
import app.core.AppConfig.notificationKey
import app.core.AppConfig.ringKey
import app.core.AppConfig.systemKey
import app.core.AppConfig.voiceCallKey
import app.core.AppConfig.volumeCastChangedAction

/**
 * The Bluetooth SCO stream type (AudioManager's hidden STREAM_BLUETOOTH_SCO).
 */
internal const val SCO = 6

class ManageVolumeService : AccessibilityService(), ResetListener {
    companion object {
        /**
         * True, if last pressed volume key was released
         */
        var keyUp = false
            /**
             * Written only inside this class: false on each volume key-down and true on key-up,
             * and repeatRunnable reads it to stop.
             */
            private set
        /**
         * When non-null and no override is set, a key-down moves castKey to the front of the panel
         * order instead of the current stream's key.
         */
        var mediaController: MediaController? = null
        /**
         * Selects the controller path in increaseVolume and decreaseVolume; within this class it
         * is set true only by the castKey branch, set false by the other named branches, and
         * reset() leaves it alone.
         */
        var mediaControl = false
        /**
         * -1 means no override, and reset() restores it; any other value replaces the mode-derived
         * stream outside calls and skips the panel reordering on key-down.
         */
        var overrideStream = -1
    }

    /**
     * Direction that repeatRunnable follows; set on every volume key-down.
     */
    private var volumeUp = false
    /**
     * Delay in milliseconds between repeated steps, so a held key moves about ten steps per
     * second.
     */
    private val interval : Long = 100
    /**
     * Kept between presses: in MODE_RINGTONE the mode switch leaves it untouched, so the last
     * chosen stream is used, which is STREAM_RING before any press.
     */
    private var streamType = AudioManager.STREAM_RING
    private var handler = Handler()
    private var mediaPlayer : MediaPlayer?=null
    /**
     * True once the panel has been shown since the last reset(); it decides whether a key-down
     * steps at once.
     */
    private var dialogShown = false
    /**
     * Created lazily on the first volume key-down and dropped by reset(), so a new panel is built
     * after each reset.
     */
    private var dialog: VolumePanel? = null

    //This runnable is responsible for looping and changing the volume
    private var repeatRunnable: Runnable = object : Runnable  {
        // Reschedules itself after each step until keyUp is seen. Key-down removes any pending
        // copy before posting, so only one chain runs at a time.
        override fun run() {
            if(keyUp){
                handler.removeCallbacks(this)
            }else{
                if(volumeUp){
                    increaseVolume()
                }else{
                    decreaseVolume()
                }
                handler.postDelayed(this, interval)
            }
        }
    }

    /**
     * Does nothing unless PLAY_SOUND_WHILE_CHANGE_VOLUME is set; the player is created once from
     * the raw beep resource and reused on later steps.
     */
    private fun playBeep() {
        if (AppPref.getInstance().sharedPreferences.getBoolean("PLAY_SOUND_WHILE_CHANGE_VOLUME", false)) {
            val identifier = resources.getIdentifier("beep", "raw", packageName)
            mediaPlayer = mediaPlayer ?: MediaPlayer.create(this, identifier)
            try {
                // start() is posted to the main looper, so it runs after this method returns; the
                // stopPlayer call in finally runs first and stops a beep still playing from an
                // earlier step.
                Handler(Looper.getMainLooper()).post {
                    mediaPlayer?.start()
                }
            } catch (e: Exception) {
                stopPlayer(mediaPlayer!!)
            } finally {
                stopPlayer(mediaPlayer!!)
            }
        }
    }

    /**
     * Stops only a player that is playing, and prepares it again so the next start is valid.
     * Exceptions are printed, not rethrown, so a beep failure never breaks key handling.
     */
    private fun stopPlayer(mediaPlayer: MediaPlayer) {
        try {
            if (mediaPlayer.isPlaying) {
                mediaPlayer.stop()
                mediaPlayer.prepare()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called from onDestroy; the field is not cleared, so the player is not usable after this.
     */
    private fun releasePlayer() {
        mediaPlayer?.release()
    }

    /**
     * Decreases the selected volume, or the screen brightness in brightness mode
     */
    private fun decreaseVolume() {
        playBeep()

        // Controller path: the session's remote volume drops one step, clamped at 0. With no
        // controller set, nothing changes and no broadcast is sent, though the beep above has
        // already played.
        if(mediaControl){
            val controller = mediaController
            if (controller != null) {
                val info = controller.playbackInfo!!
                val current = info.currentVolume
                if(current > 0){
                    controller.setVolumeTo(current - 1,0)
                }else{
                    controller.setVolumeTo(0,0)
                }
                // Receivers of volumeCastChangedAction learn that the cast level moved and can
                // re-read it.
                sendBroadcast(
                    Intent(volumeCastChangedAction)
                        .putExtra(isChangeCastKey,true)
                )
            }
        }else{
            if (isBrightnessMode){
                // Brightness is kept in 0..255 and moves in steps of 5, so 3 becomes -2 and is
                // clamped to 0.
                val brightness: Int = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, 0)
                if (brightness > 0) {
                    Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, (brightness - 5).coerceAtLeast(0))
                } else {
                    Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, 0)
                }
                sendBroadcast(
                    Intent(volumeCastChangedAction)
                        .putExtra(isChangeBrightKey,true)
                )
            }else{
                val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
                // One index step on streamType, clamped at 0; flags 0 means the system volume UI
                // is not shown.
                val vol =  audioManager.getStreamVolume(streamType)
                if(vol > 0){
                    audioManager.setStreamVolume(streamType,vol - 1,0)
                }else{
                    audioManager.setStreamVolume(streamType,0,0)
                }
            }
        }
    }

    /**
     * Increases the selected volume, or the screen brightness in brightness mode
     */
    private fun increaseVolume() {
        playBeep()

        if(mediaControl){
            val controller = mediaController
            if (controller != null) {
                // Example: current 15 with max 15 stays at 15; current 7 becomes 8.
                val max = controller.playbackInfo!!.maxVolume
                val current = controller.playbackInfo!!.currentVolume
                if(current < max){
                    controller.setVolumeTo(current + 1,0)
                }else{
                    controller.setVolumeTo(max,0)
                }

                sendBroadcast(
                    Intent(volumeCastChangedAction)
                        .putExtra(isChangeCastKey,true)
                )
            }
        }else{
            if (isBrightnessMode){
                val brightness: Int = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, 0)
                if (brightness < 255) {
                    // Example: 253 plus 5 is 258, clamped to 255.
                    Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, (brightness + 5).coerceAtMost(255))
                } else {
                    Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS, 255)
                }

                sendBroadcast(
                    Intent(volumeCastChangedAction)
                        .putExtra(isChangeBrightKey,true)
                )
            }else {
                val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
                // Index step on streamType bounded by that stream's own maximum, which differs per
                // stream.
                val max = audioManager.getStreamMaxVolume(streamType)
                val vol = audioManager.getStreamVolume(streamType)
                if (vol < max) {
                    audioManager.setStreamVolume(streamType, vol + 1, 0)
                } else {
                    audioManager.setStreamVolume(streamType, max, 0)
                }
            }
        }
    }

    /**
     * Clears brightness mode, the override and the panel, so the next key-down builds and shows a
     * new VolumePanel and the first-press rule applies again; mediaControl and streamType keep
     * their values.
     */
    override fun reset() {
        isBrightnessMode = false
        
        overrideStream = -1
        dialogShown = false
        dialog = null
    }


    /**
     * Only logs the package of each event; all volume handling happens in onKeyEvent.
     */
    override fun onAccessibilityEvent(event: AccessibilityEvent) {
        if(!event.packageName.isNullOrEmpty()) {
            Logger.log("Hello", (event.packageName as String))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        releasePlayer()
    }

    override fun onInterrupt() {
        Logger.log("Hello", "onInterrupt")
    }

    override fun onKeyEvent(event: KeyEvent): Boolean {

        // With IS_ENABLE off, which is the default, every key passes to super untouched.
        if (!AppPref.getInstance().sharedPreferences.getBoolean("IS_ENABLE", false)) {
            return super.onKeyEvent(event)
        } else {
            val action = event.action
            val keyCode = event.keyCode
            if (!isVolumeKey(keyCode, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN)) {
                return super.onKeyEvent(event)
            } else {
                // The panel is built before the stream is chosen, so it exists for the show and
                // startTimer calls below.
                if(dialog == null){
                    dialog = VolumePanel(this, this)
                }
                val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
                val mode = audioManager.mode
                // In a call the stream is SCO when Bluetooth SCO is on, otherwise
                // STREAM_VOICE_CALL; any mode other than ringtone or call selects STREAM_MUSIC.
                when (mode) {
                    AudioManager.MODE_RINGTONE -> {}
                    AudioManager.MODE_IN_CALL -> streamType =
                        if (audioManager.isBluetoothScoOn) SCO else AudioManager.STREAM_VOICE_CALL
                    else -> streamType = AudioManager.STREAM_MUSIC
                }
                // The override never applies during a call, so call volume always follows the call
                // stream.
                if (mode != AudioManager.MODE_IN_CALL) {
                    if (overrideStream != -1) {
                        streamType = overrideStream
                    }
                }

                when (action) {
                    KeyEvent.ACTION_DOWN -> {
                        // Without an override, the key matching the current target is moved to the
                        // front of the saved panel order.
                        if (overrideStream == -1) {
                            val whichOne : String
                            // A known controller wins over the stream: castKey is chosen even
                            // while a call stream is active.
                            whichOne = if (mediaController!= null){
                                castKey
                            }else {
                                when (streamType) {
                                    AudioManager.STREAM_MUSIC -> mediaKey
                                    AudioManager.STREAM_VOICE_CALL -> voiceCallKey
                                    SCO -> bluetoothKey
                                    else -> ringKey
                                }
                            }
                            val allList: String = AppPref.getInstance().sharedPreferences.getString(
                                "ITEMS_OF_PANEL",
                                keyOrderList
                            ) as String
                            val list: List<String> = allList.split(",")
                            var list1 = ""
                            var list2 = ""

                            // Example: order "media,ring,alarm" with whichOne "ring" gives list1
                            // "ring" and list2 "media,alarm".
                            for (i in list.indices) {
                                if (list[i] == whichOne) {
                                    list1 = list[i]
                                } else {
                                    list2 += list[i]

                                    if(i<list.size-1){
                                        list2 += ","
                                    }
                                }
                            }

                            if (list1.isNotEmpty()) {
                                // When the match is the last item, list2 ends with a comma:
                                // "alarm" in "media,ring,alarm" gives "alarm,media,ring,", and
                                // removeSuffix drops that comma. In this branch the mode-derived
                                // stream is used as is.
                                val newArrange = "$list1,${list2}".removeSuffix(",")
                                AppPref.getInstance().setValue("ITEMS_OF_PANEL", newArrange)
                            }else{
                                // The target is not in the saved order, so the first saved item
                                // decides the stream and the mediaControl and brightness flags
                                // instead.
                                val asArray = list2.split(",")
                                val increment = asArray[0]
                                when (increment) {
                                    mediaKey -> {
                                        streamType = AudioManager.STREAM_MUSIC
                                        mediaControl = false
                                        isBrightnessMode = false
                                    }

                                    ringKey -> {
                                        streamType = AudioManager.STREAM_RING
                                        mediaControl = false
                                        isBrightnessMode = false
                                    }

                                    alarmKey -> {
                                        streamType = AudioManager.STREAM_ALARM
                                        mediaControl = false
                                        isBrightnessMode = false
                                    }

                                    voiceCallKey -> {
                                        streamType = AudioManager.STREAM_VOICE_CALL
                                        mediaControl = false
                                        isBrightnessMode = false
                                    }

                                    notificationKey -> {
                                        streamType = AudioManager.STREAM_NOTIFICATION
                                        mediaControl = false
                                        isBrightnessMode = false
                                    }

                                    systemKey -> {
                                        streamType = AudioManager.STREAM_SYSTEM
                                        mediaControl = false
                                        isBrightnessMode = false
                                    }

                                    bluetoothKey -> {
                                        streamType = SCO
                                        mediaControl = false
                                        isBrightnessMode = false
                                    }

                                    castKey -> {
                                        streamType = AudioManager.STREAM_MUSIC
                                        mediaControl = true
                                        isBrightnessMode = false
                                    }
                                    brightnessKey ->{
                                        streamType = AudioManager.STREAM_MUSIC
                                        mediaControl = false
                                        isBrightnessMode = true
                                    }
                                    else -> {
                                        // mediaControl and isBrightnessMode keep their previous values
                                        // here.
                                        streamType = AudioManager.STREAM_MUSIC
                                    }
                                }


                                // Here list2 is the unchanged order, since no item was taken out.
                                AppPref.getInstance().setValue("ITEMS_OF_PANEL", list2)

                            }
                        }


                        // A new press cancels any running repeat chain and the pending dismiss, so
                        // the panel stays up while keys are held.
                        keyUp = false
                        handler.removeCallbacks(repeatRunnable)
                        cancelTimer()
                        // One step is applied at once, except on the press that brings the
                        // panel up while FIRST_PRESS_VOLUME_CHANGE is off. repeatRunnable adds
                        // further steps after each interval.
                        val stepNow = dialogShown ||
                            AppPref.getInstance().getValue<Boolean>(AppPref.FIRST_PRESS_VOLUME_CHANGE, false)
                        when (keyCode) {
                            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                                volumeUp = false
                                if (stepNow) decreaseVolume()
                            }

                            KeyEvent.KEYCODE_VOLUME_UP -> {
                                volumeUp = true
                                if (stepNow) increaseVolume()
                            }
                        }

                        if (!dialogShown) {
                            dialogShown = true
                            // Shown only on the first key-down after a reset; later presses reuse
                            // the visible panel.
                            dialog?.show(LayoutInflater.from(this))
                        }

                        // The first repeat comes one interval after the press; a quick tap lets
                        // key-up set keyUp first, so the chain stops without a second step.
                        handler.postDelayed(repeatRunnable, interval)
                        // Returning true consumes the key so the system does not also apply its
                        // own volume change.
                        return true
                    }

                    KeyEvent.ACTION_UP -> {
                        // Stops repeatRunnable at its next run, and the panel's auto-dismiss
                        // countdown starts from this release.
                        keyUp = true
                        cancelTimer()
                        if(dialog != null){
                            // Timeout in milliseconds, 3000 unless DIALOG_TIME_OUT is saved.
                            val timeOut: Int = AppPref.getInstance().sharedPreferences.getInt("DIALOG_TIME_OUT", 3000)
                            dialog?.startTimer(timeOut)
                        }
                        return super.onKeyEvent(event)
                    }

                    else -> return super.onKeyEvent(event)
                }
            }
        }
    }

    /**
     * Cancels and clears the panel's dismiss timer; it does nothing when no panel or no timer
     * exists.
     */
    private fun cancelTimer(){
        if(dialog?.dismissTimer != null){
            dialog!!.dismissTimer?.cancel()
            dialog?.dismissTimer = null
        }
    }

    /**
     * True for either key code, so both volume keys take the same path in onKeyEvent.
     */
    private fun isVolumeKey(keyCode: Int, upKeyCode: Int, downKeyCode: Int): Boolean {
        if (keyCode == downKeyCode) {
            return true
        }
        return keyCode == upKeyCode
    }
}
