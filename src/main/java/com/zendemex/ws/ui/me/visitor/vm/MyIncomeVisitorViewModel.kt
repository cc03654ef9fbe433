/*
 * Backs the visitor case-file pages. Each public method starts a coroutine in viewModelScope, and
 * results come back through LiveData. loadCaseFile, saveCase and createCase only launch
 * loadUserArchive, saveTempFile and saveRealFile, so what they post is decided in those methods.
 * submit, loadUserTag and loadRecordFilter run their requests here through handleResponse. The tag
 * and filter loads post only on result 1 with data, while submit posts its outcome either way.
 */
package com.zendemex.ws.ui.me.visitor.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zendemex.doctor.api.Api
import com.zendemex.doctor.api.apiCall
import com.zendemex.doctor.bean.RecordFilterBean
import com.zendemex.doctor.bean.UserCaseFileBean
import com.zendemex.doctor.bean.UserTagBean
import com.zendemex.doctor.framework.vm.IViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The visitors' case files: load one (getUserArchive), save it as draft or create it, add a session record, the archive tags and the list filters. */
class MyIncomeVisitorViewModel : IViewModel() {
    val caseFile = MutableLiveData<UserCaseFileBean?>()
    val saveResult = MutableLiveData<Boolean>()
    val createResult = MutableLiveData<Boolean>()
    val deleteSuccess = MutableLiveData<Boolean>()
    private val userTagData = MutableLiveData<UserTagBean>()
    private val recordFilterData = MutableLiveData<RecordFilterBean>()

    fun getUserTagData(): LiveData<UserTagBean> = userTagData

    fun getRecordFilterData(): LiveData<RecordFilterBean> = recordFilterData

    fun loadCaseFile(userId: String) {
        viewModelScope.launch { loadUserArchive(userId) }
    }

    fun saveCase(params: Map<String, String>) {
        viewModelScope.launch { saveTempFile(params) }
    }

    fun createCase(params: Map<String, String>) {
        viewModelScope.launch { saveRealFile(params) }
    }

    fun submit(orderId: Long, note: String?, content: String?) {
        // A null note or content is sent as an empty string, so all three keys are always present.
        val params = hashMapOf<String, Any>("orderId" to orderId, "note" to (note ?: ""), "content" to (content ?: ""))
        viewModelScope.launch {
            val bean = handleResponse(withContext(Dispatchers.IO) { uploadRecordApiCall("/zendemex/doctorRecord/updateRecord", params) })
            // saveResult gets false on any failure, so observers hear of both outcomes.
            saveResult.postValue(bean.result == 1)
        }
    }

    fun loadUserTag() {
        viewModelScope.launch {
            val bean = handleResponse(getUserTagRequest())
            // Posted only on success with non-null data, so this LiveData never carries null.
            if (bean.result == 1 && bean.data != null) userTagData.postValue(bean.data as UserTagBean)
        }
    }

    fun loadRecordFilter() {
        viewModelScope.launch {
            val bean = handleResponse(apiCall("/zendemex/doctorRecord/getRecordFilterItems") { Api.recordService().getRecordFilterItems() })
            // Same rule as the tags: failures leave the previous filter data in place.
            if (bean.result == 1 && bean.data != null) recordFilterData.postValue(bean.data)
        }
    }
}
