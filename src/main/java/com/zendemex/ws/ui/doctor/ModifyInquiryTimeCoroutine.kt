package com.zendemex.ws.ui.doctor

import com.dubmic.basic.bean.ResponseBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.zendemex.ws.ui.doctor.vm.DoctorViewModel

class ModifyInquiryTimeCoroutine (
        private val viewModel: DoctorViewModel,
        val params : MutableMap<String,Int>,
){
    /**
     * Runs the request on IO, then reports the outcome through the view model's LiveData from
     * whatever thread resumes here.
     */
    suspend fun run(){
        val response = viewModel.checkResponse(
            withContext(Dispatchers.IO) {
                return@withContext ModifyInquiryTimeRequest(this@ModifyInquiryTimeCoroutine).invoke(this)
            }
        )
        // Both busy flags are reset once the request returns, whether it succeeded or not.
        viewModel.loading.postValue(false)
        viewModel.submitting.postValue(false)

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
