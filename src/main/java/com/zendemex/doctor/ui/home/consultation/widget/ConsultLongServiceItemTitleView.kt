/*
 * A static title row that only inflates its layout into itself; defStyleAttr defaults to -1 and is
 * passed unchanged to FrameLayout.
 */
package com.zendemex.doctor.ui.home.consultation.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.zendemex.doctor.R

class ConsultLongServiceItemTitleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.item_consult_long_service_title, this)
    }
}
