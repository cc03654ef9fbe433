/*
 * Hosts one form screen that adds, edits or deletes a single resume entry of one of four kinds:
 * training experience, service duration, case record or qualification certificate, chosen by the
 * type extra. The type decides which rows initView shows, which fields the save handler checks,
 * and which JSON key and parser class carry the entry to ApplyViewModel.saveResume. A position
 * extra other than -1 switches to edit mode: the resumeInfo observer fills the form from the
 * stored entry at that index, and delete sends that entry back with changeType "0". The date
 * wheels write into one shared tempTime, which OK copies into startTime, endTime or caseTime.
 * Images are uploaded first, and the returned links are kept as view tags and later collected into
 * the entry's URL list.
 */
package com.zendemex.ws.ui.applyconsult

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.dubmic.basic.http.HttpTool
import com.dubmic.basic.http.Response
import com.dubmic.basic.http.internal.InternalUploadTask
import com.dubmic.basic.http.internal.ResultSubscribe
import com.dubmic.basic.http.oss.OssBean
import com.dubmic.basic.view.UIToast
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.Gson
import com.zendemex.base.view.Button
import com.zendemex.base.view.ImageButton
import com.zendemex.base.widgets.TopNavigationWidgets
import com.zendemex.doctor.R
import com.zendemex.doctor.base.IActivity
import com.zendemex.doctor.bean.EventBusBean
import com.zendemex.doctor.dialog.BottomSelectDialog
import com.zendemex.doctor.ui.applyconsult.ApplyViewModel
import com.zendemex.ws.bean.CertificatesParser
import com.zendemex.ws.bean.RecordParser
import com.zendemex.ws.bean.TrainingExperienceParser
import com.zhihu.matisse.Matisse
import com.zyyoona7.picker.DatePickerView
import com.zyyoona7.picker.OptionsPickerView
import com.zyyoona7.picker.base.BaseDatePickerView

import com.zendemex.base.utils.ClickGuard
import app.consult.prefs.LogUtil
import app.dialog.picker.TopDefaultsDialog
import com.zendemex.doctor.ui.applyconsult.camera.ChangeUserPhotoViewUtil
import app.card.factory.TimeUtil
import app.health.doctor.util.checkBlank

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.EventBus

import java.io.File
import java.util.Calendar
import java.util.Date

/**
 * Extends IActivity and overrides its getLayoutId, initView, onRequestData and initAfterView
 * hooks. The code below also uses the base class's disposables, showLoading and dismissLoading.
 */
class AddCaseTrainingServiceCertificateActivity : IActivity() {
    /**
     * Each constant is both the toolbar title and the value that every when block switches on, so
     * a caller must pass one of these exact strings; any other string matches no branch in those
     * blocks.
     */
    companion object {
        const val TRAINING_EXPERIENCE_TYPE = "添加培训经历"
        const val SERVICE_DURATION_TYPE = "添加服务时长"
        const val CASE_TYPE = "添加个案"
        const val CERTIFICATE_TYPE = "添加资质证书"
        /**
         * Pass position -1 to add a new entry. To edit an existing entry, pass its index in the
         * resumeInfo list that matches the type.
         */
        fun start(activity: Activity, type: String, position: Int) {

            activity.startActivity(Intent(activity, AddCaseTrainingServiceCertificateActivity::class.java).apply {
                putExtra("type", type)
                putExtra("position", position)
            })
        }
    }

    /**
     * Assigned first in initView. onRequestData, initAfterView and all button handlers reach it,
     * so they rely on initView having run before them.
     */
    internal lateinit var viewModel: ApplyViewModel
    /**
     * Created lazily on the first tap of the add-image button, before the permission check, so it
     * is already bound when onRequestPermissionsResult calls selectImage. onActivityResult also
     * reads its current photo path for request code 24.
     */
    private var changeUserPhotoViewUtil: ChangeUserPhotoViewUtil? = null
    internal var bottomDialog: BottomSelectDialog? = null
    internal var serviceTimeBottomDialog: BottomSelectDialog? = null

    /**
     * Falls back to training experience when the intent has no type extra. It selects the layout,
     * the validation and the payload key.
     */
    private var type = TRAINING_EXPERIENCE_TYPE

    /**
     * -1 means a new entry. Any other value is an index into the stored list for this type, and it
     * also reveals the delete button.
     */
    private var position = -1

    /**
     * 选择开始时间Dialog
     */
    private var startPickerDialog: TopDefaultsDialog? = null

    /**
     * 选择结束时间 Dialog
     */
    private var endPickerDialog: TopDefaultsDialog? = null

    /**
     * 选择个案时间Dialog
     */
    private var casePickerDialog: TopDefaultsDialog? = null

    /**
     * 开始日期
     */
    private var startTime: Long = 0

    /**
     * 结束日期，9999999999999 表示至今
     */
    private var endTime: Long = 0

    /**
     * 个案时间
     */
    private var caseTime: Long = 0


    /**
     * 选择器中尚未确认的时间，0 表示未选择
     */
    private var tempTime: Long = 0
    /**
     * Defaults to "0". The resumeInfo observer copies an edited entry's status here, and the save
     * handler sends it unchanged for training and service entries.
     */
    internal var status = "0"
    /**
     * The service duration type sent with service entries. It is filled from an edited entry, but
     * the save check tests the tv_type_status text rather than this field.
     */
    internal var serviceTimeTitle = ""


    override fun getLayoutId(): Int {
        return R.layout.activity_add_case_training_service_certificate
    }

    /**
     * Configures the form for the current type and wires every click handler. No data is loaded
     * here; a stored entry arrives later through the resumeInfo observer set up in initAfterView.
     */
    override fun initView() {
        viewModel = ViewModelProvider(this).get(ApplyViewModel::class.java)
        // Read before any other view setup, because the title, visible rows and hints below all
        // depend on it.
        intent.getStringExtra("type")?.let {
            type = it
        }
        // Only an existing entry can be deleted, so the delete button appears only when a real
        // index was passed.
        position = intent.getIntExtra("position", -1)
        if (position != -1) {
            findViewById<Button>(R.id.btn_delete).visibility = View.VISIBLE
        }

        findViewById<TopNavigationWidgets>(R.id.toolbar).setTitle(type)
        // Rows that a branch does not touch keep the visibility set in the layout file, so each
        // branch lists only what differs for its type.
        when (type) {
            TRAINING_EXPERIENCE_TYPE -> {
                findViewById<AppCompatTextView>(R.id.tv_title_name1).text = "机构"
                findViewById<AppCompatEditText>(R.id.et_name1).hint = "请输入机构名称"
                findViewById<RelativeLayout>(R.id.rl_name2).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.tv_title_name2).text = "课程"
                findViewById<AppCompatEditText>(R.id.et_name2).hint = "请输入课程名称"
                findViewById<LinearLayout>(R.id.ll_duration).visibility = View.VISIBLE
                findViewById<View>(R.id.view_duration_line).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.tv_start_time).text = "培训开始时间"
                findViewById<RelativeLayout>(R.id.rl_select_status).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.tv_title_certificate).text = "添加证书"
            }
            // Service duration reuses the second text row for the hour count, with a raw inputType
            // of 3. It is the only type that shows the duration-type row.
            SERVICE_DURATION_TYPE -> {
                findViewById<RelativeLayout>(R.id.rl_type_status).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.tv_title_name1).text = "机构"
                findViewById<AppCompatEditText>(R.id.et_name1).hint = "请输入机构名称"
                findViewById<RelativeLayout>(R.id.rl_name2).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.tv_title_name2).text = "累计小时数"
                findViewById<AppCompatEditText>(R.id.et_name2).apply {
                    hint = "请输入累计时间"
                    inputType = 3
                }
                findViewById<LinearLayout>(R.id.ll_duration).visibility = View.VISIBLE
                findViewById<View>(R.id.view_duration_line).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.tv_start_time).text = "服务开始时间"
                findViewById<RelativeLayout>(R.id.rl_select_status).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.tv_title_certificate).text = "上传证明"
            }
            // Case records use only the first text row plus images. The second row, the case-time
            // row and the status row are hidden.
            CASE_TYPE -> {
                findViewById<AppCompatTextView>(R.id.tv_title_name1).text = "名称"
                findViewById<AppCompatEditText>(R.id.et_name1).hint = "请输入名称"
                findViewById<RelativeLayout>(R.id.rl_name2).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.ll_case_time).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_select_status).visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.tv_title_certificate).text = "上传文件"
            }
            // Certificates show the certificate-name row and its divider, put the certificate
            // number in the first text row, and hide the second row and the status row.
            CERTIFICATE_TYPE -> {
                findViewById<RelativeLayout>(R.id.rl_certificate_title_name).visibility = View.VISIBLE
                findViewById<View>(R.id.view_line_certificate).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.tv_title_name1).text = "证书编号"
                findViewById<AppCompatEditText>(R.id.et_name1).hint = "请输入证书编号"
                findViewById<RelativeLayout>(R.id.rl_name2).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rl_select_status).visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.tv_title_certificate).text = "上传证书"
            }
        }
        // Attached for every type, though among the branches above only CERTIFICATE_TYPE makes
        // this row visible.
        findViewById<RelativeLayout>(R.id.rl_certificate_title_name).setOnClickListener(CertificateClickListener(this))

        // Opens the photo chooser. Where the platform checks permissions at run time, camera and
        // storage access are checked first.
        findViewById<AppCompatImageView>(R.id.iv_add_img).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                if (changeUserPhotoViewUtil == null) {
                    changeUserPhotoViewUtil = ChangeUserPhotoViewUtil().bind(this@AddCaseTrainingServiceCertificateActivity)
                }
                //检查请求权限
                if (Build.VERSION.SDK_INT >= 23) {
                    // Camera and storage access are checked together. If either is missing, both
                    // are requested under code 5 and the click ends; onRequestPermissionsResult
                    // then resumes the flow.
                    val checkCameraPermission = checkSelfPermission(Manifest.permission.CAMERA)
                    val readExternalStoragePermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    if (checkCameraPermission != PackageManager.PERMISSION_GRANTED ||
                        readExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE), 5)
                        return
                    }
                }
                // Reached directly on API levels below 23, or once both permissions are already
                // granted.
                selectImage()
            }
        })

        // Year-month picker for the start time. The dialog is built once and reused, so its year
        // and month lists reflect the date of the first opening.
        findViewById<AppCompatTextView>(R.id.tv_start_time).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // Only the first tap builds the wheels; later taps fall through to the else
                // branch.
                if (startPickerDialog == null) {

                    startPickerDialog = TopDefaultsDialog(this@AddCaseTrainingServiceCertificateActivity)
                    startPickerDialog!!.setContentView(R.layout.dialog_time_customer_picker_year_month)
                    val optionsPickerView = startPickerDialog?.findViewById<OptionsPickerView<String>>(R.id.optionsPickerView)
                    val btnOk = startPickerDialog?.findViewById<Button>(R.id.btn_ok)
                    val ib_cancel = startPickerDialog?.findViewById<ImageButton>(R.id.ib_cancel)
                    val time = Calendar.getInstance()
                    val year: Int = time.get(Calendar.YEAR)
                    val month: Int = time.get(Calendar.MONTH)

                    val yearList = ArrayList<String>()
                    val yearMonthList = ArrayList<List<String>>()
                    val monthList = ArrayList<String>()
                    val nowMonthList = ArrayList<String>()
                    // Calendar.MONTH is zero-based, so adding one gives the month number. For
                    // example, a zero-based value of 2 makes nowMonthList hold 1 to 3.
                    val nowMonth = month + 1
                    for (i in 1..nowMonth) {
                        nowMonthList.add(i.toString())
                    }
                    for (i in 1..12) {
                        monthList.add(i.toString())
                    }
                    // Every year from 1950 to the current year gets the same full month list
                    // object, holding 1 to 12.
                    for (i in 1950..year) {
                        yearList.add(i.toString())
                        yearMonthList.add(monthList)
                    }
                    // Reversed so that the current year comes first. Replacing index 0 limits only
                    // that year to months up to now, which keeps future months out of the wheel.
                    yearList.reverse()
                    yearMonthList[0] = nowMonthList
                    // Linkage ties the second wheel to the first: yearMonthList[i] is the month
                    // list shown while yearList[i] is selected.
                    optionsPickerView?.setLinkageData(yearList, yearMonthList)
                    optionsPickerView?.setVisibleItems(5) //显示几行数据
                    optionsPickerView?.setResetSelectedPosition(true)
                    optionsPickerView?.setDrawSelectedRect(false)
                    optionsPickerView?.setNormalItemTextColor(Color.parseColor("#90000000"))
                    optionsPickerView?.setSelectedItemTextColor(Color.parseColor("#B582FF"))
                    optionsPickerView?.setLineSpacing(10f)
                    optionsPickerView?.setTextSize(22f, true) //传true 内部会转为sp
                    optionsPickerView?.setSoundEffect(false)

                    // The dialog is kept, so its wheels keep their position between openings:
                    // the last reported selection, 0 until they first move.
                    var shownStart = 0L
                    // Each wheel change zero-pads the month and joins it to the year, so month 3
                    // gives a string ending in -03. The string is then parsed, and the result is
                    // stored both as the pending choice and as the last shown value.
                    optionsPickerView?.setOnOptionsSelectedListener(object : com.zyyoona7.picker.listener.OnOptionsSelectedListener<String> {
                        override fun onOptionsSelected(position1: Int, item1: String?, position2: Int, item2: String?, position3: Int, item3: String?) {
                            var month2 = item2
                            if (month2?.toInt()!! < 10) {
                                month2 = "0$month2"
                            }
                            val yearMonth = item1 + "-" + month2
                            // TimeUtil turns the text into a millisecond Long, the same unit that
                            // startTime, endTime and the stored entries use.
                            val t = TimeUtil.parseDateToMillis(yearMonth, 6)
                            tempTime = t
                            shownStart = t
                        }

                    })

                    btnOk?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // tempTime is 0 when the wheels have not moved since the dialog last
                            // closed. In that case the value they still show is taken; before any
                            // movement at all, January of the newest year is used, which matches
                            // the first entry of each list.
                            if (tempTime == 0L) {
                                tempTime = if (shownStart != 0L) shownStart else TimeUtil.parseDateToMillis(yearList[0] + "-" + "01", 6)
                            }
                            // Only OK commits a value. Cancel or any other dismissal leaves
                            // startTime and the label as they were.
                            startTime = tempTime
                            findViewById<AppCompatTextView>(R.id.tv_start_time).text = TimeUtil.formatTime(startTime, 11).toString()
                            startPickerDialog?.dismiss()
                        }
                    })
                    ib_cancel?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            startPickerDialog?.dismiss()
                        }
                    })
                    startPickerDialog?.show()
                } else {
                    // Reopening only shows the kept dialog; the year and month lists are not
                    // rebuilt.
                    startPickerDialog?.show()
                }
                // Registered again on every tap, replacing the previous listener. Clearing
                // tempTime on any dismissal stops an unconfirmed choice from leaking into the next
                // picker, since all three pickers share that field.
                startPickerDialog?.setOnDismissListener(object : DialogInterface.OnDismissListener {
                    override fun onDismiss(dialog: DialogInterface?) {
                        tempTime = 0
                    }
                })
            }
        })


        // End-time picker, built like the start picker but with an extra leading 至今 entry, meaning
        // the entry is still ongoing.
        findViewById<AppCompatTextView>(R.id.tv_end_time).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                if (endPickerDialog == null) {

                    endPickerDialog = TopDefaultsDialog(this@AddCaseTrainingServiceCertificateActivity)
                    endPickerDialog!!.setContentView(R.layout.dialog_time_customer_picker_year_month)
                    val optionsPickerView = endPickerDialog?.findViewById<OptionsPickerView<String>>(R.id.optionsPickerView)
                    val btnOk = endPickerDialog?.findViewById<Button>(R.id.btn_ok)
                    val ib_cancel = endPickerDialog?.findViewById<ImageButton>(R.id.ib_cancel)
                    val time = Calendar.getInstance()
                    val year: Int = time.get(Calendar.YEAR)
                    val month: Int = time.get(Calendar.MONTH)

                    val yearList = ArrayList<String>()
                    val yearMonthList = ArrayList<List<String>>()
                    val monthList = ArrayList<String>()
                    val nowMonthList = ArrayList<String>()
                    val nowMonth = month + 1
                    for (i in 1..nowMonth) {
                        nowMonthList.add(i.toString())
                    }
                    for (i in 1..12) {
                        monthList.add(i.toString())
                    }
                    for (i in 1950..year) {
                        yearList.add(i.toString())
                        yearMonthList.add(monthList)
                    }
                    // After the reverse, 至今 is inserted at index 0 with a single blank month. This
                    // shifts the current year to index 1, which is why the month limit goes to
                    // yearMonthList[1] here instead of [0].
                    yearList.reverse()
                    yearList.add(0, "至今")
                    yearMonthList.add(0, listOf(""))
                    yearMonthList[1] = nowMonthList
                    optionsPickerView?.setLinkageData(yearList, yearMonthList)
                    optionsPickerView?.setVisibleItems(5) //显示几行数据
                    optionsPickerView?.setResetSelectedPosition(true)
                    optionsPickerView?.setDrawSelectedRect(false)
                    optionsPickerView?.setNormalItemTextColor(Color.parseColor("#90000000"))
                    optionsPickerView?.setSelectedItemTextColor(Color.parseColor("#B582FF"))
                    optionsPickerView?.setLineSpacing(10f)
                    optionsPickerView?.setTextSize(22f, true) //传true 内部会转为sp
                    optionsPickerView?.setSoundEffect(false)

                    var shownEnd = 0L
                    optionsPickerView?.setOnOptionsSelectedListener(object : com.zyyoona7.picker.listener.OnOptionsSelectedListener<String> {
                        override fun onOptionsSelected(position1: Int, item1: String?, position2: Int, item2: String?, position3: Int, item3: String?) {
                            val t: Long
                            // 至今 maps to the sentinel 9999999999999 rather than a parsed date. Its
                            // blank month item is never padded or parsed, because this branch
                            // skips that step.
                            if (item1.equals("至今")) {
                                t = 9999999999999
                            } else {
                                var month2 = item2
                                if (month2?.toInt()!! < 10) {
                                    month2 = "0$month2"
                                }
                                val yearMonth = item1 + "-" + month2
                                t = TimeUtil.parseDateToMillis(yearMonth, 6)
                            }
                            tempTime = t
                            shownEnd = t
                        }

                    })

                    btnOk?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // With no movement since the last close, the fallback is the last
                            // shown value. Before any movement it is the sentinel, which matches
                            // the 至今 row at the top of the first wheel.
                            if (tempTime == 0L) {
                                tempTime = if (shownEnd != 0L) shownEnd else 9999999999999
                            }
                            endTime = tempTime
                            // The sentinel is displayed as 至今 rather than being passed to
                            // TimeUtil.formatTime.
                            if (endTime == 9999999999999) {
                                findViewById<AppCompatTextView>(R.id.tv_end_time).text = "至今"
                            } else {
                                findViewById<AppCompatTextView>(R.id.tv_end_time).text = TimeUtil.formatTime(endTime, 11).toString()
                            }
                            endPickerDialog?.dismiss()
                        }
                    })
                    ib_cancel?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            endPickerDialog?.dismiss()
                        }
                    })
                    endPickerDialog?.show()
                } else {
                    endPickerDialog?.show()
                }
                endPickerDialog?.setOnDismissListener(object : DialogInterface.OnDismissListener {
                    override fun onDismiss(dialog: DialogInterface?) {
                        tempTime = 0
                    }
                })
            }
        })

        // Year-month-day picker for the case time, built once and reused like the others.
        findViewById<AppCompatTextView>(R.id.tv_case_time).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                if (casePickerDialog == null) {

                    casePickerDialog = TopDefaultsDialog(this@AddCaseTrainingServiceCertificateActivity)
                    casePickerDialog!!.setContentView(R.layout.dialog_time_customer_picker_year_month_day)
                    val btnOk = casePickerDialog?.findViewById<Button>(R.id.btn_ok)
                    val ib_cancel = casePickerDialog?.findViewById<ImageButton>(R.id.ib_cancel)

                    val datePickerView = casePickerDialog?.findViewById<DatePickerView>(R.id.datePickerView)
                    datePickerView?.setTextSize(24f, true)
                    datePickerView?.setShowLabel(false) //年月日的标签
                    datePickerView?.yearWv?.setTextSize(16f, true)
                    datePickerView?.monthWv?.setTextSize(16f, true)
                    datePickerView?.dayWv?.setTextSize(16f, true)
                    datePickerView?.setDrawSelectedRect(true)
                    datePickerView?.setSelectedRectColor(Color.parseColor("#F5F5F5"))
                    // The upper limit is the moment the dialog is first built; reopening later
                    // does not move it.
                    datePickerView?.setMaxDate(Calendar.getInstance())

                    var shownCase = 0L
                    datePickerView?.setOnDateSelectedListener(object : com.zyyoona7.picker.listener.OnDateSelectedListener {
                        override fun onDateSelected(view: BaseDatePickerView?, year: Int, month: Int, day: Int, date: Date?) {
                            // The month and day are padded the same way, so month 4 and day 7 give
                            // a string ending in -04-07. The month is used exactly as the listener
                            // passes it.
                            val month2: String = if (month < 10) "0$month" else month.toString()
                            val day2: String = if (day < 10) "0$day" else day.toString()
                            val ymd = "$year-$month2-$day2"
                            val t = TimeUtil.parseDateToMillis(ymd, 3)
                            tempTime = t
                            shownCase = t
                        }

                    })

                    btnOk?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // Falls back to the last shown date or, before any movement, to the
                            // current time.
                            if (tempTime == 0L) {
                                val time = Calendar.getInstance();
                                tempTime = if (shownCase != 0L) shownCase else time.timeInMillis;
                            }
                            caseTime = tempTime
                            findViewById<AppCompatTextView>(R.id.tv_case_time).text = TimeUtil.formatTime(caseTime, 12).toString()
                            casePickerDialog?.dismiss()
                        }
                    })
                    ib_cancel?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            casePickerDialog?.dismiss()
                        }
                    })
                    casePickerDialog?.show()
                } else {
                    casePickerDialog?.show()
                }
                casePickerDialog?.setOnDismissListener(object : DialogInterface.OnDismissListener {
                    override fun onDismiss(dialog: DialogInterface?) {
                        tempTime = 0
                    }
                })
            }

        })
        // Both rows get their listeners for every type, whatever their visibility. The listener
        // classes receive this activity.
        findViewById<RelativeLayout>(R.id.rl_type_status).setOnClickListener(DurationTypeClickListener(this))
        findViewById<RelativeLayout>(R.id.rl_select_status).setOnClickListener(StatusClickListener(this))
        // Save checks the fields for the current type, requires at least one image, then sends one
        // map to saveResume. Any failed check shows a toast or a checkBlank prompt and returns
        // before anything is sent.
        findViewById<Button>(R.id.btn_save).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Returns early when ClickGuard.canClick is false, so that tap does
                        // nothing.
                        if (!ClickGuard.canClick()) {
                            return
                        }
                        // title1 and title2 stay empty for types that do not fill them, and such
                        // types leave them out of their payload.
                        var title1 = ""
                        var title2 = ""


                        // Validation order matters: the first failing field decides the message
                        // the user sees.
                        when (type) {
                            CASE_TYPE -> {
                                // A null from checkBlank ends the save through the elvis return;
                                // otherwise its result becomes the entry title.
                                title1 = checkBlank(findViewById(R.id.et_name1),
                                        this@AddCaseTrainingServiceCertificateActivity,
                                        "请输入名称") ?: return
                            }
                            TRAINING_EXPERIENCE_TYPE -> {
                                title1 = checkBlank(findViewById(R.id.et_name1),
                                        this@AddCaseTrainingServiceCertificateActivity,
                                        "请输入机构名称") ?: return
                                title2 = checkBlank(findViewById(R.id.et_name2),
                                        this@AddCaseTrainingServiceCertificateActivity,
                                        "请输入课程名称") ?: return
                                // Both times must be picked, since 0 means unpicked. A start later
                                // than the end is rejected unless the end is the 至今 sentinel: a
                                // start of 5 with an end of 3 fails, while any start with 至今
                                // passes. A status row that still reads 选择 means no status was
                                // chosen.
                                if (startTime != 0L && endTime != 0L) {
                                    if (endTime != 9999999999999 && startTime > endTime) {
                                        UIToast.show(this@AddCaseTrainingServiceCertificateActivity, "开始时间不能大于结束时间")
                                        return
                                    }
                                    if (findViewById<AppCompatTextView>(R.id.tv_select_status).text.toString() == "选择") {
                                        UIToast.show(this@AddCaseTrainingServiceCertificateActivity, "请选择状态")
                                        return
                                    }
                                } else {
                                    UIToast.show(this@AddCaseTrainingServiceCertificateActivity, "请选择时间段")
                                    return
                                }
                            }
                            SERVICE_DURATION_TYPE -> {
                                title1 = checkBlank(findViewById(R.id.et_name1),
                                        this@AddCaseTrainingServiceCertificateActivity,
                                        "请输入机构名称") ?: return
                                // Service entries also need a type, detected by the row label
                                // still showing its 选择 placeholder.
                                if (findViewById<AppCompatTextView>(R.id.tv_type_status).text.toString() == "选择") {
                                    UIToast.show(this@AddCaseTrainingServiceCertificateActivity, "请选择类型")
                                    return
                                }
                                title2 = checkBlank(findViewById(R.id.et_name2),
                                        this@AddCaseTrainingServiceCertificateActivity,
                                        "请输入累计时间") ?: return
                                // Same time and status rules as training entries.
                                if (startTime != 0L && endTime != 0L) {
                                    if (endTime != 9999999999999 && startTime > endTime) {
                                        UIToast.show(this@AddCaseTrainingServiceCertificateActivity, "开始时间不能大于结束时间")
                                        return
                                    }
                                    if (findViewById<AppCompatTextView>(R.id.tv_select_status).text.toString() == "选择") {
                                        UIToast.show(this@AddCaseTrainingServiceCertificateActivity, "请选择状态")
                                        return
                                    }
                                } else {
                                    UIToast.show(this@AddCaseTrainingServiceCertificateActivity, "请选择时间段")
                                    return
                                }
                            }
                            CERTIFICATE_TYPE -> {
                                // 其他 as the name means the custom-name field must be filled. A
                                // label still reading 请输入资质名称 means no name was picked.
                                if (findViewById<AppCompatTextView>(R.id.tv_certificate_name).text.toString() == "其他") {
                                    checkBlank(findViewById(R.id.ed_certificate_other_name),
                                            this@AddCaseTrainingServiceCertificateActivity,
                                            "请输入资质名称") ?: return
                                } else if (findViewById<AppCompatTextView>(R.id.tv_certificate_name).text.toString() == "请输入资质名称") {
                                    UIToast.show(this@AddCaseTrainingServiceCertificateActivity, "请输入资质名称")
                                    return
                                }
                                // A visible custom-name field is checked again, whatever name was
                                // picked, with a different message.
                                if (findViewById<AppCompatEditText>(R.id.ed_certificate_other_name).visibility == View.VISIBLE) {
                                    checkBlank(findViewById(R.id.ed_certificate_other_name),
                                            this@AddCaseTrainingServiceCertificateActivity,
                                            "请输入证书名称") ?: return
                                }
                                // The certificate number is checked last and becomes title1.
                                title1 = checkBlank(findViewById(R.id.et_name1),
                                        this@AddCaseTrainingServiceCertificateActivity,
                                        "请输入证书编号") ?: return
                            }
                        }
                        // At least one image is required for every type, so no saved entry has an
                        // empty URL list.
                        if (findViewById<LinearLayout>(R.id.ll_certificate).childCount == 0) {
                            UIToast.show(this@AddCaseTrainingServiceCertificateActivity, "请上传证书")
                            return
                        }
                        val urls = arrayListOf<String>()
                        // URLs come from the child views' tags, in display order. addImageView
                        // sets each tag to the path it shows, which after an upload is the
                        // returned linkUrl.
                        for (index in 0..findViewById<LinearLayout>(R.id.ll_certificate).childCount - 1) {
                            val childView = findViewById<LinearLayout>(R.id.ll_certificate).getChildAt(index)
                            // Each tag must be a String for this cast; addImageView is what adds
                            // children to this container.
                            val path = childView.tag as String
                            urls.add(path)
                            LogUtil.e("zdlog--", "图片点击11   " + index + "   " + path)

                        }

                        // For an edit, the map carries the index and changeType "1". For a new
                        // entry, neither key is set.
                        val listMap = mutableMapOf<String, String>()
                        if (position != -1) {
                            listMap["index"] = position.toString()
                            listMap["changeType"] = "1"
                        }
                        // For each of the four types, one entry key is added holding the
                        // Gson-serialized parser: record, trainingExperience,
                        // consultantServiceDuration or certificates.
                        when (type) {
                            CASE_TYPE -> {

                                listMap.put("record", Gson().toJson(RecordParser(title1, urls)))
                            }
                            TRAINING_EXPERIENCE_TYPE -> {
                                // Start and end go as millisecond strings, title2 fills the fourth
                                // slot, and the last two parameters get empty strings.
                                val trainingExperienceParser = TrainingExperienceParser(title1,
                                        startTime.toString(),
                                        endTime.toString(),
                                        title2,
                                        status, urls, "", "")
                                listMap.put("trainingExperience", Gson().toJson(trainingExperienceParser))
                            }
                            SERVICE_DURATION_TYPE -> {

                                // The same parser class serves service durations: the hours go to
                                // countHours, the type to serviceDurationType, and albumName is
                                // left empty.
                                val consultantServiceDurationParser = TrainingExperienceParser(title1,
                                        startTime.toString(),
                                        endTime.toString(),
                                        albumName = "",
                                        status = status,
                                        certificateUrl = urls,
                                        countHours = title2,
                                        serviceDurationType = serviceTimeTitle
                                )
                                listMap.put("consultantServiceDuration", Gson().toJson(consultantServiceDurationParser))
                            }
                            CERTIFICATE_TYPE -> {
                                // 证书名称，根据情况2选一
                                val certificateName = if (findViewById<AppCompatTextView>(R.id.tv_certificate_name).text.toString() == "其他") {
                                    findViewById<AppCompatEditText>(R.id.ed_certificate_other_name).text.toString().trim()
                                } else {
                                    findViewById<AppCompatTextView>(R.id.tv_certificate_name).text.toString().trim()
                                }
                                // The name comes from the custom field when 其他 is picked, and
                                // otherwise from the picked label. title1 is the certificate
                                // number.
                                listMap.put("certificates", Gson().toJson(CertificatesParser(certificateName, title1, urls)))
                            }
                        }
                        // The outcome comes back through saveState, observed in initAfterView.
                        viewModel.saveResume(listMap)
                    }
                })
        // Delete sends the stored entry itself back with changeType "0". The button is visible
        // only when position is a real index.
        findViewById<Button>(R.id.btn_delete).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!ClickGuard.canClick()) {
                    return
                }
                val listMap = mutableMapOf<String, String>()
                // The index is sent together with the entry, as in an edit save, but with the
                // opposite changeType.
                listMap["index"] = position.toString()
                listMap["changeType"] = "0"
                when (type) {
                    CASE_TYPE -> {
                        // The entry comes from the latest resumeInfo value. If that has not
                        // loaded, the ?. chain yields null, and Gson serializes it as the text
                        // null.
                        listMap.put("record", Gson().toJson(viewModel.resumeInfo().value?.record?.get(position)))
                    }
                    TRAINING_EXPERIENCE_TYPE -> {
                        listMap.put("trainingExperience", Gson().toJson(viewModel.resumeInfo().value?.trainingExperience?.get(position)))
                    }
                    SERVICE_DURATION_TYPE -> {
                        listMap.put("consultantServiceDuration", Gson().toJson(viewModel.resumeInfo().value?.consultantServiceDuration?.get(position)))
                    }
                    CERTIFICATE_TYPE -> {
                        listMap.put("certificates", Gson().toJson(viewModel.resumeInfo().value?.certificates?.get(position)))
                    }
                }
                // Uses the same saveResume and saveState path as a save, so a successful delete
                // also closes the screen.
                viewModel.saveResume(listMap)

            }
        })
    }

    /**
     * Loads the stored resume for every type.
     */
    override fun onRequestData() {
        viewModel.requestResumeInfo()
        // The option list is requested only for certificates and service durations, the two types
        // with a picker row besides status.
        if (type == CERTIFICATE_TYPE || type == SERVICE_DURATION_TYPE) {
            viewModel.requestOptions()
        }
    }


    override fun initAfterView() {
        super.initAfterView()
        // Mirrors the ViewModel's loading flag onto the base screen's loading indicator.
        viewModel.loading.observe(this) {
            if (it) {
                showLoading()
            } else {
                dismissLoading()
            }
        }

        // Only a true value acts: it posts EventBusBean(10026) to the default EventBus and then
        // finishes this screen.
        viewModel.saveState().observe(this) {
            if (it) {
                EventBus.getDefault().post(EventBusBean(10026))
                finish()
            }
        }

        // Fills the form only in edit mode; for a new entry the loaded resume is ignored.
        viewModel.resumeInfo().observe(this) {
            if (position != -1) {
                when (type) {
                    CASE_TYPE -> {
                        // Case records restore the name and add each stored URL back as a
                        // thumbnail.
                        val record = it.record?.get(position)
                        findViewById<AppCompatEditText>(R.id.et_name1).setText(record?.recordName)
                        record?.certificateUrl?.forEach { url ->
                            addImageView(url)
                        }
                    }
                    TRAINING_EXPERIENCE_TYPE -> {
                        val trainingExperienceParser = it.trainingExperience?.get(position)
                        findViewById<AppCompatEditText>(R.id.et_name1).setText(trainingExperienceParser?.organizationName)
                        findViewById<AppCompatEditText>(R.id.et_name2).setText(trainingExperienceParser?.albumName)
                        var start = 0L
                        // Times are stored as millisecond strings. A blank value, or one
                        // containing a dash, is not parsed: the start then stays 0 and the end
                        // falls back to the 至今 sentinel.
                        if (trainingExperienceParser?.startTime != null && !trainingExperienceParser.startTime.isBlank() && !trainingExperienceParser.startTime.contains("-")) {
                            start = trainingExperienceParser.startTime.toLong()
                        }
                        var end = 9999999999999L
                        if (trainingExperienceParser?.endTime != null && !trainingExperienceParser.endTime.isBlank() && !trainingExperienceParser.endTime.contains("-")) {
                            end = trainingExperienceParser.endTime.toLong()
                        }
                        startTime = start
                        findViewById<AppCompatTextView>(R.id.tv_start_time).text = TimeUtil.formatTime(start, 11).toString()
                        endTime = end
                        if (end == 9999999999999) {
                            findViewById<AppCompatTextView>(R.id.tv_end_time).text = "至今"
                        } else {
                            findViewById<AppCompatTextView>(R.id.tv_end_time).text = TimeUtil.formatTime(end, 11).toString()

                        }
                        // Status "1" is shown as 已完成, and any other value, including a missing
                        // one, as 进行中. The label also gets the color_333333 text colour.
                        status = trainingExperienceParser?.status ?: "0"
                        if (trainingExperienceParser?.status == "1") {
                            findViewById<AppCompatTextView>(R.id.tv_select_status).text = "已完成"

                        } else {
                            findViewById<AppCompatTextView>(R.id.tv_select_status).text = "进行中"
                        }
                        findViewById<AppCompatTextView>(R.id.tv_select_status).setTextColor(ContextCompat.getColor(this@AddCaseTrainingServiceCertificateActivity, com.zendemex.base.R.color.color_333333))
                        trainingExperienceParser?.certificateUrl?.forEach { url ->
                            addImageView(url)
                        }
                    }
                    SERVICE_DURATION_TYPE -> {
                        val consultantServiceParser = it.consultantServiceDuration?.get(position)
                        findViewById<AppCompatEditText>(R.id.et_name1).setText(consultantServiceParser?.organizationName)
                        findViewById<AppCompatEditText>(R.id.et_name2).setText(consultantServiceParser?.countHours)
                        var start = 0L
                        if (consultantServiceParser?.startTime != null && !consultantServiceParser.startTime.isBlank() && !consultantServiceParser.startTime.contains("-")) {
                            start = consultantServiceParser.startTime.toLong()
                        }
                        var end = 9999999999999L
                        if (consultantServiceParser?.endTime != null && !consultantServiceParser.endTime.isBlank() && !consultantServiceParser.endTime.contains("-")) {
                            end = consultantServiceParser.endTime.toLong()
                        }
                        startTime = start
                        // Same time restore as for training, including the 至今 fallback for an
                        // unparsed end.
                        findViewById<AppCompatTextView>(R.id.tv_start_time).text = TimeUtil.formatTime(start, 11).toString()
                        endTime = end
                        if (end == 9999999999999) {
                            findViewById<AppCompatTextView>(R.id.tv_end_time).text = "至今"
                        } else {
                            findViewById<AppCompatTextView>(R.id.tv_end_time).text = TimeUtil.formatTime(end, 11).toString()

                        }
                        status = consultantServiceParser?.status ?: "0"
                        if (consultantServiceParser?.status == "1") {
                            findViewById<AppCompatTextView>(R.id.tv_select_status).text = "已完成"

                        } else {
                            findViewById<AppCompatTextView>(R.id.tv_select_status).text = "进行中"
                        }
                        findViewById<AppCompatTextView>(R.id.tv_select_status).setTextColor(ContextCompat.getColor(this@AddCaseTrainingServiceCertificateActivity, com.zendemex.base.R.color.color_333333))
                        // The stored type sets both the label and serviceTimeTitle, so an edit
                        // saved without touching the type sends the same value again.
                        findViewById<AppCompatTextView>(R.id.tv_type_status).text = consultantServiceParser?.serviceDurationType
                        serviceTimeTitle = consultantServiceParser?.serviceDurationType ?: ""
                        findViewById<AppCompatTextView>(R.id.tv_type_status).setTextColor(ContextCompat.getColor(this@AddCaseTrainingServiceCertificateActivity, com.zendemex.base.R.color.color_333333))
                        consultantServiceParser?.certificateUrl?.forEach { url ->
                            addImageView(url)
                        }
                    }
                    CERTIFICATE_TYPE -> {
                        val certificatesParser = it.certificates?.get(position)
                        findViewById<AppCompatEditText>(R.id.et_name1).setText(certificatesParser?.number)
                        // Only the number, the certificate name label and the images are restored;
                        // the custom-name field is left empty.
                        findViewById<AppCompatTextView>(R.id.tv_certificate_name).text = certificatesParser?.name
                        certificatesParser?.certificateUrl?.forEach { url ->
                            addImageView(url)
                        }
                    }
                }

            }
        }

    }

    /**
     * 选择图片
     */
    private fun selectImage() {
        // Does nothing if changeUserPhotoViewUtil is null. Both callers run only after the
        // add-image click has bound it.
        changeUserPhotoViewUtil?.show()
    }

    /**
     * Handles the two image sources: code 23 with RESULT_OK carries Matisse picks, and code 24
     * reads the photo path kept by the camera helper.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 23 && resultCode == Activity.RESULT_OK) {
            // Only the first picked path is uploaded. An empty result asks the user to choose
            // again.
            val resultPaths = Matisse.obtainPathResult(data)
            if (!resultPaths.isNullOrEmpty()) {
                LogUtil.e("upLoadImage--", "temp  " + resultPaths[0])
                upLoadFile(resultPaths[0])
            } else {
                UIToast.show(this, "请重新选择照片")
            }
        } else if (requestCode == 24) {
            // An empty or missing camera path also shows the choose-again toast instead of
            // uploading.
            val temp = changeUserPhotoViewUtil?.getMediaStoreCompat()?.currentPhotoPath
            if (!temp.isNullOrEmpty()) {
                upLoadFile(temp)
            } else {
                UIToast.show(this, "请重新选择照片")
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 5) {
            // Resumes the image flow only when both requested permissions come back granted. Any
            // other result, including an array of a different length, shows a toast.
            if (grantResults.size == 2) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    selectImage()
                } else {
                    UIToast.show(this, "请授权")
                }
            } else {
                UIToast.show(this, "请授权")
            }
        }
    }

    /**
     * 添加一个图片view
     */
    private fun addImageView(path: String?) {
        // Inflated without a parent, so the margin is applied through the LayoutParams passed to
        // addView below.
        val layout = LayoutInflater.from(this).inflate(R.layout.add_certificate_item, null)
        val view = layout.findViewById<SimpleDraweeView>(com.zendemex.doctor.health_ui.R.id.iv_img)
        val deleteView = layout.findViewById<Button>(R.id.ib_cancel)
        view.setImageURI(path)
        // Removing a thumbnail always shows the add button again, because the count has just
        // dropped.
        deleteView.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        findViewById<LinearLayout>(R.id.ll_certificate).removeView(layout)
                        findViewById<AppCompatImageView>(R.id.iv_add_img).visibility = View.VISIBLE
                    }
                }
        )
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Raw pixels, not dp.
        layoutParams.topMargin = 20

        // The tag is the only record of the URL, and the save handler reads it back as a String.
        layout.tag = path
        // Tapping a thumbnail opens the large view only for a usable path. A null or empty path,
        // or the literal text null, gets no click handler.
        if (!path.isNullOrEmpty() && path != "null") {
            layout.setOnClickListener(
                    BigPicClickListener(path, this, layout)
            )
        }



        findViewById<LinearLayout>(R.id.ll_certificate).addView(layout, layoutParams)
        // Case records accept any number of images. Other types hide the add button once two are
        // shown: after the second call, childCount is 2 and the button goes away.
        if (type == CASE_TYPE || findViewById<LinearLayout>(R.id.ll_certificate).childCount < 2) {
            findViewById<AppCompatImageView>(R.id.iv_add_img).visibility = View.VISIBLE
        } else {
            findViewById<AppCompatImageView>(R.id.iv_add_img).visibility = View.GONE
        }
    }

    /**
     * 上传图片
     */
    private fun upLoadFile(path: String?) {
        // An empty path is ignored. On success the returned linkUrl is shown as a new thumbnail. A
        // failure is logged and its message is shown to the user.
        if (!path.isNullOrEmpty()) {
            // Uploads through HttpTool and keeps the subscription in disposables. Results arrive
            // on the main thread because both callbacks touch views. A stream error goes to the
            // last lambda and is only printed.
            disposables.add(HttpTool.just(null, (InternalUploadTask("40001", File(path))), null)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ResultSubscribe(object : Response<OssBean?> {
                        // The returned link, not the local file path, becomes the new thumbnail
                        // and its tag.
                        override fun onSuccess(data: OssBean?) {
                            LogUtil.e("upLoadImage--", "img linkUrl " + data?.linkUrl)
                            addImageView(data?.linkUrl)
                        }

                        override fun onFailure(code: Int, msg: String) {
                            LogUtil.e("upLoadImage--", "img linkUrl error " + msg)
                            UIToast.show(this@AddCaseTrainingServiceCertificateActivity, msg)
                        }
                    }), { it.printStackTrace() }))
        }
    }
}
