/*
 * Binds consultation time slots to rows and, from each slot's servicesTimeStatus, picks the text
 * color, whether the select icon shows and what a tap does. Status 0 passes the tap to the
 * registered OnChildClickListener with this adapter's timeTag and the slot's timeId. Statuses 1 to
 * 3 open the slot's scheme through LoginRouter. Any other status leaves the row with a do-nothing
 * handler. Status-0 taps only reach the caller once setOnChildClickListener has been called.
 */
package com.zendemex.ws.adapter

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import app.login.LoginRouter
import app.util.ResourceUtil
import com.zendemex.base.base.BaseRecycleAdapter
import com.zendemex.base.base.BaseRecycleViewHolder
import com.zendemex.doctor.R
import com.zendemex.ws.bean.ConsultWorkParse

/**
 * timeTag is fixed for the life of the adapter and is handed back unchanged on every child click.
 */
class ConsultWorkAdapter(val mContext: Context, val timeTag: Int) : BaseRecycleAdapter<ConsultWorkParse>(mContext) {

    /**
     * Stays null until setOnChildClickListener is called, and status-0 taps are silently dropped
     * until then.
     */
    private var mOnChildClickListener: OnChildClickListener? = null

    override fun getLayoutId(): Int {
        return R.layout.item_new_consult_work
    }


    interface OnChildClickListener {
        /**
         * timeTag : 确定是哪一个 tab
         * childView : tab 类中的子部件
         * timeID ： 确定时间段
         */
        fun onChildClick(timeTag: Int, childView: View, timeId: Long)
    }

    fun setOnChildClickListener(click: OnChildClickListener) {
        mOnChildClickListener = click
    }

    override fun convert(holder: BaseRecycleViewHolder, bean: ConsultWorkParse, position: Int) {
        val llRootBg = holder.getView<LinearLayout>(R.id.ll_root_bg)
        val tvTime = holder.getView<AppCompatTextView>(R.id.tv_time)
        tvTime.text = bean.timeRange
        when (bean.servicesTimeStatus) {
            0 -> {
                tvTime.setTextColor(ResourceUtil.getColor(com.zendemex.base.R.color.color_666666))
                holder.setVisible(R.id.iv_select, false)
                // Each branch sets its own click handler because holders are recycled, so a row
                // cannot keep the handler from an earlier binding.
                llRootBg.setOnClickListener {
                    mOnChildClickListener?.onChildClick(timeTag, llRootBg, bean.timeId)
                }
            }
            // For example, status 2 gives C4 text, a visible select icon, and a tap that opens
            // bean.scheme.
            1, 2, 3 -> {
                tvTime.setTextColor(ResourceUtil.getColor(com.zendemex.base.R.color.color_C4))
                holder.setVisible(R.id.iv_select, true)
                llRootBg.setOnClickListener {
                    LoginRouter.openUrl(mContext, bean.scheme)
                }
            }
            else -> {
                tvTime.setTextColor(ResourceUtil.getColor(com.zendemex.base.R.color.color_C9C9C9))
                holder.setVisible(R.id.iv_select, false)
                // The empty handler replaces whatever handler a recycled view still carries from a
                // previous bind.
                llRootBg.setOnClickListener { }
            }
        }
    }
}
