package com.zendemex.doctor.ui.login

import android.view.View

/** Back from the SMS login to the one-tap page under it: hides the own login layout and its background. */
class ChangeToFastListener(
    private val otherLoginList: MutableList<String>,
    private val selfLoginLayout: View,
    private val backgroundLayout: View
) : View.OnClickListener {
    override fun onClick(v: View?) {
        otherLoginList.remove("normal")
        selfLoginLayout.visibility = View.GONE
        backgroundLayout.visibility = View.GONE
    }
}
