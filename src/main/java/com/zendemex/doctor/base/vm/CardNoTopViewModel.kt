package com.zendemex.doctor.base.vm

import androidx.lifecycle.ViewModel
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

/**
 * Both loaders run the request on IO, turn any thrown error into a response, and treat codes 403,
 * 1000, 1001 and 1002 as an expired login.
 */
class CardNoTopViewModel : ViewModel(), IViewModel {
    /*
    * 历史病例列表
    * */
    fun getCaseList(map: Map<String, Any> ?) {
        viewModelScope.launch {
            val responseBean = withContext(Dispatchers.IO) {
                // A failed request does not escape: it becomes the response from
                // apiException.toResponse(), so loading is still cleared.
                val bean = try {
                    Api.recordService().getDoctorRecord(map!!)
                } catch (throwable: Throwable) {
                    Log.e("HealthRequest", "request error", throwable)
                    val apiException = ApiException.from(throwable)
                    var requestParams = ""
                    // Params are serialized only when the map holds entries; a null or empty map
                    // is logged without them.
                    if (!map.isNullOrEmpty()) {
                        val gson = Gson()
                        requestParams = gson.toJson(map)
                    }
                    EventBus.getDefault().post(
                        ZhaoLogEvent(
                            "/zendemex/doctorRecord/getDoctorRecord",
                            requestParams,
                            1000,
                            apiException.message
                        )
                    )

                    return@withContext apiException.toResponse()
                }
                if (bean.result == 403
                    || bean.result == 1001
                    || bean.result == 1000
                    || bean.result == 1002
                ) {
                    LogUtil.e("HealthRequest", "request auth invalid")
                    // 登录态失效
                    CurrentData.getInstance().clear()
                    EventBus.getDefault().post(SystemEvent(1))
                    // Cancelling this scope makes withContext throw on return, so handleResponse
                    // and the LiveData updates below are skipped and loading is not reset.
                    cancel()
                }
                bean
            }
            val result = handleResponse(responseBean)

            loading.postValue(false)
            // A success code with null data still posts null, so observers see one empty state.
            if (result.result == 1 && result.data != null) {
                cardBean.postValue(result.data)
            } else {
                cardBean.postValue(null)
            }

        }
    }
    /*
    * 视频咨询页面视频列表
    * */
    fun getConsultantVideoList(map: Map<String, Any> ?) {
        viewModelScope.launch {
            val responseBean = withContext(Dispatchers.IO) {
                val bean = try {
                    Api.getOrderApi().getVideoList(map!!)
                } catch (throwable: Throwable) {
                    Log.e("HealthRequest", "request error", throwable)
                    val apiException = ApiException.from(throwable)
                    EventBus.getDefault().post(
                        ZhaoLogEvent(
                            "",
                            "",
                            1000,
                            apiException.message
                        )
                    )
                    return@withContext apiException.toResponse()
                }
                if (bean.result == 403
                    || bean.result == 1001
                    || bean.result == 1000
                    || bean.result == 1002
                ) {
                    LogUtil.e("HealthRequest", "request auth invalid")
                    // 登录态失效
                    CurrentData.getInstance().clear()
                    EventBus.getDefault().post(SystemEvent(1))
                    cancel()
                }
                bean
            }
            val result = handleResponse(responseBean)

            loading.postValue(false)
            if (result.result == 1 && result.data != null) {
                cardBean.postValue(result.data)
            }  else  if (result.result == 4000) {
                internet.postValue(false)
            } else {
                cardBean.postValue(null)
            }

        }
    }
}
