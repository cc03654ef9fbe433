/*
 * Submit callback for the report dialog opened by InquiryStatusObserver; it makes the same report
 * call as InquiryReportCallback, with value and remark both required to be non-null.
 */
package com.zendemex.ws.ui

import com.zendemex.ws.ui.doctor.IMOnlineInquiryActivity

class InquiryStatusReportCallback(private val observer: InquiryStatusObserver) : (String?, String?) -> Unit {
    override fun invoke(value: String?, remark: String?) {
        observer.fragment.mViewModel.report(
            observer.fragment.orderNo,
            (observer.fragment.requireActivity() as IMOnlineInquiryActivity).getTopTitle(), 3, value!!, remark!!
        )
    }

}
