package com.zendemex.doctor.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import kotlinx.android.extensions.LayoutContainer

/** A vertical LinearLayout that adds the view of getLayout() as its child and hands it to initView(). */
abstract class AbsLinearLayout(context: Context) : LinearLayout(context), LayoutContainer {
    override val containerView: View get() = this

    init {
        orientation = VERTICAL
        val view = getLayout(LayoutInflater.from(context))
        addView(view)
        initView(view)
    }

    abstract fun getLayout(inflater: LayoutInflater?): View

    abstract fun initView(view: View?)
}
