/*
 * Fetches one prescription's detail on the IO dispatcher and publishes it through the view model's
 * live data after clearing both progress flags.
 */
package com.zendemex.ws.ui.doctor.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 配方详情
 *
 */
suspend fun DoctorViewModel.requestPrescriptionDetail(
    prescriptionId: String,
) {
    val response = withContext(Dispatchers.IO) {
        prescriptionDetailApiCall(
            apiMethod = "",
            prescriptionId = prescriptionId,
            logParams = null,
        )
    }.handleResponse()
    loading.postValue(false)
    refreshing.postValue(false)
    // The detail is posted only when result is 1 and data is present; anything else posts null, so
    // observers must handle null as failure.
    if (response.result == 1 && response.data != null) {
        getPrescriptionDetail().postValue(response.data)
    } else {
        getPrescriptionDetail().postValue(null)
    }
}
