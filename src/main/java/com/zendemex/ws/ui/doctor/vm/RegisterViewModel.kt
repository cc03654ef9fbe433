/*
 * Loads a patient's registration order detail, sends an accept-or-refuse decision on an order, and
 * fetches a doctor's registration list from the hospital API. Each method builds its parameters on
 * the calling thread, then runs the request on the IO dispatcher inside viewModelScope. A thrown
 * error becomes a response through ApiException and is reported on EventBus as a ZhaoLogEvent with
 * code 1000. A returned response whose result is 403, 1000, 1001 or 1002 clears CurrentData, posts
 * SystemEvent(1) and cancels the request. Observers receive results only through the three
 * LiveData fields.
 */
package com.zendemex.ws.ui.doctor.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.consult.prefs.LogUtil
import com.dubmic.basic.log.Log
import com.google.gson.Gson
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.base.bean.CommonPageBean
import com.zendemex.base.bean.SystemEvent
import com.zendemex.base.bean.ZhaoLogEvent
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.api.Api
import com.zendemex.doctor.api.ApiException
import com.zendemex.doctor.framework.lifecycle.IRefreshViewModel
import com.zendemex.ws.bean.DoctorRegisterDetailBean
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

class RegisterViewModel : IRefreshViewModel<Any>() {
    /**
     * Receives whatever data the detail request returns.
     */
    val registerDetail = MutableLiveData<DoctorRegisterDetailBean>()
    /**
     * Holds the returned data only when the response result is 1; any other result posts false.
     */
    val confirmResult = MutableLiveData<Boolean>()
    /**
     * Holds one page of list data from getRegisterList.
     */
    val cardBean = MutableLiveData<CommonPageBean<CommonCardBean<Any>>>()

    /**
     * 获取病人挂号单详情
     */
    fun getDoctorRegisterDetail(orderId: Long) {
        val urlParams = HashMap<String, String>(1).apply {
            // The id is sent as its decimal string, so 42 becomes "42".
            put("orderId", orderId.toString() + "")
        }
        // The loading flag is raised before launching and cleared only after the response has been
        // handled.
        loading.postValue(true)
        viewModelScope.launch {
            val response = withContext(Dispatchers.IO) {
                try {
                    Api.hospitalApi().getRegistrationOrderByOrderId(urlParams)
                } catch (th: Throwable) {
                    // Rethrowing keeps the coroutine's cancellation working, so it is not turned
                    // into an error response.
                    if (th is CancellationException) throw th
                    Log.e("HealthRequest", "request error", th)
                    // failed requests are reported and returned without the auth check
                    return@withContext ApiException.from(th)
                        .also {
                            EventBus.getDefault().post(
                                ZhaoLogEvent(
                                    "/hospital/registration/getRegistrationOrderByOrderId",
                                    if (urlParams.isNotEmpty()) Gson().toJson(urlParams) else "",
                                    1000,
                                    it.message
                                )
                            )
                        }
                        .toResponse()
                }.also {
                    // session no longer valid: clear it and notify
                    if (it.result == 403
                        || it.result == 1001
                        || it.result == 1000
                        || it.result == 1002
                    ) {
                        LogUtil.e("HealthRequest", "request auth invalid")
                        CurrentData.getInstance().clear()
                        EventBus.getDefault().post(SystemEvent(1))
                        // The receiver here is the withContext scope. Cancelling it makes
                        // withContext throw CancellationException, so nothing after it in the
                        // launch block runs and no LiveData is updated.
                        this.cancel()
                    }
                }
            }
            val result = response.handleResponse()
            loading.postValue(false)
            registerDetail.postValue(result.data)
        }
    }

    /**
     * 确认挂号信息
     */
    fun confirmRegisterOrderTime(params: HashMap<String, String>) {
        loading.postValue(true)
        viewModelScope.launch {
            val response = withContext(Dispatchers.IO) {
                try {
                    Api.hospitalApi().acceptOrRefuseRegistration(params)
                } catch (th: Throwable) {
                    if (th is CancellationException) throw th
                    Log.e("HealthRequest", "request error", th)
                    // failed requests are reported and returned without the auth check
                    return@withContext ApiException.from(th)
                        .also {
                            EventBus.getDefault().post(
                                ZhaoLogEvent(
                                    "/hospital/registration/acceptOrRefuseRegistrationOrder",
                                    if (params.isNotEmpty()) Gson().toJson(params) else "",
                                    1000,
                                    it.message
                                )
                            )
                        }
                        .toResponse()
                }.also {
                    // session no longer valid: clear it and notify
                    if (it.result == 403
                        || it.result == 1001
                        || it.result == 1000
                        || it.result == 1002
                    ) {
                        LogUtil.e("HealthRequest", "request auth invalid")
                        CurrentData.getInstance().clear()
                        EventBus.getDefault().post(SystemEvent(1))
                        // As in the detail request, this cancel ends the launch before loading is
                        // cleared or confirmResult is posted.
                        this.cancel()
                    }
                }
            }
            val result = response.handleResponse()
            loading.postValue(false)
            // A result of 1 is the only case that forwards the server's data. For example, a
            // result of 0 posts false, even if data was present.
            if (result.result == 1) {
                confirmResult.postValue(result.data)
            } else {
                confirmResult.postValue(false)
            }
        }
    }

    /**
     * 挂号单列表
     */
    fun getRegisterList(status: Int, cursor: Long?) {
        // The capacity of 3 matches the most keys this method adds: orderStatus, cursor and
        // doctorId.
        val params = HashMap<String, Any>(3)
        params["orderStatus"] = status.toString() + ""
        // With a null cursor the key is left out. With cursor 120, "120" is sent.
        if (cursor != null) {
            params["cursor"] = cursor.toString() + ""
        }
        CurrentData.user().memberBean?.newDoctorId?.let {
            // Blank ids and the literal string "null" are skipped, so in those cases the request
            // carries no doctorId.
            if (it.isNotEmpty() && it != "null") {
                params["doctorId"] = it
            }
        }
        // Unlike the other two methods, this one raises no flag before the request. It only clears
        // refreshing once a response has been handled.
        viewModelScope.launch {
            val response = withContext(Dispatchers.IO) {
                try {
                    Api.hospitalApi().getRegistrationByDoctorId(params)
                } catch (th: Throwable) {
                    if (th is CancellationException) throw th
                    Log.e("HealthRequest", "request error", th)
                    // failed requests are reported and returned without the auth check
                    return@withContext ApiException.from(th)
                        .also {
                            EventBus.getDefault().post(
                                ZhaoLogEvent(
                                    "/hospital/registration/getRegistrationByDoctorId",
                                    if (params.isNotEmpty()) Gson().toJson(params) else "",
                                    1000,
                                    it.message
                                )
                            )
                        }
                        .toResponse()
                }.also {
                    // session no longer valid: clear it and notify
                    if (it.result == 403
                        || it.result == 1001
                        || it.result == 1000
                        || it.result == 1002
                    ) {
                        LogUtil.e("HealthRequest", "request auth invalid")
                        CurrentData.getInstance().clear()
                        EventBus.getDefault().post(SystemEvent(1))
                        // On an auth-invalid result this cancel skips the lines below, so
                        // refreshing is not cleared and cardBean is not posted.
                        this.cancel()
                    }
                }
            }
            val result = response.handleResponse()
            refreshing.postValue(false)
            cardBean.postValue(result.data)
        }
    }
}
