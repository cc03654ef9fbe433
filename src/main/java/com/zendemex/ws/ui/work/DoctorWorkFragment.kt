/*
 * Assembles the workbench list from four separately loaded pieces. workInfo, calendar and schedule
 * are cached in fields, and every observer that changes one calls showItems. showItems rebuilds
 * the whole HealthAdapter list from whatever has arrived so far. loadData fires the work-info,
 * calendar, schedule and banner requests together, so their results can come back in any order.
 * Banners sit in their own horizontal RecyclerView outside that list.
 */
package com.zendemex.ws.ui.work

import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.card.factory.TimeUtil
import app.consult.prefs.ChatPrefs
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.R
import com.zendemex.doctor.adapter.BannerAdapter
import com.zendemex.doctor.bean.EventBusBean
import com.zendemex.doctor.framework.ui.IFragment
import com.zendemex.doctor.health_ui.common.HealthAdapter
import com.zendemex.doctor.health_ui.item.HealthDataItem
import com.zendemex.ws.bean.CalendarDayBean
import com.zendemex.ws.bean.DoctorWorkInfoBean
import com.zendemex.ws.bean.DoctorWorkOneDayScheduleBean
import com.zendemex.ws.dataitem.DoctorHomeOneDayScheduleDataItem
import com.zendemex.ws.dataitem.DoctorHomeWorkCalenderDataItem
import com.zendemex.ws.dataitem.HomePrescriptionDataItem
import com.zendemex.ws.dataitem.HomeTopDataItem
import com.zendemex.ws.ui.doctor.AddInquiryTimeActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Doctor workbench tab: greeting with the order-taking switch, banners, the clinic calendar, the picked day's
 * schedule and the prescriptions under review.
 */
class DoctorWorkFragment : IFragment<DoctorWorkViewModel>() {

    private var adapter: HealthAdapter? = null
    private var workInfo: DoctorWorkInfoBean? = null
    private var calendar: List<CalendarDayBean>? = null
    private var schedule: DoctorWorkOneDayScheduleBean? = null
    /**
     * The day whose schedule is shown. It starts at the current time and follows calendar taps, so
     * a pull to refresh reloads the picked day.
     */
    private var dayTimeStamp = System.currentTimeMillis()

    init {
        // Turns on EventBus registration in the base fragment so that the @Subscribe method below
        // receives events.
        isRegisterEventBus = true
    }

    /**
     * Empty string when the member has no newDoctorId; requests are still sent with it.
     */
    private fun doctorId(): String = CurrentData.user().memberBean.newDoctorId ?: ""

    override fun getLayoutId(): Int = R.layout.fragment_doctor_work

    override fun initUi() {
        val list = requireView().findViewById<RecyclerView>(R.id.recycle_list)
        list.layoutManager = LinearLayoutManager(requireContext())
        adapter = HealthAdapter(requireContext())
        list.adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.recycler_banner).layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).apply {
            // Pull to refresh only; everything loads in one go, so there is no load-more.
            setEnableLoadMore(false)
            setOnRefreshListener { loadData() }
        }
    }

    override fun initViewModelAction() {
        mViewModel.workInfoLiveData.observe(this, Observer {
            workInfo = it
            // Only the work-info response ends the refresh spinner, so other requests may still be
            // running when it stops.
            view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
            showItems()
        })
        mViewModel.calendarLiveData.observe(this, Observer {
            calendar = it
            showItems()
        })
        mViewModel._scheduleLiveData.observe(this, Observer {
            // A value that is not a DoctorWorkOneDayScheduleBean becomes null, and the schedule
            // item is then built with null.
            schedule = it as? DoctorWorkOneDayScheduleBean
            showItems()
        })
        mViewModel.receiveData.observe(this, Observer {
            // Updates the order-taking status in place. If work info has not arrived yet, the
            // change is dropped.
            workInfo?.receive = it
            showItems()
        })
        mViewModel.bannerLiveData.observe(this, Observer {
            val banner = view?.findViewById<RecyclerView>(R.id.recycler_banner) ?: return@Observer
            // A null or empty list hides the strip, and the adapter is recreated on every banner
            // update.
            banner.visibility = if (it.isNullOrEmpty()) View.GONE else View.VISIBLE
            banner.adapter = BannerAdapter(requireContext(), 100, BannerAdapter.labelText).apply { setData(it) }
        })
    }

    override fun loadData() {
        val doctorId = doctorId()
        mViewModel.loadWorkInfo(doctorId)
        mViewModel.loadCalendar(doctorId)
        mViewModel.loadSchedule(doctorId, dayTimeStamp)
        mViewModel.loadBanner()
    }

    /** The clinic schedule saved (AddInquiryTimeActivity posts 10028): the calendar shows it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSuccess(eventBusBean: EventBusBean) {
        // Other event types are ignored, and only the calendar is reloaded here.
        if (eventBusBean.type == 10028) mViewModel.loadCalendar(doctorId())
    }

    private fun showItems() {
        val items = ArrayList<HealthDataItem<*, out RecyclerView.ViewHolder>>()
        // Defaults to 0 until work info arrives.
        val receive = workInfo?.receive ?: 0
        items.add(HomeTopDataItem("${TimeUtil.getDayPeriod()}好，${ChatPrefs.getDoctorName()}医生", receive).apply {
            // Only a change from the shown status reaches the server. Switching 0 to 1 calls
            // setReceive with 1, while picking the same state does nothing.
            setReceiveBack { status -> if (status != receive) mViewModel.setReceive(doctorId(), status) }
        })
        // The calendar is left out unless at least 7 days came back; a 5-day list shows no
        // calendar.
        calendar?.takeIf { it.size >= 7 }?.let {
            items.add(DoctorHomeWorkCalenderDataItem(requireContext(), it).apply {
                // Picking a day remembers it for later refreshes and reloads only that day's
                // schedule.
                setOnClickListener { _, timeStamp ->
                    dayTimeStamp = timeStamp
                    mViewModel.loadSchedule(doctorId(), timeStamp)
                }
                setOnEditListener { AddInquiryTimeActivity.start(requireContext()) }
            })
        }
        // The schedule item is always added, holding null until its data arrives.
        items.add(DoctorHomeOneDayScheduleDataItem(schedule))
        workInfo?.prescriptionList?.forEach { items.add(HomePrescriptionDataItem(requireActivity(), it)) }
        // The adapter's list is replaced as a whole on every call.
        adapter?.setItems(items, true)
    }
}
