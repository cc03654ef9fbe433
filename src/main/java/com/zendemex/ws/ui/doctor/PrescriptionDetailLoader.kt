/*
 * Fetches one prescription's detail by prescriptionId on the IO dispatcher through
 * PrescriptionDetailRequest. After handleResponse, it clears the loading and refresh flags and
 * posts the detail, or null, to the view model's getPrescriptionDetail() LiveData.
 */
package com.zendemex.ws.ui.doctor

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.zendemex.ws.ui.doctor.vm.DoctorViewModel

class PrescriptionDetailLoader(
    private val viewModel: DoctorViewModel,
    val prescriptionId: String
) {

    suspend fun load() {
        val result = viewModel.handleResponse(withContext(Dispatchers.IO) {
            PrescriptionDetailRequest(this@PrescriptionDetailLoader).run { invoke() }
        })
        viewModel.loading.postValue(false)
        viewModel.refreshLiveData.postValue(false)
        // Success means result code 1 with non-null data; otherwise observers receive null.
        if (result.result == 1 && result.data != null) {
            viewModel.getPrescriptionDetail().postValue(result.data)
        } else {
            viewModel.getPrescriptionDetail().postValue(null)
        }
    }
}
