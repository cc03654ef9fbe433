/*
 * Shows one day's schedule as 48 half-hour cells beside a column of time labels, with a horizontal
 * strip of days above. Loading starts in onRequestData with the date list. The date observer
 * selects the day at selectedPosition, stores its start stamp and week, and asks for that day's
 * time list, which showServiceTimes lays into the grid. Tapping a cell opens the service picker or
 * an add/delete popup. A successful change goes through ServiceTimeRefreshObserver and the 10024
 * event back to requestDateList, which reloads the same day.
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
import com.zendemex.doctor.R
import com.zendemex.doctor.base.IActivity
import com.zendemex.doctor.bean.EventBusBean
import com.zendemex.doctor.bean.SpWaitInterviewBean
import com.zendemex.doctor.widget.HorizontalDecoration
import com.zendemex.ws.adapter.ConsultServiceTimeAdapter
import com.zendemex.ws.adapter.ConsultServiceTimePointAdapter
import com.zendemex.ws.adapter.NewConsultDateListAdapter
import com.zendemex.ws.bean.ServiceTimeParse
import com.zendemex.ws.bean.TimePointBean

import com.zendemex.base.widget.CustomPopWindow as PopWindow
import app.common.basic.util.ClickUtil
import app.consult.prefs.LogUtil
import com.zendemex.doctor.dialog.MusicDeleteDialog as ConfirmDialog
import app.consult.dialog.WaitInterviewDialog
import app.common.doctor.ext.RecyclerUtil

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 空闲时间开放页面
 */
class AddServiceTimeActivity  : IActivity() {
    companion object {
        /**
         * Opens the page with the index of the day to select first; it arrives as the "position"
         * extra read in initView.
         */
        fun launch(context: Context, position:Int) {
            val intent = Intent(context, AddServiceTimeActivity::class.java)
            intent.putExtra("position",position)
            context.startActivity(intent)
        }
    }
    /**
     * Built on the first tap of an occupied cell and reused after that.
     */
    private var tipDialog: ConfirmDialog? = null
    /**
     * Week value of the selected day, passed to SelectServiceToTimeActivity together with
     * dayStartTime.
     */
    private var week: String = ""


    private val timeAdapter:ConsultServiceTimeAdapter by lazy {
        ConsultServiceTimeAdapter(this)
    }
    private val timePointAdapter:ConsultServiceTimePointAdapter by lazy {
        ConsultServiceTimePointAdapter(this)
    }
    private val dateListAdapter: NewConsultDateListAdapter by lazy {
        NewConsultDateListAdapter(this, "工作台时间段页面")
    }




    /**
     * Index of the selected day in dateListAdapter.data. It is set from the launch extra, then
     * from each date tap, and reused on every reload so a refresh keeps the same day.
     */
    private var selectedPosition = 0
    /**
     * Start stamp in milliseconds of the selected day; the grid's 48 cells are offsets from it.
     */
    private var dayStartTime = 0L


    override fun initLayout(): Int {
        return R.layout.activity_add_service_time
    }


    private lateinit var viewModel: AddServiceTimeViewModel

    override fun initView() {
        viewModel = ViewModelProvider(this).get(AddServiceTimeViewModel::class.java)

        selectedPosition = intent.getIntExtra("position",0)

        findViewById<RecyclerView>(R.id.recycler_calender).let {
            RecyclerUtil.setup(it, mActivity, dateListAdapter)
        }

        findViewById<RecyclerView>(R.id.recycler_calender).addItemDecoration(
            HorizontalDecoration(
                UIUtils.dp2px(
                    findViewById<RecyclerView>(R.id.recycler_calender).context,
                    10
                ), true
            )
        )


        // Set after RecyclerUtil.setup, so this horizontal manager is the one the date strip uses.
        findViewById<RecyclerView>(R.id.recycler_calender).layoutManager = LinearLayoutManager(
            mActivity, RecyclerView.HORIZONTAL, false
        )

        findViewById<RecyclerView>(R.id.recycler_list_time_point).let {
            RecyclerUtil.setup(it, this, timePointAdapter)
        }
        // The time labels and the cells both use the non-scrolling manager below, and each holds
        // 48 rows.
        findViewById<RecyclerView>(R.id.recycler_list_time_point).layoutManager = MyLinearLayoutManager(this,
            LinearLayoutManager.VERTICAL,false)

        //时间段显示
        findViewById<RecyclerView>(R.id.recycler_list).let {
            RecyclerUtil.setup(it, this, timeAdapter)
        }
        findViewById<RecyclerView>(R.id.recycler_list).layoutManager = MyLinearLayoutManager(this,
            LinearLayoutManager.VERTICAL,false)


        // Clears every flag and then marks only the tapped day, so one day is highlighted. The
        // stamp and week are stored before the request because showServiceTimes builds the cells
        // from dayStartTime when the list arrives.
        dateListAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(eventId: Int, view: View?, position: Int) {
                selectedPosition = position
                dateListAdapter.data.forEach {
                    it.isHadSelect = false
                }
                dateListAdapter.data[selectedPosition].isHadSelect = true
                dateListAdapter.notifyDataSetChanged()
                dayStartTime = dateListAdapter.data[selectedPosition].timeStamp
                week = dateListAdapter.data[selectedPosition].week
                viewModel.requestTimeList(dateListAdapter.data[position].timeStamp.toString())

            }
        })
        timeAdapter.setOnTimeClickListener(object :ConsultServiceTimeAdapter.OnTimeClickListener{
            // Passes the day, its week and the cell id to the picker page, unless the
            // wait-interview dialog blocks the action.
            override fun onTimeClick(serviceTimeId: Long) {
                if (!showWaitInterviewIfNeeded()) {
                    SelectServiceToTimeActivity.launch(this@AddServiceTimeActivity,dayStartTime, week, serviceTimeId)
                }
            }


            override fun onTimeEdit(view: View, location:Int,orderId:Long, timeId: Long) {
                if (ClickUtil.canClick()) {
                    if (!showWaitInterviewIfNeeded()) {
                        // An orderId of 0 means the cell is free and can be changed. Any other
                        // value means it is booked, so only the notice is shown.
                        if (orderId == 0L) {
                            showPopWindow(view, location, timeId)
                        } else {
                            if (tipDialog == null) {
                                tipDialog = ConfirmDialog(this@AddServiceTimeActivity, "该时间段已被占用，不可删除", 16f)
                                tipDialog?.show()
                            } else {
                                tipDialog?.show()
                            }
                        }
                    }
                }
            }
        })

        viewModel.loading.observe(this, Observer {
            if (it) {
                showLoading()
            } else {
                dismissLoading()
            }
        })


        // Replaces the date list, then repeats the tap logic for selectedPosition, which must fall
        // within the new list. It ends by requesting the selected day's cells, so every date
        // reload also reloads the grid.
        viewModel.dateList().observe(this, Observer {
            dateListAdapter.addAll(true, it)
            // 按当前位置选中日期
            dateListAdapter.data.forEach {
                it.isHadSelect = false
            }
            dateListAdapter.data[selectedPosition].isHadSelect = true
            dateListAdapter.notifyDataSetChanged()
            dayStartTime = it[selectedPosition].timeStamp
            week = it[selectedPosition].week
            // 加载选中日期的时间段
            viewModel.requestTimeList(dateListAdapter.data[selectedPosition].timeStamp.toString())
        })


        // Only the first element of the response is read. Its interval list may be null or empty,
        // and showServiceTimes handles both.
        viewModel.timeList().observe(this, Observer {
            showServiceTimes(it[0].serviceCalendarIntervalResponses)

        })

        //刷新页面数据

        viewModel.changeResult().observe(this, ServiceTimeRefreshObserver)

    }

    /**
     * Start of the loading chain: dates first, then the time list requested from the date
     * observer.
     */
    override fun onRequestData() {
        viewModel.requestDateList()
    }

    /**
     * 刷新页面数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSuccess(eventBusBean: EventBusBean) {
        // 新增点或者删除点刷新数据
        if(
            eventBusBean.type == 10024

            ){viewModel.requestDateList()}
    }

    /**
     * 添加/删除弹框
     */
    private fun showPopWindow(anchorView: View, location:Int, id: Long) {
        // Built fresh on each call; the anchor is the view of the tapped cell.
        val popWindow: PopWindow = PopWindow.Builder(mActivity).setView(R.layout.pop_work_delete).setBgAlpha(0.9f).enableBgDark(true).build()!!
        val windowView: View = popWindow.view
        val deleteTextView = windowView.findViewById<TextView>(R.id.more_1)
        val addTextView = windowView.findViewById<TextView>(R.id.more_2)
        // A second argument of 0 deletes the slot and 1 adds it. Both buttons dismiss the popup at
        // once, and the refresh arrives later through changeResult.
        deleteTextView.setOnClickListener {
            // 删除
            viewModel.changeServiceTime(id,0)
            popWindow.dismiss()
        }
        addTextView.setOnClickListener {
            // 添加
            viewModel.changeServiceTime(id,1)
            popWindow.dismiss()
        }

        // X centers the popup on the anchor: an anchor 300 px wide and a popup 100 px wide give an
        // offset of 100. Y moves the popup down by location times the anchor's height.
        popWindow.showAsDropDown(anchorView, (anchorView.width - popWindow.width) / 2,
        location * anchorView.height)
    }



    /**
     * Builds the day grid in two passes. The first makes 48 placeholder cells at 30-minute steps
     * from dayStartTime. The second replaces each cell whose startTime matches a returned interval
     * and spreads that interval into the cells its duration covers. Location gives a cell's role:
     * 0 for type 0, 1 for the first cell of a block, 2 and 3 for middle cells and 4 for the last.
     */
    private fun showServiceTimes(it: List<ServiceTimeParse>?) {
        // 时间点位
        val timePointSource: MutableList<TimePointBean> = mutableListOf()
        // 赋值时间点位 从00:00 开始计时  间隔半小时 24 *2
        val sourceTime: MutableList<ServiceTimeParse> = mutableListOf()
        // 1800000 ms is 30 minutes, so i = 3 gives dayStartTime + 5400000, the 01:30 row. Even
        // values of i are full hours and are flagged true.
        for (i in 0..47) {
            if (i % 2 == 0) {
                timePointSource.add(TimePointBean(dayStartTime + i * 1800000, true))
            } else {
                timePointSource.add(TimePointBean(dayStartTime + i * 1800000, false))
            }
            sourceTime.add(
                ServiceTimeParse(0,"",0,0,
                dayStartTime + 1800000 * i,
                    0,"",-1,-1)
            )
        }
        // The labels are set before the cells and do not depend on the response.
        timePointAdapter.addAll(true, timePointSource)

        if (!it.isNullOrEmpty()) {
            //先 复制全部 然后 后续 复制时间点位 对应相应数据
          val myTempList =  sourceTime
            for (i in myTempList.indices){
                it.forEach {
                    // Matching is by exact startTime, so an interval that starts off the half-hour
                    // grid finds no cell and is not shown. The response object itself takes the
                    // slot, so later writes to location land on it.
                    if (myTempList[i].startTime==it.startTime){
                        myTempList[i] = it
                        if (it.type ==0){
                            myTempList[i].location = 0
                        }else{
                            // 按时长拆分到后续时间格
                            myTempList[i].location = 1
                             // 50分钟占两格
                             if (it.duration == 3000000L){
                                 LogUtil.e("lumo--","tempList  ${myTempList[i].toString()}")

                                 // 3000000 ms is 50 minutes, which spans two cells: the next cell
                                 // becomes the block's last (4). The bound check skips the fill
                                 // for a block starting at cell 47. A later response that starts
                                 // in a filled cell replaces it.
                                 if (i+1<myTempList.size){
                                     myTempList[i+1].type = 1
                                     myTempList[i+1].durationStr = it.durationStr
                                     myTempList[i+1].timeRange = it.timeRange
                                     myTempList[i+1].timeId = it.timeId
                                     myTempList[i+1].orderId = it.orderId
                                     myTempList[i+1].duration = it.duration
                                     myTempList[i+1].location = 4

                                 }
                            }else{
                                 // 75分钟占三格
                                 if (it.duration == 4500000L){
                                     // 4500000 ms is 75 minutes, which spans three cells marked 1,
                                     // 2 and 4. A block starting at cell 46 or 47 leaves its
                                     // following cells unfilled.
                                     if (i+2<myTempList.size){
                                         myTempList[i+1].type = 1
                                         myTempList[i+1].durationStr = it.durationStr
                                         myTempList[i+1].timeRange = it.timeRange
                                         myTempList[i+1].timeId = it.timeId
                                         myTempList[i+1].orderId = it.orderId
                                         myTempList[i+1].duration = it.duration
                                         myTempList[i+1].location = 2

                                         myTempList[i+2].type = 1
                                         myTempList[i+2].durationStr = it.durationStr
                                         myTempList[i+2].timeRange = it.timeRange
                                         myTempList[i+2].timeId = it.timeId
                                         myTempList[i+2].orderId = it.orderId
                                         myTempList[i+2].duration = it.duration
                                         myTempList[i+2].location = 4

                                     }
                                 }else{
                                     // 100分钟占四格
                                     if (it.duration == 6000000L){
                                         // 6000000 ms is 100 minutes, which spans four cells
                                         // marked 1, 2, 3 and 4; a block at cell 20 fills cells 21
                                         // to 23. Any other duration on a non-zero type marks only
                                         // its own cell as 1.
                                         if (i+3<myTempList.size){
                                             myTempList[i+1].type = 1
                                             myTempList[i+1].durationStr = it.durationStr
                                             myTempList[i+1].timeRange = it.timeRange
                                             myTempList[i+1].timeId = it.timeId
                                             myTempList[i+1].orderId = it.orderId
                                             myTempList[i+1].duration = it.duration
                                             myTempList[i+1].location = 2

                                             myTempList[i+2].type = 1
                                             myTempList[i+2].durationStr = it.durationStr
                                             myTempList[i+2].timeRange = it.timeRange
                                             myTempList[i+2].timeId = it.timeId
                                             myTempList[i+2].orderId = it.orderId
                                             myTempList[i+2].duration = it.duration
                                             myTempList[i+2].location = 3


                                             myTempList[i+3].type = 1
                                             myTempList[i+3].durationStr = it.durationStr
                                             myTempList[i+3].timeRange = it.timeRange
                                             myTempList[i+3].timeId = it.timeId
                                             myTempList[i+3].orderId = it.orderId
                                             myTempList[i+3].duration = it.duration
                                             myTempList[i+3].location = 4
                                         }
                                     }
                                 }
                             }
                        }
                    }
                }
            }
            // The grid holds 48 cells whether or not data came back.
            timeAdapter.addAll(true, myTempList)
        } else {
            timeAdapter.addAll(true, sourceTime)
        }
    }


    /**
     * Returns true when the wait-interview dialog was shown and the action must stop. No stored
     * state, an empty value or the literal "null" blocks nothing. Otherwise only applyStep 3 with
     * status 1 lets the action through.
     */
    private fun showWaitInterviewIfNeeded(): Boolean {
        val stateJson = UserDefaults.getInstance().getValue("wait_interview", "")
        val state = if (stateJson.isNullOrEmpty() || "null" == stateJson) {
            null
        } else {
            GsonUtil.createGson().fromJson<SpWaitInterviewBean>(
                stateJson,
                object : TypeToken<SpWaitInterviewBean>() {}.type
            )
        }

        if (state != null) {
            if  (state.applyStep == 3 && state.status == 1) {
                return false
            }
            // Stored tips and code are used when present; otherwise fixed fallback values are
            // used.
            val wxTips = state.wxTips ?: "咨询师您好，请完善您的专业信息，添加明禾咨询师助理微信#，等待入驻面试通过后可开通时间服务功能。"
            val wxCode = state.wxCode ?: "minghezxszl"

            // Created once with the first state's text and reused. Later calls show the same
            // dialog again without any newer text.
            if (waitInterviewDialog == null) {
                waitInterviewDialog = WaitInterviewDialog(this, wxTips, wxCode).also { it1 ->
                    it1.show()
                }
            } else {
                waitInterviewDialog?.show()
            }
            return true
        }
        return false
    }
    private var waitInterviewDialog: WaitInterviewDialog? = null
    class MyLinearLayoutManager(
        context: Context,
        orientation: Int,
        reverseLayout: Boolean
    ) : LinearLayoutManager(context, orientation, reverseLayout) {
        /**
         * Returning false stops this list from scrolling vertically on its own.
         */
        override fun canScrollVertically(): Boolean {
            return false
        }
    }
}
