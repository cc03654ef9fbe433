/*
 * Builds the doctor's own page. initView sets up a fixed list of function entries, three buttons
 * and a hidden tap counter. initViewModelAction observes DoctorMeViewModel LiveData to fill in the
 * balance, name, grade and avatar, to open the share dialog, or to restart into DoctorMainActivity
 * after a role change. loadData resets the view model and then reloads it, and an EventBus event
 * of type 10029 forces a reload. The signature entry goes through checkCert, which checks the
 * device certificate with BJCASDK and falls back to downloadCert before running the given action.
 */
package com.zendemex.ws.ui.me

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import cn.org.bjca.sdk.core.kit.BJCASDK
import cn.org.bjca.sdk.core.kit.YWXListener
import cn.org.bjca.sdk.core.values.EnvType

import com.dubmic.basic.AppBuildConfig
import com.dubmic.basic.cache.UserDefaults
import com.dubmic.basic.recycler.OnItemClickListener
import com.dubmic.basic.view.UIToast
import com.dubmic.module.share.Constants
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.Gson
import com.zendemex.base.BaseFragment
import com.zendemex.base.activity.LocalConfigActivity
import com.zendemex.base.bean.ShareInfoBean
import com.zendemex.base.dao.CurrentData
import app.config.AppConfig
import com.zendemex.base.otp.CodeGenerator
import com.zendemex.base.otp.SecretStore
import com.zendemex.base.otp.TimeWindow
import com.zendemex.base.share.ShareDialog
import app.consult.prefs.AuthChecker
import app.consult.prefs.ChatPrefs
import app.consult.prefs.LogUtil
import com.zendemex.base.view.Button
import com.zendemex.base.view.PullListView
import com.zendemex.base.widget.dialog.DialogUtils2
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.EventBusBean
import com.zendemex.doctor.bean.event.LoginStateEvent
import app.util.AppContext
import app.consult.dialog.CheckVersionDialog
import app.login.LoginRouter
import com.zendemex.doctor.ui.WebActivity
import app.card.factory.ActivityTaskManager
import app.card.factory.FrescoUtils
import app.card.factory.toPrice2
import com.zendemex.ws.adapter.MeFuncationAdapter
import com.zendemex.ws.bean.AutoBean
import com.zendemex.ws.bean.CertInfoBean
import com.zendemex.ws.bean.MyFuncationEntity
import com.zendemex.ws.ui.DoctorMainActivity
import com.zendemex.ws.ui.doctor.MyRegisterListActivity
import com.zendemex.ws.ui.doctor.PatientListActivity
import com.zendemex.ws.ui.wallet.BillListActivity
import com.zendemex.ws.ui.wallet.WithdrawActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 我的页面。
 */
class DoctorMeFragment : BaseFragment() {

    /**
     * Counts taps on the bottom area and is reset to zero when it reaches six, so every sixth tap
     * opens the hidden entry.
     */
    private var clickCount = 0
    private var mCheckVersionDialog: CheckVersionDialog? = null

    /**
     * True only for the debug and ceshi build types. It selects the debug auto-sign constant and
     * the integration environment for every BJCASDK call in this class, and it is evaluated once
     * on first use.
     */
    private val isDebug: Boolean by lazy {
        AppBuildConfig.BUILD_TYPE == "debug" || AppBuildConfig.BUILD_TYPE == "ceshi"
    }

    /**
     * On every sixth tap on ll_bottom, LocalConfigActivity opens at once when
     * AuthChecker.isDebug() holds; otherwise a dynamic-code dialog must be passed first.
     */
    private fun clickShowDebug() {
        requireView().findViewById<LinearLayout>(R.id.ll_bottom).setOnClickListener {
            clickCount++
            if (clickCount == 6) {
                clickCount = 0
                if(AuthChecker.isDebug()) {
                    activity?.startActivity(Intent(activity, LocalConfigActivity::class.java))
                }else {
                    val input = EditText(activity)
                    val alertDialog = AlertDialog.Builder(mActivity)
                            .setTitle("输入动态验证码")//弹框标题
                            .setIcon(com.zendemex.base.R.drawable.ic_warning_black_24dp)//标题前面小图标
                            .setView(input)
                            .setPositiveButton("确定"
                            ) { dialog: DialogInterface?, which: Int ->
                                val result = input.text.toString()
                                // The expected code is generated only when 确定 is pressed, with a
                                // 30-second TimeWindow, so typed text matches only inside the
                                // current window; a mismatch shows a toast and the dialog closes
                                // without opening anything.
                                val secretStore =  SecretStore(mActivity.applicationContext)
                                val timeWindow = TimeWindow(30)
                                val localStr = CodeGenerator(secretStore,timeWindow, "YOUR_TOTP_SECRET").generate()
                                if(result==localStr)
                                    mActivity.startActivity(Intent(activity, LocalConfigActivity::class.java))
                                else
                                    UIToast.show(activity,"输入暗号")
                            }
                            .setCancelable(false)
                            .setNegativeButton("取消",null);
                    alertDialog.create()?.show()
                }
            }
        }
    }

    /**
     * Created in initView; its rows come from myfuns, and row clicks index back into myfuns by
     * position.
     */
    lateinit var myFuncationAdapter: MeFuncationAdapter

    private lateinit var mViewModel: DoctorMeViewModel

    /**
     * Calls reset before loadData(false), whereas the EventBus reload in onSuccess calls
     * loadData(true) without resetting.
     */
    override fun loadData() {
        super.loadData()
        mViewModel.reset()
        mViewModel.loadData(false)
    }

    /**
     * Left empty: this fragment loads through loadData and the view model.
     */
    override fun onRequestData(initial: Boolean) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // mViewModel is assigned before super.onCreate runs, and the default EventBus registration
        // here is paired with unregister in onDestroy, so events arrive for the whole fragment
        // lifetime, not only while the view exists.
        mViewModel = ViewModelProvider(this).get(DoctorMeViewModel::class.java)
        EventBus.getDefault().register(this)
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread; only type 10029 is handled, by reloading with true, and every
     * other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSuccess(eventBusBean: EventBusBean) {
        LogUtil.e("zdlog--","eventBusBean  ")
        when (eventBusBean.type) {
            10029 -> {
                mViewModel.loadData(true)
            }
        }
    }

    override fun initViewModelAction() {
        super.initViewModelAction()
        // Only the first balance entry is shown; a null or empty list leaves the previous text
        // unchanged.
        mViewModel.balanceList().observe(this, Observer {
            if (it != null && it.isNotEmpty()) {
                val view = requireView().findViewById<AppCompatTextView>(R.id.tv_balance_num)
                view.toPrice2(it[0].amount, true)
            }
        })
        // professionalGrade is shown through toString, and the avatar value is passed through
        // FrescoUtils.createWebpUrl before loading; a null result changes nothing.
        mViewModel.doctorInfo().observe(this, Observer {
            if (it != null) {
                requireView().findViewById<AppCompatTextView>(R.id.tv_name).apply {
                    text = it.name
                }
                requireView().findViewById<AppCompatTextView>(R.id.iv_complete_info).apply {
                    text = it.professionalGrade.toString()
                }
                requireView().findViewById<SimpleDraweeView>(R.id.sv_head).apply {
                    setImageURI(FrescoUtils.instance.createWebpUrl(it.avatar))

                }
            }

        })
        // A non-null feed opens the bottom share dialog with its shareInfo list.
        mViewModel.universityFeed().observe(this, Observer {
            if (it != null) {
                showShareDialog(it.shareInfo)
            }
        })
        // A non-null result stores temp_roletype as 1, updates the member status, posts
        // LoginStateEvent(0), clears the activity stack and starts DoctorMainActivity, so the
        // order of these steps decides what the new activity sees.
        mViewModel.simpleData().observe(this, Observer {
            if (it != null) {
                UserDefaults.getInstance().setValue("temp_roletype", 1)
                CurrentData.user().updateMemberStatus(it)
                EventBus.getDefault().post(LoginStateEvent(0))
                ActivityTaskManager.getInstance().removeAllActivityExcept(null)
                startActivity(Intent(requireActivity(), DoctorMainActivity::class.java))
            }
        })
    }

    /**
     * Requests a certificate download for the stored real mobile number. The JSON reply is parsed
     * into AutoBean, and the action runs only when status is "0"; any other status toasts the
     * message, or does nothing if the fragment is no longer attached.
     */
    private fun downloadCert(action: () -> Unit) {
        val mobile = ChatPrefs.instance.realMobile

        BJCASDK.getInstance().certDown(requireActivity(),
            if (isDebug) Constants.AUTO_SIGN_DEBUG else Constants.AUTO_SIGN_RELEASE, mobile, YWXListener { s ->
                val result = Gson().fromJson(s, AutoBean::class.java)
                if (result.status != "0") {
                    UIToast.show(activity ?: return@YWXListener, result.message)
                } else {
                    action()
                }
            })
    }

    /**
     * myfuns is cleared first so that a repeated initView does not duplicate entries; the list is
     * then filled in display order.
     */
    override fun initView(rootView: View) {
        clickShowDebug()
        myFuncationAdapter = MeFuncationAdapter(context)
        requireView().findViewById<PullListView>(R.id.pull_list).apply {
            adapter = myFuncationAdapter
        }
        myfuns.clear()
        myfuns.add(MyFuncationEntity("资金流水", R.drawable.icon_my_bill) {
            BillListActivity.start(requireActivity())
        })
        myfuns.add(MyFuncationEntity("我的挂号", R.drawable.app_icon_doctor_mine_register) {
            MyRegisterListActivity.start(requireActivity())
        })
        myfuns.add(MyFuncationEntity("我的订单", R.drawable.icon_my_order) {
            // The order entry does nothing when newDoctorId is null, empty or the literal text
            // "null"; otherwise the id is appended to the order route.
            val newDoctorId = CurrentData.user().memberBean.newDoctorId
            if (newDoctorId.isNullOrEmpty() || newDoctorId == "null") {
                return@MyFuncationEntity
            }
            LoginRouter.openUrl(requireActivity(), "zdhealth://doctor/order/home?containerId=20114&pageType=1001&appBusinessId=101&type=1&doctorId=" + newDoctorId)

        })
        myfuns.add(MyFuncationEntity("服务配置", R.drawable.icon_inquiry_setting) {
            InquirySettingActivity.start(requireActivity())
        })
        myfuns.add(MyFuncationEntity("提现设置", R.drawable.icon_my_withdraw) {
            DoctorWithDrawSettingActivity.launch(requireActivity())
        })
        myfuns.add(MyFuncationEntity("编辑资料", R.drawable.app_icon_doctor_edit) {
            EditInfoActivity.start4(requireActivity())
        })
        myfuns.add(MyFuncationEntity("签名设置", R.drawable.app_icon_doctor_sign) {
            // The stamp preview opens only after checkCert has confirmed or downloaded a usable
            // certificate.
            checkCert {
                showSeeSignDialog()
            }
        })
        myfuns.add(MyFuncationEntity("咨询师验证", R.drawable.icon_my_consult_check) {
            // A stored roletype of 7 triggers the view model's consult-role check; any other
            // value, including the default 0, opens the settled guide page in WebActivity.
            if (UserDefaults.getInstance().getValue("roletype", 0) == 7) {
                mViewModel.checkConsultRole()
            } else {
                val url: String = AppConfig.AppState.settledGuideUrl
                val intent = Intent(mActivity, WebActivity::class.java)
                intent.putExtra("url", url)
                intent.putExtra("html_title", true)
                intent.putExtra("close", false)
                context?.startActivity(intent)
            }
        })
        myfuns.add(MyFuncationEntity("分享app", R.drawable.icon_share_app) {
            mViewModel.shareApp()
        })
        myfuns.add(MyFuncationEntity("设置", R.drawable.icon_seting) {
            DoctorSettingActivity.start(requireActivity())
        })
        myFuncationAdapter.setItems(myfuns)
        // position indexes myfuns directly, so the adapter must hold this same list in the same
        // order.
        myFuncationAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(type: Int, view: View?, position: Int) {
                myfuns.get(position).action.invoke()
            }
        })
        requireView().findViewById<Button>(R.id.btn_withdraw).apply {
            setOnClickListener {
                WithdrawActivity.start(requireActivity())
            }
        }
        requireView().findViewById<Button>(R.id.btn_inquiry).apply {
            setOnClickListener {
                LoginRouter.openUrl(requireActivity(), "zdhealth://my/inquiry/home?containerId=20117&pageType=1001&appBusinessId=101&type=1")
            }
        }
        requireView().findViewById<Button>(R.id.btn_history_prescription).apply {
            setOnClickListener {
                PatientListActivity.start(requireActivity(), 4)
            }
        }
    }

    /**
     * Reads the stamp picture as a Base64 string. When it is empty, a toast is shown but the
     * dialog still opens without an image; otherwise the string is decoded to bytes and then to a
     * bitmap.
     */
    private fun showSeeSignDialog() {
        val stampPic = BJCASDK.getInstance().getStampPic(requireActivity())
        DialogUtils2.show(requireActivity(), R.layout.dialog_see_sign, object : DialogUtils2.OnBindView {
            override fun onBind(v: View, thisDialog: Dialog) {
                if (TextUtils.isEmpty(stampPic)) {
                    UIToast.show(requireActivity(), "用户个人签章图片未设置")
                } else {
                    val decode: ByteArray = Base64.decode(stampPic, Base64.DEFAULT)
                    val bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.size)
                    v.findViewById<AppCompatImageView>(R.id.id_stamp_pic).apply {
                        this.setImageBitmap(bitmap)
                    }
                }
                // The left button closes the dialog and starts the SDK stamp drawing; its callback
                // is empty, so no result is read back here.
                v.findViewById<View>(R.id.btn_left).apply {
                    setOnClickListener {
                        thisDialog.dismiss()
                        BJCASDK.getInstance().drawStamp(requireActivity(),
                            if (isDebug) Constants.AUTO_SIGN_DEBUG else Constants.AUTO_SIGN_RELEASE, YWXListener {
                            })
                    }
                }
                v.findViewById<View>(com.zendemex.base.R.id.btn_right).apply {
                    setOnClickListener {
                        thisDialog.dismiss()
                    }
                }
                v.findViewById<View>(R.id.btn_cancel).apply {
                    setOnClickListener {
                        thisDialog.dismiss()
                    }
                }
            }
        })
    }

    override fun initLayout(): Int {
        return R.layout.fragment_doctor_me
    }

    /**
     * Holds the entries in display order; each entry carries the action that runs when its row is
     * clicked.
     */
    private val myfuns = ArrayList<MyFuncationEntity>()

    private fun showShareDialog(shareInfo: List<ShareInfoBean>) {
        ShareDialog(context, activity, R.style.DialogBottom, shareInfo, "1", "分享APP", "", "").show()
    }

    private fun showSignDialog(url: String?) {
        if (mCheckVersionDialog == null) {
            mCheckVersionDialog = CheckVersionDialog(requireActivity(), "完善签名", "请您先完成签名设置，签名通过审核后 放可进行接诊服务。", false, confirmText = "完善签名")
        }
        mCheckVersionDialog?.setOnConfirmListener {
            WebActivity.start(requireActivity(), url, "完善签名", true)
        }
        mCheckVersionDialog?.show()
    }

    /**
     * 验证证书
     */
    private fun checkCert(action: () -> Unit) {
        // Selects the integration server for debug builds and the public server otherwise, before
        // any certificate call is made.
        BJCASDK.getInstance().setServerUrl(if (isDebug) EnvType.INTEGRATE else EnvType.PUBLIC)
        val openId: String? = ChatPrefs.instance.remoteOpenid
        // With no stored remote openid there is nothing to compare against, so the certificate is
        // downloaded directly.
        if (openId.isNullOrEmpty()) {
            downloadCert(action)
            return
        }
        // With a local certificate, its info is fetched and checked. Example: certUpdateTipDay 45,
        // a matching openid and deviceFit true run the action at once; certUpdateTipDay 12
        // downloads first, and a null data field counts as fitting.
        if (BJCASDK.getInstance().existsCert(requireActivity())) {
            BJCASDK.getInstance().getUserInfo(requireActivity(),
                if (isDebug) Constants.AUTO_SIGN_DEBUG else Constants.AUTO_SIGN_RELEASE, YWXListener { s ->
                val result = Gson().fromJson(s, CertInfoBean::class.java)
                if (result.status == "0") {
                    //certUpdateTipDay 小于 30、openId 不一致或 deviceFit 为 false 时重新下载证书
                    if (result.certUpdateTipDay < 30) {
                        downloadCert(action)
                        return@YWXListener
                    }
                    if (result.openId != openId) {
                        downloadCert(action)
                        return@YWXListener
                    } else {
                        if (result.data == null || result.data.deviceFit) {
                            action()
                            return@YWXListener
                        }
                        downloadCert(action)
                    }
                } else {
                    // A non-zero status shows the message through the application context and does
                    // not run the action.
                    UIToast.show(AppContext.getContext(), result.message)
                }
            })
        } else {
            // No certificate is present on the device, so it is downloaded and the action runs
            // after a successful download.
            downloadCert(action)
        }
    }
}
