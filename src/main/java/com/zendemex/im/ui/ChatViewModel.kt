package com.zendemex.im.ui

import androidx.lifecycle.viewModelScope
import com.dubmic.basic.bean.ResponseBean
import com.dubmic.basic.log.Log
import com.zendemex.base.bean.SystemEvent
import com.zendemex.base.bean.ZhaoLogEvent
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.api.Api
import com.zendemex.doctor.api.ApiException
import com.zendemex.doctor.framework.vm.IViewModel
import app.consult.prefs.LogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

class ChatViewModel : IViewModel() {

    /**
     * Sends a complaint on the IO dispatcher and passes the response, or the response built from a
     * thrown error, to handleResponse.
     */
    fun report(musicId: String, userId: String, type: Int, content: String, extra: String){
        val map = HashMap<String,Any?>()
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                try {
                    Api.complainApi().saveComplain(map)
                }catch (e: Throwable) {
                    Log.e("HealthRequest", "request error", e)
                    val exception: ApiException = ApiException.from(e)
                    EventBus.getDefault()
                        .post(ZhaoLogEvent("", "", 1000, exception.message))
                    // Returning here makes the converted error the block's value and skips the
                    // apply below, so a thrown error never triggers the auth check.
                    return@withContext exception.toResponse()
                }.apply {
                    // Auth failure codes: drop the current user and stop this request
                    if (this.result == 403 || this.result == 1001 || this.result == 1000 || this.result == 1002) {
                        LogUtil.e("HealthRequest", "request auth invalid")
                        CurrentData.getInstance().clear()
                        EventBus.getDefault().post(SystemEvent(1))
                        // Cancels the withContext scope, so withContext throws on return and
                        // handleResponse and later steps in this launch are not reached.
                        cancel()
                    }
                }
            }.run {
                handleResponse(this)
            }
        }
    }


    /**
     * Undoes a dig for musicId and posts the outcome to unLikeSuccess.
     */
    fun unlike(musicId: String, userId: String) {
        val map: Map<String,Any?> = HashMap<String,Any?>()
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                try {
                    Api.digApi().undoDigItem(map)
                }catch (e: Throwable) {
                    Log.e("HealthRequest", "request error", e)
                    val exception: ApiException = ApiException.from(e)
                    EventBus.getDefault()
                        .post(ZhaoLogEvent("", "", 1000, exception.message))
                    return@withContext exception.toResponse()
                }.apply {
                    // Auth failure codes: drop the current user and stop this request
                    if (this.result == 403 || this.result == 1001 || this.result == 1000 || this.result == 1002) {
                        LogUtil.e("HealthRequest", "request auth invalid")
                        CurrentData.getInstance().clear()
                        EventBus.getDefault().post(SystemEvent(1))
                        cancel()
                    }
                }
            }.run {
                handleResponse(this)
            }

            // result holds what handleResponse returned, not the raw response.
            if (result.result == 1) {
                // Observers get the musicId on success; an empty string stands for failure.
                unLikeSuccess.postValue(musicId)
            } else {
                unLikeSuccess.postValue("")
            }
        }
    }

    /**
     * Fetches complaint types. Errors are logged and posted on EventBus, and auth codes clear the
     * current user as in report.
     */
    fun reportData() {

        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    Api.complainApi().getComplainTypes()
                }catch (e: Throwable) {
                    Log.e("HealthRequest", "request error", e)
                    val exception: ApiException = ApiException.from(e)
                    EventBus.getDefault()
                        .post(ZhaoLogEvent("", "", 1000, exception.message))
                    return@withContext exception.toResponse()
                }.apply {
                    // Auth failure codes: drop the current user and stop this request
                    if (this.result == 403 || this.result == 1001 || this.result == 1000 || this.result == 1002) {
                        LogUtil.e("HealthRequest", "request auth invalid")
                        CurrentData.getInstance().clear()
                        EventBus.getDefault().post(SystemEvent(1))
                        cancel()
                    }
                }
            }
        }
    } 
}
