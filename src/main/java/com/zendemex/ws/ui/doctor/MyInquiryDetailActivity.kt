package com.zendemex.ws.ui.doctor

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.card.factory.init
import app.consult.prefs.PermissionUtils
import app.login.LoginRouter
import com.aliyun.player.alivcplayerexpand.util.ToastUtils
import com.dubmic.basic.recycler.OnItemClickListener
import com.dubmic.basic.view.UIToast
import com.zendemex.base.dao.CurrentData
import com.zendemex.base.view.Button
import com.zendemex.base.view.flowlayout.FlowLayout
import com.zendemex.base.view.flowlayout.TagAdapter
import com.zendemex.base.view.flowlayout.TagFlowLayout
import com.zendemex.doctor.R
import com.zendemex.doctor.base.IActivity
import com.zendemex.doctor.bean.AppraisalImageBean
import com.zendemex.doctor.bean.ConsultantHomeBean
import com.zendemex.doctor.bean.EventBusBean
import app.consult.dialog.InquiryTimeDialog as DoctorInquirySettingDialog
import com.zendemex.doctor.dialog.DoctorRefuseDialog
import com.zendemex.doctor.video.activity.MediaDetailsActivity
import com.zendemex.doctor.widget.ConsultantBusinessCardView
import com.zendemex.ws.adapter.PhotosAdapter
import com.zendemex.ws.bean.ConsultCardBean
import com.zendemex.ws.bean.MyInquiryDetailBean
import com.zendemex.ws.bean.PrescriptionBean
import com.zendemex.ws.ui.doctor.vm.DoctorViewModel
import com.zendemex.ws.widget.ContentInputView
import org.greenrobot.eventbus.EventBus

class MyInquiryDetailActivity : IActivity() {

    companion object {
        /**
         * Request codes tell the two permission flows apart in onRequestPermissionsResult.
         */
        const val REQUEST_CALL_PHONE = 12
        const val REQUEST_RECORD_PERMISSIONS = 13
        fun start(
                context: Context,
                orderId: String? = null,
                inquiryId: String? = null
        ) {
            val intent = Intent(context, MyInquiryDetailActivity::class.java)
            intent.putExtra("orderId", orderId)
            intent.putExtra("inquiryId", inquiryId)
            context.startActivity(intent)
        }
    }

    private lateinit var mViewModel: DoctorViewModel

    private var mOrderId: String? = null
    private var mInquiryId: String? = null
    private var mDoctorRefuseDialog: DoctorRefuseDialog? = null
    private var mDoctorInquirySettingDialog: DoctorInquirySettingDialog? = null

    private var mInitStartTime = 0L
    private var mStartTime = 0L
    private var mDateType = 1

    private var mInterrogationStatus = 1 //问诊状态 2：问诊中

    private var mBusinessCardView: ConsultantBusinessCardView? = null

    private var mIntoRoomScheme: String? = null

    private var mToPatientScheme: String? = null

    private var mOrderDetailScheme: String? = null

    private var mDoctorId: String = ""

    override fun initLayout(): Int {
        return R.layout.activity_my_inquiry_detail;
    }

    override fun loadData() {
        super.loadData()
        val map = HashMap<String, Any>()
        // The literal text "null" is treated like a missing id, so neither it nor an empty id is
        // sent. If both ids are absent, an empty map is still requested.
        if (!mOrderId.isNullOrEmpty() && mOrderId != "null") {
            map["orderId"] = mOrderId!!;
        }
        if (!mInquiryId.isNullOrEmpty() && mInquiryId != "null") {
            map["interrogationId"] = mInquiryId!!
        }

        mViewModel.getInquiryDetail(map)
    }

    override fun initView() {
        // mViewModel is lateinit, so this must run before loadData or initViewModelAction touch
        // it.
        mViewModel = ViewModelProvider(this).get(DoctorViewModel::class.java)

        mOrderId = intent.getStringExtra("orderId");

        mInquiryId = intent.getStringExtra("inquiryId");

        // Photos are laid out in a three-column grid.
        findViewById<RecyclerView>(R.id.recycler_photos).init(3, this, mPhotosAdapter, 10, 10)

        findViewById<AppCompatTextView>(R.id.tv_emergency_mobile).setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val permissions: Array<String> = arrayOf(Manifest.permission.CALL_PHONE)
                if (PermissionUtils.needsRequest(this, permissions)) {
                    requestPermissions(permissions, REQUEST_CALL_PHONE)
                } else {
                    callPhone(findViewById<AppCompatTextView>(R.id.tv_emergency_mobile).text.toString())
                }
            } else {
                callPhone(findViewById<AppCompatTextView>(R.id.tv_emergency_mobile).text.toString())
            }
        }

        mPhotosAdapter.setOnItemClickListener(object : OnItemClickListener {


            override fun onItemClick(type: Int, view: View, position: Int) {
                val intent = Intent(this@MyInquiryDetailActivity, MediaDetailsActivity::class.java)
                // mutableListOf creates an ArrayList, so this cast holds as long as mediaList is
                // built that way.
                intent.putParcelableArrayListExtra("images", mediaList as ArrayList<AppraisalImageBean>)
                intent.putExtra("position", position)
                startActivity(intent)
            }
        })

        findViewById<Button>(R.id.btn_refuse).setOnClickListener {
            // The refuse dialog is reused across clicks. Its listener is set again each time,
            // reading mOrderId as it is at that moment.
            if (mDoctorRefuseDialog == null) {
                mDoctorRefuseDialog = DoctorRefuseDialog(this)
            }

            mDoctorRefuseDialog?.setResultCallback { refuse ->
                val member = CurrentData.user().memberBean
                val newDoctorId = member.newDoctorId
                // Without a usable newDoctorId the refusal is dropped silently and the dialog
                // gives no error.
                if (!newDoctorId.isNullOrEmpty() && newDoctorId != "null") {
                    val map = HashMap<String, Any>()
                    if (!mOrderId.isNullOrEmpty() && mOrderId != "null") {
                        map["orderId"] = mOrderId!!
                    }
                    map["doctorId"] = newDoctorId
                    map["refundReason"] = refuse
                    mViewModel.refuseOrder(map)
                }
            }

            mDoctorRefuseDialog?.show()
        }

        findViewById<Button>(R.id.btn_sure).setOnClickListener {

            // 按时段计算当天接单的截止时间
            val totalTime = when (mDateType) {
                1 -> {
                    mInitStartTime + 12 * 60 * 60 * 1000L
                }
                2 -> {
                    mInitStartTime + 17 * 60 * 60 * 1000L
                }
                3 -> {
                    mInitStartTime + 22 * 60 * 60 * 1000L
                }

                else -> {
                    // Any other mDateType yields 0, so the check below always reports the time as
                    // passed and the dialog never opens.
                    0L
                }
            }

            // Before setView has run, mInitStartTime is 0 and mDateType is 1, so the deadline is
            // 12 h after the epoch and accepting is refused.
            if ((totalTime - System.currentTimeMillis()) < 0L) {
                UIToast.show(this, "时间已过，无法接单")
            } else {
                // The dialog is built once, with the start time and period known at the first
                // click, and is shared with the modify-time button. Later values from setView do
                // not reach it.
                if (mDoctorInquirySettingDialog == null) {
                    mDoctorInquirySettingDialog = DoctorInquirySettingDialog(this, mInitStartTime, mDateType)
                }

                // The callback is replaced on every click, so whichever button opened the dialog
                // last decides whether acceptOrder or modifyTime is sent.
                mDoctorInquirySettingDialog?.setResultCallback { time, remark ->
                    val map = HashMap<String, Any>()
                    if (!mOrderId.isNullOrEmpty() && mOrderId != "null") {
                        map["orderId"] = mOrderId!!
                    }
                    if (remark.isNotEmpty() && remark != "null") {
                        map["remark"] = remark
                    }
                    map["time"] = time.toString()
                    mViewModel.acceptOrder(map)
                }

                mDoctorInquirySettingDialog?.show()
            }

        }

        findViewById<Button>(R.id.btn_modify_time).setOnClickListener {
            if (mDoctorInquirySettingDialog == null) {
                mDoctorInquirySettingDialog = DoctorInquirySettingDialog(this, mInitStartTime, mDateType)
            }

            // This overwrites the accept callback set by the confirm button on the same shared
            // dialog.
            mDoctorInquirySettingDialog?.setResultCallback { time, remark ->
                val map = HashMap<String, Any>()
                if (!mOrderId.isNullOrEmpty() && mOrderId != "null") {
                    map["orderId"] = mOrderId!!
                }

                if (remark.isNotEmpty() && remark != "null") {
                    map["remark"] = remark
                }

                map["time"] = time.toString()

                mViewModel.modifyTime(map)
            }

            mDoctorInquirySettingDialog?.show()
        }

        findViewById<Button>(R.id.btn_order).setOnClickListener {
            LoginRouter.openUrl(this, mOrderDetailScheme)
        }

        findViewById<Button>(R.id.btn_contact).setOnClickListener {
            LoginRouter.openUrl(this, mToPatientScheme)
        }

        findViewById<Button>(R.id.btn_into).setOnClickListener {
            // Routing depends on the button label, which setView sets to this exact text for text
            // consultations (service type 1). Changing either string alone breaks the match.
            if (findViewById<Button>(R.id.btn_into).text.toString() == "联系来访") {
                LoginRouter.openUrl(this, mToPatientScheme)
            } else {
                if (mInterrogationStatus == 2) {
                    // The room opens from 5 minutes (300,000 ms) before the start time onward,
                    // including any time after it has started.
                    if (mStartTime - System.currentTimeMillis() <= 5 * 60 * 1000L) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            val permissions: Array<String> = arrayOf(
                                    Manifest.permission.RECORD_AUDIO,
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            )
                            if (PermissionUtils.needsRequest(this, permissions)) {
                                requestPermissions(permissions, REQUEST_RECORD_PERMISSIONS);
                                // The room is opened from onRequestPermissionsResult once all
                                // three permissions are held, not here.
                                return@setOnClickListener;
                            }
                            LoginRouter.openUrl(this, mIntoRoomScheme)
                        } else {
                            LoginRouter.openUrl(this, mIntoRoomScheme)
                        }
                    } else {
                        UIToast.show(this, "未到问诊时间")
                    }
                } else {
                    UIToast.show(this, "未到问诊时间")
                }
            }

        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults means the request was interrupted, so nothing happens. Permissions
        // are re-checked rather than read from grantResults.
        if (requestCode == REQUEST_CALL_PHONE && grantResults.isNotEmpty()) {
            if (PermissionUtils.needsRequest(this, arrayOf(Manifest.permission.CALL_PHONE))) {
                ToastUtils.show(this, "缺少打电话权限");
                return;
            }
            // The number is read back from the view, which setView filled with the guardian's
            // mobile.
            val mobile = findViewById<TextView>(R.id.tv_emergency_mobile).text.toString()
            callPhone(mobile)
        } else if (requestCode == REQUEST_RECORD_PERMISSIONS && grantResults.isNotEmpty()) {
            if (PermissionUtils.needsRequest(
                            this, arrayOf(
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    )
            ) {
                ToastUtils.show(this, "缺少权限");
                return;
            }

            LoginRouter.openUrl(this, mIntoRoomScheme)

        }
    }


    override fun initViewModelAction() {
        super.initViewModelAction()

        mViewModel.loadingData().observe(this, {
            if (it) showLoadingDialog() else dismissLoadingDialog()
        })

        mViewModel.inquiryDetailData().observe(this, {
            it?.let { it1 -> setView(it1) }
        })

        // Event code 10028 is posted before finishing so that subscribers can react to the
        // accepted, refused or modified order.
        mViewModel.operateSuccessData().observe(this, {
            if (it) {
                EventBus.getDefault().post(EventBusBean(10028))
                finish()
            }
        })

        mViewModel.consultantHomeData().observe(this, {
            addBusinessCardView(it)
        })

    }

    private fun callPhone(mobile: String) {
        val intent = Intent()
        // ACTION_CALL places the call directly and needs CALL_PHONE. Below API 23 that permission
        // is granted at install, so no runtime request is made.
        intent.action = "android.intent.action.CALL"
        intent.data = Uri.parse("tel:$mobile")
        startActivity(intent)
    }

    @SuppressLint("SetTextI18n")
    private fun setView(bean: MyInquiryDetailBean) {
        // These fields drive the button handlers, which read them only when clicked. They keep
        // their defaults until the first detail arrives.
        mInitStartTime = bean.getStartTimeZero()
        mStartTime = bean.getStartTime()
        mDateType = bean.getDateType()
        mInterrogationStatus = bean.getInterrogationStatus()

        mIntoRoomScheme = bean.inRoomSchemeD
        mToPatientScheme = bean.toPatientScheme
        mOrderDetailScheme = bean.orderDetailScheme

        findViewById<TextView>(R.id.tv_patient_name).text = bean.getPatientName()
        findViewById<TextView>(R.id.tv_patient_age).text = "${bean.getAge()}岁"
        findViewById<TextView>(R.id.tv_patient_sex).text = bean.getSex()

        findViewById<TextView>(R.id.tv_emergency_name).text = bean.getGuardianName()
        findViewById<TextView>(R.id.tv_emergency_mobile).text = bean.getGuardianMobile()
        findViewById<TextView>(R.id.tv_emergency_relation).text = bean.getGuardianRel()

        findViewById<TextView>(R.id.tv_first_name).text = bean.getConsultOrg()
        findViewById<TextView>(R.id.tv_diagnosis).text = bean.getConsultDiagnosis()
        findViewById<TextView>(R.id.tv_time).text = bean.getConsultTime()

        findViewById<TextView>(R.id.tv_patient_describe).text = bean.getChiefComplaint()

        // mediaList is only rebuilt when images are present. Otherwise the previous list and
        // adapter contents are left as they are.
        if (!bean.getImages().isNullOrEmpty()) {
            mediaList.clear()
            // Images come as one comma-separated string. "a,,b" gives three entries, one with an
            // empty source.
            for (source in bean.getImages()!!.split(",")) {
                val media = AppraisalImageBean()
                media.source = source
                mediaList.add(media)
            }

            mPhotosAdapter.addAll(true, mediaList)
        }

        // Status 1 keeps the pre-acceptance layout. Every other status switches to the full
        // layout; 2 means in progress and anything else is shown as finished.
        if (mInterrogationStatus != 1) {
            findViewById<View>(R.id.include_patient).visibility = View.GONE
            findViewById<View>(R.id.include_first_inquiry).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_set_time).visibility = View.GONE

            findViewById<TextView>(R.id.tv_title_time).visibility = View.VISIBLE
            findViewById<View>(R.id.include_patient_full).visibility = View.VISIBLE

            findViewById<TextView>(R.id.tv_drug_allergy_title).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_drug_allergy).visibility = View.VISIBLE

            findViewById<TextView>(R.id.tv_medical_history_title).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_medical_history).visibility = View.VISIBLE

            findViewById<TextView>(R.id.tv_patient_full_info).text = "${bean.getPatientName()}  ${bean.getSex()}  ${bean.getAge()}岁"
            when (bean.getServiceType()) {
                1 -> {
                    findViewById<TextView>(R.id.tv_inquiry_full_type).text = "问诊方式：图文问诊"
                    findViewById<TextView>(R.id.tv_title_time).text = "图文问诊时间：${bean.getStartTimeFormat()}"
                    findViewById<Button>(R.id.btn_contact).visibility = View.GONE
                    findViewById<Button>(R.id.btn_into).text = "联系来访"
                }
                2 -> {
                    findViewById<TextView>(R.id.tv_inquiry_full_type).text = "问诊方式：语音问诊"
                    findViewById<TextView>(R.id.tv_title_time).text = "语音问诊时间：${bean.getStartTimeFormat()}"
                }
                else -> {
                    findViewById<TextView>(R.id.tv_inquiry_full_type).text = "问诊方式：视频问诊"
                    findViewById<TextView>(R.id.tv_title_time).text = "视频问诊时间：${bean.getStartTimeFormat()}"
                }
            }


            findViewById<TextView>(R.id.tv_full_time).text = "问诊时间：${bean.getStartTimeFormat()}"
            if (!bean.getDrugAllergy().isNullOrEmpty() && bean.getDrugAllergy() != "null") {
                findViewById<TextView>(R.id.tv_drug_allergy).text = bean.getDrugAllergy()
            }
            if (!bean.getMedicalHistory().isNullOrEmpty() && bean.getMedicalHistory() != "null") {
                findViewById<TextView>(R.id.tv_medical_history).text = bean.getMedicalHistory()
            }

            // Modify-time is hidden once the start time is reached. Before that it shows only for
            // non-text sessions that are in progress.
            if (System.currentTimeMillis() - bean.getStartTime() >= 0) {
                findViewById<Button>(R.id.btn_modify_time).visibility = View.GONE
            } else {
                if (bean.getServiceType() == 1 || mInterrogationStatus != 2) {
                    findViewById<Button>(R.id.btn_modify_time).visibility = View.GONE
                } else {
                    findViewById<Button>(R.id.btn_modify_time).visibility = View.VISIBLE
                }
            }

            if (mInterrogationStatus == 2) {
                //进行中
                findViewById<LinearLayout>(R.id.ll_full).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_inquiry_full_status).text = "进行中"
            } else {
                //问诊结束
                findViewById<TextView>(R.id.tv_inquiry_full_status).text = "已完成"
                findViewById<TextView>(R.id.tv_patient_title).visibility = View.VISIBLE
                findViewById<View>(R.id.include_patient_case).visibility = View.VISIBLE

                if (!bean.getRemark().isNullOrEmpty() && bean.getRemark() != "null") {
                    findViewById<TextView>(R.id.tv_note).text = bean.getRemark()
                }

                findViewById<ContentInputView>(R.id.input_time).setContent(bean.getTreatmentTime())
                findViewById<ContentInputView>(R.id.input_department).setContent(bean.getDeptName())
                // Diagnosis results arrive separated by "|" and are shown comma-separated.
                findViewById<ContentInputView>(R.id.input_clinical_diagnosis).setContent(bean.getDiagnosisResult()?.replace("|", ","))

                if (!bean.getScenarioNameList().isNullOrEmpty()) {
                    val flowPrescription = findViewById<TagFlowLayout>(R.id.flow_prescription)
                    flowPrescription.adapter = object : TagAdapter<PrescriptionBean>(bean.getScenarioNameList()!!) {
                        override fun getView(parent: FlowLayout, position: Int, prescription: PrescriptionBean): View {
                            val inflate = LayoutInflater.from(this@MyInquiryDetailActivity).inflate(R.layout.item_tag_text_scenario, null, false)
                            val textView = inflate.findViewById<AppCompatTextView>(com.zendemex.doctor.health_ui.R.id.tv_text)
                            textView.text = prescription.scenarioName
                            return inflate
                        }
                    }

                    findViewById<TagFlowLayout>(R.id.flow_prescription).setOnTagClickDeleteListener(object : TagFlowLayout.OnTagClickDeleteListener {
                        override fun onTagClickDelete(position: Int) {
                            // Position indexes the same list handed to the adapter, taken from the
                            // bean captured when the view was set.
                            LoginRouter.openUrl(this@MyInquiryDetailActivity, bean.getScenarioNameList()!![position].scheme)
                        }
                    })
                }

                if (!bean.getConsultantList().isNullOrEmpty()) {
                    val flowConsult = findViewById<TagFlowLayout>(R.id.flow_consult)
                    flowConsult.adapter = object : TagAdapter<ConsultCardBean>(bean.getConsultantList()!!) {
                        override fun getView(parent: FlowLayout, position: Int, consultant: ConsultCardBean): View {
                            val inflate = LayoutInflater.from(this@MyInquiryDetailActivity).inflate(R.layout.item_tag_text_scenario, null, false)
                            val textView = inflate.findViewById<AppCompatTextView>(com.zendemex.doctor.health_ui.R.id.tv_text)
                            textView.text = consultant.name
                            return inflate
                        }
                    }

                    findViewById<TagFlowLayout>(R.id.flow_consult).setOnTagClickDeleteListener(object : TagFlowLayout.OnTagClickDeleteListener {
                        override fun onTagClickDelete(position: Int) {
                            // mDoctorId is stored before the request because addBusinessCardView
                            // passes it to the card along with the result.
                            mDoctorId = bean.getConsultantList()!![position].id
                            mViewModel.loadConsultantHome(mDoctorId)
                        }
                    })
                }
            }
        }


    }


    private val mPhotosAdapter: PhotosAdapter by lazy { PhotosAdapter(this@MyInquiryDetailActivity) }

    private var mediaList = mutableListOf<AppraisalImageBean>()

    private val mRootView: FrameLayout by lazy { findViewById<FrameLayout>(android.R.id.content) }

    private fun addBusinessCardView(bean: ConsultantHomeBean?) {
        // The card is built once, from the first non-null result. After that, a non-null result
        // refreshes its data, every result makes it visible again, and a null result with no card
        // does nothing.
        if (mBusinessCardView == null) {
            if (bean != null) {
                mBusinessCardView = ConsultantBusinessCardView(this)
                mBusinessCardView?.setData(bean, mDoctorId)
                val params = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
                )
                // Added to android.R.id.content at full size, so it covers the whole screen
                // content.
                mRootView.addView(mBusinessCardView, params)
            }
        } else {
            if (bean != null) {
                mBusinessCardView?.setData(bean, mDoctorId)
            }
            mBusinessCardView?.visibility = View.VISIBLE
        }
    }

}
