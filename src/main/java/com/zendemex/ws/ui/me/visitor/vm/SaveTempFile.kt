/*
 * Saves an archive draft on the IO dispatcher and posts to saveResult whether the result equals 1.
 * A thrown error other than cancellation is logged, posted as a ZhaoLogEvent with code 1000 and
 * turned into a response. A result of 403, 1000, 1001 or 1002 clears the current account data,
 * posts SystemEvent(1) and cancels the withContext scope.
 */
package com.zendemex.ws.ui.me.visitor.vm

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
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext

suspend fun MyIncomeVisitorViewModel.saveTempFile(params: Map<String, Any>) {
    val urlPath = "/zendemex/doctorRecord/saveArchiveDraft"
    val bean = withContext(Dispatchers.IO) {
        try {
            Api.recordService().saveArchiveDraft(params)
        } catch (throwable: Throwable) {
            // Cancellation is rethrown so the coroutine stops instead of becoming an error
            // response.
            if (throwable is CancellationException) throw throwable
            Log.e("HealthRequest", "request error", throwable)
            val exception = ApiException.from(throwable)
            EventBus.getDefault().post(
                ZhaoLogEvent(
                    urlPath,
                    if (params.isEmpty()) "" else Gson().toJson(params),
                    1000,
                    exception.message
                )
            )
            // Returning from the lambda here skips the also block, so only responses the service
            // actually returned are checked for the auth codes.
            return@withContext exception.toResponse()
        }.also {
            if (it.result == 403
                || it.result == 1000
                || it.result == 1001
                || it.result == 1002
            ) {
                LogUtil.e("HealthRequest", "request auth invalid")
                // 账户信息失效
                CurrentData.getInstance().clear()
                EventBus.getDefault().post(SystemEvent(1))
                cancel()
            }
        }
    }.handleResponse()
    saveResult.postValue(bean.result == 1)
}
