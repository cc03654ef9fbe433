/*
 * Ends the inquiry through the fragment's view model, keyed by the current order's id as a string.
 */
package com.zendemex.ws.ui

class InquiryEndAction(private val outer: InitViewModelAction) : () -> Unit {
    override fun invoke() {
        outer.fragment.getViewModel().inquiryEnd(outer.fragment.orderBean?.orderId.toString())
    }

}
