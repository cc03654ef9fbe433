/*
 * Shows a card's items as an auto-playing horizontal banner. The constructor inflates the banner
 * layout once and keeps the banner view. setData then parses the card's item payload, sizes the
 * banner from the card height and attaches an adapter and a bottom-centred dot indicator. Any
 * failure during setData is caught and only logged.
 */
package com.zendemex.doctor.ui.common.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.core.content.res.ResourcesCompat
import com.dubmic.basic.log.Log
import com.google.gson.reflect.TypeToken
import com.scwang.smart.refresh.layout.util.SmartUtil
import com.to.aboomy.pager2banner.Banner
import com.to.aboomy.pager2banner.IndicatorView
import com.zendemex.base.base.BaseRecycleAdapter
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.CommonCardItemBean
import com.zendemex.doctor.ui.common.adapter.CommonBannerAdapter
import app.card.factory.GsonUtils

class Card101View : FrameLayout {

    /**
     * Set once in the constructor; the non-null assertion throws if the inflated layout has no
     * banner id.
     */
    private val bannerView:Banner

    constructor(context: Context):this(context,null,-1)
    constructor(context: Context, attrs: AttributeSet?):this(context,attrs,-1)
    /**
     * Both shorter constructors delegate here with a defStyleAttr of -1, so the layout is inflated
     * exactly once per instance.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr:Int):super(context,attrs,defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.app_item_music_banner, this)
        bannerView = findViewById<Banner>(R.id.banner)!!
    }

    fun setData(cardBean: CommonCardBean<Any>) {
        try {
            // The anonymous TypeToken subclass keeps the List element type at runtime, so Gson
            // builds CommonCardItemBean objects rather than generic maps.
            val type = object : TypeToken<List<CommonCardItemBean>>(){}.type
            val list = GsonUtils.parseWithType(cardBean.item, type) as List<CommonCardItemBean>
            // A height of 0 means unset: 0 gives 126, 180 stays 180, and the same value sizes both
            // the adapter and the banner.
            val cardHeight = if (cardBean.height == 0) {
                126
            } else {
                cardBean.height
            }
            val musicAdapter: BaseRecycleAdapter<CommonCardItemBean> = CommonBannerAdapter(context, cardHeight)
            musicAdapter.addAll(list)

            // Places the indicator at the bottom centre, 20 dp above the bottom edge.
            val params1 = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            params1.addRule(RelativeLayout.CENTER_HORIZONTAL)
            params1.bottomMargin = SmartUtil.dp2px(20f)
            val bannerIndicator = IndicatorView(context)
                    .setIndicatorRatio(1.0f)
                    .setIndicatorRadius(2.0f)
                    .setIndicatorSelectedRatio(1.0f)
                    .setIndicatorSelectedRadius(3.0f)
                    .setIndicatorStyle(0) // first indicator style
                    .setIndicatorColor(Color.GRAY)
                    .setIndicatorSelectorColor(Color.WHITE)
                    .setIndicatorSpacing(4.0f)
                    .setParams(params1)
            bannerIndicator.setPadding(SmartUtil.dp2px(4f), SmartUtil.dp2px(2f), SmartUtil.dp2px(4f), SmartUtil.dp2px(2f))
            bannerIndicator.background = ResourcesCompat.getDrawable(context.resources!!, R.drawable.shape_black20_6, null)
            // Converts the dp height to pixels, for example 126 dp at density 2 becomes 252 px.
            bannerView.layoutParams.height = SmartUtil.dp2px(cardHeight.toFloat())
            bannerView.setIndicator(bannerIndicator)
            bannerView.setOrientation(0) // horizontal
            bannerView.setAutoPlay(true)
            // Turns a page every 3000 ms, and each slide animates over 800 ms.
            bannerView.setAutoTurningTime(3000L)
            bannerView.setPagerScrollDuration(800L)
            bannerView.setAdapter(musicAdapter)
        } catch (th: Throwable) {
            Log.d("commonCard", "card 101 parse failure")
        }
    }

}
