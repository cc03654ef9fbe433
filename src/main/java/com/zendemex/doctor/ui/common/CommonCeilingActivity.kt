/*
 * Builds a screen on top of ICommonCeilingActivity that runs in one of two modes, chosen by
 * mHasTable, which addSelfCeilingView sets. In tab mode a ViewPager and a magic indicator are
 * shown and wired together by initConfig. Otherwise the pager is hidden and mFragment is placed in
 * fl_container. initView must run super.initView first, then pick the mode, add the share and
 * filter icons to the toolbar wrapper, and call createCeilingData before initConfig.
 */
package com.zendemex.doctor.ui.common

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.facebook.drawee.view.SimpleDraweeView
import com.scwang.smart.refresh.layout.util.SmartUtil
import app.consult.prefs.LogUtil
import com.zendemex.doctor.R
import com.zendemex.doctor.base.ICommonCeilingActivity
import com.zendemex.base.bean.CommonCardBean
import kotlinx.android.synthetic.main.activity_common_ceiling.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

/**
 * 顶部布局
 */
class CommonCeilingActivity: ICommonCeilingActivity<CommonCardBean<Any>>() {

    override fun requestOK(list: List<CommonCardBean<Any>?>) {
        TODO("Not yet implemented")
    }

    override fun initTab() {

    }

    override fun netWorkError() {
        TODO("Not yet implemented")
    }

    override fun requestError(msg: String?) {
        TODO("Not yet implemented")
    }

    override fun onRequestData() {
    }

    override fun initConfig() {
        // Single-fragment mode has no pager or indicator to configure.
        if(!mHasTable) return
        val commonNavigator = CommonNavigator(this)
        commonNavigator.adapter = mIndicatorAdapter
        mIndicatorAdapter.itemPadding = 20
        mIndicatorAdapter.itemWidth = 90
        commonNavigator.isAdjustMode = false
        magicIndicator.navigator = commonNavigator
        // A tap on a tab selects the page with the same index. ViewPagerHelper.bind below carries
        // pager scrolling back to the indicator, so the two stay in step both ways.
        mIndicatorAdapter.setOnItemClickListener {
            viewPager.currentItem = it
        }
        // The adapter reads mFragmentList directly, so the page count always follows that list.
        // BEHAVIOR_SET_USER_VISIBLE_HINT makes the pager tell fragments when they become visible
        // through setUserVisibleHint.
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT) {
            override fun getCount(): Int = mFragmentList.size

            override fun getItem(position: Int): Fragment  = mFragmentList[position]
        }
        ViewPagerHelper.bind(magicIndicator, viewPager)
        // Tabs, fragments and titles are all cleared and an empty label list is set, so the
        // indicator and pager start with zero pages. notifyDataSetChanged is needed after the
        // fragment list changes, because ViewPager rejects an adapter whose count changed without
        // notice.
        mTabs.clear()
        val labels = arrayListOf<String>()
        mFragmentList.clear()
        mIndicatorAdapter.clearTitles()
        mIndicatorAdapter.setTitles(labels)
        mIndicatorAdapter.refresh()
        viewPager.adapter?.notifyDataSetChanged()
    }


    override fun addSelfCeilingView() {
        mHasTable = true
    }
    override fun initView() {
        super.initView()
        setLocalTitle("音乐列表")
        if(mHasTable) {
            viewPager.visibility = View.VISIBLE
            fl_container.visibility = View.GONE
            magicIndicator.visibility = View.VISIBLE
        } else {
            viewPager.visibility = View.GONE
            fl_container.visibility = View.VISIBLE
            // commitNowAllowingStateLoss puts the fragment in place at once, before initView
            // returns. It does not throw if the activity state has already been saved.
            ceiling_view.removeAllViews()
            if(mFragment != null) {
                supportFragmentManager.beginTransaction().replace(R.id.fl_container, mFragment!!).commitNowAllowingStateLoss()
            }
        }

        // The share icon uses default parameters with no margin. The filter icon below gets its
        // own parameters with an 8dp left margin to keep the two apart.
        val rightIv1 =  AppCompatImageView(this)
        rightIv1.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        rightIv1.setImageResource(R.drawable.iv_left_share)
        rightIv1.setOnClickListener(ShareClickListener)

        ll_tool_wrapper.addView(rightIv1)

        val linearLayout = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // dp2px turns 8dp into pixels for the device density.
        linearLayout.leftMargin = SmartUtil.dp2px(8f)

        val rightIv2 =  AppCompatImageView(this)
        rightIv2.layoutParams = linearLayout
        rightIv2.setImageResource(R.drawable.icon_select_purple)
        rightIv2.scaleType = ImageView.ScaleType.FIT_XY
        rightIv2.setOnClickListener(FilterClickListener)
        ll_tool_wrapper.addView(rightIv2)

        createCeilingData()
        initConfig()
    }

    private fun createCeilingData() {

    }

    /**
     * 添加顶部布局
     */
    private fun addTopCeilingView(data: CommonCardBean<Any>) {
        // The banner fills the width and is 148dp high. The container is cleared first so only one
        // banner is ever shown.
        val imageView = SimpleDraweeView(this)
        imageView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SmartUtil.dp2px(148f))
        imageView.setImageURI("")
        ll_ceiling_container.removeAllViews()
        ll_ceiling_container.addView(imageView)
    }

    /**
     * Cleared in initConfig together with the fragment list and the indicator titles.
     */
    private val mTabs: ArrayList<TabBean> = arrayListOf()
    private val mData: ArrayList<CommonCardBean<Any>> = arrayListOf()
    /**
     * Pairs a tab label with an integer type.
     */
    data class TabBean(val name: String, val type: Int )

    /**
     * Singleton listeners that hold no reference to the activity; they only log at error level
     * with the tag "mylog".
     */
    object ShareClickListener: View.OnClickListener {
        override fun onClick(view: View?) {
            LogUtil.e("mylog", "点击了分享按钮")
        }
    }

    object FilterClickListener: View.OnClickListener {
        override fun onClick(view: View?) {
            LogUtil.e("mylog", "点击了筛选按钮")
        }
    }

}
