/*
 * Runs one complaint lookup for targetId and returns a ResponseBean in every non-cancelled case. A
 * thrown error is logged, reported as a ZhaoLogEvent and turned into an error response. A returned
 * auth-invalid code clears CurrentData, posts SystemEvent(1) and cancels the caller's scope.
 * urlPath and params are used only in the log event.
 */
package com.zendemex.ws.ui.doctor.vm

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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import org.greenrobot.eventbus.EventBus

class InquiryViewModelHasReportApiCall(private val urlPath: String,private val params: Map<String, Any>?, private val targetId: String) {
    suspend operator fun invoke(scope: CoroutineScope):ResponseBean<*>{
        val awaitResponse: ResponseBean<*>
        try {
            awaitResponse = Api.Companion.complainApi().getComplain(targetId)
        } catch (t: Throwable) {
            // Cancellation is rethrown so it keeps stopping the coroutine instead of being turned
            // into an error response.
            if (t is CancellationException) throw t
            Log.e("HealthRequest", "request error", t)
            val responseBean = ApiException.from(t)
            var data = ""
            if (params != null && params.isNotEmpty()) {
                data = Gson().toJson(params)
            }
            EventBus.getDefault().post(ZhaoLogEvent(urlPath, data, 1000, responseBean.message))
            return responseBean.toResponse<Any>()
        }
        // Session is no longer valid: drop the current user and cancel the request scope
        if (awaitResponse.result == 403 || awaitResponse.result == 1001 ||awaitResponse.result == 1000 || awaitResponse.result == 1002) {
            LogUtil.e("HealthRequest", "request auth invalid")
            CurrentData.getInstance().clear()
            EventBus.getDefault().post(SystemEvent(1))
            // The response is still returned here. A caller that passes its withContext scope, as
            // InquiryViewModelHasReport1 does, gets a CancellationException from withContext
            // instead.
            scope.cancel()
        }
        return awaitResponse
    }
}
