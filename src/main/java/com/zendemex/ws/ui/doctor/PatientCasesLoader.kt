/*
 * Runs PatientCasesRequest with this loader's params on the IO dispatcher and passes the response
 * through the view model's handleResponse. It then clears the loading and refresh flags and posts
 * the page of cases, or null, to patientCasesLiveData.
 */
package com.zendemex.ws.ui.doctor

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.zendemex.base.bean.CommonPageBean
import com.zendemex.ws.bean.PatientCaseBean
import com.zendemex.ws.ui.doctor.vm.DoctorViewModel

class PatientCasesLoader(
    private val viewModel: DoctorViewModel,
    val params: Map<String, Any?>
) {

    suspend fun load() {
        val result = viewModel.handleResponse(withContext(Dispatchers.IO) {
            PatientCasesRequest(params).execute()
        })
        viewModel.loading.postValue(false)
        viewModel.refreshLiveData.postValue(false)
        // Only result code 1 with non-null data counts as success; any other outcome posts null.
        if (result.result == 1 && result.data != null) {
            viewModel.patientCasesLiveData.postValue(result.data as CommonPageBean<PatientCaseBean>)
        } else {
            viewModel.patientCasesLiveData.postValue(null)
        }
    }
}
