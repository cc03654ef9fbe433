/*
 * Loads the doctor order info list on the IO dispatcher, clears both loading flags, then publishes
 * the list to the schedule LiveData.
 */
package com.zendemex.ws.ui.work

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun DoctorWorkViewModel.loadWorkOneDaySchedule(hashMap: HashMap<String, Any>) {
    val bean = withContext(Dispatchers.IO) {
        workOneDayApiCall("", null, hashMap)
    }
    val resultBean = handleResponse(bean)

    loading.postValue(false)
    refreshing.postValue(false)

    if (resultBean.result == 1 && resultBean.data != null) {
        _scheduleLiveData.postValue(resultBean.data)
    } else {
        // A failed result or missing data posts null.
        _scheduleLiveData.postValue(null)
    }
}
