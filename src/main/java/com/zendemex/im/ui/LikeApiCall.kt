/*
 * Sends a like through the dig API and returns its ResponseBean. A thrown error other than
 * cancellation is logged, posted as a ZhaoLogEvent carrying logParams (not params) as JSON, and
 * turned into a response. Auth-failure results clear CurrentData, post SystemEvent(1) and cancel
 * the receiver scope, while the bean is still returned.
 */
package com.zendemex.im.ui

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

suspend fun CoroutineScope.likeApiCall(path: String, logParams: Map<*, *>?, params: Map<*, *>?): ResponseBean<*> {
    val bean = try {
        // A null params throws NullPointerException inside the try, so the catch below turns it
        // into an error response.
        Api.digApi().digItem(params!! as Map<String, *>)
    } catch (e: Throwable) {
        // Cancellation propagates unchanged instead of becoming an error response.
        if (e is CancellationException) throw e
        Log.e("HealthRequest", "request error", e)
        val exception = ApiException.from(e)

        (if (logParams.isNullOrEmpty()) {
            ""
        } else {
            Gson().toJson(logParams)
        }).apply {
            EventBus.getDefault().post(ZhaoLogEvent(path, this, 1000, exception.message))
        }
        return exception.toResponse<Long>()
    }
    // Auth failure codes: clear the session and cancel the scope
    if ((bean.result == 403) or (bean.result == 1001) or (bean.result == 1000) or (bean.result == 1002)) {
        LogUtil.e("HealthRequest", "request auth invalid")
        // 停止请求
        CurrentData.getInstance().clear()
        EventBus.getDefault().post(SystemEvent(1))
        cancel()
    }
    return bean
}
