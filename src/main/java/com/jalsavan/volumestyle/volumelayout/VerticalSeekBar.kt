/*
 * A ViewGroup that shows its first child turned -90 degrees, so a horizontal child appears
 * vertical. onMeasure measures the child with the specs swapped and reports the child's height as
 * the group's width. onLayout pivots the child at its top-left corner, which the rotation then
 * swings into place.
 */
package com.jalsavan.volumestyle.volumelayout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

class VerticalSeekBar(context: Context?, attrs: AttributeSet?) : ViewGroup(context, attrs) {
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val child = getChildAt(0)
        if (child.visibility != View.GONE) {
            child.pivotX = 0f
            child.pivotY = 0f
            child.rotation = -90f
            // For a group 48 wide and 400 tall, the child is laid out at (0,400)-(400,448).
            // Rotating it -90 degrees about its top-left corner moves it to cover x 0..48 and y
            // 0..400.
            child.layout(0, b - t, b - t, b - t + (r - l))
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val child = getChildAt(0)
        if (child.visibility != View.GONE) {
            measureChild(child, heightMeasureSpec, widthMeasureSpec)
            setMeasuredDimension(
                child.measuredHeightAndState,
                child.measuredWidthAndState
            )
        } else {
            // With the child gone, the group asks for zero size and takes whatever the specs
            // impose.
            setMeasuredDimension(
                View.resolveSizeAndState(
                    0,
                    widthMeasureSpec,
                    0
                ), View.resolveSizeAndState(0, heightMeasureSpec, 0)
            )
        }
    }

}
