/*
 * Builds a settings screen whose rows open other screens or web pages, clear caches, check for
 * updates, show the user's seal image, change the bound phone and sign out. initView wires every
 * click handler and shows the account rows only for a logged-in user, while the version-check
 * result comes back through the view model's LiveData to the observer registered in
 * initViewModelAction. The seal dialog opens only from the success callback that checkCert passes
 * along, possibly through downloadCert. showUpdateFailureDialog retries startDownLoading, sharing
 * mRetryCount and one cached dialog across attempts, and startDownLoading hands a finished file to
 * installNormal. Signing out resets local state in clearLogin only after LoginViewModel.logout()
 * emits.
 */
package com.zendemex.ws.ui.me

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider

import cn.org.bjca.sdk.core.kit.BJCASDK
import cn.org.bjca.sdk.core.values.EnvType

import com.dubmic.basic.bean.ResponseBean
import com.dubmic.basic.http.HttpTool
import com.dubmic.basic.http.OssDownloadTask
import com.dubmic.basic.http.Result
import com.dubmic.basic.view.UIToast
import com.dubmic.module.share.Constants
import com.google.gson.Gson
import com.zendemex.base.dao.CurrentData
import com.zendemex.base.view.Button
import com.zendemex.base.view.CommonSettingItemView
import com.zendemex.doctor.R
import com.zendemex.doctor.base.IActivity
import com.zendemex.doctor.bean.CheckVersionBean
import com.zendemex.doctor.dialog.helper.DialogHelper
import com.zendemex.doctor.ui.WebActivity
import com.zendemex.doctor.ui.login.DoctorChangePhoneActivity
import com.zendemex.ws.bean.AutoBean
import com.zendemex.ws.bean.CertInfoBean
import com.zendemex.ws.ui.DoctorMainActivity
import com.zendemex.doctor.bean.event.LoginStateEvent
import org.greenrobot.eventbus.EventBus

import app.consult.prefs.AuthChecker
import app.consult.prefs.ChatPrefs
import app.consult.prefs.LogUtil
import app.consult.prefs.PrivacyNoticeUtil
import com.zendemex.base.util.StringUtil
import app.config.AppConfig
import app.card.factory.ActivityTaskManager
import app.card.factory.CacheCleaner
import app.consult.dialog.CheckVersionDialog
import app.consult.dialog.LoadingDialog2
import com.zendemex.doctor.dialog.UpdateFailureDialog
import com.zendemex.base.widget.dialog.DialogUtils2
import app.util.ResourceUtil
import ui.web.WebCache

import java.io.File

import kotlin.system.exitProcess

class DoctorSettingActivity: IActivity() {

    /**
     * Evaluated once on first use, so later changes to BASE_URL are not seen; it picks the
     * INTEGRATE environment and the debug sign constant for every SDK call in this class.
     */
    private val isDebug by lazy { AppConfig.AppState.BASE_URL.contains("test") }

    /**
     * Assigned in initView and read in initViewModelAction, so initView must run first or the read
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mViewModel: DoctorMeViewModel

    override fun initLayout(): Int {
        return R.layout.activity_doctor_setting
    }

    companion object {
        fun start(context: Context){
            context.startActivity(Intent(context,DoctorSettingActivity::class.java))
        }
        const val REQUEST_CODE = 0x123
    }

    override fun initView() {
        // ViewModelProvider scoped to this activity returns the same instance across configuration
        // changes, so a pending version check survives rotation.
        mViewModel = ViewModelProvider(this).get(DoctorMeViewModel::class.java)
        //推送管理
        findViewById<CommonSettingItemView>(R.id.item_push).setOnClickListener {
            PushManageActivity.start(this)
        }

        //编辑个人资料
        findViewById<CommonSettingItemView>(R.id.item_edit).setOnClickListener {
            EditInfoActivity.start4(this)
        }

        //客服帮助
        findViewById<CommonSettingItemView>(R.id.item_kefu_help).setOnClickListener {
            WebActivity.start(this,AppConfig.AppState.serverHelpUrl,"客服帮助",true)
        }

        //关于我们
        findViewById<CommonSettingItemView>(R.id.item_about_us).setOnClickListener {
            WebActivity.start(this,AppConfig.AppState.aboutUrl,"关于我们",true)
        }

        //用户协议
        findViewById<CommonSettingItemView>(R.id.item_user_xy).setOnClickListener {
            WebActivity.start(this,AppConfig.AppState.doctorRegisterUrl,"用户使用协议",true)
        }

        //隐私协议
        findViewById<CommonSettingItemView>(R.id.item_private_xy).setOnClickListener {
            WebActivity.start(this,AppConfig.AppState.privacyPolicyUrl,"隐私协议",true)
        }

        //签章图片查看
        findViewById<CommonSettingItemView>(R.id.item_see_sign).setOnClickListener {
            // The seal dialog is passed as a callback, so it appears only once checkCert has
            // confirmed or freshly downloaded a certificate.
            checkCert { showSeeSignDialog() }
        }

        //清除本地缓存
        findViewById<CommonSettingItemView>(R.id.item_clear_cache).setOnClickListener {
            val cache = CacheCleaner()
            cache.clearCache(this@DoctorSettingActivity, disposables, LoadingDialog2(this@DoctorSettingActivity))
            //清理webview缓存
            val webView = com.dubmic.basic.view.web.WebView(this@DoctorSettingActivity)
            webView.clearCache(true)
            try {
                // deleteFile works on the app's private files directory and returns false instead
                // of throwing when a file is missing.
                deleteFile(WebCache.webCacheFileName())
                deleteFile(WebCache.webDataFileName())
            } catch (e:Throwable){}

        }

        //检查版本更新
        val vCheck = findViewById<CommonSettingItemView>(R.id.item_check_version)
        // The subtitle shows the installed version name, for example "当前版本：2.3.0" when the version
        // name is 2.3.0.
        val curVersion = String.format("当前版本：%s", AuthChecker.getVersionName(this))
        vCheck.subTitle = (curVersion)
        findViewById<CommonSettingItemView>(R.id.item_check_version).setOnClickListener {
            // Only starts the request; the result arrives through getCheckVersionData, observed in
            // initViewModelAction.
            mViewModel.checkVersion()
        }

        //注销账号
        findViewById<CommonSettingItemView>(R.id.item_cancel_account).setOnClickListener {
            DoctorCancelAccountActivity.start(this)
        }
        //退出登录
        findViewById<Button>(R.id.btn_login_out).setOnClickListener {
            showLoginOutDialog()
        }

        // Logged-out users never see the bind, cancel-account or logout rows, so their click
        // handlers cannot fire in that state.
        if (CurrentData.getInstance().isLogin()){
            findViewById<View>(R.id.v_divider_bind)?.visibility = View.VISIBLE
            findViewById<CommonSettingItemView>(R.id.item_bind_mobile)?.visibility = View.VISIBLE
            findViewById<View>(R.id.v_divider_account)?.visibility = View.VISIBLE
            findViewById<CommonSettingItemView>(R.id.item_cancel_account)?.visibility = View.VISIBLE
            findViewById<Button>(R.id.btn_login_out)?.visibility = View.VISIBLE
            findViewById<CommonSettingItemView>(R.id.item_bind_mobile).apply {
                setOnClickListener {
                    //先二次提示然后换绑
                    DialogUtils2.show(this@DoctorSettingActivity.mActivity, R.layout.dialog_wx_bind_layout, object : DialogUtils2.OnBindView{
                        override fun onBind(view: View, b: Dialog) {
                            view.findViewById<TextView>(R.id.txt_title).text = "更换已绑定的手机号？"
                            view.findViewById<TextView>(R.id.txt_desc).text = "当前绑定的手机号码为${CurrentData.user().memberBean.mobile}"
                            //确认按钮
                            view.findViewById<TextView>(com.zendemex.base.R.id.btn_right).text = "更换"
                            view.findViewById<View>(R.id.iv_close).setOnClickListener{
                                b.dismiss()
                            }
                            view.findViewById<View>(com.zendemex.base.R.id.btn_right).setOnClickListener {
                                b.dismiss()
                                val intent = Intent(this@DoctorSettingActivity.mActivity,DoctorChangePhoneActivity::class.java)
                                intent.putExtra("number", CurrentData.user().memberBean.mobile)
                                intent.putExtra("tag",1)
                                startActivity(intent)
                            }
                        }

                    })
                }
            }

            // Without a stored mobile the subtitle keeps whatever the layout defines.
            if (StringUtil.isNotEmpty(CurrentData.user().memberBean.mobile)) {
                findViewById<CommonSettingItemView>(R.id.item_bind_mobile).apply {
                    subTitle = "已绑定"
                }
            }
        }else{
            findViewById<View>(R.id.v_divider_bind)?.visibility = View.GONE
            findViewById<CommonSettingItemView>(R.id.item_bind_mobile)?.visibility = View.GONE
            findViewById<View>(R.id.v_divider_account)?.visibility = View.GONE
            findViewById<CommonSettingItemView>(R.id.item_cancel_account)?.visibility = View.GONE
            findViewById<Button>(R.id.btn_login_out)?.visibility = View.GONE
        }
    }

    override fun initViewModelAction() {
        super.initViewModelAction()
        // Lifecycle-bound, so results are delivered only while this activity is at least started
        // and the observer is removed on destroy.
        mViewModel.getCheckVersionData().observe(this,InitViewModelAction1(this))
    }


    fun startDownLoading(bean:CheckVersionBean?,bar: ProgressBar?){
        if (bean != null && !TextUtils.isEmpty(bean.getDownloadUrl())) {
            val path = bean.downloadUrl
            // The file name is the text after the last '/', e.g. ".../v2/app-release.apk" gives
            // "app-release.apk"; with no '/', lastIndexOf is -1 and the whole URL is used.
            val i = path.lastIndexOf('/')
            val fileName = path.substring(i + 1)
            // The APK goes into the app-specific external "apk" directory, the same path
            // installNormal later reads through apkPath.
            val file= File(getExternalFilesDir("apk"),fileName)

            val task = OssDownloadTask(bean.getDownloadUrl(), file)
            // Added to the activity's disposables, so the subscription can be disposed together
            // with the screen; results are observed on the main thread because installNormal
            // starts an activity.
            disposables.add(
                HttpTool.just(null, task, DownloadOssCallback(this, bar, bean))
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(
                        { result: Result<ResponseBean<File>> ->
                            if (result.data().result == 1) {
                                // apkPath must be set before installNormal, which builds the
                                // install URI from it; any result code other than 1 does nothing
                                // here.
                                bean.apkPath = result.data().data.path
                                installNormal(mActivity, bean)
                            }
                        },
                        { }
                    )
            )
        }
    }

    private fun showLoginOutDialog(){
        DialogUtils2.show(
            mActivity,
            R.layout.dialog_logout,
            object : DialogUtils2.OnBindView {
                override fun onBind(view: View, thisDialog: Dialog) {
                    view.findViewById<TextView>(R.id.txt_title).text = "确定退出登录？"
                    //关闭
                    view.findViewById<View>(R.id.iv_close)
                        .setOnClickListener { view: View? -> thisDialog.dismiss() }
                    //退出登陆
                    view.findViewById<View>(com.zendemex.base.R.id.btn_right).setOnClickListener { view: View? ->
                        thisDialog.dismiss()
                        // Logout starts only after the user confirms in the dialog.
                        logout()
                    }
                }
            })
    }

    // the server ends the session first (the request carries the token), then the user is cleared here
    private  fun logout(){
        // clearLogin runs when the LiveData emits, so local state is reset only after the logout
        // call reports back.
        ViewModelProvider(this).get(com.zendemex.doctor.task.LoginViewModel::class.java).logout().observe(this) { clearLogin() }
    }

    /**
     * Order matters: local user data is cleared first, then subscribers learn of the state change,
     * then every other activity is finished and the main screen started, so the back stack ends
     * with only DoctorMainActivity.
     */
    private fun clearLogin(){
        LogUtil.e("userEvent", "SettingActivity退出登录")
        CurrentData.user().logout()
        EventBus.getDefault().post(LoginStateEvent(1))
        PrivacyNoticeUtil.reset()
        ActivityTaskManager.getInstance().removeAllActivityExcept(this)
        startActivity(Intent(this, DoctorMainActivity::class.java))
        finish()
    }

    private fun installNormal(
        context: Activity,
        versionBean: CheckVersionBean
    ) {
        val intent = Intent(Intent.ACTION_VIEW)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val file = File(versionBean.apkPath)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val uriForFile = FileProvider.getUriForFile(
                context,
                context.packageName + ".file.provider",
                file
            )
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(uriForFile, "application/vnd.android.package-archive")
        } else {
            intent.setDataAndType(
                Uri.fromFile(File(versionBean.apkPath)),
                "application/vnd.android.package-archive"
            )
        }
        context.startActivity(intent)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtil.e("zdlog--", "requestCode $requestCode   ==    requestCode  $resultCode")
    }

    override fun onBackPressed() {
        // Closes the screen directly without calling super.
        finish()
    }

    private var mCheckVersionDialog: CheckVersionDialog? = null
    private var mUpdateFailureDialog: UpdateFailureDialog? = null

    /**
     * Counts retries of a failed update: failures at counts 0 and 1 offer retry and raise it to 1
     * and 2, and a failure at count 2 offers only confirm, which exits the process, so at most two
     * retries happen.
     */
    private var mRetryCount = 0
    private fun showSeeSignDialog() {
        // The SDK returns the seal as a Base64 string; when it is empty a toast is shown, but the
        // dialog still opens without an image.
        val base64Str = BJCASDK.getInstance().getStampPic(this)
        DialogUtils2.show(this, R.layout.dialog_see_sign, object : DialogUtils2.OnBindView{
            override fun onBind(view: View, thisDialog: Dialog) {
                if (TextUtils.isEmpty(base64Str)){
                    UIToast.show(this@DoctorSettingActivity, "用户个人签章图片未设置")
                }else{
                    // The decoded bytes are turned into a Bitmap and shown in the dialog's image
                    // view.
                    val decode: ByteArray = Base64.decode(base64Str, Base64.DEFAULT)
                    val bit: Bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.size) //bitmap
                    view.findViewById<AppCompatImageView>(R.id.id_stamp_pic).setImageBitmap(bit)
                }
                view.findViewById<View>(R.id.iv_close).setOnClickListener {
                    thisDialog.dismiss()
                    // Closing by this button also opens the SDK's stamp-drawing flow with the
                    // environment's sign constant.
                    BJCASDK.getInstance().drawStamp(this@DoctorSettingActivity, if (isDebug)Constants.AUTO_SIGN_DEBUG else Constants.AUTO_SIGN_RELEASE) {

                    }
                }
                view.findViewById<View>(com.zendemex.base.R.id.btn_right).setOnClickListener {
                    thisDialog.dismiss()
                }
                view.findViewById<View>(2131230927).setOnClickListener {
                    thisDialog.dismiss()
                }
            }
        })
    }

    fun showUpdateFailureDialog(bean: CheckVersionBean?,bar: ProgressBar?) {
        // Title and button text switch to the "over time" and confirm strings once mRetryCount
        // reaches 2.
        val title = if (mRetryCount >= 2) ResourceUtil.getString(R.string.str_update_failure_content_over_time,"")
        else ResourceUtil.getString(R.string.str_update_failure_content,"")
        val submit = if (mRetryCount >= 2) ResourceUtil.getString(R.string.str_sure,"")
        else ResourceUtil.getString(R.string.str_retry,"")

        if (mUpdateFailureDialog==null){
            // The dialog and its click handler are created once, so the handler keeps the bean and
            // bar of the first call; later calls only update the text and show the dialog again.
            mUpdateFailureDialog = DialogHelper.showUpdateFailureDialog(this,title,submit){
                if (mRetryCount >= 2) {
                    mUpdateFailureDialog!!.dismiss()
                    exitProcess(0)
                } else {
                    mRetryCount ++
                    mUpdateFailureDialog!!.dismiss()
                    startDownLoading(bean,bar)
                }
            }
        }else{
            // A dialog already on screen is left as is, so repeated failure reports do not stack
            // dialogs.
            if (mUpdateFailureDialog!!.isShowing) return
            mUpdateFailureDialog!!.setContent(title,submit)
            mUpdateFailureDialog!!.show()
        }
    }


    private fun checkCert(c:()->Unit) {
        val envType =
            if (isDebug) EnvType.INTEGRATE else EnvType.PUBLIC
        // The server environment is set before any other SDK call so that certificate queries and
        // downloads hit the same environment.
        BJCASDK.getInstance().setServerUrl(envType)
        val openid = ChatPrefs.instance.remoteOpenid

        // No stored openid, or no certificate on the device, leads straight to a certificate
        // download.
        if (null == openid || openid.isEmpty()) {
            //申请证书
            downloadCert(c)
        } else {
            if (BJCASDK.getInstance().existsCert(this)) {
                //查询证书是否过期
                BJCASDK.getInstance()
                    .getUserInfo(this, if (isDebug)Constants.AUTO_SIGN_DEBUG else Constants.AUTO_SIGN_RELEASE) { s ->
                        val gson = Gson()
                        val bean: CertInfoBean = gson.fromJson(s, CertInfoBean::class.java)
                        if (bean.status == "0") {
                            //剩余天数不少于30天、openId 与本地一致且设备匹配（无数据时视为匹配）时直接继续
                            if (bean.certUpdateTipDay >= 30 && bean.openId == openid && bean.data?.deviceFit != false) {
                                c.invoke()
                            } else {
                                //重新下载
                                downloadCert(c)
                            }
                        } else {
                            // Any status other than "0" shows the server message and the callback
                            // never runs.
                            UIToast.show(this@DoctorSettingActivity, bean.message)
                        }
                    }
            } else {
                //申请证书
                downloadCert(c)
            }
        }
    }

    /**
     * @describe 申请证书
     */
    private fun downloadCert(c: () -> Unit){
        val mobile = ChatPrefs.instance.realMobile

        // The certificate is requested for the stored real mobile number; the callback runs only
        // when the parsed status is "0", otherwise the returned message is shown as a toast.
        BJCASDK.getInstance().certDown(this, if (isDebug)Constants.AUTO_SIGN_DEBUG else Constants.AUTO_SIGN_RELEASE, mobile){s->
            val bean: AutoBean = Gson().fromJson(s,AutoBean::class.java)
            if (bean.status == "0") {
                c.invoke()
            } else {
                UIToast.show(this@DoctorSettingActivity, bean.message)
            }
        }
    }

}
