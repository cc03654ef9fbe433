/*
 * Submit callback for the report dialog opened by ReportItemsObserver: it sends the order number,
 * the host activity's title, the constant 3 and the value and remark to report, and both must be
 * non-null.
 */
package com.zendemex.ws.ui

import com.zendemex.ws.ui.doctor.IMOnlineInquiryActivity

class InquiryReportCallback(private val observer: ReportItemsObserver) : (String?, String?) -> Unit {
    override fun invoke(value: String?, remark: String?) {
        observer.fragment.mViewModel.report(
            observer.fragment.orderNo,
            (observer.fragment.requireActivity() as IMOnlineInquiryActivity).getTopTitle(), 3, value!!, remark!!
        )
    }

}
