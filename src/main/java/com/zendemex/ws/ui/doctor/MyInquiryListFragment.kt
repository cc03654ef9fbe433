/*
 * Shows one tab's list of inquiry cards in a vertical RecyclerView. `newInstance` stores the tab's
 * scheme in the arguments under "originUrl". `onLoadDataSuccess` turns each loaded card group into
 * items via `CardItemFactory` and gives every `Card160Item` a refresh action that calls `loadData`
 * again. A refresh replaces both `getItemList` and `originData`. A later page replaces
 * `getItemList` with only the new items, while `originData` keeps accumulating. An EventBus event
 * of type 10030 clears the list and the cursor, then reloads.
 */
package com.zendemex.ws.ui.doctor

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import app.consult.prefs.LogUtil
import app.health.card.Card160Item
import app.util.DisplayUtil
import app.card.factory.CardItemFactory
import app.card.factory.GsonUtils
import com.dubmic.basic.recycler.PaddingDecoration
import com.dubmic.basic.recycler.SpacesDecoration
import com.google.gson.Gson
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.base.bean.CommonHeadInfo
import com.zendemex.doctor.base.HealthCardFragment
import com.zendemex.doctor.bean.EventBusBean
import com.zendemex.doctor.data.bean.Card160Bean
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @Description
 *  我的问诊列表
 *
 */
class MyInquiryListFragment(
) : HealthCardFragment() {
    /**
     * Holds every card group received since the last refresh. Refresh resets it, and each later
     * page is appended.
     */
    var originData = ArrayList<CommonCardBean<Any>>()


    private fun initRecyclerView() {
        getRefreshLayout()?.setBackgroundColor(
            ResourcesCompat.getColor(
                resources,
                com.zendemex.base.R.color.color_f5f5f5,
                null
            )
        )
        getRecyclerView()?.apply {
            layoutManager = LinearLayoutManager(requireContext())
            addItemDecoration(PaddingDecoration(LinearLayout.VERTICAL, DisplayUtil.dpToPx(10f), 0))
            addItemDecoration(SpacesDecoration(LinearLayout.VERTICAL, DisplayUtil.dpToPx(10f)))
            // With no item animator, replacing the items does not play change animations.
            itemAnimator = null
            adapter = this@MyInquiryListFragment.getAdapter()
        }
    }

    companion object {
        /**
         * Bundle arguments outlive fragment recreation, so the scheme survives it too.
         */
        fun newInstance(originUrl: String) = MyInquiryListFragment().apply {
            arguments = Bundle().apply {
                putString("originUrl", originUrl)
            }
        }

    }


    override fun createView(v: View) {
        super.createView(v)
        initRecyclerView()
    }

    /**
     * Called when a fragment is first attached to its context.
     * [.onCreate] will be called after this.
     *
     * @param context 调用层上下文
     */
    override fun onAttach(context: Context) {
        // The flag is set ahead of `super.onAttach`, so it is already in place for any work the
        // base class does there.
        setEventBusEnable(true)
        super.onAttach(context)
    }

    /**
     * 收到刷新事件后重新加载列表
     *  @param eventBusBean EventBusBean
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSuccess(eventBusBean: EventBusBean) {
        // Items and cursor are cleared before `loadData`, so the list is fetched again without a
        // paging cursor.
        if (eventBusBean.type == 10030) {
            getItemList().clear()
            setCursor(null)
            loadData()
        }
    }

    /**
     * 加载数据成功的回调
     *
     * @param data 数据
     */
    override fun onLoadDataSuccess(
        data: List<CommonCardBean<Any>>,
        info: CommonHeadInfo?,
        isRefresh: Boolean
    ) {
        // Each card's `singleItem` is parsed into `Card160Bean` only to log it as JSON. The parsed
        // bean is not kept.
        data.forEach action@{
            val bean =
                GsonUtils.parseBean<Card160Bean>(it.singleItem, Card160Bean::class.java)
            LogUtil.e("mylog", "data is ${Gson().toJson(bean)}")
        }

        val cardGroup = dealCardGroup(filterList(data))
        // Refresh path: the displayed items and `originData` both start over from this response
        // alone.
        if (isRefresh) {
            getItemList().clear()
            originData.clear()
            originData.addAll(cardGroup)
            getItemList().addAll(
                CardItemFactory.createCardItems(
                    cardGroup,
                    "我的问诊"
                )
            )
            // Only `Card160Item` entries get actions. Their click action does nothing, and their
            // refresh action reloads the list.
            getItemList().forEach {
                when (it) {
                    is Card160Item -> {
                        it.setClickItemAction {
                            /*点击无需额外处理*/
                        }
                        it.setRefreshAction {
                            loadData()
                        }
                    }
                }
            }

            getAdapter().setItems(getItemList(), true, true)
            return
        }
        val list= CardItemFactory.createCardItems(
            cardGroup,
            "我的问诊"
        )
        list.forEach {
            when (it) {
                is Card160Item -> {
                    it.setClickItemAction {
                        /*点击无需额外处理*/
                    }
                    it.setRefreshAction {
                        loadData()
                    }
                }
            }
        }
        // For example, a first page of 10 groups followed by a second page of 5 leaves 5 items
        // here, but 15 groups in `originData`.
        getItemList().clear()
        getItemList().addAll(list)

        originData.addAll(cardGroup)
        getAdapter().setItems(getItemList(), true, false)


    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
