/*
 * Runs ConfirmInquiryTimeRequest on the IO dispatcher and hands its response to the view model's
 * checkResponse. It then clears the loading and submitting flags before posting the outcome.
 */
package com.zendemex.ws.ui.doctor

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.zendemex.ws.ui.doctor.vm.DoctorViewModel

internal class ConfirmInquiryTimeCoroutine(
    private val viewModel: DoctorViewModel,
    private val params: Map<String, Any>
) {

    suspend operator fun invoke() {
        val response = viewModel.checkResponse(
            withContext(Dispatchers.IO) {
                ConfirmInquiryTimeRequest(params).request(this)
            }
        )
        viewModel.loading().postValue(false)
        viewModel.submitting().postValue(false)
        // Only result 1 posts true, and every other code posts false, including the error
        // responses built from exceptions.
        if (response.result == 1) {
            viewModel.inquiryTimeResult().postValue(true)
        } else {
            viewModel.inquiryTimeResult().postValue(false)
        }
    }

}
