/*
 * Shows the bill list as a recycler of card items that the card-fragment base loads page by page.
 * Callers create it with newInstance, which packs the route and source URL into the fragment
 * arguments. Both refresh entry points clear the paging cursor before loading again. Each loaded
 * page keeps only entries with a singleItem, becomes card items, and every Card147Item gets a
 * click handler and the shared adapter.
 */
package com.zendemex.ws.ui.wallet

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.base.bean.CommonHeadInfo
import com.zendemex.doctor.base.HealthCardFragment
import app.health.card.Card147Item
import app.card.factory.CardItemFactory
import app.card.factory.SchemeRouter

class BillListFragment : HealthCardFragment() {

    companion object {
        /**
         * @param path 路由
         * @param originUrl 原始url
         */
        fun newInstance(
            path: String,
            originUrl: String,
        ): BillListFragment =
            BillListFragment().apply {
                arguments = Bundle().apply {
                    putString("key_path", path)
                    putString("originUrl", originUrl)
                }
            }
    }
    /**
     * Runs after super.createView in createView; if getRecyclerView returns null, no layout
     * manager or adapter is set.
     */
    private fun initRecyclerView() {
        getRecyclerView()?.apply {
            layoutManager = LinearLayoutManager(requireActivity())
            adapter = this@BillListFragment.getAdapter()

        }
    }

    /**
     * Clearing the cursor first makes loadCardData(true) load without a paging position, as a
     * fresh load.
     */
    fun reSetData() {
        setCursor(null)
        loadCardData(true)
    }


    override fun createView(v: View) {
        super.createView(v)
        initRecyclerView()
    }

    /**
     * Same as reSetData, but passes extra request parameters to that load.
     */
    fun refreshData(requestParams: MutableMap<String, String>) {
        setCursor(null)
        loadCardData(true, requestParams)
    }

    /**
     *
     * 账单卡片解析
     */
    override fun onLoadDataSuccess(
        data: List<CommonCardBean<Any>>,
        info: CommonHeadInfo?, isRefresh: Boolean
    ) {
        //过滤数据
        if (isRefresh){
            // A refresh rebuilds the item list and setItems hands the whole list to the adapter.
            getItemList().clear()
            getItemList().addAll(CardItemFactory.createCardItems(data.filter { it.singleItem != null }, "账单列表"))

            getItemList().onEach {
                if (it is Card147Item) {
                    // Each Card147Item opens the scheme URL it reports through the default router,
                    // using the hosting activity.
                    it.setClickItemAction { schemeUrl -> SchemeRouter.getDefault()
                        .open(requireActivity(), schemeUrl)}
                    it.setAdapter(getAdapter())
                }
            }
            getAdapter().setItems(getItemList(), true)
        }else{
            //过滤数据
            val listData = CardItemFactory.createCardItems(data.filter { it.singleItem != null }, "账单列表")
            listData.onEach {
                if (it is Card147Item) {
                    it.setClickItemAction { schemeUrl -> SchemeRouter.getDefault()
                        .open(requireActivity(), schemeUrl)}
                    it.setAdapter(getAdapter())
                }
            }
            // On a later page the item list is overwritten with that page alone, and addItems
            // appends it to what the adapter shows; pages of 10 then 5 leave the adapter with 15
            // entries and getItemList with 5.
            getItemList().clear()
            getItemList().addAll(listData)
            getAdapter().addItems(getItemList(), true)

        }
    }

}
