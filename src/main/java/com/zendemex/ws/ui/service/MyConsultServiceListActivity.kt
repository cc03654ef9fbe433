/*
 * Shows two lists of consult services as ViewPager pages under a MagicIndicator tab strip. The
 * first page's fragment is built with status 1 and the second with status 0. Each fragment reports
 * its count through setTitleSize, which rewrites both tab titles and puts the total in the top
 * bar. addTab must run, through initView, before setTitleSize or setLoadData, because those index
 * tabs and mFragmentConsults directly. When the edit screen returns RESULT_SAVED, both lists
 * reload and the pager moves to the second page.
 */
package com.zendemex.ws.ui.service

import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.zendemex.doctor.R
import com.zendemex.doctor.adapter.ClassIndicatorAdapter
import com.zendemex.doctor.base.IActivity
import app.card.factory.DensityUtil2
import app.util.ResourceUtil
import kotlinx.android.synthetic.main.activity_my_consult_service_list.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class MyConsultServiceListActivity : IActivity() {
    /**
     * These hold the counts for the status-1 page and the status-0 page; the titles are rebuilt
     * from both, so updating one keeps the other.
     */
    private var tabSize1 = 0
    private var tabSize2 = 0
    /**
     * Index 0 holds the status-1 fragment and index 1 the status-0 fragment, in the same order as
     * tabs.
     */
    private val mFragmentConsults = ArrayList<MyConsultServiceListFragment>(2)
    override fun initLayout(): Int = R.layout.activity_my_consult_service_list


    private val tabs = mutableListOf<String>()

    private fun addTab() {
        val commonNavigator = CommonNavigator(this)

        indicatorAdapter.apply {
            setTextBold(true)
            itemPadding = DensityUtil2.dp2px(this@MyConsultServiceListActivity,16f)
            normalTextSize = 12f
            setLineColor(ResourceUtil.getColor(com.zendemex.base.R.color.color_654EA3))
        }
        commonNavigator.isAdjustMode = true
        magic_indicator.setNavigator(commonNavigator)
        commonNavigator.lineTopMargin = 4f

        commonNavigator.adapter = indicatorAdapter
        tabs.add("服务中(0)")
        tabs.add("仓库中(0)")
        indicatorAdapter.apply {
            clearTitles()
            setTitles(tabs)
            refresh()
        }
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
        // after recreation the instances the manager restored are reused rather than replaced by
        // new ones that are never attached.
        mFragmentConsults.add(restoredFragment(0) ?: MyConsultServiceListFragment.newInstance(1))
        mFragmentConsults.add(restoredFragment(1) ?: MyConsultServiceListFragment.newInstance(0))
        view_page.adapter = null
        view_page.adapter = MyFragmentPagerAdapter(supportFragmentManager, mFragmentConsults)

        // Keeps the indicator's selection and scroll in step with the pager's page changes.
        ViewPagerHelper.bind(magic_indicator, view_page)
        indicatorAdapter.setOnItemClickListener(object : ClassIndicatorAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                view_page.currentItem = position
            }

        })
        view_page.adapter?.notifyDataSetChanged()
    }

    fun setLoadData() {
        mFragmentConsults[0].loadData()
        mFragmentConsults[1].loadData()
    }

    fun setTitleSize(status: Int, size: Int) {
        // Status 1 updates the first tab and any other value updates the second. For example,
        // setTitleSize(1, 3) and then setTitleSize(0, 2) give titles with 3 and 2, a top-bar total
        // of 5, and setBottomSize(5) on the first fragment.
        if (status == 1) {
            tabSize1 = size
        } else {
            tabSize2 = size
        }
        tabs[0] = "服务中($tabSize1)"
        tabs[1] = "仓库中($tabSize2)"
        indicatorAdapter.apply {
            clearTitles()
            setTitles(tabs)
            refresh()
        }

        val sizeA = tabSize1 + tabSize2
        topNavigat.setTitle("我的服务(${sizeA})")
        mFragmentConsults[0].setBottomSize(sizeA)
    }

    private val indicatorAdapter by lazy {
        ClassIndicatorAdapter(ContextCompat.getColor(this, com.zendemex.base.R.color.color_6851A7),
                ContextCompat.getColor(this, com.zendemex.base.R.color.color_666666),16f,16f)
    }

    override fun initView() {
        addTab()
    }

    private fun restoredFragment(position: Int): MyConsultServiceListFragment? =
        supportFragmentManager.findFragmentByTag("android:switcher:${view_page.id}:$position") as? MyConsultServiceListFragment

    class MyFragmentPagerAdapter(fm: FragmentManager, fragment: List<Fragment>) : FragmentPagerAdapter(fm) {
        val fragment = fragment

        /**
         * Returns the held instances; FragmentPagerAdapter calls this only when no fragment with
         * the position's tag already exists.
         */
        override fun getItem(position: Int) = fragment[position]

        override fun getCount() = fragment.size

    }

    override fun onRequestData() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a save reported by EditServiceActivity triggers a reload; a plain back out of that
        // screen returns a different result code.
        if (requestCode == EditServiceActivity.REQUEST_EDIT && EditServiceActivity.RESULT_SAVED == resultCode) {
            setLoadData()
            // Moves to the second page, the status-0 list.
            view_page.currentItem = 1
        }
    }

}
