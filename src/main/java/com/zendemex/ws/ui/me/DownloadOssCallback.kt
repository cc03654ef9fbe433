/*
 * Reports an APK download's progress to an optional ProgressBar and reports its failure to
 * DoctorSettingActivity. onStart sets the bar's max to the total, and each onProgressChanged adds
 * its increment, so the bar fills in the same units as total.
 */
package com.zendemex.ws.ui.me

import android.widget.ProgressBar
import com.dubmic.basic.http.OnProgressListener
import com.dubmic.basic.view.UIToast
import com.zendemex.doctor.bean.CheckVersionBean

/** Progress of the settings page's APK download; a failed forced update offers a retry, else 应用更新失败. */
class DownloadOssCallback(
    private val activity: DoctorSettingActivity,
    private val bar: ProgressBar?,
    private val bean: CheckVersionBean
) : OnProgressListener {

    override fun onStart(total: Long) {
        bar?.max = total.toInt()
    }

    override fun onProgressChanged(increase: Long) {
        bar?.incrementProgressBy(increase.toInt())
    }

    override fun onFailure(s: String?) {
        // The failure callback is handled on the UI thread, because the dialog and the toast touch
        // views.
        activity.runOnUiThread {
            if (bean.isForce == 1) {
                activity.showUpdateFailureDialog(bean, bar)
            } else {
                UIToast.show(activity, "应用更新失败")
            }
        }
    }
}
