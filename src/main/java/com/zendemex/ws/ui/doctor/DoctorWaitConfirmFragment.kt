/*
 * Shows the current doctor's paged list of items waiting for confirmation, with pull-to-refresh,
 * load-more and an empty state. Every request goes through getListData, which sends the cursor and
 * doctorId to DoctorViewModel.loadWaitConfirmList. The observer on getWaitConfirmList then builds
 * the list items. The cursor is the shared state: null means the next response is a first page and
 * replaces the list, while any other value means the response is appended. An EventBus event can
 * reset the cursor and reload. getRequestFinished stops both refresh indicators after each
 * request.
 */
package com.zendemex.ws.ui.doctor

import android.content.Context
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.card.factory.CardItemFactory
import app.home.item.EmptyItem
import app.util.DisplayUtil
import app.util.ResourceUtil
import com.dubmic.basic.recycler.PaddingDecoration
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.zendemex.base.R
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.bean.EventBusBean
import com.zendemex.doctor.data.bean.EmptyBean
import com.zendemex.doctor.health_ui.base.HealthRefreshFragment
import com.zendemex.ws.ui.doctor.vm.DoctorViewModel
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DoctorWaitConfirmFragment : HealthRefreshFragment<DoctorViewModel>() {

    override fun loadData() {
    }

    override fun onAttach(context: Context) {
        //注册eventbus
        setEventBusEnable(true)
        super.onAttach(context)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initData() {
        getListData()
    }

    override fun createView(v: View) {
        initRefresh()
        initRecyclerView()
    }

    override fun initViewModelAction() {
        super.initViewModelAction()

        getViewModel().loading.observe(this, Observer {
            if(it){
                //加载中
                loadingLayout?.showLoading()
            }else{
                //加载完成
                loadingLayout?.dismiss()
            }
        })

        // Both indicators are finished on every signal, so it does not matter which gesture
        // started the request.
        getViewModel().getRequestFinished().observe(this, Observer {
            getRefreshLayout()?.finishLoadMore()
            getRefreshLayout()?.finishRefresh()
        })
        getViewModel().getWaitConfirmList().observe(this, Observer {
            // A null response and a response with no data both go to setEmptyView, which only
            // changes the list when the cursor is still null.
            if(it!=null){//处理界面逻辑
                //是否还有更多数据
                setHasMore(it.hasMore)
                if(!it.data.isNullOrEmpty()){
                    //生成列表的数据
                    val listData = CardItemFactory.createItemsForType(it.data, "待确认列表", "non_card_doctor_home_one_day_schedule")
                    // A null cursor marks a first page, after a refresh, the initial load or the
                    // reset event, so all items are replaced. Otherwise only the new items go to
                    // the adapter.
                    if(getCursor()==null){
                        getItemList().clear()
                        getItemList().addAll(listData)
                        getAdapter().setItems(getItemList(), true, true)
                    }else{
                        getItemList().addAll(listData)
                        getAdapter().addItems(listData, true)
                    }
                    // The cursor moves forward only when a page actually had data.
                    setCursor(it.cursor)
                }else{
                    setEmptyView()
                }
            }else{
                setEmptyView()
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSuccess(eventBusBean: EventBusBean) {
        // Event type 10028 clears the items and the cursor and then requests a fresh first page.
        if(eventBusBean.type == 10028){ //刷新待确认列表
            getItemList().clear()
            setCursor(null)
            getListData()
        }
    }

    companion object {
        fun newInstance(): DoctorWaitConfirmFragment {
            val fragment = DoctorWaitConfirmFragment()
            return fragment
        }

    }

    private fun initRecyclerView() {
        getRecyclerView()?.apply {
            setBackgroundColor(ResourceUtil.getColor(R.color.color_f5f5f5))
            layoutManager = LinearLayoutManager(requireContext())
            addItemDecoration(
                PaddingDecoration(
                    RecyclerView.VERTICAL,
                    DisplayUtil.dpToPx(10f),
                    0
                )
            )
            // Items already held in getItemList are handed to the new adapter at once rather than
            // waiting for the next response.
            adapter = this@DoctorWaitConfirmFragment.getAdapter()
            this@DoctorWaitConfirmFragment.getAdapter().addItems(getItemList(), true)
        }
    }

    private fun initRefresh() {
        getRefreshLayout()?.apply {
            setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(it: RefreshLayout) {
                    // Clearing the cursor makes the observer replace the list. Load-more is turned
                    // back on because the load-more listener may have disabled it at the end of an
                    // earlier list.
                    setCursor(null)
                    getRefreshLayout()?.setEnableLoadMore(true)
                    getListData()
                }
            })
        }

        getRefreshLayout()?.apply {
            setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore(it: RefreshLayout) {
                    if (hasMoreData()) {
                        getListData()
                    } else {
                        getRefreshLayout()?.setEnableLoadMore(false)
                        getRefreshLayout()?.finishLoadMore()
                    }
                }
            })
        }
    }

    private fun setEmptyView() {
        getRecyclerView()?.apply {
            setBackgroundColor(ResourceUtil.getColor(R.color.white))
        }
        // An empty page that comes after real pages leaves the items already shown in place.
        if(getCursor()==null) { //只有在列表第一次走
            getItemList().clear()
            val item = EmptyItem(EmptyBean("暂无数据", com.zendemex.doctor.R.drawable.icon_chat_no_internet))
            getItemList().add(item)
            getAdapter().setItems(getItemList(), true, true)
        }
    }

    private fun getListData() {
        val member = CurrentData.user().memberBean
        var doctorId = member.newDoctorId
        // When doctorId is null, empty or the literal "null", nothing is requested and no list
        // update arrives.
        if (!doctorId.isNullOrEmpty() && doctorId != "null") {
            val map = HashMap<String, Any>()
            //分页请求的数据必须携带
            getCursor()?.apply {
                // The cursor is sent as the text of its Long value, so a cursor of 20 is sent as
                // "20". It is left out on the first page.
                map["cursor"] = toLong().toString()
            }
            map["doctorId"] = doctorId
            getViewModel().loadWaitConfirmList(map)
        }
    }
}
