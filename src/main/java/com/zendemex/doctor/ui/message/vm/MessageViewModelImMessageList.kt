/*
 * Builds the combined message list by reading the system messages already held in
 * systemMessageList and adding chat messages fetched on the IO dispatcher, then posting the result
 * to messageList. The refresh and remove flags are reset before any branch is chosen, so they are
 * cleared whether or not data arrived.
 */
package com.zendemex.doctor.ui.message.vm

import com.zendemex.doctor.bean.MessageGroupBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MessageViewModel.loadImMessageList(params: HashMap<String, Any>) {
    val imMessageListResponse = withContext(Dispatchers.IO) {
        fetchImMessageList("", params)
    }.handleResponse()

    // 消除刷新状态
    refresh.postValue(false)
    // 清空删除的状态
    removeResponse.postValue(false)

    // Chat data is kept only when result is 1 and data is non-null; any other result is handled
    // the same as an empty chat list.
    val data = if (imMessageListResponse.result == 1 && imMessageListResponse.data != null)
        imMessageListResponse.data else null

    // 如果系统消息为空，装填聊天消息
    val systemMessageList = systemMessageList.value
    if (systemMessageList.isNullOrEmpty()) {
        // 聊天消息为空
        if (data.isNullOrEmpty()) {
            messageList.postValue(null)
            return
        }
        messageList.postValue(data)
        return
    }

    // 如果聊天消息为空
    if (data.isNullOrEmpty()) {
        messageList.postValue(systemMessageList)
        return
    }

    // 合并列表
    messageList.postValue(ArrayList<MessageGroupBean>(data.size + systemMessageList.size).apply {
        addAll(systemMessageList)
        addAll(data)
    })
}
