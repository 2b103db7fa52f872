/*
 * Stacks the given drawables as a plain LayerDrawable, with the first one at the bottom.
 */
package app.drawable

import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable

class ValidatedLayerDrawable(layers: Array<Drawable>) : LayerDrawable(layers)
