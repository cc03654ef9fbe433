/*
 * Passes every OkHttp logging line to Log.d under the HealthRequest tag.
 */
package network.http

import com.dubmic.basic.log.Log
import okhttp3.logging.HttpLoggingInterceptor

class HttpLogger : HttpLoggingInterceptor.Logger {

    override fun log(message: String) {
        Log.d("HealthRequest","message:\n$message")
    }

}
