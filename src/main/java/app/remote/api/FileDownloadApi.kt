/*
 * Downloads a file from any absolute or relative URL as an RxJava Observable that sends the
 * request only when subscribed.
 */
package app.remote.api

import io.reactivex.rxjava3.core.Observable
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

interface FileDownloadApi {
    /**
     * The body is not buffered, so the subscriber must read and close it.
     */
    @Streaming
    @GET
    fun downloadFile(@Url url: String): Observable<ResponseBody>
}
