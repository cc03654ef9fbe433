package com.zendemex.ws.ui

/** Confirm action of the end-inquiry dialog: ends the fragment's current order. */
class InquiryEndConfirmListener(private val observer: InquiryOrderObserver) : () -> Unit {
    override fun invoke() {
        observer.fragment.mViewModel.inquiryEnd(observer.fragment.currentOrder?.orderId.toString())
    }
}
