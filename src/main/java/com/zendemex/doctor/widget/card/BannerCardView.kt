/*
 * Turns a card's JSON item payload into an auto-playing horizontal banner with a dot indicator.
 * bindData parses the payload into a list. If the list is null or empty it hides item_view and
 * returns null. Otherwise it builds the adapter and indicator, sizes the banner from the card's
 * height and returns itself. Any thrown exception is logged and returns null. item_view and banner
 * are resolved through Kotlin synthetic imports of app_item_music_banner, so that layout must
 * already sit inside this view when bindData runs.
 */
package com.zendemex.doctor.widget.card

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.core.content.res.ResourcesCompat
import androidx.viewpager2.widget.ViewPager2

import com.google.gson.reflect.TypeToken
import com.scwang.smart.refresh.layout.util.SmartUtil
import com.to.aboomy.pager2banner.Banner
import com.to.aboomy.pager2banner.IndicatorView
import com.zendemex.base.base.BaseRecycleAdapter
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.CommonCardItemBean
import com.zendemex.doctor.ui.common.adapter.CommonBannerAdapter
import com.zendemex.doctor.widget.AbsLinearLayout

import app.consult.prefs.LogUtil
import app.card.factory.GsonUtils

import java.lang.reflect.Type

import kotlinx.android.synthetic.main.app_item_music_banner.*

class BannerCardView
    (context: Context) : AbsLinearLayout(context) {

    // A named TypeToken subclass keeps List<CommonCardItemBean> in its class signature. This is
    // how .type returns the full parameterised type despite erasure.
    class BannerItemListType : TypeToken<List<CommonCardItemBean>>()

    override fun getLayout(inflater: LayoutInflater?): View {
        /**
         * The !! throws NullPointerException for a null inflater. With attachToRoot false, the
         * returned view is not yet a child of this one.
         */
        return inflater!!.inflate(R.layout.app_item_music_banner, this, false)
    }

    override fun initView(view: View?) {

    }

    fun bindData(cardBean: CommonCardBean<Any>): BannerCardView? {
        try {
            val itemListType: Type = BannerItemListType().type
            val dataList: List<CommonCardItemBean>? = GsonUtils.parseWithType(cardBean.item, itemListType)
            // Handles both a payload that parses to null and an empty list: the card collapses
            // with GONE and the caller gets null.
            if (dataList.isNullOrEmpty()) {
                item_view.visibility = GONE
                return null
            }
            item_view.visibility = VISIBLE
            var height = cardBean.height
            // A height of 0 counts as unset and becomes 126 dp. The banner gets
            // SmartUtil.dp2px(126F) pixels, while the adapter receives the raw dp number.
            if (height == 0) {
                // 默认高度
                height = 126
            }
            val bannerAdapter: BaseRecycleAdapter<CommonCardItemBean> = CommonBannerAdapter(getContext(), height)
            bannerAdapter.setData(dataList)

            var params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // These two rules and the 20 dp bottom margin pin the indicator to the bottom centre
            // inside a RelativeLayout parent.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            params.addRule(RelativeLayout.CENTER_HORIZONTAL)
            params.bottomMargin = SmartUtil.dp2px(20F)
            var indicatorView = IndicatorView(getContext())
                    .setIndicatorRatio(1F)
                    .setIndicatorRadius(2F)
                    .setIndicatorSelectedRatio(1F)
                    .setIndicatorSelectedRadius(3F)
                    .setIndicatorStyle(0)
                    .setIndicatorColor(Color.GRAY)
                    .setIndicatorSelectorColor(Color.WHITE)
                    .setIndicatorSpacing(4f)
                    .setParams(params)
            indicatorView.run {
                setPadding(SmartUtil.dp2px(4F), SmartUtil.dp2px(2F), SmartUtil.dp2px(4F), SmartUtil.dp2px(2F))
                setBackground(ResourcesCompat.getDrawable(getContext().resources, R.drawable.shape_black20_6, null))
            }

            banner.apply {
                layoutParams.height = SmartUtil.dp2px(height.toFloat())

                setIndicator(indicatorView)
                setOrientation(ViewPager2.ORIENTATION_HORIZONTAL)
                setAutoPlay(true)
                // Pages turn every 3000 ms, and each turn animates over 800 ms. The adapter is set
                // last, after the indicator and timing.
                setAutoTurningTime(3000L)
                setPagerScrollDuration(800L)
                setAdapter(bannerAdapter)
            }
        } catch (e: Exception) {
            LogUtil.e("mylog", "music banner 解析失败 $e")
            return null
        }
        return this
    }

}
