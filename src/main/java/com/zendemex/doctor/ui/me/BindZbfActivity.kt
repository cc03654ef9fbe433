/*
 * Lets the user bind an account after SMS verification. On open it masks the current member's
 * 11-digit mobile for display and shows a name taken from ChatPrefs. The send button asks for an
 * SMS code for that mobile and starts a 60-second countdown that disables the button. The bind
 * button checks the account and code fields, then sends name, account, mobile and code through
 * BindZfbTask. On success it posts an EventBusBean and closes. Requests are added to disposables,
 * and the timer is cancelled in onDestroy.
 */
package com.zendemex.doctor.ui.me

import android.annotation.SuppressLint
import android.os.CountDownTimer
import android.view.View

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import app.consult.prefs.ChatPrefs
import app.consult.prefs.InputChecker
import app.core.feature.api.BindZfbTask
import app.core.feature.api.SendSmsTask
import app.card.factory.checkBlank

import com.dubmic.basic.http.HttpTool
import com.dubmic.basic.http.Response
import com.dubmic.basic.view.UIToast
import com.zendemex.base.dao.CurrentData
import com.zendemex.base.view.Button
import com.zendemex.doctor.R
import com.zendemex.doctor.base.IActivity
import com.zendemex.doctor.bean.EventBusBean
import com.zendemex.doctor.bean.WxTransBean

import org.greenrobot.eventbus.EventBus

class BindZbfActivity : IActivity() {

    /**
     * Holds the timer from the latest countDownTimer call so onDestroy can cancel it; each call
     * overwrites it, so only the most recently started timer is cancelled.
     */
    private var mCountDownTimer: CountDownTimer? = null

    //验证码获取间隔
    private fun countDownTimer() {
        // Runs for 60000 ms with a tick every 1000 ms; the label shows whole seconds by integer
        // division, e.g. 42500 ms left shows 42s.
        mCountDownTimer = object : CountDownTimer(60000, 1000) {
            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                // Each tick re-applies the disabled state and grey colour along with the new
                // label.
                findViewById<Button>(R.id.btn_send_code).text = "重新发送(${millisUntilFinished / 1000}s)"
                findViewById<Button>(R.id.btn_send_code).isEnabled = false
                findViewById<Button>(R.id.btn_send_code).isClickable = false
                findViewById<Button>(R.id.btn_send_code).setTextColor(ContextCompat.getColor(this@BindZbfActivity, R.color.color_999999));
            }

            // When the countdown ends, the label, clickability and purple colour are restored so a
            // new code can be requested.
            override fun onFinish() {
                findViewById<Button>(R.id.btn_send_code).text = "重新发送"
                findViewById<Button>(R.id.btn_send_code).isEnabled = true
                findViewById<Button>(R.id.btn_send_code).isClickable = true
                findViewById<Button>(R.id.btn_send_code).setTextColor(ContextCompat.getColor(this@BindZbfActivity, R.color.color_654EA3));
            }
        }.start()
    }

    override fun initLayout(): Int = R.layout.activity_bindzbf

    /**
     * Success is ignored; of all failures, only code 100101044 shows its message, and any other
     * failure is silent.
     */
    private fun sendSms(phone: String) {
        val task = SendSmsTask()
        task.setParams(phone, "6")
        disposables.add(HttpTool.start(task, object : Response<WxTransBean> {
            override fun onFailure(code: Int, msg: String) {
                if (code == 100101044) {
                    UIToast.show(this@BindZbfActivity, msg)
                }
            }

            override fun onSuccess(t: WxTransBean?) {
            }
        }))
    }

    override fun initView() {
        // memberPhone stays null when the current user has no memberBean.
        val bean = CurrentData.user().memberBean
        val memberPhone: String? = bean?.mobile
        val roleType = ChatPrefs.instance.roleType
        // roleType 1 or 2 selects getConsultName and any other value selects getDoctorName; the
        // result is shown in tv_name and later sent as realName.
        val phone = if (roleType == 1 || roleType == 2) {
            ChatPrefs.instance.getConsultName()
        } else {
            ChatPrefs.instance.getDoctorName()
        }
        // Masks only an exactly 11-character number, e.g. 13812345678 becomes 138****5678;
        // otherwise tv_phone_number keeps its layout text.
        if (memberPhone != null && memberPhone.trim().isNotEmpty() && memberPhone.length == 11) {
            val newPhone = "${memberPhone.substring(0, 3)}****${memberPhone.substring(7, 11)}";
            findViewById<AppCompatTextView>(R.id.tv_phone_number).text = newPhone
        }
        findViewById<AppCompatTextView>(R.id.tv_name).text = phone
        // 发送验证码
        findViewById<Button>(R.id.btn_send_code).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // 发送短信接口
                memberPhone?.let {
                    if (it.trim().isNotEmpty()) {
                        sendSms(it)
                    }
                }
                // The countdown starts on every click, even when memberPhone is null or blank and
                // no SMS is sent.
                countDownTimer()
            }
        })

        // inputChecker
        // 验证码
        InputChecker(findViewById<Button>(R.id.btn_bind), findViewById<AppCompatEditText>(R.id.ed_code),
                "验证码位数"
        ).watch()
        // 绑定支付宝
        findViewById<Button>(R.id.btn_bind).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // If checkBlank yields null, the click returns early, so bindZFB runs only once
                // both fields have values.
                val account = findViewById<AppCompatEditText>(R.id.ed_zfb_account).checkBlank(this@BindZbfActivity, "请输入支付宝账号") ?: return
                val code = findViewById<AppCompatEditText>(R.id.ed_code).checkBlank(this@BindZbfActivity, "请输入短信验证码") ?: return
                bindZFB(phone, account, memberPhone, code)
            }
        })
    }

    /**
     * Maps the arguments to the request fields realName, bankNo, mobile and smsCode; memberPhone
     * may still be null here.
     */
    private fun bindZFB(phone: String, account: String?, memberPhone: String?, newCode: String?) {
        val task = BindZfbTask()
        task.addParams("realName", phone)
        task.addParams("bankNo", account)
        task.addParams("mobile", memberPhone)
        task.addParams("smsCode", newCode)
        disposables.add(HttpTool.start(task, object : Response<Any> {
            override fun onFailure(code: Int, msg: String?) {
                UIToast.show(this@BindZbfActivity, msg)
            }

            override fun onSuccess(t: Any?) {
                // The event is posted to the default EventBus before finish, so subscribers hear
                // of the binding while this screen closes.
                EventBus.getDefault().post(EventBusBean(10007))
                finish()
            }
        }))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops further ticks from touching the views after the activity is destroyed.
        mCountDownTimer?.cancel()
    }
}
