/*
 * Calls sendFeedback with the params of its CancelAccountLoad and returns a ResponseBean. Thrown
 * errors are logged, posted as a ZhaoLogEvent and turned into a response by ApiException. Results
 * 403, 1000, 1001 or 1002 clear CurrentData, post SystemEvent(1) and cancel the caller's scope.
 */
package com.zendemex.ws.ui.doctor

import app.consult.prefs.LogUtil
import com.zendemex.doctor.api.ApiException
import com.zendemex.doctor.api.Api
import com.dubmic.basic.bean.ResponseBean
import com.dubmic.basic.log.Log
import com.zendemex.base.bean.SystemEvent
import com.zendemex.base.bean.ZhaoLogEvent
import com.zendemex.base.dao.CurrentData
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import org.greenrobot.eventbus.EventBus

class CancelAccountRequest(private val load: CancelAccountLoad) {

    suspend fun invokeSuspend(scope: CoroutineScope) : ResponseBean<*>{
        val result = try {
            val request = Api.hospitalApi()
            request.sendFeedback(load.params)
        } catch (throwable: Throwable) {
            // Cancellation is rethrown so it is not turned into an error response.
            if (throwable is CancellationException) throw throwable
            Log.e("HealthRequest", "request error", throwable)
            //对异常进行处理
            val exception = ApiException.from(throwable)
            //发送通知
            EventBus.getDefault().post(ZhaoLogEvent("", "", 1000, exception.message))
            return exception.toResponse<Any>()
        }

        if (result.result == 403 || result.result == 1001 || result.result == 1000 || result.result == 1002) {
            LogUtil.e("HealthRequest", "request auth invalid")
            //清除用户缓存数据
            CurrentData.getInstance().clear()
            //发送未登录通知
            EventBus.getDefault().post(SystemEvent(1))
            // Cancelling the withContext scope from CancelAccountLoad makes that withContext throw
            // CancellationException, so CancelAccountLoad never reads the result returned below.
            scope.cancel()
        }

        return result
    }

}
