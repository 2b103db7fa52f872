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

/**
 * Deprecation is suppressed for the theme-less Resources.getDrawable(int) call.
 */
@Suppress("DEPRECATION")
abstract class ColorSwatchAdapter(
    private val context: Context,
    lstColor: List<ColorItem>
) : RecyclerView.Adapter<ColorSwatchAdapter.ColorSwatchViewHolder>() {

    /**
     * The reference is kept, not copied, so changes made to the caller's list show up on the next
     * bind.
     */
    private var colors = lstColor

    /**
     * Wraps the drawable and tints it with the given colour using SRC_IN, so its alpha mask is kept
     * while the fill colour is replaced.
     *
     * @param drawable template drawable.
     * @param color    tint colour.
     */
    private fun tintDrawable(drawable: Drawable, @ColorInt color: Int): Drawable {
        val wrapped = DrawableCompat.wrap(drawable)
        DrawableCompat.setTint(wrapped, color)
        DrawableCompat.setTintMode(wrapped, PorterDuff.Mode.SRC_IN)
        return wrapped
    }

    override fun onBindViewHolder(holder: ColorSwatchViewHolder, position: Int) {
        val colorItem = colors[position]

        // Rows are recycled, so the tick is hidden first and shown again only for the selected
        // item.
        holder.itemView.findViewById<AppCompatImageView>(ViewIds.ivSelected)?.visibility = View.GONE
        if (colorItem.isSelected) {
            holder.itemView.findViewById<AppCompatImageView>(ViewIds.ivSelected)?.visibility = View.VISIBLE
        }

        holder.itemView.findViewById<AppCompatImageView>(ViewIds.ivColor)?.let {
            // A drawable is loaded on every bind and tinted with that row's colour.
            val unwrapped = context.resources.getDrawable(R.drawable.color_picker)
            it.background = tintDrawable(unwrapped, colorItem.color)
        }

        // The position is captured at bind time; it stays correct because setColors rebinds every
        // row.
        holder.itemView.setOnClickListener { onColorSelected(position) }
    }

    /** Click handler dispatching selection back to the host. */
    abstract fun onColorSelected(position: Int)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorSwatchViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val itemView = LayoutInflater.from(context)
            .inflate(R.layout.item_coloe_picker, parent, false)
        return ColorSwatchViewHolder(itemView)
    }

    /** Replaces the entire colour list and notifies the adapter so the picker can be re-rendered. */
    fun setColors(lstColor: List<ColorItem>) {
        colors = lstColor
        notifyDataSetChanged()
    }

    override fun getItemCount() = colors.size

    inner class ColorSwatchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
