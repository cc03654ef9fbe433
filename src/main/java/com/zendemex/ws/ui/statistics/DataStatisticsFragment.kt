/*
 * Shows a doctor's statistics page in a WebView inside a fragment. initView configures the
 * WebView, and onSetListener installs clients that route navigation, drop loads with certificate
 * errors and dismiss the loading dialog. loadData builds the page URL from the current doctor id
 * and loads it. Any load to a host on the remote-config allowlist carries a header map from
 * buildHeaders; other hosts load without it.
 */
package com.zendemex.ws.ui.statistics

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import app.config.AppConfig
import app.consult.prefs.AuthChecker
import com.zendemex.base.util.StringUtil
import com.dubmic.basic.http.NameValuePair
import com.dubmic.basic.http.internal.InternalHeader
import com.dubmic.basic.http.internal.InternalTask
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.BridgeWebViewClient
import com.zendemex.base.BaseFragment
import com.zendemex.base.bean.RemoteEntity
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.R
import kotlinx.android.synthetic.main.fragment_data_statistics.*
import java.io.Reader
import java.util.Locale

class DataStatisticsFragment : BaseFragment() {
    private var statisticsUrl: String? = null

    /**
     * With an empty doctor id it returns before the loading dialog is shown, so nothing is loaded.
     */
    override fun loadData() {
        super.loadData()
        val memberBean = CurrentData.user().memberBean
        val doctorId = memberBean.newDoctorId
        if (TextUtils.isEmpty(doctorId)) return
        showLoadingDialog()
        statisticsUrl = AppConfig.AppState.statisticsUrl.replace("#doctorId", doctorId)
        val url = statisticsUrl!!
        // Only an allowlisted host gets the header map; any other host gets a plain load.
        if (isAllowedHost(url)) {
            webView.loadUrl(
                url,
                buildHeaders()
            )
        } else {
            webView.loadUrl(url)
        }
    }

    override fun onRequestData(initial: Boolean) {}

    override fun onSetListener(v: View) {
        super.onSetListener(v)
        webView.setWebViewClient(
            object : BridgeWebViewClient(webView) {
                // An exception, such as ActivityNotFoundException when no app handles the scheme,
                // makes this return false instead of true.
                override fun onCustomShouldOverrideUrlLoading(view: BridgeWebView, url: String): Boolean {
                    return try {
                        // Any scheme other than http or https, for example "tel:123", goes to
                        // another app through ACTION_VIEW.
                        if (!url.startsWith("http:") && !url.startsWith("https:")) {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            startActivity(intent)
                        } else if (isAllowedHost(url)) {
                            // Reloading here with headers is what keeps in-page navigation to
                            // allowlisted hosts carrying the header.
                            view.loadUrl(url, buildHeaders())
                        } else {
                            view.loadUrl(url)
                        }
                        true
                    } catch (e: Exception) {
                        false
                    }
                }

                override fun onPageFinished(view: WebView, url: String) {
                    // Image loading is turned back on once a page has finished.
                    webView.settings.blockNetworkImage =
                        false
                    if (!webView.settings.loadsImagesAutomatically) {
                        webView.settings.loadsImagesAutomatically =
                            true
                    }
                    super.onPageFinished(view, url)
                }

                override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                    // Cancelling stops the load on any certificate error instead of going on.
                    handler.cancel()
                }
            }
        )
        webView.setWebChromeClient(object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String) {}
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // Every progress update at 95 or above calls dismiss again, not only the first.
                if (newProgress >= 95) {
                    dismissLoadingDialog()
                }
            }
        })
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView(v: View) {
        WebView.enableSlowWholeDocumentDraw()
        val webSettings = webView.settings
        webSettings?.javaScriptEnabled = true
        webSettings?.builtInZoomControls = false
        webSettings?.setSupportZoom(false)
        webSettings?.displayZoomControls = false
        webSettings?.textZoom = 100
        // A cached copy is used when one exists, even if stale; the network is used only when
        // nothing is cached.
        webSettings?.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        webSettings?.domStorageEnabled = true
        // The !! throws if the fragment has no context when the view is set up.
        val appCacheDir = this.context!!.cacheDir.absolutePath
        webSettings?.setAppCachePath(appCacheDir)
        webSettings?.allowFileAccess = true
        webSettings?.setAppCacheEnabled(true)
        webSettings?.allowFileAccessFromFileURLs = false
        webSettings?.allowUniversalAccessFromFileURLs = false
        webSettings?.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webSettings?.mediaPlaybackRequiresUserGesture = false
        // This appends " sampleapp/<versionName>" to the WebView's default agent string.
        webSettings?.userAgentString = String.format(
            Locale.CHINA,
            "%s sampleapp/%s",
            webSettings?.userAgentString,
            AuthChecker.getVersionName(getContext())
        )

        if (Build.VERSION.SDK_INT >= 21) {
            //5.0以上禁止混合的脚本等主动内容，图片和音视频仍可加载
            webView?.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

    }

    /**
     * 构建请求头
     */
    private fun buildHeaders(): MutableMap<String, String> {
        // At most one entry ends up here.
        val headers: MutableMap<String, String> = HashMap()
        // The anonymous task exists only to hand to getHeaders; all its callbacks are empty.
        val headersParent = InternalHeader().getHeaders(object : InternalTask<Any>(){
            override fun getPath(): String {
                return ""
            }

            override fun onStartRequest() {
            }

            override fun onEndRequest(headers: List<NameValuePair>, params: List<NameValuePair>) {
            }

            override fun onRequestResult(reader: Reader) {
            }

        })
        // only the first "p" header is taken
        for (nameValuePair in headersParent) {
            if (StringUtil.isSame("p", nameValuePair.name)){
               headers[nameValuePair.name] = nameValuePair.value
                break
            }
        }
        return headers
    }

    private fun isAllowedHost(url: String): Boolean {
        try {
            // A URL with no host, such as "about:blank", yields false; the host is lowercased
            // before matching.
            val host = Uri.parse(url).host?.toLowerCase(Locale.ROOT) ?: return false
            val remoteEntity: RemoteEntity = CurrentData.remoteConfig().get()
            val settingEntity: RemoteEntity.SettingEntity = remoteEntity.setting
            return settingEntity.allowDomains.any {
                // Example: " .Example.com " becomes "example.com", which matches "example.com" and
                // "api.example.com" but not "badexample.com", since a suffix match needs the dot.
                // Blank entries never match.
                val domain = it.toString().trim().trimStart('.').toLowerCase(Locale.ROOT)
                domain.isNotEmpty() && (host == domain || host.endsWith(".$domain"))
            }
        }catch (e: Exception){
            e.printStackTrace()
            return false
        }
    }

    /**
     * The layout must contain the view with id webView that the synthetic import resolves.
     */
    override fun initLayout(): Int {
        return R.layout.fragment_data_statistics
    }
}
