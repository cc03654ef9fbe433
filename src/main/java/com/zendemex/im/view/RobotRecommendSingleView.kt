/*
 * Fills one recommendation row from a Card133Bean and makes the whole row run the given block when
 * clicked, through ClickProxy. setData returns the view itself, so a caller can build and add a
 * row in one chained expression.
 */
package com.zendemex.im.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.card.factory.ClickProxy
import com.zendemex.doctor.R
import com.zendemex.doctor.data.bean.Card133Bean
import kotlinx.android.synthetic.main.layout_recommend_more_single.view.*

class RobotRecommendSingleView : FrameLayout {
    constructor(context: Context) : this(context,null)
    constructor(context: Context, attrs:AttributeSet?) : this(context,attrs,-1)
    constructor(context: Context, attrs:AttributeSet?,defStyleAttr:Int) : super(context,attrs,defStyleAttr){
        LayoutInflater.from(context).inflate(R.layout.layout_recommend_more_single,this)
    }

    fun setData(bean: Card133Bean,hideDivider:Boolean,block:()->Unit):RobotRecommendSingleView{
        v_divider.visibility = if(hideDivider) View.GONE else View.VISIBLE
        // The recommend badge shows for any non-zero recommend value and is hidden for zero.
        tv_rec.visibility = if(bean.recommend != 0) View.VISIBLE else View.GONE
        // Empty, null or "null" strings leave the text view's current text unchanged.
        if(!bean.title.isNullOrEmpty() && bean.title != "null")tv_title.text = bean.title
        if(!bean.content.isNullOrEmpty() && bean.content != "null")tv_content.text = bean.content
        if(!bean.recommendText.isNullOrEmpty() && bean.recommendText != "null")tv_rec.text = bean.recommendText
        setOnClickListener(ClickProxy(BlockClickListener(block)))
        return this
    }
}
