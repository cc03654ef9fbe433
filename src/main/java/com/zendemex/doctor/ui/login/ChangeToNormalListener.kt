package com.zendemex.doctor.ui.login

import android.view.View
import com.zendemex.doctor.R

/**
 * Leaves the one-tap page for the SMS login drawn over it: shows the own login layout and its
 * background and puts the focus on the phone field. otherLoginList keeps the way switched to.
 */
class ChangeToNormalListener(
    private val otherLoginList: MutableList<String>,
    private val root: View,
    private val selfLoginLayout: View,
    private val backgroundLayout: View
) : View.OnClickListener {
    override fun onClick(v: View?) {
        otherLoginList.add("normal")
        backgroundLayout.visibility = View.VISIBLE
        selfLoginLayout.visibility = View.VISIBLE
        root.findViewById<View>(R.id.et_phone)?.requestFocus()
    }
}
