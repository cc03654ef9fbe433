/*
 * Runs the app's login flow: on construction it reads an optional scheme url into query params and
 * a child scheme, then either opens the PhoneNumberAuthHelper one-key page with a custom layout
 * that also offers phone-plus-SMS login, or falls back to the regular login page through
 * SchemeRouter. A carrier token from OneKeyListener, or a phone and SMS code from login2, goes to
 * the account API, and every success path ends in loginSuccess. That method stores the member,
 * closes the auth page and routes by the stored role, fetching doctor or consultant status before
 * opening the child scheme or DoctorMainActivity. The fields authHelper, params, childScheme and
 * codeView are shared across these steps, and parseScheme must run before checkOneKeyLogin.
 * dealDataBeforeUse shows a toast for error results.
 */
package com.zendemex.doctor.ui.login

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.fastjson.JSON
import com.dubmic.basic.bean.ResponseBean
import com.dubmic.basic.cache.UserDefaults
import com.dubmic.basic.http.net.ConfigConstant
import com.dubmic.basic.log.Log
import com.dubmic.basic.view.UIToast
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig
import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.TokenRet
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.zendemex.base.BaseActivity
import com.zendemex.base.bean.MemberBean
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.api.Api
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.WxTransBean
import com.zendemex.doctor.bean.event.LoginStateEvent
import com.zendemex.doctor.ui.WebActivity
import com.zendemex.ws.ui.DoctorMainActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lib.shared.app.auth.onekey.OneKeyLoginHelper
import com.zendemex.doctor.utils.ActivityManager as ActivityTracker
import app.card.factory.ClickProxy as ClickThrottleListener
import app.card.factory.SchemeRouter as SchemeUtil
import lib.shared.app.helper.SecurityHelper
import app.card.factory.SchemeRouter
import lib.shared.app.ui.res.ItemSpaceHelper
import app.util.ResourceUtil as TabColorHelper
import app.config.AppConfig.AppState as WebUrls
import app.consult.prefs.LogUtil
import com.zendemex.base.util.StringUtil
import org.greenrobot.eventbus.EventBus
import com.zendemex.base.bean.SystemEvent
import com.zendemex.base.bean.ZhaoLogEvent
import com.zendemex.doctor.api.ApiException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * 登录拦截
 *
 * Every request launches in this shared main-thread scope, switching to IO only for the network
 * call and handling the result back on the main thread.
 */
class LoginInterceptor(var context: Context, private var loginType: Int, var url: String? = null) : CoroutineScope by MainScope() {

    // 登录
    private fun login(params: MutableMap<String, Any>) {
        // Request runs on IO; a thrown error other than cancellation is logged, reported as a
        // ZhaoLogEvent and turned into an error response by ApiException, so dealDataBeforeUse
        // always receives a ResponseBean.
        launch {
            val result = dealDataBeforeUse(withContext(Dispatchers.IO) {
                try {
                    Api.getUserAccountApi().loginByMobile(params)
                } catch (throwable: Throwable) {
                    if (throwable is CancellationException) throw throwable
                    Log.e("HealthRequest", "request error", throwable)
                    val apiException = ApiException.from(throwable)
                    EventBus.getDefault().post(ZhaoLogEvent("", "", 1000, apiException.message))
                    return@withContext apiException.toResponse()
                }.also { response ->
                    when (response.result) {
                        // For these result codes the stored user is cleared and SystemEvent(1) is
                        // posted; cancel() here resolves to the innermost withContext scope, so
                        // the block below it is not reached for these codes.
                        403, 1000, 1001, 1002 -> {
                            LogUtil.e("HealthRequest", "request auth invalid")
                            CurrentData.getInstance().clear()
                            EventBus.getDefault().post(SystemEvent(1))
                            cancel()
                        }
                    }
                }
            })
            // Only result 1 with non-null data counts as success; any other result has already
            // been toasted by dealDataBeforeUse.
            if (result.result == 1 && result.data != null) {
                loginSuccessOf(result.data)
            }
        }
    }

    /**
     * Same request and error handling as login, but against the token endpoint, and it closes the
     * auth page when the result is not a success.
     */
    private fun loginOnce(params: MutableMap<String, Any>) {
        launch {
            val result = dealDataBeforeUse(withContext(Dispatchers.IO) {
                try {
                    Api.getUserAccountApi().loginByMobileToken(params)
                } catch (throwable: Throwable) {
                    if (throwable is CancellationException) throw throwable
                    Log.e("HealthRequest", "request error", throwable)
                    val apiException = ApiException.from(throwable)
                    EventBus.getDefault().post(ZhaoLogEvent("", "", 1000, apiException.message))
                    return@withContext apiException.toResponse()
                }.also { response ->
                    when (response.result) {
                        403, 1000, 1001, 1002 -> {
                            LogUtil.e("HealthRequest", "request auth invalid")
                            CurrentData.getInstance().clear()
                            EventBus.getDefault().post(SystemEvent(1))
                            cancel()
                        }
                    }
                }
            })
            if (result.result == 1 && result.data != null) {
                loginSuccessOf(result.data)
            } else {
                // getAuthHelper() is only non-null after initOneKeyLogin has run.
                getAuthHelper()!!.quitLoginPage()
            }
        }
    }

    /**
     * The response is only checked for the auth-invalid codes; nothing is done with a successful
     * result.
     */
    private fun sendSms(params: MutableMap<String, Any>) {
        launch {
            withContext<ResponseBean<WxTransBean>>(Dispatchers.IO) {
                try {
                    Api.getUserAccountApi().sendSms(params)
                } catch (throwable: Throwable) {
                    if (throwable is CancellationException) throw throwable
                    Log.e("HealthRequest", "request error", throwable)
                    val apiException = ApiException.from(throwable)
                    EventBus.getDefault().post(ZhaoLogEvent("", "", 1000, apiException.message))
                    return@withContext apiException.toResponse()
                }.also { response ->
                    when (response.result) {
                        403, 1000, 1001, 1002 -> {
                            LogUtil.e("HealthRequest", "request auth invalid")
                            CurrentData.getInstance().clear()
                            EventBus.getDefault().post(SystemEvent(1))
                            cancel()
                        }
                    }
                }
            }
        }
    }


    /**
     * Set by initOneKeyLogin; null when one-key login was never started.
     */
    private var authHelper: PhoneNumberAuthHelper? = null
    /**
     * Created on the first startCountDown call and reused on later ones.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Bound when the auth page layout is inflated; the timer callbacks use ?. because it may still
     * be null.
     */
    private var codeView: AppCompatTextView? = null
    /**
     * Query parameters of the scheme url, later forwarded unchanged to the regular login page by
     * toRealLogin.
     */
    private var params: Map<String, String>? = null
    private var appContext: Context? = null
    private var fastCheckBox: CheckBox? = null

    /**
     * Encoded target page opened after login instead of DoctorMainActivity; empty means none.
     */
    private var childScheme: String = ""

    /**
     * Copy of the constructor's loginType, passed on to WxQQLoginActivity.
     */
    private var currentLoginType = 0

    private var loadingDialog: Dialog? = null

    /**
     * parseScheme must run first, because checkOneKeyLogin can call toRealLogin right away, and
     * that forwards params.
     */
    init {
        parseScheme()
        checkOneKeyLogin()
    }

    /**
     * Disables the code button for 60 seconds at 1-second ticks, e.g. 42,300 ms left shows
     * "重新发送42s" by integer division, then enables it again in the accent colour.
     */
    @SuppressLint("SetTextI18n")
    private fun startCountDown() {
        if (countDownTimer == null) {
            if (Looper.myLooper() == null) {
                // 当前线程没有Looper对象，则为当前线程创建一个Looper对象。
                Looper.prepare()
            }
            countDownTimer = object : CountDownTimer(60 * 1000, 1 * 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    codeView?.text = "重新发送" + millisUntilFinished / 1000 + "s"
                    codeView?.isEnabled = false
                    codeView?.setTextColor(TabColorHelper.getColor(R.color.color_999999))
                }

                override fun onFinish() {
                    codeView?.text = "重新发送"
                    codeView?.isEnabled = true
                    codeView?.setTextColor(TabColorHelper.getColor(R.color.color_654EA3))
                }
            }
            countDownTimer!!.start()
            // On a thread other than main, that thread's looper is run so the timer's callbacks
            // are delivered on it.
            if (Looper.myLooper() != Looper.getMainLooper()) Looper.loop()
        }
        // Whether the timer is new or reused, it is cancelled and started again, so each call
        // begins a full 60-second run.
        countDownTimer?.cancel()
        if (Looper.myLooper() == null) {
            // 当前线程没有Looper对象，则为当前线程创建一个Looper对象。
            Looper.prepare()
        }
        countDownTimer?.start()
        if (Looper.myLooper() != Looper.getMainLooper()) Looper.loop()
    }

    /**
     * 解析 scheme 参数
     */
    private fun parseScheme() {
        val localUrl = url
        // Both an empty url and the literal text "null" are treated as no scheme.
        if (!localUrl.isNullOrEmpty() && localUrl != "null") {
            val schemeUrl = SchemeUtil.getInstance().parseUrl(localUrl)
            params = SchemeUtil.parseQuery(schemeUrl)
            // childScheme is read only when the query yields at least one parameter, otherwise it
            // stays empty.
            if (params != null && params?.isNotEmpty() == true) {
                childScheme = params?.get("childScheme") ?: ""
            }
            params?.forEach {
                Log.d("LoginLog", "key is ${it.key} --- value is ${it.value}")
            }
        }
        currentLoginType = loginType
    }

    /**
     * 检查一键登录可用性
     */
    private fun checkOneKeyLogin() {
        // When one-key login is unavailable, the regular login page opens at once from within the
        // constructor.
        if (OneKeyLoginHelper.getInstance().isAvailable()) {
            initOneKeyLogin(context)
        } else {
            LogUtil.e("LoginLog", "不支持一键登录")
            toRealLogin()
        }
    }


    private fun toChildPage() {
        if (!TextUtils.isEmpty(childScheme)) {
            // childScheme is stored encoded, so it is decoded before being dispatched.
            SchemeRouter.getInstance().dispatch(context, StringUtil.decode(childScheme), null)
        }
    }

    /**
     * Maps a carrier code to the provider line shown on the page; null gives an empty string and
     * any unknown code falls back to the CMCC text.
     */
    private fun getServiceText(name: String?): String {
        var result = ""
        when (name) {
            null -> result = ""
            "CMCC" -> result = "中国移动提供认证服务"
            "CUCC" -> result = "中国联通提供认证服务"
            "CTCC" -> result = "中国电信提供认证服务"
            else -> result = "中国移动提供认证服务"
        }
        return result
    }

    /**
     * 执行登录
     */
    private fun login2(phone: String, code: String) {
        // The analytics distinct id is sent along with the login, and the country code is fixed at
        // 86.
        val sensors = SensorsDataAPI.sharedInstance()
        val distinctId = sensors.distinctId
        val params = mutableMapOf<String, String>(
            "country" to "86",
            "smsCode" to code,
            "mobile" to phone,
            "distinctId" to distinctId
        )
        // Launched in GlobalScope, so cancelling this interceptor's scope does not stop it, and
        // code after withContext resumes on Dispatchers.Default, not main.
        GlobalScope.launch {
            val result = try {
                withContext(Dispatchers.IO) {
                    Api.getUserAccountApi().loginByMobile(params)
                }
            } catch (throwable: Throwable) {
                if (throwable is CancellationException) throw throwable
                Log.e("LoginLog", "request error", throwable)
                // Network errors are only logged; the user gets no toast for them.
                return@launch
            }
            val data = dealDataBeforeUse(result)
            if (data.result == 1) {
                if (data.data != null) {
                    loginSuccess(data.data!!)
                }
            }
        }
    }

    /**
     * 登录成功
     */
    private fun loginSuccess(bean: MemberBean) {
        // Stores the member and ties the analytics id to displayId before closing the auth page
        // and choosing the next screen.
        CurrentData.getInstance().saveMember(bean)
        SensorsDataAPI.sharedInstance().login(bean.displayId)
        Log.d("LoginLog", "一键登录成功，接下来获取医生状态")
        authHelper?.quitLoginPage()
        // Missing role defaults to 0, which is handled as no identity chosen.
        val userRole =
            UserDefaults.getInstance().getValue("roletype", 0)
        // Roles 2 to 4, 6 and anything above 7 match no branch, so the member is saved but no page
        // opens.
        when {
            // 未选择身份
            userRole <= 0 -> {
                WebActivity.start(context, WebUrls.identityAuthUrl, "身份", true)
            }
            // 咨询师
            userRole == 1 -> {
                fetchConsultStatus()
            }
            // 医生
            userRole == 5 -> {
                fetchDoctorStatus()
            }
            userRole == 7 -> {
                SwitchActivity.start(context, userRole, childScheme)
            }
        }
    }

    /**
     * 获取医生状态
     */
    private fun fetchDoctorStatus() {
        // Like the login calls, this runs in GlobalScope and resumes off the main thread after the
        // IO call.
        GlobalScope.launch {
            val result = try {
                withContext(Dispatchers.IO) {
                    Api.getUserAccountApi().getDoctorInfo()
                }
            } catch (throwable: Throwable) {
                if (throwable is CancellationException) throw throwable
                Log.e("LoginLog", "request error", throwable)
                return@launch
            }
            val data = dealDataBeforeUse(result)
            // LoginStateEvent(0) is posted only after the doctor info is saved, so listeners read
            // updated data.
            if (data.result == 1) {
                if (data.data != null) {
                    CurrentData.user().updateDoctorInfo(data.data!!)
                    EventBus.getDefault().post(LoginStateEvent(0))
                    // A pending child scheme replaces both the SecurityHelper start and the main
                    // screen.
                    if (!TextUtils.isEmpty(childScheme)) {
                        toChildPage()
                    } else {
                        SecurityHelper.getInstance().start(null)
                        context.startActivity(
                            Intent(
                                context,
                                DoctorMainActivity::class.java
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * 获取咨询师状态
     */
    private fun fetchConsultStatus() {
        // Same flow as fetchDoctorStatus, but uses the status endpoint and updates member status
        // instead of doctor info.
        GlobalScope.launch {
            val result = try {
                withContext(Dispatchers.IO) {
                    Api.getUserAccountApi().getDoctorStatus()
                }
            } catch (throwable: Throwable) {
                if (throwable is CancellationException) throw throwable
                Log.e("LoginLog", "request error", throwable)
                return@launch
            }
            val data = dealDataBeforeUse(result)
            if (data.result == 1) {
                if (data.data != null) {
                    CurrentData.user().updateMemberStatus(data.data!!)
                    EventBus.getDefault().post(LoginStateEvent(0))
                    if (!TextUtils.isEmpty(childScheme)) {
                        toChildPage()
                    } else {
                        SecurityHelper.getInstance().start(null)
                        context.startActivity(
                            Intent(
                                context,
                                DoctorMainActivity::class.java
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * 设置文案显示
     */
    private fun setReadSpan(tv: AppCompatTextView, ctx: Context) {
        // Turns fixed character ranges of the text view's current text into links: characters 4 to
        // 7 for the user agreement and 9 to 12 for the privacy policy, as the end index is
        // exclusive.
        val spannableString = SpannableString(tv.text.toString())
        val agreement = UserAgreementSpan(ctx)
        val policy = PrivacyPolicySpan(ctx)
        spannableString.setSpan(agreement, 4, 8, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(policy, 9, 13, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
        // LinkMovementMethod is needed for taps on the spans to reach their click handlers.
        tv.movementMethod = LinkMovementMethod.getInstance()
        tv.text = spannableString
    }

    /**
     * Installs the custom layout and page styling on the auth helper, then asks for a login token;
     * nothing happens when authHelper is null.
     */
    private fun setAuth(carrierName: String?, context: Context) {
        authHelper?.apply {
            // Old layout and view configs are removed first, so a second call replaces them
            // instead of adding more.
            removeAuthRegisterXmlConfig()
            removeAuthRegisterViewConfig()
            // 第三方布局设置
            addAuthRegisterXmlConfig(
                AuthRegisterXmlConfig.Builder().apply {
                    setLayout(
                        R.layout.activity_health_phone_login,
                        object : AbstractPnsViewDelegate() {
                            // Runs when the SDK inflates the custom layout, binding all views and
                            // listeners that the SMS path needs.
                            override fun onViewCreated(view: View?) {
                                view!!.let {
                                    appContext = it.context
                                    val selfLoginLayout =
                                        it.findViewById<ConstraintLayout>(R.id.cl_self_login)
                                    val checkBoxLayout =
                                        it.findViewById<FrameLayout>(R.id.fl_cb)
                                    val checkBox = it.findViewById<CheckBox>(R.id.cb_privacy)
                                    val backgroundLayout = it.findViewById<FrameLayout>(R.id.fl_bg)
                                    val changeToNormalView =
                                        it.findViewById<AppCompatTextView>(R.id.tv_change_to_normal)

                                    val fastCheckBoxLayout =
                                        it.findViewById<FrameLayout>(R.id.fl_cb_fast)
                                    fastCheckBox = it.findViewById(R.id.cb_privacy_fast)
                                    val readTV = it.findViewById<AppCompatTextView>(R.id.tv_privacy)

                                    val fastLoginTV = it.findViewById<AppCompatTextView>(R.id.tv_login)
                                    codeView = it.findViewById<AppCompatTextView>(R.id.tv_auth_code)

                                    val phoneView = it.findViewById<AppCompatEditText>(R.id.et_phone)
                                    val codeEditText = it.findViewById<AppCompatEditText>(R.id.et_auth_code)
                                    val changeToFastView = it.findViewById<AppCompatTextView>(R.id.tv_change_to_fast)
                                    // Both agreement boxes start unchecked each time the page is
                                    // built.
                                    checkBox.isChecked = false
                                    fastCheckBox!!.isChecked = false
                                    // 设置可编辑输入框
                                    phoneView.isFocusable = true
                                    phoneView.isFocusableInTouchMode = true
                                    codeEditText.isFocusable = true
                                    codeEditText.isFocusableInTouchMode = true
                                    setReadSpan(readTV, context)
                                    checkBoxLayout.setOnClickListener(PrivacyClickListener(checkBox))
                                    fastCheckBoxLayout.setOnClickListener {
                                        fastCheckBox!!.isChecked = !fastCheckBox!!.isChecked
                                    }
                                    val otherLoginList = mutableListOf<String>()

                                    // Shows the provider line that matches the carrier name passed
                                    // in.
                                    val serviceText = findViewById(R.id.tv_service) as AppCompatTextView
                                    serviceText.text = getServiceText(carrierName)
                                    // 使用其他方式登录
                                    changeToNormalView.setOnClickListener(ChangeToNormalListener(otherLoginList, it, selfLoginLayout, backgroundLayout))
                                    changeToFastView.setOnClickListener(ChangeToFastListener(otherLoginList, selfLoginLayout, backgroundLayout))

                                    fastLoginTV.setOnClickListener(
                                        ClickThrottleListener(View.OnClickListener {
                                            // Order of checks: the cb_privacy agreement box, then
                                            // the phone format, then a non-blank code; only when
                                            // all pass does login2 run.
                                            if (checkBox.isChecked) {
                                                // 去登录
                                                if (phoneAvailable(phoneView, context)) {
                                                    if (codeEditText.text.isNullOrEmpty() || codeEditText.text.isNullOrBlank()) {
                                                        UIToast.show(context.applicationContext, "请输入验证码")
                                                    } else {
                                                        login2(phoneView.text.toString(), codeEditText.text.toString())
                                                    }

                                                }
                                            } else {
                                                UIToast.show(context.applicationContext, "请同意服务条款")
                                            }
                                        })
                                    )

                                    // After the phone passes validation, the keyboard is hidden;
                                    // this casts context to Activity, so the interceptor needs an
                                    // Activity context.
                                    codeView!!.setOnClickListener {
                                        // 验证码处理
                                        if (phoneAvailable(phoneView, context)) {
                                            // 收起键盘
                                            val imm =
                                                context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                            imm.hideSoftInputFromWindow(
                                                (context as Activity).window.decorView.windowToken,
                                                0
                                            )
                                            if ("https://" == ConfigConstant.SCHEME) {
                                                sendSms(phoneView.text.toString())
                                                startCountDown()
                                            } else {
                                                startCountDown()
                                            }
                                        }
                                    }

                                }
                            }
                        }
                    )
                }.build()
            )
            // Page clicks from the SDK's own widgets go to UiClickListener.
            setUIClickListener(UiClickListener())
            // 最终界面的ui设置
            authHelper!!.setAuthUIConfig(
                AuthUIConfig.Builder()
                    .setAppPrivacyOne("用户协议", WebUrls.doctorRegisterUrl)
                    .setAppPrivacyTwo("隐私协议", WebUrls.privacyPolicyUrl)
                    .setAppPrivacyColor(Color.parseColor("#333333"), Color.parseColor("#654ea3"))
                    .setPrivacyOffsetY_B(18)
                    .setPrivacyMargin(46)
                    .setPrivacyTextSizeDp(ItemSpaceHelper.pxToDp(ItemSpaceHelper.dpToPx(13f)))
                    .setNavHidden(true)
                    .setLogoHidden(true)
                    .setSloganHidden(true)
                    .setSwitchAccHidden(true)
                    .setLightColor(true)
                    .setWebNavColor(Color.WHITE)
                    .setWebNavTextColor(Color.BLACK)
                    .setNavColor(Color.WHITE)
                    .setNavText("")
                    .setNumberColor(Color.parseColor("#333333"))
                    .setNumberSizeDp(ItemSpaceHelper.pxToDp(ItemSpaceHelper.dpToPx(32f)))
                    .setNumFieldOffsetY(314)
                    .setLogBtnOffsetY(367)
                    .setLogBtnHeight(47)
                    .setLogBtnWidth(297)
                    .setLogBtnBackgroundPath("shape_bg_login_btn")
                    .setLogBtnText("登录")
                    .setLogBtnTextSizeDp(ItemSpaceHelper.pxToDp(ItemSpaceHelper.dpToPx(18f)))
                    .setPrivacyState(true)
                    .setStatusBarHidden(false)
                    .setCheckboxHidden(true)
                    .setPrivacyBefore("我已阅读")
                .setPrivacyEnd("并同意授权使用")
                    .setProtocolGravity(Gravity.LEFT)
                    .setLightColor(true)
                    .create()
            )
            // The second argument is the timeout for fetching the token, in milliseconds; the
            // outcome arrives in the token listener.
            authHelper!!.getLoginToken(context, 5000)
        }
    }

    /**
     * Types 1 and 2 open WxQQLoginActivity, whose callback closes the auth page; type 3 rebuilds
     * the one-key page; other types do nothing.
     */
    private fun otherLogin(type: Int, context: Context) {
        when (type) {
            1, 2 -> {
                WxQQLoginActivity.start(context, type, currentLoginType, childScheme) {
                    authHelper?.quitLoginPage()
                }
            }
            // 手机号一键登录
            3 -> {
                initOneKeyLogin(context)
            }
        }
    }

    /**
     * 请求验证码
     */
    fun sendSms(phone: String) {
        // businessType 1 and country 86 are fixed; only the mobile number varies.
        val params = mutableMapOf<String, String>(
            "country" to "86",
            "businessType" to "1",
            "mobile" to phone
        )
        // Errors are only logged, so a failed send leaves the countdown running with no message.
        GlobalScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    Api.getUserAccountApi().sendSms(params)
                }
            } catch (throwable: Throwable) {
                if (throwable is CancellationException) throw throwable
                Log.e("LoginLog", "request error", throwable)
            }
        }
    }

    /**
     * Accepts only non-blank text that starts with "1" and is 11 characters after trimming; "
     * 1234567890" fails because the check for a leading "1" is made before trimming.
     */
    private fun phoneAvailable(text: AppCompatEditText, context: Context): Boolean {
        if (text.text.isNullOrEmpty() || text.text.isNullOrBlank()) {
            UIToast.show(context.applicationContext, "请输入手机号码")
            return false
        } else if (text.text?.startsWith("1") == false || text.text?.trim()?.length != 11) {
            UIToast.show(context.applicationContext, "请输入正确的手机号码")
            return false
        } else {
            return true
        }
    }

    /**
     * A loading indicator is shown and hidden only when context is a BaseActivity.
     */
    private fun initOneKeyLogin(context: Context) {
        val isBase = context is BaseActivity
        if (isBase) {
            (context as? BaseActivity)?.showLoading("正在唤起授权页")
        }
        authHelper = OneKeyLoginHelper.getInstance().getAuthHelper()
        // 运营商名称
        authHelper?.apply {
            // Carrier name read from the helper picks the provider text in setAuth.
            val name = currentCarrierName
            Log.d("LoginLog", "phone name is $name")
            setAuth(name, context)
            setAuthListener(OneKeyListener(context))
        }
        if (isBase) {
            (context as? BaseActivity)?.dismissLoading()
        }
    }

    /**
     * 一键登录监听
     */
    inner class OneKeyListener(val context: Context) : TokenResultListener {
        /**
         * Called by the SDK with the TokenRet JSON; the loading spinner is hidden before any
         * parsing.
         */
        override fun onTokenSuccess(ret: String) {
            authHelper?.hideLoginLoading()
            // ret is the TokenRet json; only 600000 carries the token (600001 just shows the page).
            val tokenRet = JSON.parseObject(ret, TokenRet::class.java)
            if (CODE_600000 != tokenRet?.code) return
            // Unlike the other launches, this one names the main dispatcher, so loginSuccess runs
            // on the main thread here.
            GlobalScope.launch(Dispatchers.Main) {
                val result = try {
                    withContext(Dispatchers.IO) {
                        Api.getUserAccountApi().loginByMobileToken(mapOf("token" to tokenRet.token))
                    }
                } catch (throwable: Throwable) {
                    if (throwable is CancellationException) throw throwable
                    Log.e("LoginLog", "request error", throwable)
                    return@launch
                }
                val data = dealDataBeforeUse(result)
                if (data.result == 1) {
                    if (data.data != null) {
                        loginSuccess(data.data!!)
                    }
                }
            }
        }

        /**
         * A TokenRet that cannot be parsed leaves tokenRet null, which takes the else branch
         * below.
         */
        override fun onTokenFailed(ret: String) {
            authHelper?.hideLoginLoading()
            val info = "onTokenFailed:$ret"
            var tokenRet: TokenRet? = null
            try {
                tokenRet = JSON.parseObject(ret, TokenRet::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // With CODE_700000 the auth page is closed and nothing else follows; any other code
            // detaches this listener and opens the regular login page.
            if (CODE_700000 == tokenRet?.code) {
                authHelper?.quitLoginPage()
                Handler(Looper.getMainLooper()).postDelayed(
                    {
                    }, 500
                )
            } else {
                authHelper?.setAuthListener(null)
                LogUtil.e("LoginLog", "onTokenFailed------转到普通登录")
                toRealLogin()
            }
        }
    }

    /**
     * 登录请求
     */
    fun loginOnce(token: String?) {
        // The token is left out when it is null, empty or the text "null"; distinctId is always
        // sent.
        val sensors = SensorsDataAPI.sharedInstance()
        val distinctId = sensors.distinctId
        val params = mutableMapOf<String, String>()
        if (!token.isNullOrEmpty() && token != "null") {
            params["token"] = token
        }
        params["distinctId"] = distinctId
        GlobalScope.launch {
            // This request has no try/catch, so any exception it throws is not caught here.
            val result = withContext(Dispatchers.IO) {
                Api.getUserAccountApi().loginByMobileToken(params)
            }
            val data = dealDataBeforeUse(result)
            if (data.result == 1) {
                if (data.data != null) {
                    loginSuccess(data.data!!)
                }
            }
        }
    }

    /**
     * Delegates to loginSuccess.
     */
    private fun loginSuccessOf(bean: MemberBean) = loginSuccess(bean)

    /**
     * Returns null until initOneKeyLogin has set the helper.
     */
    fun getAuthHelper(): PhoneNumberAuthHelper? = authHelper

    /**
     * Closes the one-key page if one is open, then opens the regular login page with a copy of the
     * parsed scheme params, or with an empty map when none were parsed.
     */
    private fun toRealLogin() {
        authHelper?.quitLoginPage()
        val params = mutableMapOf<String, String>()
        this.params?.forEach {
            params[it.key] = it.value
        }
        SchemeRouter.getInstance().openLogin(context, params)
    }

    /**
     * Returns the response unchanged; it shows a toast with msg only when result is not 1, 404 or
     * 100101019 and some activity is on top, e.g. result 500 with an activity showing toasts its
     * msg.
     */
    fun <T> dealDataBeforeUse(data: ResponseBean<T>): ResponseBean<T> {
        if (data.result != 1 && data.result != 404 && data.result != 100101019 && ActivityTracker.instance.topActivity != null) {
            // Callers resuming on a Dispatchers.Default thread have no looper, so one is prepared
            // before the toast is shown.
            if (Looper.myLooper() == null) {
                Looper.prepare()
            }
            UIToast.show(context, data.msg)
        }
        return data
    }

    /**
     * String codes compared with TokenRet.code; only CODE_600000 and CODE_700000 are read by the
     * code here.
     */
    companion object {
        const val CODE_600000 = "600000"
        const val CODE_600001 = "600001"
        const val CODE_600002 = "600002"
        const val CODE_600004 = "600004"
        const val CODE_600005 = "600005"
        const val CODE_600007 = "600007"
        const val CODE_600008 = "600008"
        const val CODE_600009 = "600009"
        const val CODE_600010 = "600010"
        const val CODE_600011 = "600011"
        const val CODE_600012 = "600012"
        const val CODE_600013 = "600013"
        const val CODE_600014 = "600014"
        const val CODE_600015 = "600015"
        const val CODE_600017 = "600017"
        const val CODE_600021 = "600021"
        const val CODE_600024 = "600024"
        const val CODE_600025 = "600025"
        const val CODE_700000 = "700000"
        const val CODE_700001 = "700001"
        const val CODE_700002 = "700002"
        const val CODE_700003 = "700003"
        const val CODE_700004 = "700004"
    }

}
