package api.profile

import com.dubmic.basic.bean.ResponseBean
import com.dubmic.basic.gson.GsonUtil
import com.google.gson.reflect.TypeToken
import com.zendemex.base.network.FormTask

import java.io.Reader

/**
 * The withdrawal account bound for a type (3 WeChat, 9 Alipay); the caller adds the type.
 */
class BindInfoRequest : FormTask<Map<String, String>>() {

    override fun onRequestResult(reader: Reader?) {
        responseBean = GsonUtil.createGson().fromJson(reader, ResponseType().type)
    }

    override fun getPath(): String {
        return "/user/secure/getBindInfo"
    }

    class ResponseType : TypeToken<ResponseBean<Map<String, String>>>()
}
