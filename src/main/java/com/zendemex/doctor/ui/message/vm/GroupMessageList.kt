/*
 * Fetches the group list on the IO dispatcher through apiCallWithLog, so a failed request comes
 * back as a response instead of throwing.
 */
package com.zendemex.doctor.ui.message.vm

import com.zendemex.doctor.api.Api
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * @description: 群组消息接口列表
 */
suspend fun fetchGroupMessageList(urlPath: String) =
    withContext(Dispatchers.IO) {
        this.apiCallWithLog(urlPath, null) {
            Api.messageApi().getGroupList()
        }
    }
