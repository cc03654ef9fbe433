package app.remote.api

import com.dubmic.basic.bean.ResponseBean
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.base.bean.CommonPageBean
import com.zendemex.doctor.bean.RecordFilterBean
import com.zendemex.doctor.bean.UserCaseFileBean
import com.zendemex.doctor.bean.UserTagBean
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * 问诊记录 API（档案、病历记录）
 */
interface RecordApi {

    /**
     * 获取档案分组列表
     */
    @FormUrlEncoded
    @POST("/zendemex/doctorRecord/getDoctorRecordGroup")
    suspend fun getDoctorRecordGroup(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<CommonPageBean<CommonCardBean<Any>>>

    /**
     * 获取用户档案
     */
    @FormUrlEncoded
    @POST("/zendemex/doctorRecord/getUserArchive")
    suspend fun getUserArchive(@Field("userId") userId: String): ResponseBean<UserCaseFileBean>

    /**
     * 获取档案标签
     */
    @POST("/zendemex/doctorRecord/getArchivesAttribute")
    suspend fun getArchivesAttribute(): ResponseBean<UserTagBean>

    /**
     * 获取筛选项
     */
    @POST("/zendemex/doctorRecord/getRecordFilterItems")
    suspend fun getRecordFilterItems(): ResponseBean<RecordFilterBean>

    /**
     * 获取档案列表
     */
    @FormUrlEncoded
    @POST("/zendemex/doctorRecord/getDoctorRecord")
    suspend fun getDoctorRecord(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<CommonPageBean<CommonCardBean<Any>>>

    /**
     * 保存档案
     */
    @FormUrlEncoded
    @POST("/zendemex/doctorRecord/saveArchive")
    suspend fun saveArchive(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<Any>

    /**
     * 更新档案
     */
    @FormUrlEncoded
    @POST("/zendemex/doctorRecord/updateRecord")
    suspend fun updateRecord(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<Any>

    /**
     * 保存草稿档案
     */
    @FormUrlEncoded
    @POST("/zendemex/doctorRecord/saveArchiveDraft")
    suspend fun saveArchiveDraft(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<Any>
}
