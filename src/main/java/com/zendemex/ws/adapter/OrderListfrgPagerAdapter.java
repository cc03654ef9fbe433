/*
 * Builds one order-list page per category and serves them to a view pager in the order they were
 * added, with count and pages read straight from the fragments list.
 */
package com.zendemex.ws.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zendemex.doctor.bean.UniversityCategoryBean;
import com.zendemex.ws.ui.order.ListenerOrderListFragment;

import java.util.ArrayList;
import java.util.List;

public class OrderListfrgPagerAdapter extends FragmentPagerAdapter {

    public List<ListenerOrderListFragment> fragments = new ArrayList<>();
    public OrderListfrgPagerAdapter(@NonNull FragmentManager fm) {
        // With this behavior, pages learn they are visible through setUserVisibleHint.
        super(fm, FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT);
    }

    public void setPosition(int position){}

    public void addCategories(List<UniversityCategoryBean> categoryBeanList){
        for (UniversityCategoryBean categoryBean : categoryBeanList) {
            // Appends one page per category, passing its channel id. Earlier pages stay, and the
            // pager is not notified here.
            fragments.add(ListenerOrderListFragment.helper.newInstance(categoryBean.getChannelId()));
        }
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * Returns the live list, so changes made through it change the pages.
     */
    public List<ListenerOrderListFragment> getFragments() {
        return fragments;
    }

}
