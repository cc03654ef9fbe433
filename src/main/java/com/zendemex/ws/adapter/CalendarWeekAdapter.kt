/*
 * Shows weekday labels in a row of cells and tints the final two cells differently from the rest.
 */
package com.zendemex.ws.adapter

import android.content.Context
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import app.util.ResourceUtil
import com.zendemex.base.R
import com.zendemex.base.base.BaseRecycleAdapter
import com.zendemex.base.base.BaseRecycleViewHolder

class CalendarWeekAdapter(val mContext: Context) :
    BaseRecycleAdapter<String>(mContext) {


    override fun getLayoutId(): Int {
        return com.zendemex.doctor.R.layout.item_calendar_week
    }

    override fun convert(holder: BaseRecycleViewHolder, bean: String, postion: Int) {
        val tvWeek: TextView = holder.getView(com.zendemex.doctor.R.id.tv_weekday_doctor) as AppCompatTextView

        tvWeek.text = bean

        // In a seven-item list, positions 5 and 6 get color_ffcac8 and 0 to 4 get color_f1f1f1. A
        // one-item list highlights position 0. Every branch sets a color, so recycled cells never
        // keep an old one.
        if (postion == data.size - 1) {
            tvWeek.setBackgroundColor(ResourceUtil.getColor(R.color.color_ffcac8))
        } else if (postion == data.size - 2) {
            tvWeek.setBackgroundColor(ResourceUtil.getColor(R.color.color_ffcac8))
        } else {
            tvWeek.setBackgroundColor(ResourceUtil.getColor(R.color.color_f1f1f1))
        }


    }


}
