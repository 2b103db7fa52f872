/*
 * Connects volume panel controls to system state. A broadcast receiver redraws the ringer-mode
 * icon, and a seek-bar listener sends slider moves to screen brightness, the media session's
 * volume or an audio stream, chosen by two shared boolean flags and a stream number. The flags and
 * stream are Ref cells, so the caller can change them after the listener is attached and later
 * moves follow the new values.
 */
package app.volume.panel

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.SeekBar
import androidx.core.content.ContextCompat
import app.core.AppConfig
import com.jalsavan.volumestyle.R
import com.jalsavan.volumestyle.volumeservices.ManageVolumeService
import kotlin.jvm.internal.Ref.BooleanRef
import kotlin.jvm.internal.Ref.IntRef

class RingerModeReceiver(private val savedColumnCount: Int, private val panel: VolumePanel) :
  BroadcastReceiver() {
  override fun onReceive(
    context: Context,
    intent: Intent
  ) {
    // A receiver created for a different column count than the current one does nothing.
    if (savedColumnCount == AppConfig.columnCount) {
      panel.getModeSwitchIcon()?.setImageDrawable(
        ContextCompat.getDrawable(
          context,
          panel.getRingerIcon()
        )
      )
    }
  }
}

class VolumeSeekBarListener(
  private val mediaFlag: BooleanRef,
  private val brightnessFlag: BooleanRef,
  private val streamRef: IntRef,
  private val panel: VolumePanel,
  private val seekBar: SeekBar,
  private val iconView: ImageView
) : SeekBar.OnSeekBarChangeListener {
  @SuppressLint("ClickableViewAccessibility")
  override fun onProgressChanged(
    bar: SeekBar,
    progress: Int,
    fromUser: Boolean
  ) {
    // Brightness wins when both flags are set; the media session is used only when the media flag
    // is set alone.
    if (mediaFlag.element || brightnessFlag.element) {
      if (brightnessFlag.element) {
        ManageVolumeService.mediaControl = false
        AppConfig.setBrightnessSliderChanged(true)
        // Writing SCREEN_BRIGHTNESS needs the WRITE_SETTINGS permission; without it putInt throws
        // SecurityException.
        Settings.System.putInt(
          panel.context.contentResolver,
          Settings.System.SCREEN_BRIGHTNESS,
          progress
        )
      } else {
        ManageVolumeService.apply {
          mediaController?.let {
            // The bar's range and position are copied from the session's playback info; a null
            // playback info makes the !! throw.
            seekBar.max = it.playbackInfo?.let {
              it.maxVolume
            }!!
            seekBar.progress = it.playbackInfo?.let {
              it.currentVolume
            }!!
          }
        }
        AppConfig.setBrightnessSliderChanged(false)
        ManageVolumeService.mediaControl = true
        if (ManageVolumeService.mediaController != null) {
          ManageVolumeService.mediaController?.setVolumeTo(
            progress,
            0
          )
        } else {
          panel.getMediaBar()?.progress = 0
        }
      }
    } else {
      AppConfig.setBrightnessSliderChanged(false)
      ManageVolumeService.apply {
        mediaControl = false
        overrideStream = streamRef.element
      }
      // Flag 0 sets the volume without showing the system volume UI or playing a sound.
      panel.audioManager.setStreamVolume(
        ManageVolumeService.overrideStream,
        progress,
        0
      )
    }
  }

  override fun onStartTrackingTouch(bar: SeekBar) {
    panel.vibrateOnTouch()
    // Scrolling is turned off while dragging so the containers do not take over the gesture;
    // onStopTrackingTouch turns it back on.
    panel.getSlidersScroll()?.setScrollingEnabled(false)
    panel.getSlidersBottomScroll()?.setScrollingEnabled(false)
    panel.startIconAnimation(
      iconView,
      AnimationUtils.loadAnimation(
        panel.context,
        R.anim.fab_open_1_to_13
      )
    )
  }

  override fun onStopTrackingTouch(bar: SeekBar) {
    panel.getSlidersScroll()?.setScrollingEnabled(true)
    panel.getSlidersBottomScroll()?.setScrollingEnabled(true)
    panel.startIconAnimation(
      iconView,
      AnimationUtils.loadAnimation(
        panel.context,
        R.anim.fab_close_13_to_1
      )
    )
  }
}
