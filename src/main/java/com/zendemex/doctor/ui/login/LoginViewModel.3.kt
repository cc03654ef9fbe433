package com.zendemex.doctor.ui.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.zendemex.base.bean.CoverBean
import com.zendemex.base.bean.DoctorInfoBean
import com.zendemex.base.bean.SimpleDataBean
import com.zendemex.doctor.bean.WxTransBean
import com.zendemex.doctor.framework.lifecycle.IRefreshViewModel
import kotlinx.coroutines.launch

class LoginViewModel : IRefreshViewModel<Any>() {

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
     * 绑定手机号
     */
    fun sendBindSms(phone: String, businessType: String, bean: WxTransBean?) {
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
        loading().postValue(true)
        loadingStep.postValue(STEP_SMS)
        viewModelScope.launch {
            val responseBean = apiCall<WxTransBean>("", map)
            loading().postValue(false)
            // A null value means the request failed, so observers must treat a null smsData as an
            // error rather than an empty result.
            if (responseBean.result == 1) {
                smsData.postValue(responseBean.data)
            } else {
                smsData.postValue(null)
            }
        }
    }

    fun login(phone: String, code: String) {
        val map = mutableMapOf<String, String>().apply {
            put("country", "86")
            put("smsCode", code)
            put("mobile", phone)
            put("distinctId", "")
        }
        loading().postValue(true)
        loadingStep.postValue(STEP_LOGIN)
        viewModelScope.launch {
            val responseBean = apiCall<Any>("", map)
            // On success the loading flag stays on; getDoctorStatus turns it off once the doctor
            // status arrives, so the spinner covers both requests.
            if (responseBean.result == 1) {
                getDoctorStatus()
            } else {
                loading().postValue(false)
            }
        }
    }

    /**
     * 换绑手机号
     */
    fun sendSms(phone: String, businessType: String) {
        val map = mutableMapOf<String, String>().apply {
            put("country", "86")
            put("businessType", businessType)
            put("mobile", phone)
        }
        loading().postValue(true)
        loadingStep.postValue(STEP_SMS)
        viewModelScope.launch {
            val responseBean = apiCall<WxTransBean>("", map)
            loading().postValue(false)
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
            val responseBean = apiCall<SimpleDataBean>("", null)
            // This clears the shared loading flag whether or not it was set, so calling it while
            // another request runs hides that request's spinner too.
            loading().postValue(false)
            if (responseBean.result == 1 && responseBean.data != null) {
                consultStatusData.postValue(responseBean.data)
            } else {
                consultStatusData.postValue(null)
            }
        }
    }

    fun getDoctorStatus() {
        viewModelScope.launch {
            val bean = apiCall<DoctorInfoBean>("", null)
            loading().postValue(false)
            // A success with no data is reported the same as a failure: observers receive null.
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
        val map = mutableMapOf<String, String>().apply {
            put("country", "86")
            put("smsCode", smsCode)
            put("mobile", phone)
            // distinctId is sent only when type equals STEP_SMS; other steps omit it.
            if (type == STEP_SMS) {
                put("distinctId", "")
            }
            bean?.apply {
                put("uid", uid)
                put("openId", openId)
                put("nick", nick)
                // Written as this.type to read the bean's field, because the Int parameter named
                // type would otherwise shadow it.
                put("type", this.type.toString())
                put("gender", gender.toString())
                put("headface", headface)
                put("isClear", isClear.toString())
            }
        }
        loading().postValue(true)
        viewModelScope.launch {
            val responseBean = apiCall<Any>("", map)
            loading().postValue(false)
            // Only success is posted; on failure observers get no event and loading is simply
            // cleared.
            if (responseBean.result == 1) {
                bindSuccess.postValue(true)
            }
        }
    }

    /**
     * 检验原手机号
     */
    fun checkMobile(smsCode: String, businessType: String) {
        val map = mutableMapOf<String, String>().apply {
            put("smsCode", smsCode)
            put("businessType", businessType)
        }
        loading().postValue(true)
        viewModelScope.launch {
            val responseBean = apiCall<Any>("", map)
            loading().postValue(false)
            // As with binding, a failed check emits nothing on checkMobileSuccess.
            if (responseBean.result == 1) {
                checkMobileSuccess.postValue(true)
            }
        }
    }


    /**
     * This does not switch loading on itself; it only turns it off on failure, or through
     * getDoctorStatus on success.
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
        // type.toInt() throws NumberFormatException if type is not a plain integer, before any
        // request is made.
        val wxTransBean = WxTransBean(
            uid,
            openId,
            thirdNickname,
            type.toInt(),
            sex,
            thirdAvatar.b,
            0
        )
        val map = mutableMapOf<String, String>().apply {
            put("uid", uid)
            put("mobile", mobile)
            put("openId", openId)
            put("nick", thirdNickname)
            put("type", type)
            put("token", token)
            // The map holds only strings, so the numeric gender is sent as text, for example 1
            // becomes "1".
            put("gender", sex.toString())
            put("headface", thirdAvatar.b)
            put("distinctId", "")
        }
        viewModelScope.launch {
            val responseBean = apiCall<Any>("", map)
            if (responseBean.result == 1) {
                getDoctorStatus()
            } else {
                loading().postValue(false)
            }
        }
    }
}
