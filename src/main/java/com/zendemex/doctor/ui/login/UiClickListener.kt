package com.zendemex.doctor.ui.login

import android.content.Context
import app.consult.prefs.LogUtil
import com.mobile.auth.gatewayauth.AuthUIControlClickListener

/** Taps on the one-tap page's own controls (back, switch, login, box, protocol: 700000-700004) go to the log. */
class UiClickListener : AuthUIControlClickListener {
    override fun onClick(code: String?, context: Context?, jsonString: String?) {
        LogUtil.i("LoginLog", "auth ui click $code $jsonString")
    }
}
