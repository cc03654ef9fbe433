/*
 * Click handler that lets the user pick a certificate type from a bottom dialog listing
 * occupationConfig's certificates. It writes the choice into tv_certificate_name and shows
 * ed_certificate_other_name only for the "other" entry.
 */
package com.zendemex.ws.ui.applyconsult

import android.view.View
import androidx.core.content.ContextCompat
import com.zendemex.base.R
import com.zendemex.doctor.dialog.helper.DialogHelper
import com.zendemex.ws.bean.BottomBean
import kotlinx.android.synthetic.main.activity_add_case_training_service_certificate.*

class CertificateClickListener(val activity:AddCaseTrainingServiceCertificateActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        val list = ArrayList<BottomBean>()
        activity.viewModel.occupationConfig.value?.certificates?.forEach {
            list.add(BottomBean(it, 0))
        }
        // The dialog is built once and kept in activity.bottomDialog, a field StatusClickListener
        // also fills. Later clicks reshow the stored dialog, so the list above is used only on the
        // first click. The list is empty if no config has loaded.
        if(activity.bottomDialog == null){
            activity.bottomDialog = DialogHelper.showBottomSelectDialog(activity, "证件", list) { _, bean ->
                activity.tv_certificate_name.text = bean.title
                activity.tv_certificate_name.setTextColor(ContextCompat.getColor(activity,R.color.color_333333))
                // The free-text name field is only shown for the "other" entry
                if(bean.title == "其他"){
                    activity.ed_certificate_other_name.visibility = View.VISIBLE
                }else{
                    activity.ed_certificate_other_name.visibility = View.GONE
                }
            }
        }else{
            activity.bottomDialog?.show()
        }
    }
}
