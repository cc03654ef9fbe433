/*
 * Sends a like through likeApiCall on Dispatchers.IO and posts musicId to likeSuccess when the
 * handled result is 1, or an empty string otherwise.
 */
package com.zendemex.im.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ChatViewModel.likeLaunch(params: Map<*, *>, musicId: String){
    val responseBean = handleResponse(withContext(Dispatchers.IO) {
        likeApiCall("", null, params)
    })

    if (responseBean.result == 1) {
        this.likeSuccess.postValue(musicId)
    } else {
        this.likeSuccess.postValue("")
    }
}
