/*
 * A screen that verifies the current phone number by SMS code before moving on to binding a new
 * one. initView works out which phone to verify, wires the send and bind buttons to
 * LoginViewModel, and sets up a looping background video. initViewModelAction observes the view
 * model: a non-null SMS result starts a 60-second resend countdown, and a successful check opens
 * DoctorNewBindPhoneActivity and closes this screen. The videoAvailable flag, set once in
 * initVideo, decides whether later lifecycle callbacks drive the player view or the fallback
 * background adapter.
 */
package com.zendemex.doctor.ui.login

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.aliyun.player.IPlayer
import com.aliyun.player.source.UrlSource
import com.zendemex.base.dao.CurrentData
import com.zendemex.base.widget.FormValidator
import com.zendemex.doctor.MyApplication
import com.zendemex.doctor.R
import com.zendemex.doctor.base.IActivity
import com.zendemex.doctor.bean.WxTransBean
import app.base.provider.ActivityProvider
import app.core.doctor.ui.login.CacheManage
import app.core.doctor.ui.login.NativeBackgroundAdapter
import app.card.factory.ClickProxy as ClickThrottleListener
import kotlinx.android.synthetic.main.activity_change_bind_phone.*
import java.io.File
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class ChangePhoneActivity: IActivity(), ActivityProvider {
    lateinit var viewModel: LoginViewModel
    private var type = 0
    private var number : String ?=null
    private var countDownTimer : CountDownTimer ? = null
    private lateinit var cacheManager : CacheManage
    private var threadExecutor : ExecutorService ? = null
    private var activityNativeBackgroundAdapter : NativeBackgroundAdapter? = null
    private var nativeBackgroundAdapter : NativeBackgroundAdapter? = null
    private var videoAvailable = false
    override fun initLayout(): Int {
        return R.layout.activity_change_bind_phone
    }

    override fun initView() {
        type = intent.getIntExtra("type", 0)
        number = intent.getStringExtra("number")
        viewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        // The intent extra wins unless it is null, empty or the literal text "null"; for example,
        // a missing extra falls back to the logged-in user's stored mobile.
        val phone = if (number.isNullOrEmpty() || number == "null") CurrentData.user().memberBean.mobile else number
        // Masking happens only for exactly 11 characters; "12345678901" keeps chars 0..3 and 7..11
        // and shows "123****8901". Any other length leaves the hint text unchanged.
        if (!phone.isNullOrBlank() && phone.length == 11) {
            // 中间四位打码显示
            val showPhone = "${phone.substring(0, 3)}****${phone.substring(7, 11)}"
            tv_old_number.text="请输入手机号${showPhone}收到的验证码"
        }
        // The keyboard is hidden before the request; a null phone is sent as an empty string.
        btn_send_code.setOnClickListener(ClickThrottleListener(View.OnClickListener {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)
            viewModel.sendSms(phone ?: "", "4")
        }))
        btn_bind.setOnClickListener(ClickThrottleListener(View.OnClickListener {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)
            // Only the typed code is sent here; the outcome arrives through the checkMobileSuccess
            // observer, not as a return value.
            viewModel.checkMobile(et_code.text.toString(), "4")
        }))
        iv_back.setOnClickListener{
            finish()
        }
        FormValidator(btn_bind,et_code,"验证码位数").attach()

        initVideo()
    }

    override fun initViewModelAction() {
        super.initViewModelAction()
        viewModel.loading.observe(this, Observer<Boolean> {
            if (it) {
                showLoading()
            } else {
                dismissLoading()
            }
        })
        // 获取验证码
        viewModel.smsData.observe(this, Observer<WxTransBean?> {
            // A null result leaves the send button as it is, so the countdown starts only after a
            // non-null SMS response.
            if(it!=null){
                startCountDownTimer()
            }
        })
        // 修换手机号
        viewModel.checkMobileSuccess.observe(this, Observer<Boolean> {
            if(it){
                // 跳转绑定新手机号
                val intent = Intent(MyApplication.getInstance(), DoctorNewBindPhoneActivity::class.java)
                intent.putExtra("tag", 1)
                startActivity(intent)
                finish()
            }
        })
    }

    override fun onRequestData() {
    }

    private fun startCountDownTimer() {
        // The total is 60000 ms with 1000 ms ticks. Integer division rounds down, so 59999 ms left
        // shows "(59s)". The button stays disabled until onFinish re-enables it and restores its
        // colour.
        countDownTimer = object : CountDownTimer(60000, 1000) {
            override fun onFinish() {
                btn_send_code.text = "重新发送"
                btn_send_code.isEnabled = true
                btn_send_code.isClickable=true
                btn_send_code.setTextColor(ContextCompat.getColor(this@ChangePhoneActivity,R.color.color_654EA3))
            }

            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                btn_send_code.text = "重新发送(" + millisUntilFinished / 1000 + "s)"
                btn_send_code.isEnabled = false
                btn_send_code.isClickable=false
                btn_send_code.setTextColor(ContextCompat.getColor(this@ChangePhoneActivity,R.color.color_999999))
            }
        }
        countDownTimer!!.start()
    }
    override fun onDestroy() {
        // The timer is cancelled before teardown so no tick writes to the views after destroy. The
        // player and the executor are released in the same step.
        countDownTimer?.cancel()
        releaseVideo()
        threadExecutor?.shutdown()
        super.onDestroy()
    }

    private fun initVideo(){
        cacheManager = CacheManage(mActivity)
        // The pool size is fixed at the CPU count, with a queue of 10. CallerRunsPolicy runs any
        // overflow task on the submitting thread instead of rejecting it.
        threadExecutor = ThreadPoolExecutor(
            Runtime.getRuntime().availableProcessors(),
            Runtime.getRuntime().availableProcessors(),
            0, TimeUnit.SECONDS, ArrayBlockingQueue(10), ThreadPoolExecutor.CallerRunsPolicy()
        )
        activityNativeBackgroundAdapter = NativeBackgroundAdapter(cacheManager, threadExecutor, mActivity, "videoPath", "video/consult_login.mp4")
        // If getExternalFilesDir returns null, the template yields "null/consult_login.mp4", which
        // does not exist, so the fallback branch is taken.
        val videoPath = "${mActivity.getExternalFilesDir("login")?.absolutePath}/consult_login.mp4"
        val videoFile = File(videoPath)
        if (videoFile.exists()) {
            al_view.visibility = View.VISIBLE
            fl_activity_video.visibility = View.GONE
            videoAvailable = true
            // The local file plays muted, stretched to fill, starts automatically, and replays on
            // completion, so it loops.
            al_view.setScaleMode(IPlayer.ScaleMode.SCALE_TO_FILL)
            al_view.setOperatorPlay(true)
            al_view.setMute(true)
            val  urlSource = UrlSource()
            urlSource.uri = videoPath
            al_view.setLocalSource(urlSource)
            al_view.setAutoPlay(true)
            al_view.setOnCompletionListener {
                al_view.rePlay()
            }
        } else {
            // The fallback adapter is only created here. Playback waits until onResume calls
            // showBackgroundIfNoVideo.
            al_view.visibility = View.GONE
            fl_activity_video.visibility = View.VISIBLE
            nativeBackgroundAdapter = NativeBackgroundAdapter(
                cacheManager, threadExecutor, mActivity,
                "videoPath", "video/consult_login.mp4"
            )
        }
    }

    private fun releaseVideo(){
        // The player view is only touched when initVideo configured it; otherwise it stays hidden
        // and untouched.
        if (videoAvailable){
            al_view.onDestroy()
        }
    }

    private fun resumeVideo(){
        if (videoAvailable) {
            al_view.onResume()
        }
    }

    private fun stopVideo(){
        if (videoAvailable) {
            al_view.onStop()
        }
    }

    private fun showBackgroundIfNoVideo() {
        // This returns early when the local file is in use. Otherwise it plays into
        // fl_activity_video with "#000000"; it does nothing if the adapter was never created.
        if (videoAvailable) return
        nativeBackgroundAdapter?.play(fl_activity_video,"#000000")
    }

    override fun onResume() {
        super.onResume()
        // Each resume either restarts the fallback background or resumes the player, depending on
        // videoAvailable.
        showBackgroundIfNoVideo()
        resumeVideo()
    }

    override fun onStop() {
        super.onStop()
        // Stopping the player on onStop pairs with onResume, so the video pauses while the screen
        // is hidden.
        stopVideo()
    }
}
