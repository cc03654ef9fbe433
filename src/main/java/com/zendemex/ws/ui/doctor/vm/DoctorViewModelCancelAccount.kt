/*
 * Sends the cancel-account request on the IO dispatcher and runs it through handleResponse. It
 * then posts the message, or null when the result is not 1 or the message is missing.
 */
package com.zendemex.ws.ui.doctor.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 注销
 */
suspend fun DoctorViewModel.goCancelAccount(map: HashMap<String, Any?>) {
    val data = kotlin.run {
        val responseBean = withContext(Dispatchers.IO) {
            cancelAccountRequest("", map, null)
        }
        this.handleResponse(responseBean)
    }
    if (data.result == 1 && data.msg != null) {
        cancelAccountLiveData().postValue(data.msg)
    } else {
        cancelAccountLiveData().postValue(null)
    }
}
