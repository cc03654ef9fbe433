/*
 * Sends the doctor-info update on the IO dispatcher, checks the reply, then posts a SaveDoctorBean
 * holding the caller's type and whether the checked result equals 1.
 */
package com.zendemex.ws.ui.doctor.vm

import com.zendemex.base.bean.SaveDoctorBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 修改医生信息
 */
suspend fun DoctorViewModel.updateDoctorInfo(params:Map<String,Any>, type: String) {
    val updateAddTime = withContext(Dispatchers.IO) {
        requestUpdateDoctorInfo("", null, params)
    }
    val checkedBean = checkResponse(updateAddTime)
    // Both flags are set to false whatever the outcome.
    loading.postValue(false)
    successLiveData().postValue(false)
    if (checkedBean.result == 1){
        saveDoctorLiveData().postValue(SaveDoctorBean(type, true))
    }else {
        saveDoctorLiveData().postValue(SaveDoctorBean(type, false))
    }
}
