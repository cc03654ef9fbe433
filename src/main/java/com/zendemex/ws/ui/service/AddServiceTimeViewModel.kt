/*
 * Backs a screen for managing a doctor's service time slots. Each public method launches one
 * request in viewModelScope, runs the Api.service() call on Dispatchers.IO, passes the response to
 * the inherited handleResponse, and then publishes to a LiveData field. Every call uses the same
 * error path: a thrown exception other than CancellationException is logged, posted as a
 * ZhaoLogEvent and replaced by exception.toResponse(). A result of 403, 1000, 1001 or 1002 logs
 * the user out, posts SystemEvent(1) and cancels. getCalenderList and getOneDayData also switch
 * the inherited loading flag on and off around their requests.
 */
package com.zendemex.ws.ui.service

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.consult.prefs.LogUtil
import com.dubmic.basic.log.Log
import com.zendemex.base.bean.ResponseDataBeanInt
import com.zendemex.base.bean.SystemEvent
import com.zendemex.base.bean.ZhaoLogEvent
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.api.Api
import com.zendemex.doctor.api.ApiException
import com.zendemex.doctor.framework.lifecycle.IRefreshViewModel
import com.zendemex.ws.bean.ConsultParser
import com.zendemex.ws.bean.ServiceOtherModeParser
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

class AddServiceTimeViewModel : IRefreshViewModel<Any>() {

    /**
     * Filled only by getOneDayData. It is replaced only when the handled result is 1 and the data
     * is non-null, so a failed load leaves the previous list in place.
     */
    val oneDayServiceTimeList = MutableLiveData<List<ConsultParser>>()
    /**
     * Filled only by getCalenderList, under the same rule: result 1 and non-null data.
     */
    val serviceTimeList = MutableLiveData<List<ConsultParser>>()
    /** AddServiceTimeActivityPro's names: the date strip (getCalenderList) and the picked day (getOneDayData). */
    val getOneDayServiceTimeList get() = serviceTimeList
    /**
     * Returns the same instance as oneDayServiceTimeList, so observers of either one receive the
     * results of getOneDayData.
     */
    val getServiceTimeList get() = oneDayServiceTimeList
    /**
     * Only ever posted true, after a delete whose handled result is 1. It is never reset here, so
     * each later success posts true again.
     */
    val deleteSuccess = MutableLiveData<Boolean>()
    val serviceList = MutableLiveData<ResponseDataBeanInt<ServiceOtherModeParser>>()
    val saveServiceTimeSuccess = MutableLiveData<Boolean>()


    /**
     * The form map holds only strings. For example, timeId 42 and deleteType 2 give timeId=42 and
     * type=2. doctorId is read from the logged-in user's consultId when this method is called,
     * before the coroutine starts.
     */
    fun deleteTimeData(timeId: Long, deleteType: Int) {
        val map = mutableMapOf<String, String>()
        map["timeId"] = timeId.toString()
        map["doctorId"] = CurrentData.user().memberBean.consultId
        map["type"] = deleteType.toString()
        viewModelScope.launch {
            val bean = withContext(Dispatchers.IO) {
                val response = try {
                    Api.service().deleteServiceTime(map)
                } catch (e: Throwable) {
                    // Rethrown so that cancelling viewModelScope stops the coroutine instead of
                    // being turned into an error response.
                    if (e is CancellationException) throw e
                    Log.e("HealthRequest", "request error", e)
                    val exception = ApiException.from(e)
                    EventBus.getDefault().post(ZhaoLogEvent("", "", 1000, exception.message))
                    return@withContext exception.toResponse()
                }
                // session no longer valid: drop the user and notify the app
                if (response.result == 403 || response.result == 1001 || response.result == 1000
                    || response.result == 1002) {
                    LogUtil.e("HealthRequest", "request auth invalid")
                    CurrentData.user().logout()
                    EventBus.getDefault().post(SystemEvent(1))
                    // cancel() applies to the withContext scope, so withContext throws
                    // CancellationException. The code after it, including handleResponse and the
                    // success check, therefore does not run for an invalid session.
                    cancel()
                }
                response
            }
            // A failed request still reaches handleResponse through exception.toResponse(); only a
            // handled result of 1 posts the flag.
            if (handleResponse(bean).result == 1) {
                deleteSuccess.postValue(true)
            }
        }
    }

    /**
     * duration is passed through unchanged as the only request argument.
     */
    fun getConsultServiceList(duration: String) {
        viewModelScope.launch {
            val response = withContext(Dispatchers.IO) {
                val response = try {
                    Api.service().getServiceItemList(duration)
                } catch (e: Throwable) {
                    if (e is CancellationException) throw e
                    Log.e("HealthRequest", "request error", e)
                    val exception = ApiException.from(e)
                    EventBus.getDefault().post(ZhaoLogEvent("", "", 1000, exception.message))
                    return@withContext exception.toResponse()
                }
                // session no longer valid: drop the user and notify the app
                if (response.result == 403 || response.result == 1001 || response.result == 1000
                    || response.result == 1002) {
                    LogUtil.e("HealthRequest", "request auth invalid")
                    CurrentData.user().logout()
                    EventBus.getDefault().post(SystemEvent(1))
                    cancel()
                }
                response
            }
            val bean = handleResponse(response)
            // Both conditions are needed: a result of 1 with null data posts nothing, and
            // serviceList keeps its previous value.
            if (bean.result == 1 && bean.data != null) {
                serviceList.postValue(bean.data)
            }
        }
    }


    fun getOneDayData(dayTimeStamp: String) {
        // Set on the calling thread before the launch, so observers see loading as soon as the
        // request is asked for.
        loading.postValue(true)
        viewModelScope.launch {
            val response = withContext(Dispatchers.IO) {
                val response = try {
                    Api.service().getWorkPlatformTime(dayTimeStamp)
                } catch (e: Throwable) {
                    if (e is CancellationException) throw e
                    Log.e("HealthRequest", "request error", e)
                    val exception = ApiException.from(e)
                    EventBus.getDefault().post(ZhaoLogEvent("", "", 1000, exception.message))
                    return@withContext exception.toResponse()
                }
                // session no longer valid: drop the user and notify the app
                if (response.result == 403 || response.result == 1001 || response.result == 1000
                    || response.result == 1002) {
                    LogUtil.e("HealthRequest", "request auth invalid")
                    CurrentData.user().logout()
                    EventBus.getDefault().post(SystemEvent(1))
                    cancel()
                }
                response
            }
            val bean = handleResponse(response)
            // Cleared whether or not the result is 1, so a failed load still ends the loading
            // state. The invalid-session path is cancelled before it reaches this step.
            loading.postValue(false)
            if (bean.result == 1 && bean.data != null) {
                oneDayServiceTimeList.postValue(bean.data)
            }
        }
    }


    fun getCalenderList(){
        loading.postValue(true)
        viewModelScope.launch {
            val response = withContext(Dispatchers.IO) {
                val response = try {
                    Api.service().getServiceCalendar()
                } catch (e: Throwable) {
                    if (e is CancellationException) throw e
                    Log.e("HealthRequest", "request error", e)
                    val exception = ApiException.from(e)
                    EventBus.getDefault().post(ZhaoLogEvent("", "", 1000, exception.message))
                    return@withContext exception.toResponse()
                }
                // session no longer valid: drop the user and notify the app
                if (response.result == 403 || response.result == 1001 || response.result == 1000
                    || response.result == 1002) {
                    LogUtil.e("HealthRequest", "request auth invalid")
                    CurrentData.user().logout()
                    EventBus.getDefault().post(SystemEvent(1))
                    cancel()
                }
                response
            }
            val bean = handleResponse(response)
            // Cleared before the result check, just as in getOneDayData.
            loading.postValue(false)
            if (bean.result == 1 && bean.data != null) {
                serviceTimeList.postValue(bean.data)
            }
        }
    }

    /**
     * params goes to the API unchanged; unlike deleteTimeData, no doctorId is added here.
     */
    fun saveServiceTime(params: Map<String, String>) {
        viewModelScope.launch {
            val bean = withContext(Dispatchers.IO) {
                val response = try {
                    Api.service().saveServiceTime(params)
                } catch (e: Throwable) {
                    if (e is CancellationException) throw e
                    Log.e("HealthRequest", "request error", e)
                    val exception = ApiException.from(e)
                    EventBus.getDefault().post(ZhaoLogEvent("", "", 1000, exception.message))
                    return@withContext exception.toResponse()
                }
                // session no longer valid: drop the user and notify the app
                if (response.result == 403 || response.result == 1001 || response.result == 1000
                    || response.result == 1002) {
                    LogUtil.e("HealthRequest", "request auth invalid")
                    CurrentData.user().logout()
                    EventBus.getDefault().post(SystemEvent(1))
                    cancel()
                }
                response
            }
            // saveServiceTimeSuccess, like deleteSuccess, is only ever posted true, and only when
            // the handled result is 1.
            if (handleResponse(bean).result == 1) {
                saveServiceTimeSuccess.postValue(true)
            }
        }
    }


}
