/*
 * Click handler that offers two fixed states: in progress with code 0 and completed with code 1.
 * It stores the chosen code as a string in activity.status and shows its title.
 */
package com.zendemex.ws.ui.applyconsult

import android.view.View
import androidx.core.content.ContextCompat
import com.zendemex.base.R
import com.zendemex.doctor.dialog.helper.DialogHelper
import com.zendemex.ws.bean.BottomBean
import kotlinx.android.synthetic.main.activity_add_case_training_service_certificate.*

class StatusClickListener(val activity:AddCaseTrainingServiceCertificateActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        val list = ArrayList<BottomBean>()
        list.add(BottomBean("进行中", 0))
        list.add(BottomBean("已完成", 1))
        // Shares activity.bottomDialog with CertificateClickListener, so whichever listener builds
        // it first owns the dialog that later clicks reshow.
        if (activity.bottomDialog == null) {
            activity.bottomDialog = DialogHelper.showBottomSelectDialog(activity, "状态", list) { _, bean ->
                activity.tv_select_status.text = bean.title
                activity.status = bean.status.toString()
                activity.tv_select_status.setTextColor(ContextCompat.getColor(activity,R.color.color_333333))

            }
        } else {
            activity.bottomDialog?.show()
        }
    }

}
