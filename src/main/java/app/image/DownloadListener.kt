/*
 * Progress listener with extra callbacks for a download's start, by name, and for its success,
 * with a path.
 */
package app.image

import com.dubmic.basic.http.OnProgressListener

interface DownloadListener : OnProgressListener {
    fun onStart(name: String)
    fun onSuccess(path: String)
}
