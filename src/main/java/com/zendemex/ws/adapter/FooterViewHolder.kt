/*
 * View holder for a list footer: bindData tints the footer text view with the color_f4f4f4
 * resource and makes the divider visible.
 */
package com.zendemex.ws.adapter

import android.content.Context
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat

import com.zendemex.base.R
import com.zendemex.base.base.BaseRecycleViewHolder

class FooterViewHolder : BaseRecycleViewHolder {
    constructor(mContext: Context, view: View) : super(view, mContext)
    /**
     * Both views are looked up once when the holder is built and force-unwrapped, so the layout
     * must contain tv_footer and view_divider.
     */
    val tvFooter: AppCompatTextView = getView<View>(R.id.tv_footer)!! as AppCompatTextView
    val viewDivider: View = getView(R.id.view_divider)!!
    fun bindData() {
        tvFooter.setBackgroundColor(ResourcesCompat.getColor(mContext.resources, R.color.color_f4f4f4, null))
        viewDivider.visibility = View.VISIBLE
    }
}
