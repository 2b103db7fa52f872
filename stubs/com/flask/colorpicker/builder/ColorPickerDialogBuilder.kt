// Stand-in for the colour picker's dialog builder (com.github.QuadFlask:colorpicker, on JitPack only, so
// not served here). with(context), then setTitle, initialColor, wheelType, density, setPositiveButton(OK
// text, listener), setNegativeButton(Cancel text, listener); build() makes the dialog: a colour wheel
// (ColorPickerView, id ColorPickerView.ID), a brightness bar and a preview swatch. OK hands the picked
// colour (the initial one until a pick) to the listener.
package com.flask.colorpicker.builder

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.widget.LinearLayout
import android.widget.SeekBar
import android.view.View
import com.flask.colorpicker.ColorPickerView

class ColorPickerDialogBuilder private constructor(private val context: Context) {

    private var title: CharSequence? = null
    private var initialColor = Color.WHITE
    private var wheelType = ColorPickerView.WHEEL_TYPE.FLOWER
    private var density = 10
    private var okText: CharSequence? = null
    private var okListener: ColorPickerClickListener? = null
    private var cancelText: CharSequence? = null
    private var cancelListener: DialogInterface.OnClickListener? = null

    fun setTitle(title: CharSequence) = apply { this.title = title }
    fun initialColor(color: Int) = apply { initialColor = color }
    fun wheelType(type: ColorPickerView.WHEEL_TYPE) = apply { wheelType = type }
    fun density(density: Int) = apply { this.density = density }
    fun setPositiveButton(text: CharSequence, listener: ColorPickerClickListener) = apply { okText = text; okListener = listener }
    fun setNegativeButton(text: CharSequence, listener: DialogInterface.OnClickListener) = apply { cancelText = text; cancelListener = listener }

    fun build(): AlertDialog {
        val dp = context.resources.displayMetrics.density
        val wheel = ColorPickerView(context, wheelType, density).apply { color = initialColor }
        val preview = View(context).apply { setBackgroundColor(wheel.color) }
        val brightness = SeekBar(context).apply {
            max = 100
            progress = (wheel.brightness * 100).toInt()
            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(bar: SeekBar, value: Int, fromUser: Boolean) {
                    wheel.brightness = value / 100f
                }
                override fun onStartTrackingTouch(bar: SeekBar) {}
                override fun onStopTrackingTouch(bar: SeekBar) {}
            })
        }
        wheel.onColorChanged = { preview.setBackgroundColor(it) }
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            val pad = (16 * dp).toInt()
            setPadding(pad, pad, pad, 0)
            addView(wheel, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            addView(brightness, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            addView(preview, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (40 * dp).toInt()))
        }
        return AlertDialog.Builder(context)
            .setTitle(title)
            .setView(content)
            .setPositiveButton(okText) { dialog, _ -> okListener?.onClick(dialog, wheel.color, arrayOf(wheel.color)) }
            .setNegativeButton(cancelText, cancelListener)
            .create()
    }

    companion object {
        @JvmStatic
        fun with(context: Context) = ColorPickerDialogBuilder(context)
    }
}
