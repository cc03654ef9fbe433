/*
 * Binds one doctor order into a row of the day's schedule and makes the whole row open the order's
 * scheme. onBindData reads mData and sets the patient name, service icon, gender, age, a fixed
 * status, the first-visit badge, the service type, the appointment time and the pay time. Each
 * optional field pairs a set-if-present check with a clear-if-missing check, where missing means
 * null, empty or the literal "null". Because of this, a recycled row never keeps values from an
 * earlier order. OneDayScheduleClickListener keeps the bean and holder and passes the scheme to
 * LoginRouter on tap.
 */
package app.consult.service.ui

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.card.factory.FrescoUtils
import app.login.LoginRouter
import com.facebook.drawee.view.SimpleDraweeView
import com.zendemex.doctor.R
import com.zendemex.doctor.health_ui.item.HealthDataItem
import com.zendemex.ws.bean.DoctorOrderBean

class OneDayScheduleItem(bean: DoctorOrderBean) :
    HealthDataItem<DoctorOrderBean, RecyclerView.ViewHolder>(bean) {

    override fun getItemLayoutRes(): Int {
        return R.layout.layout_doctor_home_one_day_schedule
    }

    override fun onBindData(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = holder.itemView
        mData?.run {
            if (!name.isNullOrEmpty() && name != "null") {
                itemView.findViewById<AppCompatTextView>(R.id.tv_name).text = name
            }
            if (name.isNullOrEmpty() || name == "null") {
                itemView.findViewById<AppCompatTextView>(R.id.tv_name).text = ""
            }
            // The icon URL is first turned into a WebP URL by FrescoUtils. A missing icon sets an
            // empty URI so the previous image is cleared.
            if (!serviceIcon.isNullOrEmpty() && serviceIcon != "null") {
                itemView.findViewById<SimpleDraweeView>(R.id.sv_icon)
                    .setImageURI(FrescoUtils.createWebpUrl(serviceIcon))
            }
            if (serviceIcon.isNullOrEmpty() || serviceIcon == "null") {
                itemView.findViewById<SimpleDraweeView>(R.id.sv_icon)
                    .setImageURI("")
            }

            // Only gender 1 gives the first label. Any other value, including 0, gives the second.
            itemView.findViewById<AppCompatTextView>(R.id.tv_sex).text =
                if (gender == 1) "男" else "女"
            itemView.findViewById<AppCompatTextView>(R.id.tv_age).text = "${age}岁"
            // The status text is constant and does not depend on the order data.
            itemView.findViewById<AppCompatTextView>(R.id.tv_status).text = "进行中"

            // GONE rather than INVISIBLE, so the badge takes no space for orders where isFirst is
            // false.
            itemView.findViewById<AppCompatTextView>(R.id.tv_new).visibility =
                if (isFirst) View.VISIBLE else View.GONE

            if (!serviceTypeDesc.isNullOrEmpty() && serviceTypeDesc != "null") {
                itemView.findViewById<AppCompatTextView>(R.id.tv_service_type).text = "服务类型：$serviceTypeDesc"
            }
            if (serviceTypeDesc.isNullOrEmpty() || serviceTypeDesc == "null") {
                itemView.findViewById<AppCompatTextView>(R.id.tv_service_type).text = ""
            }

            if (!appointmentTime.isNullOrEmpty() && appointmentTime != "null") {
                itemView.findViewById<AppCompatTextView>(R.id.tv_reserve_time).text = "预约时间：$appointmentTime"
            }
            if (appointmentTime.isNullOrEmpty() || appointmentTime == "null") {
                itemView.findViewById<AppCompatTextView>(R.id.tv_reserve_time).text = ""
            }

            if (!payTime.isNullOrEmpty() && payTime != "null") {
                itemView.findViewById<AppCompatTextView>(R.id.tv_order_time).text = "下单时间：$payTime"
            }
            if (payTime.isNullOrEmpty() || payTime == "null") {
                itemView.findViewById<AppCompatTextView>(R.id.tv_order_time).text = ""
            }

            // The listener is replaced on each bind, so a tap always uses the order bound last.
            itemView.findViewById<ConstraintLayout>(R.id.root)
                .setOnClickListener(OneDayScheduleClickListener(this, holder))
        }
    }

    class OneDayScheduleClickListener(
        val bean: DoctorOrderBean,
        val holder: RecyclerView.ViewHolder
    ) : View.OnClickListener {

        override fun onClick(v: View?) {
            // The scheme is passed as it stands, with no empty or "null" check here.
            LoginRouter.openUrl(holder.itemView.context, bean.scheme)
        }

    }
}
