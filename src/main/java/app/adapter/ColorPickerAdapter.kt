/*
 * Renders colour swatches, each one a template drawable tinted with the item's colour, plus a
 * check mark shown only for selected items. Selection is reported to subclasses by position
 * through onColorSelected. Changes to the list appear once a list is passed to setColors, which
 * rebinds every row.
 */
package app.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import com.jalsavan.volumestyle.R.id as ViewIds
import app.model.ColorItem
import com.jalsavan.volumestyle.R

@Suppress("DEPRECATION")
abstract class ColorPickerAdapter(private val context: Context,lstColor: List<ColorItem>) : RecyclerView.Adapter<ColorPickerAdapter.ColorPickerViewHolder>() {
    private var colors = lstColor

    /**
     * SRC_IN keeps the template's alpha mask and replaces its colours with the tint, so the swatch
     * keeps the template's outline and takes the item's colour.
     */
    private fun tintDrawable(drawable: Drawable, @ColorInt color: Int): Drawable {
        val wrapped = DrawableCompat.wrap(drawable)

        DrawableCompat.setTint(wrapped, color)

        DrawableCompat.setTintMode(wrapped, PorterDuff.Mode.SRC_IN)

        return wrapped
    }


    override fun onBindViewHolder(holder: ColorPickerViewHolder, position: Int) {
        val colorItem = colors[position]

        // Hidden first because a recycled row may still show the check mark from a previously
        // selected item.
        holder.itemView.findViewById<AppCompatImageView>(ViewIds.ivSelected)?.visibility = View.GONE

        if (colorItem.isSelected)
        {
            holder.itemView.findViewById<AppCompatImageView>(ViewIds.ivSelected)?.visibility = View.VISIBLE
        }
        holder.itemView.findViewById<AppCompatImageView>(ViewIds.ivColor)?.let {
            val unwrappedMyDrawable=context.resources.getDrawable(R.drawable.color_picker)

            it.background = tintDrawable(unwrappedMyDrawable, colorItem.color)

        }
        holder.itemView.setOnClickListener{
            onColorSelected(position)
        }
    }

    abstract fun onColorSelected(position: Int)

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ColorPickerViewHolder {
        val itemView: View = LayoutInflater.from(context)
            .inflate(R.layout.item_coloe_picker, parent, false)
        return ColorPickerViewHolder(itemView)
    }


    /**
     * Accepts only an ArrayList, while the constructor takes any List.
     */
    fun setColors(lstAccentColor: ArrayList<ColorItem>) {
        colors=lstAccentColor
        notifyDataSetChanged()
    }

    override fun getItemCount() = colors.size

    class ColorPickerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
