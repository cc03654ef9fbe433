/*
 * Hosts the screen that binds a phone number to an account, optionally with a WeChat transfer bean
 * from the intent, and shows a looping muted background video behind the form. The two buttons
 * forward the phone and code inputs to LoginViewModel, and the activity reacts to its LiveData:
 * the loading flag drives the dialog, a non-null SMS result starts a 60-second resend countdown,
 * and bind success routes onward and finishes. The video uses the player view when a local file
 * already exists, otherwise a NativeBackgroundAdapter in a separate frame. The flag
 * videoAvailable, set once in initVideo, decides which path the lifecycle callbacks drive.
 */
package com.zendemex.doctor.ui.login

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.zendemex.base.widget.FormValidator
import app.consult.prefs.LogUtil
import com.zendemex.base.util.StringUtil
import app.base.provider.ActivityProvider
import app.card.factory.SchemeRouter
import app.core.doctor.ui.login.CacheManage
import app.core.doctor.ui.login.NativeBackgroundAdapter
import app.card.factory.ClickProxy as ClickThrottleListener
import app.core.doctor.util.JsonUtils
import com.aliyun.player.IPlayer
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.R
import com.zendemex.doctor.base.IActivity
import com.zendemex.doctor.bean.WxTransBean
import com.zendemex.doctor.bean.event.LoginStateEvent
import com.zendemex.doctor.ui.WebActivity
import com.zendemex.ws.ui.DoctorMainActivity
import kotlinx.android.synthetic.main.activity_new_bind_phone.*
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class NewBindPhoneActivity : IActivity(), ActivityProvider{

    lateinit var mViewModel: LoginViewModel
    private var loginType: Int = 0
    private var tag: Int = 0
    private var bindPhoneOk: Boolean = false
    private var wxTransBean: WxTransBean? = null
    private var childScheme: String? = null
    private var countDownTimer: CountDownTimer? =null
    private lateinit var cacheManage: CacheManage
    private lateinit var threadExecutor: ExecutorService
    private lateinit var activityNativeBackgroundAdapter: NativeBackgroundAdapter
    private var nativeBackgroundAdapter: NativeBackgroundAdapter? = null
    /**
     * True only when the local video file was found, so the player view was given a source; the
     * lifecycle helpers skip the player otherwise.
     */
    private var videoAvailable: Boolean = false

    private fun startCountDown() {
        //验证码发送成功后开启倒计时
        countDownTimer = object : CountDownTimer(1000 * 60, 1000) {
            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                btn_send_code.text = "重新发送(" + millisUntilFinished / 1000 + "s)"
                btn_send_code.isEnabled = false
                btn_send_code.isClickable = false
                btn_send_code.setTextColor(ContextCompat.getColor(this@NewBindPhoneActivity, R.color.color_999999))
            }

            override fun onFinish() {
                btn_send_code.text =  "重新发送"
                btn_send_code.isEnabled = true
                btn_send_code.isClickable = true
                btn_send_code.setTextColor(ContextCompat.getColor(this@NewBindPhoneActivity, R.color.color_654EA3))
            }
        }
        countDownTimer!!.start()
    }

    private fun observeBindResult(){
        // On success, the LoginStateEvent is posted before navigation so listeners see the new
        // state first; finish() runs on both branches so this screen leaves the back stack.
        mViewModel.bindSuccess.observe(this, Observer {
            LogUtil.e("zdlog--","绑定 bindSuccess  normal  ")
            EventBus.getDefault().post(LoginStateEvent(0))
            if (!TextUtils.isEmpty(childScheme)){
                toChildPage()
            } else {
                startActivity(Intent(this,DoctorMainActivity::class.java))
                val memberBean = CurrentData.user().memberBean
                if (memberBean.isNewUser){
                    // The register page opens only for a new user when the remote config, its
                    // setting and a non-empty registerH5 are all present; any missing piece skips
                    // it silently.
                    if (CurrentData.remoteConfig().get() != null && CurrentData.remoteConfig().get()!!.setting != null && !TextUtils.isEmpty(CurrentData.remoteConfig().get()!!.setting.registerH5)){
                        WebActivity.start(this, CurrentData.remoteConfig().get()!!.setting.registerH5, "", true)
                    }
                }
            }

            finish()
        })

    }

    private fun initVideo() {
        cacheManage = CacheManage(mActivity)
        // Core and max pool size both equal the processor count, with a 10-slot queue; once the
        // queue is full, CallerRunsPolicy runs the extra task on the submitting thread instead of
        // rejecting it.
        threadExecutor = ThreadPoolExecutor(Runtime.getRuntime().availableProcessors(),
                Runtime.getRuntime().availableProcessors(), 0, TimeUnit.SECONDS,
                ArrayBlockingQueue(10), ThreadPoolExecutor.CallerRunsPolicy())
        activityNativeBackgroundAdapter = NativeBackgroundAdapter(cacheManage, threadExecutor, mActivity, "videoPath",
                "video/consult_login.mp4")

        val logPath = mActivity.getExternalFilesDir("login")
        // Expects the video inside the app's external "login" files directory; its presence alone
        // selects the player path below.
        var videoPath = logPath?.absolutePath + "/" + "consult_login.mp4"

        if (File(videoPath).exists()) {
            al_view.visibility = View.VISIBLE
            fl_activity_video.visibility = View.GONE
            videoAvailable = true
            al_view.setScaleMode(IPlayer.ScaleMode.SCALE_TO_FILL)
            al_view.setOperatorPlay(true) //设置不可操作
            al_view.setMute(true)   //设置静音
            val ds = com.aliyun.player.source.UrlSource().apply {
                uri = videoPath
            }
            al_view.setLocalSource(ds)
            al_view.isAutoPlay = true
            //监听完成事件
            al_view.setOnCompletionListener(object : IPlayer.OnCompletionListener {
                override fun onCompletion() {
                    al_view.rePlay()
                }
            })
        } else {
            al_view.visibility = View.GONE
            fl_activity_video.visibility = View.VISIBLE
            // Without the local file, the adapter is kept so startFallbackPlay can draw into
            // fl_activity_video on each resume.
            nativeBackgroundAdapter = NativeBackgroundAdapter(cacheManage, threadExecutor, mActivity, "videoPath",
                    "video/consult_login.mp4")
        }
    }

    private fun releaseVideo() {
        if (videoAvailable) {
            al_view.onDestroy()
        }
    }

    private fun resumeVideo() {
        if (videoAvailable) {
            al_view.onResume()
        }
    }

    private fun stopVideo() {
        if (videoAvailable) {
            al_view.onStop()
        }
    }

    /**
     * Called on every onResume; it returns at once when the player path is active, so only one of
     * the two video views is ever fed.
     */
    private fun startFallbackPlay() {
        if (videoAvailable) {
            return
        }

        nativeBackgroundAdapter?.play(fl_activity_video, "#000000")
    }

    private  fun toChildPage(){
        if (!TextUtils.isEmpty(childScheme)){
            // childScheme holds JSON; the route is read from its "childScheme" key, and a missing
            // key becomes an empty string before dispatch.
            val param = JsonUtils.parser().parse(childScheme)
            val map: Map<String, String> =
                JsonUtils.toMap(param)

            val scheme =
                StringUtil.nullToEmpty(map["childScheme"])

           SchemeRouter.getInstance().dispatch(this, scheme, null)
        }

    }

    override fun initLayout(): Int {
        return R.layout.activity_new_bind_phone
    }

    override fun initView() {
        loginType = intent.getIntExtra("type", 0)
        tag = (intent.getIntExtra("tag", 0))
        wxTransBean = intent.getParcelableExtra("wxTransBean")
        childScheme = intent.getStringExtra("childScheme")
        // The ViewModel must exist before observeBindResult and the click listeners, which all
        // dereference mViewModel.
        mViewModel = ViewModelProvider(this).get(LoginViewModel::class.java)

        observeBindResult()
        btn_send_code.setOnClickListener(ClickThrottleListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // Hides the soft keyboard before sending so the loading dialog and countdown are
                // not covered.
                imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)
                // The raw phone text goes to the ViewModel unchecked here; the "3" argument is
                // passed through as given.
                mViewModel.sendBindSms(et_phone.text.toString(), "3", wxTransBean)

            }
        }))

        btn_bind.setOnClickListener(ClickThrottleListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)
                mViewModel.bindNewMobile(loginType, et_phone.text.toString(),
                        et_code.text.toString(), wxTransBean )
            }
        }))

        iv_back.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
        // Both validators are tied to btn_bind, using the phone and code fields respectively.
        FormValidator(btn_bind, et_phone, "手机号").attach()
        FormValidator(btn_bind, et_code, "验证码位数").attach()
        initVideo()
        // tag 0 hides the back icon, and onBackPressed below also ignores the back key in that
        // case, so the user cannot leave without binding.
        if (tag == 0){
            iv_back.visibility = View.GONE
        }
    }

    override fun initViewModelAction() {
        super.initViewModelAction()
        mViewModel.loading.observe(this, Observer {
            if (it) showLoading() else dismissLoading()
        })

        mViewModel.smsData.observe(this, Observer {
            // A null SMS result leaves the button as it is; any non-null value starts a fresh
            // countdown.
            if (it != null) startCountDown()
        })
    }

    override fun onBackPressed() {
        if (tag != 0) super.onBackPressed()
    }

    override fun onDestroy() {
        // Cancelling the timer stops ticks from touching btn_send_code after the views are gone.
        countDownTimer?.cancel()
        releaseVideo()
        // The isInitialized check covers an exit before initVideo assigned the executor.
        if (::threadExecutor.isInitialized) threadExecutor.shutdown()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        startFallbackPlay()
        resumeVideo()
    }

    override fun onStop() {
        super.onStop()
        stopVideo()
    }

    override fun onRequestData() {

    }

    fun loginOut() {
        // Logs the user out only when bindPhoneOk is false and loginType is 0; any other
        // combination leaves the session untouched.
        if (!bindPhoneOk  && loginType == 0 ) {
            LogUtil.e("userEvent", "BindPhoneActivity退出登录")
            CurrentData.user().logout()
        }

    }
}
