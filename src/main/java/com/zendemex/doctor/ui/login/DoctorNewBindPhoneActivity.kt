/*
 * Runs the phone-binding screen shown during login. initView reads the launch extras and wires the
 * send-code and bind buttons to LoginViewModel. initViewModelAction observes that model's
 * LiveData: an SMS result starts a 60-second resend countdown. A bind result is routed by the
 * stored role, either to an identity web page or to a consult or doctor status request. A status
 * result refreshes CurrentData, posts a login event, opens the nested child scheme or the main
 * activity, and finishes this screen.
 */
package com.zendemex.doctor.ui.login

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dubmic.basic.cache.UserDefaults
import com.zendemex.base.bean.DoctorInfoBean
import com.zendemex.base.bean.SimpleDataBean
import com.zendemex.base.dao.CurrentData
import app.config.AppConfig.AppState
import app.consult.prefs.InputChecker
import app.consult.prefs.LogUtil
import com.zendemex.base.util.StringUtil
import com.zendemex.base.view.Button
import com.zendemex.doctor.R
import com.zendemex.doctor.base.IActivity
import com.zendemex.doctor.bean.WxTransBean
import com.zendemex.doctor.bean.event.LoginStateEvent
import app.base.provider.ActivityProvider
import app.login.LoginRouter
import com.zendemex.doctor.ui.WebActivity
import app.card.factory.ActivityTaskManager
import app.card.factory.ClickProxy
import app.card.factory.SchemeRouter
import com.zendemex.ws.ui.DoctorMainActivity
import org.greenrobot.eventbus.EventBus

class DoctorNewBindPhoneActivity : IActivity(), ActivityProvider {

    /**
     * Assigned in initView; initViewModelAction dereferences it, so touching it before initView
     * runs throws UninitializedPropertyAccessException.
     */
    lateinit var mViewModel: LoginViewModel
    /**
     * Taken from the "type" extra, default 0; forwarded to bindNewMobile, and loginOut clears
     * session data only when it is 0.
     */
    private var loginType = 0
    /**
     * Taken from the "tag" extra; 0 hides the back arrow and makes onBackPressed ignore the system
     * back key.
     */
    private var tag = 0
    /**
     * loginOut clears session data only while this is false.
     */
    private var bindPhoneOk = false
    /**
     * Passed unchanged to both sendBindSms and bindNewMobile.
     */
    private var wxTransBean: WxTransBean? = null
    /**
     * When non-empty, a successful status result opens the scheme nested inside it instead of
     * DoctorMainActivity.
     */
    private var childScheme: String? = null
    /**
     * 倒计时
     */
    private var countDownTimer: CountDownTimer? = null


    /**
     * Ticks every 1000 ms for 60000 ms, disabling btn_send_code and showing the seconds left, then
     * re-enables it with the color_654EA3 color and resend text.
     */
    private fun startCountDown() {
        countDownTimer = object : CountDownTimer(60 * 1000, 1000) {
            override fun onFinish() {
                findViewById<TextView>(R.id.btn_send_code).text = "重新发送"
                findViewById<TextView>(R.id.btn_send_code).isEnabled = true
                findViewById<TextView>(R.id.btn_send_code).isClickable = true
                findViewById<AppCompatTextView>(R.id.btn_send_code).setTextColor(
                    ContextCompat.getColor(this@DoctorNewBindPhoneActivity, R.color.color_654EA3)
                )
            }

            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                // Integer division floors the remainder, e.g. 59400 ms becomes 59, so the label
                // reads "重新发送(59s)".
                findViewById<TextView>(R.id.btn_send_code).text = "重新发送(" + millisUntilFinished / 1000 + "s)"
                findViewById<TextView>(R.id.btn_send_code).isEnabled = false
                findViewById<TextView>(R.id.btn_send_code).isClickable = false
                findViewById<AppCompatTextView>(R.id.btn_send_code).setTextColor(
                    ContextCompat.getColor(
                        this@DoctorNewBindPhoneActivity, R.color.color_999999
                    )
                )
            }
        }
        countDownTimer?.start()
    }

    /**
     * 进入子页面
     */
    private fun toChildPage() {
        // The nested target is the "childScheme" query parameter of the parsed URL; a missing
        // parameter becomes an empty string through nullToEmpty rather than null.
        if (!TextUtils.isEmpty(childScheme)) {
            val parseUrl = SchemeRouter.getInstance().parseUrl(childScheme)
            val query: Map<String, String> = SchemeRouter.parseQuery(parseUrl)
            LoginRouter
                .openUrl(this@DoctorNewBindPhoneActivity, StringUtil.nullToEmpty(query["childScheme"]), null)
        }
    }

    override fun initLayout() = R.layout.activity_doctor_new_bind_phone

    private fun initPresenter() {}

    /**
     * Clears CurrentData only when binding has not succeeded and the login type is 0; any other
     * combination leaves the session untouched.
     */
    fun loginOut() {
        if (!bindPhoneOk) {
            if (loginType == 0) {
                LogUtil.e("userEvent", "BindPhoneActivity退出登录")
                CurrentData.getInstance().clear()
            }
        }
    }

    override fun onRequestData() {
    }

    override fun initView() {
        // Extras are copied into fields here because the click listeners and observers read the
        // fields later, not the intent.
        val intExtra = intent.getIntExtra("type", 0)
        loginType = intExtra

        val tag = intent.getIntExtra("tag", 0)
        this@DoctorNewBindPhoneActivity.tag = tag

        val intentExtra = intent.getParcelableExtra("wxTransBean") as WxTransBean?
        wxTransBean = intentExtra

        val childScheme = intent.getStringExtra("childScheme")
        this@DoctorNewBindPhoneActivity.childScheme = childScheme

        // The model is scoped to this activity, so its LiveData observed in initViewModelAction
        // survives configuration changes.
        mViewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        initPresenter()
        findViewById<AppCompatTextView>(R.id.btn_send_code).setOnClickListener(ClickProxy(
            View.OnClickListener {
                val inputMethodManager =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // The keyboard is closed before each request so the loading dialog and countdown
                // stay visible.
                inputMethodManager.hideSoftInputFromWindow(window.decorView.windowToken, 0)
                //发送验证码
                mViewModel
                    .sendBindSms(findViewById<AppCompatEditText>(R.id.et_phone).text.toString(), "3",wxTransBean)
            }
        ))
        findViewById<Button>(R.id.btn_bind).setOnClickListener(ClickProxy(
            View.OnClickListener {
                val inputMethodManager =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(window.decorView.windowToken, 0)
                // The phone and code are read from the fields at click time, so edits made after a
                // sent code are what gets bound.
                mViewModel.bindNewMobile(
                    loginType,
                    findViewById<AppCompatEditText>(R.id.et_phone).text.toString(),
                    findViewById<AppCompatEditText>(R.id.et_code).text.toString(),wxTransBean
                )
            }
        ))
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        // Both checkers drive the same btn_bind, one per input field.
        InputChecker(
            findViewById(R.id.btn_bind),
            findViewById(R.id.et_phone),
            "手机号"
        )
            .watch()
        InputChecker(
            findViewById(R.id.btn_bind),
            findViewById(R.id.et_code),
            "验证码位数"
        )
            .watch()
        // With onBackPressed also blocking, tag 0 leaves no way out of this screen except
        // completing the bind.
        if (this@DoctorNewBindPhoneActivity.tag == 0) {
            findViewById<ImageView>(R.id.iv_back).visibility = View.GONE
        }
    }

    override fun initViewModelAction() {
        super.initViewModelAction()
        mViewModel.loading.observe(this, object : Observer<Boolean?> {
            override fun onChanged(aBoolean: Boolean?) {
                // The non-null assertion throws if the model ever posts null to loading.
                if (aBoolean!!) {
                    this@DoctorNewBindPhoneActivity.showLoadingDialog()
                } else {
                    this@DoctorNewBindPhoneActivity.dismissLoadingDialog()
                }
            }
        })
        mViewModel.smsData.observe(this, object : Observer<WxTransBean?> {
            override fun onChanged(value: WxTransBean?) {
                // The countdown starts only on a non-null SMS result, so a failed send leaves the
                // button clickable.
                if (value != null) {
                    startCountDown()
                }
            }
        })
        mViewModel.bindSuccess.observe(this, object : Observer<Boolean?> {
            // The emitted value itself is not read; every emission routes on roletype alone.
            override fun onChanged(value: Boolean?) {
                val roletype = UserDefaults.getInstance().getValue("roletype", 0)
                // Example: roletype 0 opens the identity page and finishes; 1 requests consult
                // status; 5 or any other positive value requests doctor status.
                if (roletype <= 0) {
                    WebActivity.start(
                        this@DoctorNewBindPhoneActivity,
                        AppState.identityAuthUrl,
                        "身份", true
                    )
                    finish()
                } else if (roletype == 1) {
                    mViewModel.getConsultStatus()
                } else {
                    mViewModel.getDoctorStatus()
                }
            }
        })
        // Consult branch, reached from roletype 1: stores member status, records temp_roletype 1,
        // then navigates.
        mViewModel.consultStatusData.observe(this, object : Observer<SimpleDataBean?> {
            override fun onChanged(simpleDataBean: SimpleDataBean?) {
                if (simpleDataBean != null) {
                    CurrentData.user().updateMemberStatus(simpleDataBean)
                    EventBus.getDefault().post(LoginStateEvent(0))
                    UserDefaults.getInstance().setValue("temp_roletype", 1)
                    if (!TextUtils.isEmpty(this@DoctorNewBindPhoneActivity.childScheme)) {
                        toChildPage()
                    } else {
                        // This activity is kept alive so it can still start the next screen; it
                        // finishes itself right after.
                        ActivityTaskManager.getInstance()
                            .removeAllActivityExcept(this@DoctorNewBindPhoneActivity)
                        this@DoctorNewBindPhoneActivity.startActivity(
                            Intent(
                                this@DoctorNewBindPhoneActivity,
                                DoctorMainActivity::class.java
                            )
                        )
                    }
                    // Finishes in both branches, so returning from the child page never lands back
                    // on the bind form.
                    this@DoctorNewBindPhoneActivity.finish()
                }
            }
        })
        // Doctor branch, reached from roletype above 1: mirrors the consult branch but stores
        // doctor info and records temp_roletype 5.
        mViewModel.doctorStatusData.observe(this, object : Observer<DoctorInfoBean?> {
            override fun onChanged(doctorInfoBean: DoctorInfoBean?) {
                if (doctorInfoBean != null) {
                    CurrentData.user().updateDoctorInfo(doctorInfoBean)
                    EventBus.getDefault().post(LoginStateEvent(0))
                    UserDefaults.getInstance().setValue("temp_roletype", 5)
                    if (!TextUtils.isEmpty(this@DoctorNewBindPhoneActivity.childScheme)) {
                        toChildPage()
                    } else {
                        ActivityTaskManager.getInstance()
                            .removeAllActivityExcept(this@DoctorNewBindPhoneActivity)
                        this@DoctorNewBindPhoneActivity.startActivity(
                            Intent(
                                this@DoctorNewBindPhoneActivity,
                                DoctorMainActivity::class.java
                            )
                        )
                    }
                    this@DoctorNewBindPhoneActivity.finish()
                }
            }
        })
    }

    // Going back is only allowed when a non-zero tag was passed in
    override fun onBackPressed() {
        if (tag != 0) {
            super.onBackPressed()
        }
    }

    /**
     * Cancelling stops onTick and onFinish from calling findViewById on a destroyed activity; the
     * null check covers screens where no code was sent.
     */
    override fun onDestroy() {
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
        }
        super.onDestroy()
    }
}
