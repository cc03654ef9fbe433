/*
 * Sends an archive-save request on the IO dispatcher and returns the service's ResponseBean. A
 * thrown failure is logged, posted as a ZhaoLogEvent on the EventBus and turned into a response
 * through ApiException, so the caller gets a bean instead of an exception. A reply whose result
 * marks the login as invalid clears CurrentData, posts SystemEvent(1) and cancels the block.
 */
package com.zendemex.ws.ui.me.visitor.vm

import com.dubmic.basic.bean.ResponseBean
import com.dubmic.basic.log.Log
import com.google.gson.Gson
import com.zendemex.base.bean.SystemEvent
import com.zendemex.base.bean.ZhaoLogEvent
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.api.Api
import com.zendemex.doctor.api.ApiException
import app.consult.prefs.LogUtil
import kotlinx.coroutines.CancellationException
import org.greenrobot.eventbus.EventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.cancel

suspend fun saveRealFileRequest(archiveParams: Map<String, Any>): ResponseBean<*> {
    // Used only as the path reported in the error event.
    val urlPath = "/zendemex/doctorRecord/saveArchive"
    val params: Map<String, Any>? = null
    return withContext(Dispatchers.IO) {
        val response = try {
            Api.recordService().saveArchive(archiveParams)
        } catch (e: Throwable) {
            // Rethrowing lets coroutine cancellation propagate instead of being logged and
            // reported as a request error.
            if (e is CancellationException) throw e
            Log.e("HealthRequest", "request error", e)
            val exception = ApiException.from(e)
            EventBus.getDefault().post(
                ZhaoLogEvent(
                    urlPath,
                    if (!params.isNullOrEmpty()) Gson().toJson(params) else "",
                    1000,
                    exception.message
                )
            )
            return@withContext exception.toResponse()
        }
        // Login is no longer valid: clear the local session and stop this scope
        if (response.result == 403 ||
            response.result == 1001 ||
            response.result == 1000 ||
            response.result == 1002
        ) {
            LogUtil.e("HealthRequest", "request auth invalid")
            CurrentData.getInstance().clear()
            EventBus.getDefault().post(SystemEvent(1))
            // Cancelling the withContext scope means the caller sees cancellation rather than the
            // response returned below.
            cancel()
        }
        response
    }
}
