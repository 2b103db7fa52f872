/*
 * Walks the style editor end to end. A MainActivity row is tapped, and the intent it started is
 * used to build EditSliderThemesActivity. A track colour is then picked from the colour dialog and
 * read back from the Room style table as JSON. Applying marks only that row as selected in
 * MainActivity, and resetting makes editedValues equal defaultValues again. The preview slider's
 * track bounds are compared after each change to show the preview keeps its size.
 */
package com.jalsavan.volumestyle.activities

import android.graphics.Color
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import app.core.AppConfig
import com.jalsavan.volumestyle.R
import com.jalsavan.volumestyle.datalayers.roomdatabase.AppDatabase
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import testsupport.AppTestBase

@RunWith(RobolectricTestRunner::class)
class EditSliderThemesActivityTest : AppTestBase() {

    /**
     * Idles first so pending adapter work binds the row; the row must be bound or the `!!` fails.
     */
    private fun row(list: RecyclerView, position: Int): View {
        shadowOf(Looper.getMainLooper()).idle()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Taps a style row and starts the screen MainActivity asked for. */
    private fun openStyle(main: ActivityController<MainActivity>, position: Int): EditSliderThemesActivity {
        // The pause here is paired with main.resume() after Apply, so MainActivity passes through
        // onResume again once the editor finishes.
        row(main.get().findViewById(R.id.rvAllThemes), position).performClick()
        main.pause()
        val intent = shadowOf(main.get()).nextStartedActivity
        return Robolectric.buildActivity(EditSliderThemesActivity::class.java, intent).setup().get()
    }

    /**
     * This reads only the most recent dialog, so it must follow straight after the tap that opened
     * that dialog.
     */
    private fun tapDialogButton(id: Int) {
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
    }

    /** The first preview slider's track bounds, in its unturned (horizontal) frame. */
    private fun trackBounds(editor: EditSliderThemesActivity) =
        (editor.findViewById<LinearLayout>(R.id.llPreview).getChildAt(0) as SeekBar).progressDrawable.bounds

    @Test
    fun userRecoloursStyleThreeAppliesItAndResetsIt() {
        // List position 2 is the style with id 3, as the findById(3) lookups below show.
        val dao = AppDatabase.getInstanceOfDb(RuntimeEnvironment.getApplication()).styleDao()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()

        var editor = openStyle(main, 2)
        // The Rect is copied because a drawable's bounds object can change in place, which would
        // make the later comparisons trivially equal.
        val laidOut = Rect(trackBounds(editor))
        assertTrue(laidOut.width() > laidOut.height() && laidOut.height() > 0)
        editor.findViewById<View>(R.id.llTrackColor).performClick()
        // Colour row 2 is the one the assertion below expects to be Color.BLUE.
        row(ShadowDialog.getLatestDialog().findViewById(R.id.rvColors), 2).performClick()
        tapDialogButton(R.id.tvOk)
        assertEquals(laidOut, trackBounds(editor))
        val edited = dao.findById(3)[0].editedValues
        // editedValues is a JSON object whose track-background key maps to an array; its first
        // entry holds the chosen colour.
        assertEquals(Color.BLUE, JSONObject(edited).getJSONArray(AppConfig.seekBarTrackBgColorKey).getInt(0))

        // Apply must finish the editor before MainActivity is resumed.
        editor.findViewById<View>(R.id.btnApply).performClick()
        assertTrue(editor.isFinishing)
        main.resume()
        val list = main.get().findViewById<RecyclerView>(R.id.rvAllThemes)
        // The background drawables are compared through their ConstantState, since each view gets
        // its own drawable instance while loads of the same resource share one state.
        val selectedCard = main.get().getDrawable(R.drawable.drawable_selected_card_bg)!!.constantState
        // All eight rows are checked, and exactly one (index 2) may carry the selected background.
        val marked = (0 until 8).filter { row(list, it).findViewById<View>(R.id.rlItemContainer).background.constantState == selectedCard }
        assertEquals(listOf(2), marked)
        assertEquals(edited, dao.getSelectedEditedValues())

        editor = openStyle(main, 2)
        // Reset asks for confirmation. Its button id is btnOk, unlike the colour dialog's tvOk.
        editor.findViewById<View>(R.id.btnReset).performClick()
        tapDialogButton(R.id.btnOk)
        assertEquals(laidOut, trackBounds(editor))
        val reset = dao.findById(3)[0]
        assertEquals(reset.defaultValues, reset.editedValues)
    }
}
