package com.app.api.profile

import com.dubmic.basic.bean.ResponseBean
import com.dubmic.basic.gson.GsonUtil
import com.google.gson.reflect.TypeToken
import com.zendemex.base.network.FormTask

import java.io.Reader

/**
 * Unbinds the third-party account of a type (3 WeChat); the caller adds the type.
 */
class UnbindByTypeRequest : FormTask<Any>() {

    override fun onRequestResult(reader: Reader?) {
        responseBean = GsonUtil.createGson().fromJson(reader, ResponseType().type)
    }

    override fun getPath(): String {
        return "/user/secure/unbindOpen"
    }

    class ResponseType : TypeToken<ResponseBean<Any>>()
}
