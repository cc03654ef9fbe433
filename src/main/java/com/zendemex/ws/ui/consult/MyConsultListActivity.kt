/*
 * Builds a tabbed screen of consult lists from card data that the base activity loads. When
 * loading succeeds, onLoadDataSuccess groups and filters the cards and passes each card of type
 * CODE_125 to addTab. addTab parses that card's item into tab entries and keeps only the usable
 * ones. It then builds one MyConsultListFragment per entry in a ViewPager that is bound to the
 * magic_tab indicator. The starting page comes from a "position" path parameter, which initView
 * reads before addTab uses it, and any error while building the tabs is caught and only logged.
 */
package com.zendemex.ws.ui.consult

import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import app.config.AppConfig
import app.card.factory.DensityUtil2
import app.card.factory.GsonUtils
import com.zendemex.doctor.adapter.ClassIndicatorAdapter
import app.util.ResourceUtil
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

/**
 * 我的咨询列表
 */
class MyConsultListActivity : HealthTabCardNoTopActivity() {

    /**
     * Subclassing TypeToken keeps the generic List<CourseTabBean> type at runtime, so Gson can
     * parse the card item into a typed list.
     */
    class CourseTabListType : TypeToken<List<CourseTabBean>>()

    /**
     * Kept as a string because it comes straight from the path parameters; addTab converts it with
     * toInt(), so a non-numeric value throws there and is caught and logged.
     */
    private var position = "0" //选中的tab下标

    /**
     * The old indicator is hidden and fl_tab_wrapper is shown before any parsing, so the wrapper
     * stays visible even when an early return leaves it with no tabs.
     */
    private fun addTab(cardBean: CommonCardBean<Any>) {
        try {
            val magicIndicator = findViewById<MagicIndicator>(R.id.magic_indicator)
            magicIndicator.visibility = View.GONE
            val flTabWrapper = findViewById<FrameLayout>(R.id.fl_tab_wrapper)
            flTabWrapper.visibility = View.VISIBLE
            val type = CourseTabListType().type
            // A null parse result ends the method; a result that is not a list fails the cast and
            // falls through to the catch below.
            val list =
                GsonUtils.parseWithType(cardBean.item, type) as MutableList<CourseTabBean>?
                    ?: return
            if (list.isEmpty()) {
                return
            }
            val validList = mutableListOf<CourseTabBean>()
            list.forEach {
                // For example, entries (title "A", scheme "x") and (title "B", scheme "null")
                // leave a single tab, "A".
                if (!it.title.isNullOrEmpty() && !it.scheme.isNullOrEmpty() && it.scheme != "null") {
                    validList.add(it)
                }
            }
            if (validList.isEmpty()) {
                return
            }

            // The non-null assertion holds because the filter above kept only entries with a
            // non-empty title.
            val titles = validList.map { it.title!! }
            val selectedColor = ContextCompat.getColor(this, com.zendemex.base.R.color.color_6851A7)
            val normalColor = ContextCompat.getColor(this, com.zendemex.base.R.color.color_666666)
            val adapter =
                ClassIndicatorAdapter(
                    selectedColor,
                    normalColor,
                    16f,
                    16f
                )
            val commonNavigator = CommonNavigator(this)
            adapter?.let {
                it.setTextBold(true)
                it.selectedTextSize = 16f
                it.itemPadding = 12
                it.setLineColor(ResourceUtil.getColor(com.zendemex.base.R.color.color_654EA3))
            }
            // Tabs share the full width only when there are fewer than three; with two titles this
            // is true, and with three it is false.
            commonNavigator.isAdjustMode = titles.size < 3
            val magicTab = findViewById<MagicIndicator>(R.id.magic_tab)
            magicTab.navigator = commonNavigator
            commonNavigator.lineTopMargin = 4f
            commonNavigator.adapter = adapter
            // Clearing first makes a repeated call replace the titles rather than add to them.
            adapter.clearTitles()
            adapter.setTitles(titles)
            adapter.refresh()

            // A page is made only for an entry whose scheme is non-empty and not the literal
            // "null"; the filter above keeps only such entries, so there is one page per title.
            val fragments = mutableListOf<MyConsultListFragment>()
            validList.forEach {
                if (!it.scheme.isNullOrEmpty() && it.scheme != "null") {
                    fragments.add(MyConsultListFragment.newInstance(it.scheme!!))
                }
            }
            fragments.forEach {
                it.setCanRefresh(true)
                it.setCanLoadMore(true)
                it.setLoadingAnimEnable(true)
                it.definePositionLoadingAnim = true
            }

            val viewPager = findViewById<ViewPager>(R.id.view_pager)
            // Dropping the old adapter before setting the new one means a repeated call starts
            // from a fresh set of pages.
            viewPager.adapter = null
            viewPager.adapter = MyFragmentPagerAdapter(supportFragmentManager, fragments)
            // bind keeps the indicator in step with page swipes; the click listener below covers
            // the other direction, moving the pager to the index of the tapped tab.
            ViewPagerHelper.bind(findViewById(R.id.magic_tab), findViewById(R.id.view_pager))
            adapter.setOnItemClickListener {
                findViewById<ViewPager>(R.id.view_pager).currentItem = it
            }
            val pager = findViewById<ViewPager>(R.id.view_pager)
            // The index comes from initView; for example, "1" opens the second tab.
            pager.setCurrentItem(position.toInt())
            val adapter1 = pager.adapter
            adapter1?.notifyDataSetChanged()
        } catch (t: Throwable) {
            Log.d(
                "mylog",
                "解析我的咨询列表tab出错了 --- $t"
            )
        }
    }

    override fun initView() {
        super.initView()
        val pathParams = mCommonParams
        if (pathParams != null) {
            for (entry in pathParams.entries) {
                if (entry.key.equals("position")) {
                    position = entry.value
                }
            }
        }
    }
    override fun onLoadDataSuccess(
        data: List<CommonCardBean<Any>>,
        headInfo: CommonHeadInfo?
    ) {
        // Cards of any other type are ignored; if several CODE_125 cards arrive, addTab runs once
        // for each, and each call rebuilds the tabs and pages.
        dealCardGroup(filterList(data)).forEach {
            when (it.cardType) {
                AppConfig.StatusCodes.CODE_125 -> {
                    addTab(it)
                }
            }
        }
    }
}
