/*
 * Drives the phone-code login screen and finishes the login after a third-party (WeChat) sign-in.
 * initView reads routing options from the query of the "originUrl" extra, wires the code button
 * and the agreement links, and subscribes to two sticky bus events posted after a third-party
 * login. The "thirdUserNormalEvent" handler compares the stored current and pre-login role types,
 * then either opens a web page or asks LoginViewModel for consult or doctor status. The observers
 * in initViewModelAction save that status, post LoginStateEvent(0) and move on to the child scheme
 * or the main page. A WXEntryEvent turns a WeChat code into a token, then into user info, then
 * into loginByThird.
 */
package com.zendemex.doctor.ui.login

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.config.AppConfig
import app.consult.prefs.LogUtil
import app.consult.prefs.ScreenUtil
import com.zendemex.base.util.StringUtil
import app.card.factory.ActivityTaskManager
import app.card.factory.ClickProxy
import app.card.factory.SchemeRouter
import app.handler.WeakReferenceHandler
import app.base.provider.ActivityProvider
import app.core.health.page.login.LoginLogic
import app.login.LoginRouter
import app.util.DisplayUtil
import app.util.ResourceUtil
import api.profile.WxAccessTokenCallback
import api.profile.WxLoginHelper
import com.dubmic.basic.cache.UserDefaults
import com.dubmic.basic.http.net.ConfigConstant
import com.dubmic.basic.view.UIToast
import com.zendemex.base.bean.CoverBean
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.R
import com.zendemex.doctor.base.IActivity
import com.zendemex.doctor.bean.WXAccessTokenBean
import com.zendemex.doctor.bean.WXEntryEvent
import com.zendemex.doctor.bean.WxTransBean
import com.zendemex.doctor.bean.event.LoginStateEvent
import com.zendemex.doctor.health_util.bus.RainDataBus
import com.zendemex.doctor.ui.WebActivity
import com.zendemex.ws.ui.DoctorMainActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Login screen that also acts as the ActivityProvider, passed as both arguments when LoginLogic is
 * built in initView.
 */
class HealthLoginActivity : IActivity() , ActivityProvider{

    /**
     * Created lazily; onDestroy clears all of its pending callbacks and messages.
     */
    private val mHandler by lazy {
        WeakReferenceHandler<HealthLoginActivity>(mainLooper, this);
    }

    //倒计时
    private var mCountDownTimer: CountDownTimer? = null

    /**
     * lateinit, so nothing may read it before initView assigns it; the bus handlers and every
     * observer in initViewModelAction call into it.
     */
    lateinit var mViewModel: LoginViewModel

    private lateinit var mLogic: LoginLogic

    /**
     * Raw "originUrl" extra; its query supplies type, childScheme and fromDispatchPage.
     */
    private var mOriginUrl:String? = null

    private var mLoginType = 0

    /**
     * Scheme URL whose own "childScheme" query value is opened after login instead of the main
     * page; it is also forwarded to the bind-phone page.
     */
    private var mChildScheme: String? = null
    /**
     * Only the value "doctor_non_page" changes the screen, by showing the close button.
     */
    private var mFromDispatchPage:String = ""


    companion object {
        /**
         * The "type" extra is written here, but initView takes the login type only from the
         * originUrl query.
         */
        fun start(context: Context, type: Int, originUrl: String?) {
            val intent = Intent(context, HealthLoginActivity::class.java)
            intent.putExtra("type",type)
            intent.putExtra("originUrl", originUrl)
            context.startActivity(intent)
        }

    }

    /**
     * 登录事件总线
     */
    private fun initDataEvent() {
        // Sticky event for a third-party account that still needs a phone: the bean is re-posted
        // as a sticky EventBus event and also put in the intent for the bind-phone page; a null
        // bean is ignored.
        RainDataBus.getStickyLiveData<WxTransBean?>("thirdUserBindEvent").observeSticky( this,false, Observer<WxTransBean?> { bean ->
            bean?.let {
                EventBus.getDefault().postSticky(it)
                startActivity(Intent(this, DoctorNewBindPhoneActivity::class.java).putExtra("wxTransBean", it).putExtra("childScheme", mChildScheme))
            }
        })
        // Sticky event for an already bound third-party account; the string payload is not read,
        // and only the two stored role types decide the route.
        RainDataBus.getStickyLiveData<String>("thirdUserNormalEvent").observeSticky( this,false, Observer<String> {
            //根据当前角色与登录前角色决定跳转
            val roleType = UserDefaults.getInstance().getValue("roletype", 0)
            val lastRoleType = UserDefaults.getInstance().getValue("sp_before_login_roletype", 0)

            // No current role: only the pre-login role picks a page (1 the settled guide, 5 info
            // fill, anything else a toast), and the screen closes in every case.
            if (roleType <= 0) {
                when (lastRoleType) {
                    1 -> {
                        val longUrl: String = AppConfig.AppState.settledGuideUrl
                        val intent = Intent(this,WebActivity::class.java)
                        intent.putExtra("url", longUrl)
                        intent.putExtra("html_title", true)
                        intent.putExtra("close", false)
                        this.startActivity(intent)
                    }
                    5 -> {
                        val infoFillUrl: String = AppConfig.AppState.infoFillUrl
                        val intent = Intent(this,WebActivity::class.java)
                        intent.putExtra("url", infoFillUrl)
                        intent.putExtra("html_title", true)
                        intent.putExtra("close", false)
                        this.startActivity(intent)
                    }
                    else -> {
                        UIToast.show(this,"您还未入驻，请返回上一页进行入驻后再登录")
                    }
                }
                finish()
            } else if (roleType == 7) {
                // Role 7 asks for consult status only when the entry role was 1, otherwise for
                // doctor status; the screen stays open until a status observer finishes it.
                if (lastRoleType == 1) {
                    mViewModel.getConsultStatus()
                } else {
                    mViewModel.getDoctorStatus()
                }
            } else if (roleType == 1) {
                // Role 1 stays on the consult path for an entry role of 1 or 7; any other entry
                // role, such as 5, goes to the info-fill page instead.
                if (lastRoleType == 1 || lastRoleType == 7) {
                    mViewModel.getConsultStatus()
                } else {
                    val infoFillUrl: String = AppConfig.AppState.infoFillUrl
                    val intent = Intent(mActivity,WebActivity::class.java)
                    intent.putExtra("url", infoFillUrl)
                    intent.putExtra("html_title", true)
                    intent.putExtra("close", false)
                    this.startActivity(intent)
                    finish()
                }

            } else {
                // Any other current role takes the doctor path when the entry role was 5 or 7; for
                // example roleType 5 with entry role 1 opens the settled guide page and closes the
                // screen.
                if (lastRoleType == 5 || lastRoleType == 7) {
                    mViewModel.getDoctorStatus()
                } else {
                    val longUrl: String = AppConfig.AppState.settledGuideUrl
                    val intent = Intent(this,WebActivity::class.java)
                    intent.putExtra("url", longUrl)
                    intent.putExtra("html_title", true)
                    intent.putExtra("close", false)
                    this.startActivity(intent)
                    finish()

                }
            }
        })

    }

    /**
     * 设置阅读点击样式
     */
    private fun setReadSpan() {
        val readText = findViewById<AppCompatTextView>(R.id.tv_privacy).text.toString()
        val readStyle = SpannableString(readText)
        val readIntro = object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebActivity.start(this@HealthLoginActivity, AppConfig.AppState.doctorRegisterUrl,"注册协议",true)
            }

            override fun updateDrawState(ds: TextPaint) {
                // Draws the link text in color_654EA3 with no underline instead of the default
                // link style.
                ds.color = ResourceUtil.getColor(R.color.color_654EA3)
                ds.isUnderlineText = false
            }
        }
        val readDecl = object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebActivity.start(this@HealthLoginActivity, AppConfig.AppState.privacyPolicyUrl,"隐私协议",true)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ResourceUtil.getColor(R.color.color_654EA3)
                ds.isUnderlineText = false
            }
        }
        // The offsets are fixed, so the tv_privacy text must have at least 13 characters with its
        // two link words at indexes 4–7 and 9–12; setSpan throws IndexOutOfBoundsException on
        // shorter text.
        readStyle.setSpan(readIntro, 4, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        readStyle.setSpan(readDecl, 9, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // LinkMovementMethod is what routes taps on the TextView to the ClickableSpans.
        findViewById<AppCompatTextView>(R.id.tv_privacy).movementMethod = LinkMovementMethod.getInstance()
        findViewById<AppCompatTextView>(R.id.tv_privacy).text = readStyle
    }

    /**
     * 开启倒计时
     */
    @SuppressLint("SetTextI18n")
    private fun startCountDown() {
        // The timer is built once and reused; every call ends with cancel and then start, so the
        // countdown always restarts from the full 60 seconds, even when one is already running.
        if (mCountDownTimer == null) {
            mCountDownTimer = object : CountDownTimer(60 * 1000, 1000) {
                override fun onFinish() {
                    findViewById<AppCompatTextView>(R.id.tv_get_code).text = "重新发送"
                    findViewById<AppCompatTextView>(R.id.tv_get_code).isEnabled = true
                    findViewById<AppCompatTextView>(R.id.tv_get_code).setTextColor(ResourceUtil.getColor(R.color.color_654EA3))
                }

                // Example: 45 000 ms left shows "重新发送45s"; integer division drops the remainder,
                // so 45 999 ms also shows 45. The button stays disabled until onFinish turns it
                // back on.
                override fun onTick(remain: Long) {
                    findViewById<AppCompatTextView>(R.id.tv_get_code).text = "重新发送" + remain / 1000 + "s"
                    findViewById<AppCompatTextView>(R.id.tv_get_code).isEnabled = false
                    findViewById<AppCompatTextView>(R.id.tv_get_code).setTextColor(ResourceUtil.getColor(R.color.color_999999))
                }
            }
            mCountDownTimer!!.start()
        }
        mCountDownTimer!!.cancel()
        mCountDownTimer!!.start()
    }



    private fun toChildPage(){
        // Reads the "childScheme" query parameter of mChildScheme itself and opens that value; a
        // missing parameter becomes an empty string before it reaches LoginRouter.
        if (!mChildScheme.isNullOrEmpty()){
            val map = SchemeRouter.parseQuery(SchemeRouter.getInstance().parseUrl(mChildScheme))
            LoginRouter.openUrl(this,StringUtil.nullToEmpty(map["childScheme"]),null )
        }
    }

    override fun initLayout()= R.layout.activity_health_login

    override fun initView() {
        //解析originUrl中携带的参数
        mOriginUrl = intent.getStringExtra("originUrl")
        // The literal string "null" is skipped just like a missing or empty value.
        if (!mOriginUrl.isNullOrEmpty() && mOriginUrl != "null"){
            val url = SchemeRouter.getInstance().parseUrl(mOriginUrl)
            var map = SchemeRouter.parseQuery(url)
            // Blank query values are dropped here, so they never overwrite the defaults; a
            // non-numeric "type" value still makes toInt throw NumberFormatException.
            map = map?.filter { !it.value.isNullOrBlank() }
            map?.entries?.forEach {entry->
                when(entry.key){
                    "type" -> mLoginType = entry.value.toInt()
                    "childScheme" -> mChildScheme = entry.value
                    "fromDispatchPage" -> mFromDispatchPage = entry.value
                }
            }
        }

        if (!mFromDispatchPage.isNullOrEmpty() && mFromDispatchPage != "null"){
            if (mFromDispatchPage == "doctor_non_page"){
                findViewById<AppCompatImageView>(R.id.iv_close).visibility = View.VISIBLE
                // The top padding adds the status bar height, so the close icon sits below the
                // status bar.
                findViewById<AppCompatImageView>(R.id.iv_close).setPadding(DisplayUtil.dpToPx(16f),(ScreenUtil.getStatusBarHeight(
                    this)+DisplayUtil.dpToPx(12f)),DisplayUtil.dpToPx(16f),DisplayUtil.dpToPx(12f))
                findViewById<AppCompatImageView>(R.id.iv_close).setOnClickListener(ClickProxy(View.OnClickListener {
                    finish()
                }))
            }
        }
        // Both objects are created here, before the click listener and the bus observers that call
        // them are set up.
        mLogic = LoginLogic(this,this)
        mViewModel = ViewModelProvider(this).get(LoginViewModel::class.java)

        //验证码
        findViewById<AppCompatTextView>(R.id.tv_get_code).setOnClickListener(ClickProxy(View.OnClickListener {
            // Nothing happens until LoginLogic reports the agreement box as checked.
            if (mLogic.isAgreementChecked()){
                val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)
                // With an https scheme, the code is requested with type "1" and the countdown
                // waits for smsData; with any other scheme, the countdown starts at once and no
                // request is sent.
                if ("https://" == ConfigConstant.SCHEME) {
                    mViewModel.sendSms(findViewById<AppCompatEditText>(R.id.et_phone).text.toString(), "1")
                } else {
                    startCountDown()
                }
            }
        }))

        setReadSpan()


        initDataEvent()
    }

    override fun initViewModelAction() {
        // Only a false value acts here, by hiding the dialog; showing it is left to loadingStep.
        mViewModel.loading.observe(this, Observer {
            if (!it) {
                dismissLoading()
            }
        })

        mViewModel.loadingStep.observe(this, Observer {
            // A step change while loading is not true shows nothing, and steps outside 0–2 are
            // ignored.
            if (mViewModel.loading.value == true) {
                when (it) {
                    0 -> showLoading("发送中...")
                    1 -> showLoading("登录中...")
                    2 -> showLoading("加载中...")
                }
            }
        })

        // The countdown starts only for a non-null SMS response; a null value leaves the button as
        // it is.
        mViewModel.smsData.observe(this, Observer {
            it?.let {
                startCountDown()
            }
        })

        // Consult path: the status is saved to the current user and temp_roletype becomes 1. The
        // user then goes to the child scheme or, when there is none, to DoctorMainActivity after
        // every other activity is cleared; this screen closes either way.
        mViewModel.consultStatusData.observe(this, Observer {
            it?.let {
                CurrentData.user().updateMemberStatus(it)
                EventBus.getDefault().post(LoginStateEvent(0))
                UserDefaults.getInstance().setValue("temp_roletype", 1)
                if (!mChildScheme.isNullOrEmpty()){
                    toChildPage()
                }else {
                    ActivityTaskManager.getInstance().removeAllActivityExcept(this)
                    startActivity(Intent(this,DoctorMainActivity::class.java))
                }
                finish()
            }
        })

        // Same flow as the consult observer, for the doctor path: it saves doctor info and sets
        // temp_roletype to 5.
        mViewModel.doctorStatusData.observe(this, Observer {
            it?.let {
                CurrentData.user().updateDoctorInfo(it)
                EventBus.getDefault().post(LoginStateEvent(0))
                UserDefaults.getInstance().setValue("temp_roletype", 5)
                if (!mChildScheme.isNullOrEmpty()){
                    toChildPage()
                }else {
                    ActivityTaskManager.getInstance().removeAllActivityExcept(this)
                    startActivity(Intent(this,DoctorMainActivity::class.java))
                }
                finish()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Cancelling keeps onTick and onFinish from touching the views of a destroyed activity.
        mCountDownTimer?.cancel()
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: WXEntryEvent) {
        //处理微信登陆事件
        LogUtil.e("zdlog--", "微信授权登陆后 healthlogin ")
        // Only type-100 events that carry a code are handled; all others are dropped silently.
        if (!event.code.isNullOrEmpty() && event.type == 100) {
            object : WxAccessTokenCallback() {
                override fun onResult(success: Boolean ,wxAccessTokenBean: WXAccessTokenBean?) {
                    LogUtil.e("zdlog--", "微信授权登陆后 healthlogin   ¥isSuccess $success  data $wxAccessTokenBean")
                    // The token's openid, unionid and access_token feed fetchUserInfo, whose
                    // onUserInfo callback performs the login with source "3"; onComplete and
                    // onCancel do nothing.
                    if (success && wxAccessTokenBean != null) {
                        val helper = WxLoginHelper()
                        helper.setCallback(object : WxLoginHelper.WxLoginCallback {
                            override fun onUserInfo(mobile: String, type: Int, token: String, openid: String, uid: String, thridAvatar: CoverBean,thridnNickname: String) {
                                mViewModel.loginByThird(mobile,type,token,openid,uid,thridAvatar,thridnNickname,"3")
                            }

                            override fun onComplete() {
                            }

                            override fun onCancel() {
                            }

                        })
                        helper.fetchUserInfo(wxAccessTokenBean.openid, wxAccessTokenBean.unionid, wxAccessTokenBean.access_token)
                    }else{
                        LogUtil.e("zdlog--", "微信授权登陆后 healthlogin   ¥isSuccess $success  data $wxAccessTokenBean")
                        // A failure or a null token only shows a toast, and the screen stays open
                        // for another attempt.
                        UIToast.show(this@HealthLoginActivity,"登录失败，试试其他方式登录")
                    }
                }
            }.requestAccessToken(event.code)
        }
    }
}
