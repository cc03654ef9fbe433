package app.health.doctor.download

/** Hears how a Downloader download goes; progress is in percent. */
interface DownloadListener {
    fun onStart()
    fun onProgress(progress: Int)
    fun onFinish(path: String)
    fun onFail(errorInfo: String)
}
