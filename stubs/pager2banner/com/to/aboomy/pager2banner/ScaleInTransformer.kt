// Stand-in for the pager2banner library, which no registry serves: shrinks the pages beside the current one.
package com.to.aboomy.pager2banner

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs
import kotlin.math.max

class ScaleInTransformer(private val minScale: Float = 0.85f) : ViewPager2.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        val scale = max(minScale, 1 - abs(position) * (1 - minScale))
        page.pivotX = if (position < 0) page.width.toFloat() else if (position > 0) 0f else page.width / 2f
        page.pivotY = page.height / 2f
        page.scaleX = scale
        page.scaleY = scale
    }
}
