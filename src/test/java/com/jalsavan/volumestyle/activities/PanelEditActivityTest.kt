/*
 * Sets every control on PanelEditActivity once, then checks the saved SharedPreferences values and
 * that a freshly built screen shows them again. Three parallel lists tie the colour swatches to
 * their preference keys and name the six seek bars. Because they are zipped and compared by index,
 * their order matters. Each swatch opens a colour-wheel alert, and the colour picked there must
 * end up both in its key and in the swatch's background.
 */
package com.jalsavan.volumestyle.activities

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.CompoundButton
import android.widget.SeekBar
import com.common.module.storage.AppPref
import com.jalsavan.volumestyle.R.id
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.flask.colorpicker.ColorPickerView
import testsupport.AppTestBase

@RunWith(RobolectricTestRunner::class)
class PanelEditActivityTest : AppTestBase() {

    /**
     * The swatches must stay in the same order as swatchKeys, since the two are matched by index.
     */
    private val swatches = listOf(id.panelBgColorView, id.seekBarBgColorView, id.seekBarProgressColorView,
        id.seekBarThumbColorView, id.gradientStartColorView, id.gradientCenterColorView, id.gradientEndColorView)
    private val swatchKeys = listOf("PANEL_BG_COL", "SEEKBAR_BG_COL", "SEEKBAR_PROGRESS_COL", "SEEKBAR_THUMB_COL",
        "GRAD_START", "GRAD_CENTER", "GRAD_END")
    private val bars = listOf(id.panelRadiusSeekBar, id.panelWidthSeekBar, id.panelSpacingSeekBar,
        id.seekBarHeightSeekBar, id.seekBarWidthSeekBar, id.seekBarRadiusSeekBar)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun controlsSaveTheirValuesAndTheScreenShowsThemAgain() {
        // Collects the colour each wheel touch returns, in swatch order.
        val picked = mutableListOf<Int>()
        Robolectric.buildActivity(PanelEditActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            // the default items 1..4 show checked: drop the ring, add brightness, save; flip the switches
            for (view in listOf(id.keyTwoCheckBox, id.keyNineCheckBox, id.itemsButton, id.ringerSwitch,
                    id.dialogPositionSwitch, id.gradientSwitch, id.timeOut5sRadio)) activity.findViewById<View>(view).performClick()
            // The saved values show how the activity maps these: width 80 is stored as 180, height
            // 0 as 1, and radius 30 as the float 30f.
            bars.zip(listOf(30, 80, 12, 0, 40, 7)).forEach { (bar, progress) -> activity.findViewById<SeekBar>(bar).progress = progress }
            swatches.forEachIndexed { i, swatch ->
                activity.findViewById<View>(swatch).performClick()
                val dialog = ShadowDialog.getLatestDialog() as AlertDialog
                // The looper is drained so the dialog lays out the wheel; otherwise its width and
                // height are zero.
                idle()
                // The touch point runs from (0.6w, 0.3h) for the first swatch to (0.9w, 0.6h) for
                // the seventh, where i = 6.
                val wheel = dialog.findViewById<ColorPickerView>(ColorPickerView.ID)
                // a touch on the wheel, a little further out and round for each swatch
                picked += wheel.pickAt(wheel.width * (0.6f + 0.05f * i), wheel.height * (0.3f + 0.05f * i))
                // The positive button saves the colour and sets the swatch's background.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
                idle()
            }
        }
        // Seven distinct colours mean any mix-up between keys would show in the comparison below.
        assertEquals(7, picked.toSet().size)

        val prefs = AppPref.getInstance().sharedPreferences
        // The expected values trace the clicks above. "1,3,4,9" is the defaults 1 to 4 with 2
        // dropped and 9 added. The ringer switch flips to false, the position to 1 and the
        // gradient to true. The 5 s radio gives 5000 ms.
        assertEquals(listOf("1,3,4,9", false, 1, true, 5000, 30f), listOf(prefs.getString("ITEMS_OF_PANEL", null),
            prefs.getBoolean("SHOW_RINGER_SWITCH", true), prefs.getInt("DIALOG_POS", 0),
            prefs.getBoolean("IS_GRADIENT_OF_PANEL_BG_COLOR", false), prefs.getInt("DIALOG_TIME_OUT", 0),
            prefs.getFloat("PANEL_RADIUS", 0f)))
        assertEquals(listOf(180, 12, 1, 40, 7), listOf("PANEL_WIDTH", "PANEL_SPACING", "SEEKBAR_HEIGHT",
            "SEEKBAR_WIDTH", "SEEKBAR_RADIUS").map { prefs.getInt(it, 0) })
        // The colours must appear under their keys in the same order they were picked.
        assertEquals(picked, swatchKeys.map { prefs.getInt(it, 0) })

        // A new screen must read everything back from the preferences.
        Robolectric.buildActivity(PanelEditActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            assertEquals(listOf(false, true, true), listOf(id.keyTwoCheckBox, id.keyNineCheckBox, id.timeOut5sRadio)
                .map { activity.findViewById<CompoundButton>(it).isChecked })
            // Height shows 1, not the 0 that was set, because the screen displays the stored
            // value.
            assertEquals(listOf(30, 80, 12, 1, 40, 7), bars.map { activity.findViewById<SeekBar>(it).progress })
            // Each swatch's background must be a ColorDrawable holding the picked colour.
            assertEquals(picked, swatches.map { (activity.findViewById<View>(it).background as ColorDrawable).color })
        }
    }
}
