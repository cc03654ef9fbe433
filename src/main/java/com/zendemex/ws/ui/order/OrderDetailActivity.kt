package com.zendemex.ws.ui.order

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.aliyun.player.alivcplayerexpand.util.ToastUtils
import com.dubmic.basic.utils.UIUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.zendemex.base.dao.CurrentData
import app.consult.prefs.PermissionUtils
import com.zendemex.base.view.Button
import com.zendemex.base.widgets.TopNavigationWidgets
import com.zendemex.doctor.R
import com.zendemex.doctor.adapter.DoctorOrderAdapter
import com.zendemex.doctor.base.IActivity
import com.zendemex.doctor.bean.EventBusBean
import com.zendemex.doctor.dialog.MusicDeleteDialog
import com.zendemex.doctor.dialog.helper.DialogHelper
import app.login.LoginRouter
import com.zendemex.doctor.ui.WebActivity
import com.zendemex.doctor.ui.home.consultation.widget.ConsultOrderServiceItemView
import com.zendemex.doctor.utils.ImageLoader
import app.card.factory.SchemeRouter
import app.card.factory.init
import app.card.factory.setTextStyle
import app.card.factory.toPrice2
import com.zendemex.ws.adapter.DoctorDrugAdapter
import com.zendemex.base.bean.CommonCardBean.ButtonVo
import com.zendemex.ws.bean.DoctorOrderDetailBean
import org.greenrobot.eventbus.EventBus

/**
 * 订单详情
 * */
class OrderDetailActivity : IActivity() {

    companion object Launcher {
        const val CALL_PHONE_REQUEST_CODE = 12

        fun start(context: Context, orderId: String, businessId: String) {
            val intent = Intent(context, OrderDetailActivity::class.java)
            intent.putExtra("orderId", orderId)
            intent.putExtra("businessId", businessId)
            context.startActivity(intent)
        }
    }

    private var orderId: String? = null
    private var businessId: String? = null

    private lateinit var viewModel: DoctorOrderViewModel

    // 拨打客服热线，未配置时使用默认号码
    private fun closeChatHintView2() {
        val tel = CurrentData.remoteConfig().get()?.let {
            if (it.setting != null && !TextUtils.isEmpty(it.setting.hotline)) {
                it.setting.hotline
            } else "400-000-0000"
        } ?: "400-000-0000"
        val intent = Intent()
        intent.action = Intent.ACTION_CALL
        intent.data = Uri.parse("tel:$tel")
        startActivity(intent)
    }

    private val orderAdapter by lazy {
        DoctorOrderAdapter(mActivity)
    }

    private val drugAdapter by lazy {
        DoctorDrugAdapter(mActivity)
    }

    private val consultAdapter by lazy {
        DoctorOrderAdapter(mActivity)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_order_detail
    }

    override fun initView() {
        viewModel = ViewModelProvider(this).get(DoctorOrderViewModel::class.java)
        orderId = intent.getStringExtra("orderId")
        businessId = intent.getStringExtra("businessId")

        val orderList: RecyclerView = findViewById(R.id.recycler_order)
        orderList.init(this, orderAdapter)

        val drugList: RecyclerView = findViewById(R.id.recycler_drug)
        drugList.init(this, drugAdapter)

        val consultList: RecyclerView = findViewById(R.id.recycler_consult)
        consultList.init(this, consultAdapter)
    }

    private var refuseDialogConfirm: MusicDeleteDialog? = null
    override fun initAfterView() {
        super.initAfterView()
        viewModel.loading.observe(this) {
            if (it) showLoadingDialog()
            else dismissLoadingDialog()
        }
        viewModel.doctorDetailBean.observe(this) {
            if (it != null) {
                bindOrderDetail(it)
            }
        }
        viewModel.dataSuccess.observe(this) {
            if (it) {
                if (!orderId.isNullOrEmpty() && orderId != "null" && !businessId.isNullOrEmpty() && businessId != "null")
                    viewModel.getDoctorOrderDetail(orderId!!, businessId!!)
                EventBus.getDefault().post(EventBusBean(10025))
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == CALL_PHONE_REQUEST_CODE) {
            if (grantResults.isNotEmpty()) {
                if (PermissionUtils.needsRequest(this, arrayOf(Manifest.permission.CALL_PHONE))) {
                    ToastUtils.show(this, "缺少打电话权限")
                } else {
                    closeChatHintView2()
                }
            }
        }
    }

    private fun refuseDialog() {
        if (refuseDialogConfirm == null) {
            refuseDialogConfirm =
                MusicDeleteDialog(this, "确认要拒绝咨询服务?", 16f)
            refuseDialogConfirm?.show()
            refuseDialogConfirm?.setOnConfirmListener {
                DialogHelper.showRefuseDialog(
                    this,
                    "拒绝原因",
                    viewModel.reasonList.value!!
                ) {
                    if (it.isNotEmpty() && !orderId.isNullOrEmpty() && orderId != "null") {
                        viewModel.refuseData(orderId!!, it)
                    }
                }
            }
        } else {
            refuseDialogConfirm?.show()
        }
    }

    override fun loadData() {
        super.loadData()
        if (!orderId.isNullOrEmpty() && orderId != "null" && !businessId.isNullOrEmpty() && businessId != "null")
            viewModel.getDoctorOrderDetail(orderId!!, businessId!!)
        if (!businessId.isNullOrEmpty() && businessId != "null" && businessId!!.toInt() == 1000007)
            viewModel.getReasonData()
    }

    @SuppressLint("SetTextI18n")
    private fun bindOrderDetail(it: DoctorOrderDetailBean) {
        findViewById<TopNavigationWidgets>(R.id.top).setTitle(it.orderStatusName)
        val ivHeader = findViewById<SimpleDraweeView>(R.id.iv_header)
        ImageLoader.inSideCircle(ivHeader, it.serviceIcon, com.zendemex.base.R.color.default_image)
        if (!businessId.isNullOrEmpty() && businessId != "null") {
            //业务编码
            when (businessId!!.toInt()) {
                1000006 -> {//开药服务
                    bindDrugView(it)
                }
                1000007 -> {//咨询服务
                    bindConsultView(it)
                }
                else -> {
                    bindInquiryView(it)
                }
            }
        }

        orderAdapter.addAll(true, it.entryList)

        setBottomButton(it.buttonVoList)
    }

    private fun bindInquiryView(it: DoctorOrderDetailBean) {
        val tvInquiry: AppCompatTextView = findViewById(R.id.tv_inquiry_time)
        tvInquiry.visibility = View.VISIBLE

        val tvPriceTitle: AppCompatTextView = findViewById(R.id.tv_price_title)
        tvPriceTitle.visibility = View.GONE
        val tvPrice: AppCompatTextView = findViewById(R.id.tv_price)
        tvPrice.visibility = View.GONE

        val tvServiceTitle: AppCompatTextView = findViewById(R.id.tv_service_title)
        tvServiceTitle.text = it.serviceName

        val tvTime: AppCompatTextView = findViewById(R.id.tv_inquiry_time)
        tvTime.text = "问诊时间：${it.description}"
        val tvUserName: AppCompatTextView = findViewById(R.id.tv_user_name)
        tvUserName.text = "就诊人：${it.patientName}"
    }

    private fun bindDrugView(it: DoctorOrderDetailBean) {
        val tvPriceTitle: AppCompatTextView = findViewById(R.id.tv_price_title)
        tvPriceTitle.visibility = View.GONE
        val tvPrice: AppCompatTextView = findViewById(R.id.tv_price)
        tvPrice.visibility = View.GONE

        val tvServiceTitle: AppCompatTextView = findViewById(R.id.tv_service_title)
        tvServiceTitle.text = it.serviceName

        val tvTime: AppCompatTextView = findViewById(R.id.tv_inquiry_time)
        tvTime.text = "问诊时间：${it.description}"
        val tvUserName: AppCompatTextView = findViewById(R.id.tv_user_name)
        tvUserName.text = "就诊人：${it.patientName}"

        if (!it.drugList.isNullOrEmpty()) {
            findViewById<View>(R.id.view_line1).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_drug).visibility = View.VISIBLE
            drugAdapter.addAll(true, it.drugList)
        } else {
            findViewById<LinearLayout>(R.id.ll_drug).visibility = View.GONE
        }
    }

    @SuppressLint("SetTextI18n")
    private fun bindConsultView(it: DoctorOrderDetailBean) {
        val tvServiceTitle: AppCompatTextView = findViewById(R.id.tv_service_title)
        tvServiceTitle.text = it.serviceDesc
        val tvConsultSize: AppCompatTextView = findViewById(R.id.tv_consult_size)
        tvConsultSize.text = "x${it.number}"

        if (it.orderStatus == 1 || it.orderStatus == 2) {
            findViewById<View>(R.id.order_user_info).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_consult).visibility = View.VISIBLE

            consultAdapter.addAll(true, it.topEntryList)
        } else {
            findViewById<View>(R.id.order_user_info).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_consult).visibility = View.GONE

            val tvInquiry: AppCompatTextView = findViewById(R.id.tv_inquiry_time)
            tvInquiry.visibility = View.GONE
            findViewById<View>(R.id.view_line2).visibility = View.VISIBLE

            val tvUserName: AppCompatTextView = findViewById(R.id.tv_user_name)
            tvUserName.text = "来访者：${it.patientName}"
            val tvPrice: AppCompatTextView = findViewById(R.id.tv_price)
            tvPrice.toPrice2(it.orderPrice, true)
            tvPrice.setTextStyle(this)

            val tvServiceContent: AppCompatTextView = findViewById(R.id.tv_service_content)
            tvServiceContent.text = it.serviceName
            if (!it.subConsultOrderResponses.isNullOrEmpty()) {
                findViewById<LinearLayout>(R.id.ll_consult_service_wrapper).visibility =
                    View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_consult_order_wrapper).removeAllViews()
                it.subConsultOrderResponses.forEachIndexed { index, subConsultOrderResponse ->
                    val consultOrderServiceItemView = ConsultOrderServiceItemView(this)
                        .showBottom(index == it.subConsultOrderResponses.size - 1)
                        .setData(subConsultOrderResponse, index)
                    findViewById<LinearLayout>(R.id.ll_consult_order_wrapper).addView(consultOrderServiceItemView)
                }
            }
        }
    }

    private fun setBottomButton(buttonVoList: List<ButtonVo>?) {
        if (!buttonVoList.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.llButton).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llButton).removeAllViews()
            for (i in buttonVoList.indices) {
                val buttonVo = buttonVoList[i]
                val button = Button(this)
                button.text = buttonVo.title
                button.gravity = Gravity.CENTER
                button.textSize = 13f
                button.width = UIUtils.dp2px(this, 82)
                button.height = UIUtils.dp2px(this, 34)

                when (button.text) {
                    "联系客服" -> {
                        button.setTextColor(
                            ContextCompat.getColor(
                                this,
                                com.zendemex.base.R.color.color_654EA3
                            )
                        )
                        button.background = ContextCompat.getDrawable(
                            this,
                            R.drawable.shape_654ea3_translate_r8
                        )
                        button.setOnClickListener {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                val permissions = arrayOf(Manifest.permission.CALL_PHONE)
                                if (PermissionUtils.needsRequest(
                                        this@OrderDetailActivity,
                                        permissions
                                    )
                                ) {
                                    requestPermissions(
                                        permissions,
                                        CALL_PHONE_REQUEST_CODE
                                    )
                                } else {
                                    closeChatHintView2()
                                }
                            } else {
                                closeChatHintView2()
                            }
                        }
                    }
                    "查看服务" -> {
                        button.setTextColor(ContextCompat.getColor(this, com.zendemex.base.R.color.white))
                        button.background = ContextCompat.getDrawable(
                            this,
                            R.drawable.shape_654ea3_r8
                        )
                        button.setOnClickListener {
                            LoginRouter.openUrl(this, buttonVo.scheme)
                        }
                    }
                    "查看处方" -> {
                        button.setTextColor(ContextCompat.getColor(this, com.zendemex.base.R.color.white))
                        button.background = ContextCompat.getDrawable(
                            this,
                            R.drawable.shape_654ea3_r8
                        )
                        button.setOnClickListener {
                            WebActivity.start(this, buttonVo.scheme, "方案详情", true)
                        }
                    }
                    "拒绝" -> {
                        button.setTextColor(ContextCompat.getColor(this, com.zendemex.base.R.color.color_654EA3))
                        button.background = ContextCompat.getDrawable(
                            this,
                            R.drawable.shape_654ea3_translate_r8
                        )
                        button.setOnClickListener {
                            refuseDialog()
                        }
                    }
                    "确认" -> {
                        button.setTextColor(ContextCompat.getColor(this, com.zendemex.base.R.color.white))
                        button.background = ContextCompat.getDrawable(
                            this,
                            R.drawable.shape_654ea3_r8
                        )
                        button.setOnClickListener {
                            if (!orderId.isNullOrEmpty() && orderId != "null") {
                                viewModel.clickConfirmData(orderId!!)
                            }
                        }
                    }
                    else -> {
                        button.setTextColor(ContextCompat.getColor(this, com.zendemex.base.R.color.color_white))
                        button.background = ContextCompat.getDrawable(
                            this,
                            R.drawable.shape_654ea3_r8
                        )
                        button.setOnClickListener {
                            if (!buttonVo.scheme.isNullOrEmpty()) {
                                SchemeRouter.getDefault()
                                    .open(this@OrderDetailActivity, buttonVo.scheme)
                            }
                        }
                    }
                }
                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                if (i != buttonVoList.size - 1) {
                    params.rightMargin = UIUtils.dp2px(this, 4)
                }

                button.layoutParams = params

                findViewById<LinearLayout>(R.id.llButton).addView(button, params)
            }
        } else {
            findViewById<LinearLayout>(R.id.llButton).visibility = View.GONE
        }
    }

}
