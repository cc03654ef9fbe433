package com.app.api.profile

import com.dubmic.basic.bean.ResponseBean
import com.dubmic.basic.gson.GsonUtil
import com.google.gson.reflect.TypeToken
import com.zendemex.base.network.FormTask

import java.io.Reader

/**
 * Binds a WeChat account (open platform) to the user; the caller adds the fields.
 */
class BindWxRequest : FormTask<Any>() {

    override fun onRequestResult(reader: Reader?) {
        responseBean = GsonUtil.createGson().fromJson(reader, ResponseType().type)
    }

    override fun getPath(): String {
        return "/user/secure/bindOpen"
    }

    class ResponseType : TypeToken<ResponseBean<Any>>()
}
