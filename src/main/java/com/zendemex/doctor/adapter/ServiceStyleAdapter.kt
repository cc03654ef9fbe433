/*
 * Shows consulting services as cards, where only a service whose status is 1 can be the selected
 * one. `setSelect` checks the row's status before it changes `select`, then redraws the whole
 * list. `convert` styles each row from its status first, and then adds the purple highlight only
 * when the row is at `select` and its status is 1. `getSelect` returns the current index, which is
 * -1 when nothing is selected.
 */
package com.zendemex.doctor.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.card.factory.setTextStyle
import app.card.factory.toStringPrice
import com.dubmic.basic.view.UIToast
import com.zendemex.base.base.BaseRecycleAdapter
import com.zendemex.base.base.BaseRecycleViewHolder
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.ConsultingServiceVoBean

class ServiceStyleAdapter(private val mContext: Context, index: Int) :
    BaseRecycleAdapter<ConsultingServiceVoBean>(mContext) {

    /**
     * Index of the highlighted row, where -1 means none. The constructor value is stored without a
     * status check, but `convert` still highlights it only if that row's status is 1.
     */
    private var select = index

    /**
     * For statuses 0 and 2 it shows one toast and for any status other than 0 to 2 another toast,
     * and in those cases `select` keeps its old value. For example, if `data[2].status` is 3, then
     * `setSelect(2)` only shows a toast. Passing -1 clears the selection without reading `data`.
     */
    fun setSelect(position: Int) {
        if (position != -1) {
            when (data[position].status) {
                0 -> UIToast.show(mContext, "暂未开通该服务")
                1 -> select = position
                2 -> UIToast.show(mContext, "暂未开通该服务")
                else -> UIToast.show(mContext, "已咨询过")
            }
        }else{
            select = position
        }
        // Rebinds every row even if `select` did not change, so both the old highlight and the new
        // one are redrawn.
        notifyDataSetChanged()
    }

    fun getSelect(): Int {
        return select
    }

    override fun getLayoutId(): Int {
        return R.layout.item_service_style
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): BaseRecycleViewHolder {
        // Inflates against the parent with attachToRoot false, so the layout params fit the parent
        // while the RecyclerView does the attaching.
        val view = LayoutInflater.from(context).inflate(getLayoutId(), viewGroup, false)
        return BaseRecycleViewHolder(view, context)
    }

    override fun convert(holder: BaseRecycleViewHolder, bean: ConsultingServiceVoBean, position: Int) {
        try {
            holder.setText(R.id.tv_item_txt, bean.title)
            // Resets the background on every bind, so a recycled holder that was highlighted
            // before does not keep the purple shape.
            holder.setBackgroundRes(R.id.ll_bg, R.drawable.shape_a10_303030_r12)
            // Status 1 shows the formatted price, 3 and 4 show fixed labels, and every other
            // status, including 0 and 2, uses `disableIcon` with dimmed text.
            when (bean.status) {
                1 -> {
                    holder.setImageUrl(R.id.iv_item_img, bean.icon)
                    (holder.getView(R.id.tv_item_price) as TextView).setTextStyle(mContext)
                    // The price text is blank when `priceInfo` is null.
                    holder.setText(R.id.tv_item_price, bean.priceInfo?.let { "¥${app.card.factory.toStringPrice(it.price)}/次" } ?: "")
                    holder.setTextColor(R.id.tv_item_price, ContextCompat.getColor(mContext, R.color.color_303030_30))
                    holder.setTextColor(R.id.tv_item_txt, ContextCompat.getColor(mContext, R.color.color_303030_70))
                }
                3 -> {
                    holder.setImageUrl(R.id.iv_item_img, bean.icon)
                    holder.setText(R.id.tv_item_price, "已下单")
                    (holder.getView(R.id.tv_item_price) as TextView).setTextStyle(mContext, false)
                    holder.setTextColor(R.id.tv_item_price, ContextCompat.getColor(mContext, R.color.color_303030_20))
                    holder.setTextColor(R.id.tv_item_txt, ContextCompat.getColor(mContext, R.color.color_303030_70))
                }
                4 -> {
                    holder.setImageUrl(R.id.iv_item_img, bean.icon)
                    holder.setText(R.id.tv_item_price, "已经咨询过")
                    (holder.getView(R.id.tv_item_price) as TextView).setTextStyle(mContext, false)
                    holder.setTextColor(R.id.tv_item_price, ContextCompat.getColor(mContext, R.color.color_303030_20))
                    holder.setTextColor(R.id.tv_item_txt, ContextCompat.getColor(mContext, R.color.color_303030_70))
                }
                else -> {
                    holder.setImageUrl(R.id.iv_item_img, bean.disableIcon)
                    holder.setText(R.id.tv_item_price, "未开通")
                    (holder.getView(R.id.tv_item_price) as TextView).setTextStyle(mContext, false)
                    holder.setTextColor(R.id.tv_item_price, ContextCompat.getColor(mContext, R.color.color_303030_30))
                    holder.setTextColor(R.id.tv_item_txt, ContextCompat.getColor(mContext, R.color.color_303030_30))
                }
            }

            //选中状态
            if (position == select && bean.status == 1) {
                // Runs after the status branch so it overrides the colours that branch just set.
                holder.setTextColor(R.id.tv_item_price, ContextCompat.getColor(mContext, R.color.color_b582ff))
                holder.setTextColor(R.id.tv_item_txt, ContextCompat.getColor(mContext, R.color.color_b582ff))
                holder.setBackgroundRes(R.id.ll_bg, R.drawable.shape_b582ff_r12)
            }
        } catch (e: Exception) {
        }
    }
}
