/*
 * Declares Retrofit suspend endpoints for a consultation flow: both post form-encoded fields from
 * a caller-built map and return a ResponseBean, wrapping a ThroughTokenBean or a
 * ConsultWaitEntity.
 */
package app.remote.api

import com.dubmic.basic.bean.ResponseBean
import com.zendemex.doctor.bean.ConsultWaitEntity
import com.zendemex.doctor.bean.ThroughTokenBean
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ConsultApi {

    /**
     * 获取连麦token
     */
    @POST("/im/user/getThroughToken")
    @FormUrlEncoded
    suspend fun getThroughToken(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<ThroughTokenBean>

    /**
     * 根据订单id获取进房信息
     */
    @POST("/hospital/order/getInRoomByOrderId")
    @FormUrlEncoded
    suspend fun getInRoomByOrderId(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<ConsultWaitEntity>
}
