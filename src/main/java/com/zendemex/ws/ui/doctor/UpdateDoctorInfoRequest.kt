package com.zendemex.ws.ui.doctor

import app.consult.prefs.LogUtil
import app.core.net.api.ApiClient
import app.core.net.api.HttpRequestException
import com.dubmic.basic.bean.ResponseBean
import com.dubmic.basic.log.Log
import com.zendemex.base.bean.SystemEvent
import com.zendemex.base.bean.ZhaoLogEvent
import com.zendemex.base.dao.CurrentData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import org.greenrobot.eventbus.EventBus

/**
 * 更新医生信息
 */
class UpdateDoctorInfoRequest(
    private val params: Map<String, Any>
) {
    suspend operator fun invoke(
        scope: CoroutineScope
    ): ResponseBean<*> {
        val responseBean: ResponseBean<*> = try {
            ApiClient.Companion.doctorService().updateDoctorInfo(params)
        } catch (throwable: Throwable) {
            Log.e("HealthRequest", "request error", throwable)
            val httpRequestException = HttpRequestException.Companion.from(throwable)
            EventBus.getDefault().post(
                ZhaoLogEvent("","",1000, httpRequestException.message))
            return httpRequestException.toResponse()
        }
        when (responseBean.result) {
            403, 1001, 1000, 1002 -> {
                LogUtil.e("HealthRequest", "request auth invalid")
                CurrentData.getInstance().clear()
                EventBus.getDefault().post(SystemEvent(1))
                scope.cancel()
            }
        }
        return responseBean
    }
}
