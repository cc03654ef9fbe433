/*
 * Fills a placeholder row from an EmptyBean, writing each field (title, icon, icon size, text
 * color and size, margins) only when it holds a usable value, so unset fields keep the layout's
 * defaults.
 */
package app.home.item

import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.zendemex.doctor.R
import com.zendemex.doctor.data.bean.EmptyBean
import com.zendemex.doctor.health_ui.item.HealthDataItem
import app.util.DisplayUtil
import app.util.ResourceUtil

class EmptyItem(val data: EmptyBean) : HealthDataItem<EmptyBean, RecyclerView.ViewHolder>(data) {
    override fun onBindData(holder: RecyclerView.ViewHolder, position: Int) {
        data.title?.let {
            // Null, empty and the literal text "null" all leave the layout's title in place.
            if (it.isNotEmpty() && it != "null") {
                holder.itemView.findViewById<AppCompatTextView>(R.id.tv_title).text = it
            }
        }

        data.icon?.toInt()?.let {
            // A zero id counts as no icon.
            if (it != 0) {
                holder.itemView.findViewById<AppCompatImageView>(R.id.iv_icon).setImageResource(it)
            }
        }

        // Icon size is applied only when both sides are positive; one positive side alone is
        // ignored.
        if(data.iconWidth>0&&data.iconHeight>0){
            holder.itemView.findViewById<AppCompatImageView>(R.id.iv_icon)
                .layoutParams?.apply {
                    width = DisplayUtil.dpToPx(data.iconWidth)
                    height = DisplayUtil.dpToPx(data.iconHeight)
                }
        }

        // The value goes through ResourceUtil.getColor rather than being set on the view directly.
        if(data.textColor>0){
            holder.itemView.findViewById<AppCompatTextView>(R.id.tv_title).setTextColor(ResourceUtil.getColor(data.textColor))
        }

        if(data.textSize>0){
            // This setter reads the number as sp, so 14 gives 14sp text.
            holder.itemView.findViewById<AppCompatTextView>(R.id.tv_title).textSize = data.textSize.toFloat()
        }

        // One value sets both the icon's top margin and the title's bottom margin, and both casts
        // need margin-style parent params; textTopMargin is read only inside this branch.
        if(data.topMargin>0){
            (holder.itemView.findViewById<AppCompatImageView>(R.id.iv_icon).layoutParams as ViewGroup.MarginLayoutParams)
                .topMargin = DisplayUtil.dpToPx(data.topMargin)
            (holder.itemView.findViewById<AppCompatTextView>(R.id.tv_title).layoutParams as ViewGroup.MarginLayoutParams)
                .apply {
                    bottomMargin = DisplayUtil.dpToPx(data.topMargin)
                    if(data.textTopMargin>0){
                        topMargin = DisplayUtil.dpToPx(data.textTopMargin)
                    }

                }
        }
    }

    override fun getItemLayoutRes(): Int = R.layout.layout_home_consultant_list_empty
}
