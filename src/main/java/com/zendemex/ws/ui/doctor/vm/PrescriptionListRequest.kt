/*
 * Loads a page of prescriptions on the IO dispatcher, clears both progress flags, and posts the
 * page, or null on failure, to prescriptionList.
 */
package com.zendemex.ws.ui.doctor.vm

import com.zendemex.base.bean.CommonPageBean
import com.zendemex.ws.bean.PrescriptionBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Prescription List
 *
 *
 */
suspend fun DoctorViewModel.requestPrescriptionList(
    requestParams: Map<String, Any>,
) {
    val response = withContext(Dispatchers.IO) {
        prescriptionListApiCall(
            urlPath = "",
            params = null,
            requestParams = requestParams
        )
    }.handleResponse()
    loading.postValue(false)
    refreshing.postValue(false)
    if (response.result == 1 && response.data != null) {
        // Only the CommonPageBean class is checked at runtime; its PrescriptionBean element type
        // is not.
        prescriptionList.postValue(response.data as CommonPageBean<PrescriptionBean>)
    } else {
        prescriptionList.postValue(null)
    }
}
