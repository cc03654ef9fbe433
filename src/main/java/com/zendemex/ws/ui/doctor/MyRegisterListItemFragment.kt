/*
 * Shows one status tab of registrations as a card list with pull-to-refresh and load-more.
 * loadData flags a request and asks RegisterViewModel for a page by status and cursor. The
 * cardBean observer clears the flag, filters out empty cards, expands card groups and builds
 * adapter items. When the first page is empty, it shows a placeholder instead. Each page's cursor
 * and hasMore flag drive the next request, and the two listener classes read mLoading and reset
 * the cursor.
 */
package com.zendemex.ws.ui.doctor

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.card.factory.CardItemFactory
import app.card.factory.GsonUtils
import app.config.AppConfig
import app.consult.prefs.LogUtil
import app.health.card.Card160Item
import app.home.item.EmptyItem
import app.util.DisplayUtil
import app.util.ResourceUtil
import com.dubmic.basic.recycler.PaddingDecoration
import com.google.gson.Gson
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.base.bean.CommonHeadInfo
import com.zendemex.base.bean.CommonPageBean
import com.zendemex.doctor.data.bean.Card160Bean
import com.zendemex.doctor.data.bean.EmptyBean
import com.zendemex.doctor.health_ui.base.HealthRefreshFragment
import com.zendemex.ws.ui.doctor.vm.RegisterViewModel

class MyRegisterListItemFragment : HealthRefreshFragment<RegisterViewModel>() {

    /**
     * Read lazily on first use of mStatus; requireArguments throws if the fragment has no
     * arguments, and a missing key yields status 2.
     */
    private val statusLazy = lazy {
        requireArguments().getInt("key_status", 2)
    }

    /**
     * True from loadData until the next cardBean emission; LoadMoreListener ends a pull-up
     * immediately while it is set.
     */
    var mLoading = false


    companion object {
        const val KEY_STATUS = "key_status"

        /**
         * Stores the status under KEY_STATUS, the same key statusLazy reads back.
         */
        fun newInstance(status: Int): MyRegisterListItemFragment {
            return MyRegisterListItemFragment().apply {
                arguments = Bundle().apply {
                    putInt(KEY_STATUS, status)
                }
            }
        }
    }


    override fun createView(view: View) {
        initRecyclerView()
    }

    private fun initRecyclerView() {
        getRecyclerView()?.let {
            it.setBackgroundColor(ResourceUtil.getColor(com.zendemex.base.R.color.color_f5f5f5))
            it.layoutManager = LinearLayoutManager(requireContext())
            it.addItemDecoration(PaddingDecoration(RecyclerView.VERTICAL, DisplayUtil.dpToPx(10F), 0))
            it.adapter = getAdapter()
            getAdapter().setItems(getItemList(), true, true)
        }
        getRefreshLayout()?.let {
            it.setOnRefreshListener(
                RefreshListener(it, this)
            )
            it.setOnLoadMoreListener(
                LoadMoreListener(it, this)
            )
        }
    }

    override fun initData() {}


    /**
     * The flag is set before the request so that a pull-up arriving before the response is ended
     * without a second request.
     */
    override fun loadData() {
        mLoading = true
        getViewModel().getRegisterList(mStatus, getCursor())
    }

    /**
     * Drops CODE_106 cards, then drops any card whose item is an empty List or Map, or whose item
     * and singleItem are both null; order is kept. For example, item = emptyList() is dropped,
     * item = null with a singleItem set is kept, and item = "x" is kept because it is neither a
     * List nor a Map.
     */
    private fun filterList(list: List<CommonCardBean<Any>>): List<CommonCardBean<Any>> {
         val listFilterBanner = ArrayList<CommonCardBean<Any>>()
        list.forEach {
            if (it.cardType != AppConfig.StatusCodes.CODE_106) {
                listFilterBanner.add(it)
            }
        }
        val listFilterEmpty = ArrayList<CommonCardBean<Any>>()
        listFilterBanner.forEach {
            val itIsEmpty = it.item ?: it.singleItem
            if (it.item?.takeIf { it is List<*> || it is Map<*, *> } != null || itIsEmpty == null) {
                when (it.item) {
                    is List<*> -> {
                        if (it.item?.takeIf { list -> (list as List<*>).isNotEmpty() } == null) {
                            return@forEach
                        }
                    }
                    is Map<*, *> -> {
                        if (it.item?.takeIf { map -> (map as Map<*, *>).isNotEmpty() } == null) {
                            return@forEach
                        }
                    }
                    else -> {
                        // Reached only when item and singleItem are both null, so this branch
                        // always skips the card.
                        if (it.item == null) {
                            return@forEach
                        }
                    }
                }
            }
            listFilterEmpty.add(it)
        }
        return listFilterEmpty
    }

    /**
     * 处理CARD_GROUP类型
     */
    private fun dealCardGroup(list: List<CommonCardBean<Any>>): List<CommonCardBean<Any>> {
        // A CODE_999 card becomes a CODE_1000 header, added only when it has a title or button,
        // followed by its cardGroup children; other cards pass through. A group with a title and
        // two children yields three entries, while one with neither and a null cardGroup yields
        // none.
        val listNew = ArrayList<CommonCardBean<Any>>()
        list.forEach {
            if (it.cardType == AppConfig.StatusCodes.CODE_999) {
                if (!it.title.isNullOrEmpty() || it.button != null) {//判断是需要一个头
                    val header = CommonCardBean<Any>()
                    header.cardType = AppConfig.StatusCodes.CODE_1000
                    header.button = it.button
                    header.title = it.title
                    listNew.add(header)
                }
                it.cardGroup?.forEach { groupOne ->
                    listNew.add(groupOne)
                }

            } else {
                listNew.add(it)
            }
        }
        return listNew
    }

    private fun onLoadDataSuccess(
        list: List<CommonCardBean<Any>>,
        headerInfo: CommonHeadInfo?,
        erasure: Boolean
    ) {

        list.forEach {

            val data = GsonUtils.parseBean(
                it.singleItem,
                Card160Bean::class.java
            )

            LogUtil.e("mylog","data is ${Gson().toJson(data)}")

        }

        // Filtering runs before group expansion, so children inside a CODE_999 group are not
        // filtered.
        val jsonList = filterList(list = list)
        val newListAddGroup = dealCardGroup(jsonList)
        // erasure is true for a first page; both branches build the same items and differ only in
        // the last flag passed to setItems.
        if (!erasure) {
            val items =
                CardItemFactory.createCardItems(newListAddGroup, from = "我的挂号")
            items.forEach {
                if (it is Card160Item) {
                    it.setClickItemAction {

                    }
                    // loadData here uses the cursor current when the action fires, which by then
                    // is the one stored after this page.
                    it.setRefreshAction {
                        loadData()
                    }
                }
            }
            getItemList().clear()
            getItemList().addAll(items)
            getAdapter().setItems(getItemList(), true, false)
        } else {
            val items =
                CardItemFactory.createCardItems(newListAddGroup, from = "我的挂号")
            items.forEach {
                if (it is Card160Item) {
                    it.setClickItemAction {

                    }
                    it.setRefreshAction {
                        loadData()
                    }
                }
            }
            getItemList().clear()
            getItemList().addAll(items)
            getAdapter().setItems(getItemList(), true, true)
        }
    }

    private fun onLoadDataFailure() {
        // Only a first-page empty response swaps the list for a single placeholder; an empty later
        // page leaves the shown items alone.
        if (getCursor() == null) {
            getItemList().clear()
            getItemList().add(
                EmptyItem(
                    EmptyBean(
                        title = "暂无数据",
                        icon = com.zendemex.doctor.R.drawable.icon_chat_no_internet
                    )
                )
            )
            getAdapter().setItems(getItemList(), true, true)
        }
    }

    override fun initViewModelAction() {
        super.initViewModelAction()

        getViewModel().cardBean.observe(this, object : Observer<CommonPageBean<CommonCardBean<Any>>> {
            override fun onChanged(commonPageBean: CommonPageBean<CommonCardBean<Any>>?) {
                // Cleared on every emission, empty or not, so that load-more is not blocked after
                // an empty page.
                mLoading = false
                if (commonPageBean?.data.isNullOrEmpty()) {
                    if (getCursor() == null) {
                        getRefreshLayout()?.setEnableLoadMore(false)
                        onLoadDataFailure()
                    }
                } else {
                    loadingLayout?.dismiss()
                    commonPageBean?.let {
                        // The null-cursor check runs before setCursor, so it reflects the cursor
                        // of the request rather than the cursor of this page.
                        onLoadDataSuccess(it.data, it.headInfo, getCursor() == null)
                        setCursor(it.cursor)
                        setHasMore(it.hasMore)
                    }
                }
            }
        })

        getViewModel().loading.observe(this, object : Observer<Boolean> {
            // Ends both the refresh and load-more animations once the view model reports it is no
            // longer loading.
            override fun onChanged(b: Boolean) {
                if (!b) {
                    getRefreshLayout()?.finishLoadMore()
                    getRefreshLayout()?.finishRefresh()
                }
            }
        })
    }

    private val mStatus: Int get() = statusLazy.value

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
