package com.jalsavan.volumestyle.activities

import android.widget.SeekBar

/**
 * All three callbacks are empty, so attaching this listener changes nothing when the bar moves.
 */
internal class WidthSeekBarListener : SeekBar.OnSeekBarChangeListener{
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // `progress` contains the current progress value
        // `fromUser` is true if the change was triggered by the user
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        // Called when the user starts dragging the thumb
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // Called when the user stops dragging the thumb

    }

}
