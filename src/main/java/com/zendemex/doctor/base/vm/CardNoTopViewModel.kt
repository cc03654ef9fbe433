/*
 * Loads card pages, tabs and filter options for doctor-side list screens and exposes them as
 * LiveData. Each public get method raises the loading or refreshing flag, launches on
 * viewModelScope and calls a private loader or inline block that runs one request on the IO
 * dispatcher. A thrown error becomes an error response and is logged over EventBus, and the result
 * is passed through handleResponse. A result of 1 with data is posted to cardBean, which all the
 * list, tab and bill requests here share, and any other outcome posts null. A result of 403, 1000,
 * 1001 or 1002 clears CurrentData, posts SystemEvent(1) and cancels, so neither cardBean nor the
 * raised flag is updated.
 */
package com.zendemex.doctor.base.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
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
import com.zendemex.ws.bean.FilterParser
import app.consult.prefs.LogUtil
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

/**
 * Tab and video requests signal progress through loading, while list, case and bill requests use
 * refreshing; the filter request sets neither.
 */
class CardNoTopViewModel : IRefreshViewModel<Any>() {

    /**
     * One output for every page, tab and bill result. Whichever request finishes last overwrites
     * what an earlier one posted, and null means that request did not return result 1 with data.
     */
    val cardBean = MutableLiveData<CommonPageBean<CommonCardBean<Any>>>()

    fun getOrderTab(params: HashMap<String, String>) {
        loading.postValue(true)
        viewModelScope.launch{
            // The caller's String map is copied into a new HashMap<String, Any>, widening the
            // value type; the caller's own map object is not passed on.
            loadOrderTab(HashMap<String, Any>(params))
        }
    }

    fun getConsultantVideoList(params: Map<String, String>) {
        loading.postValue(true)
        viewModelScope.launch{
            loadConsultantVideoList(params)
        }
    }

    fun getDoctorOrderList(params: Map<String, String>) {
        // Doctor orders are treated as a list refresh, so the refreshing flag is raised rather
        // than loading.
        refreshing.postValue(true)
        viewModelScope.launch{
            loadDoctorOrderList(params)
        }
    }

    /**
     * Only the video-list loader writes this, and only the value false, when its handled result is
     * 4000; nothing here posts true.
     */
    val internet = MutableLiveData<Boolean>()

    fun getIncomeVisitorList(params: Map<String, String>) {
        refreshing.postValue(true)
        viewModelScope.launch{
            loadIncomeVisitorList(params)
        }
    }

    fun getMyConsultTab(params: HashMap<String, String>) {
        loading.postValue(true)
        viewModelScope.launch{
            loadMyConsultTab(params)
        }
    }

    fun getMyConsultList(params: Map<String, String>) {
        refreshing.postValue(true)
        viewModelScope.launch{
            loadMyConsultList(params)
        }
    }


    /**
     * Kept apart from cardBean, so filter options never overwrite a loaded page.
     */
    val orderFilterList = MutableLiveData<List<FilterParser>>()

    fun getOrderFilterItems() {
        viewModelScope.launch {
            // Unlike the other requests, this one sets no progress flag and has no try/catch or
            // session check here; whatever orderFilterItemsCall returns goes straight to
            // handleResponse.
            val result = withContext(Dispatchers.IO) {
                orderFilterItemsCall<List<FilterParser>>("", null)
            }
            val bean = handleResponse(result)
            // Result 1 without data and any other result code both post null, so observers cannot
            // tell an empty answer from a failure.
            if (bean.result == 1 && bean.data != null) {
                orderFilterList.postValue(bean.data)
            } else {
                orderFilterList.postValue(null)
            }
        }
    }

    fun getMyInquiryList(params: Map<String, String>) {
        refreshing.postValue(true)
        viewModelScope.launch {
            loadMyInquiryList(params)
        }
    }

    fun getBillList(params: Map<String, String>) {
        refreshing.postValue(true)
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                // The same request pattern as the private loaders, written inline; its error log
                // carries neither a url nor params.
                val bean = try {
                    Api.getOrderApi().getAccountDetailList(params)
                } catch (e: Throwable) {
                    // Cancellation is rethrown rather than turned into an error response, so
                    // clearing the ViewModel stops the work instead of posting a failure.
                    if (e is CancellationException) throw e
                    Log.e("HealthRequest", "request error", e)
                    val exception = ApiException.from(e)
                    EventBus.getDefault().post(
                        ZhaoLogEvent("", "", 1000, exception.message)
                    )
                    return@withContext exception.toResponse()
                }
                // Login is no longer valid: clear the stored session, notify listeners and stop this request
                if (bean.result == 403 || bean.result == 1001 || bean.result == 1000 || bean.result == 1002) {
                    LogUtil.e("HealthRequest", "request auth invalid")
                    CurrentData.getInstance().clear()
                    EventBus.getDefault().post(SystemEvent(1))
                    cancel()
                }
                bean
            }
            val bean = handleResponse(result)
            refreshing.postValue(false)
            // For example, result 1 with a page posts that page, while result 1 with null data or
            // result 500 posts null.
            if (bean.result == 1 && bean.data != null) {
                cardBean.postValue(bean.data)
            } else {
                cardBean.postValue(null)
            }
        }
    }


    fun getMyInquiryTab(params: HashMap<String, String>) {
        loading.postValue(true)
        viewModelScope.launch{
            loadMyInquiryTab(params)
        }
    }

    fun getCaseList(params: Map<String, String>) {
        refreshing.postValue(true)
        viewModelScope.launch{
            loadCaseList(params)
        }
    }

    private suspend fun loadCaseList(map: Map<String, String>) {
            // The whole request, including error conversion and the session check, runs on
            // Dispatchers.IO; only the posting after it happens back on the launching coroutine.
            val responseBean = withContext(Dispatchers.IO) {
                // A failed request does not escape: it becomes the response from
                // apiException.toResponse(), so the refreshing flag is still cleared.
                val bean = try {
                    Api.recordService().getDoctorRecord(map!!)
                } catch (throwable: Throwable) {
                    if (throwable is CancellationException) throw throwable
                    Log.e("HealthRequest", "request error", throwable)
                    val apiException = ApiException.from(throwable)
                    var requestParams = ""
                    // Params are serialized only when the map holds entries; an empty map
                    // is logged without them.
                    if (!map.isNullOrEmpty()) {
                        val gson = Gson()
                        requestParams = gson.toJson(map)
                    }
                    // Unlike the other loaders, this log event names the endpoint path and, when
                    // present, the JSON of the request params.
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
                // For example, result 1001 takes this branch: the stored session is cleared and
                // SystemEvent(1) is posted before cancel().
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
                    // and the LiveData updates below are skipped and the flag is not reset.
                    cancel()
                }
                bean
            }
            // This only runs when the block returned normally, either a server response outside
            // the four expired-login codes or a converted error.
            val result = handleResponse(responseBean)

            refreshing.postValue(false)
            if (result.result == 1 && result.data != null) {
                cardBean.postValue(result.data)
            } else {
                cardBean.postValue(null)
            }
    }

    /*
    * 视频咨询页面视频列表
    * */
    private suspend fun loadConsultantVideoList(map: Map<String, String>) {
            // The error log for the video list sends empty url and params fields, like the inquiry
            // and bill requests.
            val responseBean = withContext(Dispatchers.IO) {
                val bean = try {
                    Api.getOrderApi().getVideoList(map!!)
                } catch (throwable: Throwable) {
                    if (throwable is CancellationException) throw throwable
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

            // The loading flag is lowered here because getConsultantVideoList raised loading, not
            // refreshing.
            loading.postValue(false)
            if (result.result == 1 && result.data != null) {
                cardBean.postValue(result.data)
            }  else  if (result.result == 4000) {
                internet.postValue(false)
            } else {
                cardBean.postValue(null)
            }
    }

    private suspend fun loadMyConsultList(map: Map<String, String>) {
            // The error log of this request carries no url and no params
            val urlPath = ""
            val params: Map<String, Any?>? = null
            // Both params and urlPath are fixed locals, so this catch block always logs the same
            // empty fields whatever map was requested.
            val cardResponseBean = withContext(Dispatchers.IO) {
                val response = try {
                    Api.getOrderApi().getMyConsultServiceCards(map)
                } catch (e: Throwable) {
                    if (e is CancellationException) throw e
                    Log.e("HealthRequest", "request error", e)
                    val apiException = ApiException.from(e)
                    val param = if (params == null || params.isEmpty()) "" else Gson().toJson(params)

                    EventBus.getDefault().post(
                        ZhaoLogEvent(
                            urlPath,
                            param,
                            1000,
                            apiException.message
                        )
                    )
                    return@withContext apiException.toResponse()
                }
                // The server response is returned unchanged unless it carries one of the
                // expired-login codes.
                if (response.result == 403 || response.result == 1001 || response.result == 1000 || response.result == 1002) {
                    LogUtil.e("HealthRequest", "request auth invalid")
                    CurrentData.getInstance().clear()
                    EventBus.getDefault().post(SystemEvent(1))
                    cancel()
                }
                response
            }
            val responseBean = handleResponse(cardResponseBean)
            refreshing.postValue(false)
            if (responseBean.result == 1 && responseBean.data != null) {
                cardBean.postValue(responseBean.data)
            } else {
                cardBean.postValue(null)
            }
    }

    private suspend fun loadMyConsultTab(hashMap: HashMap<String, String>) {
            // The error log of this request carries no url and no params
            val urlPath = ""
            val params: Map<String, Any?>? = null
            val tabResponse = withContext(Dispatchers.IO) {
                val response = try {
                    // The tab request goes to the same order API as the consult list, but its
                    // result lands in the same cardBean.
                    Api.getOrderApi().getMyConsultServiceTabs(hashMap)
                } catch (e: Throwable) {
                    if (e is CancellationException) throw e
                    Log.e("HealthRequest", "request error", e)
                    val apiException = ApiException.from(e)
                    val param = if (params == null || params.isEmpty()) "" else Gson().toJson(params)

                    EventBus.getDefault().post(
                        ZhaoLogEvent(
                            urlPath,
                            param,
                            1000,
                            apiException.message
                        )
                    )
                    return@withContext apiException.toResponse()
                }
                // Same expired-login handling as loadMyConsultList: after cancel() no tab result
                // and no loading flag are posted.
                if (response.result == 403 || response.result == 1001 || response.result == 1000 || response.result == 1002) {
                    LogUtil.e("HealthRequest", "request auth invalid")
                    CurrentData.getInstance().clear()
                    EventBus.getDefault().post(SystemEvent(1))
                    cancel()
                }
                response
            }
            val tabResponseBean = handleResponse(tabResponse)
            // Loading is lowered, matching the flag that getMyConsultTab raised.
            loading.postValue(false)
            if (tabResponseBean.result == 1 && tabResponseBean.data != null) {
                // Tab data is posted into cardBean too, so a tab result replaces any list page
                // posted earlier.
                cardBean.postValue(tabResponseBean.data)
            } else {
                cardBean.postValue(null)
            }
    }

    private suspend fun loadMyInquiryList(params: Map<String, String>) {
            // The withContext block is passed directly into handleResponse; the flow is otherwise
            // the same as the loaders above.
            val response = handleResponse(withContext(Dispatchers.IO) {
                val bean = try {
                    Api.getOrderApi().getInterrogationList (params)
                } catch (e: Throwable) {
                    if (e is CancellationException) throw e
                    Log.e("HealthRequest", "request error", e)
                    val exception = ApiException.from(e)
                    EventBus.getDefault().post(ZhaoLogEvent("", "", 1000, exception.message))
                    return@withContext exception.toResponse()
                }
                //授权失效: 清除登录数据并取消请求
                if (bean.result == 403 || bean.result == 1001 || bean.result == 1000 || bean.result == 1002) {
                    LogUtil.e("HealthRequest", "request auth invalid")
                    CurrentData.getInstance().clear()
                    EventBus.getDefault().post(SystemEvent(1))
                    cancel()
                }
                bean
            })
            // Only reached when the request was not cancelled for an expired login, so refreshing
            // stays raised in that case.
            refreshing.postValue(false)
            if (response.result == 1 && response.data != null) {
                cardBean.postValue(response.data)
            }else{
                cardBean.postValue(null)
            }
    }

    //获取我的问诊的tab
    private suspend fun loadMyInquiryTab(params : HashMap<String,String>){
            // Inquiry tabs use the same single-expression form as the inquiry list, but they drive
            // the loading flag.
            val response = handleResponse(withContext(Dispatchers.IO) {
                val bean = try {
                    Api.getOrderApi().getInterrogationListTabs(params)
                } catch (e: Throwable) {
                    if (e is CancellationException) throw e
                    Log.e("HealthRequest", "request error", e)
                    val exception = ApiException.from(e)
                    EventBus.getDefault().post(ZhaoLogEvent("", "", 1000, exception.message))
                    return@withContext exception.toResponse()
                }
                //授权失效: 清除登录数据并取消请求
                if (bean.result == 403 || bean.result == 1001 || bean.result == 1000 || bean.result == 1002) {
                    LogUtil.e("HealthRequest", "request auth invalid")
                    CurrentData.getInstance().clear()
                    EventBus.getDefault().post(SystemEvent(1))
                    cancel()
                }
                bean
            })
            // The loading flag raised by getMyInquiryTab is lowered before the tab result or null
            // is posted.
            loading.postValue(false)
            if (response.result == 1 && response.data != null) {
                cardBean.postValue(response.data)
            }else{
                cardBean.postValue(null)
            }
    }
}
