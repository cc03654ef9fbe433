/*
 * Draws the voice consultation screen from widget_voice_layout and wires its buttons to
 * AgoraVoiceManager and to EventBus posts. The host sets what is shown through public setters: the
 * timer, the hint, the caller info and which call buttons appear. The click handlers bound during
 * construction drive answering, hanging up, mute and speakerphone. Mute and speaker state live in
 * two flags that flip only when the engine call reports success, which keeps the icons, labels and
 * flags together. Every child view is reached through getCachedView.
 */
package com.zendemex.doctor.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.appcompat.widget.AppCompatTextView
import com.facebook.drawee.view.SimpleDraweeView
import com.zendemex.base.view.FrescoDraweeView
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.EventBusBean
import com.zendemex.doctor.bean.event.VoiceEvent
import com.zendemex.doctor.ui.audiovideo.VoiceChatSwActivity
import com.zendemex.base.utils.ClickGuard
import app.consult.prefs.ChatPrefs
import app.video.rtc.AgoraVoiceManager
import org.greenrobot.eventbus.EventBus

class VoiceSwWidget(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Toggled only after enableSpeakerphone returns true, and it decides which way the next rl_mt
     * click switches.
     */
    private var handsFreeOn: Boolean = false  // 免提开关

    private var muted: Boolean = false   // 默认未静音 false  静音后 true

    private lateinit var voiceView: View

    init {
        // Inflated without a parent and then added as the only child of this FrameLayout.
        voiceView = LayoutInflater.from(context).inflate(R.layout.widget_voice_layout, null)
        addView(voiceView)
        // Runs during construction, so the children must already be inflated above.
        bindClickListeners()
    }

    //接听
    private fun throughCall() {
        // Answering and hanging up both post an EventBusBean with code 10008. The two are told
        // apart by the VoiceEvent code: 5 here and 1 in endCall.
        val bean = EventBusBean(10008)
        bean.`object` = VoiceEvent(5)
        EventBus.getDefault().post(bean)
    }

    //挂断
    private fun endCall() {
        // The engine call is ended before subscribers are told, so they receive the event after
        // endCall has returned.
        AgoraVoiceManager.getInstance().endCall()
        val bean = EventBusBean(10008)
        bean.`object` = VoiceEvent(1)
        EventBus.getDefault().post(bean)
    }

    //问诊时长
    fun getAscTimer(): String = (getCachedView(R.id.tv_timer) as AppCompatTextView).text.toString()

    fun setAscTimer(timer: String) {
        val tvTimer = getCachedView(R.id.tv_timer) as AppCompatTextView
        tvTimer.text = timer
    }

    fun setHint(text: String) {
        val tvHint = getCachedView(R.id.tv_hint) as AppCompatTextView
        tvHint.text = text
    }

    /**
     * 显示
     * @param linkCall  true:显示计时 false:显示拨打时间
     */
    fun setShowLinkCall(linkCall: Boolean) {
        // Always shows the control panel and hides linear_jd. linkCall then chooses between
        // tv_timer (true) and txt_voice_time (false), and the other one is hidden.
        val controlLayout = getCachedView(R.id.control_panel) as LinearLayout
        controlLayout.visibility = VISIBLE

        val linearJd = getCachedView(R.id.linear_jd) as LinearLayout
        linearJd.visibility = GONE

        if (linkCall) {
            val txtVoiceTime = getCachedView(R.id.txt_voice_time) as TextView
            txtVoiceTime.visibility = GONE
            val tvTimer = getCachedView(R.id.tv_timer) as AppCompatTextView
            tvTimer.visibility = VISIBLE
        } else {
            val txtVoiceTime = getCachedView(R.id.txt_voice_time) as TextView
            txtVoiceTime.visibility = VISIBLE
            val tvTimer = getCachedView(R.id.tv_timer) as AppCompatTextView
            tvTimer.visibility = GONE

        }
    }

    //拨打
    fun setTime(timer: String) {
        val txtVoiceTime = getCachedView(R.id.txt_voice_time) as TextView
        txtVoiceTime.text = timer
    }

    private fun bindClickListeners() {
        // For roleType 5 the title text is replaced, and other roles keep the title from the
        // layout.
        if (ChatPrefs.instance.roleType == 5) {
            val txtTitle = getCachedView(R.id.tv_title) as TextView
            txtTitle.text = "正在问诊"
        }
        //浮窗
        (getCachedView(R.id.iv_sf) as ImageView).setOnClickListener {
            (context as VoiceChatSwActivity).openFloatingWindow()
        }
        //接听
        (getCachedView(R.id.rl_receive) as RelativeLayout).setOnClickListener {
            throughCall()
        }
        //挂断
        (getCachedView(R.id.rl_end) as RelativeLayout).setOnClickListener {
            endCall()
        }


        //挂断
        (getCachedView(R.id.rl_phone) as RelativeLayout).setOnClickListener {
            // rl_phone and rl_end both hang up through the same endCall.
            endCall()
        }
        //静音
        (getCachedView(R.id.rl_jy) as RelativeLayout).setOnClickListener {
            // ClickGuard.canClick gates repeated taps, and a rejected tap leaves every state
            // unchanged.
            if (!ClickGuard.canClick()) {
                return@setOnClickListener
            }
            if (!muted) {
                // muted flips only when muteLocalAudio returns true. A failed call leaves the
                // icon, the label and the flag as they were, so the next tap tries the same
                // direction again.
                val setStatus = AgoraVoiceManager.getInstance().muteLocalAudio(true)
                if (setStatus) {
                    (getCachedView(R.id.iv_change_mk) as ImageView).setImageResource(R.drawable.icon_close_mk)
                    val txtMk = getCachedView(R.id.txt_mk) as TextView
                    txtMk.text = "关闭静音"
                    muted = !muted
                }

            } else {
                val muteSetStatus = AgoraVoiceManager.getInstance().muteLocalAudio(false)
                if (muteSetStatus) {
                    (getCachedView(R.id.iv_change_mk) as ImageView).setImageResource(R.drawable.icon_open_mk)
                    val txtMk = getCachedView(R.id.txt_mk) as TextView
                    txtMk.text = "静音"
                    muted = !muted
                }

            }
        }
        //免提
        (getCachedView(R.id.rl_mt) as RelativeLayout).setOnClickListener {
            if (!ClickGuard.canClick()) {
                return@setOnClickListener
            }
            if (!handsFreeOn) {
                //切切换到外放
                val speakerphone = AgoraVoiceManager.getInstance().enableSpeakerphone(true)
                // Same pattern as mute: the icon, the label and handsFreeOn change only on a true
                // result.
                if (speakerphone) {
                    (getCachedView(R.id.iv_mt) as ImageView).setImageResource(R.drawable.icon_mt_close)
                    val txtMt = getCachedView(R.id.txt_mt) as TextView
                    txtMt.text = "取消免提"
                    handsFreeOn = !handsFreeOn
                }

            } else {
                //切换听筒模式
                val speakerphone = AgoraVoiceManager.getInstance().enableSpeakerphone(false)
                if (speakerphone) {
                    (getCachedView(R.id.iv_mt) as ImageView).setImageResource(R.drawable.icon_mt_open)
                    val txtMt = getCachedView(R.id.txt_mt) as TextView
                    txtMt.text = "免提"
                    handsFreeOn = !handsFreeOn

                }


            }
        }


    }

    //  0: 只显示挂断 1: 显示接听和挂断
    fun showCallState(voiceType: Int) {
        // Any value other than 0 or 1 changes nothing. rl_end is visible in both handled cases,
        // and rl_receive only for 1.
        when (voiceType) {
            0 -> {
                val rlEnd = getCachedView(R.id.rl_end) as RelativeLayout
                rlEnd.visibility = VISIBLE
                val rlReceive = getCachedView(R.id.rl_receive) as RelativeLayout
                rlReceive.visibility = GONE
            }
            1 -> {
                val rlReceive = getCachedView(R.id.rl_receive) as RelativeLayout
                rlReceive.visibility = VISIBLE
                val rlEnd = getCachedView(R.id.rl_end) as RelativeLayout
                rlEnd.visibility = VISIBLE
            }
        }

    }

//    加载
    fun setUserInfo(cover: String?, name: String?){
        (getCachedView(R.id.frescoDraw) as FrescoDraweeView)
            .setImageUrl(cover)
        (getCachedView(R.id.simpleHead) as SimpleDraweeView).setImageURI(cover)
        val txtName = getCachedView(R.id.txt_name) as TextView
        txtName.text = name
    }

    //隐藏等待
    fun setWaitGone() {
        val tvWaitTips = getCachedView(R.id.tv_wait_tips) as AppCompatTextView
        tvWaitTips.visibility = GONE
    }


    //    加载控件
    private var viewCache: HashMap<Int?, View?>? = null
    /**
     * The viewCache initializer sits after the init block, so it runs later and resets the cache
     * filled while binding listeners to null. The first call after construction then makes a new
     * map. Found views are cached, while a null lookup is tried again on the next call.
     */
    open fun getCachedView(@IdRes resId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int?, View?>()
        }
        var view: View? = viewCache!!.get(resId)
        if (view == null) {
            view = findViewById(resId)
            viewCache!!.put(resId, view)
        }
        return view
    }
}
