package app.remote.api

import com.dubmic.basic.bean.ResponseBean
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * 点赞 API
 */
interface DigApi {

    /**
     * 点赞
     */
    @FormUrlEncoded
    @POST("/interaction/dig/dig")
    suspend fun digItem(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<Any>

    /**
     * 取消点赞
     */
    @FormUrlEncoded
    @POST("/interaction/dig/unDig")
    suspend fun undoDigItem(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<Any>
}
