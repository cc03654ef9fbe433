/*
 * Binds consult-service rows whose controls depend on the type given to the constructor. When type
 * equals STATUS_IN_SERVICE, rows show sales and reorder controls (pin, move up, move down, take
 * off shelf), and the move buttons are limited by the pinned count from topNumber and the row
 * position. Any other type shows the review status from checkStatus, with shelf-up, delete and
 * modify buttons. Every button passes the row's serviceId and related fields to the listener set
 * through setOnItemChildClick. The only data the adapter changes itself is the top flag.
 */
package com.zendemex.ws.adapter

import android.content.Context
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.zendemex.base.base.BaseRecycleAdapter
import com.zendemex.base.base.BaseRecycleViewHolder
import com.zendemex.base.view.Button
import com.zendemex.doctor.R
import com.zendemex.ws.bean.MyConsultServiceParser

import app.core.common.util.applyPriceStyle
import app.core.common.util.toPriceString

/**
 * 我的咨询服务
 */
class MyConsultServiceAdapter : BaseRecycleAdapter<MyConsultServiceParser> {

    /**
     * Null until setOnItemChildClick is called, and every click handler uses a safe call, so
     * clicks before then do nothing.
     */
    private var mOnItemChildClickListener: MyConsultServiceAdapter.OnItemChildClickListener? = null

    val context: Context

    /**
     * Compared against STATUS_IN_SERVICE in convert; any other string takes the review-status
     * branch.
     */
    val type: String // 服务状态

    constructor(context: Context, type: String) : super(context) {
        this.context = context
        this.type = type
    }


    /**
     * 动态获取置顶个数
     */
    val topNumber: Int
        get() {
            // Counts rows with top == 1 across the whole data list each time it is read, so every
            // in-service row bind rescans the list; with tops 1, 1, 0 it returns 2.
            var topNumber = 0
            for (myConsultServiceParser in data) {
                if (myConsultServiceParser.top == 1) {
                    ++topNumber
                }
            }
            return topNumber
        }

    /**
     * All views are found by id and cast, so the layout must contain each of these ids with a
     * matching view type.
     */
    override fun convert(holder: BaseRecycleViewHolder, bean: MyConsultServiceParser, position: Int) {
        val ivTop: AppCompatImageView = holder.getView(R.id.iv_top) as AppCompatImageView
        val tvUpShelf: Button = holder.getView(R.id.tv_up_shelf) as Button
        val tvDownShelf: Button = holder.getView(R.id.tv_down_shelf) as Button
        val tvDelete: Button = holder.getView(R.id.tv_delete) as Button
        val tvEdit: Button = holder.getView(R.id.tv_edit) as Button
        val tvMoveUp: Button = holder.getView(R.id.tv_move_up) as Button
        val tvMoveDown: Button = holder.getView(R.id.tv_move_down) as Button
        val tvMoveTop: Button = holder.getView(R.id.tv_move_top) as Button
        val tvPrice: AppCompatTextView = holder.getView(R.id.tv_price) as AppCompatTextView
        val tvStatus: AppCompatTextView = holder.getView(R.id.tv_status) as AppCompatTextView
        val viewLine1: View = holder.getView(R.id.view_line1) as View
        val tvFailReason: AppCompatTextView = holder.getView(R.id.tv_fail_reason) as AppCompatTextView
        val btnGoModify: Button = holder.getView(R.id.btn_go_modify) as Button
        val llSize: LinearLayout = holder.getView(R.id.ll_size) as LinearLayout
        val viewLine2: View = holder.getView(R.id.view_line2) as View
        val llOperate: LinearLayout = holder.getView(R.id.ll_operate) as LinearLayout

        holder.setText(R.id.tv_title, bean.title)
        tvPrice.text = "¥${bean.serviceInfo?.price?.toDouble()?.toPriceString()}"
        tvPrice.applyPriceStyle(context)

        // Duration is divided by 60000, so 1800000 shows as / 30分钟.
        holder.setText(R.id.tv_duration, " / ${bean.duration / (1000 * 60)}分钟")
        holder.setText(R.id.tv_daily_sales, "日销量" + bean.daySalesNumber)
        holder.setText(R.id.tv_month_sales, "月销量" + bean.monthSalesNumber)
        holder.setText(R.id.tv_total_sales, "累计销量" + bean.totalSalesNumber)
        // In service, the status and review views are hidden, the sales and operation rows are
        // shown, and shelf-down replaces shelf-up and delete.
        if (type == STATUS_IN_SERVICE) {// 服务中
            tvStatus.visibility = View.GONE
            viewLine1.visibility = View.GONE
            tvFailReason.visibility = View.GONE
            btnGoModify.visibility = View.GONE
            llSize.visibility = View.VISIBLE
            viewLine2.visibility = View.VISIBLE
            llOperate.visibility = View.VISIBLE

            ivTop.visibility = View.GONE
            tvMoveTop.visibility = View.GONE
            // This later write wins, so the pin button is visible on every in-service row.
            tvMoveTop.visibility = View.VISIBLE
            tvUpShelf.visibility = View.GONE
            tvDownShelf.visibility = View.VISIBLE
            tvDelete.visibility = View.GONE
            tvMoveDown.visibility = View.VISIBLE
            tvMoveUp.visibility = View.VISIBLE
            // A pinned row shows the pin icon and the 已置顶 label and hides both move buttons, so
            // only unpinned rows are reordered by moving; the position checks below can only hide
            // more.
            if (bean.top == 1) {
                ivTop.visibility = View.VISIBLE
                tvMoveTop.text = "已置顶"
                tvMoveTop.setTextColor(ContextCompat.getColor(context, R.color.color_b582ff))
                tvMoveDown.visibility = View.GONE
                tvMoveUp.visibility = View.GONE
            } else {
                ivTop.visibility = View.GONE
                tvMoveTop.text = "置顶"
                tvMoveTop.setTextColor(ContextCompat.getColor(context, R.color.color_666666))

                tvMoveDown.visibility = View.VISIBLE
                tvMoveUp.visibility = View.VISIBLE
            }
            // The last row hides move-down. The row at index topNumber hides move-up:
            // with 2 pinned rows, row 2 does. Both checks apply, so a last row at that
            // index hides both.
            if (position == data.size - 1) {
                tvMoveDown.visibility = View.GONE
            }
            if (position == topNumber) {
                tvMoveUp.visibility = View.GONE
            }

        } else {
            tvStatus.visibility = View.VISIBLE
            viewLine1.visibility = View.VISIBLE
            // A checkStatus other than 0, 1 or 2 matches no branch, so the status text and these
            // row visibilities keep whatever the reused view showed before.
            when (bean.checkStatus) {
                0 -> { // 待审核
                    tvStatus.text = "待审核"
                    tvFailReason.visibility = View.GONE
                    btnGoModify.visibility = View.VISIBLE
                    llSize.visibility = View.GONE
                    viewLine2.visibility = View.GONE
                    llOperate.visibility = View.GONE
                }
                1 -> { // 已下架
                    tvStatus.text = "已下架"
                    tvFailReason.visibility = View.GONE
                    btnGoModify.visibility = View.GONE
                    llSize.visibility = View.VISIBLE
                    viewLine2.visibility = View.VISIBLE
                    llOperate.visibility = View.VISIBLE
                }
                2 -> { // 未通过
                    tvStatus.text = "未通过"
                    tvFailReason.visibility = View.VISIBLE
                    btnGoModify.visibility = View.VISIBLE
                    llSize.visibility = View.GONE
                    viewLine2.visibility = View.GONE
                    llOperate.visibility = View.GONE
                    tvFailReason.text = "未通过原因：\n${bean.checkReason}"
                }
            }
            btnGoModify.setOnClickListener {
                mOnItemChildClickListener?.onEdit(bean.serviceId, bean.isRecommendDoctor)
            }

            // Outside service there are no pin or move controls; shelf-up and delete are offered
            // instead.
            ivTop.visibility = View.GONE
            tvMoveTop.visibility = View.GONE
            tvMoveTop.visibility = View.GONE
            tvUpShelf.visibility = View.VISIBLE
            tvDownShelf.visibility = View.GONE
            tvDelete.visibility = View.VISIBLE
            tvMoveDown.visibility = View.GONE
            tvMoveUp.visibility = View.GONE
        }

        // Shelf value 1 is sent to put the service on shelf and 0 to take it off, and both calls
        // pass isRecommendDoctor through.
        tvUpShelf.setOnClickListener {
            mOnItemChildClickListener?.onShelfChanged(bean.serviceId, 1, bean.isRecommendDoctor)
        }

        tvDownShelf.setOnClickListener {
            mOnItemChildClickListener?.onShelfChanged(bean.serviceId, 0, bean.isRecommendDoctor)
        }

        tvDelete.setOnClickListener {
            mOnItemChildClickListener?.onDelete(bean.serviceId)
        }

        tvEdit.setOnClickListener {
            mOnItemChildClickListener?.onEdit(bean.serviceId, bean.isRecommendDoctor)
        }

        // position is captured when the row is bound; the handler pairs this row's serviceId and
        // listOrder with those of the row above, and the bounds check skips the call for row 0.
        tvMoveUp.setOnClickListener {
            if (position - 1 >= 0)
                mOnItemChildClickListener?.onMove(
                    bean.serviceId, bean.listOrder,
                    data.get(position - 1).serviceId,
                    data.get(position - 1).listOrder
                )
        }

        // Same pairing with the row below; on the last row the check fails and nothing is sent.
        tvMoveDown.setOnClickListener {
            if (position + 1 <= data.size - 1)
                mOnItemChildClickListener?.onMove(
                    bean.serviceId, bean.listOrder,
                    data.get(position + 1).serviceId,
                    data.get(position + 1).listOrder
                )
        }

        // Flips the bean's top flag in place and then sends the new value to the listener. Nothing
        // is rebound here, so the label, icon and topNumber show the change only when the list is
        // bound again.
        tvMoveTop.setOnClickListener {
            if (bean.top == 1) {
                bean.top = 0
            } else {
                bean.top = 1
            }
            mOnItemChildClickListener?.onTopChanged(bean.serviceId, bean.top)
        }

    }

    /**
     * Replaces any earlier listener; only one is held.
     */
    fun setOnItemChildClick(clickListener: MyConsultServiceAdapter.OnItemChildClickListener) {
        this.mOnItemChildClickListener = clickListener
    }

    override fun getLayoutId(): Int = R.layout.item_my_consult_service

    /**
     * Callbacks receive ids and values only and return nothing to the adapter.
     */
    interface OnItemChildClickListener {
        fun onDelete(serviceId: Long)
        fun onTopChanged(serviceId: Long, top: Int)
        fun onMove(serviceId: Long, listOrder: Int, serviceId2: Long, listOrder2: Int)
        fun onShelfChanged(serviceId: Long, shelf: Int, isRecommendDoctor: Boolean)
        fun onEdit(serviceId: Long, isRecommendDoctor: Boolean)
    }

    companion object {
        // 服务中
        const val STATUS_IN_SERVICE: String = "服务中"

        //仓库中
        const val STATUS_IN_WAREHOUSE: String = "仓库中"
    }
}
