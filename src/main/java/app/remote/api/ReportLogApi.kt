/*
 * Uploads one log string as the form field info.
 */
package app.remote.api

import com.dubmic.basic.bean.ResponseBean
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ReportLogApi {
    @FormUrlEncoded
    @POST("/app/report/log/send")
    suspend fun sendLog(@Field("info") info: String): ResponseBean<Any>
}
