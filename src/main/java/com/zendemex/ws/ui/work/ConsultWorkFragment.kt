/*
 * Builds a consultant's work home screen as a RecyclerView list of data items, filled in steps by
 * a chain of view-model requests. The consultant info rebuilds the greeting header and then asks
 * for the order list. The order list adds the service and order items and then asks for the
 * calendar. The calendar adds the day strip and the first day's schedule, and picking a day
 * replaces only the schedule item at the end of the list. The receive and appointment switches
 * send change requests, and each result either keeps the new state or puts the view back to the
 * stored one.
 */
package com.zendemex.ws.ui.work

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.dubmic.basic.cache.UserDefaults
import com.dubmic.basic.gson.GsonUtil
import com.dubmic.basic.log.Log
import com.google.gson.reflect.TypeToken
import com.zendemex.base.dao.CurrentData
import com.zendemex.base.utils.ClickGuard
import com.zendemex.base.widget.CustomPopWindow as CommonPopWindow
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.EventBusBean
import com.zendemex.doctor.bean.SpWaitInterviewBean
import app.util.DisplayUtil
import app.util.ResourceUtil
import com.zendemex.doctor.dialog.CompleteInfoDialog
import app.consult.dialog.WaitInterviewDialog
import com.zendemex.doctor.health_ui.base.HealthRefreshFragment
import app.card.factory.TimeUtil
import com.zendemex.ws.adapter.ConsultWorkAdapter
import com.zendemex.ws.bean.ConsultParser
import com.zendemex.ws.bean.ConsultWorkParse
import com.zendemex.ws.bean.DoctorOrderBean
import com.zendemex.ws.bean.ServiceConsultInfoBean
import app.consult.service.ui.ConsultCalendarItem
import com.zendemex.ws.dataitem.ConsultHomeOneDayScheduleDataItem
import com.zendemex.ws.dataitem.ConsultHomeOrderDataItem
import com.zendemex.ws.dataitem.ConsultServiceDataItem
import com.zendemex.ws.dataitem.HomeTopDataItem
import com.zendemex.ws.dataitem.ServiceNumDataItem
import com.zendemex.ws.ui.service.NewAddServiceTimeActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ConsultWorkFragment : HealthRefreshFragment<ConsultWorkViewModel>() {
    /**
     * Last day picked in the calendar, as passed to getOneDayData.
     */
    private var timeStamp: String? = null
    /**
     * Index of the last picked calendar day, passed to the add-time screen; it stays 0 until a day
     * is picked.
     */
    private var position = 0
    private var serviceNumList: List<ServiceConsultInfoBean>? = null
    private var topData: HomeTopDataItem? = null
    private var workCalender: ConsultCalendarItem? = null

    /**
     * Taken from the consultant info; while true, both switch callbacks show the notice dialog
     * instead of sending a change request.
     */
    private var recommendDoctor = false
    /**
     * Stored switch states; callbacks compare against them, switchChangeData receives them as the
     * current values, and settingBean writes them only on success.
     */
    private var appointmentStatus = 0
    private var receive = 0

    /**
     * Created on first use and reused by both switch callbacks.
     */
    private var recommendDoctorDialog: CompleteInfoDialog? = null
    private var waitInterviewDialog: WaitInterviewDialog? = null

    override fun initData() {}

    override fun createView(v: View) {
        initRefresh()
        initRecyclerView()
    }

    /**
     * Clears the whole item list, so it must run first in the chain; every later create method
     * appends after this header.
     */
    private fun createTopData(name: String, authStatus: Int, receive: Int) {
        getItemList().clear()
        val timeStr: String = TimeUtil.getDayPeriod()
        Log.d("mylog", "receive is $receive ---- authStatus is $authStatus")
        topData = HomeTopDataItem("${timeStr}好，${name}咨询师", receive, authStatus)
        // A callback with the unchanged state is ignored, so re-setting the switch view to the
        // same value sends no request.
        topData?.setReceiveBack { status ->
            if (status != this.receive) {
                if (recommendDoctor) {
                    if (recommendDoctorDialog == null) {
                        recommendDoctorDialog = CompleteInfoDialog(
                            requireActivity(),
                            "",
                            "你已成为平台推荐咨询师\n推广时间内暂不支持修改服务",
                            "我知道了",
                            true
                        )
                        recommendDoctorDialog?.show()
                    } else {
                        recommendDoctorDialog?.show()
                    }

                } else {
                    // Type 2 marks the receive switch; the settingBean observer treats any type
                    // other than 1 as receive.
                    getViewModel().switchChangeData(2, status, this.receive, appointmentStatus)
                }
            }
        }
        // Index 0 after the clear keeps the header as the first item.
        getItemList().add(0, topData!!)
    }

    /**
     * Appends the service summary and then the orders; the adapter is not told here and gets the
     * list later, when the schedule item is first appended.
     */
    private fun createWorkOrderData(resultSet: List<DoctorOrderBean>?) {
        val activity = requireActivity()

        val serviceDataItem = ConsultServiceDataItem(activity, serviceNumList)
        getItemList().add(serviceDataItem)

        val workOrderDataItem = ConsultHomeOrderDataItem(activity, resultSet)
        getItemList().add(workOrderDataItem)
    }

    /**
     * Appended directly after the orders item.
     */
    private fun createWaitOrderData() {
        val serviceDataItem = ServiceNumDataItem(requireActivity(), serviceNumList)
        getItemList().add(serviceDataItem)
    }

    /**
     * The caller passes only non-empty lists; the first day is marked selected to match the
     * schedule built from it[0].
     */
    private fun createWorkCalenderData(resultSet: List<ConsultParser>) {
        resultSet[0].hadSelect = true;

        workCalender = ConsultCalendarItem(requireActivity(), appointmentStatus, resultSet)
        // The day result comes back through oneDayServiceTimeList, which swaps the schedule item.
        workCalender?.setEditAction { position, timeStamp ->
            this.position = position
            this.timeStamp = timeStamp
            getViewModel().getOneDayData(timeStamp)
        }

        //接待开关
        workCalender?.setAppointmentActionListener { status ->
            if (status != appointmentStatus) {
                if (recommendDoctor) {
                    if (recommendDoctorDialog == null) {
                        recommendDoctorDialog = CompleteInfoDialog(
                            requireActivity(),
                            "",
                            "你已成为平台推荐咨询师\n推广时间内暂不支持修改服务",
                            "我知道了",
                            true
                        )
                        recommendDoctorDialog?.show()
                    } else {
                        recommendDoctorDialog?.show()
                    }
                } else {
                    // Type 1 marks the appointment switch.
                    getViewModel().switchChangeData(1, status, receive, appointmentStatus)
                }
            }
        }


        // Appended after the service count item, just before the schedule item.
        getItemList().add(workCalender!!)
    }

    /**
     * The schedule item is kept as the last element. With [header, service, orders, count,
     * calendar], the first call appends it as item 6 and resets the adapter; a later day pick
     * finds it last and replaces it in place.
     */
    private fun createOneDayScheduleData(
        resultAM: List<ConsultWorkParse>?,
        resultPM: List<ConsultWorkParse>?, resultNight: List<ConsultWorkParse>?
    ) {
        val activity = requireActivity()
        val oneDayScheduleDataItem =
            ConsultHomeOneDayScheduleDataItem(activity, resultAM, resultPM, resultNight)

        oneDayScheduleDataItem.setOnAdapterChildClickListener(object :
            ConsultWorkAdapter.OnChildClickListener {
            override fun onChildClick(viewType: Int, childView: View, id: Long) {
                // ClickGuard throttles repeated taps, and a pending interview record blocks the
                // popup.
                if (ClickGuard.canClick()) {
                    if (showWaitInterviewDialog()) {
                        return
                    }
                    showPopWindow(viewType, childView, id)
                }
            }
        })
        oneDayScheduleDataItem.setOnAddTimeClickListener {
            if (showWaitInterviewDialog()) {
                return@setOnAddTimeClickListener
            }
            // Opens the add-time screen on the day index from the last calendar pick.
            NewAddServiceTimeActivity.start(requireActivity(), position)
        }
        // Reads the last element, so the list must hold at least the header when this runs.
        if (getItemList()[getItemList().size - 1] is ConsultHomeOneDayScheduleDataItem) {
            getItemList()[getItemList().size - 1] = oneDayScheduleDataItem
            // The adapter keeps its own list, so the slot is replaced there as well before
            // refreshing just that item.
            getAdapter().dataList[getAdapter().dataList.size - 1] = oneDayScheduleDataItem
            getAdapter().refreshItem(oneDayScheduleDataItem)
        } else {
            getItemList().add(oneDayScheduleDataItem)
            getAdapter().setItems(getItemList(), true, true)
        }
    }

    /**
     * 弹窗
     */
    private fun showPopWindow(viewType: Int, v: View, id: Long) {
        // The popup offers two delete options for the clicked id, sent with modes 0 and 1; either
        // click also closes the popup.
        val customPopWindow = CommonPopWindow.Builder(requireActivity())
            .setView(R.layout.pop_work_delete)
            .setBgAlpha(0.9f)
            .enableBgDark(true)
            .build()
        val popView = customPopWindow!!.view
        val viewPop1 = popView.findViewById<TextView>(R.id.more_1)
        val viewPop2 = popView.findViewById<TextView>(R.id.more_2)
        viewPop1.setOnClickListener {
            getViewModel().deleteTimeData(id, 0)
            customPopWindow.dismiss()
        }
        viewPop2.setOnClickListener {
            getViewModel().deleteTimeData(id, 1)
            customPopWindow.dismiss()
        }
        // The view type sets the horizontal offset: 1 moves the popup 50dp left, 2 moves it 25dp
        // left, 3 adds no offset, and any other value never shows it.
        when (viewType) {
            1 -> {
                val offsetX = DisplayUtil.dpToPx(50f)
                customPopWindow.showAsDropDown(v, -offsetX, 0)
            }
            2 -> {
                val offsetX = -DisplayUtil.dpToPx(25f)
                customPopWindow.showAsDropDown(v, offsetX, 0)
            }
            3 -> {
                customPopWindow.showAsDropDown(v, 0, 0)
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Event type 10024 empties the list and restarts the whole load chain.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun onSuccess(eventBusBean: EventBusBean) {
        if (eventBusBean.type == 10024) {
            getItemList().clear()
            getViewModel().getConsultantHomePage(true)
        }
    }


    override fun onAttach(context: Context) {
        // Event delivery is turned on before the base onAttach runs.
        setEventBusEnable(true)
        super.onAttach(context)
    }


    override fun initViewModelAction() {
        super.initViewModelAction()

        // Switches between the loading layout and the content.
        getViewModel().getShowContent().observe(this) { isShowContent ->
            if (isShowContent) {
                loadingLayout?.dismiss()
            } else {
                loadingLayout?.showLoading()
            }
        }

        // Any emission ends both the refresh and the load-more indicators.
        getViewModel().refreshing.observe(this) {
            getRefreshLayout()?.finishLoadMore()
            getRefreshLayout()?.finishRefresh()
        }

        getViewModel().drConsultInfoBean.observe(this) {
            if (it != null) {
                // A consult id already stored on the user is never overwritten.
                if (CurrentData.user().memberBean.consultId.isNullOrEmpty()) {
                    CurrentData.user().memberBean.consultId = it.doctorId.toString()
                }
                // The header is built from it.receive directly, since the field is only updated on
                // the next lines.
                createTopData(it.nickName, it.authStatus, it.receive)
                recommendDoctor = it.isRecommendDoctor
                appointmentStatus = it.appointmentStatus
                receive = it.receive
                serviceNumList = it.services
            } else {
                // A null result still builds an empty header so the chain goes on.
                createTopData("", 0, 0)
            }
            // The next step of the chain runs in both cases.
            getViewModel().getConsultWorkOrderList()
        }

        getViewModel().settingBean.observe(this) {
            //修改成功
            if (it.settingSuccess) {
                if (it.type == 1) {
                    this.appointmentStatus = it.status
                    workCalender?.updateSwitch(it.status)
                } else {
                    this.receive = it.status
                    topData?.setReceiveView(receive)
                }
            } else { //还原状态
                if (it.type == 1) {
                    workCalender?.updateSwitch(appointmentStatus)
                } else {
                    topData?.setReceiveView(receive)
                }
            }
        }

        // Adds the service and order items, then asks for the calendar.
        getViewModel().consultWorkOrderList.observe(this) {
            createWorkOrderData(it)
            createWaitOrderData()
            getViewModel().getCalenderList()
        }

        getViewModel().serviceTimeList.observe(this) {
            // A null or empty calendar adds neither the calendar nor the schedule; the schedule
            // uses the first day's three periods.
            if (it != null && it.isNotEmpty()) {
                createWorkCalenderData(it)
                val am = it[0].amServiceCalendarIntervalResponses
                val pm = it[0].pmServiceCalendarIntervalResponses
                val night = it[0].nightServiceCalendarIntervalResponses
                createOneDayScheduleData(am, pm, night)
            }
        }

        // Only the schedule item is rebuilt, replacing the last list entry.
        getViewModel().oneDayServiceTimeList.observe(this) {
            if (it != null && it.isNotEmpty()) {
                val am = it[0].amServiceCalendarIntervalResponses
                val pm = it[0].pmServiceCalendarIntervalResponses
                val night = it[0].nightServiceCalendarIntervalResponses
                createOneDayScheduleData(am, pm, night)
            }

        }


        // A successful delete reloads the whole page.
        getViewModel().deleteSuccess.observe(this) {
            if (it) {
                loadData()
            }
        }
    }

    /**
     * The first load passes true, while pull-to-refresh sends the same two requests with false.
     */
    override fun loadData() {
        getViewModel().getConsultantHomePage(true)
        getViewModel().checkApplyStatus()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    private fun initRefresh() {
        // Only pull-to-refresh is allowed; load-more stays off.
        getRefreshLayout()?.setEnableLoadMore(false)
        getRefreshLayout()?.setOnRefreshListener {
            getViewModel().getConsultantHomePage(false)
            getViewModel().checkApplyStatus()
        }
    }

    /**
     * 初始化RecyclerView
     */
    private fun initRecyclerView() {
        // Change animations are turned off, so the in-place replacement of the schedule item shows
        // no cross-fade.
        getRecyclerView()?.let {
            it.setBackgroundColor(ResourceUtil.getColor(com.zendemex.base.R.color.color_f5f5f5))
            it.layoutManager = LinearLayoutManager(
                requireContext()
            )

            it.adapter = getAdapter()
            getAdapter().setItems(getItemList(), true, true)
            (it.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        }
    }

    /**
     * 是否弹起窗口
     */
    private fun showWaitInterviewDialog(): Boolean {
        // An empty value or the literal text "null" means no record, so the action is allowed. A
        // record with applyStep 3 and status 1 also allows it. Any other record shows the dialog
        // and returns true to block the caller: applyStep 3 with status 0 is blocked.
        val util = UserDefaults.getInstance().getValue("wait_interview", "")
        val waitInterviewBenefit: SpWaitInterviewBean? =
            if (!util.isNullOrEmpty() && util != "null") GsonUtil.createGson()
                .fromJson(
                    util,
                    object : TypeToken<SpWaitInterviewBean?>() {}.type
                ) else {
                null
            }
        return if (waitInterviewBenefit != null) {
            if (waitInterviewBenefit.applyStep == 3) {
                if (waitInterviewBenefit.status == 1) {
                    return false
                }
            }
            // Fallback text and code are used when the stored record lacks them.
            val wxTips =
                waitInterviewBenefit.wxTips
                    ?: "咨询师您好，请完善您的专业信息，添加示例咨询师助理微信#，等待入驻面试通过后可开通时间服务功能。"
            val wxCode = waitInterviewBenefit.wxCode ?: "exampleassistant"
            // Built once; later calls show the same dialog with the text from its first creation.
            if (waitInterviewDialog == null) {
                waitInterviewDialog = WaitInterviewDialog(requireActivity(), wxTips, wxCode)
                waitInterviewDialog?.show()
            } else {
                waitInterviewDialog?.show()
            }
            true
        } else {
            false
        }
    }
}
