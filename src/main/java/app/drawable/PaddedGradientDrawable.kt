/*
 * Paints a left-to-right linear gradient rectangle inside this drawable's bounds, pulled in at top
 * and bottom by a vertical inset. An inner GradientDrawable holds the colours and corner radius.
 * Each draw copies the current bounds, applies the inset to the inner drawable and delegates
 * painting to it. The colours can also be read back from the inner drawable.
 */
package app.drawable

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.GradientDrawable
import android.os.Build

class PaddedGradientDrawable : GradientDrawable() {
  private var verticalInset = 0
  private var left = 0
  private var top = 0
  private var right = 0
  private var bottom = 0

  private val gradient = GradientDrawable().apply {
    shape = GradientDrawable.RECTANGLE
    gradientType = GradientDrawable.LINEAR_GRADIENT
    orientation = Orientation.LEFT_RIGHT

    // GradientDrawable.setPadding exists only from API 29, so older devices keep the inner
    // drawable's default padding.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      setPadding(0, 0, 0, 0)
    }
  }

  private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

  /**
   * Returns the inner drawable's colours, or null when none have been set.
   */
  fun getGradientColors(): IntArray? {
    return gradient.colors
  }

  fun setGradientColors(colorIntArray: IntArray) {
    gradient.colors = colorIntArray
  }

  fun setVerticalInset(inset: Int) {
    verticalInset = inset
  }

  override fun draw(canvas: Canvas) {
    // The bounds are read on every draw, so a resize takes effect
    left = bounds.left
    top = bounds.top
    right = bounds.right
    bottom = bounds.bottom
    // Example: bounds (0, 0, 300, 80) with inset 20 draw the gradient at (0, 20, 300, 60).
    gradient.setBounds(left, top + verticalInset, right, bottom - verticalInset)
    gradient.draw(canvas)
  }

  override fun setAlpha(alpha: Int) {
    paint.alpha = alpha
  }

  override fun setColorFilter(filter: ColorFilter?) {

  }

  override fun setCornerRadius(radius: Float) {
    gradient.cornerRadius = radius
  }

  override fun setSize(width: Int, height: Int) {
    super.setSize(width, height)
  }

  override fun getOpacity(): Int {
    return PixelFormat.TRANSLUCENT
  }
}
