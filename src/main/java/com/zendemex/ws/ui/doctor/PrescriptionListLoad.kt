/*
 * Fetches a page of prescriptions with the given params on the IO dispatcher and runs the response
 * through the view model's handleResponse. It then clears the loading and refresh flags and posts
 * the page, or null, to prescriptionList.
 */
package com.zendemex.ws.ui.doctor

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.zendemex.base.bean.CommonPageBean
import com.zendemex.ws.bean.PrescriptionBean
import com.zendemex.ws.ui.doctor.vm.DoctorViewModel

class PrescriptionListLoad(private val viewModel : DoctorViewModel, val params: Map<String, Any?>)  {

    suspend fun invokeSuspend() {
        val result = withContext(Dispatchers.IO){
            PrescriptionListRequest(this@PrescriptionListLoad).invokeSuspend(this)
        }
        val bean = viewModel.handleResponse(result)
        viewModel.loading.postValue(false)
        // Both flags are cleared whatever the outcome.
        viewModel.refreshLiveData.postValue(false)

        if (bean.result == 1 && bean.data != null) {
            viewModel.prescriptionList.postValue(bean.data as CommonPageBean<PrescriptionBean>)
        } else {
            viewModel.prescriptionList.postValue(null)
        }
    }

}
