/*
 * Shows the detail screen for one doctor order. The order and business ids arrive as intent extras
 * from start, and loadData passes them to DoctorOrderViewModel. The doctorDetailBean it publishes
 * drives setView, which fills the header, the texts, two RecyclerView lists and a row of action
 * buttons built from buttonVoList, while the loading LiveData toggles the progress dialog.
 * mViewModel and both ids are set in initView, so the observers and the request depend on it
 * having run first. The contact-service button goes through a CALL_PHONE permission check, and
 * onRequestPermissionsResult dials once the permission is held.
 */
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
import com.zendemex.base.widgets.TopNavigationWidgets
import com.zendemex.doctor.R
import com.zendemex.doctor.adapter.DoctorOrderAdapter
import com.zendemex.doctor.base.IActivity
import com.zendemex.doctor.ui.WebActivity
import com.zendemex.ws.adapter.DoctorDrugAdapter
import com.zendemex.base.bean.CommonCardBean.ButtonVo
import com.zendemex.ws.bean.DoctorOrderDetailBean

import app.consult.prefs.PermissionUtils
import app.card.factory.init as setup
import app.card.factory.SchemeRouter

class DoctorOrderDetailActivity : IActivity() {

    /**
     * Both adapters are created lazily on first use in initView, bound to mActivity.
     */
    private val orderAdapter: DoctorOrderAdapter by lazy {
        DoctorOrderAdapter(mActivity)
    }

    private val drugAdapter: DoctorDrugAdapter by lazy {
        DoctorDrugAdapter(mActivity)
    }


    /**
     * Reading this before initView assigns it throws UninitializedPropertyAccessException.
     */
    private lateinit var mViewModel: DoctorOrderViewModel

    /**
     * Raw intent extras, which may be null or the literal text "null"; loadData filters both
     * cases.
     */
    private var mOrderId: String? = null
    private var mBusinessId: String? = null

    override fun initView() {
        // A provider scoped to this activity returns the same view model instance across
        // configuration changes.
        mViewModel = ViewModelProvider(this).get(DoctorOrderViewModel::class.java)
        mOrderId = intent.getStringExtra("orderId")
        mBusinessId = intent.getStringExtra("businessId")

        // Each list is bound through the imported setup extension, with this activity and its own
        // adapter.
        findViewById<RecyclerView>(R.id.recycler_order).let {
            it.setup(
                this,
                orderAdapter
            )
        }

        findViewById<RecyclerView>(R.id.recycler_drug).let {
            it.setup(
                this,
                drugAdapter
            )
        }
    }

    override fun initViewModelAction() {
        super.initViewModelAction()
        mViewModel.loading.observe(this) {
            if (it) showLoading() else dismissLoading()
        }
        // Null beans are ignored, so the screen keeps whatever it showed before.
        mViewModel.doctorDetailBean.observe(this) {
            it?.let { bean ->
                setView(bean)
            }
        }

    }

    override fun loadData() {
        super.loadData()
        // The request is sent only when both ids are non-null, non-empty and not the text "null".
        // For example, orderId "123" with businessId "null" sends nothing, and the screen stays
        // unfilled.
        mOrderId?.let {
            if (it.isNotEmpty() && it != "null") {
                mBusinessId?.let { businessId ->
                    if (businessId.isNotEmpty() && businessId != "null") {
                        mViewModel.getDoctorOrderDetail(it, businessId)

                    }
                }
            }
        }

    }


    @SuppressLint("SetTextI18n")
    private fun setView(bean: DoctorOrderDetailBean) {
        findViewById<TopNavigationWidgets>(R.id.top).setTitle(bean.orderStatusName)
        // This check and the one below are complementary: a usable icon string is loaded as a URI,
        // while null, empty or "null" falls back to the default color resource.
        bean.serviceIcon?.let {
            if (it.isNotEmpty() && it != "null") {
                findViewById<SimpleDraweeView>(R.id.sdv_header)
                    .setImageURI(Uri.parse(it))
            }
        }
        if (bean.serviceIcon.isNullOrEmpty() || bean.serviceIcon == "null") {
            findViewById<SimpleDraweeView>(R.id.sdv_header)
                .setActualImageResource(com.zendemex.base.R.color.default_image)
        }
        findViewById<AppCompatTextView>(R.id.tv_service_title).text = bean.serviceName
        // Service names containing 处方 hide the inquiry-time line; every other name shows it, with
        // description as the value.
        if (bean.serviceName.contains("处方")) {
            findViewById<AppCompatTextView>(R.id.tv_inquiry_time).visibility = View.GONE
        } else {
            findViewById<AppCompatTextView>(R.id.tv_inquiry_time).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tv_inquiry_time).text =
                "问诊时间：${bean.description}"
        }
        findViewById<AppCompatTextView>(R.id.tv_patient_name).text =
            "就诊人：${bean.patientName}"
        // The drug section is hidden when the list is null or empty, and is otherwise shown and
        // filled.
        if (bean.drugList.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.ll_drug).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.ll_drug).visibility = View.VISIBLE
            drugAdapter.addAll(true, bean.drugList)
        }
        orderAdapter.addAll(true, bean.entryList)
        setBottomButton(bean.buttonVoList)


    }

    private fun setBottomButton(list: List<ButtonVo>?) {
        if (list.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.llButton).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.llButton).visibility = View.VISIBLE
            // Clearing first makes each new bean rebuild the row instead of appending duplicate
            // buttons.
            findViewById<LinearLayout>(R.id.llButton).removeAllViews()
            // An index loop is used because the index decides which button skips the right margin.
            for (i in list.indices) {
                val buttonVo = list[i]
                val button = com.zendemex.base.view.Button(this)
                button.text = buttonVo.title
                button.gravity = Gravity.CENTER
                button.textSize = 13f
                button.width = UIUtils.dp2px(this, 82)
                button.height = UIUtils.dp2px(this, 34)
                // Style and action are chosen by the exact title text. 联系客服 gets an outlined style
                // and dials, the next two titles route their scheme, and any other title only
                // opens a non-empty scheme.
                if (button.text == "联系客服") {
                    button.setTextColor(ContextCompat.getColor(this, com.zendemex.base.R.color.color_654EA3))
                    button.background =
                        ContextCompat.getDrawable(this, R.drawable.shape_654ea3_translate_r8)
                    button.setOnClickListener {

                        // Runtime permission checks apply only from API 23. Below that, the
                        // permission is granted at install time, so the call goes out directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            val permissions = arrayOf(Manifest.permission.CALL_PHONE)
                            //检查是否有拨打电话的权限
                            if (PermissionUtils.needsRequest(this, permissions)) {
                                // The answer arrives in onRequestPermissionsResult under this
                                // request code; callPhone is not called here.
                                requestPermissions(permissions, REQUEST_CODE_CALL_PHONE)
                            } else {
                                callPhone()
                            }
                        } else {
                            callPhone()
                        }
                    }
                } else if (button.text == "查看服务") {
                    button.setTextColor(ContextCompat.getColor(this, com.zendemex.base.R.color.white))
                    button.background = ContextCompat.getDrawable(this, R.drawable.shape_654ea3_r8)
                    button.setOnClickListener {
                        SchemeRouter.getInstance().open(this, buttonVo.scheme)
                    }
                } else if (button.text == "查看处方") {
                    button.setTextColor(ContextCompat.getColor(this, com.zendemex.base.R.color.white))
                    button.background = ContextCompat.getDrawable(this, R.drawable.shape_654ea3_r8)
                    button.setOnClickListener {
                        // The scheme is opened as a page in WebActivity with a fixed title.
                        WebActivity.start(this, buttonVo.scheme, "方案详情", true)
                    }
                } else {
                    button.setTextColor(
                        ContextCompat.getColor(
                            this,
                            com.zendemex.base.R.color.color_white
                        )
                    )
                    button.background =
                        ContextCompat.getDrawable(this, R.drawable.shape_654ea3_r8)
                    button.setOnClickListener {
                        // Only this fallback branch checks the scheme for null or empty before
                        // routing.
                        if (!buttonVo.scheme.isNullOrEmpty()) {
                            SchemeRouter.getInstance().open(this, buttonVo.scheme)
                        }
                    }
                }
                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                // Every button but the last gets a 4dp right margin; three buttons get 4, 4 and 0.
                if (i != list.size - 1) {
                    params.rightMargin = UIUtils.dp2px(this, 4)
                }
                button.layoutParams = params
                findViewById<LinearLayout>(R.id.llButton).addView(button, params)
            }

        }

    }

    private fun callPhone() {
        // The hotline is used only when the remote config, its setting and the hotline itself are
        // all present. Otherwise the fixed fallback number is dialed. Each access calls get()
        // again.
        val phone =
            if (CurrentData.remoteConfig().get() != null && CurrentData.remoteConfig().get().setting != null) {
                if (!TextUtils.isEmpty(CurrentData.remoteConfig().get().setting.hotline)) {
                    CurrentData.remoteConfig().get().setting.hotline
                } else {
                    "400-000-0000"
                }
            } else {
                "400-000-0000"
            }
        val intent = Intent()
        // ACTION_CALL places the call without the dialer, which is why CALL_PHONE must be held
        // first.
        intent.action = Intent.ACTION_CALL
        intent.data = Uri.parse("tel:${phone}")
        startActivity(intent)
    }

    override fun initLayout(): Int {
        return R.layout.activity_doctor_order_detail
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the call-phone request code is handled. An empty grantResults array, as when the
        // request is interrupted, does nothing.
        when (requestCode) {
            REQUEST_CODE_CALL_PHONE -> {
                if (grantResults.isNotEmpty()) {
                    // Permission is rechecked through PermissionUtils rather than read from
                    // grantResults. If it is still missing, a toast is shown and no call is made.
                    if (PermissionUtils.needsRequest(
                            this,
                            arrayOf(Manifest.permission.CALL_PHONE)
                        )
                    ) {
                        ToastUtils.show(this, "缺少打电话权限")
                    } else {
                        callPhone()
                    }
                }
            }
        }
    }

    companion object {

        /**
         * Ties the requestPermissions call in setBottomButton to its result branch.
         */
        const val REQUEST_CODE_CALL_PHONE = 12

        /**
         * The extra keys written here must match the ones initView reads.
         */
        fun start(context: Context, orderId: String, businessId: String) {
            Intent(context, DoctorOrderDetailActivity::class.java).apply {
                putExtra("orderId", orderId)
                putExtra("businessId", businessId)
                context.startActivity(this)
            }
        }
    }
}
