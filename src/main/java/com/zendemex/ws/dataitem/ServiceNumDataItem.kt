/*
 * Draws one horizontal row with an equal-width column per list entry, each a count above a smaller
 * grey title, and hides the whole row when the list is null or empty. The columns are created in
 * code on every bind, not reused between binds.
 */
package com.zendemex.ws.dataitem

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.DisplayUtil
import app.util.ResourceUtil
import com.zendemex.doctor.R
import com.zendemex.doctor.health_ui.item.HealthDataItem
import com.zendemex.ws.bean.ServiceConsultInfoBean

/** The workbench's service counts: one column (count over title) per entry. */
class ServiceNumDataItem(val context: Context, val list: List<ServiceConsultInfoBean>?) :
    HealthDataItem<List<ServiceConsultInfoBean>, RecyclerView.ViewHolder>(list) {

    override fun getItemView(parent: ViewGroup): View = LinearLayout(parent.context).apply {
        // Full width and wrap-content height, as a direct child of the RecyclerView; the columns
        // added later share this width.
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        orientation = LinearLayout.HORIZONTAL
        setBackgroundColor(ResourceUtil.getColor(R.color.white))
        val pad = DisplayUtil.dpToPx(14f)
        setPadding(pad, pad, pad, pad)
    }

    override fun onBindData(holder: RecyclerView.ViewHolder, position: Int) {
        val row = holder.itemView as LinearLayout
        // A holder can be bound more than once, so the previous columns are removed first; without
        // this each bind would append another full set.
        row.removeAllViews()
        // GONE makes a null or empty list take no space; otherwise the row is made visible again,
        // because a row hidden on an earlier bind keeps that state.
        row.visibility = if (list.isNullOrEmpty()) View.GONE else View.VISIBLE
        // Each column gets width 0 and weight 1, so the entries split the row evenly: with 3
        // entries, each column takes a third of the width left inside the padding.
        list?.forEach { bean ->
            row.addView(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
                addView(TextView(context).apply {
                    text = bean.serviceNumber.toString()
                    textSize = 18f
                    setTextColor(ResourceUtil.getColor(R.color.color_333333))
                })
                addView(TextView(context).apply {
                    text = bean.serviceTitle
                    textSize = 12f
                    setTextColor(ResourceUtil.getColor(R.color.color_999999))
                })
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
    }
}
