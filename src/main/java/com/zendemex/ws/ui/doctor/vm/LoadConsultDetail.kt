/*
 * Fetches a doctor's detail off the main thread and publishes it to LiveData.
 */
package com.zendemex.ws.ui.doctor.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 获取医生资料详情
 */
suspend fun DoctorViewModel.loadConsultDetail(
    doctorId: String
) {
    val body = withContext(Dispatchers.IO) {
        getConsultDetailApiCall("", null, doctorId)
    }
    val responseBean = this.handleResponse(body)
    // Only result 1 with non-null data counts as success. Anything else posts null so observers
    // see the failure.
    if (responseBean.result == 1 && responseBean.data != null) {
        getConsultDetailLiveData().postValue(responseBean.data)
    } else {
        getConsultDetailLiveData().postValue(null)
    }
    // 无论是否成功都结束刷新状态
    getRefreshingLiveData().postValue(false)
}
