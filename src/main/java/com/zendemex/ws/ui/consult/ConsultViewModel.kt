/*
 * Holds a loading flag and the last fetched consult service detail. getConsultServiceDetail runs
 * the request on the IO dispatcher and turns thrown errors into an error response. On an
 * auth-failure result it clears the session, posts a system event and cancels. Otherwise the reply
 * goes through handleResponse, and the detail LiveData receives either the data or null.
 */
package com.zendemex.ws.ui.consult

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.consult.prefs.LogUtil
import com.dubmic.basic.log.Log
import com.zendemex.base.bean.SystemEvent
import com.zendemex.base.bean.ZhaoLogEvent
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.api.Api
import com.zendemex.doctor.api.ApiException
import com.zendemex.doctor.framework.lifecycle.IRefreshViewModel
import com.zendemex.ws.bean.ConsultServiceDetailBean
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

class ConsultViewModel : IRefreshViewModel<Any>() {

    /**
     * A null value means the last fetch gave no usable detail, so observers should treat it as a
     * failure.
     */
    val consultServiceDetail = MutableLiveData<ConsultServiceDetailBean?>()

    /**
     * 获取某个服务详情
     */
    fun getConsultServiceDetail(params: Map<String, String>) {
        // This is set before launch, so observers see loading at once. It is cleared at the end of
        // the block, or just before the auth cancel.
        loading.postValue(true)
        viewModelScope.launch {
            val response = handleResponse(
                withContext(Dispatchers.IO) {
                    val bean = try {
                        Api.service().getConsultOrderDetail(params)
                    } catch (e: Throwable) {
                        // Rethrowing cancellation lets the coroutine stop when its scope ends,
                        // instead of the cancellation being logged and reported as a request
                        // error.
                        if (e is CancellationException) throw e
                        Log.e("HealthRequest", "request error", e)
                        val exception = ApiException.from(e)
                        EventBus.getDefault().post(ZhaoLogEvent("", "", 1000, exception.message))
                        // The error response takes the same result check below as a normal reply.
                        return@withContext exception.toResponse()
                    }
                    // Login expired or rejected: clear the session and notify the app
                    if (bean.result == 403 || bean.result == 1001 || bean.result == 1000
                        || bean.result == 1002
                    ) {
                        LogUtil.e("HealthRequest", "request auth invalid")
                        CurrentData.getInstance().clear()
                        EventBus.getDefault().post(SystemEvent(1))
                        // Cancels this block's job, so withContext throws CancellationException
                        // and nothing after it runs: loading is reset here, and no detail update
                        // happens on an auth failure.
                        loading.postValue(false)
                        cancel()
                    }
                    bean
                }
            )
            // For example, result 1 with data posts the detail. Result 1 with null data, or any
            // other result, posts null and replaces an earlier detail.
            if (response.result == 1 && response.data != null) {
                consultServiceDetail.postValue(response.data)
            } else {
                consultServiceDetail.postValue(null)
            }
            loading.postValue(false)
        }
    }

}
