/*
 * On upload success, logs each visited adapter item's data as JSON, then sets the matching image
 * item's status to 0 and redraws it, using the same id search as markStatusFailed.
 */
package com.zendemex.ws.ui

import app.consult.prefs.LogUtil
import chat.item.ChatSelfImageItem
import com.dubmic.basic.log.Log
import com.google.gson.Gson
import com.zendemex.doctor.bean.UploadBean
import com.zendemex.im.entity.ChatCommentBean

fun ImOnlineInquiryFragment.OnProgressListener.markStatusSuccess(uploadBean: UploadBean?) {
    Log.d("mylog", "onSuccess---${uploadBean?.id}")
    if (!this.fragment.mAdapter?.items.isNullOrEmpty()) {
        this.fragment.mAdapter?.items?.let {
            for (item in it) {
                // Runs for every item visited before the match, not only image items, and builds a
                // new Gson each time.
                LogUtil.e("mylog", "onSuccess---${Gson().toJson(item.mData)}")
                if (item is ChatSelfImageItem) {
                    if (item.mData != null && (item.mData!!.data as ChatCommentBean).id == uploadBean?.id) {
                        (item.mData!!.data as ChatCommentBean).status = 0
                        item.refreshItem()
                        // The scan stops here, so items after the match are neither logged nor
                        // checked.
                        break
                    }
                }
            }
        }
    }

}
