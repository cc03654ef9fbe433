/*
 * Declares the suspend calls a chat screen uses: paging group messages, listing group members, and
 * the order actions started from a chat. Map calls send each entry as its own form field.
 * Single-value calls send one named field.
 */
package app.remote.api

import com.dubmic.basic.bean.ResponseBean
import com.zendemex.base.bean.ResponseDataBeanInt
import com.zendemex.doctor.im.PacketResponseBean
import com.zendemex.im.entity.ChatCommentBean
import com.zendemex.ws.bean.OrderIdBean
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ImChatApi {

    /**
     * Messages come back nested: a ResponseBean around a nullable ResponseDataBeanInt around a
     * PacketResponseBean, so each layer needs a null check.
     */
    @FormUrlEncoded
    @POST("/im/user/getGroupMessages")
    suspend fun getGroupMessages(
        @FieldMap params: Map<String, @JvmSuppressWildcards Any?>
    ): ResponseBean<ResponseDataBeanInt<PacketResponseBean<ChatCommentBean?>>?>

    /**
     * Group members may be null inside the list.
     */
    @FormUrlEncoded
    @POST("/im/user/getGroupUsers")
    suspend fun getGroupUsers(
        @FieldMap params: Map<String, @JvmSuppressWildcards Any?>
    ): ResponseBean<List<ChatCommentBean.UserBean?>>

    /**
     *  通知患者刷新问诊进度
     *
     */
    @FormUrlEncoded
    @POST("/hospital/interrogation/informThePatientUpdateData")
    suspend fun informPatientUpdateData(
        @FieldMap params: Map<String, @JvmSuppressWildcards Any?>
    ): ResponseBean<Boolean?>


    /**
     * Sends only orderId, and the reply has no typed payload.
     */
    @FormUrlEncoded
    @POST("/hospital/order/sendMessageCallRecord")
    suspend fun sendCallRecordMessage(@Field("orderId") orderId: String): ResponseBean<Any>

    @FormUrlEncoded
    @POST("/hospital/treatment/order/interrogationEnd")
    suspend fun endInterrogation(@Field("orderId") orderId: String): ResponseBean<Any>

    @FormUrlEncoded
    @POST("/hospital/treatment/order/getInProgressOrderByDoctor")
    suspend fun getInProgressOrderByDoctor(@Field("userId") userId: String): ResponseBean<OrderIdBean>


}
