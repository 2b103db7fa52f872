/*
 * Keeps an optional empty view's visibility in step with the adapter's item count. setAdapter
 * moves one AdapterDataObserver from the old adapter to the new one. Setting the empty view, new
 * empty data or an adapter each reruns the check.
 */
package com.common.module.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView that shows its empty view while the adapter has no items. setEmptyData puts a
 * text into the first TextView of the empty view and shows its first ProgressBar, if any, while
 * loading.
 */
class CustomRecyclerView : RecyclerView {
    private var emptyView: View? = null

    private val emptyObserver = object : AdapterDataObserver() {
        override fun onChanged() = updateEmptyView()
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = updateEmptyView()
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = updateEmptyView()
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun setAdapter(adapter: Adapter<*>?) {
        // Unhooked from the old adapter first, so its later changes no longer toggle the empty
        // view.
        getAdapter()?.unregisterAdapterDataObserver(emptyObserver)
        super.setAdapter(adapter)
        adapter?.registerAdapterDataObserver(emptyObserver)
        updateEmptyView()
    }

    fun setEmptyView(view: View?) {
        emptyView = view
        updateEmptyView()
    }

    fun setEmptyData(text: String, isLoading: Boolean) {
        firstOf(emptyView, TextView::class.java)?.text = text
        firstOf(emptyView, ProgressBar::class.java)?.visibility = if (isLoading) View.VISIBLE else View.GONE
        updateEmptyView()
    }

    private fun updateEmptyView() {
        // A null adapter counts as empty, so the empty view shows until an adapter with items is
        // set.
        val isEmpty = (adapter?.itemCount ?: 0) == 0
        emptyView?.visibility = if (isEmpty) View.VISIBLE else View.GONE
    }

    /**
     * Searches depth-first, starting with the view itself and then its children in index order.
     * Returns null when the view is null or holds no view of that type.
     */
    private fun <T : View> firstOf(view: View?, type: Class<T>): T? {
        if (type.isInstance(view)) return type.cast(view)
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                firstOf(view.getChildAt(i), type)?.let { return it }
            }
        }
        return null
    }
}
