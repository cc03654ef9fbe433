/*
 * Shows a row of star ImageViews inside a LinearLayout. The two-argument constructor reads the
 * drawables, the count and the sizes from the StarWidget styled attributes and builds the stars at
 * once. setNum and setSelectNum only store values, so rebuildStars must be called afterwards to
 * replace the children with a fresh set.
 */
package com.zendemex.doctor.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.dubmic.basic.utils.UIUtils
import com.zendemex.doctor.R

class StarWidget : LinearLayout {

    private var mImgSelectDrawable: Drawable? = null
    private var mDefImgDrawable: Drawable? = null
    private var selectNum = 0
    private var num = 0
    /**
     * Star width and height in pixels. With the one-argument constructor it stays null, and the
     * layoutParams passed to addView are then null too.
     */
    private var startSize: Float? = null
    private var drawPadding: Float? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        val a = context.obtainStyledAttributes(attributeSet, R.styleable.StarWidget)
        // 下标对应 R.styleable.StarWidget 中的属性顺序
        mDefImgDrawable = a.getDrawable(3)
        mImgSelectDrawable = a.getDrawable(2)
        // When the attributes are absent the defaults are 5 stars, a 20dp star size and 17dp
        // spacing.
        num = a.getInt(1, 5)
        startSize = a.getDimension(4, UIUtils.dp2px(context, 20).toFloat())
        drawPadding = a.getDimension(0, UIUtils.dp2px(context, 17).toFloat())
        addStars(context)
        // Recycled only after every attribute has been read. The stars built above use the copied
        // fields, not the TypedArray.
        a.recycle()
    }

    private fun addStars(context: Context?) {
        for (i in 1..num) {
            val view = ImageView(context)
            var layoutParams: LayoutParams? = null
            startSize?.let {
                layoutParams = LayoutParams(it.toInt(), it.toInt())
            }
            // A selectNum of 0 marks every star selected. Otherwise only stars numbered below
            // selectNum are selected. For example, num 5 and selectNum 3 give stars 1 and 2 the
            // selected drawable and stars 3 to 5 the default one.
            if (selectNum == 0) {
                view.setImageDrawable(mImgSelectDrawable)
            } else {
                if (i < selectNum) {
                    view.setImageDrawable(mImgSelectDrawable)
                } else {
                    view.setImageDrawable(mDefImgDrawable)
                }
            }
            // i runs from 1, so this holds for every star, and each one, the first included, gets
            // drawPadding as its left margin.
            if (i != 0) {
                layoutParams?.let { params ->
                    drawPadding?.let { params.leftMargin = it.toInt() }
                }
            }

            addView(view, layoutParams)
        }
    }

    fun rebuildStars() {
        // Clears the old stars first, then repeats the same build as addStars with the current num
        // and selectNum.
        removeAllViews()
        for (i in 1..num) {
            val view = ImageView(context)
            var layoutParams: LayoutParams? = null
            startSize?.let {
                layoutParams = LayoutParams(it.toInt(), it.toInt())
            }
            if (selectNum == 0) {
                view.setImageDrawable(mImgSelectDrawable)
            } else {
                if (i < selectNum) {
                    view.setImageDrawable(mImgSelectDrawable)
                } else {
                    view.setImageDrawable(mDefImgDrawable)
                }
            }
            if (i != 0) {
                layoutParams?.let { params ->
                    drawPadding?.let { params.leftMargin = it.toInt() }
                }
            }
            addView(view, layoutParams)
        }
    }

    //     get、set函数
    fun setNum(num: Int) {
        this.num = num
    }

    fun setSelectNum(position: Int) {
        selectNum = position
    }
}
