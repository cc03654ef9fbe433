package com.zendemex.doctor.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

/** A vertical LinearLayout that adds the view of getLayout() as its child and hands it to initView(). */
abstract class AbsLinearLayout(context: Context) : LinearLayout(context) {
    init {
        orientation = VERTICAL
        val view = getLayout(LayoutInflater.from(context))
        addView(view)
        initView(view)
    }

    abstract fun getLayout(inflater: LayoutInflater?): View

    abstract fun initView(view: View?)
}
