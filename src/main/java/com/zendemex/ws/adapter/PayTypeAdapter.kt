/*
 * Binds a list of payment methods to rows showing an icon, a name, a divider and a selected or
 * unselected dot. The row whose isDefault equals "1" counts as chosen. getPayCode reads that same
 * flag back, so callers can get the chosen method's code from the adapter's current data.
 */
package com.zendemex.ws.adapter

import android.content.Context

import com.zendemex.base.base.BaseRecycleAdapter
import com.zendemex.base.base.BaseRecycleViewHolder
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.PaymentEntityListBean

import com.zendemex.base.util.StringUtil

class PayTypeAdapter constructor(val mContext: Context, val type: String) : BaseRecycleAdapter<PaymentEntityListBean>(mContext) {
    companion object {
        const val PAY_TEXT = "支付"
        const val WITHDRAW_TEXT = "提现"
    }

    override fun getLayoutId(): Int = R.layout.item_pickpay_type_layout

    /**
     * Scans in list order and returns the payCode of the first item flagged "1". With no such
     * item, or an empty list, it returns an empty string.
     */
    fun getPayCode(): String {
        data.forEach {
            if (it.isDefault == "1") {
                return it.payCode
            }
        }
        return ""
    }

    override fun convert(holder: BaseRecycleViewHolder, bean: PaymentEntityListBean, postion: Int) {
        holder.setImageUrl(R.id.iv_pay_zfb, bean.cover)

        holder.setText(R.id.txt_zfb, bean.payName)

        // The last item hides its divider line
        if (postion == data.size - 1) {
            holder.setVisible(com.zendemex.doctor.health_ui.R.id.view_line, false)
        } else {
            holder.setVisible(com.zendemex.doctor.health_ui.R.id.view_line, true)
        }

        if (StringUtil.isSame("1", bean.isDefault)) {
            holder.setImageResource(R.id.iv_zfb_select, R.drawable.select_point_y)
        } else {
            holder.setImageResource(R.id.iv_zfb_select, R.drawable.select_point_n)
        }
    }
}
