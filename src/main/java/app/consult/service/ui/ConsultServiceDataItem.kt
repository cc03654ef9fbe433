/*
 * Binds one consultation service row in a RecyclerView and sends its button taps to a single
 * listener. onBindData fills the text from the bound service, then picks the visible controls by
 * status. On-shelf rows get pin, move and take-down controls, while off-shelf rows show review
 * state plus shelve and delete. Moves use the service's index in serviceList and getTopNumber to
 * hide the move at the list end and at the index equal to the pinned count. Taps do nothing until
 * the host calls setOnItemChildClick; the listener is read at tap time, so setting it after
 * binding still works.
 */
package app.consult.service.ui

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.card.factory.setTextStyle
import app.card.factory.toStringPrice
import com.zendemex.base.view.Button
import com.zendemex.doctor.R
import com.zendemex.doctor.health_ui.item.HealthDataItem
import com.zendemex.ws.bean.MyConsultServiceParser

/**
 * serviceList holds the services in the order shown; the service's own index in it (not the adapter
 * position, which counts the divider rows) finds its neighbours and the pinned count.
 */
class ConsultServiceDataItem(val serviceList: List<MyConsultServiceParser>,
                             data: MyConsultServiceParser
                             ) : HealthDataItem<MyConsultServiceParser, RecyclerView.ViewHolder>(data) {

    /**
     * Null until setOnItemChildClick is called; every tap handler reaches it through a safe call,
     * so taps before then are dropped.
     */
    private var mOnItemChildClickListener: OnItemChildClickListener? = null

    override fun getItemLayoutRes(): Int {
        return R.layout.item_my_consult_service
    }

    // Number of pinned services in the list
    fun getTopNumber(): Int {
        // Counts entries whose top is exactly 1, so any other value counts as unpinned; for top
        // values [1, 1, 0, 0] it returns 2.
        var number = 0
        for (item in serviceList) {
            if (item.top == 1) {
                number++
            }
        }
        return number
    }

    @SuppressLint("SetTextI18n")
    override fun onBindData(holder: RecyclerView.ViewHolder, position: Int) {
        val item = mData
        if (item != null) {
            // indexOf matches by equals and gives -1 when the bound service is not in serviceList;
            // this local hides the adapter position for every check and click handler below.
            val position = serviceList.indexOf(item)
            val ivTop = holder.itemView.findViewById<ImageView>(R.id.iv_top)
            val tvUpShelf = holder.itemView.findViewById<Button>(R.id.tv_up_shelf)
            val tvDownShelf = holder.itemView.findViewById<Button>(R.id.tv_down_shelf)
            val tvDelete = holder.itemView.findViewById<Button>(R.id.tv_delete)
            val tvEdit = holder.itemView.findViewById<Button>(R.id.tv_edit)
            val tvMoveUp = holder.itemView.findViewById<Button>(R.id.tv_move_up)
            val tvMoveDown = holder.itemView.findViewById<Button>(R.id.tv_move_down)
            val tvMoveTop = holder.itemView.findViewById<Button>(R.id.tv_move_top)
            val tvPrice = holder.itemView.findViewById<TextView>(R.id.tv_price)
            val tvStatus = holder.itemView.findViewById<TextView>(R.id.tv_status)
            val viewLine1 = holder.itemView.findViewById<View>(R.id.view_line1)
            val tvFailReason = holder.itemView.findViewById<TextView>(R.id.tv_fail_reason)
            val btnGoModify = holder.itemView.findViewById<Button>(R.id.btn_go_modify)
            val llSize = holder.itemView.findViewById<LinearLayout>(R.id.ll_size)
            val viewLine2 = holder.itemView.findViewById<View>(R.id.view_line2)
            val llOperate = holder.itemView.findViewById<LinearLayout>(R.id.ll_operate)

            val tvTitle = holder.itemView.findViewById<TextView>(R.id.tv_title)
            tvTitle.text = item.title
            tvPrice.setTextStyle(holder.itemView.context)
            // The price is converted to Double and formatted by toStringPrice, then appended to
            // the currency sign.
            tvPrice.text = "¥" + item.serviceInfo?.price?.toDouble()?.let { toStringPrice(it) }
            val tvDuration = holder.itemView.findViewById<TextView>(R.id.tv_duration)
            // Dividing by 60000 gives the minutes shown, e.g. a duration of 1800000 shows 30.
            tvDuration.text = " / ${item.duration / 60000}分钟"

            val tvDailySales = holder.itemView.findViewById<TextView>(R.id.tv_daily_sales)
            tvDailySales.text = "日销量" + item.daySalesNumber
            val tvMonthSales = holder.itemView.findViewById<TextView>(R.id.tv_month_sales)
            tvMonthSales.text = "月销量" + item.monthSalesNumber
            val tvTotalSales = holder.itemView.findViewById<TextView>(R.id.tv_total_sales)
            tvTotalSales.text = "累计销量" + item.totalSalesNumber

            // 状态 1上架 0下架
            if (item.status == 1) {
                // Both status branches set every toggled view explicitly because RecyclerView
                // reuses row views, and a row last bound in the other state would otherwise keep
                // its controls.
                tvStatus.visibility = View.GONE
                viewLine1.visibility = View.GONE
                tvFailReason.visibility = View.GONE
                btnGoModify.visibility = View.GONE
                llSize.visibility = View.VISIBLE
                viewLine2.visibility = View.VISIBLE
                llOperate.visibility = View.VISIBLE

                // On-shelf rows hide the pin badge, shelve and delete, and show take-down and both
                // moves; the checks below may then hide the moves again.
                ivTop.visibility = View.GONE
                tvMoveTop.visibility = View.GONE
                tvMoveTop.visibility = View.VISIBLE
                tvUpShelf.visibility = View.GONE
                tvDownShelf.visibility = View.VISIBLE
                tvDelete.visibility = View.GONE
                tvMoveDown.visibility = View.VISIBLE
                tvMoveUp.visibility = View.VISIBLE
                // 1置顶 0不置顶
                if (item.top == 1) {
                    // A pinned row shows the badge and a highlighted label and drops both moves,
                    // so it can only be unpinned, not reordered.
                    ivTop.visibility = View.VISIBLE
                    tvMoveTop.text = "已置顶"
                    tvMoveTop.setTextColor(ContextCompat.getColor(holder.itemView.context, com.zendemex.base.R.color.color_b582ff))
                    tvMoveDown.visibility = View.GONE
                    tvMoveUp.visibility = View.GONE
                } else {
                    ivTop.visibility = View.GONE
                    tvMoveTop.text = "置顶"
                    tvMoveTop.setTextColor(ContextCompat.getColor(holder.itemView.context, com.zendemex.base.R.color.color_666666))
                    tvMoveDown.visibility = View.VISIBLE
                    tvMoveUp.visibility = View.VISIBLE
                }
                // These checks run after the pin branch and only ever hide; the last index has no
                // next neighbour, so move down goes.
                if (position == serviceList.size - 1) {
                    tvMoveDown.visibility = View.GONE
                }
                // With top values [1, 1, 0, 0] the pin count is 2, so the service at index 2 hides
                // move up and never swaps with the entry at index 1.
                if (position == getTopNumber()) {
                    tvMoveUp.visibility = View.GONE
                }

            } else {
                // 0 待审核 1 通过   2未通过
                tvStatus.visibility = View.VISIBLE
                viewLine1.visibility = View.VISIBLE
                // checkStatus chooses the label and which of the failure reason, modify button,
                // sales row and operation row show; 0 and 2 offer modify and hide sales and
                // operations, and 2 also shows checkReason.
                when (item.checkStatus) {
                    0 -> {
                        tvStatus.text = "待审核"
                        tvFailReason.visibility = View.GONE
                        btnGoModify.visibility = View.VISIBLE
                        llSize.visibility = View.GONE
                        viewLine2.visibility = View.GONE
                        llOperate.visibility = View.GONE
                    }
                    1 -> {
                        tvStatus.text = "已下架"
                        tvFailReason.visibility = View.GONE
                        btnGoModify.visibility = View.GONE
                        llSize.visibility = View.VISIBLE
                        viewLine2.visibility = View.VISIBLE
                        llOperate.visibility = View.VISIBLE
                    }
                    2 -> {
                        tvStatus.text = "未通过"
                        tvFailReason.visibility = View.VISIBLE
                        btnGoModify.visibility = View.VISIBLE
                        llSize.visibility = View.GONE
                        viewLine2.visibility = View.GONE
                        llOperate.visibility = View.GONE
                        tvFailReason.text = "未通过原因：\n${item.checkReason}"
                    }
                }
                // Modify goes to the same onDetailClick as the edit button, passing the same id
                // and flag.
                btnGoModify.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        mOnItemChildClickListener?.onDetailClick(item.serviceId, item.isRecommendDoctor)
                    }
                })

                // Off-shelf rows offer only shelve and delete, whatever checkStatus is; pin and
                // move controls are all hidden.
                ivTop.visibility = View.GONE
                tvMoveTop.visibility = View.GONE
                tvMoveTop.visibility = View.GONE
                tvUpShelf.visibility = View.VISIBLE
                tvDownShelf.visibility = View.GONE
                tvDelete.visibility = View.VISIBLE
                tvMoveDown.visibility = View.GONE
                tvMoveUp.visibility = View.GONE

            }
            // Shelve and take-down share onShelfClick and differ only in the target status passed,
            // 1 or 0.
            tvUpShelf.setOnClickListener {
                mOnItemChildClickListener?.onShelfClick(item.serviceId, 1, item.isRecommendDoctor)
            }

            tvDownShelf.setOnClickListener {
                mOnItemChildClickListener?.onShelfClick(item.serviceId, 0, item.isRecommendDoctor)
            }

            tvDelete.setOnClickListener {
                mOnItemChildClickListener?.onDeleteClick(item.serviceId)
            }

            tvEdit.setOnClickListener {
                mOnItemChildClickListener?.onDetailClick(item.serviceId, item.isRecommendDoctor)
            }

            // Sends this service's id and listOrder together with those of the entry one index
            // earlier, so the receiver has both orders to swap; the guard skips the call at index
            // 0.
            tvMoveUp.setOnClickListener {
                if (position - 1 >= 0) {
                    mOnItemChildClickListener?.onMoveItem(item.serviceId,
                            item.listOrder,
                            serviceList[position - 1].serviceId, serviceList[position - 1].listOrder)
                }
            }

            tvMoveDown.setOnClickListener {
                // Works like move up with the next entry; the guard stops the call when this
                // service is the last one.
                if (position + 1 <= serviceList.size - 1) {
                    mOnItemChildClickListener?.onMoveItem(item.serviceId,
                            item.listOrder,
                            serviceList[position + 1].serviceId, serviceList[position + 1].listOrder)
                }
            }

            tvMoveTop.setOnClickListener {
                // Flips top on the bound data object itself before notifying, so onStatusChange
                // gets the new value: a pinned service sends 0, an unpinned one sends 1. The row
                // is not rebound here, so its label and badge stay as they were until the host
                // refreshes.
                if (item.top == 1) {
                    item.top = 0
                } else {
                    item.top = 1
                }
                mOnItemChildClickListener?.onStatusChange(item.serviceId, item.top)
            }
        }
    }

    fun setOnItemChildClick(clickListener: OnItemChildClickListener) {
        mOnItemChildClickListener = clickListener
    }

    /**
     * In every callback serviceId identifies the tapped service, and isRecommendDoctor is passed
     * through unchanged from the bound item.
     */
    interface OnItemChildClickListener {
        fun onDetailClick(serviceId: Long,isRecommendDoctor: Boolean)
        fun onShelfClick(serviceId: Long, status: Int,isRecommendDoctor: Boolean)
        fun onDeleteClick(serviceId: Long)
        fun onMoveItem(serviceId: Long, listOrder: Int, moveServiceId: Long, moveListOrder: Int)
        fun onStatusChange(serviceId: Long, status: Int)
    }
}
