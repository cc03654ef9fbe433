/*
 * Posts a comment together with a score as a form request to the interaction path and parses the
 * reply into a ResponseBean with an untyped payload.
 */
package api.profile

import com.dubmic.basic.bean.ResponseBean
import com.dubmic.basic.gson.GsonUtil
import com.google.gson.reflect.TypeToken
import com.zendemex.base.network.FormTask

import java.io.Reader

/**
 * 发布评论和评分
 */
class CommentScoreTask : FormTask<Any>() {

    override fun onRequestResult(reader: Reader?) {
        responseBean = GsonUtil.createGson().fromJson(reader, CommentScoreResponseType().type)
    }

    override fun getPath(): String {
        return "/interaction/score/createCommentAndScore"
    }

    /**
     * Subclassing TypeToken keeps the generic argument visible to Gson despite type erasure.
     */
    class CommentScoreResponseType : TypeToken<ResponseBean<Any>>()
}
