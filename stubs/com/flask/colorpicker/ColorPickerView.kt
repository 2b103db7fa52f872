// Stand-in for the colour picker's wheel view (com.github.QuadFlask:colorpicker, on JitPack only, so not
// served here). Rings of colour dots, hue around the wheel and saturation from the centre out (density
// rings); a touch picks the dot under the finger. FLOWER draws the dots growing toward the rim; CIRCLE
// draws them all one size.
package com.flask.colorpicker

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

class ColorPickerView(context: Context, private val wheelType: WHEEL_TYPE, private val density: Int) :
    View(context) {

    /** Hue, saturation and brightness of the picked colour. */
    private val hsv = floatArrayOf(0f, 0f, 1f)
    private var picked = Color.WHITE
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val markPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 4f }
    var onColorChanged: ((Int) -> Unit)? = null

    init {
        id = ID
    }

    var color: Int
        get() = picked
        set(value) {
            picked = value
            Color.colorToHSV(value, hsv)
            invalidate()
        }

    var brightness: Float
        get() = hsv[2]
        set(value) {
            hsv[2] = value
            changed()
        }

    /** Picks the colour at (x, y) as a finger would: a down and an up there, through dispatchTouchEvent. */
    fun pickAt(x: Float, y: Float): Int {
        val time = SystemClock.uptimeMillis()
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val event = MotionEvent.obtain(time, time, action, x, y, 0)
            dispatchTouchEvent(event)
            event.recycle()
        }
        return color
    }

    private val radius get() = min(width, height) / 2f * (density - 1) / density
    private fun dotsOnRing(ring: Int) = if (ring == 0) 1 else ring * 6
    private fun dotSize(ring: Int): Float {
        val step = radius / (density - 1) / 2
        return if (wheelType == WHEEL_TYPE.FLOWER) step * (0.5f + 0.5f * ring / (density - 1)) else step * 0.8f
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
        setMeasuredDimension(size, resolveSize(size, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        val dot = floatArrayOf(0f, 0f, hsv[2])
        for (ring in 0 until density) {
            val count = dotsOnRing(ring)
            val distance = radius * ring / (density - 1)
            dot[1] = ring / (density - 1f)
            for (i in 0 until count) {
                dot[0] = 360f * i / count
                val angle = Math.toRadians(dot[0].toDouble())
                paint.color = Color.HSVToColor(dot)
                canvas.drawCircle(cx + distance * cos(angle).toFloat(), cy + distance * sin(angle).toFloat(), dotSize(ring), paint)
            }
        }
        val angle = Math.toRadians(hsv[0].toDouble())
        val distance = radius * hsv[1]
        markPaint.color = if (hsv[2] > 0.5f) Color.BLACK else Color.WHITE
        canvas.drawCircle(cx + distance * cos(angle).toFloat(), cy + distance * sin(angle).toFloat(),
            dotSize(density - 1) + 4f, markPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val dx = event.x - width / 2f
        val dy = event.y - height / 2f
        val ring = (hypot(dx, dy) / radius * (density - 1)).roundToInt().coerceIn(0, density - 1)
        val count = dotsOnRing(ring)
        val degrees = (Math.toDegrees(atan2(dy, dx).toDouble()) + 360) % 360
        hsv[0] = 360f * ((degrees / 360 * count).roundToInt() % count) / count
        hsv[1] = ring / (density - 1f)
        changed()
        return true
    }

    private fun changed() {
        picked = Color.HSVToColor(hsv)
        invalidate()
        onColorChanged?.invoke(color)
    }

    enum class WHEEL_TYPE { FLOWER, CIRCLE }

    companion object {
        /** The wheel's id in the picker dialog. */
        @JvmField
        val ID = generateViewId()
    }
}
