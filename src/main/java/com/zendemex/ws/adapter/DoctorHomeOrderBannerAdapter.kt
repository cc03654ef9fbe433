/*
 * Binds each DoctorOrderBean to one banner row built from item_doctor_home_order_banner. The row
 * shows name, service icon, gender, age, status, a first-order marker, service type, appointment
 * time and pay time, and a tap opens the bean's scheme through LoginRouter. The type string given
 * at construction decides only how the status text is chosen.
 */
package com.zendemex.ws.adapter

import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout
import com.zendemex.base.base.BaseRecycleAdapter
import com.zendemex.base.base.BaseRecycleViewHolder
import com.zendemex.doctor.R
import app.login.LoginRouter
import app.card.factory.FrescoUtils
import com.zendemex.ws.bean.DoctorOrderBean

class DoctorHomeOrderBannerAdapter(val mContext: Context, val type: String) :
    BaseRecycleAdapter<DoctorOrderBean>(mContext, true) {

    override fun getLayoutId(): Int {
        return R.layout.item_doctor_home_order_banner
    }

    override fun convert(holder: BaseRecycleViewHolder, bean: DoctorOrderBean, position: Int) {
        // Each text field is handled by a pair of opposite checks, so null, empty and the literal
        // string "null" all count as missing and write an empty string; every bind therefore
        // overwrites the field, and a reused holder never keeps the previous bean's text.
        if (!bean.name.isNullOrEmpty() && bean.name != "null") {
            holder.setText(R.id.tv_name, bean.name)
        }
        if (bean.name.isNullOrEmpty() || bean.name == "null") {
            holder.setText(R.id.tv_name, "")
        }

        if (!bean.serviceIcon.isNullOrEmpty() && bean.serviceIcon != "null") {
            // A missing icon falls back to the default avatar drawable instead of leaving the
            // reused view's old image.
            holder.setImageUrl(R.id.iv_avatar, FrescoUtils.createWebpUrl(bean.serviceIcon))
        }
        if (bean.serviceIcon.isNullOrEmpty() || bean.serviceIcon == "null") {
            holder.setImageResource(R.id.iv_avatar, com.zendemex.doctor.R.drawable.iv_default_avatar1)
        }
        // Only gender 1 shows 男; any other value, including 0, shows 女.
        holder.setText(R.id.tv_sex, if (bean.gender == 1) "男" else "女")
        holder.setText(R.id.tv_age, "${bean.age}岁")
        // Consultant rows always show 进行中. Any other type string, TYPE_DOCTOR included, shows 待确认
        // when orderStatus is 1 and 进行中 otherwise.
        if (type == TYPE_CONSULTANT) {
            holder.setText(R.id.tv_status, "进行中")
        } else {
            if (bean.orderStatus == 1) holder.setText(R.id.tv_status, "待确认") else holder.setText(R.id.tv_status, "进行中")
        }
        // Visibility is set in both branches so a recycled row drops the marker when the new bean
        // is not first.
        if (bean.isFirst) holder.setVisible(R.id.iv_first, true) else holder.setVisible(R.id.iv_first, false)
        if (!bean.serviceTypeDesc.isNullOrEmpty() && bean.serviceTypeDesc != "null") {
            holder.setText(R.id.tv_service_type, "服务类型：" + bean.serviceTypeDesc)
        }
        if (bean.serviceTypeDesc.isNullOrEmpty() || bean.serviceTypeDesc == "null") holder.setText(R.id.tv_service_type, "")
        if (!bean.appointmentTime.isNullOrEmpty() && bean.appointmentTime != "null") {
            holder.setText(R.id.tv_appointment_time, "预约时间：" + bean.appointmentTime)
        }
        if (bean.appointmentTime.isNullOrEmpty() || bean.appointmentTime == "null") holder.setText(
            R.id.tv_appointment_time,
            ""
        )
        if (!bean.payTime.isNullOrEmpty() && bean.payTime != "null") {
            holder.setText(R.id.tv_order_after_sale_time, "下单时间：" + bean.payTime)
        }
        if (bean.payTime.isNullOrEmpty() || bean.payTime == "null") holder.setText(
            R.id.tv_order_after_sale_time,
            ""
        )
        // The listener is replaced on every bind, so it opens the scheme of the bean currently
        // shown.
        holder.getView<ConstraintLayout>(R.id.root)
            .setOnClickListener { LoginRouter.openUrl(mContext, bean.scheme) }
    }

    companion object {
        const val TYPE_DOCTOR = "医生"
        const val TYPE_CONSULTANT = "咨询师"
    }
}
