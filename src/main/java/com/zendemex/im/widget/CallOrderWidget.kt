/*
 * Shows a call-order banner with a cover image and the remaining call minutes. Taps on its two
 * buttons go to one listener as LEFT_BUTTON or RIGHT_BUTTON. Taps made before setCallOrderListener
 * is called are dropped, because the listener is invoked with a null-safe call.
 */
package com.zendemex.im.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.zendemex.base.view.Button
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.CoversBean
import com.zendemex.doctor.bean.RoomInfoBean

class CallOrderWidget(context: Context, attributeSet: AttributeSet?) : FrameLayout(context, attributeSet) {
    companion object {
        const val LEFT_BUTTON = 0
        const val RIGHT_BUTTON = 1
    }

    private var callOrderListener: ((Int) -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_callorder_layout, this)
        findViewById<TextView>(R.id.btn_list_left).setOnClickListener {
            callOrderListener?.invoke(LEFT_BUTTON)
        }
        findViewById<Button>(R.id.btn_call_right).setOnClickListener {
            callOrderListener?.invoke(RIGHT_BUTTON)
        }
        // consumes clicks on the body so they do not reach views underneath
        findViewById<RelativeLayout>(R.id.rl_body).setOnClickListener { }
    }

    fun setCallOrderListener(listener: (Int) -> Unit) {
        callOrderListener = listener
    }

    fun setData(data: RoomInfoBean) {
        // covers must hold at least one entry, and its first element is cast to CoversBean to get
        // the image URI.
        findViewById<SimpleDraweeView>(R.id.sv_img).setImageURI(
            (data.covers[0] as CoversBean).images.m
        )
        // The duration is read as milliseconds and turned into minutes: 180000 / 1000 / 60 = 3,
        // placed inside the fixed label text.
        findViewById<TextView>(R.id.txt_last_time).setText("剩余通话" + data.surplusDuration / 1000 / 60 + "分钟")
    }
}
