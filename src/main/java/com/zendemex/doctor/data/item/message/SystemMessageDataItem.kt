/*
 * Binds a system notification message to a recycled row: title, formatted time, unread marker,
 * subtitle and body text, blanking each missing field so nothing from an earlier item remains. A
 * click tells mItemAction whether the message was still unread. On a first read it then sets
 * readStatus to 1 and calls refreshItem, so the row binds again with the marker hidden; unlike the
 * order item, it opens no link.
 */
package com.zendemex.doctor.data.item.message

import android.annotation.SuppressLint
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.AppMessageItem
import com.zendemex.doctor.health_ui.item.HealthDataItem
import app.card.factory.ClickProxy
import app.card.factory.TimeUtil

class SystemMessageDataItem(data: AppMessageItem) : HealthDataItem<AppMessageItem, RecyclerView.ViewHolder>(data) {
    override fun getItemLayoutRes(): Int = R.layout.layout_system_notify

    // Called on click with the message and whether it was unread before
    var mItemAction: ((data: AppMessageItem, first: Boolean) -> Unit)? = null

    @SuppressLint("SetTextI18n")
    override fun onBindData(holder: RecyclerView.ViewHolder, position: Int) {
        mData?.let { data ->
            val title = data.title
            if (!title.isNullOrEmpty() && title != "null") {
                holder.itemView.findViewById<AppCompatTextView>(R.id.tv_title).text = title
            }
            if (title == null || title.isEmpty() || title == "null") {
                holder.itemView.findViewById<AppCompatTextView>(R.id.tv_title).text = ""
            }
            // A createTime of zero or less is treated as unset and blanks the view instead of
            // being formatted.
            if (data.createTime > 0) {
                holder.itemView.findViewById<AppCompatTextView>(R.id.tv_time).text = TimeUtil.formatTime(
                    data.createTime,
                    7)
            } else {
                holder.itemView.findViewById<AppCompatTextView>(R.id.tv_time).text = ""
            }
            // If content is null, the marker, subtitle, body text and click listener are all left
            // untouched on this bind.
            mData?.content?.let { content ->
                if (content.readStatus == 1) holder.itemView.findViewById<AppCompatTextView>(R.id.tv_read_status)
                    .visibility = View.INVISIBLE
                else holder.itemView.findViewById<AppCompatTextView>(R.id.tv_read_status).visibility = View.VISIBLE
                // Subtitle and body use the same missing-value test as the title, but their views
                // are only blanked, never set to GONE.
                val result = content.subTitle
                if (!result.isNullOrEmpty() && result != "null") {
                    holder.itemView.findViewById<AppCompatTextView>(R.id.tv_result)
                        .text = result
                }
                if (result == null || result.isEmpty() || result == "null") {
                    holder.itemView.findViewById<AppCompatTextView>(R.id.tv_result).text = ""
                }
                val text = content.text
                if (!text.isNullOrEmpty() && text != "null") {
                    holder.itemView.findViewById<AppCompatTextView>(R.id.tv_content).text = text
                }
                if (text == null || text.isEmpty() || text == "null") {
                    holder.itemView.findViewById<AppCompatTextView>(R.id.tv_content).text = ""
                }
                holder.itemView.setOnClickListener(ClickProxy(View.OnClickListener {
                    // This is checked at click time and before the write below, so the callback
                    // sees the unread state and is told first only once.
                    val first = mData!!.content!!.readStatus == 0
                    mItemAction?.invoke(data, first)
                    if (first) {
                        mData!!.content!!.readStatus = 1
                        refreshItem()
                    }
                }))
            }
        }
    }
}
