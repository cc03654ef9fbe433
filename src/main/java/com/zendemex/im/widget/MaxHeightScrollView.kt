/*
 * A ScrollView whose height can be capped by a dimension from its MaxHeightScrollView attributes,
 * read once in init.
 */
package com.zendemex.im.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView
import com.dubmic.basic.log.Log
import com.zendemex.doctor.R

class MaxHeightScrollView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    def: Int = android.R.attr.scrollViewStyle
) : ScrollView(context, attrs, def) {
    private var maxHeight = 0

    init {
        context.obtainStyledAttributes(
            attrs,
            R.styleable.MaxHeightScrollView
        ).also {
            // Index 0 is the first styleable attribute. A missing value gives 0, and 0 means no
            // cap.
            maxHeight = it.getDimensionPixelSize(0, 0)
            Log.d("mylog", "MaxHeightScrollView height is $maxHeight")
            it.recycle()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (maxHeight > 0) {
            // Replaces the parent's height spec with AT_MOST maxHeight. With a cap of 500 the view
            // measures at most 500, even when the parent offered only 300.
            super.onMeasure(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
            )
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
