package app.volume.panel

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PixelFormat
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.media.AudioManager
import android.os.Build
import android.os.Vibrator
import android.provider.Settings
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.AppConfig
import app.core.toIntArray
import app.drawable.InsetGradientDrawable
import app.drawable.PaddedGradientDrawable
import app.drawable.ValidatedLayerDrawable
import com.common.module.storage.AppPref
import com.jalsavan.volumestyle.R
import com.jalsavan.volumestyle.activities.AppListActivity
import com.jalsavan.volumestyle.datalayers.roomdatabase.AppDatabase
import com.jalsavan.volumestyle.view.LockableScrollView
import com.jalsavan.volumestyle.volumeservices.SCO
import com.jalsavan.volumestyle.volumeservices.ManageVolumeService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import kotlin.jvm.internal.Ref

/**
 * The volume panel, a window laid over other apps as an accessibility overlay, so context must be
 * the accessibility service. It holds one slider per key of ITEMS_OF_PANEL, in rows of
 * AppConfig.columnCount, then the ringer-mode switch and the shortcut row. The sliders are drawn
 * from the selected style's JSON, except for each seek bar value that the panel editor has stored,
 * which takes the place of the style's; the panel itself always follows the panel settings.
 */
class VolumePanel(val context: Context, private val resetListener: ResetListener) : ShortcutClickListener {
  val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

  /**
   * The auto-hide started by startTimer; ManageVolumeService cancels it while a key is held.
   */
  var dismissTimer: Job? = null
  private val prefs = AppPref.getInstance().sharedPreferences
  private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
  private var root: View? = null
  private val sliders = ArrayList<Slider>()
  private val ringerReceiver = RingerModeReceiver(AppConfig.columnCount, this)

  /**
   * Levels changed by the keys or elsewhere come back as these broadcasts: the system's volume
   * change, and ManageVolumeService's cast or brightness change.
   */
  private val levelReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) = refreshSliders()
  }

  private val streams = mapOf(
    AppConfig.mediaKey to AudioManager.STREAM_MUSIC,
    AppConfig.ringKey to AudioManager.STREAM_RING,
    AppConfig.alarmKey to AudioManager.STREAM_ALARM,
    AppConfig.voiceCallKey to AudioManager.STREAM_VOICE_CALL,
    AppConfig.notificationKey to AudioManager.STREAM_NOTIFICATION,
    AppConfig.systemKey to AudioManager.STREAM_SYSTEM,
    AppConfig.bluetoothKey to SCO
  )
  private val icons = mapOf(
    AppConfig.mediaKey to R.drawable.ic_panel_media,
    AppConfig.ringKey to R.drawable.ic_panel_ring,
    AppConfig.alarmKey to R.drawable.ic_panel_alarm,
    AppConfig.voiceCallKey to R.drawable.ic_panel_call,
    AppConfig.notificationKey to R.drawable.ic_panel_notification,
    AppConfig.systemKey to R.drawable.ic_panel_system,
    AppConfig.bluetoothKey to R.drawable.ic_panel_bluetooth,
    AppConfig.castKey to R.drawable.ic_panel_cast,
    AppConfig.brightnessKey to R.drawable.ic_panel_brightness
  )

  private class Slider(val key: String, val bar: SeekBar, val listener: VolumeSeekBarListener)

  fun getModeSwitchIcon(): ImageView? = root?.findViewById(R.id.panelModeSwitch)

  fun getRingerIcon(): Int = when (audioManager.ringerMode) {
    AudioManager.RINGER_MODE_VIBRATE -> R.drawable.ic_panel_ringer_vibrate
    AudioManager.RINGER_MODE_SILENT -> R.drawable.ic_panel_ringer_silent
    else -> R.drawable.ic_panel_ringer_normal
  }

  /**
   * The cast slider (castKey), if the panel has one.
   */
  fun getMediaBar(): SeekBar? = sliders.firstOrNull { it.key == AppConfig.castKey }?.bar

  fun getSlidersScroll(): LockableScrollView? = root?.findViewById(R.id.panelSlidersScroll)

  fun getSlidersBottomScroll(): LockableScrollView? = root?.findViewById(R.id.panelBottomScroll)

  fun startIconAnimation(icon: ImageView, animation: Animation) = icon.startAnimation(animation)

  fun show(inflater: LayoutInflater) {
    // A service has no app theme; the AppCompat views inside need one.
    val themed = ContextThemeWrapper(context, R.style.AppTheme)
    val view = inflater.cloneInContext(themed).inflate(R.layout.layout_volume_panel, null)
    root = view
    val style = AppDatabase.getInstanceOfDb(context).styleDao().getSelectedEditedValues()?.let { JSONObject(it) }
    view.background = panelBackground()
    addSliders(view.findViewById(R.id.panelSliders), style)
    getModeSwitchIcon()?.apply {
      visibility = if (prefs.getBoolean("SHOW_RINGER_SWITCH", false)) View.VISIBLE else View.GONE
      setImageResource(getRingerIcon())
      // Normal, vibrate and silent in turn; RingerModeReceiver shows the new mode's icon.
      setOnClickListener {
        audioManager.ringerMode = when (audioManager.ringerMode) {
          AudioManager.RINGER_MODE_NORMAL -> AudioManager.RINGER_MODE_VIBRATE
          AudioManager.RINGER_MODE_VIBRATE -> AudioManager.RINGER_MODE_SILENT
          else -> AudioManager.RINGER_MODE_NORMAL
        }
      }
    }
    view.findViewById<RecyclerView>(R.id.panelShortcuts).apply {
      layoutManager = LinearLayoutManager(themed, RecyclerView.HORIZONTAL, false)
      adapter = ShortcutAdapter(
        themed,
        listOf(ShortcutItem(R.drawable.ic_panel_open_app)),
        this@VolumePanel,
        style.res(AppConfig.bottomIconBgKey) ?: R.drawable.panel_shortcut_bg,
        style?.optInt(AppConfig.selectedSeekBarPositionKey) ?: 1
      )
    }
    windowManager.addView(view, windowParams())
    register(ringerReceiver, AudioManager.RINGER_MODE_CHANGED_ACTION)
    register(levelReceiver, "android.media.VOLUME_CHANGED_ACTION", AppConfig.volumeCastChangedAction)
  }

  /**
   * Hides the panel after timeOut ms on the main thread, then tells the ResetListener.
   */
  fun startTimer(timeOut: Int) {
    dismissTimer = CoroutineScope(Dispatchers.Main).launch {
      delay(timeOut.toLong())
      context.unregisterReceiver(ringerReceiver)
      context.unregisterReceiver(levelReceiver)
      windowManager.removeView(root)
      root = null
      resetListener.reset()
    }
  }

  /**
   * The only shortcut opens the first app picked in AppListActivity; with none picked, it opens
   * AppListActivity to pick one.
   */
  override fun onShortcutClick(position: Int) {
    vibrateOnTouch()
    val pkg = prefs.getString("PKG_NAME_FOR_OPEN_APP", null)?.split(",")?.firstOrNull { it.isNotEmpty() }
    val intent = pkg?.let { context.packageManager.getLaunchIntentForPackage(it) } ?: Intent(context, AppListActivity::class.java)
    context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
  }

  /**
   * A short vibration for a touched slider or shortcut while VIBRATE_WHILE_TOUCH is on.
   */
  fun vibrateOnTouch() {
    if (prefs.getBoolean("VIBRATE_WHILE_TOUCH", false)) {
      @Suppress("DEPRECATION")
      (context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(30)
    }
  }

  private fun addSliders(container: LinearLayout, style: JSONObject?) {
    val keys = prefs.getString("ITEMS_OF_PANEL", AppConfig.keyOrderList)!!.split(",").filter { it in icons }
    val inflater = LayoutInflater.from(container.context)
    val spacing = dp(prefs.getInt("PANEL_SPACING", AppConfig.panelPadding)).toInt()
    val thickness = dp(style.unlessSet("SEEKBAR_WIDTH")?.optInt(AppConfig.seekBarHeightKey) ?: prefs.getInt("SEEKBAR_WIDTH", AppConfig.defaultSeekBarWidth)).toInt()
    for (rowKeys in keys.chunked(AppConfig.columnCount)) {
      val row = LinearLayout(container.context).apply { gravity = Gravity.CENTER_HORIZONTAL }
      container.addView(row, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
      for (key in rowKeys) {
        val item = inflater.inflate(R.layout.item_panel_slider, row, false)
        (item.layoutParams as LinearLayout.LayoutParams).setMargins(spacing / 2, 0, spacing / 2, 0)
        row.addView(item)
        val frame = item.findViewById<View>(R.id.panelSliderFrame)
        frame.layoutParams.width = thickness
        style.res(AppConfig.seekBarBgKey)?.let { frame.setBackgroundResource(it) }
        val bar = item.findViewById<SeekBar>(R.id.panelSeekBar)
        bar.progressDrawable = track(style, thickness)
        bar.thumb = thumb(style, thickness)
        val icon = item.findViewById<ImageView>(R.id.panelSliderIcon)
        icon.setImageResource(icons.getValue(key))
        icon.setColorFilter(style.unlessSet("SEEKBAR_PROGRESS_COL")?.optInt(AppConfig.iconColorKey) ?: prefs.getInt("SEEKBAR_PROGRESS_COL", AppConfig.accentColor))
        style.res(AppConfig.bottomIconBgKey)?.let { icon.setBackgroundResource(it) }
        val media = Ref.BooleanRef().apply { element = key == AppConfig.castKey }
        val brightness = Ref.BooleanRef().apply { element = key == AppConfig.brightnessKey }
        val stream = Ref.IntRef().apply { element = streams[key] ?: AudioManager.STREAM_MUSIC }
        sliders.add(Slider(key, bar, VolumeSeekBarListener(media, brightness, stream, this, bar, icon)))
      }
    }
    refreshSliders()
  }

  /**
   * Sets every slider to its current level. Each listener is detached meanwhile, so showing a level
   * does not write it back.
   */
  private fun refreshSliders() {
    for (slider in sliders) {
      val (max, level) = levelOf(slider.key)
      slider.bar.setOnSeekBarChangeListener(null)
      slider.bar.max = max
      slider.bar.progress = level
      slider.bar.setOnSeekBarChangeListener(slider.listener)
    }
  }

  /**
   * The (max, level) pair of a key's slider. Without a remote session the cast slider is empty.
   */
  private fun levelOf(key: String): Pair<Int, Int> = when (key) {
    AppConfig.castKey -> ManageVolumeService.mediaController?.playbackInfo?.let { it.maxVolume to it.currentVolume } ?: (0 to 0)
    AppConfig.brightnessKey -> 255 to Settings.System.getInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 0)
    else -> streams.getValue(key).let { audioManager.getStreamMaxVolume(it) to audioManager.getStreamVolume(it) }
  }

  /**
   * Track and clipped fill in the style's colour lists, or in the seek bar colours of the panel
   * settings, whose track is SEEKBAR_HEIGHT thick inside a SEEKBAR_WIDTH bar.
   */
  private fun track(style: JSONObject?, thickness: Int): Drawable {
    val back = style.unlessSet("SEEKBAR_BG_COL")?.optJSONArray(AppConfig.seekBarTrackBgColorKey)?.toIntArray()
      ?: IntArray(2) { prefs.getInt("SEEKBAR_BG_COL", AppConfig.disabledColor) }
    val fill = style.unlessSet("SEEKBAR_PROGRESS_COL")?.optJSONArray(AppConfig.seekBarTrackProgressColorKey)?.toIntArray()
      ?: IntArray(2) { prefs.getInt("SEEKBAR_PROGRESS_COL", AppConfig.accentColor) }
    val radius = dp(style.unlessSet("SEEKBAR_RADIUS")?.optInt(AppConfig.seekBarTrackRadiusKey) ?: prefs.getInt("SEEKBAR_RADIUS", AppConfig.defaultSeekBarRadius))
    val inset = style.unlessSet("SEEKBAR_HEIGHT")?.let { dp(it.optInt(AppConfig.seekBarTrackPaddingKey)).toInt() }
      ?: ((thickness - dp(prefs.getInt("SEEKBAR_HEIGHT", AppConfig.sliderStepCount))) / 2).toInt()
    val trackDrawable = InsetGradientDrawable().apply { setGradientColors(back); setCornerRadius(radius); setVerticalInset(inset) }
    val fillDrawable = PaddedGradientDrawable().apply { setGradientColors(fill); setCornerRadius(radius); setVerticalInset(inset) }
    // The layer drawable passes the progress level to its layers; only the clipped fill shows it.
    return ValidatedLayerDrawable(arrayOf(trackDrawable, ClipDrawable(fillDrawable, Gravity.START, ClipDrawable.HORIZONTAL)))
  }

  /**
   * The style's thumb image (none for -1), or a round thumb in SEEKBAR_THUMB_COL.
   */
  private fun thumb(style: JSONObject?, thickness: Int): Drawable? =
    if (style.unlessSet("SEEKBAR_THUMB_COL") != null) style.res(AppConfig.thumbIconIdKey)?.let { ContextCompat.getDrawable(context, it) }
    else GradientDrawable().apply {
      shape = GradientDrawable.OVAL
      setColor(prefs.getInt("SEEKBAR_THUMB_COL", AppConfig.highlightColor))
      setSize(thickness, thickness)
    }

  /**
   * PANEL_BG_COL, or the three GRAD_ colours top to bottom, with PANEL_RADIUS corners.
   */
  private fun panelBackground(): Drawable = (
    if (prefs.getBoolean("IS_GRADIENT_OF_PANEL_BG_COLOR", false)) GradientDrawable(
      GradientDrawable.Orientation.TOP_BOTTOM,
      intArrayOf(
        prefs.getInt("GRAD_START", AppConfig.noSelection),
        prefs.getInt("GRAD_CENTER", AppConfig.noSelection),
        prefs.getInt("GRAD_END", AppConfig.noSelection)
      )
    ) else GradientDrawable().apply { setColor(prefs.getInt("PANEL_BG_COL", AppConfig.noSelection)) }
    ).apply { cornerRadius = dp(prefs.getFloat("PANEL_RADIUS", AppConfig.defaultPanelRadius)) }

  /**
   * PANEL_WIDTH wide, at the left edge for DIALOG_POS 1 and the right edge otherwise, dimming what
   * is behind when DIM_BACKGROUND_BEHIND_PANEL is set, and left out of screenshots while
   * HIDE_PANEL_WHILE_TACK_SCREENSHOT is set. Touches outside the panel go to the app
   * below.
   */
  private fun windowParams() = WindowManager.LayoutParams(
    dp(prefs.getInt("PANEL_WIDTH", AppConfig.defaultPanelWidth)).toInt(),
    WindowManager.LayoutParams.WRAP_CONTENT,
    WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
      (if (prefs.getBoolean("DIM_BACKGROUND_BEHIND_PANEL", false)) WindowManager.LayoutParams.FLAG_DIM_BEHIND else 0) or
      (if (prefs.getBoolean("HIDE_PANEL_WHILE_TACK_SCREENSHOT", false)) WindowManager.LayoutParams.FLAG_SECURE else 0),
    PixelFormat.TRANSLUCENT
  ).apply {
    gravity = (if (prefs.getInt("DIALOG_POS", 2) == 1) Gravity.LEFT else Gravity.RIGHT) or Gravity.CENTER_VERTICAL
    x = dp(AppConfig.panelPadding).toInt()
    dimAmount = 0.5f
  }

  /**
   * Not exported from Android 13 on; system broadcasts still reach such a receiver.
   */
  private fun register(receiver: BroadcastReceiver, vararg actions: String) {
    val filter = IntentFilter().apply { actions.forEach { addAction(it) } }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
    } else {
      context.registerReceiver(receiver, filter)
    }
  }

  private fun dp(value: Number) =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), context.resources.displayMetrics)

  /**
   * The style, unless the panel editor has stored prefKey, whose value then takes the style's place.
   */
  private fun JSONObject?.unlessSet(prefKey: String) = this?.takeUnless { prefs.contains(prefKey) }

  private fun JSONObject?.res(key: String) = this?.optInt(key, -1)?.takeIf { it != -1 }
}
