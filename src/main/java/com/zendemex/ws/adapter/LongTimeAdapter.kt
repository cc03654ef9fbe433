/*
 * Lists long-service templates as selectable cards. An entry whose doctorId is "-1" is shown as an
 * "add" button instead of a card. doctorId picks the mode: "-1" is the add entry, "0" is a
 * read-only system template, and any other value gets edit and delete buttons. Tapping a card
 * toggles isSelect on the bean itself and redraws that row. getSelectLongServiceId then reads
 * those flags back. Add, edit and delete taps are forwarded to the OnChildClickListener given to
 * setOnChildClickListener.
 */
package com.zendemex.ws.adapter

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zendemex.base.base.BaseRecycleAdapter
import com.zendemex.base.base.BaseRecycleViewHolder
import com.zendemex.doctor.R
import com.zendemex.ws.bean.DoctorLongServiceItemParser

/**
 * @ClassName : LongTimeAdapter
 * 长程服务列表adapter
 */
class LongTimeAdapter(val mContext: Context) : BaseRecycleAdapter<DoctorLongServiceItemParser>(mContext) {
    /**
     * Stays null until setOnChildClickListener is called. Until then the safe calls below make
     * add, edit and delete taps do nothing.
     */
    private var mOnClickListener: OnChildClickListener? = null

    fun setOnChildClickListener(click: OnChildClickListener) {
        mOnClickListener = click
    }

    override fun convert(holder: BaseRecycleViewHolder, bean: DoctorLongServiceItemParser, position: Int) {
        val llAddCoupon = holder.getView<LinearLayout>(R.id.ll_add_coupon)
        val rootLongTime = holder.getView<ConstraintLayout>(R.id.root_long_time)
        val tvLongTimeTitle = holder.getView<AppCompatTextView>(R.id.tv_long_time_title)
        val tvLongTimeContent = holder.getView<AppCompatTextView>(R.id.tv_ling_time_content)
        val tvLongTimeEdit = holder.getView<AppCompatTextView>(R.id.tv_long_time_edit)
        val tvLongTimeDelete = holder.getView<AppCompatTextView>(R.id.tv_long_time_delete)
        val ivLongTime = holder.getView<AppCompatImageView>(R.id.iv_long_time)
        tvLongTimeTitle.text = bean.title
        ivLongTime.isSelected = bean.isSelect
        // Type 1 truncates discount to an Int, so number 10 and discount 2.0 give "满10次送2次". Type
        // 2 prints the Double as is, so 8.5 gives "满10次打8.5折" and 8.0 gives "8.0折".
        when (bean.type) {
            0 -> {
                tvLongTimeContent.text = ""
            }
            1 -> {
                tvLongTimeContent.text = "满" + bean.number + "次送" + bean.discount.toInt() + "次"
            }
            2 -> {
                tvLongTimeContent.text = "满" + bean.number + "次打" + bean.discount + "折"
            }
        }
        // Each branch sets the visibility of both the add entry and the card. A recycled holder
        // moving between modes therefore never shows both.
        when (bean.doctorId) {
            "-1" -> {
                // 添加模版
                llAddCoupon.visibility = View.VISIBLE
                rootLongTime.visibility = View.GONE
                llAddCoupon.setOnClickListener {
                    mOnClickListener?.onAddClick()
                }
            }
            "0" -> {
                // 系统模版
                llAddCoupon.visibility = View.GONE
                rootLongTime.visibility = View.VISIBLE
                tvLongTimeEdit.visibility = View.GONE
                tvLongTimeDelete.visibility = View.GONE
            }
            else -> {
                llAddCoupon.visibility = View.GONE
                rootLongTime.visibility = View.VISIBLE
                tvLongTimeEdit.visibility = View.VISIBLE
                tvLongTimeDelete.visibility = View.VISIBLE
                // These listeners are reassigned on every bind, so a recycled holder reports the
                // bean it currently shows, not an earlier one.
                tvLongTimeEdit.setOnClickListener {
                    mOnClickListener?.onEditClick(
                        bean.longServiceId,
                        bean.title,
                        bean.type,
                        bean.number,
                        bean.discount
                    )
                }
                tvLongTimeDelete.setOnClickListener {
                    mOnClickListener?.onDeleteClick(bean.longServiceId)
                }
            }
        }
        // The flag is flipped on the data item itself. notifyItemChanged then reruns convert,
        // which updates ivLongTime's selected state. On "-1" rows this listener is set but cannot
        // fire, because the card is GONE.
        rootLongTime.setOnClickListener {
            bean.isSelect = !bean.isSelect
            notifyItemChanged(position)
        }
    }

    /**
     * Walks getData() in list order and joins the selected IDs with commas. For example, selected
     * IDs 3 and 7 give "3,7", and no selection gives an empty string.
     */
    fun getSelectLongServiceId(): String {
        val longServiceIdList = mutableListOf<Long>()
        val list = getData()
        list.forEach {
            if (it.isSelect) {
                longServiceIdList.add(it.longServiceId)
            }
        }
        return longServiceIdList.joinToString(",")
    }

    override fun getLayoutId(): Int {
        return R.layout.item_long_time
    }

    /**
     * onAddClick comes only from the "-1" entry. Edit and delete come only from rows whose
     * doctorId is neither "-1" nor "0". Edit receives the bean's fields at the time of the tap.
     */
    interface OnChildClickListener {
        /**
         * 添加
         */
        fun onAddClick()
        /**
         * 编辑
         */
        fun onEditClick(longServiceId: Long, title: String, type: Int, number: Int, discount: Double)
        /**
         * 删除
         */
        fun onDeleteClick(longServiceId: Long)
    }
}
