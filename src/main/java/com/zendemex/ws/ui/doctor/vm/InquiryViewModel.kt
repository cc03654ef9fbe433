/*
 * Backs an inquiry chat screen by calling remote doctor and complaint APIs and exposing the
 * outcomes as LiveData. Each public method starts its own coroutine in viewModelScope, checks the
 * response through handleResponse, and publishes the result with postValue. Several calls may be
 * in flight at once, so values arrive in the order the requests finish, not the order they were
 * made. Request maps are built synchronously, before the coroutine starts.
 */
package com.zendemex.ws.ui.doctor.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.consult.prefs.ChatPrefs
import com.zendemex.base.bean.ResponseDataBeanInt
import com.zendemex.doctor.api.Api
import com.zendemex.doctor.api.apiCall
import com.zendemex.doctor.bean.ReportItemBean
import com.zendemex.doctor.framework.vm.IViewModel
import com.zendemex.doctor.im.PacketResponseBean
import com.zendemex.im.entity.ChatCommentBean
import com.zendemex.ws.bean.OrderIdBean
import kotlinx.coroutines.launch

class InquiryViewModel : IViewModel() {

    val imUsers = MutableLiveData<List<ChatCommentBean.UserBean?>?>()

    val historyData = MutableLiveData<ResponseDataBeanInt<PacketResponseBean<ChatCommentBean>>?>()

    /**
     * Set to null whenever the lookup's result is not 1, which replaces any order posted earlier.
     */
    val orderIdBean = MutableLiveData<OrderIdBean?>()

    /**
     * Never receives null: a failed lookup still posts a placeholder bean.
     */
    val orderIdBean2 = MutableLiveData<OrderIdBean>()

    val inquiryEndSuccess = MutableLiveData<Boolean>()

    /**
     * Holds the complaint status for a target, with 0 standing for any failed or empty response.
     */
    val hasReport = MutableLiveData<Int>()

    val reportData = MutableLiveData<List<ReportItemBean>>()

    fun getGroupUsers(targetId: String, businessId: String, imType: String) {
        val map = mutableMapOf<String, Any>()
        map["targetId"] = targetId
        map["businessId"] = businessId
        map["imType"] = imType
        // roleType is read when this method is called, not later when the request runs.
        map["roleType"] = ChatPrefs.roleType.toString()
        viewModelScope.launch { InquiryViewModelGetGroupUsers1(this@InquiryViewModel, map)() }
    }

    fun findOrderId(targetId: String) {
        viewModelScope.launch {
            val bean = handleResponse(apiCall { Api.doctorApi().getInProgressOrderByDoctor(targetId) })
            // A result of 1 marks success; any other code posts null.
            orderIdBean.postValue(if (bean.result == 1) bean.data else null)
        }
    }

    fun hasReport(targetId: String) {
        viewModelScope.launch {
            val bean = handleResponse(apiCall { Api.complainApi().getComplain(targetId) })
            // Any failure posts 0 instead of null.
            hasReport.postValue(if (bean.result == 1 && bean.data != null) bean.data else 0)
        }
    }

    fun inquiryEnd(orderId: String) {
        viewModelScope.launch {
            val bean = handleResponse(apiCall { Api.doctorApi().endInterrogation(orderId) })
            // Any result other than 1 posts false.
            inquiryEndSuccess.postValue(bean.result == 1)
        }
    }

    fun reportData() {
        viewModelScope.launch {
            val bean = handleResponse(apiCall { Api.complainApi().getComplainTypes() })
            // Posts null on failure, so observers must handle a missing list.
            reportData.postValue(if (bean.result == 1) bean.data else null)
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun getGroupMessages(
        targetId: String, businessId: String, imType: String,
        cursor: Long?
    ) {
        val map = mutableMapOf<String, Any?>()
        map["targetId"] = targetId
        map["businessId"] = businessId
        map["imType"] = imType
        // Fixed page size, sent as the string "15".
        map["limit"] = "15"
        map["roleType"] = ChatPrefs.roleType.toString()
        // A null cursor leaves the key out of the map entirely; for example, cursor 1234 is sent
        // as "1234".
        if (cursor != null) map["cursor"] = cursor.toString()
        viewModelScope.launch { groupMessagesRequest(map) }
    }

    fun findOrderId2(type: String, targetId: String) {
        viewModelScope.launch {
            val bean = handleResponse(apiCall { Api.doctorApi().getInProgressOrderByDoctor(targetId) })
            val item = bean.data
            // The posted bean carries the caller's type; failure posts a zeroed bean of that type,
            // so observers always receive a value.
            orderIdBean2.postValue(
                if (bean.result == 1 && item != null) OrderIdBean(
                    item.orderId, item.startTime, item.serviceType, item.inRoomSchemeP, item.orderStatus,
                    item.patientId, type, item.interrogationStatus, item.hasAllFirstClinicalData
                ) else OrderIdBean(0, 0, 0, null, 0, 0, type, 0, false)
            )
        }
    }

    fun report(
        targetId: String, name: String, complainType: Int,
        complainAttribute: String, content: String
    ) {
        // The initial capacity of 5 matches the five keys set below; the targetId argument is sent
        // as complainEventId.
        val map = HashMap<String, Any>(5)
        map["complainEventId"] = targetId
        map["complainEventName"] = name
        map["complainType"] = complainType.toString()
        map["complainAttribute"] = complainAttribute
        map["content"] = content
        viewModelScope.launch { launchReport(map) }
    }
}
