/*
 * Runs the case update on Dispatchers.IO and passes the response to viewModel.checkResponse. It
 * then posts true to saveCaseResult only when the result code is 1.
 */
package com.zendemex.ws.ui.doctor

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.zendemex.ws.ui.doctor.vm.DoctorViewModel

class SavePatientCaseInfoTask(
    private val viewModel: DoctorViewModel,
    private val params: Map<String, Any>
)  {
    suspend fun run(){
        val result = viewModel.checkResponse(
            withContext(Dispatchers.IO){
                // this is the withContext block's own scope, so an auth-invalid response cancels
                // that scope.
                PatientCaseInfoApiCall(params)(this)
            }
        )
        when(result.result){
            1 -> viewModel.saveCaseResult.postValue(true)
            else -> viewModel.saveCaseResult.postValue(false)
        }
    }
}
