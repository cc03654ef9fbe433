/*
 * Shows a listener's orders as a tab indicator over a ViewPager of order-list pages, with a month
 * filter and a count of valid orders. initView attaches both lazily created adapters and registers
 * on EventBus, and onDestroyView unregisters. onRequestData then fills both adapters from one
 * category list in one order, so tab i and page i match, and loads the count. The month row shows
 * only on page 0; picking a month refreshes the current page and the count, and cancelling clears
 * the filter on every page. An EventBus event of type 10017 reruns onRequestData.
 */
package com.zendemex.ws.ui.order

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.dubmic.basic.bean.ResponseBean
import com.dubmic.basic.http.HttpTool
import com.dubmic.basic.http.Response
import com.google.gson.reflect.TypeToken
import com.zendemex.base.BaseFragment
import com.zendemex.base.bean.SimpleDataBean
import com.zendemex.base.dialog.UIDatePickerDialog
import com.zendemex.base.network.ApiTask
import com.zendemex.base.util.StringUtil
import com.zendemex.doctor.R
import com.zendemex.doctor.adapter.ClassIndicatorAdapter as TabNavigatorAdapter
import com.zendemex.doctor.bean.EventBusBean
import com.zendemex.doctor.bean.UniversityCategoryBean
import com.zendemex.ws.adapter.OrderListfrgPagerAdapter

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.util.Calendar
import java.util.Locale

class ListenerOrderFragment : BaseFragment() {

    /**
     * Created by IndicatorAdapterFactory on first access of indicatorAdapter, so initView,
     * onSetListener and onRequestData all share one adapter instance.
     */
    private val indicatorAdapterDelegate = lazy(IndicatorAdapterFactory)
    /**
     * Built on childFragmentManager, so the order-list pages are child fragments of this fragment.
     */
    private val pagerAdapterDelegate = lazy {
        OrderListfrgPagerAdapter(childFragmentManager)
    }

    private val indicatorAdapter: TabNavigatorAdapter by indicatorAdapterDelegate
    private val pagerAdapter: OrderListfrgPagerAdapter by pagerAdapterDelegate
    override fun getLayoutId(): Int {
        return R.layout.fragment_listener_order
    }


    /**
     * The indicator titles come from the same list passed to the pager, so tab index 2 and page 2
     * both belong to the category with id "2".
     */
    override fun onRequestData(initial: Boolean) {
        val categoryList = mutableListOf<UniversityCategoryBean>()
        categoryList.add(UniversityCategoryBean("全部", "-1"))
        categoryList.add(UniversityCategoryBean("待倾听", "1"))
        categoryList.add(UniversityCategoryBean("待评价", "2"))
        categoryList.add(UniversityCategoryBean("已完成", "3"))
        pagerAdapter.addCategories(categoryList)
        pagerAdapter.notifyDataSetChanged()

        val mutableList = mutableListOf<String>()
        categoryList.forEach {
            mutableList.add(it.name)
        }
        // Clearing first means a repeat call, as from onSuccess, replaces the titles instead of
        // appending a second set.
        indicatorAdapter.clearTitles()
        indicatorAdapter.setTitles(mutableList)
        indicatorAdapter.notifyDataSetChanged()
        // An empty time means no month filter, so loadOrderCount sends no time parameter.
        loadOrderCount("")
    }

    override fun onSetListener(view: View) {
        indicatorAdapter.setOnItemClickListener(object : TabNavigatorAdapter.OnItemClickListener {
            override fun onItemClick(index: Int) {
                // A tab tap moves the pager; swiping updates the indicator through
                // ViewPagerHelper.bind in initView.
                requireView().findViewById<ViewPager>(R.id.mViewPager)
                    .currentItem = index
            }
        })
        // With four category pages, a limit of 5 keeps every page attached instead of destroying
        // pages far from the current one.
        requireView().findViewById<ViewPager>(R.id.mViewPager)
            .offscreenPageLimit = 5
        requireView().findViewById<ViewPager>(R.id.mViewPager)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

                // The first settled scroll stands in for the initial selection of page 0
                private var firstScroll = true

                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    // Only a settled position with zero offset counts, and the flag makes this run
                    // once; later changes come through the pager's own onPageSelected calls.
                    if (firstScroll && positionOffset == 0f && positionOffsetPixels == 0) {
                        onPageSelected(0)
                        firstScroll = false
                    }
                }

                override fun onPageSelected(position: Int) {
                    // The month filter row applies only to the first tab.
                    if (position == 0) {
                        requireView().findViewById<RelativeLayout>(R.id.rl_time).visibility =
                            View.VISIBLE
                    } else {
                        requireView().findViewById<RelativeLayout>(R.id.rl_time).visibility =
                            View.GONE
                    }
                }
            })
        requireView().findViewById<TextView>(R.id.tv_time).setOnClickListener { showMonthPicker() }
    }

    private fun showMonthPicker() {
        // The current year caps the selectable range, which starts at 2020.
        val year = Calendar.getInstance(Locale.CHINA)[Calendar.YEAR]

        val builder = UIDatePickerDialog.Builder(mContext)
        builder.setTitle("选择月份")
        builder.setYearRange(2020, year)
        builder.setDate(year, 10, 1)
        builder.setCyclic(true)
        builder.setDayVisible(false)
        builder.setLabelVisible(true)
        // The cancel listener works as a reset: every page is refreshed with an empty time and the
        // count reloads without a filter.
        builder.setCancelable(true)
            .setResetText("重置")
            .setOnCancelListener {
                pagerAdapter.fragments.forEach {
                    it.refreshFrg("")
                }
                loadOrderCount("")
            }
            .setOnDateSetListener { dialog, year, month, day ->
                (pagerAdapter.fragments[requireView().findViewById<ViewPager>(R.id.mViewPager).currentItem] as ListenerOrderListFragment).refreshFrg("$year-$month")
                // The count uses the same unpadded "year-month" string as the current page, so
                // month 5 of 2023 gives "2023-5".
                loadOrderCount("$year-$month")
                dialog.dismiss()
            }
            .build()
            .show()
    }

    override fun onDestroyView() {
        // Pairs with the register call in initView, so no events are delivered after the view that
        // requireView reads is gone.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun initView(view: View) {
        EventBus.getDefault().register(this)
        val commonNavigator = CommonNavigator(mContext)
        commonNavigator.adapter = indicatorAdapter
        requireView().findViewById<MagicIndicator>(R.id.mIndicator).also {
            it.navigator = commonNavigator
        }

        requireView().findViewById<ViewPager>(R.id.mViewPager).also {
            it.adapter = pagerAdapter
        }
        ViewPagerHelper.bind(
            requireView().findViewById(R.id.mIndicator),
            requireView().findViewById(R.id.mViewPager)
        )
        indicatorAdapter.normalTextSize = 28f
        indicatorAdapter.itemPadding = 8
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSuccess(eventBusBean: EventBusBean) {
        // Only type 10017 rebuilds the categories and reloads the count; other event types are
        // ignored.
        if (eventBusBean.type==10017){
            onRequestData(true)
        }
    }

    private fun loadOrderCount(time: String) {
        val request = ApiTask<SimpleDataBean>(
            "/zendemex/doctor/getDoctorValidOrder",
            OrderCountTypeToken().type)
        // time is sent only when non-empty, so "" asks for the count across all months.
        if (StringUtil.isNotEmpty(time)){
            request.addParams("time",time)
        }
        disposables.add(HttpTool.start(request, object : Response<SimpleDataBean> {
            override fun onSuccess(data: SimpleDataBean) {

                requireView().findViewById<TextView>(R.id.tv_order_count).text =
                    "有效订单:" + data.validOrderTotal + "单"

            }

            // On failure the previous count text stays as it was.
            override fun onFailure(code: Int, message: String?) {

            }

        }))
    }

    /**
     * Subclassing TypeToken keeps the full generic type ResponseBean<SimpleDataBean>, which
     * erasure would drop from a plain class reference.
     */
    class OrderCountTypeToken : TypeToken<ResponseBean<SimpleDataBean>>() {}
    /**
     * Being a function object, it can be passed straight to lazy, which calls invoke once to
     * create the indicator adapter.
     */
    object IndicatorAdapterFactory : () -> TabNavigatorAdapter {

        override fun invoke(): TabNavigatorAdapter {
            return TabNavigatorAdapter()
        }
    }

}
