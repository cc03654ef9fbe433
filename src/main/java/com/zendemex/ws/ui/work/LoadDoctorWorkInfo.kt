/*
 * Runs the work info request on the IO dispatcher, passes the bean through handleResponse and
 * posts the data, or null, to workInfoLiveData.
 */
package com.zendemex.ws.ui.work

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun DoctorWorkViewModel.loadDoctorWorkInfo(
    params: Map<*, *>?
) {
    val result = withContext(Dispatchers.IO) {
        requestDoctorWorkInfo(params)
    }.run {
        handleResponse(this)
    }

    // Any result other than 1, or missing data, posts null so observers see the info cleared
    // rather than stale.
    if (result.result == 1 && result.data != null) {
        @Suppress("UNCHECKED_CAST")
        (workInfoLiveData as MutableLiveData<Any?>).postValue(result.data)
    } else {
        workInfoLiveData.postValue(null)
    }
}
