/*
 * Holds the doctor's Me and settings data in private MutableLiveData exposed through getters; only
 * the version check is handed out as MutableLiveData. Each load method launches its own coroutine
 * in viewModelScope and runs its request, on Dispatchers.IO for the *ApiCall helpers. It passes
 * the response through handleResponse and posts only when result is 1. loadData is guarded by the
 * loaded flag, so repeat calls do nothing until reset() is called or force is passed.
 */
package com.zendemex.ws.ui.me

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dubmic.basic.bean.ResponseBean
import com.zendemex.base.bean.DoctorInfoBean
import com.zendemex.base.bean.SimpleDataBean
import com.zendemex.doctor.api.Api
import com.zendemex.doctor.api.apiCall
import com.zendemex.doctor.bean.CheckVersionBean
import com.zendemex.doctor.bean.UniversityFeedNormalBean
import com.zendemex.doctor.framework.vm.IViewModel
import com.zendemex.ws.bean.WalletParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Doctor Me page and settings: the doctor's profile and balance, the app share, the check that the doctor is also a
 * settled consultant, and the version check.
 */
class DoctorMeViewModel : IViewModel() {
    private val balance = MutableLiveData<List<WalletParser>?>()
    private val info = MutableLiveData<DoctorInfoBean?>()
    private val share = MutableLiveData<UniversityFeedNormalBean?>()
    private val consultStatus = MutableLiveData<SimpleDataBean?>()
    private val checkVersion = MutableLiveData<CheckVersionBean?>()
    /**
     * Set before the requests start, so a second call made while they are still running is skipped
     * too. It stays true even if the requests fail.
     */
    private var loaded = false

    fun balanceList(): LiveData<List<WalletParser>?> = balance
    fun doctorInfo(): LiveData<DoctorInfoBean?> = info
    fun universityFeed(): LiveData<UniversityFeedNormalBean?> = share
    fun simpleData(): LiveData<SimpleDataBean?> = consultStatus
    fun getCheckVersionData(): MutableLiveData<CheckVersionBean?> = checkVersion

    fun reset() {
        loaded = false
    }

    fun loadData(force: Boolean) {
        // With loaded true and force false this returns at once; force = true always reloads.
        if (loaded && !force) return
        loaded = true
        viewModelScope.launch {
            @Suppress("UNCHECKED_CAST")
            val doctor = withContext(Dispatchers.IO) { doctorStatusApiCall("/hospital/doctor/getDoctorInfo", null) }
                    as ResponseBean<DoctorInfoBean>
            // Doctor info and balance are fetched one after the other in the same coroutine, so
            // the balance request waits for this post.
            if (handleResponse(doctor).result == 1) info.postValue(doctor.data)
            @Suppress("UNCHECKED_CAST")
            val money = withContext(Dispatchers.IO) { myAccountMoneyApiCall("/pay/account/getMyAccountMoneyList", null) }
                    as ResponseBean<List<WalletParser>>
            if (handleResponse(money).result == 1) balance.postValue(money.data)
        }
    }

    fun checkConsultRole() {
        viewModelScope.launch {
            @Suppress("UNCHECKED_CAST")
            val status = withContext(Dispatchers.IO) { consultStatusApiCall("/zendemex/doctor/getDoctorStatus", null) }
                    as ResponseBean<SimpleDataBean>
            // Unlike loadData, this method and shareApp also skip null data, so their observers
            // never receive null.
            if (handleResponse(status).result == 1 && status.data != null) consultStatus.postValue(status.data)
        }
    }

    fun shareApp() {
        viewModelScope.launch {
            val bean = handleResponse(apiCall("/hospital/app/shareHospitalApp") { Api.userApi().shareHospitalApp() })
            if (bean.result == 1 && bean.data != null) share.postValue(bean.data)
        }
    }

    fun checkVersion() {
        viewModelScope.launch {
            @Suppress("UNCHECKED_CAST")
            val bean = withContext(Dispatchers.IO) { updateMessageApiCall("/app/version/checkVersion", null) }
                    as ResponseBean<CheckVersionBean?>
            // A successful response with null data is still posted, so observers receive null.
            if (handleResponse(bean).result == 1) checkVersion.postValue(bean.data)
        }
    }
}
