package com.zendemex.ws.ui.doctor.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dubmic.basic.log.Log
import com.google.gson.Gson
import com.zendemex.base.bean.ResponseDataBeanInt
import com.zendemex.base.bean.SystemEvent
import com.zendemex.base.bean.ZhaoLogEvent
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.api.Api
import com.zendemex.doctor.api.ApiException
import com.zendemex.doctor.api.apiCall
import com.zendemex.doctor.bean.ReportItemBean
import com.zendemex.doctor.framework.lifecycle.IRefreshViewModel
import com.zendemex.doctor.im.PacketResponseBean
import com.zendemex.im.entity.ChatCommentBean
import com.zendemex.ws.bean.OrderIdBean
import app.consult.prefs.ChatPrefs
import app.consult.prefs.LogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

/**
 * Each public call launches on viewModelScope, so pending requests are cancelled when this
 * ViewModel is cleared.
 */
class InquiryViewModel : IRefreshViewModel<Any>() {

    val imUsers = MutableLiveData<List<ChatCommentBean.UserBean>?>()

    val historyData = MutableLiveData<ResponseDataBeanInt<PacketResponseBean<ChatCommentBean>>?>()

    val orderIdBean = MutableLiveData<OrderIdBean?>()

    val orderIdBean2 = MutableLiveData<OrderIdBean>()

    val inquiryEndSuccess = MutableLiveData<Boolean>()

    val hasReport = MutableLiveData<Int>()

    val reportData = MutableLiveData<List<ReportItemBean>?>()

    fun getGroupUsers(targetId: String, businessId: String, imType: String) {
        val map = mutableMapOf<String, String>()
        map["targetId"] = targetId
        map["businessId"] = businessId
        map["imType"] = imType
        // roleType is read when the call is made, not when the request runs.
        map["roleType"] = ChatPrefs.roleType.toString()
        viewModelScope.launch {
            groupUsersRequest(this@InquiryViewModel, map)
        }
    }

    fun findOrderId(targetId: String) {
        viewModelScope.launch {
            findOrderIdRequest(this@InquiryViewModel, targetId)
        }
    }

    fun hasReport(targetId: String) {
        viewModelScope.launch {
            checkReportRequest(this@InquiryViewModel, targetId)
        }
    }

    fun inquiryEnd(orderId: String) {
        viewModelScope.launch {
            inquiryEndRequest(this@InquiryViewModel, orderId)
        }
    }

    fun reportData() {
        viewModelScope.launch {
            val response = apiCall { Api.complainApi().getComplainTypes() }
            val bean = handleResponse(response)
            // A result other than 1, or missing data, posts null, so observers get null for every
            // failed fetch.
            if (bean.result == 1 && bean.data != null) {
                reportData.postValue(bean.data)
            } else {
                reportData.postValue(null)
            }
        }
    }

    fun getGroupMessages(
        targetId: String, businessId: String, imType: String,
        cursor: Long?
    ) {
        val map = mutableMapOf<String, String>()
        map["targetId"] = targetId
        map["businessId"] = businessId
        map["imType"] = imType
        // Each page holds at most 15 messages.
        map["limit"] = "15"
        map["roleType"] = ChatPrefs.roleType.toString()
        // With a null cursor no "cursor" key is sent at all.
        if (cursor != null) map["cursor"] = cursor.toString()
        viewModelScope.launch {
            groupMessagesRequest(this@InquiryViewModel, map)
        }
    }

    fun findOrderId2(type: String, targetId: String) {
        viewModelScope.launch {
            // targetId comes before type here, the reverse of this method's own parameters.
            findOrderId2Request(this@InquiryViewModel, targetId, type)
        }
    }

    fun report(
        targetId: String, name: String, complainType: Int,
        complainAttribute: String, content: String
    ) {
        // Capacity 5 matches the five keys put below.
        val map = HashMap<String, String>(5)
        map["complainEventId"] = targetId
        map["complainEventName"] = name
        map["complainType"] = complainType.toString()
        map["complainAttribute"] = complainAttribute
        map["content"] = content
        viewModelScope.launch {
            reportRequest(this@InquiryViewModel, map)
        }
    }

    fun additionalMaterials(orderId: Long?) {
        val map = mutableMapOf<String, String>()
        map["orderId"] = orderId.toString()
        viewModelScope.launch {
            // The request and the auth handling run on the IO dispatcher.
            withContext(Dispatchers.IO) {
                val bean = try {
                    Api.doctorApi().informPatientUpdateData(map)
                } catch (e: Throwable) {
                    // Failed requests are turned into an error response and reported as a log event
                    Log.e("HealthRequest", "request error", e)
                    val exception = ApiException.from(e)
                    // The map always holds orderId here, so params is always JSON.
                    val params = if (map.isEmpty()) "" else Gson().toJson(map)
                    EventBus.getDefault().post(ZhaoLogEvent("", params, 1000, exception.message))
                    // Returning here skips the auth check below, which only applies to responses
                    // the server actually returned.
                    return@withContext exception.toResponse()
                }
                // Login is no longer valid: clear the session and stop this request
                if (bean.result == 403 || bean.result == 1001 || bean.result == 1000 || bean.result == 1002) {
                    LogUtil.e("HealthRequest", "request auth invalid")
                    CurrentData.getInstance().clear()
                    EventBus.getDefault().post(SystemEvent(1))
                    // This cancels the withContext scope, so the launching coroutine is cancelled
                    // even though the bean is still returned as the block's value.
                    cancel()
                }
                bean
            }
        }
    }
}
