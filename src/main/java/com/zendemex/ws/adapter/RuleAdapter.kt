/*
 * Lists withdrawal rules, with each row showing a title and its content text.
 */
package com.zendemex.ws.adapter

import android.content.Context

import com.zendemex.base.base.BaseRecycleAdapter
import com.zendemex.base.base.BaseRecycleViewHolder
import com.zendemex.ws.bean.WithdrawalRulesResponseParser

import net.lucode.hackware.magicindicator.R

class RuleAdapter constructor(val mContext: Context) : BaseRecycleAdapter<WithdrawalRulesResponseParser>(mContext) {
    override fun getLayoutId(): Int {
        return com.zendemex.doctor.R.layout.item_rule
    }

    override fun convert(holder: BaseRecycleViewHolder, parser: WithdrawalRulesResponseParser, postion: Int) {
        holder.setText(R.id.tv_title, parser.title)
        // A newline is appended to every content, so "abc" is shown as "abc" followed by a line
        // break, which adds space below each rule.
        holder.setText(com.zendemex.base.R.id.tv_content, "${parser.content}\n")
    }
}
