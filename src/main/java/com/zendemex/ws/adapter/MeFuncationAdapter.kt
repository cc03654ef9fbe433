package com.zendemex.ws.adapter

import android.content.Context
import com.zendemex.base.base.BaseRecycleAdapter
import com.zendemex.base.base.BaseRecycleViewHolder
import com.zendemex.doctor.R
import com.zendemex.ws.bean.MyFuncationEntity

/** Menu rows of the Me page: icon and title, with a divider under every row but the last. */
class MeFuncationAdapter(context: Context?) : BaseRecycleAdapter<MyFuncationEntity>(context) {

    fun setItems(items: List<MyFuncationEntity>) {
        setData(items)
    }

    override fun getLayoutId(): Int = R.layout.item_myfuncation_layout

    override fun convert(holder: BaseRecycleViewHolder, bean: MyFuncationEntity, position: Int) {
        holder.setImageResource(R.id.iv_img, bean.res)
        holder.setText(R.id.txt_title, bean.title ?: "")
        holder.setVisible(R.id.view_line, position != data.size - 1)
    }
}
