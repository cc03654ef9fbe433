/*
 * Hands out Retrofit service proxies and runs blocking form POSTs against the host currently in
 * ConfigConstant. The cached Retrofit is reused while its base URL equals SCHEME + HOST + "/";
 * otherwise it is rebuilt, so a host change is picked up on the next service call. Service proxies
 * already created keep the address they were made with. Both paths add HealthHeaderInterceptor to
 * a builder made from the shared HttpTool client.
 */
package com.zendemex.doctor.api

import app.remote.api.AppHomeApi
import app.remote.api.ComplaintApi
import app.remote.api.ConsultApi
import app.remote.api.ConsultantApi
import app.remote.api.DigApi
import app.remote.api.HospitalApi
import app.remote.api.ImChatApi
import app.remote.api.MessageApi
import app.remote.api.OrderApi
import app.remote.api.RecordApi
import app.remote.api.ReportLogApi
import app.remote.api.UploadApi
import app.remote.api.UserAccountApi
import app.remote.api.UserApi
import com.dubmic.basic.gson.GsonUtil
import com.dubmic.basic.http.HttpTool
import com.dubmic.basic.http.net.ConfigConstant
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import network.http.HealthHeaderInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** The app's services on the API address of ConfigConstant (one Retrofit, rebuilt when that address changes), requests signed by HealthHeaderInterceptor. */
class Api {
    companion object {
        private var retrofit: Retrofit? = null

        /**
         * The check and the store happen under one lock, so two threads that both see a changed
         * host cannot build and store two instances at once.
         */
        @Synchronized
        private fun retrofit(): Retrofit {
            // Rebuilt from the constants on every call, so a HOST change since the last call makes
            // the compare below fail and a new Retrofit is built.
            val url = (ConfigConstant.SCHEME + ConfigConstant.HOST + "/").toHttpUrl()
            retrofit?.let { if (it.baseUrl() == url) return it }
            // newBuilder shares the base client's pools but keeps its own interceptor list, so
            // adding the interceptor leaves HttpTool's client unchanged.
            val client = HttpTool.client().newBuilder()
            client.addInterceptor(HealthHeaderInterceptor())
            return Retrofit.Builder()
                .baseUrl(url)
                .client(client.build())
                .addConverterFactory(GsonConverterFactory.create(GsonUtil.createGson()))
                .build()
                .also { retrofit = it }
        }

        /**
         * Each call creates a new proxy from whichever Retrofit is current at that moment.
         */
        fun service(): ConsultantApi = retrofit().create(ConsultantApi::class.java)
        fun hospitalApi(): HospitalApi = retrofit().create(HospitalApi::class.java)
        fun doctorApi(): ImChatApi = retrofit().create(ImChatApi::class.java)
        fun messageApi(): MessageApi = retrofit().create(MessageApi::class.java)
        fun getOrderApi(): OrderApi = retrofit().create(OrderApi::class.java)
        fun recordService(): RecordApi = retrofit().create(RecordApi::class.java)
        fun complainApi(): ComplaintApi = retrofit().create(ComplaintApi::class.java)
        fun getUserAccountApi(): UserAccountApi = retrofit().create(UserAccountApi::class.java)
        fun userApi(): UserApi = retrofit().create(UserApi::class.java)
        fun uploadService(): UploadApi = retrofit().create(UploadApi::class.java)
        fun digApi(): DigApi = retrofit().create(DigApi::class.java)
        fun consultApi(): ConsultApi = retrofit().create(ConsultApi::class.java)
        fun getAppHomeApi(): AppHomeApi = retrofit().create(AppHomeApi::class.java)
        fun reportLogApi(): ReportLogApi = retrofit().create(ReportLogApi::class.java)

        /** A form POST to path on the API address, for the view models that name a request by its path; the answer's text. */
        fun post(path: String, params: Map<*, *>?): String {
            val form = FormBody.Builder()
            // Entries with a null key or value are skipped. Other entries are sent as toString(),
            // so 1 becomes "1".
            params?.forEach { (key, value) -> if (key != null && value != null) form.add(key.toString(), value.toString()) }
            val client = HttpTool.client().newBuilder().addInterceptor(HealthHeaderInterceptor()).build()
            // Leading slashes are trimmed, so "/a/b" and "a/b" give the same URL with a single
            // slash after the host.
            val url = ConfigConstant.SCHEME + ConfigConstant.HOST + "/" + path.trimStart('/')
            // use closes the response once the body is read. The status code is not checked, so an
            // error answer's body text is returned like any other.
            client.newCall(Request.Builder().url(url).post(form.build()).build()).execute().use { return it.body!!.string() }
        }
    }
}
