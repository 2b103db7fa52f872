/*
 * Drives SettingActivity's switches, timeout slider, slider-items dialog and theme dialog,
 * checking each write to SharedPreferences. The `open` helper always goes through
 * controller.get(), because changing the night mode can recreate the activity. It drains the
 * looper and then returns the latest dialog.
 */
package com.jalsavan.volumestyle.activities

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import com.common.module.storage.AppPref
import com.jalsavan.volumestyle.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import testsupport.AppTestBase

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest : AppTestBase() {

    /**
     * Maps each switch to its key. Every key must start off, since a single tap is expected to
     * turn all six on.
     */
    private val switches = mapOf(R.id.switchShowRinger to "SHOW_RINGER_SWITCH", R.id.switchVibrate to "VIBRATE_WHILE_TOUCH",
        R.id.switchHidePanelScreenshot to "HIDE_PANEL_WHILE_TACK_SCREENSHOT",
        R.id.switchFirstPressVolumeChange to "FIRST_PRESS_VOLUME_CHANGE",
        R.id.switchPlaySound to "PLAY_SOUND_WHILE_CHANGE_VOLUME", R.id.switchDimBackground to "DIM_BACKGROUND_BEHIND_PANEL")

    /** Taps a row of the (possibly recreated) screen and returns the dialog it opened. */
    private fun ActivityController<SettingActivity>.open(row: Int): Dialog {
        get().findViewById<View>(row).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog()
    }

    /**
     * Taps the views in the order given, then drains the looper once.
     */
    private fun Dialog.tap(vararg views: Int) = views.forEach { findViewById<View>(it).performClick() }
        .also { shadowOf(Looper.getMainLooper()).idle() }

    private fun Dialog.checked(vararg boxes: Int) = boxes.map { findViewById<CheckBox>(it).isChecked }

    @Test
    fun controlsSaveTheirValues() {
        val prefs = AppPref.getInstance().sharedPreferences
        Robolectric.buildActivity(SettingActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            for (id in switches.keys) activity.findViewById<View>(id).performClick()
            // filter keeps the original order, so equality holds only if all six keys read true.
            assertEquals(switches.values.toList(), switches.values.filter { prefs.getBoolean(it, false) })

            activity.findViewById<SeekBar>(R.id.seekbarTimeout).progress = 7
            // A progress of 7 is stored as 7000 ms and shown as "7 s".
            assertEquals(7000, prefs.getInt("DIALOG_TIME_OUT", 0))
            assertEquals("7 s", activity.findViewById<TextView>(R.id.tvTimeout).text.toString())

            // the default items 1..4 show checked: drop the ring, add brightness
            val sliders = controller.open(R.id.llTotalSlider)
            // By default ring and voice call are checked and brightness is not.
            assertEquals(listOf(true, true, false), sliders.checked(R.id.cbRing, R.id.cbVoiceCall, R.id.cbBright))
            // Unchecking ring and checking brightness before OK gives "1,3,4,9".
            sliders.tap(R.id.cbRing, R.id.cbBright, R.id.btnOk)
            assertEquals("1,3,4,9", prefs.getString("ITEMS_OF_PANEL", null))
            assertEquals(listOf(false, true), controller.open(R.id.llTotalSlider).checked(R.id.cbRing, R.id.cbBright))
            // Cancel closes the reopened dialog without saving.
            ShadowDialog.getLatestDialog().tap(R.id.btnCancel)

            controller.open(R.id.llAppThemes).tap(R.id.radioOn)
            assertEquals(true, prefs.getBoolean("darkTheme", false))
            // Choosing On must also set the app-wide night mode to YES.
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
            controller.open(R.id.llAppThemes).tap(R.id.radioOff)
            assertEquals(false, prefs.getBoolean("darkTheme", true))
            assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
            // The label is read through controller.get(), since the night-mode change can recreate
            // the activity.
            assertEquals(activity.getString(R.string.light_theme),
                controller.get().findViewById<TextView>(R.id.tvThemeName).text.toString())
        }
    }
}
