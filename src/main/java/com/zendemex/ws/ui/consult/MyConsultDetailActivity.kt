/*
 * Shows the details of one of the doctor's consultation orders and lets the doctor act on it.
 * initView reads the order id and status from the launching Intent and wires up the buttons, then
 * loadData asks ConsultViewModel for the detail. When the ViewModel delivers the detail, setView
 * fills the screen and stores three link strings that the buttons later pass to LoginRouter.
 * Calling the emergency contact and entering the consult room both check runtime permissions
 * first; onRequestPermissionsResult repeats the action once the permissions are granted. For
 * orders with status 1, a countdown to the start time is shown, and when the timer runs out it
 * calls loadData again.
 */
package com.zendemex.ws.ui.consult

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.CountDownTimer
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import app.card.factory.TimeUtil
import app.consult.prefs.PermissionUtils
import app.login.LoginRouter

import com.aliyun.player.alivcplayerexpand.util.ToastUtils
import com.zendemex.base.view.Button
import com.zendemex.doctor.R
import com.zendemex.doctor.base.IActivity
import com.zendemex.ws.bean.ConsultServiceDetailBean

/**
 * 医生端 我的咨询详情页
 */
class MyConsultDetailActivity : IActivity() {

    private lateinit var viewModel: ConsultViewModel
    private var orderId: String? = null
    private var status: String? = null
    /**
     * These three links stay null until setView runs, so a button tapped before the detail arrives
     * passes null to openUrl.
     */
    private var roomScheme: String? = null
    private var addCaseScheme: String? = null
    private var orderScheme: String? = null

    override fun initLayout(): Int {
        return R.layout.activity_my_consult_detail
    }

    companion object {
        /**
         * The extras are read back in initView under the same keys; launch never sets "fromType",
         * so screens opened this way keep the order button visible.
         */
        fun launch(context: Context, orderId: String? = null, status: String? = null) {
            val intent = Intent(context, MyConsultDetailActivity::class.java)
            intent.putExtra("orderId", orderId)
            intent.putExtra("status", status)
            context.startActivity(intent)
        }

        /**
         * These request codes tell the two permission flows apart in onRequestPermissionsResult.
         */
        const val REQUEST_CODE_CALL_PHONE = 12
        const val REQUEST_CODE_CONSULT_PERMISSIONS = 13
    }

    override fun initView() {

        viewModel = ViewModelProvider(this).get(ConsultViewModel::class.java)

        orderId = intent.getStringExtra("orderId")
        status = intent.getStringExtra("status")

        // Only callers that set "fromType" to exactly "1" hide the order button.
        if (intent.getStringExtra("fromType") == "1") {
            val buttonOrder = findViewById<Button>(R.id.btn_order)
            buttonOrder.visibility = View.GONE
        }

        // The number dialled is whatever text this view shows, which setView replaces with the
        // emergency contact's phone.
        findViewById<AppCompatTextView>(R.id.tv_emergency_mobile).setOnClickListener {

            // Below API 23 permissions are granted at install time, so the call is placed without
            // a runtime check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val permissions = arrayOf(Manifest.permission.CALL_PHONE)

                if (PermissionUtils.needsRequest(
                        this@MyConsultDetailActivity,
                        permissions
                    )
                ) {
                    // 申请拨打电话授权
                    requestPermissions(permissions, REQUEST_CODE_CALL_PHONE)
                } else {
                    callPhone(findViewById<AppCompatTextView>(R.id.tv_emergency_mobile).text.toString())
                }

            } else {
                callPhone(findViewById<AppCompatTextView>(R.id.tv_emergency_mobile).text.toString())
            }
        }

        findViewById<Button>(R.id.btn_order).setOnClickListener {
            LoginRouter.instance.openUrl(this, orderScheme)
        }

        findViewById<Button>(R.id.btn_into).setOnClickListener {
            // The button's label picks the action: setView writes "录入个案" when orderStatus is not
            // 1, so this comparison must match that exact string.
            if (findViewById<Button>(R.id.btn_into).text.toString() == "录入个案") {
                LoginRouter.instance.openUrl(this, addCaseScheme)
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Entering the room needs the microphone, camera and storage together; a
                    // request that leaves any of them missing ends in the "缺少权限" toast.
                    val permissions = arrayOf(
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )

                    if (PermissionUtils.needsRequest(
                            this@MyConsultDetailActivity,
                            permissions
                        )
                    ) {
                        // 申请进入咨询室所需权限
                        requestPermissions(
                            permissions,
                            REQUEST_CODE_CONSULT_PERMISSIONS
                        )
                    } else {
                        LoginRouter.instance.openUrl(this, roomScheme)
                    }

                } else {
                    LoginRouter.instance.openUrl(this, roomScheme)
                }
            }
        }
    }

    override fun initViewModelAction() {
        super.initViewModelAction()
        // The loading flag shows or hides the shared loading dialog from the base class.
        viewModel.loading.observe(this, Observer {
            if (it) {
                showLoadingDialog()
            } else {
                dismissLoadingDialog()
            }
        })

        // A null detail is ignored, so the screen keeps its previous contents.
        viewModel.consultServiceDetail.observe(this, Observer {
            if (it != null)
                setView(it)
        })
    }

    /**
     * Holds the running countdown; startCountDownTime cancels any earlier timer before making a
     * new one, and onDestroy cancels it so onFinish cannot reload after the screen is gone.
     */
    private var countDownTimer: CountDownTimer? = null
    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grantResults array means the request was interrupted, so nothing happens;
        // otherwise the permission state is checked again through PermissionUtils rather than read
        // from grantResults.
        if (requestCode == REQUEST_CODE_CALL_PHONE && grantResults.isNotEmpty()) {
            if (PermissionUtils.needsRequest(
                    this@MyConsultDetailActivity,
                    arrayOf(
                        Manifest.permission.CALL_PHONE
                    )
                )
            ) {
                ToastUtils.show(this@MyConsultDetailActivity, "缺少打电话权限")
            } else {
                callPhone(findViewById<AppCompatTextView>(R.id.tv_emergency_mobile).text.toString())
            }
        } else if (requestCode == REQUEST_CODE_CONSULT_PERMISSIONS && grantResults.isNotEmpty()) {
            if (PermissionUtils.needsRequest(
                    this@MyConsultDetailActivity,
                    arrayOf(
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                )
            ) {
                ToastUtils.show(this@MyConsultDetailActivity, "缺少权限")
            } else {
                LoginRouter.instance.openUrl(this, roomScheme)
            }
        }
    }

    override fun loadData() {
        super.loadData()

        // A key is added only when its value is non-empty and not the literal text "null"; for
        // example, a status of "null" from the Intent is left out of the request.
        viewModel.getConsultServiceDetail(HashMap<String, String>().apply {
            if (!orderId.isNullOrEmpty() && orderId != "null")
                put("orderId", orderId!!)
            if (!status.isNullOrEmpty() && status != "null")
                put("status", status!!)
        })
    }

    /**
     * ACTION_CALL places the call directly and needs CALL_PHONE, which is why both callers check
     * that permission first.
     */
    private fun callPhone(mobile: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_CALL
        intent.data = Uri.parse("tel:$mobile")
        startActivity(intent)
    }

    /**
     * overTime is compared with System.currentTimeMillis, so it is treated as epoch milliseconds.
     * For a start 30 minutes away, time is 1,800,000, which is below 7,200,000 (two hours), so a
     * live timer starts. For a start 3 hours away, TimeUtil.format is called with mode 1, and for
     * more than 48 hours with mode 0. A start already past hides the label.
     */
    private fun countDownLess2(overTime: Long) {
        val currentTime = System.currentTimeMillis()
        val time = overTime - currentTime
        if (time >= 0) {
            findViewById<AppCompatTextView>(R.id.tv_count_down_time).visibility = View.VISIBLE
            // 1000*60*60*48 is 172,800,000, which fits in an Int. A gap of exactly 48 hours falls
            // to the mode 1 branch.
            if (time > 1000 * 60 * 60 * 48) {
                findViewById<AppCompatTextView>(R.id.tv_count_down_time).text =
                    "距离开始还剩${TimeUtil.format(time / 1000, 0)}"
            } else {
                if (time < 1000 * 60 * 60 * 2) {
                    startCountDownTime(time)
                } else {
                    findViewById<AppCompatTextView>(R.id.tv_count_down_time).text =
                        "距离开始还剩${TimeUtil.format(time / 1000, 1)}"
                }
            }
        } else {
            findViewById<AppCompatTextView>(R.id.tv_count_down_time).visibility = View.GONE
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setView(bean: ConsultServiceDetailBean) {
        // The links are stored before any view updates, so the buttons use the latest detail.
        roomScheme = bean.roomScheme
        addCaseScheme = bean.addCaseScheme
        orderScheme = bean.orderScheme

        // The patient info title is hidden every time, whatever the detail contains.
        findViewById<AppCompatTextView>(R.id.tv_patient_info_title).visibility = View.GONE   //患者信息
        findViewById<AppCompatTextView>(R.id.tv_patient_name).text =
            bean.patientName  //患者信息 - 姓名
        findViewById<AppCompatTextView>(R.id.tv_patient_age).text =
            "${bean.patientAge}岁"  //患者信息 - 年龄
        findViewById<AppCompatTextView>(R.id.tv_patient_sex).text =
            bean.patientSex   //患者信息 - 性别

        findViewById<AppCompatTextView>(R.id.tv_emergency_name).text =
            bean.emePersonName  //紧急联系人 - 姓名
        findViewById<AppCompatTextView>(R.id.tv_emergency_mobile).text =
            bean.emePersonPhone  //紧急联系人 - 手机号
        findViewById<AppCompatTextView>(R.id.tv_emergency_relation).text =
            bean.emePersonRelation  //紧急联系人 - 关系

        findViewById<AppCompatTextView>(R.id.tv_describe).text =
            bean.consultContent ?: ""  //病情描述

        // Only values 1, 2 and 3 are handled; any other value leaves the service type and time
        // title as the layout defines them. Only type 3 reveals the address row.
        when (bean.serviceTypeValue) {
            1 -> {
                findViewById<AppCompatTextView>(R.id.tv_service_type).text = "语音咨询"
                findViewById<AppCompatTextView>(R.id.tv_title_time).text =
                    "语音咨询时间：${bean.appointmentTime}"
            }
            2 -> {
                findViewById<AppCompatTextView>(R.id.tv_service_type).text = "视频咨询"
                findViewById<AppCompatTextView>(R.id.tv_title_time).text =
                    "视频咨询时间：${bean.appointmentTime}"
            }
            3 -> {
                findViewById<AppCompatTextView>(R.id.tv_service_type).text = "面对面咨询"
                findViewById<AppCompatTextView>(R.id.tv_title_time).text =
                    "面对面咨询时间：${bean.appointmentTime}"

                findViewById<View>(R.id.view_line_address).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_address).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.tv_service_address).text =
                    bean.addressInfo
                        ?: ""
            }
        }

        // Only status 1 gets the room button and the countdown; every other status switches the
        // same button to adding a case.
        if (bean.orderStatus == 1) {
            findViewById<Button>(R.id.btn_into).text = "进入咨询室"
            countDownLess2(bean.startTime)
        } else {
            findViewById<Button>(R.id.btn_into).text = "录入个案"
        }
    }

    private fun startCountDownTime(allTime: Long) {
        // Under one second left there is nothing worth counting, so the label is hidden and any
        // old timer is stopped.
        if (allTime >= 1 * 1000) {
            countDownTimer?.let {
                it.cancel()
                countDownTimer = null
            }
            countDownTimer = object : CountDownTimer(
                allTime, 1000
            ) {
                @SuppressLint("SetTextI18n")
                override fun onTick(millisUntilFinished: Long) {
                    // For example, 125,400 ms left gives 125 s, which is 2 minutes and 5 seconds.
                    // Minutes are not wrapped into hours, but the two-hour limit in countDownLess2
                    // keeps them under 120.
                    val timeInSeconds = millisUntilFinished / 1000

                    val allMinutes = timeInSeconds / 60
                    val allSeconds = timeInSeconds - allMinutes * 60

                    findViewById<AppCompatTextView>(R.id.tv_count_down_time).text =
                        "距离开始还剩$allMinutes" + "分" + allSeconds + "秒"
                }

                // Reloading fetches the detail again, so setView runs with the new status and
                // start time and updates the button and countdown.
                override fun onFinish() {
                    loadData()
                }
            }
            countDownTimer!!.start()
        } else {
            findViewById<AppCompatTextView>(R.id.tv_count_down_time).visibility = View.GONE
            countDownTimer?.cancel()
        }
    }
}
