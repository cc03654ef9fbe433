/*
 * Verifies the user's current phone number with an SMS code before moving on to binding a new
 * number. initView picks the number, shows it masked and wires the send-code and bind buttons to
 * LoginViewModel. initViewModelAction watches the model's LiveData. A sent SMS starts a 60-second
 * resend countdown, and a passed code check opens DoctorNewBindPhoneActivity. mViewModel is
 * lateinit, so it must be assigned in initView before the observers read it, or access throws.
 */
package com.zendemex.doctor.ui.login

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.zendemex.base.dao.CurrentData
import app.consult.prefs.InputChecker
import com.zendemex.base.view.Button
import com.zendemex.doctor.MyApplication
import com.zendemex.doctor.R
import com.zendemex.doctor.base.IActivity
import app.base.provider.ActivityProvider
import app.card.factory.ClickProxy

class DoctorChangePhoneActivity : IActivity(), ActivityProvider {

    lateinit var mViewModel: LoginViewModel
    private var type = 0
    /**
     * Raw "number" extra; it may be missing, empty or the literal string "null".
     */
    private var number: String? = null
    override fun initLayout(): Int {
        return R.layout.activity_doctor_change_bind_phone
    }

    override fun onRequestData() {
    }

    override fun initView() {
        type = intent.getIntExtra("type", 0)
        number = intent.getStringExtra("number")
        mViewModel = ViewModelProvider(this).get(LoginViewModel::class.java)

        var phoneNumber: String? = number
        // The literal "null" check catches a caller that put a null value into the extra as text.
        if (phoneNumber.isNullOrEmpty() || phoneNumber == "null") {
            // Falls back to the current user's mobile
            phoneNumber = CurrentData.user().memberBean.mobile
        }
        // Only an 11-character number is masked, keeping the first 3 and last 4 characters, so
        // "12345678901" becomes "123****8901". Any other length leaves the label's layout text
        // unchanged.
        phoneNumber.takeIf { !it.isNullOrBlank() && it.length == 11 }?.let {
            "${it.substring(0, 3)}****${it.substring(7, 11)}"
        }?.let { maskedNumber ->
            findViewById<AppCompatTextView>(R.id.tv_old_number).text = "请输入手机号${maskedNumber}收到的验证码"
        }

        // The keyboard is hidden first so it does not cover the loading indicator or the result.
        findViewById<AppCompatTextView>(R.id.btn_send_code).setOnClickListener(ClickProxy(View.OnClickListener {
            val imm: InputMethodManager =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)
            // This captures the resolved fallback number, sending an empty string if none was
            // found.
            mViewModel.sendSms(phoneNumber ?: "", "4")
        }))


        findViewById<Button>(R.id.btn_bind).setOnClickListener(ClickProxy(View.OnClickListener {
            val imm: InputMethodManager =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)
            // Only the typed code goes to checkMobile, with the same "4" argument as sendSms. The
            // number is not passed again.
            mViewModel.checkMobile(findViewById<AppCompatEditText>(R.id.et_code).text.toString(), "4")
        }))


        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener{
            finish()
        }

        // Ties the bind button to the code field through InputChecker.
        InputChecker(
            findViewById<Button>(R.id.btn_bind)!!,
            findViewById<AppCompatEditText>(R.id.et_code)!!,
            "验证码位数"
        ).watch()
    }

    override fun initViewModelAction() {
        super.initViewModelAction()
        mViewModel.loading.observe(this, Observer {
            if (it) showLoading()
            else dismissLoading()
        })
        // Only a non-null result starts the countdown, so a failed send leaves the resend button
        // usable.
        mViewModel.smsData.observe(this, Observer {
            if (it != null) startCountDownTimer()
        })

        // On success the flow moves forward and this screen finishes, so back does not return
        // here.
        mViewModel.checkMobileSuccess.observe(this, Observer {
            if (it) {
                startActivity(Intent(MyApplication.getAppInstance(), DoctorNewBindPhoneActivity::class.java).apply {
                    putExtra("tag", 1)
                })
                finish()
            }
        })
    }

    private var countDownTimer: CountDownTimer? = null

    private fun startCountDownTimer() {
        // Ticks every second for 60 seconds. The label uses integer division, so 59500 ms shows
        // "59s".
        countDownTimer = object : CountDownTimer(60000, 1000) {
            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                (findViewById<TextView>(R.id.btn_send_code)!!).text = "重新发送(${millisUntilFinished / 1000}s)"
                findViewById<TextView>(R.id.btn_send_code)!!.isEnabled = false
                findViewById<TextView>(R.id.btn_send_code)!!.isClickable = false
                findViewById<TextView>(R.id.btn_send_code)!!.setTextColor(
                    ContextCompat.getColor(
                        this@DoctorChangePhoneActivity,
                        R.color.color_999999
                    )
                )
            }

            // The button is re-enabled and recoloured only when the full minute has run out.
            override fun onFinish() {
                (findViewById<TextView>(R.id.btn_send_code)!!).text = "重新发送"
                findViewById<TextView>(R.id.btn_send_code)!!.isEnabled = true
                findViewById<TextView>(R.id.btn_send_code)!!.isClickable = true
                findViewById<TextView>(R.id.btn_send_code)!!.setTextColor(
                    ContextCompat.getColor(
                        this@DoctorChangePhoneActivity,
                        R.color.color_654EA3
                    )
                )
            }

        }
        countDownTimer!!.start()
    }

    override fun onDestroy() {
        // Cancelling stops pending ticks from touching views after the activity is destroyed.
        countDownTimer?.cancel()
        super.onDestroy()
    }
}
