package com.zendemex.ws.ui.me

import androidx.lifecycle.Observer
import app.consult.dialog.CheckVersionDialog
import com.dubmic.basic.view.UIToast
import com.zendemex.doctor.bean.CheckVersionBean

/** Settings page's answer to a version check: the update offer (no cancel when forced), else 已是最新版本. */
class InitViewModelAction1(private val activity: DoctorSettingActivity) : Observer<CheckVersionBean?> {

    override fun onChanged(bean: CheckVersionBean?) {
        if (bean == null || bean.downloadUrl.isNullOrEmpty()) {
            UIToast.show(activity, "已是最新版本")
            return
        }
        CheckVersionDialog(activity, "发现新版本 v${bean.version.orEmpty()}", bean.message, bean.isForce != 1, "取消", "更新").apply {
            setCancelable(bean.isForce != 1)
            setOnConfirmListener { activity.startDownLoading(bean, null) }
        }.show()
    }
}
