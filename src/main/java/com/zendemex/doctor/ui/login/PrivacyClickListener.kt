package com.zendemex.doctor.ui.login

import android.view.View
import android.widget.CheckBox

/** A tap on the box's frame ticks or unticks the agreement box. */
class PrivacyClickListener(private val checkBox: CheckBox) : View.OnClickListener {
    override fun onClick(v: View?) {
        checkBox.isChecked = !checkBox.isChecked
    }
}
