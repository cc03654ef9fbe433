package com.zendemex.doctor.base.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dubmic.basic.log.Log
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.base.bean.CommonPageBean
import com.zendemex.base.bean.SystemEvent
import com.zendemex.base.bean.ZhaoLogEvent
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.api.Api
import com.zendemex.doctor.api.ApiException
import com.zendemex.doctor.api.apiCall
import com.zendemex.doctor.framework.lifecycle.IRefreshViewModel
import com.zendemex.ws.bean.FilterParser
import app.consult.prefs.LogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

class CardNoTopViewModel : IRefreshViewModel<Any>() {

    val cardBean = MutableLiveData<CommonPageBean<CommonCardBean<Any>>>()

    /**
     * Tab loaders flag loading and list loaders flag refreshing. All run in viewModelScope, so
     * they are cancelled when the ViewModel is cleared.
     */
    fun getOrderTab(params: HashMap<String, String>) {
        loading.postValue(true)
        viewModelScope.launch{
            loadOrderTab(this@CardNoTopViewModel,params)
        }
    }

    fun getConsultantVideoList(params: Map<String, String>) {
        loading.postValue(true)
        viewModelScope.launch{
            loadConsultantVideoList(this@CardNoTopViewModel,params)
        }
    }

    fun getDoctorOrderList(params: Map<String, String>) {
        refreshing.postValue(true)
        viewModelScope.launch{
            loadDoctorOrderList(this@CardNoTopViewModel,params)
        }
    }

    val internet = MutableLiveData<Boolean>()

    fun getIncomeVisitorList(params: Map<String, String>) {
        refreshing.postValue(true)
        viewModelScope.launch{
            loadIncomeVisitorList(this@CardNoTopViewModel,params)
        }
    }

    fun getMyConsultTab(params: HashMap<String, String>) {
        loading.postValue(true)
        viewModelScope.launch{
            loadMyConsultTab(this@CardNoTopViewModel,params)
        }
    }

    fun getMyConsultList(params: Map<String, String>) {
        refreshing.postValue(true)
        viewModelScope.launch{
            loadMyConsultList(this@CardNoTopViewModel,params)
        }
    }


    val orderFilterList = MutableLiveData<List<FilterParser>>()

    fun getOrderFilterItems() {
        viewModelScope.launch {
            // The network call runs on the IO dispatcher; results are posted from the launched
            // coroutine.
            val result = withContext(Dispatchers.IO) {
                apiCall("", null)
            }
            val bean = handleResponse(result)
            if (bean.result == 1 && bean.data != null) {
                orderFilterList.postValue(bean.data)
            } else {
                // Posting null on failure lets observers tell a failed load apart from no update.
                orderFilterList.postValue(null)
            }
        }
    }

    fun getMyInquiryList(params: Map<String, String>) {
        refreshing.postValue(true)
        viewModelScope.launch {
            loadMyInquiryList(this@CardNoTopViewModel,params)
        }
    }

    fun getBillList(params: Map<String, String>) {
        refreshing.postValue(true)
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                val bean = try {
                    Api.getOrderApi().getAccountDetailList(params)
                } catch (e: Throwable) {
                    Log.e("HealthRequest", "request error", e)
                    val exception = ApiException.from(e)
                    // Every request failure is also reported as a log event with code 1000 and the
                    // exception message.
                    EventBus.getDefault().post(
                        ZhaoLogEvent("", "", 1000, exception.message)
                    )
                    // Turning the failure into a response lets it go through handleResponse below
                    // like a server reply, rather than escaping the launched coroutine.
                    return@withContext exception.toResponse()
                }
                // Login is no longer valid: clear the stored session, notify listeners and stop this request
                if (bean.result == 403 || bean.result == 1001 || bean.result == 1000 || bean.result == 1002) {
                    LogUtil.e("HealthRequest", "request auth invalid")
                    CurrentData.getInstance().clear()
                    EventBus.getDefault().post(SystemEvent(1))
                    // Cancelling the withContext scope makes withContext throw
                    // CancellationException, so handleResponse and the posts below never run for
                    // this call.
                    cancel()
                }
                bean
            }
            val bean = handleResponse(result)
            // Cleared before posting data, whether the response succeeded or not.
            refreshing.postValue(false)
            if (bean.result == 1 && bean.data != null) {
                cardBean.postValue(bean.data)
            } else {
                // Null tells observers the request failed or returned no data.
                cardBean.postValue(null)
            }
        }
    }


    fun getMyInquiryTab(params: HashMap<String, String>) {
        loading.postValue(true)
        viewModelScope.launch{
            loadMyInquiryTab(this@CardNoTopViewModel,params)
        }
    }

    fun getCaseList(params: Map<String, String>) {
        refreshing.postValue(true)
        viewModelScope.launch{
            loadCaseList(this@CardNoTopViewModel,params)
        }
    }

}
