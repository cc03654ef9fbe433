/*
 * Binds a patient complaint row by copying the complaint text and its creation time from the bound
 * bean into two text views.
 */
package app.consult.service.ui

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zendemex.doctor.R
import com.zendemex.doctor.health_ui.item.HealthDataItem
import com.zendemex.ws.bean.PatientComplaintBean

class PatientComplaintItem(data: PatientComplaintBean) : HealthDataItem<PatientComplaintBean, RecyclerView.ViewHolder>(data) {

    override fun getItemLayoutRes(): Int {
        return R.layout.item_patient_complaint
    }

    override fun onBindData(holder: RecyclerView.ViewHolder, position: Int) {
        val item = mData
        // When mData is null, no view is touched.
        if (item != null) {
            val tvContent = holder.itemView.findViewById<TextView>(R.id.tv_content)
            tvContent.text = item.chiefComplaint
            val tvTime = holder.itemView.findViewById<TextView>(R.id.tv_time)
            // createTime is shown exactly as the bean holds it, with no parsing or formatting
            // here.
            tvTime.text = item.createTime
        }
    }
}
