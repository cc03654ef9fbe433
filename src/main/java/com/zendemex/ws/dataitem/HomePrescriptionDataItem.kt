/*
 * Binds one prescription record to a recycler row by filling the name, sex, age, scenario and
 * status text views from the bean, then makes the row open the bean's scheme in WebActivity when
 * tapped. Each text view is either set or cleared on every bind, so a reused view holder shows
 * nothing left over from an earlier row.
 */
package com.zendemex.ws.dataitem

import android.app.Activity
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.zendemex.doctor.R
import com.zendemex.doctor.health_ui.item.HealthDataItem
import com.zendemex.doctor.ui.WebActivity
import com.zendemex.ws.bean.PrescriptionBean

/**
 * The activity is kept so the click handler has a context to start WebActivity from.
 */
class HomePrescriptionDataItem(
    val mActivity: Activity,
    bean: PrescriptionBean
) : HealthDataItem<PrescriptionBean, RecyclerView.ViewHolder>(bean) {

    var mItemAction: ((PrescriptionBean, Boolean) -> Unit)? = null

    override fun getItemLayoutRes() = R.layout.item_home_prescription

    override fun onBindData(holder: RecyclerView.ViewHolder, position: Int) {
        // If the item holds no data, binding stops and the views keep whatever an earlier bind put
        // there.
        val bean = mData ?: return
        // The server may send the literal string "null" for missing values
        bean.patientName.takeIf { !it.isNullOrEmpty() && it != "null" }?.let {
            holder.itemView.findViewById<TextView>(R.id.tv_name).text =
                it
        }

        // This is the exact negation of the takeIf condition above, so exactly one of the two
        // writes to tv_name runs on each bind.
        if (bean.patientName.isNullOrEmpty() || bean.patientName == "null")
            holder.itemView.findViewById<TextView>(R.id.tv_name).text = ""

        bean.patientSex.takeIf { !it.isNullOrEmpty() && it != "null" }?.let {
            holder.itemView.findViewById<TextView>(R.id.tv_sex).text =
                it
        }
        if (bean.patientSex.isNullOrEmpty() || bean.patientSex == "null") holder.itemView.findViewById<TextView>(
            R.id.tv_sex
        ).text = ""

        // Unlike the other fields, age skips the blank and "null" filter, so its string form is
        // always shown with the suffix.
        holder.itemView.findViewById<TextView>(R.id.tv_age).text =
            "${bean.patientAge}岁"

        bean.scenarioName.takeIf { !it.isNullOrEmpty() && it != "null" }?.let {
            holder.itemView.findViewById<TextView>(R.id.tv_prescription_name).text =
                it
        }
        if (bean.scenarioName.isNullOrEmpty() || bean.scenarioName == "null") holder.itemView.findViewById<TextView>(
            R.id.tv_prescription_name
        ).text = ""

        // Any other status value clears tv_status, so a recycled row does not keep the earlier
        // text.
        when (bean.status) {
            20 -> {
                holder.itemView.findViewById<TextView>(R.id.tv_status).text = "审核中"
            }

            // Status 30 and status 50 show the same label.
            50, 30 -> {
                holder.itemView.findViewById<TextView>(R.id.tv_status).text = "审核未通过"
            }

            else -> {
                holder.itemView.findViewById<TextView>(R.id.tv_status).text = ""
            }
        }

        // The listener is replaced on each bind, so it always reads the scheme of the current
        // bean; an empty or "null" scheme makes a tap do nothing.
        holder.itemView.findViewById<ConstraintLayout>(R.id.root).setOnClickListener {
            bean.scheme.takeIf { !it.isNullOrEmpty() && it != "null" }?.let {
                WebActivity.start(
                    mActivity,
                    it, "", true
                )
            }
        }
    }
}
