/*
 * Sends the update on the IO dispatcher, posts false to loading, and posts true to
 * updateServiceSuccess only when result equals 1.
 */
package com.zendemex.ws.ui.service

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun EditServiceViewModel.updateServiceData(request: Map<String, Any>?) {
    val response = handleResponse(
        withContext(Dispatchers.IO) {
            updateServiceDataApiCall("", null, request)
        }
    )
    loading.postValue(false)
    if (response.result == 1) {
        updateServiceSuccess().postValue(true)
    }
}
