/*
 * Inflates a card layout that fills this frame and fills it from a ConsultantHomeBean; the frame
 * itself hides on any tap that reaches it.
 */
package com.zendemex.doctor.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.login.LoginRouter
import com.facebook.drawee.view.SimpleDraweeView
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.ConsultantHomeBean

/** A consultant's card over the whole page; tapping outside the card or closing it hides the view. */
class ConsultantBusinessCardView(context: Context) : FrameLayout(context) {

    init {
        LayoutInflater.from(context).inflate(R.layout.widget_consultant_business_card, this, true)
        setOnClickListener { visibility = View.GONE }
        // An empty listener makes the card consume its own taps, so touching the card does not
        // fall through to the frame and hide it.
        findViewById<View>(R.id.ll_card).setOnClickListener { }
        findViewById<View>(R.id.btn_close).setOnClickListener { visibility = View.GONE }
    }

    fun setData(bean: ConsultantHomeBean, doctorId: String) {
        findViewById<SimpleDraweeView>(R.id.iv_avatar).setImageURI(bean.avatar)
        findViewById<TextView>(R.id.tv_name).text = bean.realName
        findViewById<TextView>(R.id.tv_title).text = bean.title
        findViewById<TextView>(R.id.tv_intro).text = bean.introduction
        val home = findViewById<View>(R.id.btn_home)
        // The home button appears only when the bean has a scheme and doctorId is non-empty;
        // tapping it opens that scheme through LoginRouter.
        home.visibility = if (bean.scheme.isNullOrEmpty() || doctorId.isEmpty()) View.GONE else View.VISIBLE
        home.setOnClickListener { LoginRouter.openUrl(context, bean.scheme) }
    }
}
