/*
 * Shows an empty-state panel with an image, a message and a tip text above an auto-playing
 * horizontal banner of BannerSchoolBean items. Construction inflates the layout into this
 * vertical, centred LinearLayout, looks up the child views and wires the banner to a lazily built
 * BannerAdapter with a custom indicator. setData later hands the list to initBanner and, when the
 * list is non-empty, to the adapter. Taps on the message view are forwarded as code 0 to whatever
 * OnClickBack was registered through setClickBack.
 */
package com.zendemex.doctor.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.card.factory.initBanner
import app.util.ResourceUtil
import com.scwang.smart.refresh.layout.util.SmartUtil
import com.to.aboomy.pager2banner.Banner
import com.to.aboomy.pager2banner.IndicatorView
import com.zendemex.doctor.R
import com.zendemex.doctor.adapter.BannerAdapter
import com.zendemex.doctor.bean.BannerSchoolBean
import com.zendemex.doctor.listener.OnClickBack

class MyPsychologyListEmptyWidget @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var imageView: ImageView? = null
    private var msgTv: TextView? = null
    private var tvTips: TextView? = null
    private var listener: OnClickBack? = null
    private var banner: Banner? = null
    /**
     * The adapter is first used inside initView when the banner receives it. That makes the lazy
     * delegate build it during construction, so the same instance is the one setData fills later.
     */
    private val bannerAdapter by lazy {
        BannerAdapter(context, 96, "测评空数据运营位")
    }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        initView(context)
    }

    fun setClickBack(listener1: OnClickBack){
        listener = listener1
    }

    /**
     * banner is assigned during construction, so the non-null assertion holds. A null or empty
     * list still reaches initBanner but skips the adapter.
     */
    fun setData(list:List<BannerSchoolBean>?){
        initBanner(banner!!,list, response = false)
        if(!list.isNullOrEmpty()){
            bannerAdapter.addAll(true,list!!)
        }
    }

    private fun initView(context: Context) {
        // Inflating with this widget as parent attaches the layout's views directly to it, which
        // is why the IDs below can be found in its subtree.
        val root = LayoutInflater.from(context).inflate(R.layout.widget_my_psy_empty, this)
        imageView = root.findViewById(R.id.imageView)
        msgTv = root.findViewById(R.id.tv_msg)
        tvTips = root.findViewById(R.id.tv_tips)
        banner = root.findViewById(R.id.banner)


        // These rules pin the indicator to the bottom centre with a 20dp bottom margin.
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        params.addRule(RelativeLayout.CENTER_HORIZONTAL)
        params.bottomMargin = SmartUtil.dp2px(20f)

        val my = IndicatorView(context)
            .setIndicatorRatio(1f)
            .setIndicatorRadius(2f)
            .setIndicatorSelectedRatio(1f)
            .setIndicatorSelectedRadius(3f)
            .setIndicatorStyle(0)
            .setIndicatorColor(Color.GRAY)
            .setIndicatorSelectorColor(Color.WHITE)
            .setIndicatorSpacing(4f)
            .setParams(params)
        my.setPadding(SmartUtil.dp2px(4f),SmartUtil.dp2px(2f),SmartUtil.dp2px(4f),SmartUtil.dp2px(2f))
        my.background = ResourceUtil.getDrawable(R.drawable.shape_black20_6)
        banner!!.setIndicator(my)
        banner!!.setOrientation(RecyclerView.HORIZONTAL)
        banner!!.setAutoPlay(true)
        // 3000 is the interval between automatic page turns and 800 is the duration of each
        // page-scroll animation.
        banner!!.setAutoTurningTime(3000)
        banner!!.setPagerScrollDuration(800)
        banner!!.setAdapter(bannerAdapter)

        // The listener is read when the click happens, so one set after construction still
        // receives it. With none set, the tap does nothing.
        msgTv!!.setOnClickListener {
            listener?.onClick(0)
        }
    }
}
