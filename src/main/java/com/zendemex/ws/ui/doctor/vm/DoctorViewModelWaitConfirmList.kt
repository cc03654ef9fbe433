/*
 * Loads the pending list on the IO dispatcher and runs it through handleResponse. It then stops
 * both loading indicators and posts the page data or null.
 */
package com.zendemex.ws.ui.doctor.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 获取待处理列表
 */
suspend fun DoctorViewModel.getWaitConfirmList(params: MutableMap<String, Any?>) {
    val data = kotlin.run {
        val responseBean = withContext(Dispatchers.IO) {
            waitConfirmListRequest("", params, null)
        }
        this.handleResponse(responseBean)
    }
    // Both flags are cleared before any result posts, whether the call succeeded or failed.
    loading.postValue(false)
    refreshLiveData.postValue(false)
    // Success needs result 1 and non-null data; anything else posts null.
    if (data.result == 1 && data.data != null) {
        waitConfirmListLiveData().postValue(data.data)
    } else {
        waitConfirmListLiveData().postValue(null)
    }
}
