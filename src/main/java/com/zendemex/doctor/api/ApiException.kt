package com.zendemex.doctor.api

import com.dubmic.basic.bean.ResponseBean
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import retrofit2.HttpException
import java.io.EOFException
import java.io.IOException
import java.net.SocketTimeoutException

/** A request that failed before the server answered: result is the HTTP code or -1, message says what went wrong; toResponse() is the failed ResponseBean. */
class ApiException(val result: Int, override val message: String, cause: Throwable? = null) : Exception(message, cause) {

    fun <T> toResponse(): ResponseBean<T> = ResponseBean(result, message)

    companion object {
        fun from(e: Throwable): ApiException = when (e) {
            is ApiException -> e
            is HttpException -> ApiException(e.code(), "网络连接异常(${e.code()})", e)
            is JsonParseException, is MalformedJsonException, is EOFException -> ApiException(-1, "数据解析失败", e)
            is SocketTimeoutException -> ApiException(-1, "网络连接超时", e)
            is IOException -> ApiException(-1, "网络连接异常", e)
            else -> ApiException(-1, e.message ?: e.javaClass.simpleName, e)
        }
    }
}
