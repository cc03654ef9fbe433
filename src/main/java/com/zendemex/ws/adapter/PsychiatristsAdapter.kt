/*
 * Shows cooperating doctors as rows of name, company and mobile number, reusing the item_dr_edu
 * layout.
 */
package com.zendemex.ws.adapter

import android.content.Context

import com.zendemex.base.base.BaseRecycleAdapter
import com.zendemex.base.base.BaseRecycleViewHolder
import com.zendemex.ws.bean.TogetherPsychiatristsParser

import net.lucode.hackware.magicindicator.R

class PsychiatristsAdapter constructor(val mContext: Context, val mType: String) : BaseRecycleAdapter<TogetherPsychiatristsParser>(mContext) {
    companion object {
        const val ADD_PARTNER_TEXT = "添加合作大夫"
    }

    override fun getLayoutId(): Int {
        return com.zendemex.doctor.R.layout.item_dr_edu
    }

    override fun convert(holder: BaseRecycleViewHolder, bean: TogetherPsychiatristsParser, postion: Int) {
        holder.setText(R.id.tv_title, bean.name)
        // Layout ids are reused as they stand: the company fills the tv_time view, and the mobile
        // number fills tv_content, which is resolved from the base module's R.
        holder.setText(R.id.tv_time, bean.company)
        holder.setText(com.zendemex.base.R.id.tv_content, bean.mobile)
    }
}
