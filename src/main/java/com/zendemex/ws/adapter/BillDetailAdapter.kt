/*
 * Binds each EntryParser's title and text into an item_bill_detail row, relying on the base
 * adapter for data and holders.
 */
package com.zendemex.ws.adapter

import android.content.Context

import com.zendemex.base.base.BaseRecycleAdapter
import com.zendemex.base.base.BaseRecycleViewHolder
import com.zendemex.ws.bean.EntryParser

import net.lucode.hackware.magicindicator.R

class BillDetailAdapter(val mContext: Context) :
    BaseRecycleAdapter<EntryParser>(mContext) {



    override fun getLayoutId(): Int {
        return com.zendemex.doctor.R.layout.item_bill_detail
    }

    override fun convert(holder: BaseRecycleViewHolder, bean: EntryParser, postion: Int) {
        // The two view ids come from different R classes and resolve by resource name.
        holder.setText(R.id.tv_title, bean.title)
        holder.setText(com.zendemex.base.R.id.tv_content, bean.text)
    }


}
