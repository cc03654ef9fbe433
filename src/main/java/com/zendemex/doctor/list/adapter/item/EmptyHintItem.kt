/*
 * Binds an EmptyBean into item_empty_hint. The icon shows only for a non-zero resource, the title
 * falls back to empty text, and the second line shows only when it has text.
 */
package com.zendemex.doctor.list.adapter.item

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.zendemex.doctor.R
import com.zendemex.doctor.data.bean.EmptyBean
import com.zendemex.doctor.health_ui.item.HealthDataItem

/** An empty-list hint: icon, title and a smaller second line (hidden when absent). */
class EmptyHintItem(val data: EmptyBean) : HealthDataItem<EmptyBean, RecyclerView.ViewHolder>(data) {

    override fun onBindData(holder: RecyclerView.ViewHolder, position: Int) {
        val icon = holder.itemView.findViewById<AppCompatImageView>(R.id.iv_icon)
        // A null icon is treated as 0, which means no icon.
        val iconRes = data.icon ?: 0
        icon.visibility = if (iconRes != 0) View.VISIBLE else View.GONE
        // The image is set only when the icon is shown.
        if (iconRes != 0) icon.setImageResource(iconRes)
        holder.itemView.findViewById<AppCompatTextView>(R.id.tv_title).text = data.title.orEmpty()
        val sub = holder.itemView.findViewById<AppCompatTextView>(R.id.tv_sub)
        sub.visibility = if (data.subTitle.isNullOrEmpty()) View.GONE else View.VISIBLE
        // The text is set even when hidden, so a reused view does not keep an earlier subtitle.
        sub.text = data.subTitle.orEmpty()
    }

    override fun getItemLayoutRes(): Int = R.layout.item_empty_hint
}
