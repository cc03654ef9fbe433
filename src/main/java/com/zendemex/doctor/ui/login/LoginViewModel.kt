/*
 * Runs the phone login, SMS code, third-party login and mobile rebinding requests for a login
 * screen. Each public method builds a parameter map, may set loading and loadingStep, then
 * launches a coroutine in viewModelScope that calls the user account API and posts the outcome to
 * the matching LiveData, in several cases null on failure. Two of the map-taking methods and
 * sendSms(params) inline the same request wrapper: a thrown error becomes an ApiException response
 * plus a ZhaoLogEvent, and the listed result codes clear CurrentData, post SystemEvent(1) and
 * cancel the request. The other methods go through apiCall instead.
 */
package com.zendemex.doctor.ui.login

import androidx.lifecycle.viewModelScope
import com.dubmic.basic.log.Log
import com.google.gson.Gson
import com.zendemex.base.bean.SystemEvent
import com.zendemex.base.bean.ZhaoLogEvent
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.api.Api
import com.zendemex.doctor.api.ApiException
import com.zendemex.doctor.api.apiCall
import app.consult.prefs.LogUtil
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import androidx.lifecycle.MutableLiveData
import com.zendemex.base.bean.CoverBean
import com.zendemex.base.bean.DoctorInfoBean
import com.zendemex.base.bean.SimpleDataBean
import com.zendemex.doctor.bean.WxTransBean
import com.zendemex.doctor.framework.lifecycle.IRefreshViewModel
import com.zendemex.base.bean.MemberBean
import com.zendemex.doctor.health_util.bus.RainDataBus

class LoginViewModel : IRefreshViewModel<Any>() {


    /**
     * Step values posted to loadingStep so observers can tell which request the current loading
     * state belongs to.
     */
    companion object {

        const val STEP_SMS = 0

        const val STEP_LOGIN = 1

        const val STEP_BIND = 2

    }

    /**
     * 验证码发送成功
     */
    val smsData = MutableLiveData<WxTransBean?>()

    /**
     *  绑定成功
     */
    val bindSuccess = MutableLiveData<Boolean>()

    /**
     * 问诊支付方式
     */
    val consultStatusData = MutableLiveData<SimpleDataBean?>()

    /**
     * 医生状态
     */
    val doctorStatusData = MutableLiveData<DoctorInfoBean?>()

    /**
     * 验证原手机号成功
     */
    val checkMobileSuccess = MutableLiveData<Boolean>()

    /**
     * 当前请求步骤
     */
    val loadingStep = MutableLiveData<Int>()

    /**
     * Returns the same object as loading on every read, so observers of either name see identical
     * values.
     */
    val loadFailed get() = loading


    /**
     * Logs in with a caller-built map; on success the returned member is merged into the current
     * user with updateMember, and no LiveData is posted on any path.
     */
    fun loginByThird(params: Map<String, Any>?) {
        viewModelScope.launch {
            val urlPath = ""
            val logParams: Map<String, Any>? = null
            // The request runs on Dispatchers.IO; the block yields either the server response or a
            // response built from the caught exception.
            val response = withContext(Dispatchers.IO) {
                val result = try {
                    Api.getUserAccountApi().loginByOpenId(params!!)
                } catch (e: Throwable) {
                    // Cancellation is rethrown so a cancelled coroutine stops instead of being
                    // reported as a request error.
                    if (e is CancellationException) throw e
                    Log.e("HealthRequest", "request error", e)
                    val exception = ApiException.from(e)
                    val json = if (logParams.isNullOrEmpty()) "" else Gson().toJson(logParams)
                    EventBus.getDefault().post(ZhaoLogEvent(urlPath, json, 1000, exception.message))
                    return@withContext exception.toResponse()
                }
                // Session no longer valid: drop the current user and notify the app
                if (result.result == 403 || result.result == 1001 || result.result == 1000
                    || result.result == 1002
                ) {
                    LogUtil.e("HealthRequest", "request auth invalid")
                    CurrentData.getInstance().clear()
                    EventBus.getDefault().post(SystemEvent(1))
                    // cancel() cancels the withContext scope, so the block ends with a
                    // CancellationException instead of returning result, and the code after
                    // withContext does not run.
                    cancel()
                }
                result
            }
            // Success means result 1 with non-null data; any other result is ignored here.
            val checked = handleResponse(response)
            if (checked.result == 1 && checked.data != null) {
                CurrentData.user().updateMember(checked.data)
            }
        }
    }

    /**
     * Same wrapper as above, but the outcome goes to smsData: the data on success, null otherwise.
     */
    fun sendBindSms(params: Map<String, Any>?) {
        viewModelScope.launch {
            val urlPath = ""
            val logParams: Map<String, Any>? = null
            val response = withContext(Dispatchers.IO) {
                val result = try {
                    Api.getUserAccountApi().sendSms(params!!)
                } catch (e: Throwable) {
                    if (e is CancellationException) throw e
                    Log.e("HealthRequest", "request error", e)
                    val exception = ApiException.from(e)
                    val json = if (logParams.isNullOrEmpty()) "" else Gson().toJson(logParams)
                    EventBus.getDefault().post(ZhaoLogEvent(urlPath, json, 1000, exception.message))
                    return@withContext exception.toResponse()
                }
                // Session no longer valid: drop the current user and notify the app
                if (result.result == 403 || result.result == 1001 || result.result == 1000
                    || result.result == 1002
                ) {
                    LogUtil.e("HealthRequest", "request auth invalid")
                    CurrentData.getInstance().clear()
                    EventBus.getDefault().post(SystemEvent(1))
                    cancel()
                }
                result
            }
            val checked = handleResponse(response)
            // loading is cleared before smsData is posted, on both success and failure.
            loading.postValue(false)
            if (checked.result == 1 && checked.data != null) {
                smsData.postValue(checked.data)
            } else {
                smsData.postValue(null)
            }
        }
    }


    /**
     * The expression body returns the Job from launch, so callers can cancel or join this request.
     */
    fun sendSms(params: Map<String, Any>) = viewModelScope.launch {
        val response = handleResponse(withContext(Dispatchers.IO) {
            val bean = try {
                Api.getUserAccountApi().sendSms(params)
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                Log.e("HealthRequest", "request error", e)
                val exception = ApiException.from(e)
                // Unlike the map-taking variants, this log event carries no path or parameters.
                EventBus.getDefault().post(ZhaoLogEvent("", "", 1000, exception.message))
                return@withContext exception.toResponse()
            }
            // 登录失效：清除登录信息，通知并取消本次请求
            if (bean.result == 403 || bean.result == 1001 || bean.result == 1000 || bean.result == 1002) {
                LogUtil.e("HealthRequest", "request auth invalid")
                CurrentData.getInstance().clear()
                EventBus.getDefault().post(SystemEvent(1))
                cancel()
            }
            bean
        })
        loading.postValue(false)
        if (response.result == 1 && response.data != null) {
            smsData.postValue(response.data)
        } else smsData.postValue(null)
    }

    /**
     * 绑定手机号
     */
    fun sendBindSms(phone: String, businessType: String, bean: WxTransBean?) {
        // The map is String to String, so numeric and flag fields of bean are converted with
        // toString; when bean is null only country, businessType and mobile are sent.
        val map = mutableMapOf<String, String>().apply {
            put("country", "86")
            put("businessType", businessType)
            put("mobile", phone)
            bean?.apply {
                put("uid", uid)
                put("uid", uid)
                put("openId", openId)
                put("nick", nick)
                put("type", type.toString())
                put("gender", gender.toString())
                put("headface", headface)
                put("isClear", isClear.toString())
            }
        }
        // loading and STEP_SMS are posted before the coroutine starts, so the UI can show progress
        // for this step right away.
        loading.postValue(true)
        loadingStep.postValue(STEP_SMS)
        viewModelScope.launch {
            // Only result == 1 is checked here, so a successful response with null data still
            // posts null to smsData.
            val responseBean = apiCall<WxTransBean>("", map) { Api.getUserAccountApi().sendSms(map) }
            loading.postValue(false)
            if (responseBean.result == 1) {
                smsData.postValue(responseBean.data)
            } else {
                smsData.postValue(null)
            }
        }
    }

    /**
     * Marks the STEP_LOGIN step and passes the code login map to launchLogin inside the coroutine.
     */
    fun login(phone: String, code: String) {
        val map = mutableMapOf<String, String>().apply {
            put("country", "86")
            put("smsCode", code)
            put("mobile", phone)
            put("distinctId", "")
        }
        loading.postValue(true)
        loadingStep.postValue(STEP_LOGIN)
        viewModelScope.launch {
            launchLogin(map)
        }
    }

    /**
     * 换绑手机号
     */
    fun sendSms(phone: String, businessType: String) {
        // Same flow as the bind variant above, without any third-party fields in the map.
        val map = mutableMapOf<String, String>().apply {
            put("country", "86")
            put("businessType", businessType)
            put("mobile", phone)
        }
        loading.postValue(true)
        loadingStep.postValue(STEP_SMS)
        viewModelScope.launch {
            val responseBean = apiCall<WxTransBean>("", map) { Api.getUserAccountApi().sendSms(map) }
            loading.postValue(false)
            if (responseBean.result == 1) {
                smsData.postValue(responseBean.data)
            } else {
                smsData.postValue(null)
            }
        }
    }

    /**
     * 查询医生的问诊支付方式
     */
    fun getConsultStatus() {
        viewModelScope.launch {
            // The getDoctorStatus endpoint is read as a SimpleDataBean and published to
            // consultStatusData, not doctorStatusData.
            val responseBean = apiCall<SimpleDataBean>("", null) { Api.getUserAccountApi().getDoctorStatus() }
            loading.postValue(false)
            if (responseBean.result == 1 && responseBean.data != null) {
                consultStatusData.postValue(responseBean.data)
            } else {
                consultStatusData.postValue(null)
            }
        }
    }

    /**
     * Fetches getDoctorInfo into doctorStatusData; also called by loginByThird after a successful
     * login when the account has a phone bound.
     */
    fun getDoctorStatus() {
        viewModelScope.launch {
            val bean = apiCall<DoctorInfoBean>("", null) { Api.getUserAccountApi().getDoctorInfo() }
            loading.postValue(false)
            if (bean.result == 1 && bean.data != null) {
                doctorStatusData.postValue(bean.data)
            } else {
                doctorStatusData.postValue(null)
            }
        }
    }


    /**
     * 绑定新手机号，原手机号不能登录换绑
     */
    fun bindNewMobile(type: Int, phone: String, smsCode: String, bean: WxTransBean?) {
        // type is compared with STEP_SMS: type 0 adds an empty distinctId entry, any other value
        // leaves distinctId out.
        val map = mutableMapOf<String, String>().apply {
            put("country", "86")
            put("smsCode", smsCode)
            put("mobile", phone)
            if (type == STEP_SMS) {
                put("distinctId", "")
            }
            bean?.apply {
                put("uid", uid)
                put("openId", openId)
                put("nick", nick)
                // this.type is needed because the method parameter type shadows the bean's
                // property inside apply.
                put("type", this.type.toString())
                put("gender", gender.toString())
                put("headface", headface)
                put("isClear", isClear.toString())
            }
        }
        // No loadingStep is posted here, so observers keep whatever step was set last.
        loading.postValue(true)
        viewModelScope.launch {
            runBindNewMobile(map)
        }
    }

    /**
     * 检验原手机号
     */
    fun checkMobile(smsCode: String, businessType: String) {
        // Only the code and businessType are sent; no mobile or country goes with this request.
        val map = mutableMapOf<String, String>().apply {
            put("smsCode", smsCode)
            put("businessType", businessType)
        }
        loading.postValue(true)
        viewModelScope.launch {
            runCheckMobile(map)
        }
    }


    /**
     * Builds both the login map and a WxTransBean from the same third-party values; the bean is
     * used only when the account still needs a phone bound.
     */
    fun loginByThird(
        mobile: String,
        sex: Int,
        token: String,
        openId: String,
        uid: String,
        thirdAvatar: CoverBean,
        thirdNickname: String,
        type: String
    ) {
        // type.toInt() throws NumberFormatException for a non-numeric type before any request is
        // made; the last constructor argument is fixed at 0.
        val wxTransBean = WxTransBean(
            uid,
            openId,
            thirdNickname,
            type.toInt(),
            sex,
            thirdAvatar.b,
            0
        )
        // Unlike wxTransBean, the map also carries token and distinctId, and type stays a string.
        val map = mutableMapOf<String, String>().apply {
            put("uid", uid)
            put("mobile", mobile)
            put("openId", openId)
            put("nick", thirdNickname)
            put("type", type)
            put("token", token)
            put("gender", sex.toString())
            put("headface", thirdAvatar.b)
            put("distinctId", "")
        }
        viewModelScope.launch {
            val responseBean = apiCall<MemberBean>("", map) { Api.getUserAccountApi().loginByOpenId(map) }
            if (responseBean.result == 1) {
                // The member is saved before the bind check, so it is stored in both branches.
                CurrentData.getInstance().saveMember(responseBean.data)
                // No phone on the account yet: the login page opens the bind page (thirdUserBindEvent)
                if (responseBean.data?.isBindMobile() == 0) RainDataBus.getStickyLiveData<WxTransBean?>("thirdUserBindEvent").postValue(wxTransBean)
                else getDoctorStatus()
            } else {
                // Only failure clears loading here; on success getDoctorStatus clears it, while
                // the bind branch leaves it unchanged.
                loading.postValue(false)
            }
        }
    }
}
