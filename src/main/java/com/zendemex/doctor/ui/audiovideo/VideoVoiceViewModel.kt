/*
 * requestWaitInfo shows a loading dialog through uiChange, loads the order's waiting-room data,
 * then dismisses the dialog and posts the data on success. requestThroughToken posts the room
 * token, or null when the request does not succeed. Both run in viewModelScope and set LiveData
 * from the main dispatcher.
 */
package com.zendemex.doctor.ui.audiovideo

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zendemex.doctor.api.Api
import com.zendemex.doctor.api.apiCall
import com.zendemex.doctor.bean.ConsultWaitEntity
import com.zendemex.doctor.bean.ThroughTokenBean
import com.zendemex.doctor.framework.vm.IViewModel
import kotlinx.coroutines.launch

/** Waiting-room data of a call order and the token to enter its room. */
class VideoVoiceViewModel : IViewModel() {

    /**
     * One-off UI signals the page observes: show the dialog with a message, and dismiss it.
     */
    class UiChange {
        val showDialog = MutableLiveData<String>()
        val dismissDialog = MutableLiveData<Boolean>()
    }

    val uiChange = UiChange()
    val waitData = MutableLiveData<ConsultWaitEntity>()
    /** null when the token could not be had; the page retries. */
    val throughTokenData = MutableLiveData<ThroughTokenBean?>()

    fun requestWaitInfo(params: HashMap<String, String>) {
        // Set before the launch, so the dialog appears at once; the message is empty.
        uiChange.showDialog.value = ""
        viewModelScope.launch {
            val bean = handleResponse(apiCall("/hospital/order/getInRoomByOrderId", params) { Api.consultApi().getInRoomByOrderId(params) })
            // Dismissed whatever the result.
            uiChange.dismissDialog.value = true
            // A failure or missing data leaves waitData unchanged.
            if (bean.result == 1 && bean.data != null) waitData.value = bean.data
        }
    }

    fun requestThroughToken(params: HashMap<String, String>) {
        viewModelScope.launch {
            val bean = apiCall("/im/user/getThroughToken", params) { Api.consultApi().getThroughToken(params) }
            // Any result other than 1 posts null, even if data came back.
            throughTokenData.value = if (bean.result == 1) bean.data else null
        }
    }
}
