package com.zendemex.ws.ui.doctor

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.zendemex.ws.ui.doctor.vm.DoctorViewModel

/**
 * Runs the prescription list request on the IO dispatcher and posts the outcome to the view model.
 */
class PrescriptionListLoad(private val viewModel : DoctorViewModel, val params: Map<*, *>)  {

    suspend fun invokeSuspend() {
        val result = withContext(Dispatchers.IO){
            PrescriptionListRequest(this@PrescriptionListLoad).invokeSuspend(this)
        }
        val bean = viewModel.checkResponse(result)
        // Both flags are cleared before the result is checked, so the spinner also stops on
        // failure.
        viewModel.listLoading.postValue(false)
        viewModel.listRefreshing.postValue(false)

        if (bean.result == 1 && bean.data != null) {
            viewModel.prescriptionList.postValue(bean.data)
        } else {
            // Null means the request failed or returned no data.
            viewModel.prescriptionList.postValue(null)
        }
    }

}
