/*
 * Sends the receive setting on the IO dispatcher and posts to receiveData either the requested
 * value on success or the opposite state otherwise.
 */
package com.zendemex.ws.ui.work

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun DoctorWorkViewModel.setDoctorReceiveResult(hashMap: Map<String, Any>, result: Int) {

    val bean = withContext(Dispatchers.IO) {
        setDoctorReceiveApiCall("", null, hashMap)
    }
    val resultBean = handleResponse(bean)

    if (resultBean.result == 1) {
        receiveData.postValue(result)
    } else {
        // A failed request for 1 posts 0, and a failed request for any other value posts 1.
        receiveData.postValue(if (result == 1) 0 else 1)
    }
}
