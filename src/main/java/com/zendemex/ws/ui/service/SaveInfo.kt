/*
 * Runs the request on the IO dispatcher, posts false to loading, then posts true to
 * saveInfoSuccess only when result equals 1.
 */
package com.zendemex.ws.ui.service

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun EditServiceViewModel.saveInfo(request: Map<String, Any>?) {
    val response = handleResponse(
        withContext(Dispatchers.IO) {
            saveInfoApiCall("", null, request)
        }
    )
    loading.postValue(false)
    if (response.result == 1) {
        saveInfoSuccess().postValue(true)
    }
}
