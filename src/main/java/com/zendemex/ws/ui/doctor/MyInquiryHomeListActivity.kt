/*
 * Turns the loaded card list into a tabbed screen. `onLoadDataSuccess` looks for cards of type
 * `CODE_125` and passes each one to `addTab`. `addTab` parses the card's item JSON into tab
 * entries and builds a MagicIndicator tab strip. It also builds a ViewPager holding one
 * `MyInquiryListFragment` per usable tab. `initView` copies the "position" scheme parameter into
 * `tabPosition`, and `addTab` uses whatever value it holds at that moment to pick the starting
 * page. Any failure while building the tabs is caught and only logged.
 */
package com.zendemex.ws.ui.doctor

import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import app.config.AppConfig
import com.zendemex.doctor.adapter.ClassIndicatorAdapter
import app.util.ResourceUtil
import app.card.factory.DensityUtil2
import app.card.factory.GsonUtils
import com.dubmic.basic.log.Log
import com.google.gson.reflect.TypeToken
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.base.bean.CommonHeadInfo
import com.zendemex.doctor.base.HealthTabCardNoTopActivity
import com.zendemex.doctor.bean.CourseTabBean
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

/**
 * 我的问诊首页
 *
 */
class MyInquiryHomeListActivity : HealthTabCardNoTopActivity() {
    /**
     * Kept as a string and parsed with `toInt` in `addTab`. A non-numeric "position" therefore
     * throws inside that try block and is only logged, so the steps after page selection never
     * run.
     */
    private var tabPosition: String = "0"


    /*添加tab*/
    private fun addTab(bean: CommonCardBean<Any>) {
        try {
            // The base layout's indicator is swapped for the tab wrapper before parsing. Even an
            // empty or unparsable tab list therefore leaves the wrapper shown and the original
            // indicator hidden.
            findViewById<MagicIndicator>(com.zendemex.doctor.R.id.magic_indicator).visibility = View.GONE
            findViewById<FrameLayout>(com.zendemex.doctor.R.id.fl_tab_wrapper).visibility = View.VISIBLE
            // The TypeToken carries the generic element type, so Gson builds `CourseTabBean`
            // objects rather than untyped maps.
            val tabBeans = GsonUtils.parseWithType<List<CourseTabBean>>(
                bean.item,
                CourseTabTypeToken().type
            )
            if (tabBeans.isNullOrEmpty()) return
            // A tab needs both a title and a scheme, and the literal text "null" counts as
            // missing. For example, three tabs where one has scheme "null" give two titles and
            // later two pages.
            val filterList = tabBeans.filter {
                !it.title.isNullOrEmpty() && !it.scheme.isNullOrEmpty() && it.scheme != "null"
            }
            if (filterList.isEmpty()) return

            val mTitleList = filterList.map {
                it.title!!
            }

            val colorPrimary = ContextCompat.getColor(this, com.zendemex.base.R.color.color_6851A7)
            val colorNormalText = ContextCompat.getColor(this, com.zendemex.base.R.color.color_666666)

            val mAdapter =
                ClassIndicatorAdapter(
                    colorPrimary,
                    colorNormalText,
                    16f,
                    16f
                )

            val commonNavigator = CommonNavigator(this)
            mAdapter.setShowIndicator(true)

            mAdapter.itemPadding = DensityUtil2.dp2px(this, 16f)
            mAdapter.lineWidth = 12

            mAdapter.setLineColor(ResourceUtil.getColor(com.zendemex.base.R.color.color_654EA3))

            // Tabs share the width evenly when there are one or two of them. Three or more titles
            // make the strip scrollable.
            commonNavigator.isAdjustMode = mTitleList.size < 3
            val magicTab = findViewById<MagicIndicator>(com.zendemex.doctor.R.id.magic_tab)
            magicTab.navigator = commonNavigator
            commonNavigator.setLineTopMargin(4f)

            commonNavigator.adapter = mAdapter
            mAdapter.clearTitles()
            mAdapter.setTitles(mTitleList)
            mAdapter.refresh()
            /*按scheme创建对应的列表页*/
            val fgts = filterList.filter {
                !it.scheme.isNullOrEmpty() && it.scheme != "null"
            }.map {
                MyInquiryListFragment.newInstance(it.scheme!!)
            }
            /*对fgts统一设置*/
            fgts.forEach {
                with(it) {
                    setCanRefresh(true)
                    setCanLoadMore(true)
                    setLoadingAnimEnable(true)
                    definePositionLoadingAnim = true
                }
            }
            val viewPager = findViewById<ViewPager>(com.zendemex.doctor.R.id.view_pager)
            // Clearing the adapter first makes the ViewPager drop pages from an earlier call
            // before the new fragment list is attached.
            viewPager.adapter = null
            viewPager.adapter = HealthTabCardNoTopActivity.MyFragmentPagerAdapter(supportFragmentManager, fgts)
            // Page swipes move the indicator. The click listener below covers the other direction,
            // from tab tap to page.
            ViewPagerHelper.bind(magicTab, viewPager)

            mAdapter.setOnItemClickListener {
                viewPager.currentItem = it
            }
            // For example, position "1" opens the second tab. This runs after the adapter is set,
            // so the page exists to select.
            viewPager.currentItem = tabPosition!!.toInt()
            viewPager.adapter?.notifyDataSetChanged()
        } catch (e: Throwable) {
            Log.d("mylog", "解析我的咨询列表tab出错了 --- $e")
        }
    }

    /**
     * Subclassing `TypeToken` keeps `List<CourseTabBean>` available at runtime for Gson.
     */
    class CourseTabTypeToken : TypeToken<List<CourseTabBean>>()

    /**
     * 取出tab卡片并添加tab
     * @param data 卡片数据
     * @param info 头部信息
     */
    override fun onLoadDataSuccess(
        data: List<CommonCardBean<Any>>,
        info: CommonHeadInfo?
    ) {

        /**
         * The cards go through the base class's `filterList` and `dealCardGroup` before the tab
         * card is searched for.
         */
        val originData = filterList(data)
        val cardGroup = dealCardGroup(originData)
        /**
         * `return@save` ends only the current lambda call, so every card of this type reaches
         * `addTab`.
         */
        cardGroup.forEach save@{
            if (it.cardType == AppConfig.StatusCodes.CODE_125) {
                addTab(it)
                return@save
            }
        }

    }

    override fun initView() {
        super.initView()


        // This runs in `initView`, so `tabPosition` is set only if the scheme parameters hold a
        // "position" key. Otherwise it stays "0".
        val searchScheme = mSchemeParams
        searchScheme?.forEach {
            if (it.key == "position") {
                tabPosition = it.value
            }
        }
    }
}
