/*
 * Requests the upload configuration from one path in three encodings, each returning a nullable
 * ResponseBean around an OssBean.
 */
package app.remote.api

import com.dubmic.basic.bean.ResponseBean
import com.dubmic.basic.http.oss.OssBean
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap

/**
 * Pick the method by how the caller packs its input: form fields from a map, multipart string
 * parts plus one prebuilt part, or a raw body whose content type the caller sets.
 */
interface UploadApi {
    /**
     * 获取上传的 key
     */
    @FormUrlEncoded
    @POST("/upload/getUploadConfig")
    suspend fun getUploadConfig(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>) : ResponseBean<OssBean>?

    /**
     * 获取上传的 key
     */
    @Multipart
    @POST("/upload/getUploadConfig")
    suspend fun getUploadConfigMultipart(@PartMap queryParams : MutableMap<String,String>, @Part module : MultipartBody.Part) : ResponseBean<OssBean>?

    @POST("/upload/getUploadConfig")
    suspend fun getUploadConfigBody(@Body body : RequestBody) : ResponseBean<OssBean>?
}
