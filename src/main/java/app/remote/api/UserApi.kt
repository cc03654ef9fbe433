/*
 * Declares Retrofit suspend endpoints for user accounts, follow relations, platform binding and
 * profile data, each posting to a fixed path and returning a ResponseBean. Calls that take inputs
 * send form-encoded fields, either single named fields or a caller-built map, and the rest post
 * with no fields. getCmsInfo alone declares a nullable response.
 */
package app.remote.api

import com.dubmic.basic.bean.ResponseBean
import com.zendemex.base.bean.MemberBean
import com.zendemex.base.bean.SimpleDataBean
import com.zendemex.doctor.bean.ApplyStatusParser
import com.zendemex.doctor.bean.SettingNumberBean
import com.zendemex.doctor.bean.UniversityFeedNormalBean
import com.zendemex.doctor.bean.UserFunctionBean
import com.zendemex.ws.bean.DrInfoBean
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface UserApi {

    /**
     * 取关
     * @param displayFollowId 目标uid
     */
    @POST("/user/relation/unFollow")
    @FormUrlEncoded
    suspend fun unFollow(
        @Field("displayFollowId") displayFollowId : String,
    ) : ResponseBean<Int>

    /**
     * 关注
     * @param displayFollowId 目标uid
     */
    @POST("/user/relation/follow")
    @FormUrlEncoded
    suspend fun follow(
        @Field("displayFollowId") displayFollowId : String,
    ) : ResponseBean<Int>

    /**
     * 获取用户详情
     */
    @POST("/user/profile/get")
    @FormUrlEncoded
    suspend fun getProfile(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>) : ResponseBean<MemberBean>

    /**
     * 判断用户账号是否绑定某个平台
     */
    @POST("/user/secure/getBindInfo")
    @FormUrlEncoded
    suspend fun getBindInfo(@Field("type") type : String) : ResponseBean<Any>

    /**
     * 绑定开放平台
     */
    @POST("/user/secure/bindOpen")
    @FormUrlEncoded
    suspend fun bindOpen(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>) : ResponseBean<Any>

    /**
     * 获取医生个人信息
     */
    @POST("/zendemex/doctor/getListenerDetails")
    suspend fun getListenerDetails() : ResponseBean<DrInfoBean>

    /**
     * 获取个人中心功能列表正式功能
     */
    @POST("/user/profile/functions")
    suspend fun getProfileFunctions() : ResponseBean<UserFunctionBean>

    @POST("/hospital/app/shareHospitalApp")
    suspend fun shareHospitalApp() : ResponseBean<UniversityFeedNormalBean>

    @POST("/zendemex/doctor/getDoctorStatus")
    suspend fun getDoctorStatus() : ResponseBean<SimpleDataBean>

    /**
     * The nullable return type makes Retrofit return null for an empty response body instead of
     * throwing, so callers must check for it.
     */
    @POST("/cms/app/getCmsInfo")
    suspend fun getCmsInfo() : ResponseBean<SettingNumberBean>?

    /**
     * 心理咨询师简历状态
     */
    @POST("/zendemex/Consultant/getPersonalResumeExamineStatus")
    suspend fun getPersonalResumeExamineStatus() : ResponseBean<ApplyStatusParser>
}
