/*
 * Runs the fee save request and turns every outcome into a ResponseBean rather than a thrown
 * error. Failures are logged, converted through ApiException, posted as a ZhaoLogEvent and
 * returned as a response. A reply whose result is 403, 1000, 1001 or 1002 clears CurrentData,
 * posts SystemEvent(1) and cancels the caller's scope before it is returned.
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import org.greenrobot.eventbus.EventBus

internal class SaveInquiryNewSettingApiCall(
    private val urlPath: String,
    private val params: Map<String, Any>?,
    private val requestParams: Map<String, Any>
) {

    suspend operator fun invoke(scope: CoroutineScope): ResponseBean<*> {
        val bean: ResponseBean<*> = try {
            Api.hospitalApi().saveFee(requestParams)
        } catch (e: Throwable) {
            // Rethrowing cancellation keeps the coroutine stoppable; otherwise the cancellation
            // would be reported as a request error.
            if (e is CancellationException) throw e
            Log.e("HealthRequest", "request error", e)
            // 转换异常
            val apiException = ApiException.from(e)
            // 细节异常追踪日志
            var msg = ""
            // msg stays empty when params is null or empty.
            if (!params.isNullOrEmpty()) {
                msg = Gson().toJson(params)
            }
            EventBus.getDefault().post(
                ZhaoLogEvent(
                    urlPath,
                    msg,
                    1000,
                    apiException.message
                )
            )
            // 返回数据
            return apiException.toResponse<Any>()
        }
        // Session no longer valid: clear it, notify listeners and stop the scope
        if (bean.result == 403
            || bean.result == 1001
            || bean.result == 1000
            || bean.result == 1002
        ) {
            LogUtil.e("HealthRequest", "request auth invalid")
            CurrentData.getInstance().clear()
            EventBus.getDefault().post(SystemEvent(1))
            // Cancelling does not skip the return; the bean still goes back to the caller.
            scope.cancel()
        }
        return bean
    }
}
