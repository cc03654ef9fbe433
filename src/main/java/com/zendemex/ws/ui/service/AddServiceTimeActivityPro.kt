/*
 * An Android screen that shows a horizontal strip of calendar days and, for the chosen day, 48
 * half-hour slot rows beside a matching column of time points. Entries already on the day are
 * drawn as blocks one to four rows tall. The ViewModel's day list selects the day at mPosition and
 * requests that day's entries, and their observer rebuilds both vertical lists through
 * setListView. Tapping an empty slot opens SelectServiceToTimeActivity, and tapping an entry
 * offers deletion or an occupied notice. A successful delete posts event 10024, which onSuccess
 * turns into a calendar reload, and both tap paths are first gated by a stored interview record.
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
import com.dubmic.basic.cache.UserDefaults
import com.dubmic.basic.gson.GsonUtil
import com.dubmic.basic.recycler.OnItemClickListener
import com.dubmic.basic.utils.UIUtils
import com.google.gson.reflect.TypeToken
import com.zendemex.base.widget.CustomPopWindow
import com.zendemex.base.utils.ClickGuard
import app.consult.prefs.LogUtil
import com.zendemex.doctor.R
import com.zendemex.doctor.base.IActivity
import com.zendemex.doctor.bean.EventBusBean
import com.zendemex.doctor.bean.SpWaitInterviewBean
import com.zendemex.doctor.dialog.MusicDeleteDialog
import app.consult.dialog.WaitInterviewDialog
import app.card.factory.init
import com.zendemex.doctor.widget.HorizontalDecoration
import com.zendemex.ws.adapter.ConsultDateListAdapter
import com.zendemex.ws.adapter.ConsultServiceTimeAdapter
import com.zendemex.ws.adapter.ConsultServiceTimePointAdapter
import com.zendemex.ws.bean.ServiceTimeParse
import com.zendemex.ws.bean.TimePointBean
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 添加服务时间页面
 */
class AddServiceTimeActivityPro : IActivity() {

    override fun initLayout(): Int {
        return R.layout.activity_add_service_time_pro
    }

    private val dateListAdapter by lazy {
        ConsultDateListAdapter(this, "工作台时间段页面")
    }
    private val consultantTimePointAdapter by lazy {
        ConsultServiceTimePointAdapter(this)
    }
    private val consultantTimeAdapter by lazy {
        ConsultServiceTimeAdapter(this)
    }

    /**
     * Built on the first tap of a range that has an order attached, then reused and shown again on
     * later taps.
     */
    private var occupiedDialog: MusicDeleteDialog? = null

    companion object {
        /**
         * The position extra is the index of the day to preselect once the day list arrives, and
         * it falls back to 0 when absent.
         */
        fun start(context: Context, position: Int) {
            val intent = Intent(context, AddServiceTimeActivityPro::class.java)
            intent.putExtra("position", position)
            context.startActivity(intent)
        }
    }

    /**
     * Index into dateListAdapter.data of the selected day; every observer indexes the day list
     * with it, so it must be a valid index for that list.
     */
    private var mPosition = 0
    /**
     * Timestamp of the selected day; setListView uses it as the start of slot 0, and slot i begins
     * at mCurrentData + i * 1800000.
     */
    private var mCurrentData = 0L

    private lateinit var mViewModel: AddServiceTimeViewModel

    override fun initView() {
        mViewModel = ViewModelProvider(this).get(AddServiceTimeViewModel::class.java)
        mPosition = intent.getIntExtra("position", 0)
        findViewById<RecyclerView>(R.id.recycler_calender).init(
            mActivity,
            dateListAdapter
        )
        // The layout manager is replaced here so the day strip lays out horizontally, with a 10dp
        // item decoration.
        findViewById<RecyclerView>(R.id.recycler_calender).let {
            it.addItemDecoration(HorizontalDecoration(UIUtils.dp2px(it.context, 10), true))
            it.layoutManager =
                LinearLayoutManager(
                    mActivity,
                    RecyclerView.HORIZONTAL,
                    false
                )
        }
        //时间点
        findViewById<RecyclerView>(R.id.recycler_list_time_point).init(
            this,
            consultantTimePointAdapter
        )
        // Both vertical lists use the non-scrolling manager, so the 48 time-point rows and 48 slot
        // rows cannot drift apart through separate scrolling.
        findViewById<RecyclerView>(R.id.recycler_list_time_point).layoutManager =
            MyLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        //时间范围
        findViewById<RecyclerView>(R.id.recycler_list).init(
            this,
            consultantTimeAdapter
        )
        findViewById<RecyclerView>(R.id.recycler_list).layoutManager =
            MyLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // Day tap: clears every selection flag, marks the tapped day, records its timestamp and
        // week label, then asks for that day's entries; `position` and mPosition are equal here.
        dateListAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(itemType: Int, view: View?, position: Int) {
                mPosition = position

                for (i in dateListAdapter.data) {
                    i.hadSelect = false
                }
                dateListAdapter.data[mPosition].hadSelect = true
                dateListAdapter.notifyDataSetChanged()
                mCurrentData = dateListAdapter.data[mPosition]
                    .timeStamp
                mCurrentWeek = dateListAdapter.data[mPosition]
                    .week
                mViewModel.getOneDayData(
                    dateListAdapter.data[position]
                        .timeStamp.toString()
                )

            }

        })
        consultantTimeAdapter.setOnClickListener2(object : ConsultServiceTimeAdapter.OnClickListener {
            // Empty-slot tap; the last argument 3000000L is the same duration that setListView
            // draws as a two-row block.
            override fun onTimeClick(startTime: Long) {
                if (showWaitInterviewDialog()) return
                SelectServiceToTimeActivity.start(
                    this@AddServiceTimeActivityPro,
                    mCurrentData,
                    mCurrentWeek,
                    startTime,
                    3000000L
                )
            }

            override fun onTimeRangeClick(
                view: View,
                position: Int,
                orderId: Long,
                timeId: Long
            ) {
                // Throttled first, then gated by the interview check; an orderId of 0 means no
                // order is attached, so only then is deletion offered.
                if (!ClickGuard.canClick()) return
                if (showWaitInterviewDialog()) return
                if (orderId == 0L) {
                    showPopWindow(view, position, timeId)
                } else {
                    if (occupiedDialog == null) {
                        occupiedDialog = MusicDeleteDialog(
                            this@AddServiceTimeActivityPro,
                            "该时间段已被占用，不可删除",
                            16f
                        )
                        occupiedDialog?.show()
                    } else {
                        occupiedDialog?.show()
                    }
                }
            }
        })
        // Shows or hides the loading dialog as the ViewModel's loading flag changes.
        mViewModel.loading
            .observe(this, Observer { isGet ->
                if (isGet) {
                    showLoadingDialog()
                } else {
                    dismissLoadingDialog()
                }
            })

        //订阅日期列表的数据
        mViewModel.getOneDayServiceTimeList.observe(this, Observer { data ->
            dateListAdapter.addAll(true, data)
            // The day list fully replaces the adapter content, after which the selection is
            // re-applied at mPosition (the start extra or the last tapped day) and that day's
            // entries are requested. Any calendar reload therefore also refreshes the slot lists.
            for (i in dateListAdapter.data) {
                i.hadSelect = false
            }
            dateListAdapter.data[mPosition].hadSelect = true
            dateListAdapter.notifyDataSetChanged()
            mCurrentData = data[mPosition].timeStamp
            mCurrentWeek = data[mPosition].week
            mViewModel.getOneDayData(
                dateListAdapter.data[mPosition]
                    .timeStamp.toString()
            )
        })
        //订阅所选日期的时间段数据
        mViewModel.getServiceTimeList.observe(this, Observer { list ->
            setListView(list[0].serviceCalendarIntervalResponses)
        })
        // The posted 10024 event is the one onSuccess listens for, closing the loop from delete to
        // reload.
        mViewModel.deleteSuccess.observe(this, Observer { success ->
            if (success) {
                EventBus.getDefault().post(EventBusBean(10024))
            }
        })

    }

    /**
     * Initial load; the day list observer chains on to the per-day request.
     */
    override fun onRequestData() {
        mViewModel.getCalenderList()
    }

    /**
     * Runs on the main thread and ignores every event type except 10024.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSuccess(eventBusBean: EventBusBean) {
        if (eventBusBean.type == 10024) {
            mViewModel.getCalenderList()
        }
    }

    /**
     * Week label of the selected day, handed to SelectServiceToTimeActivity; empty until a day
     * list or tap sets it.
     */
    private var mCurrentWeek: String = ""

    /**
     * Popup anchored under the tapped row; more_1 deletes with a second argument of 0 and more_2
     * with 1, and each choice dismisses the popup. Example: anchor 300px wide, popup 200px wide
     * gives xOffset 50, centring it; position 3 with a 60px row shifts it down by 180px.
     */
    private fun showPopWindow(mDropdown: View, position: Int, timeId: Long) {
        val mCustomPopWindow = CustomPopWindow.Builder(mActivity)
            .setView(R.layout.pop_work_delete)
            .setBgAlpha(0.9f)
            .setFocusable(true)
            .build()!!
        val mView = mCustomPopWindow.view
        val more_1 = mView.findViewById<TextView>(R.id.more_1)
        val more_2 = mView.findViewById<TextView>(R.id.more_2)
        more_1.setOnClickListener {
            mViewModel.deleteTimeData(timeId, 0)
            mCustomPopWindow.dismiss()
        }
        more_2.setOnClickListener {
            mViewModel.deleteTimeData(timeId, 1)
            mCustomPopWindow.dismiss()
        }
        val xOffset =
            (mDropdown.width - mCustomPopWindow.width) / 2
        mCustomPopWindow.showAsDropDown(mDropdown, xOffset, position * mDropdown.height)
    }

    /**
     * Reports that it cannot scroll vertically; horizontal scrolling is left to
     * LinearLayoutManager.
     */
    class MyLinearLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
        LinearLayoutManager(context, orientation, reverseLayout) {
        override fun canScrollVertically(): Boolean {
            return false
        }
    }

    /**
     * Created once on the first blocked tap and re-shown afterwards.
     */
    private var mWaitInterviewDialog: WaitInterviewDialog? = null


    /**
     * Returns true when the action was blocked and the dialog shown. The JSON stored under
     * "wait_interview" is parsed into SpWaitInterviewBean. An empty value or the literal "null"
     * yields no record and returns false. A record with applyStep 3 and status 1 returns false,
     * while any other record shows the dialog and returns true.
     */
    private fun showWaitInterviewDialog(): Boolean {
        val data = UserDefaults.getInstance().getValue("wait_interview", "")
        var bean: SpWaitInterviewBean? = null
        if (!data.isNullOrEmpty() && data != "null") {
            val type = object : TypeToken<SpWaitInterviewBean>() {}.type
            bean = GsonUtil.createGson().fromJson<SpWaitInterviewBean>(data, type)
        }
        if (bean != null) {
            if (bean.applyStep == 3) {
                if (bean.status == 1) {
                    return false
                }
            }
            // Fallback texts are used when the stored record leaves wxTips or wxCode null.
            val wxTips = bean.wxTips ?: "咨询师您好，请完善您的专业信息，添加示例咨询师助理微信#，等待入驻面试通过后可开通时间服务功能。"
            val wxCode = bean.wxCode ?: "consult_helper_demo"
            if (mWaitInterviewDialog == null) {
                mWaitInterviewDialog = WaitInterviewDialog(this, wxTips, wxCode)
                mWaitInterviewDialog?.show()
            } else {
                mWaitInterviewDialog?.show()
            }
            return true
        }
        return false
    }

    /**
     * Builds 48 half-hour slots from mCurrentData and overlays the day's entries onto them.
     * Example: slot 3 starts at mCurrentData + 5400000.
     */
    private fun setListView(list: List<ServiceTimeParse>?) {
        val consultantTimePointList: MutableList<TimePointBean> = ArrayList()
        val consultantTimeList =
            mutableListOf<ServiceTimeParse>()
        //获取整日的半小时的时间戳
        //将时间戳存入到要显示的时间点上面
        for (i in 0..47) {
            // Even indices are flagged true, so 24 of the 48 time points carry the flag.
            if (i % 2 == 0) {
                consultantTimePointList.add(TimePointBean(mCurrentData + i * 1800000, true))
            } else {
                consultantTimePointList.add(TimePointBean(mCurrentData + i * 1800000, false))
            }
            // Placeholder slot whose only varying value is its start time; placeholders stay in
            // the list wherever no entry matches.
            val serviceTimeParse = ServiceTimeParse(
                0,
                "",
                0,
                0,
                mCurrentData + 1800000 * i,
                0,
                "",
                -1,
                -1
            )
            consultantTimeList.add(serviceTimeParse)
        }
        consultantTimePointAdapter.addAll(true, consultantTimePointList)

        //将所有数据添加到集合中
        //四种情况,相应数据添加到集合中
        if (list.isNullOrEmpty()) {
            consultantTimeAdapter.addAll(true, consultantTimeList)
            return
        }
        // An entry replaces a slot only when its startTime equals the slot's exactly, so entries
        // off the 30-minute grid from mCurrentData never appear. When two entries share a start,
        // the later one in the list wins.
        for (j in 0 until consultantTimeList.size) {
            for (k in list.indices) {
                val startTime = consultantTimeList[j].startTime
                val serviceTimeParse = list[k]
                if (startTime == serviceTimeParse.startTime) {
                    consultantTimeList[j] = serviceTimeParse
                    // Type 0 occupies one row (location 0). Otherwise the first row gets location
                    // 1 and the following rows copy the entry's fields with location 2, then 3,
                    // and 4 for the last row. So 3000000 gives 1,4; 4500000 gives 1,2,4; 6000000
                    // gives 1,2,3,4. Any other duration leaves only the location 1 row.
                    if (serviceTimeParse.type == 0) {
                        consultantTimeList[j].location = 0
                    } else {
                        consultantTimeList[j].location =
                            1
                        val duration = serviceTimeParse.duration
                        if (duration == 3000000L) {
                            LogUtil.e("somao--", "tempList  " + consultantTimeList[j].toString())
                            // A block starting in the last slot is not extended and remains a lone
                            // location 1 row.
                            if (j + 1 < consultantTimeList.size) {
                                consultantTimeList[j + 1].type =
                                    1
                                consultantTimeList[j + 1].durationStr = serviceTimeParse.durationStr
                                consultantTimeList[j + 1].timeRange = serviceTimeParse.timeRange
                                consultantTimeList[j + 1].timeId = serviceTimeParse.timeId
                                consultantTimeList[j + 1].orderId = serviceTimeParse.orderId
                                consultantTimeList[j + 1].duration = serviceTimeParse.duration
                                consultantTimeList[j + 1].location =
                                    4
                            }
                        } else if (duration == 4500000L) {
                            // All follow-on rows are written only if the whole block fits; if j+2
                            // is out of range, j+1 is left a placeholder too.
                            if (j + 2 < consultantTimeList.size) {
                                consultantTimeList[j + 1].type = 1
                                consultantTimeList[j + 1].durationStr = serviceTimeParse.durationStr
                                consultantTimeList[j + 1].timeRange = serviceTimeParse.timeRange
                                consultantTimeList[j + 1].timeId = serviceTimeParse.timeId
                                consultantTimeList[j + 1].orderId = serviceTimeParse.orderId
                                consultantTimeList[j + 1].duration = serviceTimeParse.duration
                                consultantTimeList[j + 1].location = 2
                                consultantTimeList[j + 2].type = 1
                                consultantTimeList[j + 2].durationStr = serviceTimeParse.durationStr
                                consultantTimeList[j + 2].timeRange = serviceTimeParse.timeRange
                                consultantTimeList[j + 2].timeId = serviceTimeParse.timeId
                                consultantTimeList[j + 2].orderId = serviceTimeParse.orderId
                                consultantTimeList[j + 2].duration = serviceTimeParse.duration
                                consultantTimeList[j + 2].location =
                                    4
                            }
                        } else if (duration == 6000000L) {
                            // Same rule for the four-row block: unless j+3 exists, no follow-on
                            // rows are filled.
                            if (j + 3 < consultantTimeList.size) {
                                consultantTimeList[j + 1].type = 1
                                consultantTimeList[j + 1].durationStr = serviceTimeParse.durationStr
                                consultantTimeList[j + 1].timeRange = serviceTimeParse.timeRange
                                consultantTimeList[j + 1].timeId = serviceTimeParse.timeId
                                consultantTimeList[j + 1].orderId = serviceTimeParse.orderId
                                consultantTimeList[j + 1].duration = serviceTimeParse.duration
                                consultantTimeList[j + 1].location = 2
                                consultantTimeList[j + 2].type = 1
                                consultantTimeList[j + 2].durationStr = serviceTimeParse.durationStr
                                consultantTimeList[j + 2].timeRange = serviceTimeParse.timeRange
                                consultantTimeList[j + 2].timeId = serviceTimeParse.timeId
                                consultantTimeList[j + 2].orderId = serviceTimeParse.orderId
                                consultantTimeList[j + 2].duration = serviceTimeParse.duration
                                consultantTimeList[j + 2].location = 3
                                consultantTimeList[j + 3].type = 1
                                consultantTimeList[j + 3].durationStr = serviceTimeParse.durationStr
                                consultantTimeList[j + 3].timeRange = serviceTimeParse.timeRange
                                consultantTimeList[j + 3].timeId = serviceTimeParse.timeId
                                consultantTimeList[j + 3].orderId = serviceTimeParse.orderId
                                consultantTimeList[j + 3].duration = serviceTimeParse.duration
                                consultantTimeList[j + 3].location =
                                    4
                            }
                        }
                    }
                }
            }
        }
        // The adapter content is replaced with the complete 48-row list.
        consultantTimeAdapter.addAll(true, consultantTimeList)
    }
}
