/*
 * Writes an upload's progress onto the chat image item with the same id and redraws it, with the
 * same scan as markStatusSuccess and markStatusFailed.
 */
package com.zendemex.ws.ui

import chat.item.ChatSelfImageItem
import com.zendemex.doctor.bean.UploadBean
import com.zendemex.im.entity.ChatCommentBean

fun ImOnlineInquiryFragment.OnProgressListener.updateProgress(uploadBean: UploadBean?, progress: Float) {
    if (!this.fragment.mAdapter?.items.isNullOrEmpty()) {
        this.fragment.mAdapter?.items?.let {
            for (item in it) {
                if (item is ChatSelfImageItem) {
                    if (item.mData != null && (item.mData!!.data as ChatCommentBean).id == uploadBean?.id) {
                        (item.mData!!.data as ChatCommentBean).progress = progress.toInt()
                        item.refreshItem()
                        // Only the first item with a matching id gets the new progress value.
                        break
                    }
                }
            }
        }
    }
}
