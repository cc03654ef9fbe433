/*
 * Loads group message history on the IO dispatcher, clears loading, then posts the data to
 * historyData, or null on failure.
 */
package com.zendemex.ws.ui.doctor.vm

import com.zendemex.base.bean.ResponseDataBeanInt
import com.zendemex.doctor.im.PacketResponseBean
import com.zendemex.im.entity.ChatCommentBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun InquiryViewModel.groupMessagesRequest(params:Map<String, Any?>?){
    val response = withContext(Dispatchers.IO) {
        // A null params fails the non-null assertion inside the call and comes back as an error
        // response.
        groupMessagesApiCall("", null, params)
    }
    val data = handleResponse(response)
    loading.postValue(false)
    if (data.data != null && data.result == 1) {
        historyData.postValue(data.data as ResponseDataBeanInt<PacketResponseBean<ChatCommentBean>>?)
    } else {
        historyData.postValue(null)
    }

}
