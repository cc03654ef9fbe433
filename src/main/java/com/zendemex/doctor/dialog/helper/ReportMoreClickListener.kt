/*
 * Handles a tap on the report popup's item by opening the report dialog with the values this
 * listener holds.
 */
package com.zendemex.doctor.dialog.helper

import android.app.Activity
import android.view.View
import com.zendemex.base.widget.CustomPopWindow
import com.zendemex.doctor.bean.ReportItemBean

class ReportMoreClickListener(
    val context: Activity,
    val popWindow: CustomPopWindow,
    val isReported: Boolean,
    val list: MutableList<ReportItemBean>,
    val sure: (complainAttribute: String, content: String) -> Unit,
    val cancel: () -> Unit)
    : View.OnClickListener{
    override fun onClick(v: View?) {
        // When not logged in, the popup stays open and the login flow is dispatched instead.
        if (DialogHelper.isUserLogin(context)) {
            popWindow.dismiss()
            DialogHelper.showReportDialog(context, isReported, list, sure, cancel)
        }
    }

}
