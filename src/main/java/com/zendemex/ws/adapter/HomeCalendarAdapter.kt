/*
 * Binds each CalendarDayBean to one cell of a calendar grid: a weekday header, a day label,
 * markers for the morning, afternoon and evening slots, and a service badge. convert runs on every
 * bind and sets the same views each time, so values left by a recycled holder are overwritten. It
 * styles the cell in a fixed order. Day colors come first, then the slot markers, then the badge
 * by status, and selection last. Because selection comes last, its colors win over the status
 * colors.
 */
package com.zendemex.ws.adapter

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import app.util.ResourceUtil
import com.zendemex.base.base.BaseRecycleAdapter
import com.zendemex.base.base.BaseRecycleViewHolder
import com.zendemex.doctor.R
import com.zendemex.ws.bean.CalendarDayBean

/**
 * @ClassName : HomeCalendarAdapter
 * 日历 adapter
 */
class HomeCalendarAdapter(val mContext: Context) : BaseRecycleAdapter<CalendarDayBean>(mContext) {
    override fun convert(holder: BaseRecycleViewHolder, bean: CalendarDayBean, position: Int) {
        val rootView = holder.getView<View>(R.id.root_view)
        val tvWeek = holder.getView<AppCompatTextView>(R.id.tv_week)
        val tvDay = holder.getView<AppCompatTextView>(R.id.tv_day)
        val tvAM = holder.getView<AppCompatTextView>(R.id.tv_am)
        val tvPM = holder.getView<AppCompatTextView>(R.id.tv_pm)
        val tvNight = holder.getView<AppCompatTextView>(R.id.tv_night)
        val llService = holder.getView<LinearLayout>(R.id.ll_service)
        val tvService = holder.getView<AppCompatTextView>(R.id.tv_service)
        val tvServiceNum = holder.getView<AppCompatTextView>(R.id.tv_service_num)
        // 周一~周日
        if (position < 7) {
            tvWeek.visibility = View.VISIBLE
        } else {
            tvWeek.visibility = View.GONE
        }
        tvWeek.text = bean.week
        // Today replaces the date number with the "今日" label on a purple fill. Other days use a
        // pink fill for Saturday and Sunday and white otherwise, matched by exact string equality
        // on bean.week.
        if (bean.isToday) {
            tvDay.setBackgroundColor(ResourceUtil.getColor(R.color.color_654EA3))
            tvDay.setTextColor(ResourceUtil.getColor(R.color.white))
            tvDay.text = "今日"
        } else {
            if (bean.week == "周六" || bean.week == "周日") {
                tvDay.setBackgroundColor(ResourceUtil.getColor(R.color.color_ffcac8))
            } else {
                tvDay.setBackgroundColor(ResourceUtil.getColor(R.color.white))
            }
            tvDay.setTextColor(ResourceUtil.getColor(R.color.color_333333))
            tvDay.text = bean.day
        }
        // All three markers are reset first, so a recycled holder never keeps a previous day's
        // markers. INVISIBLE keeps their space, so the cell layout does not shift.
        tvAM.visibility = View.INVISIBLE
        tvPM.visibility = View.INVISIBLE
        tvNight.visibility = View.INVISIBLE
        bean.dayList?.let {
            if (it.isNotEmpty()) {
                // Each entry is tested by substring in the order 上, 下, 晚, and only the first match
                // counts. For example, a dayName containing both 上 and 晚 shows only the AM marker.
                // A dayName containing none of them shows nothing.
                for (day in it) {
                    if (day.dayName.contains("上")) {
                        // 只要有一个时间段就显示
                        tvAM.visibility = View.VISIBLE
                    } else if (day.dayName.contains("下")) {
                        tvPM.visibility = View.VISIBLE
                    } else if (day.dayName.contains("晚")) {
                        tvNight.visibility = View.VISIBLE
                    }
                }
            }
        }
        // Status 0 picks its text from treatmentNumber. A null or empty value shows "休息" and hides
        // the count. A value such as "3" shows "接诊" with 3, both in grey. Status 1 always shows
        // the count in purple, and status 2 always shows the rest label.
        when (bean.status) {
            0 -> {
                llService.background = ResourceUtil.getDrawable(R.drawable.shape_f1f1f1_r4)
                tvService.setTextColor(ResourceUtil.getColor(R.color.color_999999))
                tvServiceNum.setTextColor(ResourceUtil.getColor(R.color.color_999999))
                if (bean.treatmentNumber.isNullOrEmpty()) {
                    tvService.text = "休息"
                    tvServiceNum.visibility = View.GONE
                } else {
                    tvService.text = "接诊"
                    tvServiceNum.text = bean.treatmentNumber
                    tvServiceNum.visibility = View.VISIBLE
                }
            }
            1 -> {
                // 接诊
                llService.background = ResourceUtil.getDrawable(R.drawable.shape_a10_654ea3_r4)
                tvService.setTextColor(ResourceUtil.getColor(R.color.color_654EA3))
                tvServiceNum.setTextColor(ResourceUtil.getColor(R.color.color_654EA3))
                tvService.text = "接诊"
                tvServiceNum.visibility = View.VISIBLE
                tvServiceNum.text = bean.treatmentNumber
            }
            2 -> {
                llService.background = ResourceUtil.getDrawable(R.drawable.shape_f1f1f1_r4)
                tvService.setTextColor(ResourceUtil.getColor(R.color.color_999999))
                tvServiceNum.setTextColor(ResourceUtil.getColor(R.color.color_999999))
                tvService.text = "休息"
                tvServiceNum.visibility = View.GONE
            }
        }
        // The selected state replaces the badge background and text colors that the status branch
        // just set. This gives a purple badge with white text whatever the status.
        if (bean.isSelect) {
            rootView.background = ResourceUtil.getDrawable(R.drawable.shape_654ea3_translate_r4_w2)
            llService.background = ResourceUtil.getDrawable(R.drawable.shape_654ea3_r4)
            tvService.setTextColor(ResourceUtil.getColor(R.color.white))
            tvServiceNum.setTextColor(ResourceUtil.getColor(R.color.white))
        } else {
            rootView.background = ResourceUtil.getDrawable(R.drawable.shape_ffffff_r4)
        }
    }

    /**
     * Inflated once per holder by the base adapter. Every view ID looked up in convert must exist
     * in this layout.
     */
    override fun getLayoutId(): Int {
        return R.layout.item_home_calendar
    }
}
