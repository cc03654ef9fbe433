/*
 * Handles a push notification that the Alibaba SDK opens through a vendor channel, and routes the
 * user by the "path" extra. onCreate only logs the title and summary from the intent.
 * onSysNoticeOpened logs each extra entry and then chooses among a web page, a scheme route and
 * the splash screen. That choice depends on the path and on how many activities the app already
 * tracks. The activity always finishes afterward.
 */
package com.zendemex.doctor.push

import android.content.Intent
import android.os.Bundle
import app.card.factory.ActivityTaskManager
import app.card.factory.SchemeRouter
import app.consult.prefs.LogUtil
import com.alibaba.sdk.android.push.AndroidPopupActivity
import com.dubmic.basic.log.Log
import com.zendemex.doctor.MyApplication
import com.zendemex.doctor.ui.SplashActivity
import com.zendemex.doctor.ui.WebActivity

/**
 * 第三方厂商弹窗形式
 */
class ThirdPushPopupActivity : AndroidPopupActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent
        val title = intent.getStringExtra("title")
        val summary = intent.getStringExtra("summary")
        // The log is written only when both extras are present.
        if (title != null && summary != null) {
            Log.d(LOG_TAG, "ThirdPushPopupActivity----辅助通道创建收到消息--- title is $title  ----  summary is $summary")
        }
    }

    /**
     * When extraMap is null, no navigation happens; the notice is only logged and the activity
     * finishes.
     */
    override fun onSysNoticeOpened(title: String?, content: String?, extraMap: Map<String, String>?) {
        if (extraMap != null) {
            for (entry in extraMap.entries) {
                LogUtil.e(LOG_TAG,"ThirdPushPopupActivity---@Get diy param : Key=" + entry.key + " , Value=" + entry.value)
            }
            val path = extraMap["path"]
            // The literal string "null" counts as a missing path, just like null or empty.
            if (path != null && path.isNotEmpty() && path != "null") {
                // With two or more tracked activities the app is treated as running and the path
                // opens directly. Otherwise SplashActivity receives it as "extra_info".
                if (ActivityTaskManager.getInstance().activities.size >= 2) {
                    if (path.startsWith("http")) {
                        WebActivity.start(this, path, "", true)
                    } else {
                        // While a voice or video chat is active, a non-web path is dropped and
                        // nothing opens.
                        if (!MyApplication.getAppInstance().isVoiceChatActive
                            && !MyApplication.getAppInstance().isVideoChatActive
                        ) {
                            SchemeRouter.getInstance().open(this, path)
                        }
                    }
                } else {
                    val intent = Intent(this, SplashActivity::class.java)
                    intent.putExtra("extra_info", path)
                    startActivity(intent)
                }
            }
            // A missing, empty or "null" path only launches SplashActivity, with no extra.
            if (path == null || path.isEmpty() || path == "null") {
                val intent = Intent(this, SplashActivity::class.java)
                startActivity(intent)
            }
        }
        LogUtil.e(LOG_TAG,"ThirdPushPopupActivity----收到一条推送通知 ： $title, summary:$content")
        finish()
    }

    companion object {
        const val LOG_TAG = "aliPush"
    }
}
