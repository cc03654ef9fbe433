/*
 * Settings screen for the signed-in account: it shows and changes the WeChat and zfb bindings and
 * the phone number, opens the agreements, the debug page and the background-data setting, and logs
 * out. initView registers the page on the event bus and calls notifyView, which fills the items
 * and starts the bind-state queries. The subtitles "去绑定" and "已绑定" on the bind items are shared
 * state: onClick reads them to choose between binding and unbinding, and the request callbacks
 * write them. WeChat binding goes from jumpWx to WeChat, comes back as a WXEntryEvent, and then
 * runs through an access token, user info and bindByWx. Requests are added to disposables, and
 * onDestroy unregisters from the event bus.
 */
package com.zendemex.doctor.ui.me

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.dubmic.basic.http.HttpTool
import com.dubmic.basic.http.Response
import com.dubmic.basic.view.UIToast
import com.dubmic.module.share.Constants
import com.tencent.mm.opensdk.constants.Build as WxBuild
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zendemex.base.activity.LocalConfigActivity
import com.zendemex.base.bean.CoverBean
import com.zendemex.base.bean.RemoteEntity
import com.zendemex.base.dao.CurrentData
import com.zendemex.base.event.EventBusHelper
import com.zendemex.doctor.R
import com.zendemex.doctor.base.IActivity
import com.zendemex.doctor.bean.EventBusBean
import com.zendemex.doctor.bean.WXAccessTokenBean
import com.zendemex.doctor.bean.WXEntryEvent
import com.zendemex.doctor.bean.event.LoginStateEvent
import com.zendemex.doctor.task.LoginViewModel
import com.zendemex.doctor.ui.WebActivity
import com.zendemex.doctor.ui.login.DoctorChangePhoneActivity
import com.zendemex.ws.ui.DoctorMainActivity

import app.config.AppConfig
import app.consult.prefs.AuthChecker
import app.consult.prefs.ChatPrefs
import app.consult.prefs.LogUtil
import app.consult.prefs.PrivacyNoticeUtil
import com.zendemex.base.util.StringUtil
import com.zendemex.base.widget.dialog.DialogUtils2
import app.card.factory.ActivityTaskManager
import app.util.AppContext as AppContextHolder
import api.profile.BindInfoRequest
import com.app.api.profile.BindWxRequest
import com.app.api.profile.UnbindByTypeRequest as UnbindRequest
import com.app.api.profile.UnbindZfbRequest
import api.profile.WxAccessTokenCallback
import api.profile.WxLoginHelper

import kotlinx.android.synthetic.main.activity_setting.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 设置界面
 */
class SettingActivity : IActivity() {

    /**
     * Set in initView; logout calls it with a safe call, so the server logout is skipped while it
     * is still null.
     */
    var loginViewModel: LoginViewModel? = null

    /**
     * Created and registered with WeChat on first access, which happens in jumpWx, so screens that
     * never bind WeChat never create it.
     */
    private val api: IWXAPI by lazy {

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        WXAPIFactory.createWXAPI(mActivity.applicationContext, Constants.WE_CHAT_APP_ID)
            .also {
                // 将应用的appId注册到微信
                it.registerApp(Constants.WE_CHAT_APP_ID)
            }
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        loginViewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        // The WeChat, login and 10007 events below reach this page only while it is registered
        EventBusHelper.getInstance().register(this)

        // Role 0 never sees the zfb item, and getBindState also skips its "9" query for role 0, so
        // its subtitle is never set for that role.
        if (ChatPrefs.instance.roleType == 0) {
            item_bind_zfb.visibility = View.GONE
        } else {
            item_bind_zfb.visibility = View.VISIBLE
        }

        // 版本信息
        item_bind_version.text = "当前版本：" + AuthChecker.getVersionName(this@SettingActivity)

        // Runs after the view model and event bus are ready, so a login or 10007 event arriving
        // later can refresh the same items again.
        notifyView()
        // The debug entry and its divider are shown only when AuthChecker.isDebug() returns true;
        // otherwise they keep the visibility from the layout.
        if (AuthChecker.isDebug()) {
            item_show_debug_mode.visibility = View.VISIBLE
            view_show_debug_mode.visibility = View.VISIBLE
        }
        // Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS exists from API 24 (N), so
        // the item is shown only there, and onClick checks the level again before using it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            item_bind_gprs.visibility = View.VISIBLE
            view_gprs.visibility = View.VISIBLE
        }


    }

    /**
     * Opens the zfb binding page; this screen's zfb subtitle is not changed here.
     */
    private fun jumpZfb() {
        val intent = Intent(mActivity, BindZbfActivity::class.java)
        startActivity(intent)
    }

    /**
     * Order matters: the server logout runs through the view model, then the local user and
     * privacy notice state are cleared, then every other activity is closed while this one stays
     * alive to start DoctorMainActivity before it finishes itself.
     */
    private fun logout() {
        loginViewModel?.logout()

        LogUtil.e("userEvent", "SettingActivity退出登录")
        CurrentData.user().logout()
        PrivacyNoticeUtil.reset()
        ActivityTaskManager.getInstance()
            .removeAllActivityExcept(this)
        val intent = Intent(this, DoctorMainActivity::class.java)
        startActivity(intent)
        finish()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.item_bind_wx -> {
                if (!isUserLogin(0)) return
                // The subtitle decides the action. Only the exact text "去绑定" starts binding; any
                // other text, including whatever the layout shows before getBindState answers,
                // opens the unbind dialog.
                val str = item_bind_wx.subTitle
                if (str == "去绑定") {
                    //绑定微信
                    jumpWx(mActivity)
                } else {
                    // 解绑微信
                    DialogUtils2.show(mActivity, R.layout.dialog_wx_bind_layout, object : DialogUtils2.OnBindView {
                        override fun onBind(view: View, dismiss: Dialog) {
                            // The left button only closes the dialog; the right one closes it and
                            // then unbinds.
                            view.findViewById<View>(R.id.left_line).setOnClickListener { dismiss.dismiss() }
                            view.findViewById<View>(R.id.btn_right).setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    dismiss.dismiss()
                                    // Type "3" is the same WeChat type that getBindState and
                                    // bindByWx send.
                                    unbindBy("3")
                                }
                            })
                        }

                    })
                }
            }
            R.id.item_bind_zfb -> {
                //绑定支付宝
                if (!isUserLogin(0)) return
                val str = item_bind_zfb.subTitle
                // The same rule as for WeChat: only "去绑定" leads to binding, anything else to
                // unbinding.
                if (str == "去绑定") {
                    // 绑定支付宝
                    jumpZfb()
                } else {
                    //解绑支付宝
                    DialogUtils2.show(mActivity, R.layout.dialog_wx_bind_layout, object : DialogUtils2.OnBindView {
                        override fun onBind(view: View, dismiss: Dialog) {
                            (view.findViewById<View>(R.id.txt_desc) as TextView).text = "解除后，您可以绑定新的支付宝哦~"
                            view.findViewById<View>(R.id.left_line).setOnClickListener { dismiss.dismiss() }
                            view.findViewById<View>(R.id.btn_right).setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    dismiss.dismiss()
                                    // Type "9" matches the zfb query in getBindState, and
                                    // unbindZfb resets the subtitle itself on success.
                                    unbindZfb("9")
                                }
                            })
                        }

                    })
                }
            }
            // The logout button and the unregister item both lead to the same logout confirmation.
            R.id.btn_login_out, R.id.item_unregist -> {
                showLoginOutDialog()
            }
            R.id.item_bind_private_xy -> {
                // The privacy page falls back to the register URL when the remote value is null,
                // empty or the literal text "null". For example, a privacyUrl of "null" opens
                // doctorRegisterUrl.
                val registerUrl = AppConfig.AppState.doctorRegisterUrl
                val result: RemoteEntity = CurrentData.remoteConfig().get()
                val privacyUrl = result.basic?.privacyUrl
                WebActivity.start(
                    this, if (privacyUrl.isNullOrEmpty() || privacyUrl == "null") registerUrl else privacyUrl, "隐私协议", true
                )
            }
            R.id.item_bind_user_xy -> {
                // Same fallback as the privacy item, using holdHarmlessUrl: null, empty or "null"
                // opens the register URL instead.
                val registerUrl1 = AppConfig.AppState.doctorRegisterUrl
                val result1: RemoteEntity = CurrentData.remoteConfig().get()
                val holdHarmlessUrl = result1.basic?.holdHarmlessUrl
                WebActivity.start(
                    this,
                    if (holdHarmlessUrl.isNullOrEmpty()
                        || holdHarmlessUrl == "null"
                    ) registerUrl1 else holdHarmlessUrl,
                    "用户使用协议",
                    true
                )
            }
            R.id.item_show_debug_mode -> {
                mActivity.startActivity(Intent(mActivity, LocalConfigActivity::class.java))
            }
            R.id.item_bind_gprs -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Opens the system page for this package's background data restriction, built
                    // as a "package:" URI from the application package name.
                    startActivity(
                        Intent(
                            Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS,
                            Uri.parse("package:${AppContextHolder.getApplication()?.packageName}")
                        )
                    )
                }
            }
            R.id.item_bind_phone -> {
                // The dialog shows the current mobile number; on confirm it is passed as "number"
                // with tag 1 to the phone change page.
                if (!isUserLogin(0)) return
                DialogUtils2.show(mActivity, R.layout.dialog_wx_bind_layout, object : DialogUtils2.OnBindView {
                    override fun onBind(view: View, dismiss: Dialog) {
                        (view.findViewById<View>(R.id.txt_title) as TextView).text = "更换已绑定的手机号？"
                        (view.findViewById<View>(R.id.txt_desc) as TextView).text =
                            "当前绑定的手机号码为${CurrentData.user().memberBean.mobile}"
                        (view.findViewById<View>(R.id.btn_right) as TextView).text = "更换"
                        view.findViewById<View>(R.id.left_line).setOnClickListener { dismiss.dismiss() }
                        view.findViewById<View>(R.id.btn_right).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                dismiss.dismiss()
                                val intent =
                                    Intent(mActivity, DoctorChangePhoneActivity::class.java)
                                intent.putExtra(
                                    "number",
                                    CurrentData.user().memberBean.mobile
                                )
                                intent.putExtra("tag", 1)
                                startActivity(intent)
                            }
                        })
                    }

                })

            }
        }
    }

    /**
     * 退出dialog
     */
    private fun showLoginOutDialog() {
        // Reuses the shared dialog helper: only the right button leads to logout, after the dialog
        // is closed.
        DialogUtils2.show(mActivity, R.layout.dialog_leftoright_layout, object : DialogUtils2.OnBindView {
            override fun onBind(view: View, dismiss: Dialog) {
                (view.findViewById<View>(R.id.txt_title) as TextView).text = "确认退出登录吗？"
                view.findViewById<View>(R.id.left_line).setOnClickListener { dismiss.dismiss() }
                view.findViewById<View>(R.id.btn_right).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        dismiss.dismiss()
                        logout()
                    }
                })
            }
        })
    }


    /**
     * Runs on the main thread because it shows dialogs and toasts and finally updates the WeChat
     * subtitle through bindByWx.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: WXEntryEvent?) {
        event?.apply {
            // This continues only for a type-100 event that carries a code. The
            // loading dialog shown here is dismissed on the failure branch, through
            // dismissLoading, or when the bind request completes.
            if (code != null && type == 100) {
                showLoadingDialog()
                object : WxAccessTokenCallback() {
                    override fun onResult(success: Boolean, bean: WXAccessTokenBean?) {
                        // A token result counts only when it succeeds and carries a bean; its
                        // openid, unionid and access_token are then used to fetch the WeChat user
                        // info.
                        if (success && bean != null) {
                            WxLoginHelper().apply {
                                setCallback(object : WxLoginHelper.WxLoginCallback {
                                    override fun onUserInfo(
                                        mobile: String,
                                        sex: Int,
                                        token: String,
                                        openid: String,
                                        uid: String,
                                        thridAvatar: CoverBean,
                                        thridnNickname: String
                                    ) {
                                        // Forwards the fetched profile to the bind request with
                                        // clear set to 0, sent as isClear "0"; bindByWx's
                                        // onWillComplete closes the loading dialog.
                                        bindByWx(
                                            mobile,
                                            sex,
                                            token,
                                            openid,
                                            uid,
                                            thridAvatar,
                                            thridnNickname,
                                            0
                                        )
                                    }


                                    override fun onCancel() {
                                        // A cancelled user-info fetch only closes the loading
                                        // dialog, with no toast and no subtitle change.
                                        dismissLoadingDialog()
                                    }
                                })
                            }.fetchUserInfo(bean.openid, bean.unionid, bean.access_token)
                        } else {
                            dismissLoadingDialog()
                            UIToast.show(mActivity, "登录失败，试试其他方式登录")
                        }
                    }
                }.requestAccessToken(this.code)
            }

        }

    }

    /**
     * 通知view更新数据
     */
    private fun notifyView() {
        // When isUserLogin(-1) is false nothing changes, so the logout and unregister items keep
        // the visibility set in the layout.
        if (isUserLogin(-1)) {
            //绑定 change phone
            if (StringUtil.isNotEmpty(CurrentData.user().memberBean.mobile)) {
                // There is no else branch: an empty mobile leaves the layout's own subtitle in
                // place, and the same holds for the password item when haspw is not 1.
                item_bind_phone.subTitle = "已绑定"
            }
            if (CurrentData.user().memberBean.haspw == 1) {
                item_set_pw.subTitle = "修改密码"
            }

            // Starts the chain of queries: the WeChat query "3" runs first, and its onWillComplete
            // starts the zfb query "9".
            getBindState("3")//微信是否绑定

            btn_login_out.visibility = View.VISIBLE
            item_unregist.visibility = View.VISIBLE
            view_unregist.visibility = View.VISIBLE
        }


    }

    /**
     * 获取绑定的状态
     */
    private fun getBindState(type: String) {
        // A success response means the type is bound. A failure with code 100101019 means it is
        // unbound. Any other failure leaves the subtitle unchanged, so onClick will then offer
        // unbinding.
        disposables.add(
            HttpTool.start(BindInfoRequest().apply {
                addParams("type", type)
            }, object : Response<Map<String, String>> {
                override fun onSuccess(data: Map<String, String>) {
                    when (type) {
                        "3" -> {
                            item_bind_wx.setSubTitle("已绑定")
                        }
                        "9" -> {
                            item_bind_zfb.subTitle = "已绑定"
                        }
                    }

                }

                override fun onFailure(code: Int, msg: String) {
                    if (code == 100101019) {
                        when (type) {
                            "3" -> {
                                item_bind_wx.subTitle = "去绑定"
                            }
                            "9" -> {
                                item_bind_zfb.subTitle = "去绑定"

                            }
                        }

                    }
                }

                // The zfb query starts only after the WeChat one reaches onWillComplete, so the
                // two run one after the other, and role 0 skips it.
                override fun onWillComplete(code: Int) {
                    super.onWillComplete(code)
                    when (type) {
                        "3" -> {
                            if (ChatPrefs.instance.roleType != 0) {
                                getBindState("9")
                            }
                        }

                    }
                }
            })
        )
    }


    /**
     * 微信绑定
     */
    private fun bindByWx(
        mobile: String,
        sex: Int,
        token: String,
        openid: String,
        uid: String,
        thridAvatar: CoverBean,
        thridnNickname: String,
        clear: Int
    ) {
        // Sends the WeChat profile as type "3": uid, openId, nick, gender as text, the avatar's b
        // value as headface, and isClear.
        disposables.add(
            HttpTool.start(BindWxRequest().apply {
                addParams("uid", uid)
                addParams("openId", openid)
                addParams("nick", thridnNickname)
                addParams("type", "3")
                addParams("gender", sex.toString())
                addParams("headface", thridAvatar.b)
                addParams("isClear", clear.toString())
            }, object : Response<Any> {
                // An empty server message falls back to the generic "绑定失败" toast.
                override fun onFailure(code: Int, msg: String) {
                    if (TextUtils.isEmpty(msg))
                        UIToast.show(this@SettingActivity, "绑定失败")
                    else UIToast.show(this@SettingActivity, msg)
                }

                override fun onSuccess(data: Any?) {
                    item_bind_wx.setSubTitle("已绑定")
                }

                // Closes the loading dialog that onEventMainThread opened, so it closes here
                // whether the bind succeeds or fails.
                override fun onWillComplete(code: Int) {
                    dismissLoadingDialog()
                }
            })
        )
    }

    /**
     * 微信登录
     */
    private fun jumpWx(mContext: Context) {
        // Stops early with a toast when WeChat is missing, and also when its supported API level
        // is below WxBuild.MIN_SDK_INT.
        if (!api.isWXAppInstalled) {
            //提醒用户没有按照微信
            UIToast.show(mContext, "未安装微信")
            return
        }
        if (api.wxAppSupportAPI < WxBuild.MIN_SDK_INT) {
            UIToast.show(mContext, "微信版本太低")
            return
        }

        // 微信登录
        val req = SendAuth.Req().apply {
            // snsapi_userinfo asks for user-info access; state gets the current time in
            // milliseconds appended, so each request carries a different value.
            scope = "snsapi_userinfo"
            state = "demoapp" + System.currentTimeMillis()
        }

        // sendReq only hands the request to WeChat; this method returns with no result, and
        // binding continues only when a matching WXEntryEvent reaches onEventMainThread.
        api.sendReq(req)
    }

    /**
     * 解绑
     */
    private fun unbindBy(type: String) {
        // On success the subtitle for the given type goes back to "去绑定" and a toast confirms; on
        // failure the server message is shown as a toast and the subtitle stays as it was.
        disposables.add(
            HttpTool.start(UnbindRequest().apply {
                addParams("type", type)
            }, object : Response<Any> {
                override fun onFailure(code: Int, msg: String) {
                    UIToast.show(mActivity, msg)
                }

                override fun onSuccess(data: Any?) {
                    when (type) {
                        "3" -> {
                            item_bind_wx.setSubTitle("去绑定")
                        }
                        "6" -> {
                            item_bind_zfb.setSubTitle("去绑定")
                        }
                    }
                    UIToast.show(mActivity, "解绑成功")
                }

            })

        )
    }

    /**
     * 支付宝解绑
     * @param type 支付宝解绑状态为9
     */
    private fun unbindZfb(type: String) {
        // Uses its own request, not UnbindRequest; on success it always resets the zfb subtitle,
        // whatever type was passed.
        disposables.add(
            HttpTool.start(UnbindZfbRequest().apply {
                addParams("type", type)
            }, object : Response<Any> {
                override fun onFailure(code: Int, msg: String) {
                    UIToast.show(mActivity, msg)
                }

                override fun onSuccess(data: Any?) {
                    item_bind_zfb.subTitle = "去绑定"
                    UIToast.show(mActivity, "解绑成功")
                }

            })
        )
    }

    /**
     * After a successful login the items are refreshed, and the bind-state queries run again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogin(loginStateEvent: LoginStateEvent) {
        if (LoginStateEvent.isLoginSuccess(loginStateEvent.state)) {
            notifyView()
        }

    }

    /**
     * Only events of type 10007 refresh the items; every other EventBusBean type is ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedEvent(eventBusBean: EventBusBean) {
        if (eventBusBean.type == 10007) {
            notifyView()
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_setting
    }

    /**
     * Nothing is loaded here; all data comes through notifyView.
     */
    override fun onRequestData() {

    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy, matching the registration in initView, so events
        // stop reaching this page once it is destroyed.
        EventBusHelper.getInstance().unregister(this)
        super.onDestroy()
    }
}
