/*
 * Fetches a doctor's brief info and publishes it through doctorData. The request runs on the IO
 * dispatcher inside viewModelScope. A thrown error is turned into a response and reported on the
 * EventBus. Certain result codes clear the current user and post a system event. Only a response
 * whose result is 1 with non-null data reaches the LiveData.
 */
package com.zendemex.doctor.video.vm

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
import com.zendemex.doctor.bean.ConsultantSimpleBean
import com.zendemex.doctor.vm.FollowViewModel
import app.consult.prefs.LogUtil
import kotlinx.coroutines.CancellationException
import org.greenrobot.eventbus.EventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VideoListViewModel : FollowViewModel() {
    /**
     * Set only on success, so observers see nothing new after a failure or an empty id.
     */
    val doctorData = MutableLiveData<ConsultantSimpleBean>()

    /**
     * 获取简略的医生信息
     */
    fun getDoctorSimpleInfo(doctorId: String?) {
        // A null or empty id skips the request, and doctorData keeps its previous value.
        if (doctorId.isNullOrEmpty()) {
            return
        }
        viewModelScope.launch {
            val urlPath = ""
            val params: Map<String, Any>? = null
            val bean: ResponseBean<ConsultantSimpleBean> = withContext(Dispatchers.IO) {
                val response = try {
                    Api.hospitalApi().getConsultantInfo(doctorId)
                } catch (e: Throwable) {
                    // Rethrowing keeps cancellation, such as the ViewModel being cleared, from
                    // being logged and turned into an error response.
                    if (e is CancellationException) throw e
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
                    // The error response skips the auth check below and still goes through
                    // checkResponse.
                    return@withContext exception.toResponse()
                }
                // Auth is no longer valid: drop the current user and stop this request
                if (response.result == 403 || response.result == 1001 || response.result == 1000
                    || response.result == 1002
                ) {
                    LogUtil.e("HealthRequest", "request auth invalid")
                    CurrentData.getInstance().clear()
                    EventBus.getDefault().post(SystemEvent(1))
                    // Cancelling this block's scope makes withContext end in cancellation, so
                    // checkResponse and the LiveData update never run.
                    cancel()
                }
                response
            }
            val data = checkResponse(bean)
            if (data.result == 1 && data.data != null) {
                // postValue is used because it can be called from any thread, and data.data was
                // null-checked just above.
                doctorData.postValue(data.data!!)
            }
        }
    }

}
