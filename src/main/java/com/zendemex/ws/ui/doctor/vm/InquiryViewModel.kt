package com.zendemex.ws.ui.doctor.vm

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.consult.prefs.LogUtil
import com.dubmic.basic.log.Log
import com.google.gson.Gson
import com.zendemex.base.bean.SystemEvent
import com.zendemex.base.bean.ZhaoLogEvent
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.api.Api
import com.zendemex.doctor.api.ApiException
import com.zendemex.doctor.framework.vm.IViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

class InquiryViewModel: IViewModel() {

    val orderIdBean = MutableLiveData<String>()

    @SuppressLint("CheckResult")
    fun findOrderId(targetId: String) {
        viewModelScope.launch {
            val response = withContext(Dispatchers.IO) {
                val result = try {
                    Api.doctorApi().getInProgressOrderByDoctor(targetId)
                } catch (e: Throwable) {
                    Log.e("HealthRequest", "request error", e)
                    val exception = ApiException.from(e)
                    EventBus.getDefault().post(ZhaoLogEvent("", "", 1000, exception.message))
                    // Returning early skips the auth check below, so only a server reply can clear
                    // the session.
                    return@withContext exception.toResponse()
                }
                // Login is no longer valid: drop the session and stop this request
                if (result.result == 403 || result.result == 1001 || result.result == 1000
                    || result.result == 1002) {
                    LogUtil.e("HealthRequest", "request auth invalid")
                    CurrentData.getInstance().clear()
                    EventBus.getDefault().post(SystemEvent(1))
                    // Cancelling the withContext scope makes withContext throw
                    // CancellationException, so nothing after it runs and orderIdBean gets no
                    // value, not even null.
                    cancel()
                }
                result
            }
            val bean = handleResult(response)
            if (bean.data != null && bean.result == 1) {
                orderIdBean.postValue(bean.data)
            } else {
                // A failed request, an error code or empty data all post null, so observers must
                // handle null.
                orderIdBean.postValue(null)
            }
        }
    }

    /**
     * 医生端接口请求上报本地
     */
    @SuppressLint("CheckResult")
    fun findOrderId2(
        targetId: String,
        urlPath: String,
        params: MutableMap<String, Any>? = null
    ) {
        viewModelScope.launch {
            val response = withContext(Dispatchers.IO) {
                val result = try {
                    Api.doctorApi().getInProgressOrderByDoctor(targetId)
                } catch (e: Throwable) {
                    Log.e("HealthRequest", "request error", e)
                    val exception = ApiException.from(e)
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
                // Login is no longer valid: drop the session and stop this request
                if (result.result == 403 || result.result == 1001 || result.result == 1000
                    || result.result == 1002) {
                    LogUtil.e("HealthRequest", "request auth invalid")
                    CurrentData.getInstance().clear()
                    EventBus.getDefault().post(SystemEvent(1))
                    cancel()
                }
                result
            }
            // This runs only when no auth code was seen, because the cancel above throws first.
            val bean = handleResult(response)
            if (bean.data != null && bean.result == 1) {
                orderIdBean.postValue(bean.data)
            } else {
                orderIdBean.postValue(null)
            }
        }
    }

    @SuppressLint("CheckResult")
    fun additionalMaterials(
        params: MutableMap<String, Any>
    ) {
        viewModelScope.launch {
            val response = withContext(Dispatchers.IO) {
                val result = try {
                    Api.doctorApi().informPatientUpdateData(params)
                } catch (e: Throwable) {
                    Log.e("HealthRequest", "request error", e)
                    val exception = ApiException.from(e)
                    EventBus.getDefault().post(ZhaoLogEvent("", "", 1000, exception.message))
                    return@withContext exception.toResponse()
                }
                // Login is no longer valid: drop the session and stop this request
                if (result.result == 403 || result.result == 1001 || result.result == 1000
                    || result.result == 1002) {
                    LogUtil.e("HealthRequest", "request auth invalid")
                    CurrentData.getInstance().clear()
                    EventBus.getDefault().post(SystemEvent(1))
                    cancel()
                }
                result
            }
            val bean = handleResult(response)
            if (bean.data != null && bean.result == 1) {
                // The toast shows only when data is true; false or a failed request gives no
                // feedback.
                if (bean.data) {
                    uiEvent.toastEvent.postValue("您已发送补充资料提醒")
                }
            }
        }
    }

}
