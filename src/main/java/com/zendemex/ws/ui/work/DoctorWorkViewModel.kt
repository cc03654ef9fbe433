/*
 * Each public call launches one coroutine in viewModelScope, so requests end when the view model
 * is cleared. Results go to the LiveData fields, which screens observe. Work info, a day's
 * schedule and the receive switch are handed to loadDoctorWorkInfo, loadWorkOneDaySchedule and
 * setDoctorReceiveResult. The calendar and the banners are fetched here and posted only when the
 * answer's result is 1. On any other result, observers get null in place of a list.
 */
package com.zendemex.ws.ui.work

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zendemex.doctor.api.Api
import com.zendemex.doctor.api.apiCall
import com.zendemex.doctor.bean.BannerSchoolBean
import com.zendemex.doctor.framework.vm.IViewModel
import com.zendemex.ws.bean.CalendarDayBean
import com.zendemex.ws.bean.DoctorWorkInfoBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Doctor workbench: work info (order-taking state, prescriptions), the calendar, one day's schedule, the banners and
 * the order-taking switch, all for one doctor id.
 */
class DoctorWorkViewModel : IViewModel() {
    val workInfoLiveData = MutableLiveData<DoctorWorkInfoBean?>()
    val _scheduleLiveData = MutableLiveData<Any?>()
    val receiveData = MutableLiveData<Int>()
    val calendarLiveData = MutableLiveData<List<CalendarDayBean>?>()
    val bannerLiveData = MutableLiveData<List<BannerSchoolBean>?>()

    fun loadWorkInfo(doctorId: String) {
        viewModelScope.launch { loadDoctorWorkInfo(mapOf("doctorId" to doctorId)) }
    }

    fun loadSchedule(doctorId: String, dayTimeStamp: Long) {
        viewModelScope.launch {
            loadWorkOneDaySchedule(hashMapOf("doctorId" to doctorId, "dayTimeStamp" to dayTimeStamp))
        }
    }

    fun setReceive(doctorId: String, receive: Int) {
        // receive is sent in the request and is also passed on by itself, so the result handler
        // gets the value that was asked for.
        viewModelScope.launch { setDoctorReceiveResult(mapOf("doctorId" to doctorId, "receive" to receive), receive) }
    }

    fun loadCalendar(doctorId: String) {
        val params = mapOf<String, Any?>("doctorId" to doctorId)
        viewModelScope.launch {
            // apiCall is given the request path as well as the call, and its answer goes through
            // handleResponse before result is checked.
            val bean = handleResponse(apiCall("/hospital/schedule/getWorkbenchCalendar") {
                Api.hospitalApi().getWorkbenchCalendarDays(params)
            })
            // postValue works from any thread; a null value tells observers the calendar could not
            // be loaded.
            calendarLiveData.postValue(if (bean.result == 1) bean.data else null)
        }
    }

    fun loadBanner() {
        viewModelScope.launch {
            // Only requestBanner runs on Dispatchers.IO; handleResponse and the post run back on
            // the dispatcher that launched the coroutine.
            val bean = handleResponse(withContext(Dispatchers.IO) { requestBanner("/hospital/doctor/getDoctorBanner", null) })
            // data comes back without a list element type, so the cast cannot be checked.
            @Suppress("UNCHECKED_CAST")
            bannerLiveData.postValue(if (bean.result == 1) bean.data as List<BannerSchoolBean>? else null)
        }
    }
}
