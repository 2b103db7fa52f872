/*
 * Binds a list of shortcut items to icon rows in a RecyclerView, tinting each icon and its frame
 * background from a colour style chosen at construction. Clicks are passed to the listener as the
 * bound position. Replacing the list or the selection calls notifyDataSetChanged, so every row is
 * rebound and each click handler is recreated with its current position.
 */
package app.volume.panel

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import app.core.AppConfig
import com.jalsavan.volumestyle.R.id as ViewIds
import com.common.module.storage.AppPref
import com.module.R

class ShortcutAdapter(
  context: Context,
  lstShortcut: List<ShortcutItem>,
  private val clickListener: ShortcutClickListener,
  private val backgroundRes: Int,
  private val colorStyle: Int
) : RecyclerView.Adapter<ShortcutAdapter.ShortcutViewHolder>() {
  private val context: Context = context
  private var shortcuts: List<ShortcutItem> = lstShortcut
  private var selectedIndex: Int = AppConfig.panelPadding
  private val appPref = AppPref.getInstance()
  private var selectedData: String = "-1"
  private var vibrator: Any? = null
  @ColorInt
  private var backgroundTint = ContextCompat.getColor(context, R.color.white)

  @ColorInt
  private var iconTint = ContextCompat.getColor(context, R.color.colorAccent)

  init {
    // Styles 3, 6 and 8 switch to an accent background with a white icon; every other value,
    // listed or not, keeps a white background with an accent icon.
    when (colorStyle) {
      1, 2, 4, 5, 7 -> {
        backgroundTint = ContextCompat.getColor(context, R.color.white)
        iconTint = ContextCompat.getColor(context, R.color.colorAccent)
      }

      3, 6, 8 -> {
        backgroundTint = ContextCompat.getColor(context, R.color.colorAccent)
        iconTint = ContextCompat.getColor(context, R.color.white)
      }
    }
  }

  @SuppressLint("ClickableViewAccessibility", "UseCompatLoadingForDrawables")
  override fun onBindViewHolder(
    holder: ShortcutViewHolder,
    position: Int
  ) {
    vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    val iconDrawable = ContextCompat.getDrawable(context, shortcuts[position].iconRes)
    // The !! makes binding fail if the icon resource yields no drawable; the tint is applied
    // before the drawable is shown.
    DrawableCompat.setTint(iconDrawable!!, iconTint)

    holder.itemView.findViewById<AppCompatImageView>(ViewIds.shortcutIcon).setImageDrawable(iconDrawable)

    val params: ViewGroup.LayoutParams = LinearLayout.LayoutParams(
      LinearLayout.LayoutParams.WRAP_CONTENT,
      LinearLayout.LayoutParams.WRAP_CONTENT
    )

    holder.itemView.findViewById<FrameLayout>(ViewIds.shortcutFrame).layoutParams = params

    // The tint list is set first; the View keeps it and applies it to the background set on the
    // next line.
    holder.itemView.findViewById<FrameLayout>(ViewIds.shortcutFrame)
      .backgroundTintList = ColorStateList.valueOf(backgroundTint)
    holder.itemView.findViewById<FrameLayout>(ViewIds.shortcutFrame).setBackgroundResource(backgroundRes)

    // position is captured at bind time; it stays correct because every data change rebinds all
    // rows.
    holder.itemView.setOnClickListener {
      clickListener.onShortcutClick(
        position
      )
    }
  }

  override fun onCreateViewHolder(
    parent: ViewGroup,
    viewType: Int
  ): ShortcutViewHolder {
    // attachToRoot is false because RecyclerView attaches the row itself; the parent only supplies
    // layout parameters.
    val view: View = LayoutInflater.from(context).inflate(
      com.jalsavan.volumestyle.R.layout.item_panel_shortcut,
      parent,
      false
    )
    return ShortcutViewHolder(view)
  }

  /**
   * Stores the selection and rebinds every row.
   */
  fun updateSelection(
    dataTobeSpited: String,
    index: Int
  ) {
    selectedIndex = index
    selectedData = dataTobeSpited
    notifyDataSetChanged()
  }

  fun setShortcuts(lstShortcut: List<ShortcutItem>) {
    this.shortcuts = lstShortcut
    notifyDataSetChanged()
  }

  override fun getItemCount(): Int {
    return shortcuts.size
  }

  inner class ShortcutViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
