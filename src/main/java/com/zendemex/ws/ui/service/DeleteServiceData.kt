/*
 * Runs the delete call on the IO dispatcher and passes the response through handleResult. It then
 * clears loading and posts success only when the handled result is 1.
 */
package com.zendemex.ws.ui.service

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun EditServiceViewModel.deleteServiceData( serviceId: Long) {
    val responseBean = withContext(Dispatchers.IO) {
        deleteServiceApiCall(this, "", null, serviceId=serviceId)
    }
    var deleteResponseBean = handleResult(responseBean)
    loading.postValue(false)
    if (deleteResponseBean.result == 1) {
        success.postValue(true)
    }
}
