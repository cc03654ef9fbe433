/*
 * Submits a complaint about a target as a form request. The constructor turns its five arguments
 * into request parameters, and the reply is parsed into ResponseBean<Any>.
 */
package api.profile

import com.dubmic.basic.bean.ResponseBean
import com.dubmic.basic.gson.GsonUtil
import com.google.gson.reflect.TypeToken
import com.zendemex.base.network.FormTask

import java.io.Reader

/**
 * 提交举报信息
 */
class ComplaintTask(
    targetId: String,
    name: String,
    complainType: Int,
    complainAttribute: String,
    content: String
) : FormTask<Any>() {

    /**
     * Parameters are added at construction, so every value is fixed once the task object exists.
     */
    init {
        addParams("complainEventId", targetId)//-被举报者id
        addParams("complainEventName", name)//-被举报者昵称
        // Form values are strings, so the integer type is sent in decimal; for example, 3 becomes
        // "3".
        addParams("complainType", complainType.toString())
        addParams("complainAttribute", complainAttribute)
        addParams("content", content)
    }

    override fun onRequestResult(reader: Reader?) {
        responseBean = GsonUtil.createGson().fromJson(reader, ComplaintResponseType().type)
    }

    override fun getPath(): String {
        return "/zendemex/complain/saveComplain"
    }

    class ComplaintResponseType : TypeToken<ResponseBean<Any>>()
}
