/*
 * A SeekBar turned a quarter turn so that it runs vertically with its maximum at the top. Measure
 * and size callbacks swap width and height, onDraw rotates the canvas, and touch maps the finger's
 * y position to progress. An attached LockableScrollView has its scrolling turned off on
 * touch-down and back on at touch-up, so dragging the bar does not scroll the page.
 */
package com.jalsavan.volumestyle.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatSeekBar

class VerticalSeekBar : AppCompatSeekBar {

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)

    var svMain: LockableScrollView?
        get() = scrollView
        set(svMain) {
            scrollView = svMain
        }

    override fun onDraw(c: Canvas) {
        // Rotating by -90 makes the drawing's x axis point upward, and translating by -height
        // moves that origin to the bottom-left corner, so the horizontal drawing fills the
        // vertical view.
        c.rotate(-90f)
        c.translate(-height.toFloat(), 0f)
        super.onDraw(c)
    }

    @Synchronized
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The superclass measures with the specs swapped, as if horizontal. Its result is then
        // swapped back, so a 400 by 48 measurement is reported as 48 wide and 400 tall.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec)
        setMeasuredDimension(measuredHeight, measuredWidth)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // The swapped sizes let the superclass size its track and thumb for the vertical length.
        super.onSizeChanged(h, w, oldh, oldw)
    }

    /**
     * A drawable set after layout gets the swapped bounds too, as onSizeChanged gives them.
     */
    override fun setProgressDrawable(d: Drawable?) {
        super.setProgressDrawable(d)
        onSizeChanged(width, height, 0, 0)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                // The top edge maps to max and the bottom edge to 0. For example, with max 100,
                // height 400 and y 100, progress is 100 - 25 = 75.
                progress = max - (max * event.y / height).toInt()
                onSizeChanged(width, height, 0, 0)
                if (scrollView != null) {
                    if (MotionEvent.ACTION_UP == event.action) {
                        // enable scrolling by swipe on main scroll also
                        scrollView?.setScrollingEnabled(true)
                    } else if (event.action == MotionEvent.ACTION_DOWN) {
                        // disable scrolling by swipe on main scroll
                        scrollView?.setScrollingEnabled(false)
                    }
                }
            }
        }
        // Every event is consumed while the bar is enabled, so the parent never handles these
        // touches itself.
        return true
    }

    /**
     * Shared by the svMain property and setScrollView; while it is null, touches lock no
     * scrolling.
     */
    private var scrollView: LockableScrollView? = null

    fun setScrollView(svMain: LockableScrollView) {
        scrollView = svMain
    }
}
