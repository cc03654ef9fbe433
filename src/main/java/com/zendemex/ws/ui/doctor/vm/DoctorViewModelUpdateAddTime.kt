/*
 * Runs the schedule update off the main thread, checks the reply, then reports success or failure
 * on addTimeLiveData.
 */
package com.zendemex.ws.ui.doctor.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 修改添加时间
 */
suspend fun DoctorViewModel.updateAddTime(params:Map<String,Any>) {
    val updateAddTime = withContext(Dispatchers.IO) {
        requestUpdateAddTime("", null, params)
    }
    val checkedBean = checkResponse(updateAddTime)
    // Only a checked result of 1 counts as success.
    if (checkedBean.result == 1){
        addTimeLiveData().postValue(true)
    }else {
        addTimeLiveData().postValue(false)
    }
}
