/*
 * Declares the suspend calls for sign-in and phone binding, sending SMS codes, checking the mobile
 * number, and reading the doctor's status and profile. The login calls return a MemberBean; each
 * call sends its inputs as form fields taken from a caller-built map.
 */
package app.remote.api

import com.dubmic.basic.bean.ResponseBean
import com.zendemex.base.bean.DoctorInfoBean
import com.zendemex.base.bean.MemberBean
import com.zendemex.base.bean.SimpleDataBean
import com.zendemex.doctor.bean.WxTransBean
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface UserAccountApi {
    /**
     * 根据openId进行登录
     */
    @FormUrlEncoded
    @POST("/user/login/open")
    suspend fun loginByOpenId(
        @FieldMap params: Map<String, @JvmSuppressWildcards Any?>
    ): ResponseBean<MemberBean>

    /**
     * The SMS reply is parsed as WxTransBean, not MemberBean.
     */
    @FormUrlEncoded
    @POST("/user/secure/sendSms")
    suspend fun sendSms(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<WxTransBean>


    /**
     * Binding a mobile number returns the same MemberBean as the login calls.
     */
    @FormUrlEncoded
    @POST("/user/secure/bindMobile")
    suspend fun bindMobile(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<MemberBean>


    @FormUrlEncoded
    @POST("/user/login/mobileTokenLogin")
    suspend fun loginByMobileToken(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<MemberBean>


    @FormUrlEncoded
    @POST("/user/login/mobile")
    suspend fun loginByMobile(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<MemberBean>


    /**
     * A GET with no query parameters; its reply is parsed as SimpleDataBean.
     */
    @GET("/zendemex/doctor/getDoctorStatus")
    suspend fun getDoctorStatus(): ResponseBean<SimpleDataBean>


    /**
     * Only success or failure matters here, because the payload is typed Any.
     */
    @FormUrlEncoded
    @POST("/user/secure/validateMobile")
    suspend fun validateMobile(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<Any>

    /**
     * A GET to the hospital path, separate from the consulting-path getDoctorInfo in HospitalApi.
     */
    @GET("/hospital/doctor/getDoctorInfo")
    suspend fun getDoctorInfo(): ResponseBean<DoctorInfoBean>
}
