/*
 * Runs the diagnosis keyword search through searchIcd10 on the IO dispatcher and returns its
 * ResponseBean. A thrown error other than cancellation is logged, posted as a ZhaoLogEvent and
 * turned into a response by ApiException. A result code in the login-invalid set clears
 * CurrentData, posts SystemEvent(1) and cancels the coroutine.
 */
package com.zendemex.ws.ui.doctor.vm

import app.consult.prefs.LogUtil
import com.dubmic.basic.bean.ResponseBean
import com.dubmic.basic.log.Log
import com.google.gson.Gson
import com.zendemex.base.bean.SystemEvent
import com.zendemex.base.bean.ZhaoLogEvent
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.api.Api
import com.zendemex.doctor.api.ApiException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

internal suspend fun searchDiagnosisApiCall(
        urlPath: String,
        params: MutableMap<String, Any>?,
        key: String
): ResponseBean<*> = withContext(Dispatchers.IO) {
    val responseBean = try {
        Api.hospitalApi().searchIcd10(key)
    } catch (throwable: Throwable) {
        // Cancellation is rethrown so that it propagates instead of becoming an error response and
        // a log event.
        if (throwable is CancellationException) throw throwable
        Log.e("HealthRequest", "request error", throwable)
        val apiException = ApiException.from(throwable)
        //上报接口出错埋点
        EventBus.getDefault().post(
                ZhaoLogEvent(
                        urlPath,
                        if (params.isNullOrEmpty()) {
                            ""
                        } else {
                            // Params go into the event as JSON only when non-empty. The caller
                            // shown passes null, so this field is "".
                            Gson().toJson(params)
                        }, 1000, apiException.message
                )
        )
        // The error response is returned at once and skips the login check below.
        return@withContext apiException.toResponse()
    }
    //登录失效：清除本地用户数据并通知下线
    if (responseBean.result == 403 || responseBean.result == 1001 || responseBean.result == 1000 || responseBean.result == 1002) {
        LogUtil.e("HealthRequest", "request auth invalid")
        CurrentData.getInstance().clear()
        EventBus.getDefault().post(SystemEvent(1))
        // Cancelling the withContext job makes withContext throw CancellationException instead of
        // returning, so goSearchDiagnosis posts nothing for this call.
        cancel()
    }
    responseBean
}
