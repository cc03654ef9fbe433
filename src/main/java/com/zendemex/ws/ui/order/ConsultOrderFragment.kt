/*
 * Shows consultation orders in six status tabs. initView builds one tab title and one
 * ConsultOrderListFragment per status. setupPager then hands the titles to the indicator adapter
 * and attaches a pager adapter over those fragments. Tapping a tab moves the ViewPager, and the
 * indicator is bound to follow swipes. The pager is rebuilt when the fragment is shown again or
 * when an EventBus event of type 10017 or 10025 arrives; the EventBus registration made in
 * initView is released in onDestroyView.
 */
package com.zendemex.ws.ui.order

import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.zendemex.base.BaseFragment
import com.zendemex.doctor.R
import com.zendemex.doctor.adapter.ClassIndicatorAdapter as TabNavigatorAdapter
import com.zendemex.doctor.bean.EventBusBean
import com.zendemex.ws.bean.OrderBean
import net.lucode.hackware.magicindicator.ViewPagerHelper as MagicIndicatorBinder
import kotlinx.android.synthetic.main.fragment_consult_order.*
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ConsultOrderFragment : BaseFragment() {

    companion object {
        const val STATUS_ALL = "-1"

        const val STATUS_PENDING_CONFIRM = "8"

        const val STATUS_IN_PROGRESS = "1"

        const val STATUS_COMPLETED = "3"

        const val STATUS_REFUNDED = "4"

        const val STATUS_REJECTED = "10"
    }

    private val indicatorAdapter by lazy { TabNavigatorAdapter() }

    override fun getLayoutId() = R.layout.fragment_consult_order

    override fun initView(v: View) {
        EventBus.getDefault().register(this)
        // Tab order comes from this list: the index of each entry is its page index in both the
        // pager and the indicator.
        val list = mutableListOf<OrderBean>()
        list.add(OrderBean("全部",STATUS_ALL))
        list.add(OrderBean("待确认",STATUS_PENDING_CONFIRM))
        list.add(OrderBean("进行中",STATUS_IN_PROGRESS))
        list.add(OrderBean("已完成",STATUS_COMPLETED))
        list.add(OrderBean("退款",STATUS_REFUNDED))
        list.add(OrderBean("已拒绝",STATUS_REJECTED))
        list.forEach {
            tabs.add(it.title)
            fragments.add(ConsultOrderListFragment(it.orderStatus))
        }
        // With six pages, a limit equal to the list size keeps every other page attached rather
        // than recreating it on swipe.
        mViewPager.offscreenPageLimit = list.size
        val commonNavigator = CommonNavigator(mContext)
        commonNavigator.adapter = indicatorAdapter
        indicatorAdapter.selectedTextSize = 24f
        indicatorAdapter.normalTextSize = 12f
        mIndicator.navigator = commonNavigator
        indicatorAdapter.setOnItemClickListener(object : TabNavigatorAdapter.OnItemClickListener {
            override fun onItemClick(index: Int) {
                mViewPager.currentItem = index
            }
        })
    }

    /**
     * tabs and fragments stay index-aligned because both are appended in the same loop in
     * initView.
     */
    private val tabs = mutableListOf<String>()

    private val fragments = mutableListOf<ConsultOrderListFragment>()

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        //显示到最前面
        if (hidden == false) {
            // Only a transition to shown triggers a rebuild; hiding does nothing beyond the base
            // call.
            onRequestData(true)
        }
    }

    override fun onRequestData(initial: Boolean) {
        setupPager()
    }

    private fun setupPager() {
        indicatorAdapter.clearTitles()
        indicatorAdapter.setTitles(tabs)
        indicatorAdapter.refresh()
        MagicIndicatorBinder.bind(mIndicator, mViewPager)
        // A new adapter is created on every call, but it wraps the same fragment list, so each
        // refresh reuses the same six list fragment instances.
        mViewPager.adapter = NewOrderFragmentPageAdapter(childFragmentManager, fragments)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Only the visible page is moved to RESUMED; the other pages stay at most STARTED.
     */
    class NewOrderFragmentPageAdapter(fm: FragmentManager, val fragment: List<ConsultOrderListFragment>) :
        FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getCount(): Int {
            return fragment.size
        }

        override fun getItem(position: Int): ConsultOrderListFragment {
            return fragment[position]
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN) //在ui线程执行
    fun onSuccess(eventBusBean: EventBusBean) {
        // Both event types lead to the same full pager rebuild; any other type is ignored.
        when (eventBusBean.type) {
            10017,
            10025-> {
                onRequestData(true)
            }
        }
    }

}
