/*
 * Fills one appointment row for a doctor's day schedule from a DoctorOrderBean: name, service
 * icon, sex, age, a fixed in-progress status, a first-consultation badge, service type,
 * appointment time and order time. Each text field follows the same pattern. A value that is
 * non-null, non-empty and not the literal string "null" is shown, usually with a label prefix. Any
 * other value writes an empty value. Tapping the row hands the bean's scheme to
 * LoginRouter.openUrl.
 */
package com.zendemex.ws.adapter

import android.content.Context
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.facebook.drawee.view.SimpleDraweeView
import com.zendemex.base.base.BaseRecycleAdapter
import com.zendemex.base.base.BaseRecycleViewHolder
import com.zendemex.doctor.R
import com.zendemex.ws.bean.DoctorOrderBean

import app.card.factory.FrescoUtils
import app.login.LoginRouter

class OneDayScheduleAdapter(val mContext: Context) :
    BaseRecycleAdapter<DoctorOrderBean>(mContext) {

    override fun getLayoutId(): Int {
        return R.layout.layout_doctor_home_one_day_schedule
    }

    /**
     * Every view is written on every bind, because rows are recycled and a skipped write would
     * leave the previous order's text visible.
     */
    override fun convert(holder: BaseRecycleViewHolder, bean: DoctorOrderBean, position: Int) {

        //用户名
        val name = bean.name
        if (name != null && name.isNotEmpty() && "null" != name) {
            holder.itemView.findViewById<AppCompatTextView>(R.id.tv_name).text = name
        }
        // This check is the exact negation of the one above, so each bind runs exactly one of the
        // two branches and clears a stale name.
        if (name == null || name.isEmpty() || "null" == name) {
            holder.itemView.findViewById<AppCompatTextView>(R.id.tv_name).text = ""
        }
        // 服务类型Logo
        val serviceIcon = bean.serviceIcon
        // Valid icon URLs go through FrescoUtils.createWebpUrl before loading, and an invalid one
        // sets an empty URI so the recycled view does not keep the old image.
        if (serviceIcon != null && serviceIcon.isNotEmpty() && "null" != serviceIcon) {
            holder.itemView.findViewById<SimpleDraweeView>(R.id.sv_icon)
                .setImageURI(FrescoUtils.createWebpUrl(serviceIcon))
        }
        if (serviceIcon == null || serviceIcon.isEmpty() || "null" == serviceIcon) {
            holder.itemView.findViewById<SimpleDraweeView>(R.id.sv_icon).setImageURI("")
        }
        //性别
        val sex = if (bean.gender == 1) "男" else "女"
        holder.itemView.findViewById<AppCompatTextView>(R.id.tv_sex).text = sex
        //年龄
        holder.itemView.findViewById<AppCompatTextView>(R.id.tv_age).text =
            bean.age.toString() + "岁"
        //状态
        holder.itemView.findViewById<AppCompatTextView>(R.id.tv_status).text = "进行中"
        //是否首次咨询
        holder.itemView.findViewById<AppCompatTextView>(R.id.tv_new).visibility =
            if (bean.isFirst) {
                View.VISIBLE
            } else {
                View.GONE
            }
        //服务类型
        val serviceTypeDesc = bean.serviceTypeDesc
        // For example, a serviceTypeDesc of "图文" shows "服务类型：图文", while "null" or an empty string
        // shows nothing.
        if (serviceTypeDesc != null && serviceTypeDesc.isNotEmpty() && "null" != serviceTypeDesc) {
            val content = "服务类型：" + serviceTypeDesc
            holder.itemView.findViewById<AppCompatTextView>(R.id.tv_service_type).text = content
        }
        if (serviceTypeDesc == null || serviceTypeDesc.isEmpty() || "null" == serviceTypeDesc) {
            holder.itemView.findViewById<AppCompatTextView>(R.id.tv_service_type).text = ""
        }
        //预约时间
        val appointmentTime = bean.appointmentTime
        if (appointmentTime != null && appointmentTime.isNotEmpty() && "null" != appointmentTime) {
            val content = "预约时间：" + appointmentTime
            holder.itemView.findViewById<AppCompatTextView>(R.id.tv_reserve_time).text = content
        }
        if (appointmentTime == null || appointmentTime.isEmpty() || "null" == appointmentTime) {
            holder.itemView.findViewById<AppCompatTextView>(R.id.tv_reserve_time).text = ""
        }
        //订单时间
        val payTime = bean.payTime
        // The "下单时间" label is filled from payTime.
        if (payTime != null && payTime.isNotEmpty() && "null" != payTime) {
            val content = "下单时间：" + payTime
            holder.itemView.findViewById<AppCompatTextView>(R.id.tv_order_time).text = content
        }
        if (payTime == null || payTime.isEmpty() || "null" == payTime) {
            holder.itemView.findViewById<AppCompatTextView>(R.id.tv_order_time).text = ""
        }

        // The click target is the row's root layout, and the scheme is read from the bean bound at
        // this moment.
        holder.itemView.findViewById<ConstraintLayout>(R.id.root).setOnClickListener(object :View.OnClickListener{

            override fun onClick(v: View) {
                LoginRouter.openUrl(
                    holder.itemView.context,
                    bean.scheme
                )
            }

        })
    }
}
