/*
 * This activity is one form for adding, editing or deleting a single entry in a profile section:
 * another platform, a cooperating doctor, an education record, a supervision record, or a
 * doctor-side education record. The "type" extra chooses which rows show, which checks run on save
 * and which ApplyViewModel call gets the data. The "position" extra is -1 when adding; otherwise
 * it picks the entry being edited. initView sets up the rows, the two month pickers and the
 * buttons. onRequestData asks the view model for data, and the observers in initViewModelAction
 * copy the answer into the views and into the shared fields startTime, endTime, status and degree,
 * which save then reads. Times are millisecond values, and 9999999999999L marks an entry that is
 * still ongoing.
 */
package com.zendemex.ws.ui.applyconsult

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.dubmic.basic.view.UIToast
import com.google.gson.Gson
import com.zendemex.base.BaseActivity
import com.zendemex.base.bean.EducationsParser
import com.zendemex.base.utils.ClickGuard
import com.zendemex.base.dao.CurrentData
import com.zendemex.base.view.Button
import com.zendemex.base.view.ImageButton
import com.zendemex.base.widgets.TopNavigationWidgets
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.EventBusBean
import com.zendemex.doctor.dialog.BottomSelectDialog
import com.zendemex.doctor.dialog.time.PickerViewDialog
import app.util.ResourceUtil
import com.zendemex.doctor.ui.applyconsult.ApplyViewModel
import app.card.factory.TimeUtil
import app.card.factory.checkBlank
import com.zendemex.ws.bean.OtherTogetherPlatformInfosParser
import com.zendemex.ws.bean.SupervisoryExperienceParser
import com.zendemex.ws.bean.TogetherPsychiatristsParser
import com.zyyoona7.picker.OptionsPickerView
import com.zyyoona7.picker.listener.OnOptionsSelectedListener
import org.greenrobot.eventbus.EventBus
import java.util.Calendar

class AddPlatformDrSuperviseEduActivity : BaseActivity() {
    /**
     * Assigned in initView, so initView must run before initViewModelAction or onRequestData touch
     * it. If it has not run, this lateinit property throws on access.
     */
    private lateinit var viewModel: ApplyViewModel
    //开始日期选择
    private var pickerViewStartDialog: PickerViewDialog? = null
    //结束日期选择
    private var pickerViewEndDialog: PickerViewDialog? = null
    private var bottomDialog: BottomSelectDialog? = null
    //开始时间
    private var startTime: Long = 0L
    //结束时间
    private var endTime: Long = 0L
    //临时保存时间  主要用于取消时间清空
    private var tempTime: Long = 0L
    //学历ID
    private var degree = ""
    //状态值
    private var status = ""
    /**
     * Set from the "type" extra and compared with the companion constants in every when here. Any
     * other string falls into the empty else branches, so no rows are configured and save and
     * delete send nothing.
     */
    private var type = TYPE_OTHER_PLATFORM

    /**
     * -1 means a new entry is being added. Any other value is the index of the entry in the
     * resume-info list being edited. For TYPE_DOCTOR_EDUCATION the same number is sent as the
     * record id to the detail, save and delete calls.
     */
    private var position = -1

    override fun initLayout(): Int {
        return R.layout.activity_add_platform_dr_supervise_edu
    }

    override fun initViewModelAction() {
        super.initViewModelAction()
        // Shows or hides the shared loading dialog whenever the view model reports a change in its
        // loading state.
        viewModel.loading.observe(this) {
            if (it) showLoadingDialog()
            else dismissLoadingDialog()
        }
        // On true, posts EventBusBean(10026) and closes the screen. A false value is ignored, so
        // the form stays open for another try.
        viewModel.saveSuccess().observe(this) {
            if (it) {
                EventBus.getDefault().post(EventBusBean(10026))
                finish()
            }
        }
        // Fills the form only in edit mode. For each type it indexes that section's list in the
        // returned resume info with position. Delete later reads this same LiveData value again.
        viewModel.resumeInfo().observe(this) {
            if (position != -1) {
                when (type) {
                    TYPE_OTHER_PLATFORM -> {
                        val data = it.otherTogetherPlatformInfos?.get(position)
                        findViewById<AppCompatEditText>(R.id.et_name1).setText(data?.name)
                        // A start value that is blank or contains "-" is not read as milliseconds
                        // and becomes 0L; any other value goes through toLong. With 0L, the save
                        // check "请选择时间段" fails until a new start month is picked.
                        val stTime = if (data?.startTime.isNullOrBlank() ||
                                data?.startTime?.contains("-") == true) 0L
                        else data?.startTime?.toLong() ?: 0L
                        // A blank or dashed end becomes 9999999999999L, the ongoing marker. It is
                        // shown as "至今" and is skipped by the start-after-end check on save.
                        val edTime = if (data?.endTime.isNullOrBlank() ||
                                data?.endTime?.contains("-") == true) 9999999999999L
                        else data?.endTime?.toLong() ?: 9999999999999L
                        startTime = stTime
                        findViewById<AppCompatTextView>(R.id.tv_start_time)
                            .text = TimeUtil.formatTime(stTime, 11)
                        endTime = edTime
                        if (edTime == 9999999999999L) {
                            findViewById<AppCompatTextView>(R.id.tv_end_time).text = "至今"
                        } else {
                            findViewById<AppCompatTextView>(R.id.tv_end_time)
                                .text = TimeUtil.formatTime(edTime, 11)
                        }
                        // isContinue "1" maps to status "1" (合作中); any other value, null included,
                        // maps to "2" (已停止). These are the same codes the status picker callback
                        // sets for options 1 and 2.
                        if (data?.isContinue == "1") {
                            status = "1"
                            findViewById<AppCompatTextView>(R.id.tv_select_status).text = "合作中"
                        } else {
                            status = "2"
                            findViewById<AppCompatTextView>(R.id.tv_select_status).text = "已停止"
                        }
                        // Uses the same color the status picker callback applies after a choice,
                        // so a loaded value looks the same as a picked one.
                        findViewById<AppCompatTextView>(R.id.tv_select_status)
                            .setTextColor(ContextCompat.getColor(this, R.color.color_333333))
                    }
                    // Cooperating doctors have no time range or status. name, mobile and company
                    // go into et_name1 to et_name3, the rows that save reads as param1 to param3.
                    TYPE_COOPERATION_DOCTOR -> {
                        val data = it.togetherPsychiatrists?.get(position)
                        findViewById<AppCompatEditText>(R.id.et_name1).setText(data?.name)
                        findViewById<AppCompatEditText>(R.id.et_name2).setText(data?.mobile)
                        findViewById<AppCompatEditText>(R.id.et_name3).setText(data?.company)
                    }
                    // The degree value is copied into the degree field as it is and also written
                    // as the text of the status row.
                    TYPE_EDUCATION -> {
                        val data = it.educations?.get(position)
                        findViewById<AppCompatEditText>(R.id.et_name1).setText(data?.schoolName)
                        findViewById<AppCompatEditText>(R.id.et_name2).setText(data?.majorName)
                        val stTime = if (data?.startTime.isNullOrBlank() ||
                                data?.startTime?.contains("-") == true) 0L
                        else data?.startTime?.toLong() ?: 0L
                        val edTime = if (data?.endTime.isNullOrBlank() ||
                                data?.endTime?.contains("-") == true) 9999999999999L
                        else data?.endTime?.toLong() ?: 9999999999999L
                        startTime = stTime
                        findViewById<AppCompatTextView>(R.id.tv_start_time)
                            .text = TimeUtil.formatTime(stTime, 11)
                        endTime = edTime
                        if (edTime == 9999999999999L) {
                            findViewById<AppCompatTextView>(R.id.tv_end_time).text = "至今"
                        } else {
                            findViewById<AppCompatTextView>(R.id.tv_end_time)
                                .text = TimeUtil.formatTime(edTime, 11)
                        }
                        degree = data?.degree ?: ""
                        findViewById<AppCompatTextView>(R.id.tv_select_status).text = data?.degree
                        findViewById<AppCompatTextView>(R.id.tv_select_status)
                            .setTextColor(ContextCompat.getColor(this, R.color.color_333333))
                    }
                    // orientation, name, planHours, finishHours and mobile go into et_name1 to
                    // et_name5, in the same order that save reads them back as param1 to param5.
                    TYPE_SUPERVISE -> {
                        val data = it.supervisoryExperience?.get(position)
                        findViewById<AppCompatEditText>(R.id.et_name1).setText(data?.orientation)
                        findViewById<AppCompatEditText>(R.id.et_name2).setText(data?.name)
                        findViewById<AppCompatEditText>(R.id.et_name3).setText(data?.planHours)
                        findViewById<AppCompatEditText>(R.id.et_name4).setText(data?.finishHours)
                        findViewById<AppCompatEditText>(R.id.et_name5).setText(data?.mobile)
                        val stTime = if (data?.startTime.isNullOrBlank() ||
                                data?.startTime?.contains("-") == true) 0L
                        else data?.startTime?.toLong() ?: 0L
                        val edTime = if (data?.endTime.isNullOrBlank() ||
                                data?.endTime?.contains("-") == true) 9999999999999L
                        else data?.endTime?.toLong() ?: 9999999999999L
                        startTime = stTime
                        findViewById<AppCompatTextView>(R.id.tv_start_time)
                            .text = TimeUtil.formatTime(stTime, 11)
                        endTime = edTime
                        if (edTime == 9999999999999L) {
                            findViewById<AppCompatTextView>(R.id.tv_end_time).text = "至今"
                        } else {
                            findViewById<AppCompatTextView>(R.id.tv_end_time)
                                .text = TimeUtil.formatTime(edTime, 11)
                        }
                        // Status "1" is shown as 已完成; anything else, null included, becomes "2"
                        // (进行中), matching the picker's codes for this type.
                        if (data?.status == "1") {
                            status = "1"
                            findViewById<AppCompatTextView>(R.id.tv_select_status).text = "已完成"
                        } else {
                            status = "2"
                            findViewById<AppCompatTextView>(R.id.tv_select_status).text = "进行中"
                        }
                        findViewById<AppCompatTextView>(R.id.tv_select_status)
                            .setTextColor(ContextCompat.getColor(this, R.color.color_333333))
                    }
                    else -> {

                    }
                }
            }
        }
        //医生端教育经历详情
        viewModel.educationDetail().observe(this) {
            // A null detail changes nothing. A non-null detail is parsed with the same start, end
            // and degree rules as the TYPE_EDUCATION branch of the resume observer.
            if (it != null) {
                findViewById<AppCompatEditText>(R.id.et_name1).setText(it.schoolName)
                findViewById<AppCompatEditText>(R.id.et_name2).setText(it.majorName)
                val stTime = if (it.startTime.isNullOrBlank() ||
                        it.startTime?.contains("-") == true) 0L
                        else it.startTime?.toLong() ?: 0L
                val edTime = if (it.endTime.isNullOrBlank() ||
                        it.endTime?.contains("-") == true) 9999999999999L
                        else it.endTime?.toLong() ?: 9999999999999L

                startTime = stTime
                findViewById<AppCompatTextView>(R.id.tv_start_time)
                    .text = TimeUtil.formatTime(stTime, 11)
                endTime = edTime
                if (edTime == 9999999999999L) {
                    findViewById<AppCompatTextView>(R.id.tv_end_time).text = "至今"
                } else {
                    findViewById<AppCompatTextView>(R.id.tv_end_time)
                        .text = TimeUtil.formatTime(edTime, 11)
                }
                degree = it.degree ?: ""
                findViewById<AppCompatTextView>(R.id.tv_select_status).text = it.degree
                findViewById<AppCompatTextView>(R.id.tv_select_status)
                    .setTextColor(ContextCompat.getColor(this, R.color.color_333333))
            }

        }
    }

    /**
     * Chooses which view-model requests start the data flow. Their results come back through the
     * observers set up in initViewModelAction.
     */
    override fun onRequestData() {
        if (type == TYPE_DOCTOR_EDUCATION) {//医生端
            // The doctor-side detail is only fetched when editing, using position as the record
            // id.
            if (position != -1)
                viewModel.requestEducationDetail(position.toString())
            viewModel.requestDegreeList()
        } else {
            // Every other type loads the whole resume info. Editing needs it to fill the form, and
            // delete needs it to send the stored entry.
            viewModel.requestResumeInfo()
            if (type == TYPE_EDUCATION)
                viewModel.requestDegreeList()
        }
    }

    override fun initView() {
        // Must come first, because the view model is used by the observers and requests that
        // follow initView.
        viewModel = ViewModelProvider(this).get(ApplyViewModel::class.java)
        // With no "type" extra the field keeps its default, TYPE_OTHER_PLATFORM.
        intent.getStringExtra("type")?.let {
            type = it
        }
        position = intent.getIntExtra("position", -1)
        // Delete is offered only when an existing entry is open.
        if (position != -1) {
            findViewById<Button>(R.id.btn_delete).visibility = View.VISIBLE
        }
        // The type constant is itself the toolbar title. TYPE_DOCTOR_EDUCATION replaces it further
        // down.
        findViewById<TopNavigationWidgets>(R.id.toolbar).setTitle(type)
        // Each branch picks which of the generic rows rl_name2 to rl_name5, the duration block and
        // the status row are visible, and relabels them. TYPE_SUPERVISE only changes visibility
        // and input types and keeps the layout's own labels.
        when (type) {
            TYPE_OTHER_PLATFORM -> {
                //其他平台
                findViewById<AppCompatTextView>(R.id.tv_title_name1).text = "平台名称"
                findViewById<AppCompatEditText>(R.id.et_name1).hint = "请输入平台名称"
                findViewById<RelativeLayout>(R.id.rl_name2).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_name3).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_name4).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_duration).visibility = View.VISIBLE
                findViewById<View>(R.id.view_duration_line).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.tv_title_time).text = "合作时间段"
                findViewById<AppCompatTextView>(R.id.tv_start_time).text = "合作开始时间"
                findViewById<RelativeLayout>(R.id.rl_select_status).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.tv_title_select).text = "是否继续合作"
            }
            TYPE_COOPERATION_DOCTOR -> {
                //合作大夫
                findViewById<AppCompatTextView>(R.id.tv_title_name1).text = "姓名"
                findViewById<AppCompatEditText>(R.id.et_name1).hint = "请输入姓名"
                findViewById<RelativeLayout>(R.id.rl_name2).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.tv_title_name2).text = "电话"
                findViewById<AppCompatEditText>(R.id.et_name2).hint = "请输入电话号码"
                // Phone keyboard with an 11-character limit on the phone number field.
                findViewById<AppCompatEditText>(R.id.et_name2).inputType =
                    InputType.TYPE_CLASS_PHONE
                findViewById<AppCompatEditText>(R.id.et_name2).filters =
                    arrayOf<InputFilter>(InputFilter.LengthFilter(11))
                findViewById<RelativeLayout>(R.id.rl_name3).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.tv_title_name3).text = "所在医院"
                findViewById<AppCompatEditText>(R.id.et_name3).hint = "请输入医院名称"
                findViewById<RelativeLayout>(R.id.rl_name4).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_duration).visibility = View.GONE
                findViewById<View>(R.id.view_duration_line).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_select_status).visibility = View.GONE
            }
            TYPE_EDUCATION -> {
                //教育经历
                findViewById<AppCompatTextView>(R.id.tv_title_name1).text = "学校"
                findViewById<AppCompatEditText>(R.id.et_name1).hint = "请输入学校名称"
                findViewById<RelativeLayout>(R.id.rl_name2).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.tv_title_name2).text = "专业"
                findViewById<AppCompatEditText>(R.id.et_name2).hint = "请输入专业名称"
                findViewById<RelativeLayout>(R.id.rl_name3).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_name4).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_duration).visibility = View.VISIBLE
                findViewById<View>(R.id.view_duration_line).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.tv_start_time).text = "开始时间"
                findViewById<RelativeLayout>(R.id.rl_select_status).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.tv_title_select).text = "学历"
            }
            TYPE_SUPERVISE -> {
                //督导经历
                findViewById<RelativeLayout>(R.id.rl_name2).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_name3).visibility = View.VISIBLE
                // et_name3 and et_name4 are given a phone-style keyboard so the planned and
                // finished hours are typed as digits.
                findViewById<AppCompatEditText>(R.id.et_name3).inputType =
                    InputType.TYPE_CLASS_PHONE
                findViewById<RelativeLayout>(R.id.rl_name4).visibility = View.VISIBLE
                findViewById<AppCompatEditText>(R.id.et_name4).inputType =
                    InputType.TYPE_CLASS_PHONE
                findViewById<RelativeLayout>(R.id.rl_name5).visibility = View.VISIBLE
                findViewById<AppCompatEditText>(R.id.et_name5).inputType =
                    InputType.TYPE_CLASS_PHONE
                // The supervisor's phone in et_name5 is capped at 11 characters, like the doctor
                // phone field above.
                findViewById<AppCompatEditText>(R.id.et_name5).filters =
                    arrayOf<InputFilter>(InputFilter.LengthFilter(11))
                findViewById<LinearLayout>(R.id.ll_duration).visibility = View.VISIBLE
                findViewById<View>(R.id.view_duration_line).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_select_status).visibility = View.VISIBLE
            }
            // Same rows as TYPE_EDUCATION, with its own title and a different button color scheme
            // for the doctor side.
            TYPE_DOCTOR_EDUCATION -> {
                findViewById<TopNavigationWidgets>(R.id.toolbar).setTitle("添加教育经历")
                findViewById<AppCompatTextView>(R.id.tv_title_name1).text = "学校"
                findViewById<AppCompatEditText>(R.id.et_name1).hint = "请输入学校名称"
                findViewById<RelativeLayout>(R.id.rl_name2).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.tv_title_name2).text = "专业"
                findViewById<AppCompatEditText>(R.id.et_name2).hint = "请输入专业名称"
                findViewById<RelativeLayout>(R.id.rl_name3).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_name4).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_duration).visibility = View.VISIBLE
                findViewById<View>(R.id.view_duration_line).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.tv_start_time).text = "开始时间"
                findViewById<RelativeLayout>(R.id.rl_select_status).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.tv_title_select).text = "学历"

                findViewById<Button>(R.id.btn_delete).background =
                    ResourceUtil.getDrawable(R.drawable.shape_654ea3_ffffff_r25)
                findViewById<Button>(R.id.btn_delete)
                    .setTextColor(ResourceUtil.getColor(R.color.color_654EA3))

                findViewById<Button>(R.id.btn_save).background =
                    ResourceUtil.getDrawable(R.drawable.shape_654ea3_r25)
            }
            else -> {

            }

        }

        findViewById<AppCompatTextView>(R.id.tv_start_time).setOnClickListener {
            // The dialog and its wheel data are built on the first tap only. Later taps reuse the
            // same instance.
            if (pickerViewStartDialog == null) {
                pickerViewStartDialog = PickerViewDialog(this)
                pickerViewStartDialog!!.setContentView(R.layout.dialog_time_customer_picker_year_month)
                val optionsPickerView = pickerViewStartDialog
                    ?.findViewById<OptionsPickerView<String>>(
                        R.id.optionsPickerView
                    )
                val btnOk = pickerViewStartDialog?.findViewById<Button>(R.id.btn_ok)
                val btnCancel = pickerViewStartDialog
                    ?.findViewById<ImageButton>(
                        R.id.btn_cancel
                    )

                // Calendar.MONTH counts from 0, so curMonth + 1 is the number of months so far
                // this year. In March curMonth is 2, and curMonthDate becomes "1", "2", "3".
                val calendar = Calendar.getInstance()
                val curYear = calendar[Calendar.YEAR]
                val curMonth = calendar[Calendar.MONTH]

                val selectYearDate = arrayListOf<String>()
                val selectMonthDate = arrayListOf<List<String>>()
                val normalMonthDate = arrayListOf<String>()
                val curMonthDate = arrayListOf<String>()
                for (i in 1..curMonth + 1) {
                    curMonthDate.add(i.toString())
                }
                for (i in 1..12) {
                    normalMonthDate.add(i.toString())
                }

                // One entry per year from 1950 to the current year. Every year shares the same
                // twelve-month list object.
                for (i in 1950..curYear) {
                    selectYearDate.add(i.toString())
                    selectMonthDate.add(normalMonthDate)
                }

                // Reversing puts the current year first. Its month list is then swapped for
                // curMonthDate, so months after the present cannot be picked. With a current year
                // Y, the first wheel reads Y, Y-1 and so on down to 1950.
                selectYearDate.reverse()
                selectMonthDate[0] = curMonthDate
                //第一个是选项一的数据集，第二个是关联选项一的选项二的数据集
                optionsPickerView?.setLinkageData(selectYearDate,
                    selectMonthDate
                )
                optionsPickerView?.setVisibleItems(5)
                optionsPickerView?.setResetSelectedPosition(true)
                optionsPickerView?.setDrawSelectedRect(false)
                optionsPickerView?.setNormalItemTextColor(Color.parseColor("#90000000"))

                // The doctor-side type uses the 654EA3 colors on the OK button and the selected
                // item; all other types use B582FF.
                if (type == TYPE_DOCTOR_EDUCATION) {
                    btnOk?.background = ResourceUtil.getDrawable(R.drawable.shape_654ea3_r25)
                    optionsPickerView
                        ?.setSelectedItemTextColor(Color.parseColor("#654EA3"))
                } else {
                    btnOk?.background = ResourceUtil.getDrawable(R.drawable.shape_b582ff_r25)
                    optionsPickerView
                        ?.setSelectedItemTextColor(Color.parseColor("#B582FF"))

                }
                optionsPickerView?.setLineSpacing(10f)
                optionsPickerView?.setTextSize(22f,true)
                optionsPickerView?.setSoundEffect(false)
                // The dialog is kept, so its wheels keep their position between openings. This
                // holds the last reported selection, 0 until the wheels first move.
                var shownStart = 0L
                optionsPickerView?.setOnOptionsSelectedListener(object :
                    OnOptionsSelectedListener<String> {
                    override fun onOptionsSelected(
                        options1: Int,
                        option1: String?,
                        options2: Int,
                        option2: String?,
                        options3: Int,
                        options4: String?
                    ) {
                        // Builds a year-dash-two-digit-month string, padding months below 10. Year
                        // YYYY with month "3" gives "YYYY-03"; month "11" gives "YYYY-11". Every
                        // year's month list here is non-empty, so option2 is present.
                        tempTime = if (option2!!.toInt() < 10) {
                            TimeUtil.parseDateToMillis("$option1-0$option2", 6)
                        } else {
                            TimeUtil.parseDateToMillis("$option1-$option2", 6)
                        }
                        shownStart = tempTime
                    }
                })

                btnOk?.setOnClickListener {
                    // If tempTime is still 0, no selection was reported since the dialog opened,
                    // so the wheel's current position is used. Without one, the start falls back
                    // to month 01 of the first year listed, which is the current year after the
                    // reverse.
                    if (tempTime == 0L) {
                        tempTime = if (shownStart != 0L) {
                            shownStart
                        } else {
                            TimeUtil.parseDateToMillis("${selectYearDate[0]}-01", 6)
                        }
                    }
                    // startTime changes only on OK. Cancel leaves the previous start in place.
                    startTime = tempTime
                    findViewById<AppCompatTextView>(R.id.tv_start_time).text =
                        TimeUtil.formatTime(startTime, 11)
                    pickerViewStartDialog?.dismiss()
                }
                btnCancel?.setOnClickListener {
                    // Cancel only dismisses. The dismiss listener then clears tempTime, so the
                    // choice made on the wheels is dropped.
                    pickerViewStartDialog?.dismiss()
                }
            }
            pickerViewStartDialog?.show()
            // tempTime is shared by both pickers. Clearing it on every dismissal makes the OK
            // button of the next dialog tell "no selection reported yet" apart from a value left
            // over by the other picker.
            pickerViewStartDialog?.setOnDismissListener {
                tempTime = 0
            }
        }
        findViewById<AppCompatTextView>(R.id.tv_end_time).setOnClickListener {
            // Built once, like the start picker, but with "至今" added as the first choice.
            if (pickerViewEndDialog == null) {
                pickerViewEndDialog = PickerViewDialog(this)
                pickerViewEndDialog!!.setContentView(R.layout.dialog_time_customer_picker_year_month)
                val optionsPickerView = pickerViewEndDialog
                    ?.findViewById<OptionsPickerView<String>>(
                        R.id.optionsPickerView
                    )
                val btnOk = pickerViewEndDialog
                    ?.findViewById<Button>(
                        R.id.btn_ok
                    )
                val btnCancel = pickerViewEndDialog
                    ?.findViewById<ImageButton>(
                        R.id.btn_cancel
                    )

                // Same month counting as the start picker: curMonth is 0-based, so curMonth + 1
                // months are offered for the current year.
                val calendar = Calendar.getInstance()
                val curYear = calendar[Calendar.YEAR]
                val curMonth = calendar[Calendar.MONTH]

                val selectDate = arrayListOf<String>()
                val selectMonthDate = arrayListOf<List<String>>()
                val normalMonthDate = arrayListOf<String>()
                val curMonthDate = arrayListOf<String>()
                for (i in 1..curMonth + 1) {
                    curMonthDate.add(i.toString())
                }
                for (i in 1..12) {
                    normalMonthDate.add(i.toString())
                }

                for (i in 1950..curYear) {
                    selectDate.add(i.toString())
                    selectMonthDate.add(normalMonthDate)
                }

                // After the reverse, "至今" is put at index 0 with a single empty month. The current
                // year moves to index 1, which is why index 1, not 0, gets the shortened
                // curMonthDate.
                selectDate.reverse()
                selectDate.add(0, "至今")
                selectMonthDate.add(0, mutableListOf(""))
                selectMonthDate[1] = curMonthDate

                //第一个是选项一的数据集，第二个是关联选项一的选项二的数据集
                optionsPickerView?.setLinkageData(selectDate,
                    selectMonthDate
                )
                optionsPickerView?.setVisibleItems(5)
                optionsPickerView?.setResetSelectedPosition(true)
                optionsPickerView?.setDrawSelectedRect(false)
                optionsPickerView?.setNormalItemTextColor(Color.parseColor("#90000000"))

                if (type == TYPE_DOCTOR_EDUCATION) {
                    btnOk?.background = ResourceUtil.getDrawable(R.drawable.shape_654ea3_r25)
                    optionsPickerView
                        ?.setSelectedItemTextColor(Color.parseColor("#654EA3"))
                } else {
                    btnOk?.background = ResourceUtil.getDrawable(R.drawable.shape_b582ff_r25)
                    optionsPickerView
                        ?.setSelectedItemTextColor(Color.parseColor("#B582FF"))

                }
                optionsPickerView?.setLineSpacing(10f)
                optionsPickerView?.setTextSize(22f,true)
                optionsPickerView?.setSoundEffect(false)
                // Last reported selection of the kept wheels, 0 until they first move.
                var shownEnd = 0L
                optionsPickerView?.setOnOptionsSelectedListener(object :
                    OnOptionsSelectedListener<String> {
                    override fun onOptionsSelected(
                        options1: Int,
                        option1: String?,
                        options2: Int,
                        option2: String?,
                        options3: Int,
                        options4: String?
                    ) {
                        // "至今" is checked before option2 is parsed, because its only month item is
                        // an empty string, which toInt cannot parse. It maps to the ongoing
                        // marker.
                        tempTime = if (option1 == "至今") {
                            9999999999999L
                        } else {
                            // Other years build the same padded year-month string as the start
                            // picker.
                            if (option2!!.toInt() < 10) {
                                TimeUtil.parseDateToMillis("$option1-0$option2", 6)
                            } else {
                                TimeUtil.parseDateToMillis("$option1-$option2", 6)
                            }
                        }
                        shownEnd = tempTime
                    }
                })

                btnOk?.setOnClickListener {
                    // If no selection was reported, the wheel's current position is used. Without
                    // one, the end defaults to 9999999999999L, which matches "至今", the first item
                    // in this picker.
                    if (tempTime == 0L) {
                        tempTime = if (shownEnd != 0L) shownEnd else 9999999999999L
                    }
                    // endTime changes only on OK. Both the ongoing marker and real months are
                    // stored in the same field.
                    endTime = tempTime
                    if (endTime == 9999999999999L) {
                        findViewById<AppCompatTextView>(R.id.tv_end_time).text = "至今"
                    } else {
                        findViewById<AppCompatTextView>(R.id.tv_end_time).text =
                            TimeUtil.formatTime(endTime, 11)
                    }
                    pickerViewEndDialog?.dismiss()
                }
                btnCancel?.setOnClickListener {
                    pickerViewEndDialog?.dismiss()
                }
            }
            pickerViewEndDialog?.show()
            pickerViewEndDialog?.setOnDismissListener {
                tempTime = 0
            }
        }

        // StatusSelectListener is given this activity and a callback that receives a chosen option
        // number. Inside the callback, that position parameter hides the edit-index field of the
        // same name, so it means the option, counted from 1.
        findViewById<RelativeLayout>(R.id.rl_select_status).setOnClickListener(
            StatusSelectListener(this)
        { position ->
            when (type) {
                // For other platforms, option 1 stores "1" (合作中) and option 2 stores "2" (已停止).
                // The resume observer uses the same codes.
                TYPE_OTHER_PLATFORM -> {
                    when (position) {
                        1 -> {
                            status = "1"//"合作中"
                            findViewById<AppCompatTextView>(R.id.tv_select_status).text = "合作中"
                        }
                        2 -> {
                            status = "2"//"已停止"
                            findViewById<AppCompatTextView>(R.id.tv_select_status).text = "已停止"
                        }
                    }
                }
                // Degrees are stored as codes "1" to "4", in the order 专科, 本科, 硕士, 博士. The code,
                // not the label, is what save sends.
                TYPE_EDUCATION, TYPE_DOCTOR_EDUCATION -> {
                    when (position) {
                        1 -> {
                            degree = "1"//"专科"
                            findViewById<AppCompatTextView>(R.id.tv_select_status).text = "专科"
                        }
                        2 -> {
                            degree = "2"//"本科"
                            findViewById<AppCompatTextView>(R.id.tv_select_status).text = "本科"
                        }
                        3 -> {
                            degree = "3"//"硕士"
                            findViewById<AppCompatTextView>(R.id.tv_select_status).text = "硕士"
                        }
                        4 -> {
                            degree = "4"//"博士"
                            findViewById<AppCompatTextView>(R.id.tv_select_status).text = "博士"
                        }
                    }
                }
                // For supervision, option 1 is "1" (已完成) and option 2 is "2" (进行中).
                TYPE_SUPERVISE -> {
                    when (position) {
                        1 -> {
                            status = "1"//"已完成"
                            findViewById<AppCompatTextView>(R.id.tv_select_status).text = "已完成"
                        }
                        2 -> {
                            status = "2"//"进行中"
                            findViewById<AppCompatTextView>(R.id.tv_select_status).text = "进行中"
                        }
                    }
                }
                else -> {

                }
            }
            // Runs for any option, including numbers no branch maps, in which case only the color
            // changes.
            findViewById<AppCompatTextView>(R.id.tv_select_status)
                .setTextColor(ContextCompat.getColor(this, R.color.color_333333))
        })
        //---------------------保存---------------------
        findViewById<Button>(R.id.btn_save).setOnClickListener {
            // Saving returns silently when ClickGuard.canClick() is false.
            if (!ClickGuard.canClick()) return@setOnClickListener
            // Start empty; each branch fills only the fields its type uses, and the rest are sent
            // empty or ignored.
            var param1 = ""
            var param2 = ""
            var param3 = ""
            var param4 = ""
            var param5 = ""
            when (type) {
                TYPE_OTHER_PLATFORM -> {
                    // A null from checkBlank ends the save without building any request.
                    param1 =
                        findViewById<AppCompatEditText>(R.id.et_name1).checkBlank(this, "请输入平台名称")
                            ?: return@setOnClickListener
                    // Start stays 0L until a month is confirmed or a numeric start is loaded. End
                    // is never 0L after a load or an OK, because it falls back to the ongoing
                    // marker.
                    if (startTime == 0L || endTime == 0L) {
                        UIToast.show(this, "请选择时间段")
                        return@setOnClickListener
                    }
                    // Example: a start of YYYY-05 and an end of YYYY-01 is rejected. An end of
                    // 9999999999999L (至今) skips this comparison.
                    if (endTime != 9999999999999L && startTime > endTime) {
                        UIToast.show(this, "开始时间不能大于结束时间")
                        return@setOnClickListener
                    }
                    // "选择" is the status row's unselected text, so this blocks saving until a
                    // status is picked or loaded.
                    if (findViewById<AppCompatTextView>(R.id.tv_select_status).text.toString() == "选择") {
                        UIToast.show(this, "请选择状态")
                        return@setOnClickListener
                    }
                }
                TYPE_COOPERATION_DOCTOR -> {
                    // Each required text field is checked in turn; the first blank one stops the
                    // save.
                    param1 =
                        findViewById<AppCompatEditText>(R.id.et_name1).checkBlank(this, "请输入医生姓名")
                            ?: return@setOnClickListener
                    param2 =
                        findViewById<AppCompatEditText>(R.id.et_name2).checkBlank(this, "请输入电话号码")
                            ?: return@setOnClickListener
                    param3 =
                        findViewById<AppCompatEditText>(R.id.et_name3).checkBlank(this, "请输入医院名称")
                            ?: return@setOnClickListener
                }
                TYPE_EDUCATION, TYPE_DOCTOR_EDUCATION -> {
                    param1 =
                        findViewById<AppCompatEditText>(R.id.et_name1).checkBlank(this, "请输入学校名称")
                            ?: return@setOnClickListener
                    param2 =
                        findViewById<AppCompatEditText>(R.id.et_name2).checkBlank(this, "请输入专业名称")
                            ?: return@setOnClickListener
                    if (startTime == 0L || endTime == 0L) {
                        UIToast.show(this, "请选择时间段")
                        return@setOnClickListener
                    }
                    if (endTime != 9999999999999L && startTime > endTime) {
                        UIToast.show(this, "开始时间不能大于结束时间")
                        return@setOnClickListener
                    }
                    // Same placeholder check as the other types, but for the degree.
                    if (findViewById<AppCompatTextView>(R.id.tv_select_status).text.toString() == "选择") {
                        UIToast.show(this, "请选择学历")
                        return@setOnClickListener
                    }
                }
                TYPE_SUPERVISE -> {
                    param1 =
                        findViewById<AppCompatEditText>(R.id.et_name1).checkBlank(this, "请输入取向名称")
                            ?: return@setOnClickListener
                    param2 =
                        findViewById<AppCompatEditText>(R.id.et_name2).checkBlank(this, "请输入督导师姓名")
                            ?: return@setOnClickListener
                    param3 =
                        findViewById<AppCompatEditText>(R.id.et_name3).checkBlank(this, "请输入总学时时间")
                            ?: return@setOnClickListener
                    param4 =
                        findViewById<AppCompatEditText>(R.id.et_name4).checkBlank(this, "请输入已完成的时间")
                            ?: return@setOnClickListener
                    param5 =
                        findViewById<AppCompatEditText>(R.id.et_name5).checkBlank(this, "请输入督导师电话")
                            ?: return@setOnClickListener
                    // Same time-range checks as the other timed types, run only after all five
                    // text fields pass.
                    if (startTime == 0L || endTime == 0L) {
                        UIToast.show(this, "请选择时间段")
                        return@setOnClickListener
                    }
                    if (endTime != 9999999999999L && startTime > endTime) {
                        UIToast.show(this, "开始时间不能大于结束时间")
                        return@setOnClickListener
                    }
                    if (findViewById<AppCompatTextView>(R.id.tv_select_status).text.toString() == "选择") {
                        UIToast.show(this, "请选择状态")
                        return@setOnClickListener
                    }
                }
                else -> {

                }
            }
            // The request is built as an ordered map of string keys and values.
            val params = LinkedHashMap<String, String>()
            // In edit mode, the index and changeType "1" go with every type. Delete sends
            // changeType "0" for the same index.
            if (position != -1) {
                params.put("index", position.toString())
                params.put("changeType", "1")
            }
            when (type) {
                TYPE_DOCTOR_EDUCATION -> {
                    if (position != -1) {
                        // The doctor-side record id is the position extra, as in the detail and
                        // delete calls.
                        params.put("id", position.toString())
                    }
                    val userId = CurrentData.user().memberBean.newDoctorId
                    // Without a usable doctor id, either empty or the literal text "null", the
                    // save stops without a message.
                    if (userId.isNullOrEmpty() || userId == "null") return@setOnClickListener
                    params.put("doctorId", userId)
                    params.put("schoolName", param1)
                    params.put("majorName", param2)
                    params.put("degree", degree)

                    // Times are sent as millisecond strings; an ongoing end is sent as
                    // "9999999999999".
                    params.put("startTime", startTime.toString())
                    params.put("endTime", endTime.toString())
                    viewModel.saveDoctorEducation(params)
                }
                // The resume sections send one entry, serialized by Gson to a JSON string, under
                // that section's key through updateResumeInfo.
                TYPE_OTHER_PLATFORM -> {
                    val parser = OtherTogetherPlatformInfosParser(
                        param1,
                        startTime.toString(),
                        endTime.toString(),
                        status
                    )
                    val json = Gson().toJson(parser)
                    params.put("otherTogetherPlatformInfos", json)
                    viewModel.updateResumeInfo(params)
                }
                TYPE_COOPERATION_DOCTOR -> {
                    // Name, phone and hospital go into the parser in the same order they were read
                    // from the form.
                    val parser = TogetherPsychiatristsParser(param1, param2, param3)
                    val json = Gson().toJson(parser)
                    params.put("togetherPsychiatrists", json)
                    viewModel.updateResumeInfo(params)
                }
                TYPE_EDUCATION -> {
                    val parser = EducationsParser(
                        param1, param2, degree, startTime.toString(),
                        endTime.toString(), -1
                    )
                    val json = Gson().toJson(parser)
                    params.put("educations", json)
                    viewModel.updateResumeInfo(params)
                }
                TYPE_SUPERVISE -> {
                    // The fields are passed in the parser's constructor order, which differs from
                    // the form's row order: status and times come before the hours and phone.
                    val parser = SupervisoryExperienceParser(
                        param1, param2, status, startTime.toString(),
                        endTime.toString(), param3, param4, param5
                    )
                    val json = Gson().toJson(parser)
                    params.put("supervisoryExperience", json)
                    viewModel.updateResumeInfo(params)
                }
                else -> {

                }

            }
        }
        //---------------------删除---------------------
        findViewById<Button>(R.id.btn_delete).setOnClickListener {
            // Deleting also returns silently when ClickGuard.canClick() is false.
            if (!ClickGuard.canClick()) return@setOnClickListener
            // Delete always sends the current position, with changeType "0".
            val params = LinkedHashMap<String, String>()
            params.put("index", position.toString())
            params.put("changeType", "0")
            when (type) {
                TYPE_DOCTOR_EDUCATION -> {
                    // The doctor-side record is deleted by id alone, without the index map.
                    viewModel.deleteDoctorEducation(position.toString())
                }
                TYPE_OTHER_PLATFORM -> {
                    // Sends back the stored entry at position, taken from the last resume info
                    // loaded, rather than the values currently in the form.
                    val parser = viewModel.resumeInfo().value
                    val json = Gson().toJson(parser?.otherTogetherPlatformInfos?.get(position))
                    params.put("otherTogetherPlatformInfos", json)
                    viewModel.updateResumeInfo(params)
                }
                TYPE_COOPERATION_DOCTOR -> {
                    val parser = viewModel.resumeInfo().value
                    val json = Gson().toJson(parser?.togetherPsychiatrists?.get(position))
                    params.put("togetherPsychiatrists", json)
                    viewModel.updateResumeInfo(params)
                }
                TYPE_EDUCATION -> {
                    val parser = viewModel.resumeInfo().value
                    val json = Gson().toJson(parser?.educations?.get(position))
                    params.put("educations", json)
                    viewModel.updateResumeInfo(params)
                }
                TYPE_SUPERVISE -> {
                    val parser = viewModel.resumeInfo().value
                    val json = Gson().toJson(parser?.supervisoryExperience?.get(position))
                    params.put("supervisoryExperience", json)
                    viewModel.updateResumeInfo(params)
                }
                else -> {

                }

            }
        }

    }

    /**
     * The type strings are keys for every when in this class and are also shown as toolbar titles,
     * so changing one changes the title too.
     */
    companion object {
        //-------------------合作医疗机构或平台---------------------
        const val TYPE_OTHER_PLATFORM = "添加其他平台"

        //-------------------合作大夫---------------------
        const val TYPE_COOPERATION_DOCTOR = "添加合作大夫"

        //-------------------教育经历---------------------
        const val TYPE_EDUCATION = "添加教育经历"
        const val TYPE_DOCTOR_EDUCATION = "医生-添加教育经历"

        //-------------------督导经历---------------------
        const val TYPE_SUPERVISE = "添加督导经历"

        /**
         * Pass -1 as position to add a new entry. Any other value opens an existing entry for
         * editing and shows the delete button.
         */
        fun start(activity: Activity, type: String, position: Int) {
            val intent = Intent(activity, AddPlatformDrSuperviseEduActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("position", position)
            activity.startActivity(intent)
        }
    }

}
