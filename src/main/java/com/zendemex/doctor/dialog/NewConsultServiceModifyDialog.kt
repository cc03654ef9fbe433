/*
 * Shows a bottom-sheet dialog where a date and then a morning, afternoon or evening slot are
 * picked for a doctor's consult service. `setData` stores the doctor, user type and service on the
 * inherited `ConsultTimeDialog` state and calls `loadData`, which fetches the calendar and passes
 * it to `setDateData`. `setDateData` builds one date chip per day and preselects a day, and
 * `setTimeItemDate` fills the three period containers for the chosen day. Slot clicks write the
 * choice through `setSelect` or `clearSelect`, and `addAction` later reads the stored time id back
 * through `getPrice()`. Every view field is bound in `onCreate`, so `addCancelAction`, `addAction`
 * and `setData` must run after the dialog has been created or shown.
 */
package com.zendemex.doctor.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.dubmic.basic.bean.ResponseBean
import com.dubmic.basic.http.HttpTool
import com.dubmic.basic.http.Response
import com.dubmic.basic.utils.DeviceUtil
import com.dubmic.basic.view.UIToast
import com.google.gson.reflect.TypeToken
import com.zendemex.base.network.ApiTask
import com.zendemex.base.view.AutoClearAnimationFrameLayout
import com.zendemex.base.view.ImageButton
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.CalendarItemBean
import com.zendemex.doctor.bean.ConsultCalendarBean
import com.zendemex.doctor.ui.home.consultation.widget.ConsultServiceDateView
import com.zendemex.doctor.ui.home.consultation.widget.ConsultServiceTimeFullView
import com.zendemex.doctor.ui.home.consultation.widget.ConsultServiceTimeNormalView
import app.util.AppContext as AppContextHolder
import app.card.factory.ClickProxy
import app.card.factory.TimeUtil
import app.consult.dialog.ConsultTimeDialog

class NewConsultServiceModifyDialog(
    context: Context
) : ConsultTimeDialog(context) {


    /**
     * Latest calendar from the server, replaced wholly on each successful load; `setDateData` also
     * sets `select` on the entry it preselects.
     */
    private var calendarData = arrayListOf<ConsultCalendarBean>()


    /**
     * Service name appended to the end of the "已选：" summary text; it stays null until `setData`
     * runs.
     */
    private var serviceName: String? = null

    private lateinit var deleteButton: ImageButton // 删除按钮

    private lateinit var amContainer: LinearLayout //上午布局

    private lateinit var pmContainer: LinearLayout //下午布局

    private lateinit var nightContainer: LinearLayout //晚上布局

    private lateinit var choseTimeView: AppCompatTextView

    private lateinit var choseButton: AppCompatButton

    private lateinit var loadingView: AutoClearAnimationFrameLayout

    /**
     * Row holding one `ConsultServiceDateView` per calendar day, rebuilt from scratch by
     * `setDateData`.
     */
    private lateinit var dateContainer: LinearLayout

    /**
     * Shown when no day has a bookable slot or the request fails; nothing shown here hides it
     * again.
     */
    private lateinit var emptyView: LinearLayout

    private lateinit var dateScrollView: HorizontalScrollView


    /**
     * Rebuilds the date row and resets the current choice. A day is preselected only when its
     * `servicesStatus` is 2 and it holds a slot whose status is 1 in any period. `flag` makes sure
     * only the first such day, in list order, gets `select = true` and has its slots drawn.
     */
    private fun setDateData() {
        dateContainer.removeAllViews()
        var flag = false
        clearSelect()
        choseTimeView.text = ""
        // 选中第一个有可预约时段的日期
        calendarData.forEach {
            if (it.servicesStatus == 2) {
                if (it.amServiceList != null) {
                    for (i in it.amServiceList) {
                        if (i.status == 1 && !flag) {
                            flag = true
                            it.select = true
                            setTimeItemDate(it)
                        }
                    }
                }
                if (it.pmServiceList != null) {
                    for (i in it.pmServiceList) {
                        if (i.status == 1 && !flag) {
                            flag = true
                            it.select = true
                            setTimeItemDate(it)
                        }
                    }
                }

                if (it.nightServiceList != null) {
                    for (i in it.nightServiceList) {
                        if (i.status == 1 && !flag) {
                            flag = true
                            it.select = true
                            setTimeItemDate(it)
                        }
                    }
                }
            }
        }
        // Kept so that a click on one date chip can uncheck all the others.
        val list = arrayListOf<ConsultServiceDateView>()

        calendarData.forEachIndexed { index, calendarBean ->
            run {
                val dateView = ConsultServiceDateView(context)
                // Click handler: it checks this chip, redraws the slots for its day and unchecks
                // the rest. It then waits for layout so `attachTopView` receives a real measured
                // width. Chips that are still zero wide are skipped.
                dateView.setData(calendarBean) {
                    it.setChecked(true)
                    setTimeItemDate(calendarBean)
                    list.forEach { view ->
                        if (view != it) {
                            view.setChecked(false)
                        }
                    }
                    dateView.post {
                        dateView.measuredWidth.also { width ->
                            if (width > 0) {
                                attachTopView(width, dateView, calendarData.size, index, dateScrollView)
                            }
                        }
                    }
                }
                list.add(dateView)
                dateContainer.addView(dateView)
            }
        }

        // `flag` is still false when no day qualified, for example when every slot is status 2, so
        // only the empty view shows and no slots are drawn.
        if (!flag) {
            emptyView.visibility = View.VISIBLE
        }

    }

    /**
     * Builds the summary from the inherited parts in the order year, month, "日", day, formatted
     * start, "~", formatted end, a space and then the service name. An empty year part means
     * nothing is chosen, so the text is cleared instead.
     */
    private fun setSelectTime() {
        if (getYearPart().isEmpty()) {
            choseTimeView.text = ""
        } else {
            val builder = StringBuilder("已选：")
            builder.append(getYearPart())
                .append(getMonthPart())
                .append("日")
                .append(getDayPart())
                .append(TimeUtil.formatTime(getStartTime(), 8))
                .append("~")
                .append(TimeUtil.formatTime(getEndTime(), 8))
                .append(" ")
                .append(serviceName)
            choseTimeView.text = builder.toString()
        }
    }

    /**
     * Resets every inherited selection field. The price of 0 is what `addAction` treats as "no
     * slot chosen".
     */
    private fun clearSelect() {
        choseTimeView.text = ""
        setYearPart("")
        setMonthPart("")
        setDayPart("")
        setStartTime(0)
        setEndTime(0)
        setWeekPart("")
        setTimeLimit(0)
        setPrice(0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_consult_service_change)
        val window = window
        if (window != null) {
            // Stretches the window to the full screen width and pins it to the bottom centre,
            // sheet-style.
            val layoutParams = window.attributes
            layoutParams.y = 0
            layoutParams.width = DeviceUtil.getScreenSize(context).widthPixels
            window.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
            window.attributes = layoutParams
        }
        // 界面
        deleteButton = findViewById(R.id.btn_delete)
        // 上午 容器
        amContainer = findViewById(R.id.ll_am_container)
        // 下午 容器
        pmContainer = findViewById(R.id.ll_pm_container)
        // 晚上 容器
        nightContainer = findViewById(R.id.ll_night_container)
        choseTimeView = findViewById(R.id.tv_chose_time)
        choseButton = findViewById(R.id.btn_service_chose)
        loadingView = findViewById(R.id.loading_view)
        dateContainer = findViewById(R.id.ll_date)
        dateScrollView = findViewById(R.id.hl_date)
        emptyView = findViewById(R.id.ll_empty)
    }


    /**
     * Must be called after `onCreate`, because `deleteButton` is lateinit. The dialog is dismissed
     * before the optional callback runs.
     */
    fun addCancelAction(cancel: (() -> Unit)? = null) {
        deleteButton.setOnClickListener {
            dismiss()
            cancel?.invoke()
        }
    }

    /**
     * The block receives the stored time id, which `setSelect` keeps through `setPrice`. A value
     * of 0 means no slot was picked or the slot had no `timeId`, and only a toast is shown. The
     * dialog stays open on a successful choice.
     */
    fun addAction(block: (timeId: Long) -> Unit) {
        choseButton.setOnClickListener(ClickProxy(View.OnClickListener {
            if (getPrice() == 0L) {
                AppContextHolder.getApplication()?.let {
                    UIToast.show(it, "请选择咨询时间")
                }
            } else {
                block(getPrice())
            }
        }))
    }

    /**
     * `doctorId` is stored through `setRemark` as a string and read back from it for the request.
     * `userType` and `serviceId` go to `setSelectedPosition` and `setSlotCount`. Both default to 1
     * when not supplied.
     */
    fun setData(
        doctorId: Long,
        serviceName: String,
        serviceId: Long = 1,
        userType: Int = 1
    ) {
        this.serviceName = serviceName
        setRemark(doctorId.toString())
        setSelectedPosition(userType)
        setSlotCount(serviceId)
        loadData(getRemark(), serviceId, userType)
    }


    /**
     * Gson type used by `ApiTask` to parse the response body as a `ResponseBean` wrapping a list
     * of calendar days.
     */
    class CalendarListTypeToken : TypeToken<ResponseBean<MutableList<out ConsultCalendarBean>>>()

    /**
     * Starts the loading animation and posts the three parameters as strings. Results that arrive
     * after the dialog has been dismissed are ignored, so views that are no longer shown are not
     * touched.
     */
    private fun loadData(doctorId: String, serviceId: Long, userType: Int) {
        loadingView.start()
        ApiTask<Any>("/zendemex/Consultant/doctorUser/getAppServiceCalendar", CalendarListTypeToken().type).apply {
            addParams("doctorId", doctorId)
            addParams("userType", userType.toString())
            addParams("serviceId", serviceId.toString())
        }.let { task ->
            HttpTool.start(task, object : Response<MutableList<ConsultCalendarBean>?> {

                override fun onSuccess(data: MutableList<ConsultCalendarBean>?) {
                    if (!isShowing) return
                    // A null payload leaves the previous calendar and views as they were. An empty
                    // list clears the calendar, and the empty view then appears.
                    data?.also {
                        calendarData.clear()
                        calendarData.addAll(it)
                        setDateData()
                    }
                }

                override fun onFailure(code: Int, msg: String?) {
                    if (!isShowing) return
                    emptyView.visibility = View.VISIBLE
                    if (!msg.isNullOrEmpty()) UIToast.show(context, msg)
                }

                // Hides the loading view when the request completes.
                override fun onWillComplete(code: Int) {
                    loadingView.stop()
                    loadingView.visibility = View.GONE
                }
            })
        }
    }

    /**
     * Redraws the morning, afternoon and evening slots for one day. `with(context)` makes `this`
     * the Context that the view constructors need. The inherited lists `getTimeViews`,
     * `getLeftViews` and `getRightViews` hold the morning, afternoon and evening slot views and
     * are cleared together with the containers.
     */
    private fun setTimeItemDate(item: ConsultCalendarBean) {

        with(context) {
            amContainer.removeAllViews()
            pmContainer.removeAllViews()
            nightContainer.removeAllViews()

            // 清空视图列表
            getTimeViews().clear()
            getLeftViews().clear()
            getRightViews().clear()

            // 添加上午时间视图
            val amList = item.amServiceList
            // A period shows the full-booked view when its list is null or empty, or when no slot
            // has status 1. For example, statuses [2, 2] or [0] show the full view, while [2, 1]
            // shows a single normal view for the second slot.
            if (amList.isNullOrEmpty()) {
                amContainer.addView(ConsultServiceTimeFullView(this))
            } else {
                var isFull = true
                amList.forEach {
                    if (it.status == 1) isFull = false
                }
                if (isFull) {
                    // 显示约满视图
                    amContainer.addView(ConsultServiceTimeFullView(this))
                } else {
                    amList.forEach { amBean ->
                        if (amBean.status != null && amBean.status != 2) {
                            // Slots with status 2 or a null status are skipped. Any other status
                            // gets a view as long as one slot in the period has status 1.
                            ConsultServiceTimeNormalView(this).setData(amBean).let { view ->
                                if (getYearPart() == item.month && getMonthPart() == item.day
                                    && getDayPart() == item.week && getWeekPart() == "上午"
                                ) {
                                    if (getStartTime() == amBean.startTime && getEndTime() == amBean.endTime) {
                                        // 如果是选中视图
                                        view.darkItem()
                                    }
                                }
                                // After `darkItem()`, `isSelect()` decides whether the choice is
                                // stored or cleared. Every other slot in all three periods is then
                                // lightened, so at most one slot stays highlighted across the
                                // whole day.
                                view.setAction {
                                    view.darkItem()
                                    if (view.isSelect()) {
                                        setSelect(item, amBean, "上午")
                                    } else {
                                        clearSelect()
                                    }
                                    setSelectTime()
                                    getTimeViews().forEach { amView ->
                                        if (amView != view) amView.lightItem()
                                    }
                                    getLeftViews().forEach { pmView -> pmView.lightItem() }
                                    getRightViews().forEach { nightView -> nightView.lightItem() }
                                }
                                getTimeViews().add(view)
                                amContainer.addView(view)
                            }
                        }
                    }
                }
            }
            // Afternoon works the same way as morning, using `getLeftViews` and the "下午" label.
            val pmList = item.pmServiceList
            if (pmList.isNullOrEmpty()) {
                // 显示约满视图
                pmContainer.addView(ConsultServiceTimeFullView(context))
            } else {
                var isFull = true
                pmList.forEach {
                    if (it.status == 1) isFull = false
                }
                if (isFull) {
                    // 显示约满视图
                    pmContainer.addView(ConsultServiceTimeFullView(context))
                } else {
                    pmList.forEach { pmBean ->
                        if (pmBean.status != null && pmBean.status != 2) {
                            ConsultServiceTimeNormalView(this).setData(pmBean).let { view ->
                                if (getYearPart() == item.month && getMonthPart() == item.day
                                    && getDayPart() == item.week && getWeekPart() == "下午"
                                ) {
                                    if (getStartTime() == pmBean.startTime && getEndTime() == pmBean.endTime) {
                                        // 如果是选中视图
                                        view.darkItem()
                                    }
                                }
                                view.setAction {
                                    view.darkItem()
                                    if (view.isSelect()) {
                                        setSelect(item, pmBean, "下午")
                                    } else {
                                        clearSelect()
                                    }
                                    setSelectTime()
                                    // Lightens every other afternoon view and all morning and
                                    // evening views, keeping the highlight limited to one slot
                                    // across the periods.
                                    getLeftViews().forEach { pmView ->
                                        if (pmView != view) {
                                            pmView.lightItem()
                                        }
                                    }
                                    getTimeViews().forEach { amView -> amView.lightItem() }
                                    getRightViews().forEach { nightView -> nightView.lightItem() }
                                }
                                getLeftViews().add(view)
                                pmContainer.addView(view)
                            }
                        }
                    }
                }

            }
            // Evening works the same way, using `getRightViews` and the "晚间" label. That label
            // must match the one passed to `setSelect` for the highlight to be restored.
            val nightList = item.nightServiceList
            if (nightList.isNullOrEmpty()) {
                // 显示约满视图
                nightContainer.addView(ConsultServiceTimeFullView(context))
            } else {
                var isFull = true
                nightList.forEach {
                    if (it.status == 1) isFull = false
                }
                if (isFull) {
                    // 显示约满视图
                    nightContainer.addView(ConsultServiceTimeFullView(context))
                } else {
                    nightList.forEach { nightBean ->
                        if (nightBean.status != null && nightBean.status != 2) {
                            ConsultServiceTimeNormalView(this).setData(nightBean).let { view ->
                                if (getYearPart() == item.month
                                    && getMonthPart() == item.day
                                    && getDayPart() == item.week
                                    && getWeekPart() == "晚间"
                                ) {
                                    if (getStartTime() == nightBean.startTime && getEndTime() == nightBean.endTime) {
                                        // 如果是选中视图
                                        view.darkItem()
                                    }
                                }
                                // Lightens every other evening view and all morning and afternoon
                                // views after the choice is stored or cleared.
                                view.setAction {
                                    view.darkItem()
                                    if (view.isSelect()) {
                                        setSelect(item, nightBean, "晚间")
                                    } else {
                                        clearSelect()
                                    }
                                    setSelectTime()
                                    getRightViews().forEach {
                                        if (it != view) {
                                            it.lightItem()
                                        }
                                    }
                                    getTimeViews().forEach { amView -> amView.lightItem() }
                                    getLeftViews().forEach { pmView -> pmView.lightItem() }
                                }
                                getRightViews().add(view)
                                nightContainer.addView(view)
                            }
                        }
                    }
                }

            }

        }
    }

    /**
     * Copies the chosen day and slot into the inherited state: `month` goes to the year part,
     * `day` to the month part and `week` to the day part. A null or empty field, or a null start
     * or end time, leaves the earlier stored value in place. A null `timeId` is stored as 0, which
     * `addAction` rejects.
     */
    private fun setSelect(item: ConsultCalendarBean, amBean: CalendarItemBean, s: String) {
        item.month?.let {
            if (it.isNotEmpty()) {
                setYearPart(it)
            }
        }
        item.day?.let {
            if (it.isNotEmpty()) {
                setMonthPart(it)
            }
        }
        item.week?.let {
            if (it.isNotEmpty()) {
                setDayPart(it)
            }
        }
        amBean.startTime.let { startTime -> startTime?.let { setStartTime(it) } }
        amBean.endTime.let { endTime -> endTime?.let { setEndTime(it) } }
        setPrice(amBean.timeId ?: 0L)
        setWeekPart(s)
    }

    /**
     * The base class hooks are left empty here; layout binding happens in `onCreate` and data
     * loading in `setData`.
     */
    override fun initData() {
    }

    override fun initListener() {
    }

    override fun initView() {
    }

    override fun onClick(v: View?) {}
}
