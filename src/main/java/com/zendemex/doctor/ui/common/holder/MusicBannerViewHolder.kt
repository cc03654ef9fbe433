/*
 * Binds a card whose item payload lists CommonCardItemBean entries into an auto-playing horizontal
 * Banner. The parsed list goes to a CommonBannerAdapter together with the card height, and the
 * banner's own height is set from the same value. A dot indicator is built in code and set on the
 * banner ahead of the adapter in the builder chain. An empty list hides the row, and any exception
 * is only logged.
 */
package com.zendemex.doctor.ui.common.holder

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.RelativeLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.card.factory.GsonUtils
import app.consult.prefs.LogUtil
import com.google.gson.reflect.TypeToken
import com.scwang.smart.refresh.layout.util.SmartUtil
import com.to.aboomy.pager2banner.Banner
import com.to.aboomy.pager2banner.IndicatorView
import com.zendemex.base.base.BaseRecycleViewHolder
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.CommonCardItemBean
import com.zendemex.doctor.ui.common.adapter.CommonBannerAdapter

/**
 * 首页 -> 音乐 -> bannerview
 */
class MusicBannerViewHolder(itemView: View, context: Context) :
    BaseRecycleViewHolder(itemView, context) {
    private val bannerView = getView<Banner>(R.id.banner)!!
    override fun bindData(cardBean: CommonCardBean<Any>, pos: Int) {
        try {
            //解析动态item-list
            val type = object : TypeToken<List<CommonCardItemBean>>() {}.type
            val item = cardBean.item
            val dataList: List<CommonCardItemBean>? = GsonUtils.parseWithType(item, type)
            if (dataList.isNullOrEmpty()) {
                itemView.visibility = View.GONE
                return
            }
            itemView.visibility = View.VISIBLE
            // A height of 0 falls back to 126. The value is treated as dp, so 126 becomes
            // SmartUtil.dp2px(126f) pixels for the banner, while the adapter receives the raw
            // number.
            val height = if (cardBean.height == 0) 126 else cardBean.height
            val adapter = CommonBannerAdapter(mContext, height)

            adapter.setData(dataList)

            //indicator布局
            val params = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            // These RelativeLayout rules place the indicator at the bottom center, 20dp above the
            // bottom edge.
            params?.run {
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                addRule(RelativeLayout.CENTER_HORIZONTAL)
                bottomMargin = SmartUtil.dp2px(20f)
            }
            // Dots have radius 2, or 3 when selected, are gray or white when selected, and are
            // spaced 4 apart. The padding and the shape_black20_6 background below give them a
            // backing strip.
            val indicatorView = IndicatorView(mContext)
                .setIndicatorRatio(1f)
                .setIndicatorRadius(2f)
                .setIndicatorSelectedRatio(1f)
                .setIndicatorSelectedRadius(3f)
                .setIndicatorStyle(0)
                .setIndicatorColor(Color.GRAY)
                .setIndicatorSelectorColor(Color.WHITE)
                .setIndicatorSpacing(4f)
                .setParams(params)
            indicatorView.setPadding(
                SmartUtil.dp2px(4f), SmartUtil.dp2px(2f),
                SmartUtil.dp2px(4f), SmartUtil.dp2px(2f)
            )
            indicatorView.background = ResourcesCompat.getDrawable(
                mContext.resources!!,
                R.drawable.shape_black20_6,
                null
            )
            bannerView.layoutParams.height = SmartUtil.dp2px(height.toFloat())//根据banner item 设置高度
            // Pages turn every 3000 ms with an 800 ms scroll animation.
            bannerView
                .setIndicator(indicatorView)
                .setOrientation(RecyclerView.HORIZONTAL)
                .setAutoPlay(true)
                .setAutoTurningTime(3000)
                .setPagerScrollDuration(800)
                .setAdapter(adapter)
        } catch (e: Exception) {
            LogUtil.e("mylog", "music banner 解析失败 $e")
        }
    }
}
