/*
 * Runs the save-resume request on the IO dispatcher and passes its response through checkResponse
 * before posting the outcome to resultLiveData.
 */
package com.zendemex.doctor.ui.applyconsult

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ApplyViewModel.saveMyResumeInfo(
    params: Map<String, Any?>
) {
    checkResponse(
        withContext(Dispatchers.IO) {
            requestSaveMyResume(url = "", params = params)
        }
    ).also {
            // Success needs both result 1 and non-null data.
            if (it.result == 1 && it.data != null) {
                resultLiveData.postValue(true)
            } else {
                resultLiveData.postValue(false)
            }
        }
}
