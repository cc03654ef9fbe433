/*
 * Holds the state behind the service editor and the service list: each request runs in
 * viewModelScope, passes through handleResponse, and its data lands in a MutableLiveData that
 * screens read through the accessor functions and alias getters. Two private helpers and
 * editSaveInfo make their call on Dispatchers.IO. They turn a thrown error into an error response
 * and post a ZhaoLogEvent. They treat result codes 403, 1000, 1001 and 1002 as an invalid login.
 * submit reads the bean stored in saveServiceData, together with the ticked entries of
 * serviceOtherList and longServiceList; load fills longServiceList.
 */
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
import com.zendemex.doctor.api.apiCall
import com.zendemex.doctor.framework.vm.IViewModel
import com.zendemex.base.bean.CommonPageBean
import com.zendemex.ws.bean.BaseServiceInfoParser
import com.zendemex.ws.bean.DoctorLongServiceItemParser
import com.zendemex.ws.bean.MyConsultServiceParser
import com.zendemex.ws.bean.ProvinceParser
import com.zendemex.ws.bean.SaveServiceBean
import com.zendemex.ws.bean.ServiceOtherModeParser
import com.zendemex.ws.bean.TagParser
import com.zendemex.ws.bean.TagSortBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

/**
 * Extends IViewModel, which supplies the loading LiveData and the handleResponse used throughout.
 */
class EditServiceViewModel : IViewModel() {

    /**
     * 获取基础服务项
     */
    private suspend fun getBaseServiceInfoData(
        urlPath: String,
        params: Map<String, Any?>?
    ): ResponseBean<BaseServiceInfoParser> {
        // urlPath and params are used only in the error log event below; the call itself takes no
        // arguments.
        return withContext(Dispatchers.IO) {
            runCatching {
                Api.service().getMyStatus()
            }.getOrElse {
                Log.e("HealthRequest", "request error", it)
                val throwable = ApiException.from(it)
                // The body stays empty for null or empty params; otherwise the map is sent as
                // JSON, so serviceId 5 gives {"serviceId":5}.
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
                // Only responses that actually came back are checked here. Any of these four codes
                // clears the session data in CurrentData and posts SystemEvent(1).
                if (it.result == 403 || it.result == 1001 || it.result == 1000 || it.result == 1002) {
                    LogUtil.e("HealthRequest", "request auth invalid")
                    CurrentData.getInstance().clear()
                    EventBus.getDefault().post(SystemEvent(1))
                    // Cancelling the withContext scope makes withContext end with a
                    // CancellationException instead of returning, so the caller's code after this
                    // request does not run.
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
    ): ResponseBean<SaveServiceBean> {
        return withContext(Dispatchers.IO) {
            runCatching {
                // params!! throws on null inside runCatching, so a null map becomes an error
                // response rather than a crash.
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
            // Same shape as the helpers above, written inline, with an empty path and body in the
            // log event; a null params map likewise becomes an error response.
            val response = withContext(Dispatchers.IO) {
                runCatching {
                    Api.service().saveServiceItem(params!!)
                }.getOrElse {
                    Log.e("HealthRequest", "request error", it)
                    val throwable = ApiException.from(it)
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
                        cancel()
                    }
                    return@let it
                }
            }

            val result = handleResponse(response)
            // saveLoading is cleared whatever the result, while saveSuccess is raised only for
            // result 1; this method never sets saveLoading to true itself.
            saveLoading.postValue(false)
            if (result.result == 1) {
                saveSuccess.postValue(true)
            }
        }
    }

    /**
     * Shared by editSaveInfo and submit, so observers see the save state of whichever call ran
     * last.
     */
    val saveLoading = MutableLiveData<Boolean>()
    val saveSuccess = MutableLiveData<Boolean>()

    /**
     * Screens reach these only through the accessor functions below, which return the mutable
     * objects themselves, so callers can also set values, as saveServiceData is set for submit.
     */
    private val selectedTagsData = MutableLiveData<MutableList<TagSortBean>>()
    private val tagTreeData = MutableLiveData<MutableList<TagParser>>()
    private val editServiceBean = MutableLiveData<SaveServiceBean>()
    private val saveServiceBean = MutableLiveData<SaveServiceBean>()
    private val provinces = MutableLiveData<List<ProvinceParser>>()
    private val baseServiceInfoData = MutableLiveData<BaseServiceInfoParser>()
    private val serviceOthers = MutableLiveData<List<ServiceOtherModeParser>>()
    private val longServices = MutableLiveData<List<DoctorLongServiceItemParser>>()
    private val refreshDone = MutableLiveData<Boolean>()
    private val notice = MutableLiveData<String>()
    private val serviceList = MutableLiveData<CommonPageBean<MyConsultServiceParser>?>()
    private val closeHint = MutableLiveData<Boolean>()
    private val reload = MutableLiveData<Boolean>()

    fun selectedTags() = selectedTagsData
    fun tagTree() = tagTreeData
    fun editServiceData() = editServiceBean
    fun saveServiceData() = saveServiceBean
    fun provinceList() = provinces
    fun baseServiceInfo() = baseServiceInfoData
    fun serviceOtherList() = serviceOthers
    fun longServiceList() = longServices
    fun getRefreshFinished() = refreshDone
    fun getNoticeMessage() = notice
    fun getServiceListData() = serviceList
    fun getCloseHintState() = closeHint
    fun getReloadState() = reload

    // The names the request files (GetMyConsultServiceListData, DeleteServiceData, UpdateServiceData, SaveInfo and the
    // long-service ones) read and post under
    val answerData get() = serviceList
    /**
     * Each alias returns the same object as its counterpart. success and updateServiceSuccess()
     * both observe reload, and serviceListLiveData and serviceItems both observe longServices.
     */
    val success get() = reload
    fun updateServiceSuccess() = reload
    fun saveInfoSuccess() = saveSuccess
    val serviceListLiveData get() = longServices
    val serviceItems get() = longServices
    fun loading() = loading
    /**
     * Exposes the inherited handleResponse to code outside this class under another name.
     */
    fun <T> handleResult(bean: ResponseBean<T>) = handleResponse(bean)

    /**
     * Set only by submit; holds null when the server message is empty.
     */
    private val auditMessage = MutableLiveData<String>()

    fun getAuditMessage() = auditMessage

    /**
     * Saves the service (new when serviceId is 0) from the first page's choices (its bean keeps the tag ids in voice and the
     * price JSON in imgList), the ticked properties and the ticked long services.
     */
    fun submit(serviceId: Long) {
        // Nothing is sent, and no LiveData changes, when no bean has been stored in
        // saveServiceData.
        val save = saveServiceBean.value ?: return
        // properties and longServiceId are the comma-joined ids of ticked items, so ticked ids 3
        // and 7 give "3,7". No ticks give an empty string, and a list never set gives null.
        val params = mutableMapOf<String, Any?>(
            "doctorId" to save.doctorId, "title" to save.title, "description" to save.description, "type" to save.type,
            "duration" to save.duration, "tags" to save.voice, "serviceInfo" to save.imgList,
            "properties" to serviceOthers.value?.filter { it.status == 1 }?.joinToString(",") { it.serviceId.toString() },
            "longServiceId" to longServices.value?.filter { it.isSelect }?.joinToString(",") { it.longServiceId.toString() },
            "superposition" to save.superposition, "province" to save.province, "city" to save.city,
            "district" to save.district, "address" to save.address
        )
        // serviceId goes out only for an update, matching the path chosen below.
        if (serviceId != 0L) params["serviceId"] = serviceId
        viewModelScope.launch {
            saveLoading.value = true
            // 0 selects saveServiceItem and anything else selects updateServiceItem, for both the
            // path passed to apiCall and the request itself.
            val response = handleResponse(apiCall("/zendemex/Consultant/" + if (serviceId == 0L) "saveServiceItem" else "updateServiceItem") {
                if (serviceId == 0L) Api.service().saveServiceItem(params) else Api.service().updateServiceItem(params)
            })
            // Cleared on every outcome; plain setValue works because viewModelScope runs on the
            // main thread.
            saveLoading.value = false
            if (response.result == 1) {
                // Set before saveSuccess because setValue notifies active observers at once, so a
                // saveSuccess observer can already read the message.
                auditMessage.value = response.msg.takeUnless { it.isNullOrEmpty() }
                saveSuccess.value = true
            }
        }
    }

    /** Adds a long service (bean null) or changes the given one. */
    fun saveLongService(bean: DoctorLongServiceItemParser?, title: String, type: Int, number: Int, discount: Double) {
        val params = mutableMapOf<String, Any?>("title" to title, "type" to type, "number" to number, "discount" to discount)
        viewModelScope.launch {
            // For a new item, the returned entry is appended to a fresh list, so [a, b] becomes
            // [a, b, c]. A null list starts from empty, and null data leaves the list unchanged.
            if (bean == null) {
                handleResponse(apiCall("/zendemex/Consultant/saveConsultantLongServiceItem") {
                    Api.service().saveConsultantLongServiceItem(params)
                }).data?.let { longServices.value = longServices.value.orEmpty() + it }
            } else {
                params["longServiceId"] = bean.longServiceId
                val response = handleResponse(apiCall("/zendemex/Consultant/updateConsultantLongServiceItem") {
                    Api.service().updateConsultantLongServiceItem(params)
                })
                // The bean is changed in place only after the server accepts the update, so a
                // failed update leaves the shown values as they were.
                if (response.result == 1) {
                    bean.title = title
                    bean.type = type
                    bean.number = number
                    bean.discount = discount
                    // Setting the same list again makes LiveData notify observers of the in-place
                    // change.
                    longServices.value = longServices.value
                }
            }
        }
    }

    fun deleteLongService(bean: DoctorLongServiceItemParser) {
        viewModelScope.launch { deleteLongTimeData(bean.longServiceId) }
    }

    /** Loads what the editor offers (service kinds, long services, tags, regions) and, for serviceId != 0, the service itself. */
    fun load(serviceId: Long) {
        viewModelScope.launch {
            // The requests run one after another in this order, each waiting for the previous one.
            // When a request yields null data, its LiveData keeps its old value.
            loading.value = true
            handleResponse(getBaseServiceInfoData("/zendemex/Consultant/getServiceInfo", null)).data?.let {
                baseServiceInfoData.value = it
                // Replaces the whole long-service list, including entries appended earlier by
                // saveLongService.
                longServices.value = it.longServiceList
            }
            handleResponse(apiCall("/zendemex/Consultant/getConsultantTags") { Api.service().getConsultantTagList() })
                .data?.doctorTagTreeList?.let { tagTreeData.value = it.toMutableList() }
            handleResponse(apiCall("/zendemex/Consultant/getResList") { Api.service().getAreaList() })
                .data?.let { provinces.value = it }
            // Only an existing service is fetched; for a new one editServiceData keeps whatever it
            // held.
            if (serviceId != 0L) {
                val params = mapOf<String, Any?>("serviceId" to serviceId)
                handleResponse(getEditServiceData("/zendemex/Consultant/getServiceItem", params)).data?.let {
                    editServiceBean.value = it
                }
            }
            // Not reached when the login check in a helper cancelled this coroutine, so loading
            // stays true then.
            loading.value = false
        }
    }

    fun loadServiceList(status: String) {
        viewModelScope.launch {
            loading.value = true
            getMyConsultServiceListData(status)
            // Set after getMyConsultServiceListData returns, whatever it loaded, to end the
            // pull-to-refresh state.
            refreshDone.value = true
        }
    }

    /** Changes status (shelf), top or listOrder (with the swapped service's id and order); -1 leaves a value out. */
    fun updateService(serviceId: Long, status: Int, top: Int, listOrder: Int, moveServiceId: Long = -1, moveListOrder: Int = -1) {
        // -1 (or -1L for moveServiceId) leaves a value out, so updateService(5, -1, 1, -1) sends
        // only {serviceId=5, top=1}, and -1 itself can never be sent.
        val params = mutableMapOf<String, Any>("serviceId" to serviceId)
        if (status != -1) params["status"] = status
        if (top != -1) params["top"] = top
        if (listOrder != -1) params["listOrder"] = listOrder
        if (moveServiceId != -1L) params["moveServiceId"] = moveServiceId
        if (moveListOrder != -1) params["moveListOrder"] = moveListOrder
        viewModelScope.launch { updateServiceData(params) }
    }

    fun deleteService(serviceId: Long) {
        viewModelScope.launch { deleteServiceData(serviceId) }
    }

    /** First add: shows the review notice from the service settings before the editor may be opened. */
    fun addService() {
        viewModelScope.launch {
            // Uses the same base-info request as load, but keeps only its notice text.
            val response = handleResponse(getBaseServiceInfoData("/zendemex/Consultant/getServiceInfo", null))
            if (response.result == 1) {
                // notice changes only on result 1. A missing or blank server notice falls back to
                // this fixed text about staff review taking 1–3 working days.
                notice.value = response.data?.notice.takeUnless { it.isNullOrBlank() }
                    ?: "您的服务需要工作人员审核通过后才能上架（审核时间为1-3个工作日）请您耐心等待"
            }
        }
    }

}
