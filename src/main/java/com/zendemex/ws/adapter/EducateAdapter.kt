/*
 * Binds EducationsParser entries to item_dr_edu rows, showing the school name, a formatted
 * start–end period, and the degree with the major.
 */
package com.zendemex.ws.adapter

import android.content.Context
import com.zendemex.base.base.BaseRecycleAdapter
import com.zendemex.base.base.BaseRecycleViewHolder
import com.zendemex.base.bean.EducationsParser
import com.zendemex.doctor.R
import app.card.factory.TimeUtil

class EducateAdapter(val mContext: Context, val mType: String) :
    BaseRecycleAdapter<EducationsParser>(mContext) {

    override fun getLayoutId(): Int {
        return R.layout.item_dr_edu
    }

    override fun convert(holder: BaseRecycleViewHolder, bean: EducationsParser, position: Int) {
        holder.setText(R.id.tv_title, bean.schoolName)
        // A blank value, or one containing "-", falls back to 0; any other text goes through
        // toLong, which throws on non-numeric input.
        val startTime = if (bean.startTime.isNullOrBlank() || bean.startTime!!.contains("-")) 0L else bean.startTime!!.toLong()
        // 9999999999999L marks an end time that is still ongoing
        val endTime = if (bean.endTime.isNullOrBlank() || bean.endTime!!.contains("-")) 9999999999999L else bean.endTime!!.toLong()
        // When endTime equals the sentinel, 至今 is shown in place of a formatted date.
        holder.setText(R.id.tv_time, "${TimeUtil.formatTime(startTime, 11)} - ${if (endTime == 9999999999999L) "至今" else TimeUtil.formatTime(endTime, 11)}")
        holder.setText(R.id.tv_content, "${bean.degree} - ${bean.majorName}")
    }

    companion object {
        const val TEXT_ADD_EDUCATION = "添加教育经历"
    }

}
