/*
 * Declares the suspend Retrofit calls behind the doctor home screen: page content, search hints,
 * appointment count, popup and floating config, and the version check. Each call returns the
 * server reply parsed into a ResponseBean. The calls share no state, so they can run in any order.
 */
package app.remote.api

import com.dubmic.basic.bean.ResponseBean
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.base.bean.CommonPageBean
import com.zendemex.base.bean.RemoteEntity
import com.zendemex.doctor.bean.CheckVersionBean
import com.zendemex.doctor.bean.HomeOrderNotice
import com.zendemex.doctor.bean.HomePageBean
import com.zendemex.doctor.bean.HomeSearchData
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface AppHomeApi {

    //首页 动态
    @POST("/zendemex/app/getModifiedHomePage")
    suspend fun getModifiedHomePage(): ResponseBean<HomePageBean>

    /**
     * The only form-encoded call in this interface, because Retrofit rejects a form-encoded method
     * that has no field. Each map entry is sent as key=value, and a null value makes Retrofit
     * throw before sending.
     */
    @FormUrlEncoded
    @POST("/zendemex/app/contentList")
    suspend fun getContentList(@FieldMap param: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<CommonPageBean<CommonCardBean<Any?>?>?>

    //首页搜索提示词
    @POST("/zendemex/app/getSearchKeywordList")
    suspend fun getSearchKeywords(): ResponseBean<List<HomeSearchData>>

    /**
     * 获取医生首页预约订单数量
     */
    @POST("/zendemex/app/getMyAppointment")
    suspend fun getMyAppointmentNotice(): ResponseBean<HomeOrderNotice>


    /**
     * 多功能配置 超链接弹窗
     */
    @POST("/app/config/getPopupAdvert")
    suspend fun getPopupAdvert(): ResponseBean<RemoteEntity>


    /**
     * 多功能配置 首页右侧浮动效果
     */
    @POST("/app/config/getConfig")
    suspend fun getAppConfig(): ResponseBean<RemoteEntity>

    /**
     * The whole payload type is nullable, so callers must handle a reply that carries no version
     * data.
     */
    @POST("/app/version/checkVersion")
    suspend fun checkAppVersion(): ResponseBean<CheckVersionBean?>
}
