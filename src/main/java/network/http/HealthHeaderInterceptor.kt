/*
 * Signs each outgoing OkHttp request by turning its parameters into gateway headers. intercept
 * gathers the non-empty query parameters of a GET or the form fields of a POST. encodeParams trims
 * them and, on API 22 and below, URL-encodes them. buildHeaders passes them to HttpEncryptor
 * together with a timestamp and a device description. The header list comes back only when
 * encryption reports code 10000, and the channel field is refreshed on each successful signing.
 */
package network.http

import android.os.Build
import android.text.TextUtils
import app.util.AppContext as AppContextHolder
import app.consult.prefs.LogUtil
import com.dubmic.basic.AppBuildConfig
import com.dubmic.basic.HttpEncryptor
import com.dubmic.basic.bean.DeviceBean
import com.dubmic.basic.http.NameValuePair
import com.dubmic.basic.http.internal.Sid
import com.dubmic.basic.http.net.ConfigConstant
import com.dubmic.basic.utils.ChannelUtil
import com.google.gson.Gson
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Response
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.ArrayList
import java.util.LinkedList
import java.util.Locale

class HealthHeaderInterceptor : Interceptor {

    /**
     * Holds the last channel read through ChannelUtil and is kept across requests, so when no
     * application instance is available the previous value is sent again.
     */
    var channel: String? = null

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        // This list stays empty for other methods and for POST bodies that are not FormBody, such
        // as JSON, and encryption then runs over zero parameters.
        val params = ArrayList<NameValuePair>()
        if ("GET" == request.method) {
            val path = request.url
            for (key in path.queryParameterNames) {
                val value = path.queryParameter(key)
                // Parameters with a null or empty value are left out of the signature, e.g.
                // ?a=1&b= signs only a.
                if (!value.isNullOrEmpty()) {
                    params.add(NameValuePair(key, value))
                }
            }
        } else if ("POST" == request.method) {
            val body = request.body
            if (body is FormBody) {
                for (i in 0 until body.size) {
                    val value = body.value(i)
                    if (!value.isNullOrEmpty()) {
                        params.add(NameValuePair(body.name(i), value))
                    }
                }
            }
        }
        // A null result means signing failed, so the request goes on without any of these headers.
        // header() replaces any existing header of the same name.
        encodeParams(params)?.forEach {
            builder.header(it.name, it.value)
            LogUtil.e(TAG,"params key is ${it.name}")
        }
        return chain.proceed(builder.build())
    }

    fun encodeParams(
        outParams: List<NameValuePair>
    ): List<NameValuePair>? {
        // API 22 (LOLLIPOP_MR1) and below get URL-encoded values, while newer versions send the
        // trimmed raw text. buildHeaders makes the same choice for the device string.
        val encode = Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1
        val paramsArray = Array(outParams.size) {
            arrayOfNulls<String>(2)
        }
        for (index in outParams.indices) {
            paramsArray[index][0] = outParams[index].name
            val value = outParams[index].value
            // Values that are null or blank after trimming stay as empty strings, but their names
            // are still passed to the encryptor.
            paramsArray[index][1] = ""
            if (value != null) {
                // Trims every character up to and including the space, control characters too. For
                // example " a b " becomes "a b", which becomes "a+b" when encoded.
                val _value = value.toString().trim { it <= ' ' }
                if (_value.isNotEmpty()) {
                    try {
                        paramsArray[index][1] = if (encode)
                            URLEncoder.encode(_value, "UTF-8")
                        else
                            _value
                    } catch (e: UnsupportedEncodingException) {
                        paramsArray[index][1] = ""
                        e.printStackTrace()
                    }
                }
            }
        }
        // params is passed as null, so only the name/value array feeds the encryptor here.
        return buildHeaders(paramsArray, null)
    }

    /**
     * 加密头部信息
     */
    private fun buildHeaders(
        paramsArray: Array<Array<String?>>,
        params: String?
    ): List<NameValuePair>? {
        var headers: MutableList<NameValuePair>? = null

        // The device description falls back to null if UTF-8 encoding throws, and the encryptor
        // then receives null.
        val deviceInfo = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                URLEncoder.encode(
                    DeviceBean.getInstance().toString(),
                    "UTF-8")
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
                null
            }
        } else {
            DeviceBean.getInstance().toString()
        }
        // The same millisecond timestamp goes into the encryptor and into the rt header.
        val stamp = System.currentTimeMillis().toString()
        // Only parameter names are logged here, not their values.
        LogUtil.e(TAG,"params is ${Gson().toJson(paramsArray.map { it[0] })}")
        val encryptionBean = HttpEncryptor().encrypt(
            ConfigConstant.GATEWAY_VERSION,
            stamp,
            deviceInfo,
            params,
            paramsArray
        )
        LogUtil.e(TAG,"encryption code is ${encryptionBean?.code}")
        // Any code other than 10000 leaves headers null, which intercept treats as nothing to add.
        if (encryptionBean.code == 10000) {
            headers = LinkedList()
            headers.add(NameValuePair("User-Agent", buildUserAgent()))
            headers.add(NameValuePair("rv", ConfigConstant.GATEWAY_VERSION))
            headers.add(NameValuePair("rt", stamp))
            headers.add(NameValuePair("pk", ConfigConstant.PACKAGE_NAME))
            headers.add(NameValuePair("si", encryptionBean.key))
            headers.add(NameValuePair("ti", encryptionBean.trace))
            headers.add(NameValuePair("sk", encryptionBean.signature))
            headers.add(NameValuePair("ov", Build.VERSION.SDK_INT.toString()))
            headers.add(NameValuePair("sid", Sid.getSid()))
            val channelUtil = ChannelUtil()
            // channel is overwritten only when an application instance is available.
            AppContextHolder.getApplication()?.apply {
                channel = channelUtil.getCs(this)
            }
            // cs and s are sent only when non-empty, and the other headers are added
            // unconditionally on success.
            if (!TextUtils.isEmpty(channel)) {
                headers.add(NameValuePair("cs", channel))
            }
            headers.add(NameValuePair("p", encryptionBean.p))
            if (!TextUtils.isEmpty(encryptionBean.s)) {
                headers.add(NameValuePair("s", encryptionBean.s))
            }
        }
        return headers
    }

    /**
     * Produces a string of the form SNSNDK-HTTP/<API version> (<device model>; Android
     * <release>;<app identity>;), sent as the User-Agent header.
     */
    fun buildUserAgent(): String {
        return String.format(
            Locale.CHINA,
            "SNSNDK-HTTP/%s (%s; Android %s;%s;)",
            AppBuildConfig.API_VERSION_NAME,
            Build.MODEL,
            Build.VERSION.RELEASE,
            AppBuildConfig.APP_IDENTITY
        )
    }

    companion object {
        private const val TAG = "HealthHeader"
    }
}
