/*
 * Click handler that offers occupationConfig's service duration types in a bottom dialog. On a
 * pick it shows the title in tv_type_status and stores it in serviceTimeTitle for the activity to
 * read.
 */
package com.zendemex.ws.ui.applyconsult

import android.view.View
import androidx.core.content.ContextCompat
import com.zendemex.base.R
import com.zendemex.doctor.dialog.helper.DialogHelper
import com.zendemex.ws.bean.BottomBean
import kotlinx.android.synthetic.main.activity_add_case_training_service_certificate.*

class DurationTypeClickListener(val activity:AddCaseTrainingServiceCertificateActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        val list = ArrayList<BottomBean>()
        activity.viewModel.occupationConfig.value?.serviceDurationTypes?.forEach {
            list.add(BottomBean(it, 0))
        }
        // The dialog is built once into serviceTimeBottomDialog and only reshown afterwards, so
        // duration types that load after the first click do not appear.
        if (activity.serviceTimeBottomDialog == null) {
            activity.serviceTimeBottomDialog = DialogHelper.showBottomSelectDialog(activity, "状态", list) { _, bean ->
                activity.tv_type_status.text = bean.title
                activity.serviceTimeTitle = bean.title
                activity.tv_type_status.setTextColor(ContextCompat.getColor(activity,R.color.color_333333))
            }
        } else {
            activity.serviceTimeBottomDialog?.show()

        }

    }

}
