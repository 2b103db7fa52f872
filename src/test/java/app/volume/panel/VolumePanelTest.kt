package app.volume.panel

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.AudioManager
import android.os.SystemClock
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
        key(KeyEvent.ACTION_DOWN)
        idle(0)
        return panels().single()
    }

    private fun View.bars(): List<SeekBar> = when (this) {
        is SeekBar -> listOf(this)
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).bars() }
        else -> emptyList()
    }

    private fun drag(bar: SeekBar) = listOf(MotionEvent.ACTION_DOWN to 0.2f, MotionEvent.ACTION_MOVE to 0.5f,
        MotionEvent.ACTION_MOVE to 0.9f, MotionEvent.ACTION_UP to 0.9f).forEach { (action, at) ->
        bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, bar.width * at, bar.height / 2f, 0))
    }

    @Test
    fun draggingTheSlidersSetsTheVolumeAndTheBrightness() {
        prefs.setValue("ITEMS_OF_PANEL", "1,9")
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0)
        Settings.System.putInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 100)
        val panel = showPanel()
        val (music, brightness) = panel.bars()
        assertEquals(6, music.progress)
        assertEquals(100, brightness.progress)
        drag(music)
        drag(brightness)
        assertTrue(music.progress > 10)
        assertEquals(music.progress, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        assertTrue(brightness.progress > 200)
        assertEquals(brightness.progress, Settings.System.getInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS))
        assertNotNull(panel.findViewById<ImageView>(R.id.panelSliderIcon).animation)
    }

    @Test
    fun theRingerSwitchChangesTheRingerModeAndShowsItsIcon() {
        prefs.setValue("SHOW_RINGER_SWITCH", true)
        audio.ringerMode = AudioManager.RINGER_MODE_NORMAL
        val switch = showPanel().findViewById<ImageView>(R.id.panelModeSwitch)
        assertEquals(View.VISIBLE, switch.visibility)
        switch.performClick()
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.ringerMode)
        // as the system announces the change
        app.sendBroadcast(Intent(AudioManager.RINGER_MODE_CHANGED_ACTION))
        idle(0)
        assertEquals(R.drawable.ic_panel_ringer_vibrate, shadowOf(switch.drawable).createdFromResId)
    }

    @Test
    fun theShortcutOpensThePickedAppOrElseTheAppList() {
        val shortcut = showPanel().findViewById<RecyclerView>(R.id.panelShortcuts).getChildAt(0)
        shortcut.performClick()
        assertEquals(AppListActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        val picked = ComponentName("com.example.player", "com.example.player.Main")
        shadowOf(app.packageManager).apply {
            addActivityIfNotPresent(picked)
            addIntentFilterForActivity(picked, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        prefs.setValue("PKG_NAME_FOR_OPEN_APP", "com.example.player,")
        shortcut.performClick()
        assertEquals(picked, shadowOf(app).nextStartedActivity.component)
    }

    @Test
    fun thePanelFollowsThePanelSettingsAndTheSelectedStylesTracks() {
        val (panelColour, track, fill) = listOf(0xFF263238, 0xFFB0BEC5, 0xFF4CAF50).map { it.toInt() }
        prefs.setValue("PANEL_BG_COL", panelColour)
        prefs.setValue("PANEL_WIDTH", 180)
        prefs.setValue("DIALOG_POS", 1)
        prefs.setValue("DIM_BACKGROUND_BEHIND_PANEL", true)
        val style = JSONObject().put(AppConfig.seekBarTrackRadiusKey, 8).put(AppConfig.seekBarTrackPaddingKey, 4)
            .put(AppConfig.seekBarHeightKey, 30).put(AppConfig.iconColorKey, fill)
            .put(AppConfig.seekBarTrackBgColorKey, JSONArray(listOf(track, track)))
            .put(AppConfig.seekBarTrackProgressColorKey, JSONArray(listOf(fill, fill)))
            .put(AppConfig.thumbIconIdKey, -1).put(AppConfig.bottomIconBgKey, -1).put(AppConfig.seekBarBgKey, -1)
        AppDatabase.getInstanceOfDb(app).styleDao().insert(TableSliderLayout().apply {
            setSelected(true)
            setEditedValues(style.toString())
        })
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0)
        val panel = showPanel()
        val params = panel.layoutParams as WindowManager.LayoutParams
        assertEquals(180, panel.width)
        assertEquals(Gravity.LEFT or Gravity.CENTER_VERTICAL, params.gravity)
        assertTrue(params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0)
        val bitmap = Bitmap.createBitmap(panel.width, panel.height, Bitmap.Config.ARGB_8888)
        panel.draw(Canvas(bitmap))
        File("target/panel.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        val frame = panel.findViewById<View>(R.id.panelSliderFrame)
        val xy = IntArray(2).also { frame.getLocationInWindow(it) }
        val pixel = { y: Int -> Integer.toHexString(bitmap.getPixel(xy[0] + frame.width / 2, xy[1] + y)) }
        assertEquals(Integer.toHexString(panelColour), Integer.toHexString(bitmap.getPixel(panel.width / 2, 2)))
        // music at 10 of 15: filled from the bottom, empty at the top
        assertEquals(Integer.toHexString(fill), pixel(frame.height - 10))
        assertEquals(Integer.toHexString(track), pixel(10))
    }
}
