/*
 * Each call starts a new Thread that makes a blocking call through HttpTool's OkHttp client and
 * streams the body to the path in 8192-byte chunks. Every listener call arrives on that thread,
 * not on the caller's.
 */
package app.health.doctor.download

import com.dubmic.basic.http.HttpTool
import okhttp3.Request
import java.io.File

/** Downloads a URL into a file on a background thread, telling the listener as it goes; a failed download leaves no file. */
object Downloader {
    @JvmStatic
    fun download(url: String, path: String, listener: DownloadListener) {
        Thread {
            val file = File(path)
            try {
                HttpTool.client().newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (!response.isSuccessful) throw java.io.IOException("HTTP ${response.code}")
                    val body = response.body!!
                    // onStart fires only after a successful status, so a non-2xx reply gets onFail
                    // without any onStart.
                    listener.onStart()
                    file.parentFile?.mkdirs()
                    var read = 0L
                    body.byteStream().use { input ->
                        file.outputStream().use { out ->
                            val buffer = ByteArray(8192)
                            while (true) {
                                val n = input.read(buffer)
                                if (n < 0) break
                                out.write(buffer, 0, n)
                                read += n
                                // Progress is sent only when the length is known: for example,
                                // 4096 of 16384 bytes gives 25. An unknown length of -1 yields no
                                // onProgress calls at all.
                                if (body.contentLength() > 0) listener.onProgress((read * 100 / body.contentLength()).toInt())
                            }
                        }
                    }
                }
                // Both streams are closed by use before this line, so the file is complete when
                // its path is handed over.
                listener.onFinish(file.absolutePath)
            } catch (e: Exception) {
                // This runs for any exception, including one thrown by a listener's onFinish. In
                // that case the finished file is deleted and onFail follows.
                file.delete()
                listener.onFail(e.message ?: e.toString())
            }
        }.start()
    }
}
