package com.zendemex.ws.ui.doctor

import com.dubmic.basic.bean.ResponseBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.zendemex.ws.ui.doctor.vm.DoctorViewModel

class RefuseInquiryCoroutine(
        private val viewModel: DoctorViewModel,
        val params : MutableMap<String,Int>,
){
    suspend fun run(){
        val response = try {
            viewModel.checkResponse(
                withContext(Dispatchers.IO) {
                    return@withContext RefuseInquiryRequest(this@RefuseInquiryCoroutine).invoke(this)
                }
            )
        } finally {
            // Both busy flags are reset once the request ends, whether the refusal succeeded,
            // failed or was cancelled.
            viewModel.loading.postValue(false)
            viewModel.submitting.postValue(false)
        }

        // Only result 1 is success; any other code, including an error response, posts false.
        when (response.result == 1) {
            true -> {
                viewModel.actionResult.postValue(true)
            }
            false -> {
                viewModel.actionResult.postValue(false)
            }
        }
    }

}
