/*
 * Replaces the adapter's rows with a new list and animates only the changes that DiffUtil finds.
 */
package com.zendemex.doctor.ui.message

import android.content.Context
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.zendemex.doctor.health_ui.common.HealthAdapter
import com.zendemex.doctor.health_ui.item.HealthDataItem

class MessageSystemAdapter(context: Context) : HealthAdapter(context) {

    fun updateList(newData: List<HealthDataItem<*, out RecyclerView.ViewHolder>>, isConsult: Boolean) {
        // The diff must run before dataList is cleared, because the callback compares against the
        // old rows.
        val diffRets = DiffUtil.calculateDiff(MessageSystemDiffCallback(dataList, newData, isConsult))
        dataList.clear()
        dataList.addAll(newData)
        diffRets.dispatchUpdatesTo(this)
    }


}
