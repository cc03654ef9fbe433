package com.zendemex.doctor.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** Bottom tab row; setClickShowPersion marks the tab shown as selected. */
class BottomNavigationWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    fun setClickShowPersion(tab: Int) {
        for (i in 0 until childCount) getChildAt(i).isSelected = i == tab
    }
}
