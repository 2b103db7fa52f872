// Stand-in for a colour-picker library's dialog builder: not served here. m(context), then k(title),
// g(initial colour), l(wheel type), c(density), j(OK text, listener), i(Cancel text, listener); b()
// makes the dialog: a colour wheel (r2.ColorWheelView, id ColorWheelView.ID), a brightness bar and a
// preview swatch. OK hands the picked colour (the initial one until a pick) to the listener.
package s2

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.widget.LinearLayout
import android.widget.SeekBar
import android.view.View
import r2.ColorWheelView
import r2.c_2

class b_2 private constructor(private val context: Context) {

    private var title: CharSequence? = null
    private var initialColor = Color.WHITE
    private var wheelType = c_2.c_3.FLOWER
    private var density = 10
    private var okText: CharSequence? = null
    private var okListener: ColorChosenListener? = null
    private var cancelText: CharSequence? = null
    private var cancelListener: DialogInterface.OnClickListener? = null

    fun k(title: CharSequence) = apply { this.title = title }
    fun g(color: Int) = apply { initialColor = color }
    fun l(type: c_2.c_3) = apply { wheelType = type }
    fun c(density: Int) = apply { this.density = density }
    fun j(text: CharSequence, listener: ColorChosenListener) = apply { okText = text; okListener = listener }
    fun i(text: CharSequence, listener: DialogInterface.OnClickListener) = apply { cancelText = text; cancelListener = listener }

    fun b(): AlertDialog {
        val dp = context.resources.displayMetrics.density
        val wheel = ColorWheelView(context, wheelType, density).apply { color = initialColor }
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
            .setPositiveButton(okText) { dialog, _ -> okListener?.onColorChosen(dialog, wheel.color, arrayOf(wheel.color)) }
            .setNegativeButton(cancelText, cancelListener)
            .create()
    }

    companion object {
        @JvmStatic
        fun m(context: Context) = b_2(context)
    }
}
