/*
 * After a successful update, replaces the list entry whose longServiceId matches with a new item
 * built from the passed values, then posts the list again.
 */
package com.zendemex.ws.ui.service

import com.zendemex.ws.bean.DoctorLongServiceItemParser
import com.zendemex.base.dao.CurrentData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun EditServiceViewModel.editLongTimeData(params: Map<String, Any>, longServiceId: Long, discount: Double, number: Int, title: String, activityType: Int) {
    val responseBean = withContext(Dispatchers.IO) {
        editLongTimeApiCall(this, "", null, newParams=params)
    }
    val deleteResponseBean = handleResult(responseBean)
    if (deleteResponseBean.result == 1) {
        // The current LiveData list is cast and changed in place, so the posted value is the same
        // list object.
        var oldList = serviceListLiveData.value as MutableList<DoctorLongServiceItemParser>
        var index = -1
        for (i in oldList.indices) {
            if (oldList[i].longServiceId == longServiceId) {
                index = i
                break
            }
        }
        // Fields other than the passed values and the current user's consultId are set to zero or
        // false.
        val doctorLongServiceItem = DoctorLongServiceItemParser(
            0, 0L, discount, CurrentData.user().memberBean.consultId, longServiceId, number, title, activityType, 0L, false
        )
        oldList[index]  = doctorLongServiceItem
        serviceListLiveData.postValue(oldList)

    }


}
