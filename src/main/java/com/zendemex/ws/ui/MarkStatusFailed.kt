/*
 * Finds the chat image item whose comment bean id matches the failed upload, sets its status to 2
 * and redraws just that item.
 */
package com.zendemex.ws.ui

import chat.item.ChatSelfImageItem
import com.zendemex.doctor.bean.UploadBean
import com.zendemex.im.entity.ChatCommentBean

fun ImOnlineInquiryFragment.OnProgressListener.markStatusFailed(uploadBean: UploadBean?) {
    if (!this.fragment.mAdapter?.items.isNullOrEmpty()) {
        this.fragment.mAdapter?.items?.let {
            for (item in it) {
                if (item is ChatSelfImageItem) {
                    // Items with no data are skipped; a null upload bean compares against null, so
                    // it matches a bean whose id is null.
                    if (item.mData != null && (item.mData!!.data as ChatCommentBean).id == uploadBean?.id) {
                        (item.mData!!.data as ChatCommentBean).status = 2
                        item.refreshItem()
                        // Only the first matching item is changed, so items sharing the same id
                        // stay untouched.
                        break
                    }
                }
            }
        }
    }

}
