/*
 * Binds each TimePointBean to one time label of item_consult_service_time_point, showing
 * TimeUtil.secondToFormat2 of timeLong when isShow is true and an empty string otherwise.
 */
package com.zendemex.ws.adapter

import android.content.Context
import com.zendemex.base.base.BaseRecycleAdapter
import com.zendemex.base.base.BaseRecycleViewHolder
import com.zendemex.doctor.R
import com.zendemex.ws.bean.TimePointBean
import app.card.factory.TimeUtil

class ConsultServiceTimePointAdapter(mContext: Context) :
    BaseRecycleAdapter<TimePointBean>(mContext) {

    val mContext: Context = mContext;

    override fun convert(
        holder: BaseRecycleViewHolder,
        bean: TimePointBean,
        position: Int
    ) {
        if (bean.isShow) {
            holder.setText(
                R.id.tv_time_point,
                TimeUtil.secondToFormat2(bean.timeLong, 8)
            )
        } else {
            // The text is set to empty rather than left alone, so a label never keeps a time from
            // an earlier bean.
            holder.setText(
                R.id.tv_time_point,
                ""
            )
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.item_consult_service_time_point
    }
}
