/*
 * Runs the chat screen's network requests in viewModelScope and hands each result to a
 * MutableLiveData field for the screen to observe; postValue is used because it may be called from
 * any thread. These requests cover FAQ recommendations, the music list, likes and unlikes,
 * complaint types, complaint submission and the customer-service lookup. Each inline request
 * follows one pattern: the call runs on Dispatchers.IO, and a thrown error is logged, posted as a
 * ZhaoLogEvent and turned into a response by ApiException.toResponse. A result code of 403, 1000,
 * 1001 or 1002 clears CurrentData, posts SystemEvent(1) and cancels the request, so nothing is
 * posted afterwards.
 */
package com.zendemex.im.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.consult.prefs.LogUtil
import com.dubmic.basic.bean.ResponseBean
import com.dubmic.basic.log.Log
import com.google.gson.Gson
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.base.bean.SystemEvent
import com.zendemex.base.bean.ZhaoLogEvent
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.api.Api
import com.zendemex.doctor.api.ApiException
import com.zendemex.doctor.bean.ImCustomBean
import com.zendemex.doctor.bean.ReportItemBean
import com.zendemex.doctor.bean.SongsListMusicBean
import com.zendemex.doctor.framework.vm.IViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

class ChatViewModel : IViewModel() {

    val songsBeanListData = MutableLiveData<SongsListMusicBean>() //点歌列表

    val likeSuccess = MutableLiveData<String>() //音乐点赞
    val unLikeSuccess = MutableLiveData<String>() //音乐取消点赞
    val faqRecommendData = MutableLiveData<List<CommonCardBean<Any>>>() //标准常见问题推荐列表

    //获取point客服id
    val imCustomData = MutableLiveData<ImCustomBean?>()

    //投诉类
    val reportData = MutableLiveData<List<ReportItemBean>?>()
    val hasReport = MutableLiveData<Int>()

    /**
     * @function   获取推荐常见问题
     * @param faqRecommendId 父级常见问题id
     * @param source 问题来源，为空或为"null"时不传
     */
    fun getFaqRecommend(faqRecommendId: String, source: String?) {
        // Only parameters with a usable value go into the map: with source "null" or an empty
        // source only faqRecommendId is sent, while a source of "app" adds a second key.
        val map = mutableMapOf<String, String>()
        map["faqRecommendId"] = faqRecommendId
        if (source?.isNotEmpty() == true && source != "null") {
            map["source"] = source
        }
        // Launching in viewModelScope ties the request to this ViewModel, so clearing the
        // ViewModel cancels it.
        viewModelScope.launch {
            faqRecommendRequest(map)
        }
    }

    //音乐点赞
    fun like(musicId: String, musicName: String) {
        // The request map is the same one unlike builds; musicId is also passed on to likeLaunch
        // alongside it.
        val map = mutableMapOf<String, String>()
        map["businessId"] = "70011"
        map["contentId"] = musicId
        viewModelScope.launch {
            likeLaunch(map, musicId)
        }
    }

    fun hasReport(targetId: String) {
        viewModelScope.launch {
            hasReportLaunch(targetId)
        }
    }

    fun reportData() {
        viewModelScope.launch {
            // The value of the withContext block, either the server response or the response built
            // from an exception, becomes result.
            val result = withContext(Dispatchers.IO) {
                try {
                    Api.complainApi().getComplainTypes()
                }catch (e: Throwable) {
                    // Cancellation is rethrown so that a cleared ViewModel, or the auth cancel
                    // below, is not logged and reported as a request error.
                    if (e is CancellationException) throw e
                    Log.e("HealthRequest", "request error", e)
                    val exception: ApiException = ApiException.from(e)
                    EventBus.getDefault()
                        .post(ZhaoLogEvent("", "", 1000, exception.message))
                    // Returning from withContext here skips the apply block, so responses built
                    // from exceptions never go through the auth-code check.
                    return@withContext exception.toResponse()
                }.apply {
                    // Auth failure codes: drop the current user and stop this request
                    if (this.result == 403 || this.result == 1001 || this.result == 1000 || this.result == 1002) {
                        LogUtil.e("HealthRequest", "request auth invalid")
                        CurrentData.getInstance().clear()
                        EventBus.getDefault().post(SystemEvent(1))
                        // This cancels the withContext scope, so withContext throws
                        // CancellationException and the launch ends before reportData is posted.
                        cancel()
                    }
                }
            }.handleResponse()
            // The list is posted only for result 1 with non-null data; for example, result 0 with
            // a list still posts null.
            if (result.result == 1 && result.data != null) {
                reportData.postValue(result.data)
            } else {
                reportData.postValue(null)
            }
        }
    }

    fun getMusicList(commonTags: String?) {
        val map = mutableMapOf<String, String>()
        // This uses the same filtering as getFaqRecommend, but the raw commonTags, including null
        // or "null", is still passed on to musicListRequest.
        if (commonTags?.isNotEmpty() == true && commonTags != "null") {
            map["commonTags"] = commonTags
        }
        viewModelScope.launch {
            musicListRequest(map, commonTags)
        }
    }

    fun getAssistantId(customType: String) {
        viewModelScope.launch {
            val urlPath = ""
            val params: Map<String, String>? = null
            val result = withContext(Dispatchers.IO) {
                // The response is bound first and checked after the try, which has the same effect
                // as the apply form elsewhere: a caught error returns early and skips the auth
                // check.
                val response = try {
                    Api.complainApi().getImCustom(customType)
                } catch (e: Throwable) {
                    if (e is CancellationException) throw e
                    Log.e("HealthRequest", "request error", e)
                    val exception = ApiException.from(e)
                    // params is null, so isNullOrEmpty is true and Gson never runs for this
                    // request.
                    val paramsJson = if (params.isNullOrEmpty()) "" else Gson().toJson(params)
                    EventBus.getDefault().post(ZhaoLogEvent(urlPath, paramsJson, 1000, exception.message))
                    return@withContext exception.toResponse()
                }
                // 登录状态失效时清除当前用户并结束本次请求
                if (response.result == 403 || response.result == 1001 || response.result == 1000
                    || response.result == 1002
                ) {
                    LogUtil.e("HealthRequest", "request auth invalid")
                    CurrentData.getInstance().clear()
                    EventBus.getDefault().post(SystemEvent(1))
                    cancel()
                }
                response
            }.handleResponse()
            // A missing assistant is posted as null, just as a failed request is, so observers
            // cannot tell the two apart.
            if (result.result == 1 && result.data != null) {
                imCustomData.postValue(result.data)
            } else {
                imCustomData.postValue(null)
            }
        }

    }

    fun report(
        targetId: String,
        name: String,
        complainType: Int,
        complainAttribute: String,
        content: String
    ) {
        // The capacity of 5 matches the five keys added below; complainType is sent as text, so 2
        // becomes "2".
        val map = HashMap<String, String>(5)
        map["complainEventId"] = targetId
        map["complainEventName"] = name
        map["complainType"] = complainType.toString()
        map["complainAttribute"] = complainAttribute
        map["content"] = content
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                try {
                    Api.complainApi().saveComplain(map)
                }catch (e: Throwable) {
                    if (e is CancellationException) throw e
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
                // The value returned by handleResponse is not kept, and report posts to none of
                // this class's LiveData fields.
                handleResponse(this)
            }
        }
    }

    fun unlike(musicId: String, musicName: String) {
        val map = mutableMapOf<String, String>()
        map["businessId"] = "70011"
        map["contentId"] = musicId
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                try {
                    Api.digApi().undoDigItem(map)
                }catch (e: Throwable) {
                    if (e is CancellationException) throw e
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

            // The music id is posted only for result 1, and any other result posts a different
            // value, so observers can compare it with the id they sent. After an auth cancel
            // nothing is posted at all.
            if (result.result == 1) {
                unLikeSuccess.postValue(musicId)
            } else {
                unLikeSuccess.postValue("")
            }
        }
    }
}
