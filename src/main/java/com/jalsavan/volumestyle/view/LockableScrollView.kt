package com.jalsavan.volumestyle.view

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.widget.ScrollView

/**
 * ScrollView whose touch scrolling can be switched off while a child, such as VerticalSeekBar, is
 * being dragged.
 */
class LockableScrollView : ScrollView {
    private var scrollEnabled = true

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    // Ignores a new touch gesture while scrolling is disabled
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // a gesture only starts if scrolling is enabled,
        // other touch events are handled as usual
        return when (ev.action) {
            MotionEvent.ACTION_DOWN -> scrollEnabled && super.onTouchEvent(ev)
            else -> super.onTouchEvent(ev)
        }
    }

    /**
     * Allows or disallows scrolling for all
     * means for this scrollview.
     * @param scrollEnabled allow
     */
    fun setScrollingEnabled(scrollEnabled: Boolean) {
        // Takes effect from the next touch event; a gesture already intercepted is not handed
        // back.
        this.scrollEnabled = scrollEnabled
    }

    /**
     * While disabled, touches are never intercepted, so children receive the whole gesture.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (!scrollEnabled) false else super.onInterceptTouchEvent(ev)
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Key events are not handled by this view
        return false
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // Key events are not handled by this view
        return false
    }
}
