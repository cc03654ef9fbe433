/*
 * Loads a doctor's order detail, confirms or refuses the order, and fetches the refusal reason
 * list, publishing each outcome through LiveData for the screen to observe. Every action posts
 * true to loading and launches in viewModelScope. It runs its request through apiCall on the IO
 * dispatcher and then through handleResponse, posts false to loading, and publishes data only when
 * result is 1. apiCall handles thrown errors and the listed result codes for all four requests.
 */
package com.zendemex.ws.ui.order

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dubmic.basic.bean.ResponseBean
import com.dubmic.basic.log.Log
import com.google.gson.Gson
import com.zendemex.base.bean.SystemEvent
import com.zendemex.base.bean.ZhaoLogEvent
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.api.Api
import com.zendemex.doctor.api.ApiException
import com.zendemex.doctor.framework.lifecycle.IRefreshViewModel
import com.zendemex.ws.bean.DoctorOrderDetailBean
import com.zendemex.ws.bean.ServiceOtherModeParser
import app.consult.prefs.LogUtil
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

class DoctorOrderViewModel : IRefreshViewModel<Any>() {
    /**
     * Gets null when result is not 1 or data is missing, so observers must treat null as a failed
     * load.
     */
    val doctorDetailBean = MutableLiveData<DoctorOrderDetailBean>()
    /**
     * Only ever posted true, by both clickConfirmData and refuseData, so the value alone does not
     * tell which action succeeded.
     */
    val dataSuccess = MutableLiveData<Boolean>()
    /**
     * Left unchanged when the request fails or returns no data.
     */
    val reasonList = MutableLiveData<List<ServiceOtherModeParser>>()

    /**
     * 医生端订单详情
     */
    fun getDoctorOrderDetail(orderId: String, businessId: String) {
        val map = mutableMapOf<String, String>()
        map["orderId"] = orderId
        map["businessId"] = businessId
        loading.postValue(true)
        viewModelScope.launch {
            val responseBean = handleResponse(apiCall { Api.hospitalApi().getOrderDetailByDoctor(map) })
            loading.postValue(false)
            if (responseBean.result == 1 && responseBean.data != null) {
                doctorDetailBean.postValue(responseBean.data)
            } else {
                doctorDetailBean.postValue(null)
            }
        }
    }

    /**
     * 确认预约
     */
    fun clickConfirmData(mOrderId: String) {
        val map = mutableMapOf<String, String>()
        map["orderId"] = mOrderId
        loading.postValue(true)
        viewModelScope.launch {
            val responseBean = handleResponse(apiCall { Api.hospitalApi().confirmDoctorGoOrder(map) })
            loading.postValue(false)
            if (responseBean.result == 1) {
                dataSuccess.postValue(true)
            }
        }

    }

    /**
     * 拒绝原因列表
     */
    fun getReasonData() {
        loading.postValue(true)
        viewModelScope.launch {
            val responseBean = handleResponse(apiCall { Api.service().getRefundReason() })
            loading.postValue(false)
            if (responseBean.result == 1 && responseBean.data != null) {
                reasonList.postValue(responseBean.data)
            }
        }
    }

    /**
     * 拒绝预约
     */
    fun refuseData(mOrderId: String, reason: String) {
        val map = mutableMapOf<String, String>()
        map["orderId"] = mOrderId
        map["refundReason"] = reason
        // Sent as a fixed value with every refusal; only the order id and reason text come from
        // the caller.
        map["orderStatus"] = "4"
        loading.postValue(true)
        viewModelScope.launch {
            val responseBean = handleResponse(apiCall { Api.hospitalApi().doctorRefuseOrder(map) })
            loading.postValue(false)
            if (responseBean.result == 1) {
                dataSuccess.postValue(true)
            }
        }

    }

    /**
     * 在 IO 线程执行请求：登录失效时清除当前用户并发出通知，出错时上报日志并转换为失败响应
     */
    private suspend inline fun <T> apiCall(
        urlPath: String = "",
        params: Map<String, Any?>? = null,
        crossinline block: suspend () -> ResponseBean<T>
    ): ResponseBean<T> = withContext(Dispatchers.IO) {
        val bean = try {
            block()
        } catch (e: Throwable) {
            // Rethrown so that cancelling the scope ends the coroutine instead of being logged and
            // turned into a failure response.
            if (e is CancellationException) throw e
            Log.e("HealthRequest", "request error", e)
            val exception = ApiException.from(e)
            // urlPath and params default to empty and no caller in this class passes them, so the
            // posted event carries an empty path and empty parameter string.
            EventBus.getDefault().post(
                ZhaoLogEvent(
                    urlPath,
                    if (params.isNullOrEmpty()) "" else Gson().toJson(params),
                    1000,
                    exception.message
                )
            )
            return@withContext exception.toResponse()
        }
        if (bean.result == 403 || bean.result == 1001 || bean.result == 1000 || bean.result == 1002) {
            LogUtil.e("HealthRequest", "request auth invalid")
            CurrentData.getInstance().clear()
            EventBus.getDefault().post(SystemEvent(1))
            // Cancelling the withContext scope makes the call resume its caller with
            // CancellationException, so the code after apiCall in that launch, including
            // loading.postValue(false), does not run.
            cancel()
        }
        bean
    }
}
