/*
 * Declares Retrofit suspend endpoints for messages and chat groups, each posting to a fixed path
 * and returning a ResponseBean around the expected payload. Most calls send form-encoded fields
 * from a caller-built map, so the caller chooses the field names and values and nothing here
 * checks them. queryNewMessage instead sends a single roleType field, and getGroupList sends no
 * fields and is not form-encoded. Paged results come back wrapped in CommonPageBean or
 * ResponsePageBean, while the clear, read and remove calls return an untyped payload.
 */
package app.remote.api

import com.dubmic.basic.bean.ResponseBean
import com.zendemex.base.bean.CommonPageBean
import com.zendemex.base.bean.ResponsePageBean
import com.zendemex.base.bean.SimpleDataBean
import com.zendemex.doctor.bean.AppMessageItem
import com.zendemex.doctor.bean.MessageCount
import com.zendemex.doctor.bean.MessageGroupBean
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface MessageApi {

    /**
     * 清空未读消息
     */
    @POST("/message/message/clearAllNoRead")
    @FormUrlEncoded
    suspend fun clearAllNoRead(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>) : ResponseBean<Any>

    /**
     * 清除未读消息
     */
    @POST("/message/message/clearUnreadNum")
    @FormUrlEncoded
    suspend fun clearUnreadNum(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>) : ResponseBean<Any>

    /**
     * 清空指定分组下的消息
     */
    @POST("/im/user/cleanUserGroupsMessage")
    @FormUrlEncoded
    suspend fun cleanUserGroupsMessage(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>) : ResponseBean<Any>

    /**
     * 获取群组
     */
    @POST("/im/user/getUserGroups")
    @FormUrlEncoded
    suspend fun getUserGroups(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>) : ResponseBean<List<MessageGroupBean>>

    /**
     * 根据消息类型获取消息列表
     */
    @POST("/message/message/getMessageListByMsgType")
    @FormUrlEncoded
    suspend fun getMessageListByMsgType(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>) : ResponseBean<CommonPageBean<AppMessageItem>>

    /**
     * 阅读消息
     */
    @POST("/message/message/readMsgById")
    @FormUrlEncoded
    suspend fun readMsgById(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>) : ResponseBean<Any>

    /**
     * 获取系统消息列表
     */
    @POST("/message/v2/message/getSystemMessageList")
    @FormUrlEncoded
    suspend fun getSystemMessageList(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>) : ResponseBean<ResponsePageBean<MessageGroupBean>>

    /**
     * 消息分组
     */
    @POST("/message/v2/message/getGroupList")
    suspend fun getGroupList() : ResponseBean<ResponsePageBean<MessageGroupBean>>

    /**
     * 删除群组
     */
    @POST("/im/user/removeGroup")
    @FormUrlEncoded
    suspend fun removeGroup(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>) : ResponseBean<Any>

    /**
     * 查询用户所有消息总数
     */
    @POST("/message/message/queryMessageCount")
    @FormUrlEncoded
    suspend fun queryMessageCount(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>) : ResponseBean<MessageCount>

    /**
     * 查询新消息
     * @param roleType 角色类型
     */
    @POST("/im/user/queryNewMessage")
    @FormUrlEncoded
    suspend fun queryNewMessage(@Field("roleType") roleType : String) : ResponseBean<SimpleDataBean>
}
