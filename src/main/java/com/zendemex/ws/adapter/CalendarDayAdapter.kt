package com.zendemex.ws.adapter

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.util.ResourceUtil
import com.zendemex.base.R
import com.zendemex.base.base.BaseRecycleAdapter
import com.zendemex.base.base.BaseRecycleViewHolder
import com.zendemex.ws.bean.CalendarDayBean

/**
 * The days of AddInquiryTimeActivity's clinic calendar under the weekday header: past days (status 0) grey, picked
 * days marked; a day with a schedule (status 1) shows its morning/afternoon/evening numbers.
 */
class CalendarDayAdapter(val mContext: Context) : BaseRecycleAdapter<CalendarDayBean>(mContext) {

    val selectedCount: Int get() = data.count { it.isSelect }

    /** The picked days' time stamps, comma separated, as the save request's workDate. */
    fun getSelectedDates(): String = data.filter { it.isSelect }.joinToString(",") { it.timeStamp.toString() }

    override fun getLayoutId(): Int = com.zendemex.doctor.R.layout.item_calendar_day

    override fun convert(holder: BaseRecycleViewHolder, bean: CalendarDayBean, position: Int) {
        holder.getView<AppCompatTextView>(com.zendemex.doctor.R.id.tv_day).text = bean.day
        val numbers = holder.getView<AppCompatTextView>(com.zendemex.doctor.R.id.tv_day_number)
        numbers.visibility = if (bean.status == 1) View.VISIBLE else View.INVISIBLE
        numbers.text = "${bean.morningNumber}/${bean.afternoonNumber}/${bean.nightNumber}"
        holder.itemView.setBackgroundColor(ResourceUtil.getColor(when {
            bean.isSelect -> R.color.color_ffcac8
            bean.status == 0 -> R.color.color_C9C9C9
            else -> R.color.color_f1f1f1
        }))
    }
}
