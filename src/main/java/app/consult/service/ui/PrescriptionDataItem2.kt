/*
 * Binds one prescription row on the home page list: the patient's name, sex and age, the creation
 * time shown in the status field, and the scenario name. Missing texts show as empty, and an age
 * of 0 or below shows nothing. A tap passes the prescription's scheme to LoginRouter.openUrl with
 * the row's context.
 */
package app.consult.service.ui

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.login.LoginRouter
import com.zendemex.doctor.R
import com.zendemex.doctor.health_ui.item.HealthDataItem
import com.zendemex.ws.bean.PrescriptionBean

/** One prescription: patient name, sex, age, time, and its scenario; a tap opens its scheme. */
open class PrescriptionDataItem2(data: PrescriptionBean) : HealthDataItem<PrescriptionBean, RecyclerView.ViewHolder>(data) {

    override fun onBindData(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = mData ?: return
        val view = holder.itemView
        view.findViewById<TextView>(R.id.tv_name).text = bean.patientName.orEmpty()
        view.findViewById<TextView>(R.id.tv_sex).text = bean.patientSex.orEmpty()
        view.findViewById<TextView>(R.id.tv_age).text = if (bean.patientAge > 0) "${bean.patientAge}岁" else ""
        view.findViewById<TextView>(R.id.tv_status).text = bean.createTime.orEmpty()
        view.findViewById<TextView>(R.id.tv_prescription_name).text = bean.scenarioName.orEmpty()
        view.setOnClickListener { LoginRouter.openUrl(view.context, bean.scheme) }
    }

    override fun getItemLayoutRes(): Int = R.layout.item_home_prescription
}
