/*
 * Sends an album report as a form request and parses the reply into a ResponseBean with an untyped
 * payload.
 */
package api.profile

import com.dubmic.basic.bean.ResponseBean
import com.dubmic.basic.gson.GsonUtil
import com.google.gson.reflect.TypeToken
import com.zendemex.base.network.FormTask

import java.io.Reader

/**
 * 举报专辑
 */
class AlbumReportTask : FormTask<Any>() {

    override fun onRequestResult(reader: Reader?) {
        // The TypeToken subclass keeps the generic ResponseBean<Any> type at runtime so Gson can
        // parse it.
        responseBean = GsonUtil.createGson().fromJson(reader, AlbumReportResponseType().type)
    }

    override fun getPath(): String {
        return "/cms/album/reportAlbum"
    }

    class AlbumReportResponseType : TypeToken<ResponseBean<Any>>()
}
