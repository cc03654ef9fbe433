/*
 * Fetches user groups on the IO dispatcher through apiCallWithLog, which returns an error response
 * rather than throwing and logs the options as JSON on failure.
 */
package com.zendemex.doctor.ui.message.vm

import com.zendemex.doctor.api.Api
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.HashMap

/**
 * @description: im接口列表
 */
suspend fun fetchImMessageList(urlPath: String, options: Map<String, Any?>?) =
    withContext(Dispatchers.IO) {
        this.apiCallWithLog(urlPath, options) {
            Api.messageApi().getUserGroups(options!!)
        }
    }
