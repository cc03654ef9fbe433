/*
 * Builds request parameters for the message screens and starts each request in viewModelScope,
 * exposing results through the MutableLiveData fields. An optional doctorId is sent only when it
 * is neither null, empty nor the literal "null". Some calls chain: getGroupMessageList posts the
 * system groups and then starts the IM list load, and clearAllUnReadNum waits for the user-group
 * clean job before it sends the clear-all request.
 */
package com.zendemex.doctor.ui.message.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.zendemex.base.bean.CommonPageBean
import com.zendemex.base.bean.ResponsePageBean
import com.zendemex.doctor.bean.AppMessageItem
import com.zendemex.doctor.bean.MessageCount
import com.zendemex.doctor.bean.MessageGroupBean
import com.zendemex.doctor.framework.vm.IViewModel

import app.consult.prefs.ChatPrefs

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MessageViewModel : IViewModel() {

    /**
     * Posted true by queryMessageCount only when showLoading is set; getAppMessageList posts
     * whatever showLoading holds, false included.
     */
    override val loading = MutableLiveData<Boolean>()

    /**
     * 系统消息
     */
    val systemMessageList = MutableLiveData<List<MessageGroupBean>?>()

    /**
     * 消息中心
     */
    val messageList = MutableLiveData<List<MessageGroupBean>?>()

    /**
     * 移除结果
     */
    val removeResponse = MutableLiveData<Boolean?>()

    /**
     * 刷新
     */
    val refresh = MutableLiveData<Boolean?>()

    /**
     * 获取临时数据消息数量
     */
    val tempMsgCount = MutableLiveData<MessageCount?>()

    /**
     * 获取消息数量
     */
    val messageCount = MutableLiveData<MessageCount?>()

    /**
     * APP 数据
     */
    val appMessageList = MutableLiveData<CommonPageBean<AppMessageItem>?>()


    /**
     * 医生清除用户组消息
     */
    private fun cleanUserGroupsMessage(): Job {

        // roleType is read from ChatPrefs when the method runs, not when the ViewModel is created.
        val params = HashMap<String, String>(2).apply {
            put("businessId", "110001")
            put("roleType", ChatPrefs.instance.roleType.toString())
        }
        // The Job is returned so clearAllUnReadNum can wait on it; the response itself is dropped,
        // and only the side effects of cleanUserGroupsApiCall (logging, session clearing on an
        // invalid login) remain.
        return viewModelScope.launch {
            withContext(Dispatchers.IO) {
                cleanUserGroupsApiCall("", params)
            }
        }
    }

    /**
     * 医生根据组ID移除消息组接口
     */
    fun removeMessage(groupId: String) {

        val params = LinkedHashMap<String, String>().apply {
            put("groupId", groupId)
            put(
                "roleType",
                ChatPrefs.instance.roleType.toString()
            )
        }
        viewModelScope.launch {
            removeMessageRequest(params)
        }
    }


    /**
     * 获取系统消息列表接口
     */
    fun getGroupMessageList() {

        viewModelScope.launch {
            val responseBean = withContext(Dispatchers.IO) {
                fetchGroupMessageList("")
            }
            val result = handleResponse(responseBean)
            // Posts the list only when result is 1 and the page list holds at least one item; null
            // data, a null list or an empty list all post null.
            if (result.result == 1 && result.data != null && (result.data as ResponsePageBean<MessageGroupBean>).list != null && !(result.data as ResponsePageBean<MessageGroupBean>).list.isNullOrEmpty()) {
                systemMessageList.postValue((result.data as ResponsePageBean<MessageGroupBean>).list)
            } else {
                systemMessageList.postValue(null)
            }
            // Runs after the system list is posted on every path, and starts its own coroutine
            // without being awaited.
            getImMessageList()
        }
    }


    /**
     * 获取 im 消息列表
     */
    fun getImMessageList() {
        val params = HashMap<String, Any>(2).apply {
            put("businessId", "110001")
            put(
                "roleType",
                ChatPrefs.instance.roleType.toString()
            )
        }
        viewModelScope.launch {
            loadImMessageList(params)
        }
    }


    /**
     * 获取系统消息列表
     */
    fun getSystemMessageList(doctorId: String? = null) {
        val params = LinkedHashMap<String, String>()
        // 服务端可能返回字符串 "null"，此时不传 doctorId
        if (!doctorId.isNullOrEmpty() && doctorId != "null") {
            params["doctorId"] = doctorId
        }
        viewModelScope.launch {
            loadSystemMessageList(params)
        }
    }


    /**
     * 查询消息数量
     */
    fun queryMessageCount(showLoading: Boolean, doctorId: String? = null, needList: Boolean = true) {
        val params = LinkedHashMap<String, String>()
        // Same filter as getSystemMessageList: null, empty or "null" leaves doctorId out of the
        // map.
        if (!doctorId.isNullOrEmpty() && doctorId != "null") {
            params["doctorId"] = doctorId
        }
        if (showLoading) {
            loading.postValue(true)
        }
        viewModelScope.launch {
            // The raw doctorId is passed alongside params, so the request still receives it even
            // when it was filtered out of the map.
            queryMessageCountRequest(params, needList, doctorId)
        }
    }


    /**
     * 已读某条消息or作业or通知
     */
    fun readMsgById(msgId: String, doctorId: String? = null) {
        val params = LinkedHashMap<String, String>()
        params["msgId"] = msgId
        if (!doctorId.isNullOrEmpty() && doctorId != "null") {
            params["doctorId"] = doctorId
        }

        viewModelScope.launch {
            readMsgByIdRequest(params)
        }
    }


    /**
     * 全部自定义消息已读
     */
    fun clearUnReadNumByMsgType(msgType: String, doctorId: String? = null) {
        val params = LinkedHashMap<String, String>()
        params["msgType"] = msgType
        if (!doctorId.isNullOrEmpty() && doctorId != "null") {
            params["doctorId"] = doctorId
        }
        viewModelScope.launch {
            clearUnReadNumByMsgTypeRequest(params)
        }
    }

    /**
     * 一键已读消息接口
     */
    fun clearAllUnReadNum(doctorId: String? = null) {

        val params = LinkedHashMap<String, String>()
        if (!doctorId.isNullOrEmpty() && doctorId != "null") {
            params["doctorId"] = doctorId
        }
        val chats = cleanUserGroupsMessage() // the chats' unread too
        viewModelScope.launch {
            // join returns normally even when the clean job ends cancelled after an invalid-login
            // code, so the clear-all request is still sent afterwards.
            chats.join()
            clearAllUnReadNumRequest(params)
        }
    }


    /**
     * 自定义消息分页查询
     */
    fun getAppMessageList(
        msgType: String, cursor: Long?, page: Int? = null, showLoading: Boolean,
        doctorId: String? = null
    ) {

        val params = LinkedHashMap<String, Any?>()
        params["msgType"] = msgType
        // Page size is fixed at 10 and, like the other values, is stored as a string even though
        // the map accepts Any?.
        params["limit"] = "10"
        // cursor and page are added only when non-null; for example, cursor 25 with page null
        // gives msgType, limit and cursor, plus doctorId if it passes the filter.
        if (cursor != null) {
            params["cursor"] = cursor.toString()
        }

        if (!doctorId.isNullOrEmpty() && doctorId != "null") {
            params["doctorId"] = doctorId
        }

        if (page != null) {
            params["page"] = page.toString()
        }
        loading.postValue(showLoading)
        viewModelScope.launch {
            fetchAppMessageList(params)
        }
    }
}
