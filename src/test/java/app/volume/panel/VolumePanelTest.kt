/*
 * Robolectric tests, using native graphics so drawn pixels can be read. Each test presses volume
 * up to show the panel, then checks it: slider drags set stream volume and screen brightness, and
 * the ringer switch changes ringer mode and updates its icon. They also check that the shortcut
 * opens the stored app or the app list, that panel settings and the selected style set size,
 * position, dim and colours, and that vibration and FLAG_SECURE follow their preferences.
 * Preferences, the styles database and AudioManager are set before showPanel, so the panel is
 * built from them.
 */
package app.volume.panel

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.media.AudioManager
import android.os.SystemClock
import android.os.Vibrator
import android.provider.Settings
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import app.core.AppConfig
import app.drawable.InsetGradientDrawable
import app.drawable.PaddedGradientDrawable
import com.jalsavan.volumestyle.R
import com.jalsavan.volumestyle.activities.AppListActivity
import com.jalsavan.volumestyle.datalayers.roomdatabase.AppDatabase
import model.TableSliderLayout
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VolumePanelTest : PanelTestBase() {
    /** Presses volume up once, as the user does, and gives back the panel it shows. */
    private fun showPanel(): View {
        // Only key down is sent, so the panel stays as if the key were still held.
        key(KeyEvent.ACTION_DOWN)
        // idle(0) runs the tasks the key press posted without advancing the clock, so no hide
        // timer fires.
        idle(0)
        // single() also checks that exactly one overlay window was added.
        return panels().single()
    }

    /**
     * Depth-first in child order, so bars come back in layout order; the tests destructure them as
     * first and second slider.
     */
    private fun View.bars(): List<SeekBar> = when (this) {
        is SeekBar -> listOf(this)
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).bars() }
        else -> emptyList()
    }

    /**
     * Touches down at 20% of the width, moves to 50% and 90%, then lifts at 90%, all at half
     * height. Progress ends near 90% of max, for example about 13 of 15 for music and about 229 of
     * 255 for brightness.
     */
    private fun drag(bar: SeekBar) = listOf(MotionEvent.ACTION_DOWN to 0.2f, MotionEvent.ACTION_MOVE to 0.5f,
        MotionEvent.ACTION_MOVE to 0.9f, MotionEvent.ACTION_UP to 0.9f).forEach { (action, at) ->
        bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, bar.width * at, bar.height / 2f, 0))
    }

    /** Selects a style whose sliders are 30 dp wide, with these track and fill colours. */
    private fun selectStyle(track: Int, fill: Int) {
        // Radius 8, padding 4, height 30, and two equal gradient stops for each track. The flat
        // colours make one sampled pixel equal the given colour exactly.
        val style = JSONObject().put(AppConfig.seekBarTrackRadiusKey, 8).put(AppConfig.seekBarTrackPaddingKey, 4)
            .put(AppConfig.seekBarHeightKey, 30).put(AppConfig.iconColorKey, fill)
            .put(AppConfig.seekBarTrackBgColorKey, JSONArray(listOf(track, track)))
            .put(AppConfig.seekBarTrackProgressColorKey, JSONArray(listOf(fill, fill)))
            .put(AppConfig.thumbIconIdKey, -1).put(AppConfig.bottomIconBgKey, -1).put(AppConfig.seekBarBgKey, -1)
        // Only the selected flag and the edited JSON are set; Room assigns the id.
        AppDatabase.getInstanceOfDb(app).styleDao().insert(TableSliderLayout().apply {
            setSelected(true)
            setEditedValues(style.toString())
        })
    }

    /**
     * Draws the whole panel into a bitmap of the panel's own size, with (0,0) at the panel's top
     * left.
     */
    private fun snapshot(panel: View) = Bitmap.createBitmap(panel.width, panel.height, Bitmap.Config.ARGB_8888)
        .also { panel.draw(Canvas(it)) }

    /** The colour in the middle of the first slider, y px from its top. */
    private fun Bitmap.sliderPixel(panel: View, y: Int): String {
        val frame = panel.findViewById<View>(R.id.panelSliderFrame)
        val xy = IntArray(2).also { frame.getLocationInWindow(it) }
        // A negative y counts up from the bottom, so -10 samples 10 px above the frame's bottom
        // edge. Window coordinates match bitmap coordinates here because the panel is the root of
        // its own window.
        return Integer.toHexString(getPixel(xy[0] + frame.width / 2, xy[1] + if (y < 0) frame.height + y else y))
    }

    @Test
    fun draggingTheSlidersSetsTheVolumeAndTheBrightness() {
        // Two items, read back in order as the music slider and the brightness slider.
        prefs.setValue("ITEMS_OF_PANEL", "1,9")
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0)
        Settings.System.putInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 100)
        val panel = showPanel()
        val (music, brightness) = panel.bars()
        assertEquals(5, music.progress)
        assertEquals(100, brightness.progress)
        drag(music)
        drag(brightness)
        // After the drag, music is above 10 and brightness above 200, near the 90% the drag ends
        // at.
        assertTrue(music.progress > 10)
        assertEquals(music.progress, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        assertTrue(brightness.progress > 200)
        assertEquals(brightness.progress, Settings.System.getInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS))
        // The slider icon is animated after a drag.
        assertNotNull(panel.findViewById<ImageView>(R.id.panelSliderIcon).animation)
    }

    @Test
    fun theRingerSwitchChangesTheRingerModeAndShowsItsIcon() {
        prefs.setValue("SHOW_RINGER_SWITCH", true)
        // Five items, enough that the slider list is taller than the screen.
        prefs.setValue("ITEMS_OF_PANEL", "1,2,3,4,5")
        audio.ringerMode = AudioManager.RINGER_MODE_NORMAL
        val panel = showPanel()
        val switch = panel.findViewById<ImageView>(R.id.panelModeSwitch)
        assertEquals(View.VISIBLE, switch.visibility)
        // five sliders are taller than the screen: they scroll, and the switch and shortcut row stay in sight
        assertTrue(panel.findViewById<View>(R.id.panelSlidersScroll).height < panel.findViewById<View>(R.id.panelSliders).height)
        assertEquals(panel.findViewById<View>(R.id.panelShortcuts).height, panel.findViewById<View>(R.id.panelBottomScroll).height)
        // One tap from normal mode lands on vibrate.
        switch.performClick()
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.ringerMode)
        // as the system announces the change
        app.sendBroadcast(Intent(AudioManager.RINGER_MODE_CHANGED_ACTION))
        // Delivers the queued broadcast to the panel's receiver.
        idle(0)
        assertEquals(R.drawable.ic_panel_ringer_vibrate, shadowOf(switch.drawable).createdFromResId)
    }

    @Test
    fun theShortcutOpensThePickedAppOrElseTheAppList() {
        // First shortcut row. With no app stored yet, tapping it opens the app list.
        val shortcut = showPanel().findViewById<RecyclerView>(R.id.panelShortcuts).getChildAt(0)
        shortcut.performClick()
        assertEquals(AppListActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        val picked = ComponentName("com.example.player", "com.example.player.Main")
        // Registers a launcher activity so the stored package can be resolved to a launch intent.
        shadowOf(app.packageManager).apply {
            addActivityIfNotPresent(picked)
            addIntentFilterForActivity(picked, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        // Stored in the same comma-terminated list form that the app list saves.
        prefs.setValue("PKG_NAME_FOR_OPEN_APP", "com.example.player,")
        shortcut.performClick()
        assertEquals(picked, shadowOf(app).nextStartedActivity.component)
    }

    @Test
    fun thePanelFollowsThePanelSettingsAndTheSelectedStylesTracks() {
        // The ARGB literals are Longs because they exceed Int.MAX_VALUE; toInt keeps the same 32
        // bits as a colour int.
        val (panelColour, track, fill) = listOf(0xFF263238, 0xFFB0BEC5, 0xFF4CAF50).map { it.toInt() }
        prefs.setValue("PANEL_BG_COL", panelColour)
        prefs.setValue("PANEL_WIDTH", 180)
        // Position 1 gives a panel at the left edge, centred vertically.
        prefs.setValue("DIALOG_POS", 1)
        prefs.setValue("DIM_BACKGROUND_BEHIND_PANEL", true)
        selectStyle(track, fill)
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0)
        val panel = showPanel()
        val params = panel.layoutParams as WindowManager.LayoutParams
        assertEquals(180, panel.width)
        assertEquals(Gravity.LEFT or Gravity.CENTER_VERTICAL, params.gravity)
        assertTrue(params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0)
        val bitmap = snapshot(panel)
        // Writes the snapshot to a file for viewing; nothing in the test reads it.
        File("target/panel.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        // 2 px below the top edge, in the middle, shows the panel background.
        assertEquals(Integer.toHexString(panelColour), Integer.toHexString(bitmap.getPixel(panel.width / 2, 2)))
        // music at 10 of 15: filled from the bottom, empty at the top
        assertEquals(Integer.toHexString(fill), bitmap.sliderPixel(panel, -10))
        assertEquals(Integer.toHexString(track), bitmap.sliderPixel(panel, 10))
    }

    @Test
    fun theTrackDrawablesFollowTheirBoundsAfterAResize() {
        // Both drawables get a flat red gradient.
        for (drawable in listOf(InsetGradientDrawable().apply { setGradientColors(intArrayOf(Color.RED, Color.RED)) },
            PaddedGradientDrawable().apply { setGradientColors(intArrayOf(Color.RED, Color.RED)) })) {
            val bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)
            // Drawn first at 10 px wide, then at 40 px. Pixel x=30 lies only inside the second
            // bounds, so red there shows the drawable redrew for its new size instead of keeping
            // the first.
            drawable.setBounds(0, 0, 10, 20)
            drawable.draw(Canvas(bitmap))
            drawable.setBounds(0, 0, 40, 20)
            drawable.draw(Canvas(bitmap))
            assertEquals(Color.RED, bitmap.getPixel(30, 10))
        }
    }

    @Test
    fun seekBarValuesStoredInThePanelEditorTakeThePlaceOfTheStyles() {
        val (track, fill, ownFill) = listOf(0xFFB0BEC5, 0xFF4CAF50, 0xFF998B61).map { it.toInt() }
        selectStyle(track, fill)
        // 60 overrides the style's slider size of 30; the frame width checks this.
        prefs.setValue("SEEKBAR_WIDTH", 60)
        prefs.setValue("SEEKBAR_PROGRESS_COL", ownFill)
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0)
        val panel = showPanel()
        // The frame takes the stored width of 60 instead of the style's 30.
        assertEquals(60, panel.findViewById<View>(R.id.panelSliderFrame).width)
        val bitmap = snapshot(panel)
        assertEquals(Integer.toHexString(ownFill), bitmap.sliderPixel(panel, -10))
        // the track colour was not stored, so the style's stays
        assertEquals(Integer.toHexString(track), bitmap.sliderPixel(panel, 10))
    }

    @Test
    fun touchesVibrateAndScreenshotsLeaveThePanelOutOnlyWhileSetSo() {
        // Shadow of the system vibrator, used to read whether it is vibrating.
        val vibrator = shadowOf(app.getSystemService(Vibrator::class.java))
        var panel = showPanel()
        // FLAG_SECURE is off while the screenshot preference is unset.
        assertEquals(0, (panel.layoutParams as WindowManager.LayoutParams).flags and WindowManager.LayoutParams.FLAG_SECURE)
        drag(panel.bars().first())
        // No vibration while VIBRATE_WHILE_TOUCH is off.
        assertFalse(vibrator.isVibrating)

        prefs.setValue("VIBRATE_WHILE_TOUCH", true)
        drag(panel.bars().first())
        assertTrue(vibrator.isVibrating)
        // The touch vibration has ended within 100 ms.
        idle(100)
        assertFalse(vibrator.isVibrating)
        // Tapping a shortcut also vibrates.
        panel.findViewById<RecyclerView>(R.id.panelShortcuts).getChildAt(0).performClick()
        assertTrue(vibrator.isVibrating)

        // released, the panel hides after its time-out; the next key shows it again
        key(KeyEvent.ACTION_UP)
        // 5000 ms is long enough for the panel to hide, so the next showPanel finds a single new
        // window.
        idle(5000)
        prefs.setValue("HIDE_PANEL_WHILE_TACK_SCREENSHOT", true)
        panel = showPanel()
        // With the preference set, the new panel's window has FLAG_SECURE.
        assertNotEquals(0, (panel.layoutParams as WindowManager.LayoutParams).flags and WindowManager.LayoutParams.FLAG_SECURE)
    }
}
