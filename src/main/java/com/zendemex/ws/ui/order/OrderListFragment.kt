/*
 * Shows an order list as cards. Each loaded batch is filtered and grouped, turned into adapter
 * items under the title 我的订单, then either replaces the list on refresh or is appended after it.
 * The host restarts loading from no cursor through reSetData or refreshData.
 */
package com.zendemex.ws.ui.order

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dubmic.basic.recycler.PaddingDecoration
import com.dubmic.basic.recycler.SpacesDecoration
import com.google.gson.Gson
import com.zendemex.base.R
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.base.bean.CommonHeadInfo
import com.zendemex.doctor.base.HealthCardFragment
import com.zendemex.doctor.data.bean.Card158Bean
import app.consult.prefs.LogUtil
import app.card.factory.GsonUtils
import app.card.factory.CardItemFactory
import app.util.DisplayUtil

/**
 * Order list page. originData keeps every card bean received so far, while getItemList() holds only the
 * items handed to the adapter.
 */
class OrderListFragment : HealthCardFragment() {

    companion object {
        fun newInstance(originUrl: String) = OrderListFragment().apply {
            arguments = Bundle().apply {
                putString("originUrl", originUrl)
            }
        }
    }


    private var viewModel: DoctorOrderViewModel? = null

    //原始数据
    private val originData = arrayListOf<CommonCardBean<Any>>()

    /**
     * viewModel is created only while still null, so a second attach keeps the same instance.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (null == viewModel)
            viewModel = ViewModelProvider(this)[DoctorOrderViewModel::class.java]
    }

    override fun onLoadDataSuccess(
        data: List<CommonCardBean<Any>>,
        headInfo: CommonHeadInfo?,
        refreshList: Boolean
    ) {
        // Each incoming card's singleItem is parsed as Card158Bean only to log it as JSON; the
        // parsed beans do not feed the list built below.
        for (d in data) {
            val bean = GsonUtils.parseBean(
                d.singleItem,
                Card158Bean::class.java
            )
            LogUtil.e("mylog", "data is ${Gson().toJson(bean)}")
        }
        val cardBean = dealCardGroup(
            filterList(data)
        )
        // A refresh empties both lists before refilling them, so originData and the adapter start
        // from the same beans, and setItems replaces what the adapter showed.
        if (refreshList) {
            getItemList().clear()
            originData.clear()

            originData.addAll(cardBean)

            getItemList().addAll(
                CardItemFactory.createCardItems(
                    cardBean,
                    "我的订单"
                )
            )
            getAdapter().setItems(getItemList(), true)
        } else {
            // For a later page getItemList is cleared and holds just this page's items while
            // originData keeps growing, and addItems appends only these items; after pages of 10
            // and 8 beans, originData has 18 and getItemList 8.
            val items = CardItemFactory.createCardItems(
                cardBean,
                "我的订单"
            )

            getItemList().clear()
            getItemList().addAll(items)

            originData.addAll(cardBean)

            getAdapter().addItems(getItemList(), true)
        }
    }


    override fun createView(v: View) {
        super.createView(v)
        initRecyclerView()
    }


    private fun initRecyclerView() {
        getRefreshLayout()?.setBackgroundColor(
            ResourcesCompat.getColor(
                resources,
                R.color.color_f5f5f5,
                null
            )
        )
        getRecyclerView()?.apply {
            layoutManager = LinearLayoutManager(requireContext())
            addItemDecoration(
                PaddingDecoration(
                    LinearLayout.VERTICAL,
                    DisplayUtil.dpToPx(10f),
                    0
                )
            )
            addItemDecoration(
                SpacesDecoration(
                    LinearLayout.VERTICAL,
                    DisplayUtil.dpToPx(10f)
                )
            )
            // Turns off the RecyclerView's default item animations.
            itemAnimator = null
            adapter = this@OrderListFragment.getAdapter()
        }
    }


    /**
     * 刷新数据
     * */
    fun reSetData() {
        // The cursor is cleared first so the load does not continue from an earlier page's
        // position.
        setCursor(null)
        loadCardData(true)
    }

    /**
     * Same restart as reSetData, but the given request parameters are passed on to the load.
     */
    fun refreshData(requestParams: Map<String, String>) {
        setCursor(null)
        loadCardData(true, requestParams)
    }
}
