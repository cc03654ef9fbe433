package com.zendemex.doctor.base.vm

import androidx.lifecycle.MutableLiveData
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
import java.util.HashMap

/**
 * Loads consult service cards and tabs on the IO dispatcher and posts the results to LiveData.
 */
class CardNoTopViewModel : ViewModel(), IViewModel {

    /**
     * Shared by both requests, so whichever finishes last decides the value observers see.
     */
    private var cardBean: MutableLiveData<ServiceCardBean> = MutableLiveData()

    fun getCardBean(): MutableLiveData<ServiceCardBean> {
        return cardBean
    }

    private var orderFilterList: MutableLiveData<Boolean> = MutableLiveData()

    private var tabLoading: MutableLiveData<Boolean> = MutableLiveData()

    fun getMyConsultList(map: Map<String, Any>) {
        viewModelScope.launch {
            // The error log of this request carries no url and no params
            val urlPath = ""
            val params: Map<String, Any?>? = null
            val cardResponseBean = withContext(Dispatchers.IO) {
                val response = try {
                    Api.getOrderApi().getMyConsultServiceCards(map)
                } catch (e: Throwable) {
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
                    // Any thrown failure becomes a response value, so the code below still runs
                    // and posts a result instead of leaving observers waiting.
                    return@withContext apiException.toResponse()
                }
                // These four result codes are treated as an expired login: the session is cleared,
                // SystemEvent(1) is posted and this coroutine is cancelled, so nothing after
                // withContext runs and no LiveData is posted.
                if (response.result == 403 || response.result == 1001 || response.result == 1000 || response.result == 1002) {
                    LogUtil.e("HealthRequest", "request auth invalid")
                    CurrentData.getInstance().clear()
                    EventBus.getDefault().post(SystemEvent(1))
                    cancel()
                }
                response
            }
            val responseBean = checkResult(cardResponseBean)
            // Cleared on both success and failure, but never when the request was cancelled above.
            orderFilterList.postValue(false)
            if (responseBean.result == 1 && responseBean.data != null) {
                cardBean.postValue(responseBean.data)
            } else {
                // Observers must accept null; it stands for any failed or empty result.
                cardBean.postValue(null)
            }
        }
    }

    fun getMyConsultTab(hashMap: HashMap<String, Any?>) {
        viewModelScope.launch {
            // The error log of this request carries no url and no params
            val urlPath = ""
            val params: Map<String, Any?>? = null
            val tabResponse = withContext(Dispatchers.IO) {
                val response = try {
                    Api.getOrderApi().getMyConsultServiceTabs(hashMap)
                } catch (e: Throwable) {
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
                // Same expired-login handling as getMyConsultList: after cancel() no tab result
                // and no loading flag are posted.
                if (response.result == 403 || response.result == 1001 || response.result == 1000 || response.result == 1002) {
                    LogUtil.e("HealthRequest", "request auth invalid")
                    CurrentData.getInstance().clear()
                    EventBus.getDefault().post(SystemEvent(1))
                    cancel()
                }
                response
            }
            val tabResponseBean = checkResult(tabResponse)
            tabLoading.postValue(false)
            if (tabResponseBean.result == 1 && tabResponseBean.data != null) {
                cardBean.postValue(tabResponseBean.data)
            } else {
                cardBean.postValue(null)
            }
        }
    }
}
