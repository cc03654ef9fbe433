/*
 * Binds one patient case to its row, showing creation time, department and the scenario names as
 * the diagnosis, and gives the detail button a PatientCaseDetailClickListener for that case.
 */
package com.zendemex.ws.dataitem

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.zendemex.base.view.Button
import com.zendemex.doctor.R
import com.zendemex.doctor.health_ui.item.HealthDataItem
import com.zendemex.ws.bean.PatientCaseBean

class PatientCaseDataItem(
        data:PatientCaseBean
) : HealthDataItem<PatientCaseBean,RecyclerView.ViewHolder>(data) {

    override fun getItemLayoutRes(): Int = R.layout.item_patient_case

    override fun onBindData(holder: RecyclerView.ViewHolder, position: Int) {
        mData?.let { bean ->
            holder.itemView.findViewById<AppCompatTextView>(R.id.tv_time).text = bean.createTime
            holder.itemView.findViewById<AppCompatTextView>(R.id.tv_department).text = bean.deptName
            val scenarioNameList = bean.scenarioNameList
            // Setting empty text explicitly stops a recycled row from keeping the diagnosis of an
            // earlier case.
            if (!scenarioNameList.isNullOrEmpty()) {
                // Null names become empty strings, so names A, null and B give the text "A,,B".
                holder.itemView.findViewById<AppCompatTextView>(R.id.tv_diagnosis).text = scenarioNameList.joinToString(",") { it.scenarioName ?: "" }
            } else {
                holder.itemView.findViewById<AppCompatTextView>(R.id.tv_diagnosis).text = ""
            }
            holder.itemView.findViewById<Button>(R.id.tv_see_detail).setOnClickListener(
                    PatientCaseDetailClickListener(bean, holder))
        }
    }
}
