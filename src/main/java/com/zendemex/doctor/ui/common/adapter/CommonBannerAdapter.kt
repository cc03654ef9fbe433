/*
 * Binds banner card items to a full-width image row. The row height comes from the constructor in
 * dp and is converted to pixels. The first cover image is shown, and tapping the row opens the
 * item's scheme through SchemeRouter.
 */
package com.zendemex.doctor.ui.common.adapter

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import app.card.factory.SchemeRouter
import com.facebook.drawee.view.SimpleDraweeView
import com.scwang.smart.refresh.layout.util.SmartUtil
import com.zendemex.base.base.BaseRecycleAdapter
import com.zendemex.base.base.BaseRecycleViewHolder
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.CommonCardItemBean

class CommonBannerAdapter(val context: Context ,val height: Int) : BaseRecycleAdapter<CommonCardItemBean>(context, true) {

    override fun convert(holder: BaseRecycleViewHolder, bean: CommonCardItemBean, postion: Int) {
        val ivReport: SimpleDraweeView = holder.getView(R.id.iv_report) as SimpleDraweeView
        // A width of -1 is MATCH_PARENT, so the image spans the row; a height of 120 becomes 120
        // dp scaled to the device's pixel density.
        var linParmas = LinearLayout.LayoutParams(-1, SmartUtil.dp2px(height.toFloat()))
        linParmas.gravity = Gravity.CENTER
        ivReport.layoutParams = linParmas
        // The image and click listener are set only when the cover list is non-null and non-empty.
        bean.cover?.let {
            if (it.isNotEmpty()){
                ivReport.setImageURI(bean.cover[0].image)
                holder.itemView.setOnClickListener {
                    val scheme = bean.scheme
                    // The literal text "null" counts as a missing scheme, so the tap opens
                    // nothing.
                    if (!scheme.isNullOrEmpty() && scheme != "null")
                        SchemeRouter.getInstance().open(context, scheme)
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.item_image_banner
    }
}
