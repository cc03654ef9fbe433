/*
 * Each load launches in viewModelScope and runs its request on the IO dispatcher through call().
 * The result is then posted to LiveData back on the main dispatcher. call() turns any exception
 * except cancellation into a response via ApiException. On result 403 or 1000 to 1002 it clears
 * CurrentData and posts SystemEvent(1) on EventBus, whichever request triggered it.
 */
package com.zendemex.doctor.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dubmic.basic.bean.ResponseBean
import com.zendemex.base.bean.RemoteEntity
import com.zendemex.base.bean.SystemEvent
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.api.Api
import com.zendemex.doctor.api.ApiException
import com.zendemex.doctor.bean.CheckVersionBean
import com.zendemex.doctor.framework.vm.IViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

/** The main screen's data: app config, version check and the unread message count. */
class MainViewModel : IViewModel() {
    /**
     * The mutable holders stay private; callers only see them through the LiveData getters.
     */
    private val remoteConfigData = MutableLiveData<RemoteEntity>()
    private val checkVersionData = MutableLiveData<CheckVersionBean>()
    private val unReadMessageCount = MutableLiveData<Int>()

    fun getRemoteConfigData(): LiveData<RemoteEntity> = remoteConfigData
    fun getCheckVersionData(): LiveData<CheckVersionBean> = checkVersionData
    fun getUnReadMessageCount(): LiveData<Int> = unReadMessageCount

    fun loadConfig() {
        viewModelScope.launch {
            val r = call { Api.getAppHomeApi().getAppConfig() }
            // A result other than 1 posts null, so observers also hear about failure.
            remoteConfigData.value = if (r.result == 1) r.data else null
        }
    }

    fun loadVersion() {
        viewModelScope.launch {
            val r = call { Api.getAppHomeApi().checkAppVersion() }
            // Posted only on success with a non-empty download URL; otherwise observers get
            // nothing.
            r.data?.takeIf { r.result == 1 && !it.downloadUrl.isNullOrEmpty() }?.let { checkVersionData.value = it }
        }
    }

    /**
     * Reloads only the config.
     */
    fun refreshHome() = loadConfig()

    fun getImUnReadMessage() {
        viewModelScope.launch {
            val r = call { Api.messageApi().queryMessageCount(emptyMap()) }
            // Success with no data counts as 0; a failure leaves the last count in place.
            if (r.result == 1) unReadMessageCount.value = r.data?.unReadNum ?: 0
        }
    }

    private suspend fun <T> call(block: suspend () -> ResponseBean<T>): ResponseBean<T> = withContext(Dispatchers.IO) {
        val r = try {
            block()
        } catch (e: Throwable) {
            // Cancellation is rethrown, so clearing the ViewModel stops the coroutine instead of
            // turning into an error response.
            if (e is CancellationException) throw e
            ApiException.from(e).toResponse()
        }
        // 1001 falls in the range and 999 does not. This runs on the IO thread before the result
        // returns.
        if (r.result == 403 || r.result in 1000..1002) {
            CurrentData.getInstance().clear()
            EventBus.getDefault().post(SystemEvent(1))
        }
        r
    }
}
