/*
 * Backs the doctor screens with one shared ViewModel. Most actions launch a coroutine in
 * viewModelScope, so it is cancelled when the ViewModel is cleared. That coroutine either calls a
 * hospital or account API through apiCall and handleResponse, or hands this ViewModel to a loader
 * or task object. Results reach the UI only through postValue on the LiveData fields. Many
 * accessors are aliases that return the same LiveData instance, so a value posted under one name
 * reaches observers of every alias. The single loading flag is shared by all requests that set it.
 */
package com.zendemex.ws.ui.doctor.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dubmic.basic.bean.ResponseBean
import com.zendemex.base.bean.CommonPageBean
import com.zendemex.base.bean.DoctorInfoBean
import com.zendemex.base.bean.DoctorTagBean
import com.zendemex.base.bean.SaveDoctorBean
import com.zendemex.doctor.api.Api
import com.zendemex.doctor.bean.ConsultantHomeBean
import com.zendemex.doctor.framework.vm.IViewModel
import com.zendemex.ws.bean.CalendarDayBean
import com.zendemex.ws.bean.DoctorOrderBean
import com.zendemex.ws.bean.InquirySettingBean
import com.zendemex.ws.bean.MyInquiryDetailBean
import com.zendemex.ws.bean.OnlineInquiryBean
import com.zendemex.ws.bean.PatientBottomBean
import com.zendemex.ws.bean.PatientCaseBean
import com.zendemex.ws.bean.PatientComplaintBean
import com.zendemex.ws.bean.PrescriptionBean
import com.zendemex.ws.bean.PrescriptionDetailBean
import com.zendemex.ws.bean.SearchConsultBean
import com.zendemex.ws.bean.SearchListDiagnosis
import com.zendemex.ws.ui.doctor.GoSearchDiagnosisCoroutine
import com.zendemex.ws.ui.doctor.PatientBottomListLoad
import com.zendemex.ws.ui.doctor.PatientCaseInfoLoad
import com.zendemex.ws.ui.doctor.PatientCasesLoader
import com.zendemex.ws.ui.doctor.PrescriptionDetailLoader
import com.zendemex.ws.ui.doctor.PrescriptionListLoad
import com.zendemex.ws.ui.doctor.SavePatientCaseInfoTask
import com.zendemex.ws.ui.doctor.SearchConsultsLoad
import com.zendemex.ws.ui.service.apiCall
import kotlinx.coroutines.launch

class DoctorViewModel : IViewModel() {

    /**
     * Public fields can be posted to from outside, since loader and task objects receive this
     * ViewModel; postValue may be called from any thread.
     */
    val patientBottomLiveData = MutableLiveData<CommonPageBean<PatientBottomBean>?>()
    val refreshLiveData = MutableLiveData<Boolean>()
    val patientCaseLiveData = MutableLiveData<PatientCaseBean?>()
    val patientCasesLiveData = MutableLiveData<CommonPageBean<PatientCaseBean>?>()
    val complaintListLiveData = MutableLiveData<CommonPageBean<PatientComplaintBean>?>()
    val prescriptionList = MutableLiveData<CommonPageBean<PrescriptionBean>?>()
    val searchDiagnosisData = MutableLiveData<List<SearchListDiagnosis>?>()
    val saveCaseResult = MutableLiveData<Boolean>()
    val inquirySettingList = MutableLiveData<List<InquirySettingBean>?>()
    val finishEvent = MutableLiveData<Boolean>()
    val deleteSuccess = MutableLiveData<Boolean>()
    /**
     * Private holders are reached only through accessors that return the same MutableLiveData
     * object, not a copy or read-only view, so callers can both observe and post through them.
     */
    private val areaTagList = MutableLiveData<MutableList<DoctorTagBean>?>()
    private val doctorInfo = MutableLiveData<DoctorInfoBean?>()
    private val saveResult = MutableLiveData<SaveDoctorBean>()
    private val consultantHome = MutableLiveData<ConsultantHomeBean?>()
    private val inquiryDetail = MutableLiveData<MyInquiryDetailBean?>()
    private val operateSuccess = MutableLiveData<Boolean>()
    private val prescriptionDetail = MutableLiveData<PrescriptionDetailBean?>()
    private val savePrescriptionResult = MutableLiveData<OnlineInquiryBean?>()
    private val searchConsultList = MutableLiveData<List<SearchConsultBean>?>()
    private val autoSignResult = MutableLiveData<Boolean>()
    private val waitConfirmList = MutableLiveData<CommonPageBean<DoctorOrderBean>?>()
    private val cancelAccountMessage = MutableLiveData<String?>()

    fun consultantHomeData() = consultantHome
    fun patientCaseData() = patientCaseLiveData
    fun inquiryDetailData() = inquiryDetail
    fun operateSuccessData() = operateSuccess
    fun loadingData() = loading
    fun getPrescriptionDetail() = prescriptionDetail
    fun getSavePrescriptionResult() = savePrescriptionResult
    fun getSearchConsultList() = searchConsultList
    fun getAutoSignResult() = autoSignResult
    fun getWaitConfirmList() = waitConfirmList
    fun getRequestFinished() = refreshLiveData
    fun getAreaTagList() = areaTagList
    fun getDoctorInfo() = doctorInfo
    /**
     * saveResult is returned by getSaveResult, saveDoctorResult and saveDoctorLiveData alike.
     */
    fun getSaveResult() = saveResult
    fun cancelAccountLiveData() = cancelAccountMessage
    /**
     * cancelMessage and cancelAccountLiveData() hand out the same cancelAccountMessage instance.
     */
    val cancelMessage get() = cancelAccountMessage
    fun saveDoctorResult() = saveResult
    fun saveDoctorLiveData() = saveResult
    /**
     * savingState and successLiveData return the same statusLiveData, so one post serves both
     * names.
     */
    fun savingState() = statusLiveData
    fun successLiveData() = statusLiveData

    // The names the request functions and classes post to
    val submitting = MutableLiveData<Boolean>()
    val confirmLoading get() = loading
    /**
     * operateSuccess is returned under five names: operateSuccessData, confirmInquiryTimeResult,
     * actionResult, inquiryTimeResult and resultSuccess.
     */
    val confirmInquiryTimeResult get() = operateSuccess
    val actionResult get() = operateSuccess
    val inquiryResult get() = savePrescriptionResult
    @Suppress("UNCHECKED_CAST")
    val onlineInquiryResult get() = savePrescriptionResult as MutableLiveData<Any?>
    fun loading() = loading
    fun submitting() = submitting
    fun inquiryTimeResult() = operateSuccess
    fun resultSuccess() = operateSuccess
    fun waitConfirmListLiveData() = waitConfirmList
    @Suppress("UNCHECKED_CAST")
    fun consultDetail() = consultantHome as MutableLiveData<Any?>
    fun getConsultDetailLiveData() = consultDetail()
    fun getRefreshingLiveData() = refreshLiveData

    fun cancelAccount() {
        // Sends a fixed content text under the key "content"; no loading flag is set for this
        // request.
        viewModelScope.launch { goCancelAccount(hashMapOf<String, Any?>("content" to "申请注销账号")) }
    }

    /**
     * Only launches PatientCaseInfoLoad via getPatientCaseInfo; the loading flag is not touched.
     */
    fun loadPatientCase(caseId: String) = getPatientCaseInfo(caseId)

    fun loadConsultantHome(doctorId: String) {
        viewModelScope.launch { loadConsultDetail(doctorId) }
    }

    fun searchDiagnosis(keyword: String) {
        viewModelScope.launch { GoSearchDiagnosisCoroutine(this@DoctorViewModel, keyword).run() }
    }

    fun savePatientCase(params: Map<String, Any>) {
        // Posted before launch so the indicator is requested before the coroutine starts; it is
        // cleared only after run() has returned.
        loading.postValue(true)
        viewModelScope.launch {
            SavePatientCaseInfoTask(this@DoctorViewModel, params).run()
            loading.postValue(false)
        }
    }

    fun getInquiryDetail(params: Map<String, Any?>) {
        loading.postValue(true)
        viewModelScope.launch {
            val response = handleResponse(apiCall("/hospital/interrogation/getInterrogationDetail", params) {
                Api.hospitalApi().getInterrogationDetail(params)
            })
            loading.postValue(false)
            // A result of 1 posts the data, and any other result posts null. Loading is cleared
            // before the detail is posted, so observers see false first.
            inquiryDetail.postValue(if (response.result == 1) response.data else null)
        }
    }

    fun acceptOrder(params: Map<String, Any?>) {
        loading.postValue(true)
        // toMutableMap gives confirmInquiryTime its own copy, so changes to it never reach the
        // caller's map.
        viewModelScope.launch { confirmInquiryTime(params.toMutableMap()) }
    }

    fun refuseOrder(params: Map<String, Any?>) {
        loading.postValue(true)
        viewModelScope.launch { refuseInquiry(params) }
    }

    fun modifyTime(params: Map<String, Any?>) {
        loading.postValue(true)
        viewModelScope.launch { modifyInquiryTime(params) }
    }

    fun loadPrescriptionDetail(prescriptionId: String) {
        loading.postValue(true)
        viewModelScope.launch { PrescriptionDetailLoader(this@DoctorViewModel, prescriptionId).load() }
    }

    fun searchConsult(keyword: String) {
        viewModelScope.launch { SearchConsultsLoad(this@DoctorViewModel, keyword).invokeSuspend() }
    }

    fun checkAutoSign() {
        loading.postValue(true)
        viewModelScope.launch {
            val response = handleResponse(apiCall("/hospital/doctor/getAutoSignStatus") {
                Api.hospitalApi().getAutoSignStatus()
            })
            loading.postValue(false)
            // Only result 1 posts anything. Data true posts true, while data false or null posts
            // false. On failure nothing is posted and observers keep the previous value.
            if (response.result == 1) autoSignResult.postValue(response.data == true)
        }
    }

    fun savePrescription(params: Map<String, Any?>) {
        loading.postValue(true)
        viewModelScope.launch {
            val response = handleResponse(apiCall("/hospital/prescription/addPrescription", params) {
                Api.hospitalApi().addPrescription(params)
            })
            loading.postValue(false)
            // Unlike getInquiryDetail, a failed save posts nothing, so observers see only
            // successes.
            if (response.result == 1) savePrescriptionResult.postValue(response.data)
        }
    }

    fun getPrescriptions(params: Map<String, Any?>) {
        viewModelScope.launch { PrescriptionListLoad(this@DoctorViewModel, params).invokeSuspend() }
    }

    fun updateFeeType(params: Map<String, Any?>) = getInquirySettingNewList(params)

    /** The fee list as getInquirySettingNewList posts it (null on failure, which the screen skips). */
    val inquirySettingNewList get() = inquirySettingList

    fun saveFees(params: Map<String, Any?>) {
        loading.postValue(true)
        viewModelScope.launch {
            // Loading is cleared after run() returns, whether or not the task succeeded.
            com.zendemex.ws.ui.doctor.SaveInquirySettingTask(this@DoctorViewModel, params).run()
            loading.postValue(false)
        }
    }

    /**
     * inquirySettingResult is another name for finishEvent.
     */
    val inquirySettingResult get() = finishEvent

    fun deleteFee(feeId: String) {
        viewModelScope.launch { deleteInquirySetting(feeId) }
    }

    val deleteResult get() = deleteSuccess

    /** The clinic calendar of the days to set (AddInquiryTimeActivity). */
    val calendarDays = MutableLiveData<List<CalendarDayBean>?>()
    /**
     * calendarDays is also exposed as insertTimeCalendars. saveSuccess below has four aliases:
     * addTimeResult, saveAddTimeResult, addTimeLiveData and updateAddTimeState.
     */
    val insertTimeCalendars get() = calendarDays
    val saveSuccess = MutableLiveData<Boolean>()
    val addTimeResult get() = saveSuccess
    val saveAddTimeResult get() = saveSuccess
    fun addTimeLiveData() = saveSuccess
    fun updateAddTimeState() = saveSuccess

    /**
     * Forwards doctorId to getInsertTimeCalendars; doctorInfo is posted only by requestDoctorInfo.
     */
    fun fetchDoctorInfo(doctorId: String) = getInsertTimeCalendars(doctorId)

    fun saveInquiry(params: Map<String, Any?>) {
        viewModelScope.launch { com.zendemex.ws.ui.doctor.SaveAddTimeTask(this@DoctorViewModel, params).run() }
    }

    fun requestData() {
        viewModelScope.launch {
            val response = handleResponse(apiCall("/hospital/doctor/getAllDoctorTag") {
                Api.hospitalApi().getAllDoctorTags()
            })
            // Failure posts null. On success toMutableList copies the response list, so holders
            // can edit it without touching the response data.
            areaTagList.postValue(if (response.result == 1) response.data?.toMutableList() else null)
            // the doctor's own areas are marked on the tags, so the profile follows them
            requestDoctorInfo()
        }
    }

    fun requestDoctorInfo() {
        viewModelScope.launch {
            val response = handleResponse(apiCall("/hospital/doctor/getDoctorInfo") {
                Api.getUserAccountApi().getDoctorInfo()
            })
            doctorInfo.postValue(if (response.result == 1) response.data else null)
        }
    }

    fun saveDoctorInfo(type: String, params: Map<String, Any?>) {
        loading.postValue(true)
        viewModelScope.launch {
            val response = handleResponse(apiCall("/hospital/doctor/updateDoctor", params) {
                Api.hospitalApi().updateDoctor(params)
            })
            loading.postValue(false)
            // Posted on success and on failure alike. Type "skill" with result 0 posts
            // SaveDoctorBean("skill", false), which lets one observer tell which edit finished and
            // how.
            saveResult.postValue(SaveDoctorBean(type, response.result == 1))
        }
    }

    fun loadWaitConfirmList(params: Map<String, Any?>) {
        // Passing a map picks the overload that takes params, not the no-argument accessor of the
        // same name; the copy keeps the caller's map unchanged.
        viewModelScope.launch { getWaitConfirmList(params.toMutableMap()) }
    }

    /**
     * 获取聊天底部活动
     */
    fun getPatientBottomList(params: MutableMap<String, Any?>) = searchPatient(params, false)

    fun searchPatientLiveData() = patientBottomLiveData

    /**
     * getPatientBottomList passes false, so refreshing the chat bottom list never raises the
     * loading flag.
     */
    fun searchPatient(params: Map<String, Any?>, showLoading: Boolean) {
        if (showLoading) loading.postValue(true)
        viewModelScope.launch { PatientBottomListLoad(this@DoctorViewModel, params).load() }
    }


    /**
     * 获取病例信息
     */
    fun getPatientCaseInfo(caseId: String) {
        // No loading flag is set for the case lookup.
        viewModelScope.launch { PatientCaseInfoLoad(this@DoctorViewModel, caseId).load() }
    }


    /**
     * Passes the caller's map itself, not a copy, unlike loadWaitConfirmList.
     */
    fun getPatientCases(params: MutableMap<String, Any?>) {
        viewModelScope.launch { PatientCasesLoader(this@DoctorViewModel, params).load() }
    }

}
