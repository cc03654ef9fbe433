/*
 * Binds supervision experience entries into list rows that show the orientation, a time span, the
 * contact name and mobile, a status badge and hours. Start and end times arrive as strings holding
 * numbers and are converted to Long before TimeUtil.formatTime renders them with format code 11. A
 * missing end time is shown as 至今, and the status field chooses between a completed and an
 * in-progress presentation.
 */
package com.zendemex.ws.adapter

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.zendemex.base.base.BaseRecycleAdapter
import com.zendemex.base.base.BaseRecycleViewHolder
import com.zendemex.ws.bean.SupervisoryExperienceParser
import app.card.factory.TimeUtil
import com.zendemex.doctor.R

class SuperviseAdapter(val mContext: Context, val mType: String) : BaseRecycleAdapter<SupervisoryExperienceParser>(mContext) {


    override fun convert(holder: BaseRecycleViewHolder, bean: SupervisoryExperienceParser, postion: Int) {
        holder.setText(R.id.tv_title, bean.orientation)

        var tvStatus = holder.getView<AppCompatTextView>(R.id.tv_status)
        var startTimer = 0L
        // Only a non-blank value without a dash is parsed; any other value leaves the start at 0.
        if (bean.startTime != null && !bean.startTime.isNullOrBlank() && !bean.startTime.contains("-")) {
            startTimer = bean.startTime.toLong()
        }
        // 9999999999999 marks an open-ended period
        var endTimer = 9999999999999
        if (bean.endTime != null && !bean.endTime.isNullOrBlank() && !bean.endTime.contains("-")) {
            endTimer = bean.endTime.toLong()
        }
        // Only the sentinel selects 至今; a parsed endTime such as "12345" is formatted instead.
        var end = if (endTimer == 9999999999999L) {
            "至今"
        } else {
            TimeUtil.formatTime(endTimer, 11)
        }
        holder.setText(R.id.tv_time, "${TimeUtil.formatTime(startTimer, 11)} - ${end}")

        holder.setText(R.id.tv_content, "${bean.name} - ${bean.mobile}")

        // Status "1" shows only planHours; any other value shows progress, so finishHours 3 and
        // planHours 10 display as "3/10".
        if (bean.status == "1") {
            tvStatus.text = "已完成"
            tvStatus.setTextColor(ResourcesCompat.getColor(mContext.resources, R.color.color_606061, null))
            tvStatus.background = ContextCompat.getDrawable(mContext, R.drawable.shape_f2f1f4_r2)

            holder.setText(R.id.tv_hour, bean.planHours)
        } else {
            tvStatus.text = "进行中"
            tvStatus.setTextColor(ResourcesCompat.getColor(mContext.resources, R.color.color_b582ff, null))
            tvStatus.background = ContextCompat.getDrawable(mContext, R.drawable.shape_a10_b582ff_r2)
            holder.setText(R.id.tv_hour, "${bean.finishHours}/${bean.planHours}")
        }
    }


    override fun getLayoutId(): Int = R.layout.item_supervise


    companion object {

        const val ADD_SUPERVISE_TEXT: String = "添加督导经历"

    }
}
