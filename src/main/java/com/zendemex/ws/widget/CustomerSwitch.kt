/*
 * A switch with start and end labels, styled once from XML attributes when the view is built. The
 * layout is inflated first, then the attributes are applied to the switch drawables and both
 * labels. Checked changes are forwarded to an optional Kotlin lambda. The later methods touch only
 * the checked state and the listener.
 */
package com.zendemex.ws.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import app.util.ResourceUtil
import com.zendemex.doctor.R
import kotlinx.android.synthetic.main.include_switch.view.*

/**
 * 自定义Switch
 *
 * titleColor:文字颜色
 * titleSize:文字大小
 * switchDrawableTrack:Switch的背景
 * switchDrawableThumb:Switch的圆点
 */
class CustomerSwitch @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1) :
        RelativeLayout(context, attrs, defStyleAttr) {

    private var switchDrawableTrack: Drawable? = null
    private var switchDrawableThumb: Drawable? = null

    private var isCheck = false
    private var mPosition = 0//初始位置
    private var mOnCheckedChange: ((isChecked: Boolean) -> Unit)? = null

    // This default applies only when no attributes are given; with attributes, a missing
    // titleColor falls back to color_333333 instead.
    private var titleColor=0xFFC4C4C4.toInt()
    // Read as an integer and passed to setTextSize(float), which treats it as sp.
    private var titleSize=14f

    init {
        LayoutInflater.from(context).inflate(R.layout.include_switch, this)
        initAttributes(attrs)
    }

    fun getCheck(): Boolean {
        return switch_open.isChecked
    }

    // Changing the checked state in code fires the switch listener too, so mOnCheckedChange runs
    // when the value changes.
    fun setOnCheck(check: Boolean) {
        switch_open.isChecked = check
    }

    // Passing null removes the callback; the switch listener stays installed and does nothing.
    fun setOnCheckedChangeListener(onCheckedChange: ((isChecked: Boolean) -> Unit)?) {
        mOnCheckedChange = onCheckedChange
    }

    @SuppressLint("ResourceType")
    private fun initAttributes(attrs: AttributeSet?) {
        if (attrs != null) {
            val typeArr = context.obtainStyledAttributes(attrs, R.styleable.CustomerSwitch)
            titleColor = typeArr.getColor(R.styleable.CustomerSwitch_titleColor, ResourceUtil.getColor(com.zendemex.base.R.color.color_333333))
            titleSize = typeArr.getInteger(R.styleable.CustomerSwitch_titleSize, 14).toFloat()
            mPosition = typeArr.getInteger(R.styleable.CustomerSwitch_isPosition, 0)
            switchDrawableTrack = typeArr.getDrawable(R.styleable.CustomerSwitch_switchDrawableTrack)
            switchDrawableThumb = typeArr.getDrawable(R.styleable.CustomerSwitch_switchDrawableThumb)

            typeArr.recycle()
        }
        // Assigned even when the attributes are absent, so the null drawables replace whatever the
        // inflated layout set.
        switch_open.trackDrawable = switchDrawableTrack
        switch_open.thumbDrawable = switchDrawableThumb

        tv_start.setTextColor(titleColor)
        tv_start.setTextSize(titleSize)
        tv_end.setTextColor(titleColor)
        tv_end.setTextSize(titleSize)
        // The lambda is read when each event fires, so a listener set after construction still
        // takes effect.
        switch_open.setOnCheckedChangeListener { _, isChecked ->
            mOnCheckedChange?.invoke(isChecked)
        }
    }
}
