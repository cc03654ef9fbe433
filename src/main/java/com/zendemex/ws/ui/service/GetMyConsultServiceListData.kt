/*
 * Loads the service items for a status, stops loading, then posts the data to answerData, or null
 * unless the result is 1 with data.
 */
package com.zendemex.ws.ui.service

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun EditServiceViewModel.getMyConsultServiceListData(status: String) {
    val responseBean = withContext(Dispatchers.IO) {
        getMyServiceItemsRequest(status,"",null)
    }.let {
        handleResponse(it)
    }
    loading().postValue(false)
    if (responseBean.result == 1 && responseBean.data != null) {

        answerData.postValue(
            responseBean.data
        )
    } else {

        answerData.postValue(null)
    }
}
