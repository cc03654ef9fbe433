package app.remote.api

import com.dubmic.basic.bean.ResponseBean
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.base.bean.CommonPageBean
import com.zendemex.doctor.bean.ImCustomBean
import com.zendemex.doctor.bean.ReportItemBean
import com.zendemex.doctor.bean.SongsListMusicBean
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * 投诉 API
 */
interface ComplaintApi {

    /**
     * 查询投诉类型列表
     */
    @POST("/zendemex/complain/getComplainType")
    suspend fun getComplainTypes(): ResponseBean<List<ReportItemBean>>

    /**
     * 查询投诉
     */
    @FormUrlEncoded
    @POST("/zendemex/complain/getComplain")
    suspend fun getComplain(@Field("complainEventId") complainEventId: String): ResponseBean<Int>

    /**
     * 查询音乐歌单
     */
    @FormUrlEncoded
    @POST("/zendemex/music/songList")
    suspend fun getSongList(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<SongsListMusicBean>

    /**
     * 查询IM客服配置
     */
    @FormUrlEncoded
    @POST("/im/custom/getImCustom")
    suspend fun getImCustom(@Field("customType") customType: String): ResponseBean<ImCustomBean>

    /**
     * 根据id查询常见问题列表
     */
    @FormUrlEncoded
    @POST("/zendemex/faq/getById")
    suspend fun getFaqById(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<CommonPageBean<CommonCardBean<Any>>>

    /**
     * 新增投诉
     */
    @FormUrlEncoded
    @POST("/zendemex/complain/saveComplain")
    suspend fun saveComplain(@FieldMap params: Map<String, @JvmSuppressWildcards Any?>): ResponseBean<Any>
}
