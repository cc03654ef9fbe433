/*
 * Shows a call screen inflated from widget_voice_layout, loads one fixed remote image into two
 * drawee views when constructed, and wires click handlers onto the layout's buttons. Two handlers
 * keep on/off state in the muted and handsFree flags and swap an icon and label on each tap. These
 * flags belong to this instance only. showControlPanel swaps the visible section from linear_jd to
 * control_panel.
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

import com.facebook.drawee.view.SimpleDraweeView
import com.zendemex.base.view.FrescoDraweeView
import com.zendemex.doctor.R

/**
 * Takes the (Context, AttributeSet?) constructor used for views declared in layout XML, and passes
 * attrs straight to FrameLayout.
 */
class VoiceWidget(context: Context, attrs: AttributeSet?) :
        FrameLayout(context, attrs) {

    private var muted = false
    private var handsFree = false
    /**
     * The layout is inflated with a null root, so init attaches it as a child with addView.
     * Property initialisers run before init in declaration order, so contentView already exists
     * when init uses it.
     */
    private var contentView = LayoutInflater.from(context).inflate(R.layout.widget_voice_layout, null)
    private var currVolume = 0
    private var callUserId: String? = null

    init {
        addView(contentView)

        // findViewById only finds views in attached children, so addView must run first. Without
        // it, these lookups return null and the calls on them throw.
        val frescoDraw = findViewById<FrescoDraweeView>(R.id.frescoDraw)
        frescoDraw.setImageUrl("https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1600319452347&di=15f19dc224eefff9f890ba9aabd5cf43&imgtype=0&src=http%3A%2F%2Fattachments.gfan.com%2Fforum%2Fattachments2%2Fday_110320%2F11032021067b907d3ed754dd93.jpg")

        val simpleHead = findViewById<SimpleDraweeView>(R.id.simpleHead)
        simpleHead.setImageURI("https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1600319452347&di=15f19dc224eefff9f890ba9aabd5cf43&imgtype=0&src=http%3A%2F%2Fattachments.gfan.com%2Fforum%2Fattachments2%2Fday_110320%2F11032021067b907d3ed754dd93.jpg")

        bindListeners()
    }

    private fun bindListeners() {
        val rlReceive = findViewById<RelativeLayout>(R.id.rl_receive)
        rlReceive.setOnClickListener(ReceiveClickListener)
        val rlEnd = findViewById<RelativeLayout>(R.id.rl_end)
        rlEnd.setOnClickListener(EndClickListener)
        val rlPhone = findViewById<RelativeLayout>(R.id.rl_phone)
        rlPhone.setOnClickListener(PhoneClickListener)

        val rlJy = findViewById<RelativeLayout>(R.id.rl_jy)
        rlJy.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The branch reads the old value and the flag flips after the UI update. Starting
                // from false, the first tap shows icon_close_mk and leaves muted true. The second
                // tap restores icon_open_mk and sets muted back to false.
                if (!muted) {
                    var ivjy = findViewById<ImageView>(R.id.iv_change_mk)
                    ivjy.setImageResource(R.drawable.icon_close_mk)
                    val txtmk = findViewById<TextView>(R.id.txt_mk)
                    txtmk.text = "关闭静音"
                } else {
                    var ivjy = findViewById<ImageView>(R.id.iv_change_mk)
                    ivjy.setImageResource(R.drawable.icon_open_mk)
                    val txtmk = findViewById<TextView>(R.id.txt_mk)
                    txtmk.text = "静音"
                }
                muted = !muted
            }
        })

        val rlMt = findViewById<RelativeLayout>(R.id.rl_mt)
        rlMt.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Works like the muted toggle: icon_mt_close is on screen exactly while handsFree
                // is true.
                if (!handsFree) {
                    val ivmt = findViewById<ImageView>(R.id.iv_mt)
                    ivmt.setImageResource(R.drawable.icon_mt_close)
                    val txtmt = findViewById<TextView>(R.id.txt_mt)
                    txtmt.text = "取消免提"
                } else {
                    val ivmt = findViewById<ImageView>(R.id.iv_mt)
                    ivmt.setImageResource(R.drawable.icon_mt_open)
                    val txtmt = findViewById<TextView>(R.id.txt_mt)
                    txtmt.text = "免提"
                }
                handsFree = !handsFree
            }
        })
    }

    fun setUserId(callUserId: String) {
        this.callUserId = callUserId
    }

    /**
     * GONE, not INVISIBLE, so linear_jd gives up its layout space to control_panel. Calling this
     * again reapplies the same state.
     */
    fun showControlPanel() {
        val controlPanel = findViewById<LinearLayout>(R.id.control_panel)
        controlPanel.visibility = View.VISIBLE

        val linearJd = findViewById<LinearLayout>(R.id.linear_jd)
        linearJd.visibility = View.GONE
    }

    fun setVoiceType(voiceType: Int) {

    }

    private object ReceiveClickListener : View.OnClickListener {
        override fun onClick(v: View) {

        }
    }

    private object EndClickListener : View.OnClickListener {
        override fun onClick(v: View) {

        }
    }

    private object PhoneClickListener : View.OnClickListener {
        override fun onClick(v: View) {

        }
    }
}
