/*
 * Opens a bottom selection dialog of status options on click, with the options chosen by the
 * activity's page type. Picking an option writes its title into tv_select_status, passes the title
 * and the numeric status as a string to the activity, and darkens the text colour.
 */
package com.zendemex.ws.ui.applyconsult

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.zendemex.doctor.R
import com.zendemex.doctor.dialog.helper.DialogHelper
import com.zendemex.ws.bean.BottomBean

class StatusClickListener(private val activity: AddPlatformDrSuperviseEduActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Other-platform pages map 合作中 to 1 and 已停止 to 0, while the default maps 进行中 to 0 and 已完成
        // to 1.
        val list = when (activity.getPageType()) {
            "添加其他平台" -> {
                mutableListOf(BottomBean("合作中", 1), BottomBean("已停止", 0))
            }
            "医生-添加教育经历", "添加教育经历" -> {
                val s = mutableListOf<BottomBean>()
                // Education titles come from the loaded occupation config, each with status 0;
                // before the config loads this list is empty.
                activity.getViewModel().occupationConfig.value?.educations?.forEach {
                    s.add(BottomBean(it, 0))
                }
                s
            }
            else -> {
                mutableListOf(BottomBean("进行中", 0), BottomBean("已完成", 1))
            }
        }

        // The dialog is cached on the activity once it has options. Later clicks reshow it, so the
        // options from the first non-empty click stay in use.
        if (activity.getDialog() == null) {
            val dialog = DialogHelper.showBottomSelectDialog(activity, "状态", list) {
                    _, bottomBean ->
                activity.findViewById<AppCompatTextView>(R.id.tv_select_status).text =
                    bottomBean.title
                activity.setStatus(bottomBean.status.toString())
                activity.setStatusText(bottomBean.title)
                activity.findViewById<AppCompatTextView>(R.id.tv_select_status).setTextColor(
                    ContextCompat.getColor(
                        activity,
                        com.zendemex.base.R.color.color_333333
                    )
                )
            }
            // For example, an education page clicked before the config loads gets a dialog that is
            // not kept, so the next click builds one again.
            if (list.isNotEmpty()) activity.setDialog(dialog)
        } else {
            activity.getDialog()?.show()
        }
    }
}
