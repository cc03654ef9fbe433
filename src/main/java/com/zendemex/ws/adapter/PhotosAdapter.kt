/*
 * Shows each appraisal image in a Fresco SimpleDraweeView, passing the bean's source through
 * FrescoUtils.createWebpUrl before loading it.
 */
package com.zendemex.ws.adapter

import android.content.Context

import com.facebook.drawee.view.SimpleDraweeView
import com.zendemex.base.base.BaseRecycleAdapter
import com.zendemex.base.base.BaseRecycleViewHolder
import com.zendemex.doctor.bean.AppraisalImageBean
import com.zendemex.doctor.health_ui.R

import app.card.factory.FrescoUtils

class PhotosAdapter constructor(val mContext: Context) : BaseRecycleAdapter<AppraisalImageBean>(mContext) {
    override fun getLayoutId(): Int = com.zendemex.doctor.R.layout.item_photo

    override fun convert(holder: BaseRecycleViewHolder, bean: AppraisalImageBean, postion: Int) {
        val ivQuestionImg = holder.getView(R.id.iv_img) as SimpleDraweeView
        val imgUrl = FrescoUtils.createWebpUrl(bean.source)
        // When the converted URL is null or empty, no URI is set, so the view keeps whatever it
        // displayed before.
        if (!imgUrl.isNullOrEmpty()) {
            ivQuestionImg.setImageURI(imgUrl)
        }
    }
}
