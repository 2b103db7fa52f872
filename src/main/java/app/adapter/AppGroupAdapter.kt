/*
 * Binds a list of app groups to rows of the shared app-list layout, each row showing a numbered
 * group icon, the group name and a card background that depends on selection. The list is held in
 * apps and replaced in full through setApps. Concrete subclasses receive taps through
 * onAppGroupSelected, with the tapped item and its row index.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.core.updateCardBackground
import com.jalsavan.volumestyle.R.id as ViewIds
import app.model.AppDetails
import com.bumptech.glide.Glide
import com.jalsavan.volumestyle.R

@Suppress("DEPRECATION")
abstract class AppGroupAdapter(private val context: Context,lstAppList: List<AppDetails>) : RecyclerView.Adapter<AppGroupAdapter.AppGroupViewHolder>() {
    private var apps = lstAppList

    /**
     * Maps indices 0 to 7 onto the eight group icons; any other value, such as 8 or -1, keeps the
     * first icon, which was set as the default.
     */
    private fun getGroupIcon(groupId: Int) : Any {
        var icon = R.drawable.ic_group_of_volume_1
        when (groupId) {
            0 -> icon = R.drawable.ic_group_of_volume_1
            1 -> icon = R.drawable.ic_group_of_volume_2
            2 -> icon = R.drawable.ic_group_of_volume_3
            3 -> icon = R.drawable.ic_group_of_volume_4
            4 -> icon = R.drawable.ic_group_of_volume_5
            5 -> icon = R.drawable.ic_group_of_volume_6
            6 -> icon = R.drawable.ic_group_of_volume_7
            7 -> icon = R.drawable.ic_group_of_volume_8
        }

        return icon
    }

    override fun onBindViewHolder(holder: AppGroupViewHolder, position: Int) {
        val appDetails:AppDetails=apps[position]

        updateCardBackground(context, appDetails.isSelected, holder.itemView.findViewById<RelativeLayout>(ViewIds.rlItemContainer))

        // The icon is chosen by row position rather than by a field of appDetails, so the third
        // row (position 2) always shows the third group icon.
        Glide.with(context).load(getGroupIcon(position))
            .into(holder.itemView.findViewById<AppCompatImageView>(ViewIds.ivAppIcon))

        holder.itemView.findViewById<AppCompatTextView>(ViewIds.tvAppName)!!.text = appDetails.appName

        // The listener captures the item and position from this bind, so taps report the values
        // the row was last bound with.
        holder.itemView.setOnClickListener {
            onAppGroupSelected(appDetails,position)
        }
    }

    abstract fun onAppGroupSelected(appDetails: AppDetails, position: Int)

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AppGroupViewHolder {
        val itemView: View = LayoutInflater.from(context)
            .inflate(R.layout.item_app_list, parent, false)
        return AppGroupViewHolder(itemView)
    }


    fun setApps(lstAppList: List<AppDetails>) {
        apps = lstAppList
        notifyDataSetChanged()
    }

    override fun getItemCount() = apps.size

    inner class AppGroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
