/*
 * Shows one status's list of the user's consult services and turns each card's actions into
 * ViewModel update or delete calls. The status comes from the fragment arguments set by
 * newInstance. LiveData observers registered in initViewModelAction drive the screen. A list
 * result replaces the items when the cursor is null and appends them otherwise. Notices open a
 * dialog, and a reload signal fetches the first page again. Every card action and the add button
 * first call showWaitInterviewDialog, which stops the action while the stored onboarding record is
 * not in its final state.
 */
package com.zendemex.ws.ui.service

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dubmic.basic.cache.UserDefaults
import com.dubmic.basic.gson.GsonUtil
import com.dubmic.basic.recycler.PaddingDecoration
import com.dubmic.basic.recycler.SpacesDecoration
import com.dubmic.basic.utils.UIUtils
import com.zendemex.base.utils.ClickGuard
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.SpWaitInterviewBean
import app.card.factory.CardItemFactory
import com.zendemex.doctor.data.bean.EmptyBean
import app.consult.dialog.AlertDialog2
import com.zendemex.doctor.dialog.MusicDeleteDialog as ConfirmDialog2
import app.consult.dialog.WaitInterviewDialog
import com.zendemex.doctor.health_ui.base.HealthRefreshFragment
import app.home.item.EmptyItem
import app.util.DisplayUtil
import app.util.ResourceUtil
import com.zendemex.ws.bean.MyConsultServiceParser
import app.consult.service.ui.ConsultServiceDataItem as MyConsultServiceDataItem

class MyConsultServiceListFragment : HealthRefreshFragment<EditServiceViewModel>() {

    /**
     * Falls back to 1 when no argument was passed. Status 1 is the only value that changes
     * behaviour: shelf changes then need confirmation, and setBottomSize draws the add button only
     * then.
     */
    private val status: Int by lazy {
        requireArguments().getInt("status", 1)
    }

    /**
     * Kept after first creation, so later blocked taps show this same instance again instead of
     * building a new dialog each time.
     */
    private var waitInterviewDialog: WaitInterviewDialog? = null

    override fun initViewModelAction() {
        super.initViewModelAction()

        getViewModel().loading.observe(this, Observer {
            if (it) {
                loadingLayout?.showLoading()
            } else {
                loadingLayout?.dismiss()
            }
        })

        // Both are finished because the observer does not know which gesture, if any, started the
        // request.
        getViewModel().getRefreshFinished().observe(this, Observer {
            // 刷新处理逻辑
            getRefreshLayout()?.finishLoadMore()
            getRefreshLayout()?.finishRefresh()
        })

        getViewModel().getNoticeMessage().observe(this, Observer {
            if (!it.isNullOrBlank()) {
                // Confirming stores first_add_service as false. After that the add button opens
                // EditServiceActivity directly instead of calling addService.
                val dialog = AlertDialog2(requireActivity(), "温馨提示", it, "确定", false)
                dialog.setOnConfirmListener {
                    // 仅仅标记为非首次添加
                    UserDefaults.getInstance().setValue("first_add_service", false)
                }
                dialog.show()
            }
        })

        getViewModel().getServiceListData().observe(this, Observer { t ->
            if (t != null) {
                // The paging flag is updated before the emptiness check, so an empty page still
                // records whether more exists.
                setHasMore(t.hasMore)
                val data: List<MyConsultServiceParser>? = t.list
                // An empty page reports a count of 0 to the activity. setEmptyView only swaps in
                // the placeholder when the cursor is null, so an empty later page keeps the items
                // already shown.
                if (data.isNullOrEmpty()) {
                    (requireActivity() as MyConsultServiceListActivity).setTitleSize(status, 0)
                    setEmptyView()
                } else {
                    // 转换为数据实体
                    (requireActivity() as MyConsultServiceListActivity).setTitleSize(
                        status,
                        data.size
                    )
                    // The factory's output is not limited to service cards, so only
                    // MyConsultServiceDataItem instances get the click listener below.
                    val items = CardItemFactory.createItemsForType(
                        data,
                        "我的服务",
                        "non_card_my_service"
                    )

                    items.forEach {
                        if (it is MyConsultServiceDataItem) {
                            it.setOnItemChildClick(object :
                                MyConsultServiceDataItem.OnItemChildClickListener {
                                override fun onDetailClick(
                                    serviceId: Long,
                                    isRecommendDoctor: Boolean
                                ) {
                                    // Every handler in this listener returns early when the
                                    // wait-interview dialog was shown, so no request is sent.
                                    if (showWaitInterviewDialog()) {
                                        return
                                    }
                                    // Recommended counsellors only get an information dialog.
                                    // Otherwise a status-1 list asks to delist first: confirming
                                    // calls updateService with type 0, and other lists open the
                                    // editor directly.
                                    if (isRecommendDoctor){
                                        val alertDialog = AlertDialog2(
                                            requireActivity(),
                                            "",
                                            "你已成为平台推荐咨询师\n推广时间内暂不支持修改服务",
                                            "我知道了",
                                            true
                                        )
                                        alertDialog.show()
                                    } else{
                                        if (status == 1) {
                                            val tipDialog = ConfirmDialog2(
                                                requireActivity(),
                                                "编辑服务请先下架", "取消", "下架", 16F
                                            )
                                            tipDialog.show()
                                            tipDialog.setOnConfirmListener {
                                                // Each updateService call in this listener sets only
                                                // the value it changes and passes -1 for the other
                                                // positions.
                                                getViewModel().updateService(serviceId, 0, -1, -1)
                                            }
                                        } else {
                                            EditServiceActivity.start(requireActivity(), serviceId)
                                        }
                                    }
                                }

                                override fun onStatusChange(serviceId: Long, top: Int) {
                                    if (showWaitInterviewDialog()) {
                                        return
                                    }
                                    // Here the top flag goes in the third position; the type and
                                    // order positions stay -1.
                                    getViewModel().updateService(serviceId, -1, top, -1)
                                }

                                override fun onShelfClick(
                                    serviceId: Long,
                                    type1: Int,
                                    isRecommendDoctor: Boolean
                                ) {
                                    if (showWaitInterviewDialog()) {
                                        return
                                    }
                                    // Only status 1 asks for confirmation, and recommended
                                    // counsellors are refused there. Other statuses send the shelf
                                    // change at once with the card's type1.
                                    if (status == 1) {
                                        if (isRecommendDoctor){
                                            val alertDialog = AlertDialog2(
                                                requireActivity(),
                                                "",
                                                "你已成为平台推荐咨询师\n推广时间内暂不支持修改服务",
                                                "我知道了",
                                                true
                                            )
                                            alertDialog.show()
                                        } else{
                                            val tipDialog = ConfirmDialog2(
                                                requireActivity(),
                                                "确认服务下架？", 16F
                                            )
                                            tipDialog.show()
                                            tipDialog.setOnConfirmListener {
                                                getViewModel().updateService(serviceId, type1, -1, -1)
                                            }
                                        }
                                    } else {
                                        getViewModel().updateService(serviceId, type1, -1, -1)
                                    }
                                }

                                override fun onMoveItem(
                                    serviceId: Long,
                                    listOrder: Int,
                                    targetServiceId: Long,
                                    targetListOrder: Int
                                ) {
                                    if (showWaitInterviewDialog()) {
                                        return
                                    }
                                    // A move sends both the moved service's order and the target
                                    // service and its order, so the ViewModel gets the whole pair.
                                    getViewModel().updateService(serviceId, -1, -1, listOrder, targetServiceId, targetListOrder)
                                }

                                override fun onDeleteClick(serviceId: Long) {
                                    if (showWaitInterviewDialog()) {
                                        return
                                    }
                                    // Deletion always asks for confirmation, whatever the status.
                                    val tipDialog = ConfirmDialog2(
                                        requireActivity(),
                                        "确认服务删除？", 16F
                                    )
                                    tipDialog.show()
                                    tipDialog.setOnConfirmListener {
                                        getViewModel().deleteService(serviceId)
                                    }
                                }
                            })
                        }
                    }
                    // 设置数据
                    if (getCursor() == null) {
                        getItemList().clear()
                        getItemList().addAll(items)
                        getAdapter().setItems(getItemList(), true, true)
                    } else {
                        getItemList().addAll(items)
                        getAdapter().addItems(items, true)
                    }

                    // Stored only after the items are placed, so the next result for this fragment
                    // is treated as a following page.
                    setCursor(t.cursor)
                }

            } else {
                // A null result is handled the same as an empty list, except that the activity's
                // title count is not updated.
                setEmptyView()
            }
        })
        getViewModel().getCloseHintState().observe(this, Observer {
            if (it) {
                (requireActivity() as MyConsultServiceListActivity).closeChatHintView()
            }
        })

        // A reload starts from the first page again, replacing the current items.
        getViewModel().getReloadState().observe(this, Observer {
            if (it) {
                getListData()
            }
        })
    }

    override fun createView(v: View) {
        initRefresh()
        initRecyclerView()
    }

    private fun getListData() {
        // Must come before the load so that the observer replaces the list instead of appending to
        // it.
        setCursor(null)
        getViewModel().loadServiceList(status.toString())
    }

    private fun initRecyclerView() {
        getRecyclerView()?.let {
            it.setBackgroundColor(ResourceUtil.getColor(com.zendemex.base.R.color.color_f5f5f5))
            it.layoutManager = LinearLayoutManager(requireContext())
            // Adds 5dp of padding and 5dp spacing between items, both vertical.
            it.addItemDecoration(
                PaddingDecoration(
                    RecyclerView.VERTICAL,
                    DisplayUtil.dpToPx(5f),
                    0
                )
            )
            it.addItemDecoration(
                SpacesDecoration(
                    RecyclerView.VERTICAL,
                    DisplayUtil.dpToPx(5f)
                )
            )
            it.adapter = getAdapter()
            // Puts back any items still held in getItemList, for example when the view is created
            // again.
            getAdapter().addItems(getItemList(), true)
        }
    }

    private fun initRefresh() {
        // With both gestures disabled, the list only loads through loadData and the reload signal.
        getRefreshLayout()?.setEnableLoadMore(false)
        getRefreshLayout()?.setEnableRefresh(false)
    }

    override fun initData() {

    }

    /**
     * The first fetch happens here rather than in initData.
     */
    override fun loadData() {
        getListData()
    }

    private fun setEmptyView() {
        // The background turns white whether or not the placeholder is added.
        getRecyclerView()?.setBackgroundColor(ResourceUtil.getColor(com.zendemex.base.R.color.white))
        if (getCursor() == null) {
            getItemList().clear()
            getItemList().add(EmptyItem(EmptyBean("暂无数据", R.drawable.icon_chat_no_internet)))
            getAdapter().setItems(getItemList(), true, true)
        }
    }

    /**
     * Rebuilds the bottom area for a limit of 5 services. For example, size 3 shows "(2)" on the
     * strong background and can be clicked. Size 5 shows "(0)" on the pale background and cannot
     * be clicked.
     */
    fun setBottomSize(size: Int) {
        getBottomLayout()?.removeAllViews()
        if (status == 1) {
            val layoutParams =
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    UIUtils.dp2px(requireActivity(), 45f).toInt()
                )
            layoutParams.gravity = Gravity.CENTER
            layoutParams.setMargins(
                DisplayUtil.dpToPx(14f),
                DisplayUtil.dpToPx(10f),
                DisplayUtil.dpToPx(14f),
                DisplayUtil.dpToPx(10f)
            )
            val addServiceButton = TextView(requireActivity())
            addServiceButton.setTextColor(Color.parseColor("#ffffff"))
            addServiceButton.setBackgroundResource(if (size < 5) R.drawable.shape_b582ff_r25 else R.drawable.shape_e9d9ff_r25)
            addServiceButton.text = "添加服务 (${5 - size})"
            addServiceButton.textSize = 16f
            addServiceButton.gravity = Gravity.CENTER
            addServiceButton.setOnClickListener {
                // Read before the wait-interview check, with true as the default when nothing is
                // stored yet.
                val isFirstAdd = UserDefaults.getInstance().getValue("first_add_service", true)
                if (showWaitInterviewDialog()) {
                    return@setOnClickListener
                }
                // On the first add, addService runs behind ClickGuard so rapid taps do not send
                // repeated requests. Afterwards the editor opens with service id 0.
                if (isFirstAdd) {
                    if (ClickGuard.canClick()) {
                        getViewModel().addService()
                    }
                } else {
                    EditServiceActivity.start(requireActivity(), 0)
                }
            }
            // setOnClickListener makes the view clickable again, so this comes after it
            addServiceButton.isClickable = size < 5
            getBottomLayout()?.addView(
                addServiceButton,
                layoutParams
            )
        }
    }

    /**
     * 接入状态弹窗
     */
    private fun showWaitInterviewDialog(): Boolean {
        // True means the caller must stop. It stays false when no record is stored, so the action
        // goes ahead.
        var result = false
        // An empty value or the literal text "null" is treated as no record, so nothing is parsed.
        val value = UserDefaults.getInstance().getValue("wait_interview", "")
        val response: SpWaitInterviewBean? = if (value.isNullOrEmpty() || value == "null") null
        else GsonUtil.createGson().fromJson(value, WaitInterviewTypeToken().type)
        response?.let {
            // Only applyStep 3 together with status 1 lets the action through. For example,
            // applyStep 2 with status 1 blocks it and shows the dialog.
            if (!(it.applyStep == 3 && it.status == 1)) {
                result = true
                // Missing tips or WeChat code fall back to the built-in text and code.
                val content = it.wxTips
                    ?: "咨询师您好，请完善您的专业信息，添加示例咨询师助理微信#，等待入驻面试通过后可开通时间服务功能。"
                val wxCode = it.wxCode ?: "assistant_wx_demo"
                // The content and code are fixed when the dialog is first created. Later calls
                // re-show that instance without reading the new values.
                if (waitInterviewDialog == null) {
                    waitInterviewDialog = WaitInterviewDialog(requireActivity(), content, wxCode)
                    waitInterviewDialog?.show()
                }else {
                    waitInterviewDialog?.show()
                }
            }
        }
        return result
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Puts the status into the arguments that the lazy status property reads.
         */
        fun newInstance(status: Int): MyConsultServiceListFragment {
            val myConsultServiceListFragment = MyConsultServiceListFragment()
            val bundle = Bundle()
            bundle.putInt("status", status)
            myConsultServiceListFragment.arguments = bundle
            return myConsultServiceListFragment
        }
    }
}
