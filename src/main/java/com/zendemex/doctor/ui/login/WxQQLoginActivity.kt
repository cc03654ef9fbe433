/*
 * Runs a WeChat sign-in screen. On creation it sends a WeChat auth request, and the auth code
 * comes back as a WXEntryEvent over EventBus. That code is exchanged for an access token and user
 * info, which go to LoginViewModel.loginByThird. A later "thirdUserNormalEvent" on RainDataBus
 * picks the next step by the stored role type. The view model's status LiveData then updates
 * CurrentData, posts LoginStateEvent(0) and routes to the child scheme or to DoctorMainActivity.
 * The static callback in the companion is state shared between start and the running screen.
 */
package com.zendemex.doctor.ui.login

import android.content.Context
import android.content.Intent
import android.text.TextUtils

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.dubmic.basic.cache.UserDefaults
import com.dubmic.basic.view.UIToast
import com.dubmic.module.share.Constants
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zendemex.base.bean.CoverBean
import com.zendemex.base.bean.DoctorInfoBean
import com.zendemex.base.bean.SimpleDataBean
import com.zendemex.base.dao.CurrentData
import com.zendemex.base.event.EventBusHelper
import com.zendemex.doctor.R
import com.zendemex.doctor.base.IActivity
import com.zendemex.doctor.bean.WXAccessTokenBean
import com.zendemex.doctor.bean.WXEntryEvent
import com.zendemex.doctor.bean.WxTransBean
import com.zendemex.doctor.bean.event.LoginStateEvent
import com.zendemex.doctor.health_util.bus.RainDataBus
import com.zendemex.doctor.ui.WebActivity
import com.zendemex.ws.ui.DoctorMainActivity

import app.config.AppConfig.AppState as WebUrls
import app.consult.prefs.LogUtil
import com.zendemex.base.util.StringUtil as UrlUtil
import api.profile.WxAccessTokenCallback as WxAccessTokenRequest
import api.profile.WxLoginHelper as WxUserInfoRequest
import com.tencent.mm.opensdk.constants.Build
import app.card.factory.SchemeRouter
import com.zendemex.doctor.utils.ActivityManager as ActivityStack
import app.card.factory.SchemeRouter as SchemeUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WxQQLoginActivity : IActivity() {
    private var mWxApi: IWXAPI? = null
    lateinit var mViewModel: LoginViewModel
    private var mChildScheme: String? = null
    private var mLoginType: Int = 0
    private var mLoginTag: Int = 1


    companion object {
        /**
         * There is a single static slot, so a second start before the first login completes
         * replaces the earlier block. The block runs at most once, in the normal-login observer,
         * and is cleared there or when a finishing screen is destroyed.
         */
        private var callback :(() -> Unit)? = null
        fun start(context: Context,loginTag:Int,type: Int, childScheme: String?, block: () -> Unit) {
            callback = block
            val intent = Intent(context, WxQQLoginActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("loginTag", loginTag)
            // The literal text "null" counts as empty, so the extra is always present: either the
            // real scheme or "", which initView reads back and the status observers treat as "go
            // to the main screen".
            if (childScheme != null && childScheme.isNotEmpty() && childScheme != "null")
                intent.putExtra("childScheme", childScheme)
            if (childScheme.isNullOrEmpty() || childScheme == "null")
                intent.putExtra("childScheme", "")
            context.startActivity(intent)
        }

    }

    override fun initLayout(): Int {
        return R.layout.activity_qqlogin
    }

    override fun initView() {
        // Registration has to happen before wxLogin sends the request, because the WeChat reply
        // arrives only as a WXEntryEvent delivered to this registered subscriber.
        EventBusHelper.getInstance().register(this)
        mViewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        mChildScheme = intent.getStringExtra("childScheme")
        mLoginType = intent.getIntExtra("type", 0)
        mLoginTag = intent.getIntExtra("loginTag", 1)
        wxLogin(this)

        // Bind events need no handling on this screen
        RainDataBus.with<WxTransBean>("thirdUserBindEvent").observeSticky(this, false, Observer<WxTransBean> { })
        RainDataBus.with<String>("thirdUserNormalEvent").observeSticky(this, false, object : Observer<String> {
            override fun onChanged(t: String?) {
                // The role type defaults to 0 when unset, so a missing value opens the identity
                // page. Role 1 fetches the consult status and role 5 the doctor status; any other
                // value just closes. The callback fires on every branch.
                val roleType: Int = UserDefaults.getInstance().getValue("roletype", 0)
                if (roleType <= 0) {
                    WebActivity.start(context, WebUrls.identityAuthUrl, "身份", true)
                    finish()
                }else if (roleType == 1) {
                    mViewModel.getConsultStatus()
                } else if (roleType == 5) {
                    mViewModel.getDoctorStatus()
                } else {
                    finish()
                }
                callback?.invoke()
                callback = null
            }
        })
    }

    override fun initViewModelAction() {
        super.initViewModelAction()

        // Null values are ignored. A non-null value stores the status, announces the login, then
        // either dispatches the child scheme or clears the activity stack before opening the main
        // screen, and finally closes this screen.
        mViewModel.consultStatusData.observe(this,
                Observer<SimpleDataBean?> { simpleDataBean ->
                    if (simpleDataBean != null) {
                        CurrentData.user().updateMemberStatus(simpleDataBean)
                        EventBus.getDefault().post(LoginStateEvent(0))
                        if (!TextUtils.isEmpty(mChildScheme)) {
                            toChildPage()
                        } else {
                            ActivityStack.instance.finishAll(this@WxQQLoginActivity)
                            startActivity(Intent(this@WxQQLoginActivity, DoctorMainActivity::class.java))
                        }
                        finish()
                    }
                })
        // Mirrors the consult-status path, but stores doctor info instead of member status.
        mViewModel.doctorStatusData.observe(this, Observer<DoctorInfoBean?> { doctorInfoBean ->
            if (doctorInfoBean != null) {
                CurrentData.user().updateDoctorInfo(doctorInfoBean)
                EventBus.getDefault().post(LoginStateEvent(0))
                if (!TextUtils.isEmpty(mChildScheme)) {
                    toChildPage()
                } else {
                    ActivityStack.instance.finishAll(this@WxQQLoginActivity)
                    startActivity(Intent(this@WxQQLoginActivity, DoctorMainActivity::class.java))
                }
                finish()
            }
        })
    }

    override fun onDestroy() {
        EventBusHelper.getInstance().unregister(this)
        // The callback is kept when the activity is destroyed only to be recreated, for example on
        // rotation. It is dropped only when the screen is really going away.
        if (isFinishing) callback = null
        super.onDestroy()
    }

    /**
     * The stored scheme acts as a wrapper URL. Its query is parsed, the decoded value of its own
     * "childScheme" parameter is what gets dispatched, and no route is taken when that parameter
     * is absent.
     */
    private fun toChildPage() {
        if (!TextUtils.isEmpty(mChildScheme)) {
            val pathData = SchemeUtil.getInstance().parseUrl(mChildScheme)
            val stringMap = SchemeUtil.parseQuery(pathData)
            SchemeRouter.getInstance().dispatch(this, UrlUtil.decode(stringMap["childScheme"]), null)
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: WXEntryEvent) {
        LogUtil.e("zdlog--", "微信授权登陆后 WxQQLoginActivity ")
        val text = event.code
        // Only type 100 with a non-empty code starts the token exchange. Types 101 and 102 close
        // the screen, and any other type is ignored.
        if (!TextUtils.isEmpty(text) && event.type == 100) {
            object : WxAccessTokenRequest() {
                override fun onResult(isSuccess: Boolean, data: WXAccessTokenBean?) {
                    LogUtil.e("zdlog--", "微信授权登陆后 WxQQLoginActivity   ¥isSuccess $isSuccess  data $data")
                    if (isSuccess && data != null) {
                        val userInfoRequest = WxUserInfoRequest()
                        // Only onUserInfo acts; cancel and completion leave the screen open.
                        userInfoRequest.setCallback(object : WxUserInfoRequest.WxLoginCallback {
                            override fun onUserInfo(mobile: String, status: Int, token: String, openid: String, uid: String, thridAvatar: CoverBean, thridnNickname: String) {
                                mViewModel.loginByThird(mobile, status, token, openid, uid, thridAvatar, thridnNickname, "3")
                            }

                            override fun onCancel() {

                            }

                            override fun onComplete() {

                            }
                        })
                        // The token response supplies openid, unionid and access_token, which are
                        // used to fetch the WeChat profile.
                        userInfoRequest.fetchUserInfo(data.openid, data.unionid, data.access_token)

                    } else {
                        // Reached when the token exchange fails or returns no data; the screen
                        // stays open.
                        UIToast.show(this@WxQQLoginActivity.context.applicationContext, "登录失败，试试其他方式登录")
                    }
                }
            }.requestAccessToken(event.code)
        } else if (event.type == 101 || event.type == 102) {
            finish()
        }
    }


    /**
     * The API object is created and registered with the app id once per activity instance. If
     * WeChat is missing or its supported API level is below the SDK's Build.MIN_SDK_INT, only a
     * toast is shown and the screen remains without a pending request.
     */
    private fun wxLogin(context: Context) {
        if (mWxApi == null) {
            mWxApi = WXAPIFactory.createWXAPI(context.applicationContext, Constants.WE_CHAT_APP_ID)
            mWxApi!!.registerApp(Constants.WE_CHAT_APP_ID)
        }
        if (!mWxApi!!.isWXAppInstalled) {
            UIToast.show(context.applicationContext, "未安装微信")
            return
        }
        if (mWxApi!!.wxAppSupportAPI < Build.MIN_SDK_INT) {
            UIToast.show(context.applicationContext, "微信版本太低")
            return
        }
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        // The state is "wxlogin" followed by the current epoch milliseconds, so each request
        // carries a different value.
        req.state = "wxlogin" + System.currentTimeMillis()
        mWxApi!!.sendReq(req)
    }

}
