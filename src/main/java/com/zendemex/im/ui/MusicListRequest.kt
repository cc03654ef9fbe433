/*
 * Fetches the song lists on the IO dispatcher with the same error and auth handling as the FAQ
 * request, then writes commonTags onto the entries of the now, like and lately lists before
 * posting the bean to songsBeanListData. Errors other than cancellation are logged, reported on
 * the EventBus and converted by toResponse. Result codes 403, 1000, 1001 or 1002 clear
 * CurrentData, post SystemEvent(1) and cancel the scope. Nothing is posted unless result is 1 and
 * data is non-null.
 */
package com.zendemex.im.ui

import com.dubmic.basic.log.Log
import com.zendemex.base.bean.SystemEvent
import com.zendemex.base.bean.ZhaoLogEvent
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.api.Api
import com.zendemex.doctor.api.ApiException
import com.zendemex.doctor.bean.SongsListMusicBean
import app.consult.prefs.LogUtil
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

/**
 * Loads the music lists, applies [commonTags] to every entry and posts the result to [getSongsBeanListData].
 */
suspend fun ChatViewModel.musicListRequest(params: Map<String, Any>, commonTags: String?) {
    handleResponse(withContext(Dispatchers.IO) {
        val result = try {
            Api.complainApi().getSongList(params)
        } catch (e: Throwable) {
            // Cancellation is rethrown so that a cancelled caller is not logged or reported as a
            // failed request.
            if (e is CancellationException) throw e
            Log.e("HealthRequest", "request error", e)
            val error = ApiException.from(e)
            // The failed request is reported without path or parameters
            EventBus.getDefault().post(ZhaoLogEvent("", "", 1000, error.message))
            return@withContext error.toResponse()
        }
        // The server rejected the authentication
        if (result.result == 403 || result.result == 1001 || result.result == 1000 || result.result == 1002) {
            LogUtil.e("HealthRequest", "request auth invalid")
            CurrentData.getInstance().clear()
            EventBus.getDefault().post(SystemEvent(1))
            // cancel() cancels the scope of this withContext block, which marks the coroutine
            // cancelled even though the result is still returned.
            cancel()
            return@withContext result
        }
        result
    }).run {
        // Unlike the FAQ request, a failed or empty response posts nothing here, so observers keep
        // whatever value they already had.
        if (result == 1 && data != null) {
            val songEntity = (data as SongsListMusicBean)
            val tag =commonTags;
            // let skips a null list and isNotEmpty skips an empty one; entries are changed in
            // place, so the bean posted below carries the tags.
            songEntity.nowList?.let {
                if (it.isNotEmpty()){
                    for (e in it){
                        // A tag is applied only if it is non-null, non-empty and not the literal
                        // text "null"; for example, commonTags "null" leaves each entry's own
                        // commonTags unchanged.
                        if(tag!=null && tag.isNotEmpty() && tag!="null"){
                            e.commonTags=tag
                        }
                    }
                }
            }

            songEntity.likeList?.let {
                if (it.isNotEmpty()){
                    for (e in it){
                        if(tag!=null && tag.isNotEmpty() && tag!="null"){
                            e.commonTags=tag
                        }
                    }
                }
            }

            songEntity.latelyList?.let {
                if (it.isNotEmpty()){
                    for (e in it){
                        if(tag!=null && tag.isNotEmpty() && tag!="null"){
                            e.commonTags=tag
                        }
                    }
                }
            }

            songsBeanListData.postValue(data as SongsListMusicBean)
        }
    }
}
