/*
 * Binds training or service-time entries into one row layout and switches between two
 * presentations by comparing the constructor's mType with ADD_TRAIN_TEXT. Both modes share the
 * title from organizationName and a time span built from string timestamps parsed to Long. A
 * missing or dashed end time falls back to a sentinel that is displayed as 至今. Training mode shows
 * the album name and a status badge, while every other mType, including ADD_SERVICE_TEXT, shows
 * the duration type and a total hour count.
 */
package com.zendemex.ws.adapter

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.zendemex.base.base.BaseRecycleAdapter
import com.zendemex.base.base.BaseRecycleViewHolder
import com.zendemex.ws.bean.TrainingExperienceParser
import app.card.factory.TimeUtil
import com.zendemex.doctor.R

class TrainServiceTImeAdapter(val mContext: Context, val mType: String) : BaseRecycleAdapter<TrainingExperienceParser>(mContext) {


    override fun convert(holder: BaseRecycleViewHolder, bean: TrainingExperienceParser, postion: Int) {
        holder.setText(R.id.tv_title, bean.organizationName)

        var tvStatus = holder.getView<AppCompatTextView>(R.id.tv_status)
        var tvHour = holder.getView<AppCompatTextView>(R.id.tv_hour)

        var startTimer = 0L
        // The start time follows the same parsing rule as the end time: blank, null or dashed
        // values keep the default, here 0.
        if (bean.startTime != null && !bean.startTime.isNullOrBlank() && !bean.startTime.contains("-")) {
            startTimer = bean.startTime.toLong()
        }
        // 9999999999999 marks an open-ended period
        var endTimer = 9999999999999
        if (bean.endTime != null && !bean.endTime.isNullOrBlank() && !bean.endTime.contains("-")) {
            endTimer = bean.endTime.toLong()
        }
        var end = if (endTimer == 9999999999999L) {
            "至今"
        } else {
            TimeUtil.formatTime(endTimer, 11)
        }
        holder.setText(R.id.tv_time, "${TimeUtil.formatTime(startTimer, 11)} - ${end}")

        // Matching is by string equality, so any mType other than ADD_TRAIN_TEXT falls into the
        // service branch.
        if (mType == ADD_TRAIN_TEXT) {
            holder.setText(R.id.tv_content, bean.albumName)
            tvStatus.visibility = View.VISIBLE
            tvHour.visibility = View.GONE
            if (bean.status == "1") {
                tvStatus.text = "已完成"
                tvStatus.setTextColor(ResourcesCompat.getColor(mContext.resources, R.color.color_606061, null))
                tvStatus.background = ContextCompat.getDrawable(mContext, R.drawable.shape_f2f1f4_r2)
            } else {
                tvStatus.text = "进行中"
                tvStatus.setTextColor(ResourcesCompat.getColor(mContext.resources, R.color.color_b582ff, null))
                tvStatus.background = ContextCompat.getDrawable(mContext, R.drawable.shape_a10_b582ff_r2)
            }
        } else {

            holder.setText(R.id.tv_content, bean.serviceDurationType)
            tvStatus.visibility = View.GONE
            tvHour.visibility = View.VISIBLE
            // countHours gets an h suffix, so 12 displays as 12h.
            tvHour.text = "${bean.countHours}h"
        }
    }


    override fun getLayoutId(): Int = R.layout.item_train_service_time


    companion object {

        const val ADD_TRAIN_TEXT: String = "添加培训经历"
        const val ADD_SERVICE_TEXT: String = "添加服务时长"

    }
}
