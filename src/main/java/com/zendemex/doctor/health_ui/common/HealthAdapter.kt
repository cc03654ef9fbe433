/*
 * Shows a list of HealthDataItem objects in a RecyclerView, where each item supplies its own view
 * or layout, span size and binding. setItems, addItems, removeItem and refreshItem change dataList
 * and send the matching notifications. getItemViewType keys each row by a hash of its item's class
 * name and remembers an item of that type in typeItems, so onCreateViewHolder can ask that item
 * for a view. onBindViewHolder applies background and padding, hands binding to the item and
 * records which item the holder shows. Detach and recycle calls then reach the item that was
 * actually bound, even if the list has changed since.
 */
package com.zendemex.doctor.health_ui.common

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zendemex.doctor.health_ui.item.HealthDataItem
import java.util.WeakHashMap

open class HealthAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val dataList = mutableListOf<HealthDataItem<*, out RecyclerView.ViewHolder>>()
    /**
     * Maps a view type to the last item seen with it; it is only used to build views for that
     * type.
     */
    private val typeItems = HashMap<Int, HealthDataItem<*, out RecyclerView.ViewHolder>>()
    /**
     * Weak keys, so holders that RecyclerView drops are not kept alive by this map.
     */
    private val boundItems = WeakHashMap<RecyclerView.ViewHolder, HealthDataItem<*, RecyclerView.ViewHolder>>()

    /**
     * With notify false only the data changes. With whole true the entire list refreshes;
     * otherwise the change is worked out by DiffUtil.
     */
    fun setItems(items: List<HealthDataItem<*, out RecyclerView.ViewHolder>>, notify: Boolean, whole: Boolean = true) {
        // The old list is copied before it is cleared, because the diff needs both lists.
        val old = dataList.toList()
        val copy = items.toList()
        copy.forEach { it.setAdapter(this) }
        dataList.clear()
        dataList.addAll(copy)
        if (!notify) return
        if (whole) {
            notifyDataSetChanged()
            return
        }
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size
            override fun getNewListSize() = copy.size
            // Rows count as the same only if they are the same instance. For example, old [A, B]
            // and new [B, C] gives A removed, C inserted and B kept.
            override fun areItemsTheSame(o: Int, n: Int) = old[o] === copy[n]
            // Always false, so every kept row is reported changed and rebinds.
            override fun areContentsTheSame(o: Int, n: Int) = false
        }).dispatchUpdatesTo(this)
    }

    fun addItems(items: List<HealthDataItem<*, out RecyclerView.ViewHolder>>, notify: Boolean) {
        val copy = items.toList()
        // Taken before adding: with 3 rows and 2 new items this gives notifyItemRangeInserted(3,
        // 2).
        val start = dataList.size
        copy.forEach { it.setAdapter(this) }
        dataList.addAll(copy)
        if (notify) notifyItemRangeInserted(start, copy.size)
    }

    fun refreshItem(item: HealthDataItem<*, out RecyclerView.ViewHolder>) {
        // indexOf matches by equals and finds the first match; an item not in the list is ignored.
        val index = dataList.indexOf(item)
        if (index >= 0) notifyItemChanged(index)
    }

    fun removeItem(item: HealthDataItem<*, out RecyclerView.ViewHolder>) {
        val index = dataList.indexOf(item)
        if (index >= 0) {
            dataList.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    override fun getItemCount(): Int = dataList.size

    override fun getItemViewType(position: Int): Int {
        val item = dataList[position]
        val type = item.javaClass.name.hashCode()
        typeItems[type] = item
        return type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The !! relies on getItemViewType having stored an item for this type first, which
        // RecyclerView does before it creates a holder.
        val item = typeItems[viewType]!!
        // A null custom view falls back to inflating the item's layout resource.
        val view = item.getItemView(parent)
            ?: LayoutInflater.from(context).inflate(item.getItemLayoutRes(), parent, false)
        // The holder is bare; items look up their child views from itemView.
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A position outside the list binds nothing.
        val item = itemOf(position) ?: return
        boundItems[holder] = item
        val view: View = holder.itemView
        // A colour of 0 leaves the background as it is.
        if (item.bgColor != 0) view.setBackgroundColor(item.bgColor)
        // Padding changes only if either value is above 0; the left and right padding stay as they
        // are.
        if (item.viewTopPadding > 0 || item.viewBottomPadding > 0) {
            view.setPadding(view.paddingLeft, item.getPxSize(item.viewTopPadding),
                view.paddingRight, item.getPxSize(item.viewBottomPadding))
        }
        item.onBindData(holder, position)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val manager = recyclerView.layoutManager
        if (manager is GridLayoutManager) {
            manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // A missing item or a span size of 0 or less takes one span; 3 takes 3.
                    val size = dataList.getOrNull(position)?.getSpanSize() ?: 0
                    return if (size <= 0) 1 else size
                }
            }
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        // The holder's position can be NO_POSITION (-1), which getOrNull turns into no call.
        itemOf(holder.bindingAdapterPosition)?.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        boundItems[holder]?.onViewDetachedFromWindow(holder)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        // The mapping is dropped before the item is told, so a recycled holder no longer points at
        // any item.
        boundItems.remove(holder)?.onViewRecycled(holder)
    }

    /**
     * The cast lets the adapter pass a plain ViewHolder to the item's callbacks.
     */
    @Suppress("UNCHECKED_CAST")
    private fun itemOf(position: Int): HealthDataItem<*, RecyclerView.ViewHolder>? =
        dataList.getOrNull(position) as HealthDataItem<*, RecyclerView.ViewHolder>?
}
