/*
 * Shows one calendar day from a ConsultCalendarBean. setData fills the texts, records whether the
 * day is bookable, applies the bean's checked state and sends clicks back with this view.
 * setChecked chooses the background and text colour from the checked and bookable states.
 */
package com.zendemex.doctor.ui.home.consultation.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.ConsultCalendarBean

/** One day of the booking calendar (day, weekday); checked when it is the picked day. */
class ConsultServiceDateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val dayView = TextView(context)
    private val weekView = TextView(context)
    /**
     * Only changes the text colour when unchecked.
     */
    private var bookable = true

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        // 10dp in pixels: at density 3 that is 30px on the sides and 15px top and bottom.
        val pad = (10 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad / 2, pad, pad / 2)
        dayView.textSize = 14f
        weekView.textSize = 12f
        addView(dayView)
        addView(weekView)
    }

    fun setData(bean: ConsultCalendarBean, click: (ConsultServiceDateView) -> Unit): ConsultServiceDateView {
        // Month and day are joined with no separator; a null part becomes empty.
        dayView.text = "${bean.month.orEmpty()}${bean.day.orEmpty()}"
        weekView.text = bean.week.orEmpty()
        // Only status 2 counts as bookable.
        bookable = bean.servicesStatus == 2
        // bookable is set first because setChecked reads it for the colour.
        setChecked(bean.select)
        // Clicks go through even on days that are not bookable; the caller decides what to do.
        setOnClickListener { click(this) }
        return this
    }

    fun setChecked(checked: Boolean) {
        // Unchecked removes the background entirely.
        background = if (checked) ResourcesCompat.getDrawable(resources, R.drawable.shape_bg_date_item_select, null) else null
        // Checked wins (white), then bookable (dark), else grey.
        val color = when {
            checked -> R.color.white
            bookable -> R.color.color_333333
            else -> R.color.color_999999
        }
        dayView.setTextColor(ResourcesCompat.getColor(resources, color, null))
        weekView.setTextColor(ResourcesCompat.getColor(resources, color, null))
    }
}
