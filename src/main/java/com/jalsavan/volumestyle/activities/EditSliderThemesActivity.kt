package com.jalsavan.volumestyle.activities

import android.graphics.Color
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatTextView
import app.adapter.ColorPickerAdapter
import app.core.AppConfig
import app.core.showColorPickerDialog
import app.core.showResetDataDialog
import app.core.toIntArray
import app.drawable.InsetGradientDrawable
import app.drawable.PaddedGradientDrawable
import app.model.ColorItem
import base.BaseActivity
import com.jalsavan.volumestyle.R
import com.jalsavan.volumestyle.datalayers.roomdatabase.AppDatabase
import model.TableSliderLayout
import org.json.JSONArray
import org.json.JSONObject

/**
 * Shows the style whose id comes in AppConfig.dataPassKey. Its colours can be changed (saved at once
 * as its edited values), it can be reset to its default values, or applied as the selected style.
 */
class EditSliderThemesActivity : BaseActivity() {
    private lateinit var appDatabase: AppDatabase
    private lateinit var style: TableSliderLayout
    private var styleId = 0
    private val colors = listOf(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA, Color.WHITE, Color.BLACK)
        .map { ColorItem(it, false) }

    override fun getLayoutId() = R.layout.activity_edit_slider_themes

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appDatabase = AppDatabase.getInstanceOfDb(this)
        styleId = intent.getIntExtra(AppConfig.dataPassKey, 1)
        findViewById<AppCompatTextView>(R.id.tvStyleName).text = getString(R.string.style_number, styleId)
        findViewById<View>(R.id.llTrackColor).setOnClickListener { pickColor(AppConfig.seekBarTrackBgColorKey) }
        findViewById<View>(R.id.llProgressColor).setOnClickListener { pickColor(AppConfig.seekBarTrackProgressColorKey) }
        findViewById<View>(R.id.llIconColor).setOnClickListener { pickColor(AppConfig.iconColorKey) }
        findViewById<View>(R.id.btnApply).setOnClickListener { applyStyle() }
        findViewById<View>(R.id.btnReset).setOnClickListener {
            showResetDataDialog(this) {
                appDatabase.styleDao().updateEditedValues(style.defaultValues, styleId)
                showStyle()
            }
        }
        showStyle()
    }

    /**
     * Reads the row again and draws its edited values: every preview track gets the track colours
     * as background and the progress colours as fill, with the style's corner radius.
     */
    private fun showStyle() {
        style = appDatabase.styleDao().findById(styleId)[0]
        val json = JSONObject(style.editedValues)
        val radius = json.getInt(AppConfig.seekBarTrackRadiusKey).toFloat()
        val trackColors = json.getJSONArray(AppConfig.seekBarTrackBgColorKey).toIntArray()
        val progressColors = json.getJSONArray(AppConfig.seekBarTrackProgressColorKey).toIntArray()
        val preview = findViewById<LinearLayout>(R.id.llPreview)
        for (i in 0 until preview.childCount) {
            val track = InsetGradientDrawable().apply { setGradientColors(trackColors); setCornerRadius(radius) }
            val fill = PaddedGradientDrawable().apply { setGradientColors(progressColors); setCornerRadius(radius) }
            // The track also stands as the secondary progress layer, whose level (0) it ignores;
            // without that layer ProgressBar would give level 0 to the whole drawable, fill too.
            (preview.getChildAt(i) as SeekBar).progressDrawable =
                LayerDrawable(arrayOf(track, ClipDrawable(fill, Gravity.START, ClipDrawable.HORIZONTAL))).apply {
                    setId(0, android.R.id.secondaryProgress)
                    setId(1, android.R.id.progress)
                }
        }
        findViewById<View>(R.id.vTrackColor).setBackgroundColor(trackColors[0])
        findViewById<View>(R.id.vProgressColor).setBackgroundColor(progressColors[0])
        findViewById<View>(R.id.vIconColor).setBackgroundColor(json.getInt(AppConfig.iconColorKey))
    }

    /**
     * A tapped colour is only marked; OK saves it into the edited values.
     */
    private fun pickColor(key: String) {
        colors.forEach { it.isSelected = false }
        val adapter = object : ColorPickerAdapter(this, colors) {
            override fun onColorSelected(position: Int) {
                colors.forEachIndexed { i, item -> item.isSelected = i == position }
                notifyDataSetChanged()
            }
        }
        showColorPickerDialog(this, {
            colors.firstOrNull { it.isSelected }?.let { saveColor(key, it.color) }
        }, adapter)
    }

    /**
     * A colour list (track or progress) gets the picked colour in every entry; the icon colour is
     * a single value.
     */
    private fun saveColor(key: String, color: Int) {
        val json = JSONObject(style.editedValues)
        val old = json.get(key)
        json.put(key, if (old is JSONArray) JSONArray(List(old.length()) { color }) else color)
        appDatabase.styleDao().updateEditedValues(json.toString(), styleId)
        showStyle()
    }

    /**
     * Only one style is selected at a time: the old selection is cleared before this one is set.
     */
    private fun applyStyle() {
        appDatabase.styleDao().clearSelection()
        appDatabase.styleDao().updateEditedAndSelection(style.editedValues, styleId, 1)
        finish()
    }
}
