/*
 * Runs the schedule save on the IO dispatcher and posts true to saveAddTimeResult when
 * handleResponse gives result 1, or false otherwise.
 */
package com.zendemex.ws.ui.doctor.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SaveAddTimeCoroutine(
    private val model: DoctorViewModel,
    private val params: Map<String, Any>
) {

    suspend operator fun invoke() {

        val response = withContext(Dispatchers.IO) {
            // An empty urlPath and null params mean failure events carry neither.
            SaveAddTimeApiCall(
                "",
                null,
                params
            ).invoke(this)
        }

        if (model.handleResponse(response).result == 1) {
            model.saveAddTimeResult.postValue(true)
        } else {
            model.saveAddTimeResult.postValue(false)
        }
    }
}
