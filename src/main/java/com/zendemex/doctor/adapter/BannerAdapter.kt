/*
 * Binds banner beans to image rows of a fixed height given in dp. A bean with a non-empty covers
 * value gets its image loaded through FrescoUtils, and a click routes its scheme through
 * SchemeRouter. A bean without covers gets a cleared image and no click handler.
 */
package com.zendemex.doctor.adapter

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.dubmic.basic.utils.UIUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.zendemex.base.base.BaseRecycleAdapter
import com.zendemex.base.base.BaseRecycleViewHolder
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.BannerSchoolBean
import app.card.factory.FrescoUtils
import app.card.factory.SchemeRouter

open class BannerAdapter(private val mContext: Context,
                    private val height: Int,
                    private val type: String) : BaseRecycleAdapter<BannerSchoolBean>(mContext, true) {
    override fun getLayoutId(): Int {
        return R.layout.item_image_banner;
    }

    override fun convert(holder: BaseRecycleViewHolder, bean: BannerSchoolBean, postion: Int) {
        holder.apply {
            val simpleDraweeView = getView<SimpleDraweeView>(R.id.img_info)
            // Width fills the parent and height is converted from dp on every bind; for example,
            // height 150 becomes UIUtils.dp2px(mContext, 150) pixels.
            val params = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.dp2px(mContext, height))
            params.gravity = Gravity.CENTER
            simpleDraweeView.layoutParams = params
            // A null covers value and an empty one both take the else branch.
            if (bean.covers?.isNotEmpty() == true) {
                FrescoUtils.instance.setImage(simpleDraweeView, bean.covers, R.color.default_image)
                itemView.run {
                    setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // With an empty scheme the tap is consumed but nothing opens.
                            if (bean.scheme.isNotEmpty()) {
                                SchemeRouter.getInstance().open(this@BannerAdapter.context, bean.scheme)
                            }
                        }
                    })
                }
            } else {
                // Holders are recycled, so both the image and the listener must be reset here, or
                // a row without a cover would show and open the previous item's banner.
                simpleDraweeView.setImageURI(null as String?)
                itemView.setOnClickListener(null)
            }
        }
    }

    companion object {
        const val labelText = "医生主页"
        const val emptyPlaceholder = "测评空数据运营位"
    }
}
