package app.remote.api

import com.dubmic.basic.bean.ResponseBean
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.base.bean.CommonPageBean
import com.zendemex.ws.bean.FilterParser
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * 订单相关 API
 */
interface OrderApi {

    /**
     * 查询我的咨询服务卡片列表
     */
    @FormUrlEncoded
    @POST("/zendemex/Consultant/myConsultServiceCard")
    suspend fun getMyConsultServiceCards(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<CommonPageBean<CommonCardBean<Any>>>

    /**
     * 查询我的咨询服务Tab
     */
    @FormUrlEncoded
    @POST("/zendemex/Consultant/myConsultServiceTab")
    suspend fun getMyConsultServiceTabs(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<CommonPageBean<CommonCardBean<Any>>>

    /**
     * 查询医生订单列表
     */
    @FormUrlEncoded
    @POST("/hospital/order/searchCommonOrderListByDoctor")
    suspend fun getDoctorOrderList(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<CommonPageBean<CommonCardBean<Any>>>

    /**
     * 查询问诊列表
     */
    @FormUrlEncoded
    @POST("/hospital/treatment/order/getInterrogationList")
    suspend fun getInterrogationList(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<CommonPageBean<CommonCardBean<Any>>>

    /**
     * 查询订单筛选条件
     */
    @POST("/hospital/order/searchCommonOrderCondition")
    suspend fun getOrderSearchConditions(): ResponseBean<List<FilterParser>>

    /**
     * 查询订单列表（Tab分类）
     */
    @FormUrlEncoded
    @POST("/hospital/order/searchCommonOrderListTab")
    suspend fun getOrderListTabs(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<CommonPageBean<CommonCardBean<Any>>>

    /**
     * 获取账户明细列表
     */
    @FormUrlEncoded
    @POST("/pay/account/getAccountDetailMoneyList")
    suspend fun getAccountDetailList(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<CommonPageBean<CommonCardBean<Any>>>

    /**
     * 查询视频列表
     */
    @GET("/cms/video/videoList")
    suspend fun getVideoList(@QueryMap params: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<CommonPageBean<CommonCardBean<Any>>>

    /**
     * 查询问诊列表TAB
     */
    @FormUrlEncoded
    @POST("/hospital/treatment/order/getInterrogationListTab")
    suspend fun getInterrogationListTabs(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<CommonPageBean<CommonCardBean<Any>>>
}
