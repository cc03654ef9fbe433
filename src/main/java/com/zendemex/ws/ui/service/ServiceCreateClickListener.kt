/*
 * Shows the service-created dialog on click, building it on the first click and caching it on the
 * fragment so later clicks reuse it. Confirming the dialog is passed back to the fragment.
 */
package com.zendemex.ws.ui.service

import android.view.View
import app.consult.dialog.AlertDialog2

class ServiceCreateClickListener(private val fragment: EditServiceFragment2) : View.OnClickListener {

    override fun onClick(v: View?) {
        // A null audit message falls back to the fixed default text. The message is only read into
        // the dialog when it is first built, so later changes to it do not reach the cached
        // dialog.
        val audit = fragment.getViewModel().getAuditMessage().value
        if (fragment.getCreatedDialog() == null) {
            fragment.setCreatedDialog(
                AlertDialog2(
                    fragment.requireActivity(),
                    "服务创建成功",
                    audit ?: "您的服务需要工作人员审核通过后才能上架（审核时间为1-3个工作日）请您耐心等待",
                    "我知道了",
                    true
                )
            )
            // The confirm listener is attached only once, when the dialog is created.
            fragment.getCreatedDialog()?.setOnConfirmListener(ServiceCreatedConfirmAction(fragment))
            fragment.getCreatedDialog()?.show()
        } else {
            fragment.getCreatedDialog()?.show()
        }
    }

}
