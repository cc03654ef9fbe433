/*
 * Gives the login page's privacy line a clickable span that opens the registration agreement in
 * WebActivity, drawn in color_654EA3 without an underline.
 */
package com.zendemex.doctor.ui.login

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import app.config.AppConfig
import app.util.ResourceUtil
import com.zendemex.doctor.R
import com.zendemex.doctor.ui.WebActivity

/** The registration agreement link of the login page's privacy line. */
class UserAgreementSpan(private val context: Context) : ClickableSpan() {
    /**
     * The URL is read from AppConfig.AppState when the link is tapped, not when the span is built.
     */
    override fun onClick(widget: View) {
        WebActivity.start(context, AppConfig.AppState.doctorRegisterUrl, "注册协议", true)
    }

    override fun updateDrawState(ds: TextPaint) {
        // super is not called, so this colour replaces the text's link colour, and the underline
        // stays off.
        ds.color = ResourceUtil.getColor(R.color.color_654EA3)
        ds.isUnderlineText = false
    }
}
