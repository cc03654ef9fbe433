/*
 * Two suspend view-model extensions run an unread-clearing request on the IO dispatcher through
 * apiCallWithLog. Each posts to messageResultEvent whether the handled response's result equals 1.
 */
package com.zendemex.doctor.ui.message.vm

import com.zendemex.doctor.api.Api
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MessageViewModel.clearUnReadNumByMsgTypeRequest(params: Map<String, Any?>) {
    val response = withContext(Dispatchers.IO) {
        apiCallWithLog("", params) { Api.messageApi().clearUnreadNum(params) }
    }
    // postValue works from any thread, and any result other than 1 posts false.
    uiEvent.messageResultEvent.postValue(handleResponse(response).result == 1)
}

suspend fun MessageViewModel.clearAllUnReadNumRequest(params: Map<String, Any?>) {
    val response = withContext(Dispatchers.IO) {
        apiCallWithLog("", params) { Api.messageApi().clearAllNoRead(params) }
    }
    uiEvent.messageResultEvent.postValue(handleResponse(response).result == 1)
}
