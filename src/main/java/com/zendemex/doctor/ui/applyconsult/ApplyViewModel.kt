/*
 * Loads and saves a consultant's résumé data, including the résumé itself, education entries,
 * regions, occupation options and expertise tags, and reports each outcome through MutableLiveData
 * that screens observe. Each request runs in viewModelScope and passes through handleResponse
 * before its result field decides what is posted. updateResumeInfo and deleteDoctorEducation make
 * their calls inline on Dispatchers.IO with their own error and session handling, while the other
 * methods go through apiCall with a path label. Several public names return the same LiveData, so
 * one save reaches observers of every alias.
 */
package com.zendemex.doctor.ui.applyconsult

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.consult.prefs.LogUtil
import com.dubmic.basic.log.Log
import com.zendemex.base.bean.SystemEvent
import com.zendemex.base.bean.ZhaoLogEvent
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.api.Api
import com.zendemex.doctor.api.ApiException
import com.zendemex.doctor.api.apiCall
import com.zendemex.base.bean.EducationsParser
import com.zendemex.ws.bean.MyResumeInfoParser
import com.zendemex.ws.bean.OccupationConfigParser
import com.zendemex.ws.bean.ProvinceParser
import com.zendemex.ws.bean.TagParser
import com.zendemex.doctor.framework.vm.IViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

class ApplyViewModel: IViewModel() {

    /**
     * Shared by updateResumeInfo and saveDoctorEducation, and returned by saveSuccess,
     * updateSuccess, resultLiveData and saveState.
     */
    private val commitResult = MutableLiveData<Boolean>()

    fun saveSuccess() = commitResult

    private val deleteResult = MutableLiveData<Boolean>()

    fun deleteResult() = deleteResult

    /**
     * Posts true only when result is 1 and data is non-null, so a success reply with no data
     * counts as a failure.
     */
    fun updateResumeInfo(map : Map<String, Any>) {
        viewModelScope.launch {
            val bean = withContext(Dispatchers.IO) {
                val response = try {
                    Api.service().savePersonalResume2(map)
                } catch (e: Throwable) {
                    // Cancellation is rethrown so that a cancelled coroutine is not turned into an
                    // error response.
                    if (e is CancellationException) throw e
                    Log.e("HealthRequest", "request error", e)
                    val exception = ApiException.from(e)
                    EventBus.getDefault().post(ZhaoLogEvent("", "", 1000, exception.message))
                    // Any other failure is logged, posted as a ZhaoLogEvent and converted into a
                    // response, so the code below sees a failed result instead of an exception.
                    return@withContext exception.toResponse()
                }
                // Session is no longer valid: clear the login data and stop this scope
                if (response.result == 403 || response.result == 1001 || response.result == 1000
                    || response.result == 1002) {
                    // Any of the four codes counts as an invalid session. For example, result 1001
                    // clears CurrentData and posts SystemEvent(1).
                    LogUtil.e("HealthRequest", "request auth invalid")
                    CurrentData.getInstance().clear()
                    EventBus.getDefault().post(SystemEvent(1))
                    // Cancels the withContext scope, so withContext ends with a
                    // CancellationException instead of returning the response, and no result is
                    // posted.
                    cancel()
                }
                response
            }.handleResponse()
            if (bean.result == 1 && bean.data != null) {
                saveSuccess().postValue(true)
            } else {
                saveSuccess().postValue(false)
            }
        }
    }

    /**
     * Follows the same pattern as updateResumeInfo, but success needs only result 1, because a
     * delete may return no data.
     */
    fun deleteDoctorEducation(id : String) {
        viewModelScope.launch {
            val bean = withContext(Dispatchers.IO) {
                val response = try {
                    Api.hospitalApi().deleteEducationExperienceById(id)
                } catch (e: Throwable) {
                    if (e is CancellationException) throw e
                    Log.e("HealthRequest", "request error", e)
                    val exception = ApiException.from(e)
                    EventBus.getDefault().post(ZhaoLogEvent("", "", 1000, exception.message))
                    return@withContext exception.toResponse()
                }
                // Session is no longer valid: clear the login data and stop this scope
                if (response.result == 403 || response.result == 1001 || response.result == 1000
                    || response.result == 1002) {
                    LogUtil.e("HealthRequest", "request auth invalid")
                    CurrentData.getInstance().clear()
                    EventBus.getDefault().post(SystemEvent(1))
                    cancel()
                }
                response
            }.handleResponse()
            if (bean.result == 1) {
                deleteResult().postValue(true)
            } else {
                deleteResult().postValue(false)
            }
        }
    }

    /**
     * Filled by both requestResumeInfo and loadData.
     */
    val resumeInfo = MutableLiveData<MyResumeInfoParser>()

    fun resumeInfo() = resumeInfo

    /**
     * Nullable so that a failed lookup can post null and clear a previously shown entry.
     */
    private val educationDetail = MutableLiveData<EducationsParser?>()

    fun educationDetail() = educationDetail

    fun requestResumeInfo() {
        viewModelScope.launch {
            val bean = apiCall("/zendemex/Consultant/getPersonalResume") { Api.service().getPersonalResume() }.handleResponse()
            // A failure posts nothing, so observers keep the last résumé they received.
            if (bean.result == 1 && bean.data != null) resumeInfo.postValue(bean.data)
        }
    }

    fun requestEducationDetail(id: String) {
        viewModelScope.launch {
            val bean = apiCall("/hospital/doctor/getEducationExperienceById") { Api.hospitalApi().getEducationExperienceById(id) }.handleResponse()
            educationDetail.postValue(if (bean.result == 1) bean.data else null)
        }
    }

    /** The degrees are fixed on the education screen (1 college to 4 doctorate): nothing to load. */
    fun requestDegreeList() {
    }

    /**
     * Posts to commitResult, the same LiveData that updateResumeInfo uses, so an observer cannot
     * tell which of the two saves produced the value.
     */
    fun saveDoctorEducation(params: Map<String, Any?>) {
        viewModelScope.launch {
            val bean = apiCall("/hospital/doctor/addOrUpdateEducationExperience") { Api.hospitalApi().addOrUpdateEducationExperience(params) }.handleResponse()
            saveSuccess().postValue(bean.result == 1)
        }
    }

    /** The résumé screens' names for one save result: a partial update (the form refetches), an entry saved (the form closes). */
    val updateSuccess get() = commitResult
    val resultLiveData get() = commitResult
    fun saveState() = commitResult
    /**
     * Delegates to updateResumeInfo, which has the session checks, not to save.
     */
    fun saveResume(map: Map<String, Any>) = updateResumeInfo(map)

    val submitSuccess = MutableLiveData<Boolean>()
    /**
     * Shared by commitIntroduction and commitApply.
     */
    val commitSuccess = MutableLiveData<Boolean>()
    fun commitSuccess() = commitSuccess
    private val updateUserInfoResult = MutableLiveData<Boolean>()
    fun updateUserInfoResult() = updateUserInfoResult
    val commitParams = MutableLiveData<HashMap<String, String>>()
    val provinceList = MutableLiveData<List<ProvinceParser>>()
    val occupationConfig = MutableLiveData<OccupationConfigParser>()
    val areasTagList = MutableLiveData<MutableList<TagParser>>()
    val selectSortPosition = MutableLiveData<Int>()
    val finishEvent = MutableLiveData<Boolean>()

    /**
     * All five call the same savePersonalResume endpoint and differ only in which LiveData
     * receives the outcome.
     */
    fun submitIdCard(map: Map<String, Any>) = save(map, submitSuccess)
    fun commitIntroduction(map: Map<String, Any>) = save(map, commitSuccess)
    fun commitApply(map: Map<String, Any>) = save(map, commitSuccess)
    fun updateUserInfo(map: Map<String, Any>) = save(map, updateUserInfoResult)
    fun saveAreasTags(map: Map<String, Any>) = save(map, finishEvent)

    private fun save(map: Map<String, Any>, result: MutableLiveData<Boolean>) {
        // loading is set before the coroutine starts and cleared after the response, so a spinner
        // shows for the whole request.
        loading.postValue(true)
        viewModelScope.launch {
            val bean = apiCall("/zendemex/Consultant/savePersonalResume") { Api.service().savePersonalResume2(map) }.handleResponse()
            loading.postValue(false)
            // Any result other than 1 posts false, including a converted exception.
            result.postValue(bean.result == 1)
        }
    }

    /** The résumé form's regions (province, city, district). */
    fun requestData() {
        viewModelScope.launch {
            // Posts only when the call succeeds and returns data, so a failure leaves any earlier
            // list in place.
            val bean = apiCall("/zendemex/Consultant/getResList") { Api.service().getAreaList() }.handleResponse()
            if (bean.result == 1 && bean.data != null) provinceList.postValue(bean.data)
        }
    }

    /** The certificate names and service-duration types the entry screen offers. */
    fun requestOptions() {
        viewModelScope.launch {
            val bean = apiCall("/zendemex/Consultant/getCheckInOccupationConfig") { Api.service().getHistoryQualification() }.handleResponse()
            if (bean.result == 1 && bean.data != null) occupationConfig.postValue(bean.data)
        }
    }

    /** The expertise tags, marked as the résumé has them. */
    fun loadData() {
        viewModelScope.launch {
            // The two calls run one after the other, so the tags are fetched before the résumé.
            val tags = apiCall("/zendemex/Consultant/getConsultantTags") { Api.service().getConsultantTagList() }.handleResponse()
            val resume = apiCall("/zendemex/Consultant/getPersonalResume") { Api.service().getPersonalResume() }.handleResponse()
            // The résumé is posted before the tag check, so it arrives even when the tag tree is
            // missing.
            if (resume.result == 1 && resume.data != null) resumeInfo.postValue(resume.data)
            // Without a tag tree, nothing is posted to areasTagList.
            val list = tags.data?.doctorTagTreeList?.toMutableList() ?: return@launch
            val chosen = resume.data?.areasTags.orEmpty()
            list.forEach { tag ->
                val saved = chosen.firstOrNull { it.tagId == tag.tagId }?.doctorTagTreeList.orEmpty()
                tag.doctorTagTreeList?.forEach { child -> child.isSelect = saved.any { it.tagId == child.tagId } }
                tag.isSelect = tag.doctorTagTreeList?.any { it.isSelect } == true
            }
            // The list is posted once, after all its flags are set.
            areasTagList.postValue(list)
        }
    }
}
