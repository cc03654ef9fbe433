/*
 * Shows a four-tab bill list where each tab is a BillListFragment page in a ViewPager driven by a
 * tab indicator, plus a filter panel laid over the content root. initView gets the view model,
 * builds the pages and wires the filter button. onRequestData asks the view model for notice tips,
 * whose billTypes and dates fill the filter panel when it is first opened. Filter results are sent
 * to the fragment on the current page, and the filter button is hidden while tab index 3 is
 * selected.
 */
package com.zendemex.ws.ui.wallet

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import app.util.ResourceUtil
import com.zendemex.doctor.R
import com.zendemex.doctor.adapter.ClassIndicatorAdapter
import com.zendemex.doctor.base.IActivity
import com.zendemex.doctor.ui.home.consultation.widget.BillFilterView
import kotlinx.android.synthetic.main.activity_bill_list.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class BillListActivity : IActivity() {

    private lateinit var mViewModel: WalletViewModel

    private var mBillFilterView: BillFilterView? = null
    private var mRootView: FrameLayout? = null

    /**
     * The size of this list sets both the indicator titles and the number of fragments created.
     */
    private val mTabs = listOf("全部", "收入", "支出", "冻结")

    private val mIndicatorAdapter: ClassIndicatorAdapter by lazy {
        ClassIndicatorAdapter(ContextCompat.getColor(this, com.zendemex.base.R.color.color_6851A7), ContextCompat.getColor(this, com.zendemex.base.R.color.color_666666), 16f, 16f)
    }
    private val mFragments: ArrayList<BillListFragment> = ArrayList()

    companion object {
        /**
         * 打开账单页面
         */
        fun start(context: Activity) {
            val intent = Intent(context, BillListActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun initView() {
        mViewModel = ViewModelProvider(this).get(WalletViewModel::class.java)

        if (mRootView == null) {
            // The filter view is added to this content frame, so it sits above the whole layout.
            mRootView = findViewById(android.R.id.content)
        }
        initViewPage()

        tv_filter.setOnClickListener {
            showFilterView()
        }

    }

    override fun getLayoutId(): Int =
        R.layout.activity_bill_list

    override fun onRequestData() {
        mViewModel.getNoticeTips()
    }

    private fun initViewPage() {
        // With four pages, a limit of 4 keeps every page alive once it has been created.
        viewPage.offscreenPageLimit = 4
        val commonNavigator = CommonNavigator(this)
        commonNavigator.adapter = mIndicatorAdapter

        mIndicatorAdapter.itemPadding = 12
        mIndicatorAdapter.lineWidth = 32
        mIndicatorAdapter.setLineColor(ResourceUtil.getColor(com.zendemex.base.R.color.color_654EA3))
        commonNavigator.setLineTopMargin(4f)

        magic_indicator.navigator = commonNavigator
        ViewPagerHelper.bind(magic_indicator, viewPage)

        mIndicatorAdapter.clearTitles()
        mIndicatorAdapter.setTitles(mTabs)
        mIndicatorAdapter.refresh()

        mFragments.clear()
        for (i in mTabs.indices) {

            // Tab 0 gets no transferType, and tab i gets i - 1, so tab 2 gets transferType=1.
            var url = "zdhealth://bill/list?containerId=20112&pageType=1001&appBusinessId=101"
            if (i > 0)
                url = "${url}&transferType=${i - 1}"
            // This tag has the form FragmentPagerAdapter gives its fragments by default (view id
            // plus position). After the activity is recreated, the list therefore holds the
            // fragments the manager restored instead of new instances it would never attach.
            val restored = supportFragmentManager.findFragmentByTag("android:switcher:${viewPage.id}:$i") as? BillListFragment
            mFragments.add(restored ?: BillListFragment.newInstance("", url))
        }

        viewPage.adapter = null
        viewPage.adapter = MyFragmentPagerAdapter(supportFragmentManager, mFragments)
        ViewPagerHelper.bind(magic_indicator, viewPage)

        // Tab clicks and swipes (below) both set the filter button's visibility, so either way of
        // changing page hides it on tab 3.
        mIndicatorAdapter.setOnItemClickListener(object : ClassIndicatorAdapter.OnItemClickListener {
            override fun onItemClick(index: Int) {
                viewPage.currentItem = index
                if (index == 3) {
                    tv_filter.visibility = View.GONE
                } else {
                    tv_filter.visibility = View.VISIBLE
                }
            }

        })

        viewPage.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                if (position == 3) {
                    tv_filter.visibility = View.GONE
                } else {
                    tv_filter.visibility = View.VISIBLE
                }
            }
        })

    }

    /**
     * Adds the current tab's transferType to the filter map in place, with tab i giving i - 1 (tab
     * 0 gives "-1", tab 3 gives "2"), then refreshes only that tab's fragment. Other keys are left
     * as the filter set them.
     */
    private fun addSortAndRefresh(sort: MutableMap<String, String>) {
        val currentItem = viewPage.currentItem
        when (currentItem) {
            0 -> sort["transferType"] = "-1"
            1 -> sort["transferType"] = "0"
            2 -> sort["transferType"] = "1"
            3 -> sort["transferType"] = "2"
            else -> {
            }

        }
        mFragments[viewPage.currentItem].refreshData(sort)
    }

    /**
     * Called when the filter returns an empty map, so the current page's data is reset instead of
     * filtered.
     */
    private fun refreshCurrentFragment() {
        val currentItem = viewPage.currentItem
        mFragments[currentItem].reSetData()
    }

    /**
     * 展示筛选状态下的提示弹框
     */
    private fun showFilterView() {

        // The panel is built once, with billTypes and dates read from the tips value as it is at
        // that moment. Later opens only make it visible again and do not reload that data.
        if (mBillFilterView == null) {
            val arrayList = listOf(
                mViewModel.noticeTipsBean.value?.billTypes,
                mViewModel.noticeTipsBean.value?.dates
            )

            mBillFilterView = BillFilterView(this)
            mBillFilterView!!.setFilterData(arrayList)
                .setOnFilterListener {
                    if (it.isNotEmpty()) {
                        addSortAndRefresh(it)
                    } else {
                        refreshCurrentFragment()
                        clearExpandExceptSort()
                    }
                }
                .setOnCloseListener { mBillFilterView!!.visibility = View.GONE }
            mRootView?.addView(mBillFilterView)

        } else {
            mBillFilterView?.visibility = View.VISIBLE
        }
    }

    /**
     * Serves pages straight from the given list. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only
     * the visible page reaches the resumed state.
     */
    class MyFragmentPagerAdapter(fm: FragmentManager, val fragment: List<BillListFragment>) :
        FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getCount(): Int {
            return fragment.size
        }

        override fun getItem(position: Int): Fragment {
            return fragment[position]
        }

    }

}
