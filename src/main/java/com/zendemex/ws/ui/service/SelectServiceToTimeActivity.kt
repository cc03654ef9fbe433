/*
 * Lets the user set up a service-time slot for one work date by choosing a start time, a duration,
 * a repeat mode and one or more services, then saving it. Callers use start() to pass the date,
 * week label, start time and duration as intent extras, which initView reads back into fields
 * before wiring the views. Picking a different duration recomputes the end label and asks the view
 * model for a fresh service list, whose observer fills the adapter. Saving sends a string map to
 * saveServiceTime, and on success an event with code 10024 is posted and the screen closes.
 */
package com.zendemex.ws.ui.service

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.dubmic.basic.utils.UIUtils
import com.dubmic.basic.view.UIToast
import com.zendemex.base.dao.CurrentData
import com.zendemex.base.router.ActivityRouter as ActivityManager
import app.consult.prefs.LogUtil
import com.zendemex.base.view.Button
import com.zendemex.base.widget.CustomPopWindow
import com.zendemex.base.view.ImageButton
import com.zendemex.doctor.R
import com.zendemex.doctor.base.IActivity
import com.zendemex.doctor.bean.EventBusBean
import com.zendemex.doctor.dialog.time.DateTimePickerView
import com.zendemex.doctor.dialog.time.PickerViewDialog
import app.card.factory.TimeUtil
import app.card.factory.init
import com.zendemex.ws.adapter.OtherSettingAdapter

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_select_service_time.*

import org.greenrobot.eventbus.EventBus

class SelectServiceToTimeActivity : IActivity() {

    private val serviceSelectAdapter by lazy {
        OtherSettingAdapter(this, "选择服务")
    }

    private var customPopWindow: CustomPopWindow? = null
    private var pickerViewDialog: PickerViewDialog? = null
    /**
     * Repeat mode sent as "repeatType" on save: the popup sets 2, 1 or 0, and the default 2
     * matches the first popup item.
     */
    private var repeatType = 2
    /**
     * Service length in milliseconds, for example 25 * 60 * 1000 = 1,500,000. initView overwrites
     * it with the "duration" extra, which falls back to 0 when the extra is absent.
     */
    private var duration = 25 * 60 * 1000L
    private var workDate = 0L
    /**
     * Start time in epoch milliseconds, since it is loaded into a Calendar. The end time is always
     * derived as startTime + duration and is never stored.
     */
    private var startTime = 0L

    private lateinit var mViewModel: AddServiceTimeViewModel

    companion object {
        /**
         * The extra keys used here must match the ones initView reads, or the fields fall back to
         * 0 and the week label to null.
         */
        fun start(
            context: Activity,
            workDate: Long,
            week: String,
            startTime: Long,
            duration: Long
        ) {
            val intent = Intent(context, SelectServiceToTimeActivity::class.java)
            intent.putExtra("workDate", workDate)
            intent.putExtra("week", week)
            intent.putExtra("startTime", startTime)
            intent.putExtra("duration", duration)
            context.startActivity(intent)
        }

    }

    /**
     * The popup and its three click listeners are built only on the first call, and later calls
     * reuse the same window.
     */
    private fun showPopWindow() {
        // 创建对象
        if (customPopWindow == null) {

            val contentView =
                CustomPopWindow.Builder(this)
                    .setView(R.layout.pop_repeat_more)
                    .setBgAlpha(0.9f)
                    .setFocusable(true)
                    .build()
            customPopWindow = contentView
            val view = contentView.view
            val tv1 = view.findViewById<TextView>(R.id.more_1)
            val tv2 = view.findViewById<TextView>(R.id.more_2)
            val tv3 = view.findViewById<TextView>(R.id.more_3)
            tv1.setOnClickListener {
                repeatType = 2
                tv_repeat.text = "连续7天"
                tv_repeat.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    ContextCompat.getDrawable(this, R.drawable.ic_arr_down),
                    null
                )
                customPopWindow?.dismiss()
            }
            tv2.setOnClickListener {
                repeatType = 1
                tv_repeat.text = "每周"
                tv_repeat.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    ContextCompat.getDrawable(this, R.drawable.ic_arr_down),
                    null
                )
                customPopWindow?.dismiss()
            }
            tv3.setOnClickListener {
                repeatType = 0
                tv_repeat.text = "不重复"
                tv_repeat.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    ContextCompat.getDrawable(this, R.drawable.ic_arr_down),
                    null
                )
                customPopWindow?.dismiss()
            }
            var with = contentView.width

            // The x offset moves the popup left so its right edge lands 7dp past the anchor's
            // right edge. For example, with a 300px popup, a 100px anchor and 7dp = 21px, i = 179,
            // so the right edge falls at 300 - 179 = 121px, which is 21px beyond the anchor's
            // 100px.
            val i = with - tv_repeat.width - UIUtils.dp2px(this, 7)
            customPopWindow?.showAsDropDown(tv_repeat, -i, 0)
        } else {

            var with = customPopWindow!!.width
            val i = with - tv_repeat.width - UIUtils.dp2px(this, 7)
            customPopWindow?.showAsDropDown(tv_repeat, -i, 0)
        }
    }

    /**
     * The picker is seeded with startTime only when the dialog is created, so later openings show
     * whatever date was last chosen in it.
     */
    private fun showTimeDialog() {
        if (pickerViewDialog == null) {
            pickerViewDialog = PickerViewDialog(this).apply {
                setContentView(R.layout.dialog_time_customer_picker)
            }
            val myTimePickerView =
                pickerViewDialog?.findViewById<DateTimePickerView>(R.id.timePicker)
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = startTime
            myTimePickerView?.selectedDate = calendar
            pickerViewDialog?.findViewById<ImageButton>(R.id.btn_back)?.setOnClickListener {
                pickerViewDialog?.dismiss()
            }
            pickerViewDialog?.findViewById<Button>(R.id.btn_ok)?.setOnClickListener {
                // duration = 25分钟，50分钟 ,75分钟,100分钟 的long值
                startTime = myTimePickerView!!.selectedDate!!.timeInMillis
                // The end label is recomputed here from the new start and the current duration, so
                // the two labels stay in step.
                tv_time_start.text = TimeUtil.formatTime(startTime, 8) + " --"
                tv_time_end.text =
                    TimeUtil.formatTime(startTime + duration, 8)

                pickerViewDialog?.dismiss()
            }
        } else {
            pickerViewDialog?.show()
        }
    }

    override fun initView() {
        mViewModel = ViewModelProvider(this).get(AddServiceTimeViewModel::class.java)
        // Both the week label and the work date feed the title; the title is the formatted date
        // followed directly by the week text.
        val week = intent.getStringExtra("week")
        // 记录前页面传输过来的时间
        workDate = intent.getLongExtra("workDate", 0L)
        // 开始时间
        startTime = intent.getLongExtra("startTime", 0L)
        // 服务时长
        duration = intent.getLongExtra("duration", 0L)

        recycler_list.init(mActivity, serviceSelectAdapter)
        top.setTitle(TimeUtil.formatTime(workDate, 10) + week)
        // A duration that is not one of the four presets leaves every radio button unchecked, but
        // that value is still used for the end label and on save.
        when (duration) {
            25 * 60 * 1000L -> {
                rb_time_25.isChecked = true
            }
            50 * 60 * 1000L -> {
                rb_time_50.isChecked = true
            }
            75 * 60 * 1000L -> {
                rb_time_75.isChecked = true
            }
            100 * 60 * 1000L -> {
                rb_time_100.isChecked = true
            }
        }
        tv_time_start.text = TimeUtil.formatTime(startTime, 8) + " --"
        tv_time_end.text = TimeUtil.formatTime(startTime + duration, 8)

        // Each change of radio button replaces duration and reloads the services for it. The
        // duration is passed as a millisecond string, for example "3000000" for 50 minutes.
        rg_service_type.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_time_25 -> {
                    duration = 25 * 60 * 1000L
                }
                R.id.rb_time_50 -> {
                    duration = 50 * 60 * 1000L
                }
                R.id.rb_time_75 -> {
                    duration = 75 * 60 * 1000L
                }
                R.id.rb_time_100 -> {
                    duration = 100 * 60 * 1000L
                }
            }
            // 刷新时间
            tv_time_end.text = TimeUtil.formatTime(startTime + duration, 8)
            mViewModel.getConsultServiceList(duration.toString())
        }
        // 点击展示更多重复选项
        tv_repeat.setOnClickListener {
            showPopWindow()
        }

        // 开始时间
        tv_time_start.setOnClickListener {
            showTimeDialog()
        }

        // 创建服务
        btn_save.setOnClickListener {

            // 判断是否已经选择服务
            val sequence = serviceSelectAdapter.getSelectServiceId()
            // Saving is refused with a toast when no service is selected, whether the adapter
            // returns null or an empty string.
            if (sequence == null || sequence.isEmpty()) {
                UIToast.show(this, "请选择相关服务")
                return@setOnClickListener
            }

            // 创建服务时间
            // 服务时间创建
            val map = mutableMapOf<String, String>()
            // The doctor id comes from the logged-in user's member data, not from the intent.
            map["doctorId"] = CurrentData.user().memberBean.consultId
            map["workDate"] = "$workDate"
            map["startTime"] = "$startTime"
            map["endTime"] = (startTime + duration).toString()
            map["duration"] = "$duration"
            map["status"] = "1"
            map["repeatType"] = "$repeatType"
            map["serviceIds"] = sequence
            mViewModel.saveServiceTime(map)
        }

        // The empty-list label doubles as a shortcut to the consult service list screen, which is
        // opened without a request code.
        tv_not_data.setOnClickListener {
            // 跳转到咨询服务列表
            ActivityManager.getInstance()
                .startActivity(MyConsultServiceListActivity::class.java, false, this)
        }

        // An empty or null list hides the recycler and shows the empty label. Otherwise each
        // item's status is set to 1 before the items are handed to the adapter.
        mViewModel.serviceList.observe(this, Observer {
            if (it.list.isNullOrEmpty()) {
                tv_not_data.visibility = View.VISIBLE
                recycler_list.visibility = View.GONE
            } else {
                tv_not_data.visibility = View.GONE
                recycler_list.visibility = View.VISIBLE
                it.list.forEach { item ->
                    item.status = 1
                }
                serviceSelectAdapter.addAll(true, it.list)
            }
        })
    }

    override fun initViewModelAction() {
        super.initViewModelAction()
        // Only a true value reacts; false leaves the screen open with the user's entries intact.
        mViewModel.saveServiceTimeSuccess.observe(this, Observer {
            if (it) {
                EventBus.getDefault()
                    .post(EventBusBean(10024))
                finish()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtil.e("devlog--", "temp  requestCode $requestCode  requestResult$resultCode")
        // The service list is reloaded only for request code 1 with result code 2, using the
        // duration currently selected.
        if (requestCode == 1 && resultCode == 2) {
            LogUtil.e("devlog--", "temp  requestCode $requestCode  requestResult$resultCode")
            mViewModel.getConsultServiceList(duration.toString())
        }
    }

    /**
     * The first list request uses whatever value the duration field holds when the base class
     * calls this method.
     */
    override fun onRequestData() {
        mViewModel.getConsultServiceList(duration.toString())
    }

    override fun initLayout(): Int {
        return R.layout.activity_select_service_time
    }
}
