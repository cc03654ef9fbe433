/*
 * Stores the incoming report type on the fragment. If no report items are cached, it asks the view
 * model to load them; otherwise it shows the report dialog at once, with the flag set when the
 * type is 1.
 */
package com.zendemex.ws.ui

import androidx.lifecycle.Observer
import com.zendemex.doctor.dialog.helper.DialogHelper

class InquiryStatusObserver(val fragment: ImOnlineInquiryFragment) : Observer<Int> {

    override fun onChanged(t: Int) {
        fragment.reportType = t
        if (fragment.reportItems == null || fragment.reportItems!!.isEmpty()) {
            fragment.mViewModel.reportData()
        } else {
            DialogHelper.showReportDialog(
                fragment.requireActivity(),
                fragment.reportType == 1,
                fragment.reportItems!!.toList(),
                InquiryStatusReportCallback(this)
            )
        }

    }
}
