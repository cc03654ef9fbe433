/*
 * Shows a role choice before login: each of three tiles stores a numeric role code under
 * "sp_before_login_roletype" and opens HealthLoginActivity, forwarding the originUrl extra. The
 * "fromDispatchPage" parameter sets both the top bar's back button and the back behaviour: only
 * "doctor_non_page" gets normal back navigation, and any other value, including empty or "null",
 * posts SystemEventBean(2) and ends the process. A hotline tile places a direct call, requesting
 * CALL_PHONE at runtime under request code 12 and retrying from onRequestPermissionsResult. Every
 * resume refreshes shared user and privacy-notice state and posts LoginStateEvent(1).
 */
package com.zendemex.doctor.ui.login

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.aliyun.player.alivcplayerexpand.util.ToastUtils
import com.dubmic.basic.bean.event.SystemEventBean
import com.dubmic.basic.cache.UserDefaults
import com.zendemex.base.dao.CurrentData
import com.zendemex.base.widgets.TopNavigationWidgets
import com.zendemex.doctor.R
import com.zendemex.doctor.base.IActivity
import com.zendemex.doctor.bean.event.LoginStateEvent
import app.consult.prefs.LogUtil
import app.consult.prefs.PermissionUtils
import app.consult.prefs.PrivacyNoticeUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import kotlin.system.exitProcess

class BeforeLoginIdentitySelectActivity : IActivity() {
    override fun initLayout(): Int = R.layout.activity_before_login_identity_select
    private var mOriginUrl: String? = null

    private var mFromDispatchPage: String = ""

    override fun initView() {
        mOriginUrl = intent.getStringExtra("originUrl")
        // toString() turns a missing parameter into the text "null", which is why both checks
        // below treat "null" the same as empty.
        mFromDispatchPage = getParameters("fromDispatchPage", "").toString()
        if (mFromDispatchPage.isNotEmpty() && mFromDispatchPage != "null") {
            if (mFromDispatchPage == "doctor_non_page") {
                findViewById<TopNavigationWidgets>(R.id.top)?.setBackButtonVisible(true)
            } else {
                findViewById<TopNavigationWidgets>(R.id.top)?.hideBackButton(true)
            }
        }
        // Covers the empty and "null" cases that the block above skips, so every value ends up
        // with a back-button setting.
        if (mFromDispatchPage.isEmpty() || mFromDispatchPage == "null") {
            findViewById<TopNavigationWidgets>(R.id.top)?.hideBackButton(true)
        }

        findViewById<LinearLayout>(R.id.ll_doctor).setOnClickListener {
            // The tiles write codes 5, 1 and 7 under the same key, so only the last tapped choice
            // is kept.
            UserDefaults.getInstance().setValue("sp_before_login_roletype", 5)
            HealthLoginActivity.start(this, type = 0, originUrl = mOriginUrl)
        }
        findViewById<LinearLayout>(R.id.ll_consult).setOnClickListener {
            UserDefaults.getInstance().setValue("sp_before_login_roletype", 1)
            HealthLoginActivity.start(this, type = 0, originUrl = mOriginUrl)
        }
        findViewById<LinearLayout>(R.id.ll_already_login).setOnClickListener {
            UserDefaults.getInstance().setValue("sp_before_login_roletype", 7)
            HealthLoginActivity.start(this, type = 0, originUrl = mOriginUrl)
        }
        findViewById<FrameLayout>(R.id.fl_call).setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // runtime check of the call permission
                val  permissionB = arrayOf(Manifest.permission.CALL_PHONE)
                // A call is placed only when no request is needed; otherwise the flow continues in
                // onRequestPermissionsResult under code 12.
                if(PermissionUtils.needsRequest(this, permissionB)){
                    requestPermissions(
                        permissionB, 12
                    )
                }else{
                    callPhone()
                }

            }else{
                callPhone()
            }
        }
    }

    private fun callPhone() {
        // The safe-call chain yields null when the remote config or its setting is absent, and
        // that case also falls back to the fixed number.
        var hotline = CurrentData.remoteConfig().get()?.setting?.hotline
        hotline = if (TextUtils.isEmpty(hotline)) {
            "400-000-0000"
        } else {
            hotline
        }
        val intent = Intent()
        // ACTION_CALL starts dialing directly, which is why the CALL_PHONE check is needed first.
        intent.action = Intent.ACTION_CALL
        intent.data = Uri.parse("tel:$hotline")
        startActivity(intent)
    }

    override fun onBackPressed() {
        if (mFromDispatchPage.isNotEmpty() && mFromDispatchPage != "null") {
            if (mFromDispatchPage == "doctor_non_page") {
                super.onBackPressed()
            } else {
                // super.onBackPressed is not called here, so the screen stays until the coroutine
                // waits 600 ms, posts the event and exits the process; GlobalScope keeps it
                // running if the activity is destroyed.
                GlobalScope.launch(Dispatchers.Main) {
                    delay(600)
                    EventBus.getDefault().post(SystemEventBean(2))
                    exitProcess(0)
                }
            }

        }
        if (mFromDispatchPage.isEmpty() || mFromDispatchPage == "null") {
            GlobalScope.launch(Dispatchers.Main) {
                delay(600)
                EventBus.getDefault().post(SystemEventBean(2))
                exitProcess(0)
            }
        }
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // An empty result array does nothing, and the grant is rechecked through needsRequest
            // rather than read from grantResults.
            12 -> if (grantResults.isNotEmpty()) {
                val permission = arrayOf(
                    Manifest.permission.CALL_PHONE
                )
                if (PermissionUtils.needsRequest(this,
                        permission)) {
                    ToastUtils.show(this, "缺少打电话权限")
                    return
                } else {
                    callPhone()
                }
            }
        }
    }

    companion object launcher {
        /**
         * The "type" extra is written here, but initView reads only originUrl and
         * fromDispatchPage.
         */
        fun start(context: Context, type: Int,  originUrl: String) {
            val intent = Intent(context, BeforeLoginIdentitySelectActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("originUrl", originUrl)
            context.startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on each resume, including when the user returns from the login screen.
        CurrentData.getInstance().refresh()
        PrivacyNoticeUtil.refresh()
        EventBus.getDefault().post(LoginStateEvent(1))
        LogUtil.debug("zdlog--", "onResume  ")

    }
}
