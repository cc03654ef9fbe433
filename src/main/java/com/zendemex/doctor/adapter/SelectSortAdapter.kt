/*
 * Renders tag chips whose selection is shown through the selected state of the background and name
 * views. Names of one to three characters are padded with tabs on both sides. showDeleteIcon
 * decides whether a selected chip also shows its delete button; an unselected chip never shows it.
 */
package com.zendemex.doctor.adapter

import android.content.Context
import android.view.View
import com.zendemex.base.base.BaseRecycleAdapter
import com.zendemex.base.base.BaseRecycleViewHolder
import com.zendemex.doctor.R
import com.zendemex.ws.bean.TagParser

class SelectSortAdapter(val mContext: Context, private val showDeleteIcon: Boolean = true) : BaseRecycleAdapter<TagParser>(mContext) {

    override fun getLayoutId(): Int {
        return R.layout.item_sort_father
    }

    override fun convert(holder: BaseRecycleViewHolder, bean: TagParser, position: Int) {
        holder.apply {
                // The tab count per side shrinks as the name grows: 1 character gets 3 tabs, 2 get
                // 2 and 3 get 1. For example, "AB" becomes "\t\tAB\t\t"; empty or longer names are
                // set unpadded.
                when (bean.name.length) {
                    1 -> setText(R.id.tv_sort_name, "\t\t\t" + bean.name + "\t\t\t")
                    2 -> setText(R.id.tv_sort_name, "\t\t" + bean.name + "\t\t")
                    3 -> setText(R.id.tv_sort_name, "\t" + bean.name + "\t")
                    else -> setText(R.id.tv_sort_name, bean.name)
                }
                val tvSortName = holder.getView<View>(R.id.tv_sort_name)
                // With the icon disabled, the delete button is hidden on every bind and only the
                // selected state changes.
                if (!showDeleteIcon) {
                    val btnSortDelete = holder.getView<View>(R.id.btn_sort_delete)
                    btnSortDelete.visibility=(View.GONE)
                    if (bean.isSelect) {
                        val llBg = holder.getView<View>(R.id.ll_bg)
                        llBg.isSelected=(true)
                        tvSortName.isSelected=(true)
                    } else {
                        val llBg = holder.getView<View>(R.id.ll_bg)
                        llBg.isSelected=(false)
                        tvSortName.isSelected=(false)
                    }
                }else {
                    // Each branch sets both the selected state and the delete button's visibility
                    // because recycled holders keep the last item's values.
                    if (bean.isSelect) {
                        val llBg = holder.getView<View>(R.id.ll_bg)
                        llBg.setSelected(true)
                        tvSortName.setSelected(true)
                        val btnSortDelete = holder.getView<View>(R.id.btn_sort_delete)
                        btnSortDelete.visibility=(View.VISIBLE)
                    } else {
                        val llBg = holder.getView<View>(R.id.ll_bg)
                        llBg.isSelected=(false)
                        tvSortName.isSelected=(false)
                        val btnSortDelete = holder.getView<View>(R.id.btn_sort_delete)
                        btnSortDelete.visibility=(View.GONE)
                    }
                }
        }
    }
}
