/*
 * Shows a paged list of case cards and a filter panel that sits on top of the host activity. Card
 * data arrives in onLoadDataSuccess and becomes display items, each preceded by a spacer line. A
 * refresh rebuilds the whole list, while a later page is added to the end. The view model is
 * created in onAttach, and the null-safe calls elsewhere do nothing until then. Filter data loaded
 * in loadSelfTask is stored by the observer, and addFilterView needs it. Event bus events either
 * finish the activity or reset paging and reload.
 */
package com.zendemex.ws.ui.me.visitor.list

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.base.bean.CommonHeadInfo
import com.zendemex.doctor.base.HealthCardFragment
import com.zendemex.doctor.bean.RecordFilterBean
import com.zendemex.doctor.data.bean.Card303Bean
import com.zendemex.doctor.data.bean.LineBean
import com.zendemex.doctor.health_ui.item.HealthDataItem
import com.zendemex.ws.ui.me.visitor.vm.MyIncomeVisitorViewModel
import com.zendemex.ws.ui.me.visitor.widget.RecordFilterView
import app.card.factory.CardItemFactory
import app.card.factory.GsonUtils
import com.zendemex.doctor.event.AddCaseRecordSuccessEvent
import com.zendemex.doctor.event.CloseLastCaseListEvent
import app.health.card.Card303DataItem
import app.home.item.LineItem
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyCaseListFragment : HealthCardFragment() {

    companion object {
        fun newInstance(originUrl: String): MyCaseListFragment = MyCaseListFragment().also {
            val bundle = Bundle()
            bundle.putString("originUrl", originUrl)
            it.arguments = bundle
        }
    }
    // 关闭 webView
    private var closeWeb = false
    // 关闭上一个用户病例列表
    private var closeLastCaseList = false

    private var visitorViewModel: MyIncomeVisitorViewModel? = null
    private var rootView: FrameLayout? = null
    private var recordFilterBean: RecordFilterBean? = null
    private var recordFilterView: RecordFilterView? = null
    private var filterMap: HashMap<String, String>? = null

    override fun getSelfArgument() {
        super.getSelfArgument()
        closeWeb = getObjectParameters("closeWeb", false)
        closeLastCaseList = getObjectParameters("closeLastFileListPage", false)
    }

    override fun initViewModelAction() {
        super.initViewModelAction()
        visitorViewModel?.getRecordFilterData()?.observe(this, Observer {
            recordFilterBean = it
        })
    }

    override fun onAttach(context: Context) {
        // Both flags are set before super.onAttach runs, so they are already in place when the
        // base class attaches.
        setNeedHeader(true)
        setEventBusEnable(true)
        super.onAttach(context)
        // The null check keeps the existing view model if the fragment is attached again.
        if (visitorViewModel == null) {
            //获取visitorViewModel
            visitorViewModel = ViewModelProvider(this).get(MyIncomeVisitorViewModel::class.java)
        }
    }

    override fun onLoadDataSuccess(
        cardList: List<CommonCardBean<Any>>,
        headInfo: CommonHeadInfo?,
        refresh: Boolean
    ) {
        super.onLoadDataSuccess(cardList, headInfo, refresh)
        var data: List<CommonCardBean<Any>> = filterList(cardList)
        data = dealCardGroup(data)
        // The header title is pushed only when the host is a MyCaseListActivity; any other host
        // ignores headInfo here.
        if (headInfo != null) {
            if (activity != null) {
                if (activity is MyCaseListActivity) {
                    (activity as MyCaseListActivity).setLocalTitle(headInfo.titleTop)
                }
            }
        }

        // On refresh the held list is cleared and rebuilt, with a 10f spacer LineItem before every
        // card item, so three cards give six entries.
        if (refresh) {
            getItemList().clear()
            val items = CardItemFactory.createCardItems(data, "个案记录")
            for (item in items) {
                // For a Card303DataItem with a singleItem, the count is parsed from it and passed
                // to the activity. A parse failure is caught and ignored, so building the list
                // goes on.
                if (item is Card303DataItem) {
                    if (item.mData != null && item.mData?.singleItem != null) {
                        try {
                            val bean = GsonUtils.parseBean(
                                (item.mData as CommonCardBean<Any>).singleItem,
                                Card303Bean::class.java
                            )
                            (activity as? MyCaseListActivity)?.setCount(bean.count)
                        } catch (e: Throwable) {
                        }
                    }
                }
                getItemList().add(LineItem(LineBean(0f, 0f, 0f, 0f, 10f, 0)))
                getItemList().add(item)
            }
            // setItems swaps the adapter's content for the full rebuilt list.
            getAdapter().setItems(getItemList(), true, true)
        } else {
            // For a later page, each spacer and card goes into both the held list and newItems as
            // separate instances.
            val items = CardItemFactory.createCardItems(data, "个案记录")
            val newItems = mutableListOf<HealthDataItem<*, *>>()
            for (item in items) {
                getItemList().add(LineItem(LineBean(0f, 0f, 0f, 0f, 10f, 0)))
                newItems.add(LineItem(LineBean(0f, 0f, 0f, 0f, 10f, 0)))
                getItemList().add(item)
                newItems.add(item)
            }
            // getItemList() keeps the whole accumulated list, but only the newly built entries
            // are handed to the adapter.
            getAdapter().addItems(newItems, true)
        }
    }

    private fun initRecyclerView() {
        getContentLayout()?.setBackgroundColor(
            ResourcesCompat.getColor(
                resources,
                com.zendemex.base.R.color.color_f5f5f5, null
            )
        )
        getRecyclerView()?.apply {
            layoutManager = LinearLayoutManager(requireContext())
            // Item animations are turned off for this list.
            itemAnimator = null
            adapter = this@MyCaseListFragment.getAdapter()
        }
    }

    fun addFilterView() {
        // Nothing happens until the filter data has arrived. The first call creates the panel and
        // adds it to the content root, and later calls only make it visible again.
        if (activity == null) return
        if (recordFilterBean == null) return
        rootView?.let { root ->
            if (recordFilterView == null) {
                recordFilterView = RecordFilterView(requireContext())
                // The callback keeps the raw map, removes blank and "null" values, and reloads
                // from scratch. For example, {a="1", b="", c="null"} sends only {a="1"}.
                recordFilterView?.setData(recordFilterBean!!) {
                    filterMap = it
                    // 过滤掉空值和 "null" 的筛选项
                    val params = filterMap!!
                        .filter { entry -> entry.value.isNotEmpty() }
                        .filter { entry -> entry.value != "null" }
                    loadCardData(true, params)
                }
                root.addView(recordFilterView)
            } else {
                recordFilterView?.visibility = View.VISIBLE
            }
        }
    }

    override fun createView(v: View) {
        super.createView(v)
        // rootView is the activity's content frame, so the filter panel is added there and not
        // into the fragment's own layout.
        if (rootView == null) {
            rootView = activity?.findViewById(android.R.id.content)
        }
        initRecyclerView()
    }

    override fun loadSelfTask() {
        super.loadSelfTask()
        visitorViewModel?.loadRecordFilter()
    }

    /**
     * 内部处理手机的back键
     */
    fun onBackPress() {
        // Back hides the filter panel if it is showing. It finishes the activity only when there
        // is no panel or the panel is already gone.
        if (recordFilterView == null || recordFilterView?.visibility == View.GONE) {
            requireActivity().finish()
        } else {
            recordFilterView?.visibility = View.GONE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCloseLastCaseListEvent(event: CloseLastCaseListEvent) {
        activity?.finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddCaseRecordSuccessEvent(event: AddCaseRecordSuccessEvent) {
        // The cursor is cleared before the reload, and load-more is turned back on after it, so
        // paging starts over after a record is added.
        setCursor(null)
        loadCardData(true)
        setCanLoadMore(true)
    }

}
