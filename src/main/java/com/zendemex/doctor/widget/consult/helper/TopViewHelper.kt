package com.zendemex.doctor.widget.consult.helper

import android.content.Context
import android.view.ViewGroup
import android.widget.HorizontalScrollView

/** Scrolls a row of equally wide date views so the picked one (position of count) sits in the middle. */
object TopViewHelper {
    fun attach(context: Context, topView: ViewGroup, itemWidth: Int, parent: HorizontalScrollView, count: Int, position: Int) {
        if (count <= 0 || position !in 0 until count) return
        val x = position * itemWidth - (parent.width - itemWidth) / 2
        parent.smoothScrollTo(x.coerceIn(0, maxOf(0, count * itemWidth - parent.width)), 0)
    }
}
