/*
 * Binds tag entries into rows that show the tag name and an arrow button. The selected look comes
 * from each bean's own `isSelect` flag, not from state kept in the adapter.
 */
package com.zendemex.doctor.adapter

import android.content.Context
import android.view.View
import com.zendemex.base.base.BaseRecycleAdapter
import com.zendemex.base.base.BaseRecycleViewHolder
import com.zendemex.base.view.ImageButton
import com.zendemex.doctor.R
import com.zendemex.ws.bean.TagParser

class SortFatherAdapter(val mContext: Context) : BaseRecycleAdapter<TagParser>(mContext) {

    override fun getLayoutId(): Int {
        return R.layout.item_sort_father
    }

    override fun convert(holder: BaseRecycleViewHolder, bean: TagParser, position: Int) {
        holder.setText(R.id.tv_sort_name, bean.name)
        (holder.getView(R.id.btn_sort_delete) as ImageButton).visibility = View.VISIBLE
        // Both branches set the selected state and the arrow image, so a recycled row never keeps
        // the look of its previous tag.
        if (bean.isSelect) {
            holder.getView<View>(R.id.ll_bg).isSelected = true
            holder.getView<View>(R.id.tv_sort_name).isSelected = true
            (holder.getView(R.id.btn_sort_delete) as ImageButton).setImageResource(R.drawable.ic_b582ff_right)
        }else{
            holder.getView<View>(R.id.ll_bg).isSelected = false
            holder.getView<View>(R.id.tv_sort_name).isSelected = false
            (holder.getView(R.id.btn_sort_delete) as ImageButton).setImageResource(R.drawable.ic_333333_right)
        }
    }
}
