package com.zendemex.doctor.base.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dubmic.basic.log.Log
import com.zendemex.base.bean.SystemEvent
import com.zendemex.base.bean.ZhaoLogEvent
import com.zendemex.base.dao.CurrentData
import app.consult.prefs.LogUtil
import com.zendemex.doctor.api.Api
import com.zendemex.doctor.api.ApiException
import com.zendemex.doctor.framework.vm.IViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

/**
 * Backs the inquiry list and tab screens; each request reports through LiveData posted from the
 * coroutine.
 */
class CardNoTopViewModel :ViewModel(), IViewModel{
    private val cardBean = MutableLiveData<CardNoTopBean>()
    private val listLoading = MutableLiveData<Boolean>()
    private val tabLoading = MutableLiveData<Boolean>()

    fun getMyInquiryList(params: Map<String, Any>){
        viewModelScope.launch {
            val response = handleResponse(withContext(Dispatchers.IO) {
                val bean = try {
                    Api.getOrderApi().getInterrogationList (params)
                } catch (e: Throwable) {
                    Log.e("HealthRequest", "request error", e)
                    val exception = ApiException.from(e)
                    EventBus.getDefault().post(ZhaoLogEvent("", "", 1000, exception.message))
                    // A failed call becomes an error response instead of throwing, so the loading
                    // flag is still cleared and null is posted.
                    return@withContext exception.toResponse()
                }
                //授权失效: 清除登录数据并取消请求
                if (bean.result == 403 || bean.result == 1001 || bean.result == 1000 || bean.result == 1002) {
                    LogUtil.e("HealthRequest", "request auth invalid")
                    CurrentData.getInstance().clear()
                    EventBus.getDefault().post(SystemEvent(1))
                    // Cancelling here makes withContext throw CancellationException, so nothing
                    // after it runs: no response handling and no loading flag reset.
                    cancel()
                }
                bean
            })
            listLoading.postValue(false)
            // Only result 1 with data counts as success; anything else posts null, so observers
            // must handle null.
            if (response.result == 1 && response.data != null) {
                cardBean.postValue(response.data)
            }else{
                cardBean.postValue(null)
            }
        }
    }

    //获取我的问诊的tab
    fun getMyInquiryTab(params : HashMap<String,Any>){
        viewModelScope.launch {
            val response = handleResponse(withContext(Dispatchers.IO) {
                val bean = try {
                    Api.getOrderApi().getInterrogationListTabs(params)
                } catch (e: Throwable) {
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
            tabLoading.postValue(false)
            if (response.result == 1 && response.data != null) {
                // Tab results go into the same cardBean as list results, so whichever request
                // finishes last sets the value.
                cardBean.postValue(response.data)
            }else{
                cardBean.postValue(null)
            }
        }

    }

    fun getCardBean(): MutableLiveData<CardNoTopBean> {
        return cardBean
    }

    fun getListLoading(): MutableLiveData<Boolean> {
        return listLoading
    }

    fun getTabLoading(): MutableLiveData<Boolean> {
        return tabLoading
    }
}
