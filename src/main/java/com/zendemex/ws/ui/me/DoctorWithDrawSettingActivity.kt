/*
 * Runs a settings screen with two account rows, item_bind_wx and item_bind_zfb, whose subtitle
 * text is the only record of whether each is bound. loadData queries the bind state for type "3"
 * and, for a non-zero role, then for "9". Tapping a row reads its subtitle: "去绑定" starts binding,
 * and any other text opens a confirm dialog that sends an unbind request. Binding the WeChat row
 * leaves the app through the WeChat SDK's SendAuth request, and the resulting code comes back as a
 * WXEntryEvent over EventBus. onEventMainThread then exchanges the code for an access token,
 * fetches the user info and posts it with bindByWx.
 */
package com.zendemex.ws.ui.me

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import app.consult.prefs.ChatPrefs
import com.dubmic.basic.http.HttpTool
import com.dubmic.basic.http.Response
import com.dubmic.basic.http.internal.InternalTask
import com.dubmic.basic.view.UIToast
import com.dubmic.module.share.Constants
import api.profile.BindInfoRequest
import com.app.api.profile.BindWxRequest
import com.app.api.profile.UnbindByTypeRequest
import com.app.api.profile.UnbindZfbRequest
import api.profile.WxAccessTokenCallback
import api.profile.WxLoginHelper
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zendemex.base.bean.CoverBean
import com.zendemex.base.event.EventBusHelper
import com.zendemex.base.widget.dialog.DialogUtils2
import com.zendemex.base.view.CommonSettingItemView
import com.zendemex.doctor.R
import com.zendemex.doctor.base.IActivity
import com.zendemex.doctor.bean.WXAccessTokenBean
import com.zendemex.doctor.bean.WXEntryEvent
import com.zendemex.doctor.ui.me.BindZbfActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DoctorWithDrawSettingActivity : IActivity() {

    /**
     * The WeChat API handle is created and registered with the app id only on first read, which
     * happens in jumpWx, so visits that never bind the WeChat row skip this setup.
     */
    private val apiLazy: Lazy<IWXAPI> = lazy {
        val api = WXAPIFactory.createWXAPI(
            mActivity.applicationContext,
            Constants.WE_CHAT_APP_ID
        )
        api.registerApp(Constants.WE_CHAT_APP_ID)
        api
    }

    private val api: IWXAPI
        get() = apiLazy.value

    companion object Launcher {
        fun launch(context: Context) {
            context.startActivity(
                Intent(
                    context,
                    DoctorWithDrawSettingActivity::class.java
                )
            )
        }
    }

    override fun initLayout(): Int {
       return R.layout.activity_doctor_withdraw_setting
    }

    override fun initView() {
        // This registration pairs with the unregister in onDestroy and must happen before jumpWx,
        // or the WXEntryEvent posted after the WeChat auth round-trip would never reach
        // onEventMainThread.
        EventBusHelper.getInstance().register(this)
        findViewById<CommonSettingItemView>(R.id.item_bind_wx).setOnClickListener {

            // A tap does nothing further when isUserLogin(0) returns false.
            if (!isUserLogin(0)) {
                return@setOnClickListener
            }
            val button = findViewById<CommonSettingItemView>(R.id.item_bind_wx)
            // queryBindState, bindByWx and unbindByType all write this subtitle. Until the query
            // answers, the row shows the layout's own text, which is not "去绑定", so a tap then
            // opens the unbind dialog.
            if (button.subTitle == "去绑定") {
                jumpWx(mActivity)
            } else {
                DialogUtils2.show(
                    mActivity,
                    R.layout.dialog_wx_bind_layout,
                    object : DialogUtils2.OnBindView {
                        override fun onBind(view: View, dialog: Dialog) {
                            view.findViewById<View>(R.id.btn_left).setOnClickListener(
                                BindDialogDismissListener(dialog)
                            )
                            view.findViewById<View>(com.zendemex.base.R.id.btn_right).setOnClickListener {
                                dialog.dismiss()
                                // The dialog closes before the request starts. Type "3" matches
                                // the branch in unbindByType that resets the WeChat row to "去绑定".
                                unbindByType("3")
                            }
                        }
                    })
            }
        }

        findViewById<CommonSettingItemView>(R.id.item_bind_zfb).setOnClickListener {
            if (!isUserLogin(0)) {
                return@setOnClickListener
            }
            val button = findViewById<CommonSettingItemView>(R.id.item_bind_zfb)
            // This uses the same subtitle test as the WeChat row, but binding here opens
            // BindZbfActivity instead of going through the WeChat auth flow.
            if (button.subTitle == "去绑定") {
                jumpZfb()
            } else {
                DialogUtils2.show(mActivity, R.layout.dialog_wx_bind_layout,
                    object : DialogUtils2.OnBindView {
                        override fun onBind(view: View, dialog: Dialog) {
                            // Only this row replaces the shared layout's description. The WeChat
                            // dialog shows the layout's own text.
                            view.findViewById<TextView>(R.id.txt_desc).text = "解除后，您可以绑定新的支付宝哦~"
                            view.findViewById<View>(R.id.btn_left).setOnClickListener(
                                UnbindDialogDismissListener(dialog)
                            )
                            view.findViewById<View>(com.zendemex.base.R.id.btn_right).setOnClickListener {
                                dialog.dismiss()
                                // unbindZfb resets item_bind_zfb on any success, so the "9" here
                                // only travels as the request's type parameter.
                                unbindZfb("9")
                            }
                        }
                    })
            }
        }
    }

    /**
     * EventBus calls this on the main thread for every posted WXEntryEvent, including ones this
     * screen did not trigger. The type and code checks filter those out.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: WXEntryEvent?) {
        // Only a type-100 event that carries a code is handled. Any other event is ignored
        // before the loading dialog appears.
        if(event == null || event.code == null || event.type != 100){
            return
        }
        // The dialog is closed by onCancel, by the token-failure branch, or by bindByWx's
        // onWillComplete. onUserInfo leaves it open while the bind request runs.
        showLoadingDialog()
        // The steps run in a fixed order. The event code is exchanged for a token bean, whose
        // openid, unionid and access_token feed WxLoginHelper.fetchUserInfo, whose onUserInfo then
        // calls bindByWx.
        object : WxAccessTokenCallback() {
            override fun onResult(success: Boolean, bean: WXAccessTokenBean?) {
                if (success && bean != null) {
                    val wxLoginHelper = WxLoginHelper()
                    wxLoginHelper.setCallback(object : WxLoginHelper.WxLoginCallback {
                        override fun onUserInfo(
                            mobile: String,
                            sex: Int,
                            token: String,
                            openId: String,
                            uid: String,
                            avatar: CoverBean,
                            thirdName: String
                        ) {
                            // isClear is always sent as 0 from this path.
                            bindByWx(mobile, sex, token, openId, uid, avatar, thirdName, 0)
                        }

                        override fun onCancel() {
                            dismissLoadingDialog()
                        }
                    })
                    wxLoginHelper.fetchUserInfo(bean.openid, bean.unionid, bean.access_token)
                } else {
                    dismissLoadingDialog()
                    UIToast.show(mActivity, "登录失败，试试其他方式登录")
                }
            }

        }.requestAccessToken(event.code)
    }

    override fun onDestroy() {
        // Unregistering before super.onDestroy stops EventBus from delivering a WXEntryEvent to an
        // activity that is being torn down.
        EventBusHelper.getInstance().unregister(this)
        super.onDestroy()
    }

    private fun jumpZfb() {
        startActivity(Intent(mActivity, BindZbfActivity::class.java))
    }

    private fun bindByWx(
        mobile: String,
        sex: Int,
        token: String,
        openid: String,
        uid: String,
        thridAvatar: CoverBean,
        thridnNickname: String,
        isClear: Int
    ) {
        // The type is fixed at "3", the same value queryBindState and unbindByType use for the
        // WeChat row. The avatar is sent from its b field.
        val request = BindWxRequest()
        request.addParams("uid", uid)
        request.addParams("openId", openid)
        request.addParams("nick", thridnNickname)
        request.addParams("type", "3")
        request.addParams("gender", sex.toString())
        request.addParams("headface", thridAvatar.b)
        request.addParams("isClear",   isClear.toString())
        disposables.add(
            HttpTool.start(request, object : Response<Any?> {
                override fun onSuccess(o: Any?) {
                    val button =
                        findViewById<CommonSettingItemView>(R.id.item_bind_wx)
                    // Only success flips the subtitle. A failure keeps the old subtitle and shows
                    // the server message, or "绑定失败" when that message is empty.
                    button.subTitle = "已绑定"
                }

                override fun onFailure(code: Int, msg: String) {
                    if (TextUtils.isEmpty(msg)) {
                        UIToast.show(this@DoctorWithDrawSettingActivity, "绑定失败")
                    } else {
                        UIToast.show(this@DoctorWithDrawSettingActivity, msg)
                    }
                }

                override fun onWillComplete(code: Int) {
                    // This closes the loading dialog opened in onEventMainThread.
                    dismissLoadingDialog()
                }
            })
        )
    }

    override fun loadData() {
        super.loadData()
        // The WeChat row is queried first, and the other row's query is chained from its
        // onWillComplete.
        queryBindState("3")
    }

    /**
     * Any successful response marks the row bound, whatever the map holds. Only failure code
     * 100101019 marks it unbound, and other failures leave the subtitle untouched. For example,
     * type "3" updates item_bind_wx, "9" updates item_bind_zfb, and any other type updates
     * nothing.
     */
    private fun queryBindState(type: String) {
        val request = BindInfoRequest()
        request.addParams("type", type)
        disposables.add(
            HttpTool.start(request, object : Response<Map<String, String>> {
                override fun onSuccess(data: Map<String, String>) {
                    when (type) {
                        "3" -> {
                            val button =
                                findViewById<CommonSettingItemView>(R.id.item_bind_wx)
                            button.subTitle = "已绑定"
                        }
                        "9" -> {
                            val button =
                                findViewById<CommonSettingItemView>(R.id.item_bind_zfb)
                            button.subTitle = "已绑定"
                        }
                    }
                }

                override fun onFailure(code: Int, msg: String) {
                    if (code == 100101019) {
                        when (type) {
                            "3" -> {
                                val button =
                                    findViewById<CommonSettingItemView>(R.id.item_bind_wx)
                                button.subTitle = "去绑定"
                            }
                            "9" -> {
                                val button =
                                    findViewById<CommonSettingItemView>(R.id.item_bind_zfb)
                                button.subTitle = "去绑定"
                            }
                        }
                    }
                }

                override fun onWillComplete(code: Int) {
                    super.onWillComplete(code)
                    // The chain stops after one step because the "9" query fails the type test.
                    // When roleType is 0, item_bind_zfb keeps its layout subtitle.
                    if (type == "3" && ChatPrefs.instance.roleType != 0) {
                        queryBindState("9")
                    }
                }
            })
        )
    }

    /**
     * On success the matching row resets for type "3" or "6", and the success toast appears for
     * any type. A failure only shows the server message, and the subtitle stays as it was.
     */
    private fun unbindByType(type: String) {
        val request = UnbindByTypeRequest()
        request.addParams("type", type)
        disposables.add(
            HttpTool.start(request, object : Response<Any?> {
                override fun onSuccess(o: Any?) {
                    when (type) {
                        "3" -> {
                            val button =
                                findViewById<CommonSettingItemView>(R.id.item_bind_wx)
                            button.subTitle = "去绑定"
                        }
                        "6" -> {
                            val button =
                                findViewById<CommonSettingItemView>(R.id.item_bind_zfb)
                            button.subTitle = "去绑定"
                        }
                    }
                    UIToast.show(mActivity, "解绑成功")
                }

                override fun onFailure(code: Int, msg: String) {
                    UIToast.show(mActivity, msg)
                }
            })
        )
    }

    private fun unbindZfb(type: String) {
        // Unlike unbindByType, success resets item_bind_zfb whatever type was passed.
        val request = UnbindZfbRequest()
        request.addParams("type", type)
        disposables.add(
            HttpTool.start(request, object : Response<Any?> {
                override fun onSuccess(o: Any?) {
                    val button =
                        findViewById<CommonSettingItemView>(R.id.item_bind_zfb)
                    button.subTitle = "去绑定"
                    UIToast.show(mActivity, "解绑成功")
                }

                override fun onFailure(code: Int, msg: String) {
                    UIToast.show(mActivity, msg)
                }
            })
        )
    }


    /**
     * 去微信
     */
    private fun jumpWx(context: Context) {
        // Either check failing ends the flow with a toast, before any auth request or loading
        // dialog.
        if (!api.isWXAppInstalled) {
            UIToast.show(context, "未安装微信")
            return
        }
        // This compares the API level the installed WeChat supports against the SDK's
        // Build.MIN_SDK_INT.
        if (api.wxAppSupportAPI < Build.MIN_SDK_INT) {
            UIToast.show(context, "微信版本太低")
            return
        }
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        // The state is made unique per request with the current time. Nothing in this screen reads
        // it back from the reply.
        req.state = "dubmic" + System.currentTimeMillis()
        // The result does not come back here. It arrives later as a WXEntryEvent handled by
        // onEventMainThread.
        api.sendReq(req) // 请求code
    }

}

/**
 * This listener is used for the WeChat row's left dialog button. Like UnbindDialogDismissListener,
 * it only dismisses the dialog, and no request is made.
 */
internal class BindDialogDismissListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }
}

/**
 * This listener is used for the item_bind_zfb dialog's left button, where it only closes the
 * dialog and leaves the binding as it was.
 */
internal class UnbindDialogDismissListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
