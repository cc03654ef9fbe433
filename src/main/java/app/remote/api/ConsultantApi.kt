package app.remote.api

import com.dubmic.basic.bean.ResponseBean
import com.dubmic.basic.http.oss.OssBean
import com.zendemex.base.bean.CommonPageBean
import com.zendemex.base.bean.ResponseDataBeanInt
import com.zendemex.doctor.bean.ConsultIdentityDetailBean
import com.zendemex.doctor.bean.ConsultOrPourOrderEnttiy
import com.zendemex.doctor.bean.ConsultantHomeBean
import com.zendemex.doctor.bean.ConsultantSimpleBean
import com.zendemex.ws.bean.ApplySettleParser
import com.zendemex.ws.bean.BaseServiceInfoParser
import com.zendemex.ws.bean.BillDetailParser
import com.zendemex.ws.bean.ConsultParser
import com.zendemex.ws.bean.ConsultServiceDetailBean
import com.zendemex.ws.bean.DoctorLongServiceItemParser
import com.zendemex.ws.bean.DoctorOrderBean
import com.zendemex.ws.bean.DrConsultInfoBean
import com.zendemex.ws.bean.DrawDetailParser
import com.zendemex.ws.bean.DrawTipsParser
import com.zendemex.ws.bean.MyConsultServiceParser
import com.zendemex.ws.bean.MyResumeInfoParser
import com.zendemex.ws.bean.NewDrOrderDetailParser
import com.zendemex.ws.bean.OccupationConfigParser
import com.zendemex.ws.bean.ProvinceParser
import com.zendemex.ws.bean.SaveServiceBean
import com.zendemex.ws.bean.ServiceOtherModeParser
import com.zendemex.ws.bean.SortTagParser
import com.zendemex.ws.bean.WalletParser
import okhttp3.MultipartBody
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Query

/**
 * 咨询师/咨询相关 API
 */
interface ConsultantApi {

    /**
     * 获取咨询师类型与问卷信息
     */
    @GET("/zendemex/consulting/getConsultantLevelPop")
    suspend fun getConsultantLevelPop(@Query("doctorId") drId: String): ResponseBean<ConsultIdentityDetailBean>

    /**
     * 获取咨询师信息
     */
    @FormUrlEncoded
    @POST("/zendemex/consulting/getDoctorInfo")
    suspend fun getConsultantInfo(@Field("doctorId") drId: String): ResponseBean<ConsultantSimpleBean>

    /**
     * 获取咨询师详情
     */
    @FormUrlEncoded
    @POST("/zendemex/consulting/getConsultantDetails")
    suspend fun getConsultantDetails(@Field("doctorId") drId: String): ResponseBean<ConsultantHomeBean>

    /**
     * 获得咨询师订单详情
     */
    @FormUrlEncoded
    @POST("/zendemex/doctorOrder/getMyConsultOrderDetail")
    suspend fun getConsultOrderDetail(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<ConsultServiceDetailBean>

    /**
     * 获取上传配置
     */
    @Multipart
    @POST("/upload/getUploadConfig")
    suspend fun getUploadToken(@PartMap params: Map<String, String>, @Part file: MultipartBody.Part): ResponseBean<OssBean>

    /**
     * 获取我的账户余额
     */
    @POST("/pay/account/getMyAccountMoneyDetail")
    suspend fun getMyAccountInfo(): ResponseBean<List<WalletParser>>

    /**
     * 获取我的账户明细
     */
    @POST("/pay/account/getMyAccountMoneyList")
    suspend fun getMyAccountDetailList(): ResponseBean<List<WalletParser>>

    /**
     * 获取提现详情
     */
    @POST("/pay/account/getMyAccountMoneyDetail")
    suspend fun getAccountDetail(): ResponseBean<DrawDetailParser>

    /**
     * 获取交易记录详情
     */
    @FormUrlEncoded
    @POST("/pay/account/getAccountRecordDetail")
    suspend fun getAccountRecordDetail(@Field("detailId") mMItem: String): ResponseBean<BillDetailParser>

    /**
     * 获取提现配置
     */
    @POST("/pay/account/getWithdrawalSetting")
    suspend fun getWithdrawalSetting(): ResponseBean<DrawTipsParser>

    /**
     * 提现
     */
    @FormUrlEncoded
    @POST("/pay/account/saveWithDraw")
    suspend fun submitWithDraw(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<Any>

    /**
     * 获取咨询师的订单详情
     */
    @FormUrlEncoded
    @POST("/zendemex/doctor/getDoctorOrderDetail")
    suspend fun getDoctorOrderInfo(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<ConsultOrPourOrderEnttiy>

    /**
     * 获取退款原因
     */
    @POST("/zendemex/Consultant/getRefundReason")
    suspend fun getRefundReason(): ResponseBean<List<ServiceOtherModeParser>>

    /**
     * 退款
     */
    @FormUrlEncoded
    @POST("/zendemex/Consultant/refund")
    suspend fun refund(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<Any>

    /**
     * 咨询师主页信息
     */
    @POST("/zendemex/Consultant/getConsultantHomePage")
    suspend fun getConsultantHomePageInfo(): ResponseBean<DrConsultInfoBean>

    /**
     * 我的简历
     */
    @POST("/zendemex/Consultant/getPersonalResume")
    suspend fun getPersonalResume(): ResponseBean<MyResumeInfoParser>

    /**
     * 保存简历
     */
    @FormUrlEncoded
    @POST("/zendemex/Consultant/savePersonalResume")
    suspend fun savePersonalResume2(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<Any>

    /**
     * 获取咨询分区
     */
    @POST("/zendemex/Consultant/getResList")
    suspend fun getAreaList(): ResponseBean<List<ProvinceParser>>

    /**
     * 获取入驻职业资质配置
     */
    @POST("/zendemex/Consultant/getCheckInOccupationConfig")
    suspend fun getHistoryQualification(): ResponseBean<OccupationConfigParser>

    /**
     * 获取入驻信息
     */
    @POST("/zendemex/Consultant/getCheckInConfig")
    suspend fun getCheckInConfig(): ResponseBean<ApplySettleParser>

    /**
     * 获取服务信息
     */
    @POST("/zendemex/Consultant/getServiceInfo")
    suspend fun getMyStatus(): ResponseBean<BaseServiceInfoParser>

    /**
     * 切换接单状态
     */
    @FormUrlEncoded
    @POST("/zendemex/Consultant/switchReceiveOrder")
    suspend fun switchReceiveOrder(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<Any>

    /**
     * 获取工作日程
     */
    @POST("/zendemex/Consultant/getServiceCalendar")
    suspend fun getServiceCalendar(): ResponseBean<List<ConsultParser>>

    /**
     * 删除服务时间
     */
    @FormUrlEncoded
    @POST("/zendemex/Consultant/deleteServiceTime")
    suspend fun deleteServiceTime(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<Any>

    /**
     * 保存服务时间
     */
    @FormUrlEncoded
    @POST("/zendemex/Consultant/saveServiceTime")
    suspend fun saveServiceTime(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<Any>

    /**
     * 获取某天的工作台时间
     */
    @FormUrlEncoded
    @POST("/zendemex/Consultant/getWorkPlatformTime")
    suspend fun getWorkPlatformTime(@Field("dayTimeStamp") time: String): ResponseBean<List<ConsultParser>>

    /**
     * 保存草稿简历
     */
    @FormUrlEncoded
    @POST("/zendemex/Consultant/savePersonalResumeDraft")
    suspend fun savePersonalResumeDraft(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<Any>

    /**
     * 获取服务列表
     */
    @FormUrlEncoded
    @POST("/zendemex/Consultant/getMyServiceItem")
    suspend fun getMyServiceItem(@Field("status") status: String): ResponseBean<CommonPageBean<MyConsultServiceParser>>

    /**
     * 删除服务
     */
    @FormUrlEncoded
    @POST("/zendemex/Consultant/deleteServiceItem")
    suspend fun deleteServiceItem(@Field("serviceId") id: String): ResponseBean<Any>

    /**
     * 获取明细类服务列表
     */
    @FormUrlEncoded
    @POST("/zendemex/Consultant/getServiceItemList")
    suspend fun getServiceItemList(@Field("duration") duration: String): ResponseBean<ResponseDataBeanInt<ServiceOtherModeParser>>

    /**
     * 咨询师-保存咨询服务
     */
    @FormUrlEncoded
    @POST("/zendemex/Consultant/saveServiceItem")
    suspend fun saveServiceItem(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<Any>

    /**
     * 修改服务项
     */
    @FormUrlEncoded
    @POST("/zendemex/Consultant/updateServiceItem")
    suspend fun updateServiceItem(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<Any>

    /**
     * 修改服务项（与 updateServiceItem 同一接口）
     */
    @FormUrlEncoded
    @POST("/zendemex/Consultant/updateServiceItem")
    suspend fun modifyServiceItem(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<Any>

    /**
     * 获取服务详情
     */
    @FormUrlEncoded
    @POST("/zendemex/Consultant/getServiceItem")
    suspend fun getServiceItem(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<SaveServiceBean>

    /**
     * 获取服务标签
     */
    @POST("/zendemex/Consultant/getConsultantTags")
    suspend fun getConsultantTagList(): ResponseBean<SortTagParser>

    /**
     * 保存长程服务项
     */
    @FormUrlEncoded
    @POST("/zendemex/Consultant/saveConsultantLongServiceItem")
    suspend fun saveConsultantLongServiceItem(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<DoctorLongServiceItemParser>

    /**
     * 修改长程服务项
     */
    @FormUrlEncoded
    @POST("/zendemex/Consultant/updateConsultantLongServiceItem")
    suspend fun updateConsultantLongServiceItem(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<Any>

    /**
     * 删除长程服务项
     */
    @FormUrlEncoded
    @POST("/zendemex/Consultant/deleteConsultantLongServiceItem")
    suspend fun deleteConsultantLongServiceItem(@Field("longServiceId") id: String): ResponseBean<Any>

    /**
     * 更新订单预约时间
     */
    @FormUrlEncoded
    @POST("/zendemex/Consultant/updateOrderAppointmentTime")
    suspend fun updateOrderAppointmentTime(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<Any>

    /**
     * 获得简单的订单详情
     */
    @FormUrlEncoded
    @POST("/zendemex/Consultant/getDoctorOrderDetail")
    suspend fun getSimpleOrderDetail(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<NewDrOrderDetailParser>

    /**
     * 咨询师-取消订单
     */
    @FormUrlEncoded
    @POST("/zendemex/Consultant/consultantCancelOrder")
    suspend fun consultantCancelOrder(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<Any>

    /**
     * 手动推动订单状态
     */
    @FormUrlEncoded
    @POST("/zendemex/Consultant/consultantGoConfirm")
    suspend fun consultantGoConfirm(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<Any>

    /**
     * 获取今天正在进行的订单
     */
    @POST("/zendemex/Consultant/getTodayInProgressOrderList")
    suspend fun getTodayInProgressOrderList(): ResponseBean<List<DoctorOrderBean>>
}
