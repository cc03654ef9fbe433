package com.zendemex.doctor.framework.vm

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dubmic.basic.bean.ResponseBean
import com.dubmic.basic.gson.GsonUtil
import com.google.gson.reflect.TypeToken
import com.zendemex.doctor.api.Api
import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * Base view model of the pages: loading and refreshing flags, the UI events the page shows (loading, toast, message
 * result), subscriptions ended with the model, and handleResponse, which passes a failed response's message to the toast.
 */
open class IViewModel : ViewModel(), LifecycleObserver {

    class UiEvent {
        val showLoadingEvent = MutableLiveData<String>()
        val dismissLoadingEvent = MutableLiveData<Boolean>()
        val toastEvent = MutableLiveData<String>()
        val messageResultEvent = MutableLiveData<Boolean>()
    }

    val uiEvent = UiEvent()
    open val loading = MutableLiveData<Boolean>()
    val refreshing = MutableLiveData<Boolean>()
    val statusLiveData = MutableLiveData<Boolean>()
    val disposables = CompositeDisposable()

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    fun <T> handleResponse(bean: ResponseBean<T>): ResponseBean<T> {
        if (bean.result != 1 && !bean.msg.isNullOrEmpty()) uiEvent.toastEvent.postValue(bean.msg)
        return bean
    }

    /** The request named by its path (Api.post), read as ResponseBean<T>; failures and an ended session as ApiExt's apiCall treats them. */
    suspend inline fun <reified T> apiCall(path: String, params: Map<*, *>?): ResponseBean<T> =
        com.zendemex.doctor.api.apiCall(path, params?.entries?.associate { "${it.key}" to "${it.value}" }) {
            GsonUtil.createGson().fromJson(Api.post(path, params), object : TypeToken<ResponseBean<T>>() {}.type)
        }

    fun <T> checkResponse(bean: ResponseBean<T>): ResponseBean<T> = handleResponse(bean)

    @JvmName("handleResponseOf")
    fun <T> ResponseBean<T>.handleResponse(): ResponseBean<T> = handleResponse(this)

    /** checkResponse as an extension, the form the doctor's request files call. */
    @JvmName("checkResponseOf")
    fun <T> ResponseBean<T>.checkResponse(): ResponseBean<T> = handleResponse(this)
}
