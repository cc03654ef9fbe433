/*
 * Shows one page of the consult list inside the tabbed activity. newInstance stores the page's URL
 * in the fragment arguments under "originUrl". createView sets up the base RecyclerView with the
 * base adapter. onLoadDataSuccess turns the loaded cards into list items through CardItemFactory
 * and gives each Card161Item a refresh action that calls loadData. It then either replaces the
 * adapter's items or appends them, depending on refreshList.
 */
package com.zendemex.ws.ui.consult

import android.os.Bundle
import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import app.consult.prefs.LogUtil
import app.health.card.Card161Item
import app.card.factory.CardItemFactory
import app.card.factory.GsonUtils
import app.util.DisplayUtil
import com.dubmic.basic.recycler.PaddingDecoration
import com.dubmic.basic.recycler.SpacesDecoration
import com.google.gson.Gson
import com.zendemex.base.R
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.base.bean.CommonHeadInfo
import com.zendemex.doctor.base.HealthCardFragment
import com.zendemex.doctor.data.bean.Card161Bean

class MyConsultListFragment : HealthCardFragment() {

    companion object {
        /**
         * Passing the URL through arguments keeps it with the fragment when the system recreates
         * it.
         */
        fun newInstance(originUrl: String): MyConsultListFragment {
            val fragment = MyConsultListFragment()
            val bundle = Bundle()
            bundle.putString("originUrl",originUrl)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Collects the grouped cards from every page loaded since the last refresh.
     */
    private var originData = ArrayList<CommonCardBean<Any>>()


    private fun initRecyclerView(){
        getRefreshLayout()?.setBackgroundColor(ResourcesCompat.getColor(resources,R.color.color_f5f5f5,null))
        getRecyclerView()?.apply {
            layoutManager = LinearLayoutManager(requireContext())
            addItemDecoration(PaddingDecoration(1, DisplayUtil.dpToPx(10f), 0))
            addItemDecoration(SpacesDecoration(1, DisplayUtil.dpToPx(10f)))
            // With no item animator, items change without animation when pages are replaced or
            // appended.
            itemAnimator = null
            // This is the adapter that onLoadDataSuccess fills through getItemList and getAdapter.
            adapter = this@MyConsultListFragment.getAdapter()
        }
    }

    override fun createView(v: View) {
        super.createView(v)
        initRecyclerView()
    }

    override fun onLoadDataSuccess(
        data: List<CommonCardBean<Any>>,
        headInfo: CommonHeadInfo?,
        refreshList:Boolean
    ) {
        // Each card's singleItem is parsed as Card161Bean only so it can be logged.
        data.forEach {
            val bean =
                GsonUtils.parseBean(it.singleItem, Card161Bean::class.java)
            LogUtil.debug("mylog","data is ${Gson().toJson(bean)}")
        }
        val list = dealCardGroup(filterList(data))
        // A refresh replaces both lists. A load-more keeps every page in originData, but getItemList()
        // holds only the new page.
        if (refreshList) { //刷新列表
            getItemList().clear()
            originData.clear()
            originData.addAll(list)
            getItemList().addAll(CardItemFactory.createCardItems(list,"我的咨询"))
            getItemList().forEach {
                if (it is Card161Item) {
                    // Taps on the item are given an empty action.
                    it.setClickItemAction {
                        //点击不做处理
                    }
                    // The item's refresh action reloads the list through loadData.
                    it.setRefreshAction {
                        loadData() //刷新
                    }
                }
            }
            getAdapter().setItems(getItemList(), true)
        }else{
            val listDataTemp = CardItemFactory.createCardItems(list, "我的咨询")
            listDataTemp.forEach {
                if (it is Card161Item) {
                    it.setClickItemAction {
                        //点击不做处理
                    }
                    it.setRefreshAction {
                        loadData() //刷新
                    }
                }
            }
            getItemList().clear()
            getItemList().addAll(listDataTemp)
            //加载更多 追加数据
            originData.addAll(list)
            // Since getItemList was just cleared and refilled, only the new page is passed; for
            // example, a second page of 10 cards adds just those 10.
            getAdapter().addItems(getItemList(), true)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }



}
