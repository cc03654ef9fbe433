package com.zendemex.doctor.ui.message

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.zendemex.doctor.health_ui.item.HealthDataItem

/**
 * Items are the same when they are of one kind over the same bean; consultant lists (isConsult) also treat a group
 * with an unchanged bean as unchanged content, doctor lists always rebind.
 */
class MessageSystemDiffCallback(
    private val oldList: List<HealthDataItem<*, out RecyclerView.ViewHolder>>,
    private val newList: List<HealthDataItem<*, out RecyclerView.ViewHolder>>,
    private val isConsult: Boolean
) : DiffUtil.Callback() {
    override fun getOldListSize() = oldList.size
    override fun getNewListSize() = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val o = oldList[oldItemPosition]
        val n = newList[newItemPosition]
        return o.javaClass == n.javaClass && o.mData == n.mData
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        isConsult && oldList[oldItemPosition].mData === newList[newItemPosition].mData
}
