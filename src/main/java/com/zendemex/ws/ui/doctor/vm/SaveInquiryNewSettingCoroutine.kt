/*
 * Runs the fee save on the IO dispatcher and posts true to saveInquiryNewSettingResult when
 * handleResponse gives result 1, or false for any other result.
 */
package com.zendemex.ws.ui.doctor.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SaveInquiryNewSettingCoroutine(
    private val model: DoctorViewModel,
    private val params: Map<String, Any>
) {

    suspend operator fun invoke() {

        val response = withContext(Dispatchers.IO) {
            // An empty urlPath and null params mean failure events carry neither.
            SaveInquiryNewSettingApiCall(
                "",
                null,
                params
            ).invoke(this)
        }

        if (model.handleResponse(response).result == 1) {
            model.saveInquiryNewSettingResult.postValue(true)
        } else {
            model.saveInquiryNewSettingResult.postValue(false)
        }
    }
}
