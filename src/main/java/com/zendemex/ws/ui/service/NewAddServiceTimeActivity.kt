/*
 * Shows a horizontal strip of dates and a day schedule of service time slots, where the user can
 * add new slots or delete existing ones. onRequestData asks the ViewModel for the calendar. The
 * serviceTimeList observer fills the date strip, marks the day at position, stores its timestamp
 * and week, and requests that day's slots. The oneDayServiceTimeList observer hands those slots to
 * setListView, which rebuilds the schedule items. A successful delete goes through
 * RefreshEventObserver as event 10024 back to onSuccess, which reloads the calendar. Both the
 * create and item-click paths are gated by showWaitInterviewDialog.
 */
package com.zendemex.ws.ui.service

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.consult.prefs.LogUtil
import com.zendemex.base.event.EventBusHelper
import com.zendemex.base.widget.CustomPopWindow
import com.zendemex.doctor.dialog.MusicDeleteDialog
import app.consult.dialog.WaitInterviewDialog
import app.card.factory.TimeUtil
import app.card.factory.init
import app.home.function.ScheduleAdapter
import com.dubmic.basic.cache.UserDefaults
import com.dubmic.basic.gson.GsonUtil
import com.dubmic.basic.recycler.OnItemClickListener
import com.dubmic.basic.utils.UIUtils
import com.google.gson.reflect.TypeToken
import com.wittyneko.schedule.widget.ScheduleEdit
import com.wittyneko.schedule.widget.ScheduleItem
import com.wittyneko.schedule.widget.ScheduleView
import com.zendemex.doctor.R
import com.zendemex.doctor.base.IActivity
import com.zendemex.doctor.bean.EventBusBean
import com.zendemex.doctor.bean.SpWaitInterviewBean
import com.zendemex.doctor.widget.HorizontalDecoration
import com.zendemex.ws.adapter.ConsultDateListAdapter
import com.zendemex.ws.bean.ServiceTimeParse
import org.joda.time.Period
import java.lang.reflect.Type

class NewAddServiceTimeActivity : IActivity() {

    /**
     * Index of the selected day in the date strip; it starts from the intent extra and is used to
     * index every calendar list that arrives, so it must be in range for that list.
     */
    private var position: Int = 0
    /**
     * Base timestamp of the selected day; schedule periods are added to it to get absolute start
     * times that can be compared with ServiceTimeParse.startTime.
     */
    private var timestamp: Long = 0
    private lateinit var mViewModel: AddServiceTimeViewModel
    /**
     * Slots of the current day, kept so a tapped schedule item can be mapped back to its timeId by
     * start time; replaced in setListView only when the day has slots.
     */
    private var mData: MutableList<ServiceTimeParse> = mutableListOf()

    private var mWaitInterviewDialog: WaitInterviewDialog? = null

    companion object {
        /**
         * Opens this screen with the date-strip index to select once the calendar loads.
         */
        fun start(context: Context, position: Int) {
            val intent = Intent(context, NewAddServiceTimeActivity::class.java)
            intent.putExtra("position", position)
            context.startActivity(intent)
        }
    }

    private val dateListAdapter by lazy {
        ConsultDateListAdapter(
            this,
            "工作台时间段页面"
        )
    }
    /**
     * Week value of the selected day, forwarded to SelectServiceToTimeActivity when a new slot is
     * created.
     */
    private var mCurrentData = ""


    override fun initLayout(): Int {
        return R.layout.activity_add_service_time_new
    }

    private val scheduleView by lazy { findViewById<ScheduleView>(R.id.schedule_view) }
    private val adapter by lazy { ScheduleAdapter(scheduleView) }
    /**
     * Starts in today mode; date clicks later turn today mode on only for index 0. saveEdit pushes
     * the adapter's current items to the view.
     */
    private fun initScheduleView() {
        scheduleView.setToday(true)
        scheduleView.setOnCreateClickListener(onCreateClickListener)
        scheduleView.setOnItemClickListener(onItemClickListener)
        scheduleView.setOnItemChangeListener(onItemChangeListener)
        scheduleView.adapter = adapter
        adapter.saveEdit()
    }

    private var dialog: MusicDeleteDialog? = null

    /**
     * Returns true, after showing the cached or newly built dialog, when a stored record exists
     * and it is not both applyStep 3 and status 1. Returns false when nothing is stored, when the
     * stored text is "null", or when both conditions hold.
     */
    private fun showWaitInterviewDialog(): Boolean {

        val str = UserDefaults.getInstance().getValue("wait_interview", "")
        var interviewBean: SpWaitInterviewBean? = null
        // Also rejects the literal text "null", which would otherwise parse to no object.
        if (!str.isNullOrEmpty() && str != "null") {
            val type: Type = object : TypeToken<SpWaitInterviewBean>() {
            }.type
            interviewBean = GsonUtil.createGson().fromJson<SpWaitInterviewBean>(str, type)
        }

        if (interviewBean != null) {
            if (interviewBean.applyStep != 3 || interviewBean.status != 1) {

                val tips = interviewBean.wxTips
                    ?: "咨询师您好，请完善您的专业信息，添加星禾咨询师助理微信#，等待入驻面试通过后可开通时间服务功能。"
                val wxCode = interviewBean.wxCode ?: "xinghezxszl"

                // The dialog is built once and reused on later calls.
                val dialog = mWaitInterviewDialog ?: kotlin.run {
                    WaitInterviewDialog(this, tips, wxCode).also {
                        mWaitInterviewDialog = it
                    }
                }
                dialog.show()

                return true
            }
        }

        return false
    }

    override fun initView() {
        mViewModel = ViewModelProvider(this).get(AddServiceTimeViewModel::class.java)
        // Registered here so onSuccess receives events; unregistered in onDestroy.
        EventBusHelper.getInstance().register(this)

        initScheduleView()

        // Read after initScheduleView, so the initial setToday(true) does not depend on this
        // extra.
        position = intent.getIntExtra("position", 0)
        //设置日历listAdapter
        val rvCalender = findViewById<RecyclerView>(R.id.recycler_calender)
        rvCalender.init(mActivity, dateListAdapter)
        rvCalender.apply {
            addItemDecoration(
                HorizontalDecoration(
                    UIUtils.dp2px(context, 10),
                    true
                )
            )
            layoutManager = LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false)
        }
        dateListAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(index: Int, view: View, position: Int) {
                // The qualifier is needed because the callback parameter named position shadows
                // the field; both hold the same value here.
                this@NewAddServiceTimeActivity.position = position
                this@NewAddServiceTimeActivity.scheduleView.setToday(this@NewAddServiceTimeActivity.position == 0)
                dateListAdapter.data.forEach {
                    it.isHadSelect = false
                }
                dateListAdapter.data[this@NewAddServiceTimeActivity.position].isHadSelect = true
                dateListAdapter.notifyDataSetChanged()
                timestamp = dateListAdapter.data[this@NewAddServiceTimeActivity.position].timeStamp
                mCurrentData = dateListAdapter.data[this@NewAddServiceTimeActivity.position].week
                mViewModel.getOneDayData(dateListAdapter.data[position].timeStamp.toString())
            }
        })

        mViewModel.loading.observe(this, Observer {
            if (it) {
                showLoadingDialog()
            } else {
                dismissLoadingDialog()
            }
        })

        // Replaces the strip contents and re-selects the stored position; relies on position being
        // a valid index into the new list.
        mViewModel.serviceTimeList.observe(this, Observer {
            dateListAdapter.addAll(true, it)
            dateListAdapter.data.forEach {
                it.isHadSelect = false
            }
            dateListAdapter.data[this@NewAddServiceTimeActivity.position].isHadSelect = true
            dateListAdapter.notifyDataSetChanged()
            timestamp = it[this@NewAddServiceTimeActivity.position].timeStamp
            mCurrentData = it[this@NewAddServiceTimeActivity.position].week
            mViewModel.getOneDayData(dateListAdapter.data[this@NewAddServiceTimeActivity.position].timeStamp.toString())

        })


        // Only the first entry's intervals are shown, so the list must not be empty.
        mViewModel.oneDayServiceTimeList.observe(this, Observer {
            setListView(it[0].serviceCalendarIntervalResponses)
        })

        // A successful delete posts event 10024, which comes back through onSuccess and reloads
        // the calendar.
        mViewModel.deleteSuccess.observe(this, RefreshEventObserver)


    }

    /**
     * The temporary item is added and then always removed, so nothing new stays on the schedule
     * here; the real slot appears after a reload. Example: start 9h30 gives timestamp + 34,200,000
     * ms; end 10h15 gives a duration of 2,700,000 ms.
     */
    private val onCreateClickListener = View.OnClickListener {
        val view = it as ScheduleEdit
        val item = Triple(view.startPeriod, view.endPeriod, "")
        adapter.items.add(item)
        adapter.saveEdit()

        val startTime = view.startPeriod.toStandardDuration().millis + timestamp
        val period = view.endPeriod.minus(view.startPeriod)
        val duration =
            period.toStandardDuration().millis


        // When the interview dialog is shown, creation stops and the temporary item is removed
        // before returning.
        if (showWaitInterviewDialog()) {
            adapter.items.remove(item)
            adapter.saveEdit()
            return@OnClickListener
        }

        SelectServiceToTimeActivity.start(
            this,
            timestamp,
            mCurrentData,
            startTime,
            duration
        )

        adapter.items.remove(item)
        adapter.saveEdit()
    }

    /**
     * Finds the slot by a linear search on absolute start time; a delete popup opens only when a
     * match exists and the interview dialog is not shown.
     */
    private val onItemClickListener: ((ScheduleItem, Int) -> Unit) = { view, _ ->
        var index = -1
        val startTime = view.startPeriod.toStandardDuration().millis + timestamp
        for (i in mData.indices) {
            LogUtil.e("zdlog--", "all  ${mData[i].startTime}")
            if (mData[i].startTime == startTime.toLong()) {
                index = i
                break
            }
        }
        if (index != -1&&!showWaitInterviewDialog()) {
            showPopWindow(view, 50, mData[index].timeId)
        }

    }

    /**
     * Updates only the local item's periods and keeps its third value; nothing is sent to the
     * ViewModel.
     */
    private val onItemChangeListener: ((ScheduleItem, Int) -> Unit) = { view, index ->
        val item = adapter.items[index]
        adapter.items[index] = item.copy(first = view.startPeriod, second = view.endPeriod)
        adapter.saveEdit()
    }


    /**
     * Triggers the initial calendar load, which then selects a day and loads its slots.
     */
    override fun onRequestData() {
        mViewModel.getCalenderList()
    }

    override fun onDestroy() {
        EventBusHelper.getInstance().unregister(this)
        super.onDestroy()
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    fun onSuccess(eventBusBean: EventBusBean) {

        // 10024: event posted after a time slot was deleted
        if (eventBusBean.type == 10024) {
            mViewModel.getCalenderList()
        }
    }

    /**
     * The two options call deleteTimeData with 0 or 1 as the second argument. offsetX centers the
     * popup under the anchor, e.g. anchor 300 wide and popup 200 wide gives 50.
     */
    private fun showPopWindow(anchorView: View, offY: Int, timeId: Long) {
        var popWindow =
            CustomPopWindow.Builder(mActivity).setView(R.layout.pop_work_delete)
                .setBgAlpha(0.9f).setFocusable(true)
                .build()
        val contentView = popWindow.view
        val more1 = contentView.findViewById<TextView>(R.id.more_1)
        val more2 = contentView.findViewById<TextView>(R.id.more_2)

        more1.setOnClickListener {
            mViewModel.deleteTimeData(timeId, 0)
            popWindow.dismiss()
        }
        more2.setOnClickListener {
            mViewModel.deleteTimeData(timeId, 1)
            popWindow.dismiss()
        }
        val offsetX = (anchorView.width - popWindow.width) / 2
        popWindow.showAsDropDown(anchorView, offsetX, 0)
    }

    /**
     * Rebuilds the schedule from the day's slots. Each start and end time is formatted and split
     * on ":" into hour and minute integers, which become Periods.
     */
    private fun setListView(list: List<ServiceTimeParse>?) {
        adapter.items.clear()
        if (!list.isNullOrEmpty()) {
            mData.clear()
            mData.addAll(list)
            for (i in list.indices) {
                val startTime = list[i].startTime
                val split1 = TimeUtil.formatTime(startTime, 15).split(":")
                val startHour = split1[0].toInt()
                val startMin = split1[1].toInt()

                val rel = list[i].duration
                // Durations other than exactly 3,000,000, 4,500,000 or 6,000,000 ms become
                // 1,500,000 ms (25 minutes); e.g. 2,000,000 ms ends 25 minutes after the start.
                val rel1 = when (rel) {
                    3000000L -> 3000000L
                    4500000L -> 4500000L
                    6000000L -> 6000000L
                    else -> 1500000L
                }

                val endTime = startTime + rel1
                val split2 = TimeUtil.formatTime(endTime, 15).split(":")
                val endHour = split2[0].toInt()
                val endMin = split2[1].toInt()


                adapter.items.add(
                    Triple(
                        Period.hours(startHour).withMinutes(startMin),
                        Period.hours(endHour).withMinutes(endMin),
                        ""
                    )
                )
            }
        }
        // Runs even for an empty list, so the cleared schedule is still shown.
        adapter.saveEdit()
    }
}
