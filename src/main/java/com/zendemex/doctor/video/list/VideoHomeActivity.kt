/*
 * Builds the video home screen from loaded cards. Cards of type CODE_106 become expandable header
 * widgets, and each grouped card of type CODE_125 is parsed into a list of course tabs. For the
 * tabs it sets up a MagicIndicator with a CommonNavigator and a ViewPager that holds one
 * ConsultantVideoListFragment per valid tab. The two are bound so that swiping and tapping a title
 * keep them in step. Titles and pages are built from the same filtered list, so title i matches
 * page i.
 */
package com.zendemex.doctor.video.list

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import app.config.AppConfig
import com.zendemex.doctor.adapter.ClassIndicatorAdapter
import app.card.factory.GsonUtils
import com.dubmic.basic.log.Log
import com.google.gson.reflect.TypeToken
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.base.bean.CommonHeadInfo
import com.zendemex.doctor.R
import com.zendemex.doctor.base.HealthTabCardNoTopActivity
import com.zendemex.doctor.bean.CourseTabBean
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class VideoHomeActivity : HealthTabCardNoTopActivity() {

    // tab页
    private val fragments = arrayListOf<ConsultantVideoListFragment>()

    private fun addTab(bean: CommonCardBean<Any>) {
        try {
            val type = object : TypeToken<List<CourseTabBean>>() {}.type
            val tabList =
                GsonUtils.parseWithType(bean.item, type) as List<CourseTabBean>?
            if (tabList.isNullOrEmpty()) return
            // Untitled tabs and tabs without a usable scheme are removed from a copy, so the list
            // being iterated is never modified.
            val tempList = tabList.toMutableList()
            tabList.forEach {
                if (it.title.isNullOrEmpty() || it.scheme.isNullOrEmpty() || it.scheme == "null") {
                    tempList.remove(it)
                }
            }
            if (tempList.isEmpty()) return
            val tabTitleList = mutableListOf<String>()
            tempList.forEach {
                tabTitleList.add(it.title!!)
            }
            //顶部导航
            val classIndicatorAdapter = ClassIndicatorAdapter(
                ContextCompat.getColor(this, R.color.black88),
                ContextCompat.getColor(this, R.color.black66),
                18f, 16f
            )
            val commonNavigator = CommonNavigator(this)
            classIndicatorAdapter.setTextBold(true)
            classIndicatorAdapter.lineWidth = 36
            classIndicatorAdapter.lineHeight = 12
            // Adjust mode is switched on only for fewer than three titles: 2 titles turn it on, 3
            // leave it off.
            commonNavigator.isAdjustMode = tabTitleList.size < 3
            findViewById<MagicIndicator>(R.id.magic_indicator).navigator = commonNavigator
            commonNavigator.lineTopMargin = 4f
            commonNavigator.adapter = classIndicatorAdapter
            // 重置类别
            classIndicatorAdapter.clearTitles()
            // 添加类别
            classIndicatorAdapter.setTitles(tabTitleList)
            // 刷新适配器
            classIndicatorAdapter.refresh()

            fragments.clear()
            tempList.forEach {
                // This check repeats the filter above, so every remaining tab yields exactly one
                // fragment and the pages stay aligned with the titles.
                if (!it.scheme.isNullOrEmpty() && it.scheme != "null") {
                    // The path is empty; the tab's scheme becomes the fragment's originUrl.
                    fragments.add(ConsultantVideoListFragment.newInstance("", it.scheme!!))
                }
            }
            // 下拉、加载更多
            fragments.forEach {
                // Every tab page allows pull-to-refresh and load-more, with the loading animation
                // enabled.
                it.setCanRefresh(true)
                it.setCanLoadMore(true)
                it.setLoadingAnimEnable(true)
                it.definePositionLoadingAnim = true
            }
            findViewById<ViewPager>(R.id.view_pager).adapter = null
            findViewById<ViewPager>(R.id.view_pager).adapter =
                HealthTabCardNoTopActivity.MyFragmentPagerAdapter(supportFragmentManager, fragments)
            ViewPagerHelper.bind(
                findViewById<MagicIndicator>(R.id.magic_indicator),
                findViewById<ViewPager>(R.id.view_pager)
            )
            // Tapping a title moves the pager to the same index, which relies on the title and
            // fragment lists having the same order.
            classIndicatorAdapter.setOnItemClickListener(object : ClassIndicatorAdapter.OnItemClickListener {
                override fun onItemClick(index: Int) {
                    findViewById<ViewPager>(R.id.view_pager).currentItem = index
                }
            })
            findViewById<ViewPager>(R.id.view_pager).adapter?.notifyDataSetChanged()
        } catch (e: Throwable) {
            // Any failure, such as a payload that does not parse as the tab list, is only logged,
            // and the steps done before it stay in effect.
            Log.d("mylog", "解析咨询师视频列表tab出错了 --- $e")
        }
    }

    override fun onLoadDataSuccess(data: List<CommonCardBean<Any>>, headInfo: CommonHeadInfo?) {
        // 添加头布局
        data.forEach { bean ->
            if (bean.cardType == AppConfig.StatusCodes.CODE_106) {
                addExpandWidget(bean)
            }
        }
        // 添加tab标签
        val lastCard = filterList(data)
        // Each CODE_125 card calls addTab in turn, so when there are several, the last one that
        // produces a valid tab decides the tabs shown.
        dealCardGroup(lastCard).forEach {
            if (it.cardType == AppConfig.StatusCodes.CODE_125) {
                addTab(it)
            }
        }
    }

}
