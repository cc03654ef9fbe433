/*
 * Shows the splash layout while it reads a push target from the launching intent, then routes and
 * finishes. openPushTarget reads the "path" extra according to Build.BRAND. For Vivo, Xiaomi and
 * HUAWEI that extra holds JSON whose own "path" field is pulled out by extractPushPath. For Oppo
 * it is used as is, and on other brands it stays null. An empty result opens DoctorMainActivity.
 * Otherwise http paths open in WebActivity and other paths go to SchemeRouter unless a chat is
 * active; with only one tracked activity, the path goes to SplashActivity instead.
 */
package com.zendemex.doctor.push

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.card.factory.ActivityTaskManager
import app.card.factory.SchemeRouter
import app.consult.prefs.LogUtil
import com.zendemex.doctor.MyApplication
import com.zendemex.doctor.R
import com.zendemex.doctor.ui.SplashActivity
import com.zendemex.doctor.ui.WebActivity
import com.zendemex.ws.ui.DoctorMainActivity
import org.json.JSONObject

class VPushActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        openPushTarget(intent)
    }

    private fun openPushTarget(intent: Intent?) {
        // A null intent or missing extras returns before finish(), so the activity stays open on
        // the splash layout.
        if (intent == null) return
        val bundle = intent.extras ?: return
        var pathString: String? = null
        // Brand names are compared ignoring case, so "xiaomi" and "XIAOMI" both match.
        when {
            Build.BRAND.equals("Vivo", true) -> {
                pathString =  extractPushPath(bundle.getString("path"))
            }
            Build.BRAND.equals("Oppo", true) -> {
                pathString = bundle.getString("path")
            }
            Build.BRAND.equals("Xiaomi", true) -> {
                pathString =  extractPushPath(bundle.getString("path"))
            }
            Build.BRAND.equals("HUAWEI", true) -> {
                pathString =  extractPushPath(bundle.getString("path"))
            }
        }
        LogUtil.e(VPushActivity::class.java.simpleName,"body is $pathString")
        if (pathString == null || pathString.isEmpty()) {
            startActivity(Intent(this, DoctorMainActivity::class.java))
        } else if (ActivityTaskManager.getInstance().activities.size > 1) {
            if (pathString.startsWith("http")) {
                WebActivity.start(this, pathString, "", true)
            } else {
                // During an active voice or video chat a scheme path is skipped, and the activity
                // simply finishes.
                if (!MyApplication.getAppInstance().isVoiceChatActive && !MyApplication.getAppInstance().isVideoChatActive) {
                    SchemeRouter.getInstance().open(this, pathString)
                }
            }
        } else {
            val intent = Intent(this, SplashActivity::class.java)
            intent.putExtra("extra_info", pathString)
            startActivity(intent)
        }
        finish()
    }

    /**
     * Returns "" for null, empty or malformed JSON, or a missing key, because getString throws and
     * the catch maps any throwable to "". For example, {"path":"abc"} gives "abc" while plain abc
     * gives "". The caller then treats "" as empty and opens DoctorMainActivity.
     */
    private fun extractPushPath(text: String?): String {
        if (text == null || text.isEmpty()) return ""
        return try {
            val json = JSONObject(text)
            json.getString("path")
        } catch (throwable: Throwable) {
            ""
        }
    }
}
