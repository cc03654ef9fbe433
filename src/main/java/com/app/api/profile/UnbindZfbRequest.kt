/*
 * Posts to /user/secure/unbindZfb and reads the reply with Gson into a ResponseBean whose data
 * stays untyped.
 */
package com.app.api.profile

import com.dubmic.basic.bean.ResponseBean
import com.dubmic.basic.gson.GsonUtil
import com.google.gson.reflect.TypeToken
import com.zendemex.base.network.FormTask

import java.io.Reader

/**
 * Unbinds the Alipay withdrawal account; the caller adds the type.
 */
class UnbindZfbRequest : FormTask<Any>() {

    override fun onRequestResult(reader: Reader?) {
        responseBean = GsonUtil.createGson().fromJson(reader, ResponseType().type)
    }

    override fun getPath(): String {
        return "/user/secure/unbindZfb"
    }

    /**
     * A named TypeToken subclass keeps ResponseBean<Any> visible to Gson despite type erasure.
     */
    class ResponseType : TypeToken<ResponseBean<Any>>()
}
