/*
 * Fetches system messages on the IO dispatcher, posts their list or null to systemMessageList, and
 * then calls getImMessageList so chat messages are merged after it.
 */
package com.zendemex.doctor.ui.message.vm

import com.zendemex.base.bean.ResponsePageBean
import com.zendemex.doctor.bean.MessageGroupBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MessageViewModel.loadSystemMessageList(params: Map<String, Any>) {
    val systemMessageListResponse = withContext(Dispatchers.IO) {
        requestSystemMessages(params)
    }.handleResponse()

    // Null is posted for an empty page, a non-1 result or missing data, so the merge step falls
    // back to chat messages only.
    if (systemMessageListResponse.result == 1 && systemMessageListResponse.data != null) {
        // The cast checks only for ResponsePageBean. Any other payload type throws
        // ClassCastException here.
        val data = systemMessageListResponse.data as ResponsePageBean<MessageGroupBean>
        if (data.list.isNullOrEmpty()) {
            systemMessageList.postValue(null)
        } else {
            systemMessageList.postValue(data.list)
        }
    } else {
        // 处理服务器异常错误
        systemMessageList.postValue(null)
    }

    // 尝试获取聊天消息
    getImMessageList()

}
