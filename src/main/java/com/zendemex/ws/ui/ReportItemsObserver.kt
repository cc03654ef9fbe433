/*
 * Caches newly loaded report items on the fragment for later status events and opens the report
 * dialog with the report type stored earlier. A null or empty list is cached as well, but only
 * shows a retry toast.
 */
package com.zendemex.ws.ui

import androidx.lifecycle.Observer
import com.dubmic.basic.view.UIToast
import com.zendemex.doctor.bean.ReportItemBean
import com.zendemex.doctor.dialog.helper.DialogHelper

class ReportItemsObserver(val fragment: ImOnlineInquiryFragment) : Observer<List<ReportItemBean>> {
    override fun onChanged(reportItems: List<ReportItemBean>?) {
        fragment.reportItems = reportItems
        if (fragment.reportItems == null || fragment.reportItems!!.isEmpty()) {
            UIToast.show(fragment.requireActivity(), "举报选项获取失败,稍后重试")
            return
        }
        DialogHelper.showReportDialog(
            fragment.requireActivity(),
            fragment.reportType == 1,
            fragment.reportItems!!.toList(),
            InquiryReportCallback(this)
        )
    }

}
