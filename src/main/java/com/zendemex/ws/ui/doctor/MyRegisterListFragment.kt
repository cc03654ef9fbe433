/*
 * Builds a two-tab screen in which a MagicIndicator title strip and a ViewPager with two
 * MyRegisterListItemFragment pages stay in step. initUi attaches a CommonNavigator to the
 * indicator, fills the title adapter, then sets the pager adapter. Binding the indicator to the
 * pager makes swipes move the highlighted tab, and the click listener makes tab taps move the
 * pager. Both views are looked up again through requireView at each use.
 */
package com.zendemex.ws.ui.doctor

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.zendemex.doctor.adapter.ClassIndicatorAdapter
import app.util.ResourceUtil
import app.card.factory.DensityUtil2
import com.zendemex.base.R
import com.zendemex.doctor.base.HealthTabCardNoTopActivity
import com.zendemex.doctor.framework.ui.IFragmentImpl
import com.zendemex.ws.ui.doctor.vm.RegisterViewModel
import net.lucode.hackware.magicindicator.ViewPagerHelper as IndicatorViewPagerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class MyRegisterListFragment: IFragmentImpl<RegisterViewModel>(){

    override fun initUi() {
        super.initUi()

        // Title order must match fragmentList order, since both the indicator and the pager
        // address tabs by position.
        val mTitles = java.util.ArrayList<String>(2)
            mTitles.add("进行中")
            mTitles.add("已完成")

        val titleAdapter = ClassIndicatorAdapter(
            ContextCompat.getColor(
                requireContext(),
                R.color.color_6851A7
            ),
            ContextCompat.getColor(requireContext(), R.color.color_666666),
            16f, 16f
        )

        val commonNavigator = CommonNavigator(requireContext())
        titleAdapter.setTextBold(true)
        titleAdapter.itemPadding = DensityUtil2.dp2px(requireContext(), 16f)
        titleAdapter.lineHeight = 12
        titleAdapter.setLineColor(ResourceUtil.getColor(R.color.color_654EA3))
        // With two titles, 2 < 3 holds, so adjust mode is on and the tabs share the strip width
        // instead of scrolling.
        commonNavigator.isAdjustMode = mTitles.size < 3
        requireView().findViewById<MagicIndicator>(com.zendemex.doctor.R.id.magic_tab).run {
            navigator = commonNavigator
        }
        commonNavigator.run {
            lineTopMargin = 4f
        }
        commonNavigator.adapter = titleAdapter

        titleAdapter.run {
            // Clears any earlier titles so that only these two are set.
            clearTitles()
            setTitles(mTitles)
            refresh()
        }


        val fragmentList = ArrayList<Fragment>(2)
        // Position 0 gets the argument 2 and position 1 gets 6, matching the first and second
        // titles.
        fragmentList.add(MyRegisterListItemFragment.newInstance(2))
        fragmentList.add(MyRegisterListItemFragment.newInstance(6))

        requireView().findViewById<ViewPager>(com.zendemex.doctor.R.id.view_pager).apply {
            // Drops any existing adapter before a new one with the current list is attached.
            adapter = null
            adapter = HealthTabCardNoTopActivity.MyFragmentPagerAdapter(childFragmentManager, fragmentList)
        }
        // Forwards pager scroll and selection to the indicator, so swiping keeps the highlighted
        // tab in step.
        IndicatorViewPagerHelper.bind(requireView().findViewById(com.zendemex.doctor.R.id.magic_tab),  requireView().findViewById<ViewPager>(com.zendemex.doctor.R.id.view_pager))

        titleAdapter.setOnItemClickListener(object : ClassIndicatorAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // requireView throws if the click arrives after the view is destroyed.
                requireView().findViewById<ViewPager>(com.zendemex.doctor.R.id.view_pager).currentItem = position
            }
        })

        requireView().findViewById<ViewPager>(com.zendemex.doctor.R.id.view_pager).apply {
            adapter?.notifyDataSetChanged()
        }
    }

    override fun loadData() {

    }

    override fun getLayoutId(): Int {
        return com.zendemex.doctor.R.layout.fragment_my_register_list
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
