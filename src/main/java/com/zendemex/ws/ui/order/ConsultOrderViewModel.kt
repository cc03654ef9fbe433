package com.zendemex.ws.ui.order

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.dubmic.basic.log.Log
import com.zendemex.base.bean.SystemEvent
import com.zendemex.base.bean.ZhaoLogEvent
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.api.ApiException
import com.zendemex.doctor.bean.ConsultOrPourOrderEnttiy
import com.zendemex.doctor.framework.lifecycle.IRefreshViewModel
import com.zendemex.ws.bean.NewDrOrderDetailParser
import com.zendemex.ws.bean.ServiceOtherModeParser

import app.consult.prefs.LogUtil
import com.zendemex.doctor.api.Api

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

/**
 * Every public method follows the same sequence: post loadingStatus true, run one consultService
 * call on Dispatchers.IO, post loadingStatus false, then publish to a LiveData only when
 * getResult() is 1. Any other result publishes nothing from this class.
 */
class ConsultOrderViewModel : IRefreshViewModel<Any>() {

    val reasonList = MutableLiveData<List<ServiceOtherModeParser>>()
    val drDetailBean = MutableLiveData<NewDrOrderDetailParser>()
    /**
     * refundData, refuseData, modifyServiceTimeData and clickConfirmData all post to this one
     * value, so an observer cannot tell which action succeeded. It is only ever set to true.
     */
    val dataSuccess = MutableLiveData<Boolean>()
    val listenerOrderDetailBean = MutableLiveData<ConsultOrPourOrderEnttiy>()

    /**
     * 退款
     */
    fun refundData(mOrderId: String, reason: String, mTotalPrice: String) {
        // All fields are sent as strings exactly as given. The amount is forwarded from
        // mTotalPrice without parsing or checking.
        val map = mutableMapOf<String, String>()
        map["orderId"] = mOrderId
        map["refundReason"] = reason
        map["amount"] = mTotalPrice

        loading.postValue(true)
        viewModelScope.launch {
            val item = handleResponse(withContext(Dispatchers.IO) {
                val response = try {
                    Api.service().refund(map)
                } catch (e: Throwable) {
                    if (e is CancellationException) throw e
                    Log.e("HealthRequest", "request error", e)
                    val exception = ApiException.from(e)
                    EventBus.getDefault().post(ZhaoLogEvent("", "", 1000, exception.message))
                    // Returning here skips the auth-code check below, so a thrown request error
                    // never logs the user out. The caller only sees the response that ApiException
                    // converts the error into.
                    return@withContext exception.toResponse()
                }
                // the login is no longer valid: clear the session and stop this request
                if (response.getResult() == 403 || response.getResult() == 1001 || response.getResult() == 1000
                    || response.getResult() == 1002
                ) {
                    LogUtil.e("HealthRequest", "request auth invalid")
                    CurrentData.getInstance().clear()
                    EventBus.getDefault().post(SystemEvent(1))
                    // cancel() does not stop this block at once, so the response is still returned
                    // on the next line. When withContext returns, the cancelled scope throws
                    // CancellationException instead. Nothing after it in the launched coroutine
                    // runs: not handleResponse, not the loadingStatus(false) post, not the success
                    // check.
                    cancel()
                }
                response
            })
            loading.postValue(false)

            if (item.getResult() == 1) {
                dataSuccess.postValue(true)
            }
        }
    }

    fun getDrOrderDetail(mOrderId: String) {

        val map = mutableMapOf<String, String>()
        map["orderId"] = mOrderId
        // businessId is a fixed value sent as the string "60601" on every detail request.
        map["businessId"] = 60601.toString()

        loading.postValue(true)
        viewModelScope.launch {
            val item = handleResponse(withContext(Dispatchers.IO) {
                val response = try {
                    Api.service().getSimpleOrderDetail(map)
                } catch (e: Throwable) {
                    if (e is CancellationException) throw e
                    Log.e("HealthRequest", "request error", e)
                    val exception = ApiException.from(e)
                    EventBus.getDefault().post(ZhaoLogEvent("", "", 1000, exception.message))
                    return@withContext exception.toResponse()
                }
                // the login is no longer valid: clear the session and stop this request
                if (response.getResult() == 403 || response.getResult() == 1001 || response.getResult() == 1000
                    || response.getResult() == 1002
                ) {
                    LogUtil.e("HealthRequest", "request auth invalid")
                    CurrentData.getInstance().clear()
                    EventBus.getDefault().post(SystemEvent(1))
                    cancel()
                }
                response
            })
            loading.postValue(false)
            if (item.getResult() == 1) {
                // A success result with null data posts nothing, so observers keep whatever detail
                // they last received.
                item.data?.let {
                    drDetailBean.postValue(it)
                }
            }
        }
    }

    /**
     * 拒绝接单
     */
    fun refuseData(mOrderId: String, reason: String) {
        // Refusal sends its reason under the same refundReason key that refundData uses, plus a
        // fixed orderStatus of "4".
        val map = mutableMapOf<String, String>()
        map["orderId"] = mOrderId
        map["refundReason"] = reason
        map["orderStatus"] = "4"
        loading.postValue(true)
        viewModelScope.launch {
            val item = handleResponse(withContext(Dispatchers.IO) {
                val response = try {
                    Api.service().consultantCancelOrder(map)
                } catch (e: Throwable) {
                    if (e is CancellationException) throw e
                    Log.e("HealthRequest", "request error", e)
                    val exception = ApiException.from(e)
                    EventBus.getDefault().post(ZhaoLogEvent("", "", 1000, exception.message))
                    return@withContext exception.toResponse()
                }
                // the login is no longer valid: clear the session and stop this request
                if (response.getResult() == 403 || response.getResult() == 1001 || response.getResult() == 1000
                    || response.getResult() == 1002
                ) {
                    LogUtil.e("HealthRequest", "request auth invalid")
                    CurrentData.getInstance().clear()
                    EventBus.getDefault().post(SystemEvent(1))
                    cancel()
                }
                response
            })
            loading.postValue(false)

            if (item.getResult() == 1) {
                dataSuccess.postValue(true)
            }
        }
    }

    /**
     * 退款原因
     */

    fun getReasonData() {
        // This request sends no parameters. The reasons returned are published to reasonList for
        // the caller to choose from.
        loading.postValue(true)
        viewModelScope.launch {
            val item = handleResponse(withContext(Dispatchers.IO) {
                val response = try {
                    Api.service().getRefundReason()
                } catch (e: Throwable) {
                    if (e is CancellationException) throw e
                    Log.e("HealthRequest", "request error", e)
                    val exception = ApiException.from(e)
                    EventBus.getDefault().post(ZhaoLogEvent("", "", 1000, exception.message))
                    return@withContext exception.toResponse()
                }
                // the login is no longer valid: clear the session and stop this request
                if (response.getResult() == 403 || response.getResult() == 1001 || response.getResult() == 1000
                    || response.getResult() == 1002
                ) {
                    LogUtil.e("HealthRequest", "request auth invalid")
                    CurrentData.getInstance().clear()
                    EventBus.getDefault().post(SystemEvent(1))
                    cancel()
                }
                response
            })
            loading.postValue(false)
            if (item.getResult() == 1) {
                // A success result with null data leaves reasonList unchanged rather than posting
                // an empty list.
                item.data?.let {
                    reasonList.postValue(it)
                }
            }
        }
    }

    /**
     * 修改服务时间
     *
     */
    fun modifyServiceTimeData(mOrderId: String, timeId: String) {
        val map = mutableMapOf<String, String>()
        map["orderId"] = mOrderId
        map["timeId"] = timeId

        loading.postValue(true)
        viewModelScope.launch {
            val item = handleResponse(withContext(Dispatchers.IO) {
                val response = try {
                    Api.service().updateOrderAppointmentTime(map)
                } catch (e: Throwable) {
                    if (e is CancellationException) throw e
                    Log.e("HealthRequest", "request error", e)
                    val exception = ApiException.from(e)
                    EventBus.getDefault().post(ZhaoLogEvent("", "", 1000, exception.message))
                    return@withContext exception.toResponse()
                }
                // the login is no longer valid: clear the session and stop this request
                if (response.getResult() == 403 || response.getResult() == 1001 || response.getResult() == 1000
                    || response.getResult() == 1002
                ) {
                    LogUtil.e("HealthRequest", "request auth invalid")
                    CurrentData.getInstance().clear()
                    EventBus.getDefault().post(SystemEvent(1))
                    cancel()
                }
                response
            })
            loading.postValue(false)

            if (item.getResult() == 1) {
                dataSuccess.postValue(true)
            }
        }
    }

    fun clickConfirmData(mOrderId: String) {
        val map = mutableMapOf<String, String>()
        map["orderId"] = mOrderId

        loading.postValue(true)
        viewModelScope.launch {
            val item = handleResponse(withContext(Dispatchers.IO) {
                val response = try {
                    Api.service().consultantGoConfirm(map)
                } catch (e: Throwable) {
                    if (e is CancellationException) throw e
                    Log.e("HealthRequest", "request error", e)
                    val exception = ApiException.from(e)
                    EventBus.getDefault().post(ZhaoLogEvent("", "", 1000, exception.message))
                    return@withContext exception.toResponse()
                }
                // the login is no longer valid: clear the session and stop this request
                if (response.getResult() == 403 || response.getResult() == 1001 || response.getResult() == 1000
                    || response.getResult() == 1002
                ) {
                    LogUtil.e("HealthRequest", "request auth invalid")
                    CurrentData.getInstance().clear()
                    EventBus.getDefault().post(SystemEvent(1))
                    cancel()
                }
                response
            })
            loading.postValue(false)

            if (item.getResult() == 1) {
                dataSuccess.postValue(true)
            }
        }
    }

    /**
     * status is forwarded unchanged alongside orderId. The result is published to
     * listenerOrderDetailBean, not drDetailBean.
     */
    fun getListenerOrderDetail(orderId: String, status: String) {
        val map = mutableMapOf<String, String>()
        map["orderId"] = orderId
        map["status"] = status
        loading.postValue(true)

        viewModelScope.launch {
            val item = handleResponse(withContext(Dispatchers.IO) {
                val response = try {
                    Api.service().getDoctorOrderInfo(map)
                } catch (e: Throwable) {
                    if (e is CancellationException) throw e
                    Log.e("HealthRequest", "request error", e)
                    val exception = ApiException.from(e)
                    EventBus.getDefault().post(ZhaoLogEvent("", "", 1000, exception.message))
                    return@withContext exception.toResponse()
                }
                // the login is no longer valid: clear the session and stop this request
                if (response.getResult() == 403 || response.getResult() == 1001 || response.getResult() == 1000
                    || response.getResult() == 1002
                ) {
                    LogUtil.e("HealthRequest", "request auth invalid")
                    CurrentData.getInstance().clear()
                    EventBus.getDefault().post(SystemEvent(1))
                    cancel()
                }
                response
            })
            loading.postValue(false)

            if (item.getResult() == 1) {
                // A success result with null data posts nothing, so listenerOrderDetailBean keeps
                // its previous value.
                item.data?.let {
                    listenerOrderDetailBean.postValue(it)
                }

            }
        }

    }
}
