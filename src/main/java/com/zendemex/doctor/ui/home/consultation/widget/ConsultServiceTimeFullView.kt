/*
 * A FrameLayout holding one grey text view that shows consult_time_full with 8dp padding.
 */
package com.zendemex.doctor.ui.home.consultation.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.zendemex.doctor.R

/** Stands in a day section (morning, afternoon, night) that has no bookable slot left. */
class ConsultServiceTimeFullView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    init {
        // 8dp in pixels, for example 16px at density 2.
        val pad = (8 * resources.displayMetrics.density).toInt()
        addView(TextView(context).apply {
            setPadding(pad, pad, pad, pad)
            setText(R.string.consult_time_full)
            setTextColor(ResourcesCompat.getColor(resources, R.color.color_999999, null))
        })
    }
}
