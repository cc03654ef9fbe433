/*
 * Loads messages by type on the IO dispatcher through apiCallWithLog and handleResponse, then
 * updates the view model's LiveData.
 */
package com.zendemex.doctor.ui.message.vm

import com.zendemex.doctor.api.Api
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * @description: 消息接口列表
 */
suspend fun MessageViewModel.fetchAppMessageList(options: MutableMap<String, Any?>?) {
        val it = withContext(Dispatchers.IO) {
            this.apiCallWithLog("", null) {
                Api.messageApi().getMessageListByMsgType(options!!)
            }
        }.run { this@fetchAppMessageList.handleResponse(this) }
        refresh.postValue(false)
        removeResponse.postValue(false)
        // Only result 1 with non-null data counts as success; any other outcome posts null, so
        // observers always get a value.
        if (it.result == 1 && it.data != null) {
            appMessageList.postValue(it.data)
        } else {
            appMessageList.postValue(null)
        }
    }
