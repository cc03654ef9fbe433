package app.core.health.page.login

import android.view.View
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ViewModelProvider
import app.base.provider.ActivityProvider
import app.card.factory.ClickProxy
import com.dubmic.basic.view.UIToast
import com.dubmic.module.share.Constants
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zendemex.doctor.R
import com.zendemex.doctor.ui.login.LoginViewModel
import org.greenrobot.eventbus.EventBus

/** The login page's own checks and buttons: SMS login with phone and code, WeChat authorisation, the agreement box. */
class LoginLogic(private val activity: FragmentActivity, private val provider: ActivityProvider) {

    private val viewModel = ViewModelProvider(activity).get(LoginViewModel::class.java)

    init {
        if (!EventBus.getDefault().isRegistered(activity)) EventBus.getDefault().register(activity)
        activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) EventBus.getDefault().unregister(activity)
        })
        provider.findViewById<View>(R.id.tv_login).setOnClickListener(ClickProxy(View.OnClickListener { login() }))
        provider.findViewById<View>(R.id.iv_wx_login).setOnClickListener(ClickProxy(View.OnClickListener { wxLogin() }))
    }

    fun isAgreementChecked(): Boolean {
        if (provider.findViewById<AppCompatCheckBox>(R.id.cb_agreement).isChecked) return true
        UIToast.show(activity, "请同意服务条款")
        return false
    }

    private fun login() {
        val phone = provider.findViewById<AppCompatEditText>(R.id.et_phone).text.toString().trim()
        val code = provider.findViewById<AppCompatEditText>(R.id.et_code).text.toString().trim()
        when {
            phone.isEmpty() -> UIToast.show(activity, "请输入手机号码")
            !phone.matches(Regex("^1\\d{10}$")) -> UIToast.show(activity, "请输入正确的手机号码")
            code.isEmpty() -> UIToast.show(activity, "请输入验证码")
            isAgreementChecked() -> viewModel.login(phone, code)
        }
    }

    private fun wxLogin() {
        if (!isAgreementChecked()) return
        val api = WXAPIFactory.createWXAPI(activity.applicationContext, Constants.WE_CHAT_APP_ID)
        api.registerApp(Constants.WE_CHAT_APP_ID)
        if (!api.isWXAppInstalled) {
            UIToast.show(activity, "未安装微信")
            return
        }
        if (api.wxAppSupportAPI < Build.OPENID_SUPPORTED_SDK_INT) {
            UIToast.show(activity, "微信版本太低")
            return
        }
        api.sendReq(SendAuth.Req().apply {
            scope = "snsapi_userinfo"
            state = "wxlogin" + System.currentTimeMillis()
        })
    }
}
