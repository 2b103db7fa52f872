/*
 * Shows installed apps as rows with a name, an icon and a card background that reflects each
 * item's selection state, using the same row layout as the group list. The list lives in apps and
 * is replaced in full by setApps. Taps are handed to subclasses through onAppSelected.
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

abstract class AppListAdapter(private val context: Context,lstAppList: List<AppDetails>) : RecyclerView.Adapter<AppListAdapter.AppListViewHolder>() {
    private var apps = lstAppList
    override fun onBindViewHolder(holder: AppListViewHolder, position: Int) {
        val appDetails:AppDetails=apps[position]

        holder.itemView.findViewById<AppCompatTextView>(ViewIds.tvAppName).text = appDetails.appName

        // The icon the activity read from the package manager.
        Glide.with(context)
            .load(appDetails.icon)
            .into(holder.itemView.findViewById<AppCompatImageView>(ViewIds.ivAppIcon))

        // The card background is worked out from isSelected on every bind, for unselected items as
        // well as selected ones.
        updateCardBackground(context, appDetails.isSelected, holder.itemView.findViewById<RelativeLayout>(ViewIds.rlItemContainer))

        // Only the item is reported to the subclass, not its row position.
        holder.itemView.setOnClickListener {
            onAppSelected(appDetails)
        }
    }

    abstract fun onAppSelected(appDetails: AppDetails)

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AppListViewHolder {
        val itemView: View = LayoutInflater.from(context)
            .inflate(R.layout.item_app_list, parent, false)
        return AppListViewHolder(itemView)
    }


    /**
     * Replaces the list reference and triggers a full rebind with no diffing, so every visible row
     * is redrawn.
     */
    fun setApps(lstAppList: List<AppDetails>) {
        apps = lstAppList
        notifyDataSetChanged()
    }

    override fun getItemCount() = apps.size

    inner class AppListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
