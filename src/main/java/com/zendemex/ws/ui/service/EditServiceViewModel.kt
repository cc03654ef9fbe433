package com.zendemex.ws.ui.service

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.consult.prefs.LogUtil
import com.dubmic.basic.bean.ResponseBean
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

class EditServiceViewModel : IViewModel() {

    /**
     * 获取基础服务项
     */
    private suspend fun getBaseServiceInfoData(
        urlPath: String,
        params: Map<String, Any?>?
    ): ResponseBean<ServiceInfoBean> {
        return withContext(Dispatchers.IO) {
            runCatching {
                // params is not passed to this call. It is used only to build the body of the
                // error log.
                Api.service().getMyStatus()
            }.getOrElse {
                Log.e("HealthRequest", "request error", it)
                val throwable = ApiException.from(it)
                var bodyString = ""
                // Null or empty params are logged as an empty body.
                if (!params.isNullOrEmpty()) {
                    bodyString = Gson().toJson(params)
                }
                EventBus.getDefault().post(
                    ZhaoLogEvent(
                        urlPath,
                        bodyString,
                        1000,
                        throwable.message
                    )
                )
                // The exception is turned into a ResponseBean, so callers get a value rather than
                // a throw.
                return@withContext throwable.toResponse()
            }.let {
                // Only a response the API actually returned gets this check. Failures exit earlier
                // through return@withContext and never get here.
                if (it.result == 403 || it.result == 1001 || it.result == 1000 || it.result == 1002) {
                    LogUtil.e("HealthRequest", "request auth invalid")
                    // Session data is cleared before SystemEvent(1) is posted, so subscribers see
                    // the cleared state.
                    CurrentData.getInstance().clear()
                    EventBus.getDefault().post(SystemEvent(1))
                    // cancel() cancels the withContext job, so withContext throws
                    // CancellationException instead of returning, and the caller does not receive
                    // this response.
                    cancel()
                }
                return@let it
            }
        }
    }

    /**
     * 获取编辑服务项
     */
    private suspend fun getEditServiceData(
        urlPath: String,
        params: Map<String, Any?>?
    ): ResponseBean<ServiceItemBean> {
        return withContext(Dispatchers.IO) {
            runCatching {
                Api.service().getServiceItem(params!!)
            }.getOrElse { exception ->
                Log.e("HealthRequest", "request error", exception)
                val throwable = ApiException.from(exception)
                var bodyString = ""
                if (!params.isNullOrEmpty()) {
                    bodyString = Gson().toJson(params)
                }
                EventBus.getDefault().post(
                    ZhaoLogEvent(
                        urlPath,
                        bodyString,
                        1000,
                        throwable.message
                    )
                )
                return@withContext throwable.toResponse()
            }.let {
                if (it.result == 403 || it.result == 1001 || it.result == 1000 || it.result == 1002) {
                    LogUtil.e("HealthRequest", "request auth invalid")
                    CurrentData.getInstance().clear()
                    EventBus.getDefault().post(SystemEvent(1))
                    cancel()
                }
                return@let it
            }
        }
    }

    /**
     * 编辑保存
     */
    fun editSaveInfo(params: Map<String, Any?>?) {
        viewModelScope.launch {
            val response = withContext(Dispatchers.IO) {
                runCatching {
                    Api.service().saveServiceItem(params!!)
                }.getOrElse {
                    Log.e("HealthRequest", "request error", it)
                    val throwable = ApiException.from(it)
                    // Save failures are logged with an empty path and body.
                    EventBus.getDefault().post(
                        ZhaoLogEvent(
                            "",
                            "",
                            1000,
                            throwable.message
                        )
                    )
                    return@withContext throwable.toResponse()
                }.let {
                    if (it.result == 403 || it.result == 1001 || it.result == 1000 || it.result == 1002) {
                        LogUtil.e("HealthRequest", "request auth invalid")
                        CurrentData.getInstance().clear()
                        EventBus.getDefault().post(SystemEvent(1))
                        // Cancelling here ends the whole launch, so handleResponse and the
                        // LiveData updates below never run for an invalid-auth reply.
                        cancel()
                    }
                    return@let it
                }
            }

            val result = handleResponse(response)
            saveLoading.postValue(false)
            // saveSuccess is set only when the result is 1. saveLoading is reset for every
            // response that reaches this point.
            if (result.result == 1) {
                saveSuccess.postValue(true)
            }
        }
    }

    val saveLoading = MutableLiveData<Boolean>()
    val saveSuccess = MutableLiveData<Boolean>()

}
