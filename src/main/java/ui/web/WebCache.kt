package ui.web

/** Names of the WebView's cache and data files in the app's files, removed when the user clears the cache. */
object WebCache {
    fun webCacheFileName() = "webviewCache.db"

    fun webDataFileName() = "webview.db"
}
