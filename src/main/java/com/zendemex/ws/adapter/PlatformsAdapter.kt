/*
 * Lists other platforms by name with a time range built from the bean's startTime and endTime
 * strings, formatted by TimeUtil with format code 11 and joined by " - ".
 */
package com.zendemex.ws.adapter

import android.content.Context

import com.zendemex.base.base.BaseRecycleAdapter
import com.zendemex.base.base.BaseRecycleViewHolder
import com.zendemex.ws.bean.OtherTogetherPlatformInfosParser

import app.card.factory.TimeUtil

import net.lucode.hackware.magicindicator.R

class PlatformsAdapter constructor(val mContext: Context, val mType: String) : BaseRecycleAdapter<OtherTogetherPlatformInfosParser>(mContext) {
    companion object {
        const val ADD_PLATFORM_TEXT = "添加其他平台"
    }

    override fun getLayoutId(): Int {
        return com.zendemex.doctor.R.layout.item_case_platform
    }

    override fun convert(holder: BaseRecycleViewHolder, bean: OtherTogetherPlatformInfosParser, postion: Int) {
        holder.setText(R.id.tv_title, bean.name)
        // Only a non-blank value without a dash is parsed with toLong; a null, blank or dashed
        // start time falls back to 0.
        val startTime = bean.startTime?.let {
            if (it.isNotBlank() && !it.contains("-")) {
                it.toLong()
            } else {
                0L
            }
        } ?: 0L
        // A missing end time means the period is still ongoing
        val endTime = bean.endTime?.let {
            if (it.isNotBlank() && !it.contains("-")) {
                it.toLong()
            } else {
                // A null, blank or dashed end time falls back to this sentinel, which the text
                // builder below shows as "至今" instead of formatting it.
                9999999999999L
            }
        } ?: 9999999999999L
        val sb = StringBuilder(TimeUtil.formatTime(startTime, 11))
        sb.append(" - ")
        sb.append(if (endTime == 9999999999999L) "至今" else TimeUtil.formatTime(endTime, 11))
        holder.setText(R.id.tv_time,sb.toString())
    }
}
