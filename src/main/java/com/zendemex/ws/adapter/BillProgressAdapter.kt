/*
 * Renders withdrawal progress as a vertical timeline, one row per WithdrawalStatusParser. Each
 * row's connector lines depend on its position, its dot on the selection flag, and its title on
 * the numeric status code. Missing date and time values show as blank text.
 */
package com.zendemex.ws.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.zendemex.base.base.BaseRecycleAdapter
import com.zendemex.base.base.BaseRecycleViewHolder
import com.zendemex.base.view.PlanView
import com.zendemex.doctor.R
import com.zendemex.ws.bean.WithdrawalStatusParser

class BillProgressAdapter(val mContext: Context) :
    BaseRecycleAdapter<WithdrawalStatusParser>(mContext) {


    override fun getLayoutId(): Int {
        return R.layout.item_bill_progress
    }

    override fun convert(holder: BaseRecycleViewHolder, bean: WithdrawalStatusParser, postion: Int) {
        val point: ImageView = holder.getView(R.id.iv_point) as AppCompatImageView
        val line1: View = holder.getView(R.id.line1) as PlanView
        val line2: View = holder.getView(R.id.line2) as PlanView
        // The first row hides the upper connector and the last row hides the lower one. With three
        // items, row 0 hides line1, row 2 hides line2 and row 1 shows both. A single-item list
        // takes the first branch, so its line2 stays visible.
        if (postion == 0){
            line1.visibility = View.INVISIBLE
            line2.visibility = View.VISIBLE

        }else if(postion == data.size -1){
            line1.visibility = View.VISIBLE
            line2.visibility = View.INVISIBLE

        }else{
            line1.visibility = View.VISIBLE
            line2.visibility = View.VISIBLE

        }
        // A value of 1 draws the large ring. Any other value draws the small dot.
        if(bean.isSelect==1){
            point.background =  ContextCompat.getDrawable(mContext,R.drawable.shape_b582ff_size18_ring)
        }else{
            point.background =  ContextCompat.getDrawable(mContext,R.drawable.shape_b582ff_size5)

        }


        // Each code from 0 to 7 maps to a fixed label. Other codes leave the title text untouched.
        when(bean.status){
            0-> {
                holder.setText(R.id.tv_title, "发起提现")
            }
            1 -> {
                holder.setText(R.id.tv_title, "客服待审核")
            }
            2 -> {
                holder.setText(R.id.tv_title, "待打款")
            }
            3 -> {
                holder.setText(R.id.tv_title, "成功")
            }
            4 -> {
                holder.setText(R.id.tv_title, "客服已拒绝")
            }
            5 -> {
                holder.setText(R.id.tv_title, "财务已拒绝")
            }
            6 -> {
                holder.setText(R.id.tv_title, "已审核")
            }
            7 -> {
                holder.setText(R.id.tv_title, "打款失败")
            }
        }

        // A null value, an empty string or the literal text "null" all clear the field rather than
        // displaying it.
        if(bean.date.isNullOrEmpty() ||bean.date == "null"){
            holder.setText(R.id.tv_date, "")

        }else{
            holder.setText(R.id.tv_date, bean.date.toString())

        }

        if(bean.time.isNullOrEmpty()||bean.time == "null"){
            holder.setText(R.id.tv_time, "")

        }else{
            holder.setText(R.id.tv_time, bean.time.toString())

        }

    }



}
