/*
 * Hosts a BridgeWebView that loads the URL passed in the launching Intent, decoding it from Base64
 * when it isn't already a URL. For hosts on the remote allow-list, the page load and same-view
 * navigations carry an extra header map. onInitData reads the extras and query parameters,
 * onFindView and onInitView bind widgets and settings, onSetListener installs the WebView client,
 * the chrome client and the JavaScript bridge handlers, and onRequestData starts the load. A
 * page's file-input request is held in filePathCallback while showPickerDialog gets permissions
 * and launches the camera or gallery. onActivityResult, a cancel or a refused permission then
 * answers that callback and clears it. Bridge handlers that expose headers, user info or make HTTP
 * requests first check the current page's host with isAllowDomain. Locally cached font files
 * served to the page are tracked in openStreams and closed in onDestroy.
 */
package com.zendemex.doctor.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dubmic.basic.bean.DeviceBean;
import com.dubmic.basic.gson.GsonUtil;
import com.dubmic.basic.http.HttpTool;
import com.dubmic.basic.http.NameValuePair;
import com.dubmic.basic.http.OnProgressListener;
import com.dubmic.basic.http.OssDownloadTask;
import com.dubmic.basic.http.Response;
import com.dubmic.basic.http.internal.InternalHeader;
import com.dubmic.basic.http.internal.InternalTask;
import com.dubmic.basic.http.internal.InternalUploadTask;
import com.dubmic.basic.http.internal.ResultSubscribe;
import com.dubmic.basic.http.internal.Sid;
import com.dubmic.basic.http.oss.OssBean;
import com.dubmic.basic.log.Log;
import com.dubmic.basic.utils.TimeUtils;
import com.dubmic.basic.view.UIToast;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.yalantis.ucrop.UCrop;
import com.zendemex.base.bean.MemberBean;
import com.zendemex.base.dao.CurrentData;
import com.zendemex.base.event.EventBusHelper;
import com.zendemex.base.dao.data.HomeData;
import com.zendemex.base.dao.database.HealthDatabase;
import com.zendemex.base.view.Button;
import com.zendemex.base.view.ImageButton;
import com.zendemex.base.view.dialog.UIAlertController;
import com.zendemex.base.widgets.TopNavigationWidgets;
import com.zendemex.doctor.R;
import com.zendemex.doctor.base.IActivity;
import com.zendemex.doctor.bean.EventBusBean;
import com.zendemex.doctor.bean.JSBean;
import com.zendemex.doctor.bean.ScaleShareBean;
import com.zendemex.doctor.bean.ScaleToImBean;
import com.zendemex.doctor.bean.WebRequestEntity;
import com.zendemex.im.ui.ChatActivity;
import com.zendemex.ws.bean.ConfirmPreceptH5Bean;
import com.zendemex.ws.ui.doctor.AddOnlinePrescriptionActivity;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.internal.utils.MediaStoreCompat;

import app.consult.prefs.AuthChecker;
import app.consult.common.utils.BitmapUtils;
import app.consult.prefs.DecimalFormatUtil;
import app.consult.prefs.LogUtil;
import com.zendemex.base.util.StringUtil;
import com.zendemex.base.share.ShareDialog;
import app.consult.common.share.ShareImageDialog;
import com.zendemex.base.view.dialog.StyledText;
import app.consult.main.web.ConfirmPreceptTypeToken;
import app.consult.main.web.JsBeanTypeToken;
import ui.web.JsBridgeClickListener;
import ui.web.ScaleSchemeClickListener;
import ui.web.ScaleShareTypeToken;
import ui.web.ScaleToImTypeToken;
import ui.web.ScaleToImTypeToken;
import ui.web.ScaleToImTypeToken;
import ui.web.WebClickNoop;
import app.consult.main.web.WebHeaderProvider;
import app.consult.main.web.WebRequestCallback;
import ui.web.WebRequestTask;
import ui.web.WebRequestTypeToken;
import app.util.AppContext;
import app.card.factory.SchemeRouter;
import app.event.EventHelper;
import app.login.LoginRouter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also acts as a click listener: onClick handles only the back button, going back in web history
 * before closing.
 */
public class WebActivity extends IActivity implements View.OnClickListener {
    public TopNavigationWidgets topBar;
    public BridgeWebView webView;
    public ProgressBar progressBar;
    public ImageButton shareButton;
    public String title;
    public String url;
    public LinearLayout payLayout;
    public Button payButton;
    public TextView priceView;
    public TextView discountPriceView;
    public TextView subjectNumView;
    /**
     * Pending callback from onShowFileChooser. It must be answered with URIs or null and then set
     * to null so the page's file input can be used again; every branch that answers it also clears
     * it.
     */
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * Request codes used to tell results apart in onActivityResult and onRequestPermissionsResult.
     */
    public static final int REQUEST_PICK_IMAGE = 23;
    public static final int REQUEST_CAPTURE_IMAGE = 24;
    public static final int REQUEST_PERMISSIONS = 5;

    /**
     * Created anew on each camera launch; onActivityResult reads the captured photo URI from this
     * same instance, so it must not be replaced between launch and result.
     */
    public MediaStoreCompat mediaStoreCompat;

    /**
     * HTML页面设置Title
     */
    public boolean htmlTitle = true;

    public String simpleName;

    public TextView historyView;

    /**
     * Both come from the "righttext" and "targeturl" query keys of the start URL, compared exactly
     * as written. A non-empty rightText shows historyView with that text, and tapping it opens
     * targetUrl through SchemeRouter.
     */
    public String rightText;
    public String targetUrl;

    /**
     * Returns its argument unchanged. onInitData runs the raw "url" extra through it before any
     * check, so an overriding subclass can rewrite the URL at that point.
     */
    public String parseUrl(String url) {
        return url;
    }

    public boolean isUrl(String str) {
        return Pattern.compile("^(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]".trim())
                .matcher(str.trim()).matches();
    }

    /**
     * 关闭对话框
     */
    public static void dismissLoading(WebActivity webActivity) {
        webActivity.dismissLoadingDialog();
    }

    public static BridgeWebView getWebView(WebActivity webActivity) {
        return webActivity.webView;
    }

    public static LinearLayout getPayLayout(WebActivity webActivity) {
        return webActivity.payLayout;
    }

    public static List<InputStream> getOpenStreams(WebActivity webActivity) {
        return webActivity.openStreams;
    }

    public static void openFileChooser(WebActivity webActivity) {
        webActivity.showPickerDialog();
    }

    public static boolean isAllowedUrl(WebActivity webActivity, String cUrl) {
        return webActivity.isAllowDomain(cUrl);
    }

    public static void hideCustomView(WebActivity webActivity) {
        webActivity.exitFullscreenView();
    }

    public static void showCustomView(WebActivity webActivity, View view, WebChromeClient.CustomViewCallback customViewCallback) {
        webActivity.showFullscreenView(view, customViewCallback);
    }

    public static boolean isHtmlTitle(WebActivity webActivity) {
        return webActivity.htmlTitle;
    }

    public static TopNavigationWidgets getTopBar(WebActivity webActivity) {
        return webActivity.topBar;
    }

    /**
     * Same effect as dismissLoading. The chrome client calls it from onProgressChanged.
     */
    public static void dismissProgress(WebActivity webActivity) {
        webActivity.dismissLoadingDialog();
    }

    /**
     * Stores the callback on the instance and returns the same object, so a caller can chain on
     * it.
     */
    public static ValueCallback setFilePathCallback(WebActivity webActivity, ValueCallback filePathCallback) {
        webActivity.filePathCallback = filePathCallback;
        return filePathCallback;
    }

    /**
     * 显示文件选择器
     */
    private void showPickerDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS);
                return;
            }
        }
        UIAlertController.Builder builder = new UIAlertController.Builder(this);
        builder.setNegativeButton(new StyledText("取消"));
        builder.setItems(new StyledText[]{new StyledText("拍照"), new StyledText("从相册选择")});
        builder.setOnItemClickListener((dialog, which) -> {
            // Item 0 is the camera and item 1 the gallery. The -1 branch answers the pending
            // callback with null and clears it, so the page is released.
            if (which == 0) {
                openCamera();
            } else if (which == 1) {
                openGallery();
            } else if (which == -1) {
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
            }
        });
        builder.setCancelable(false).show();
    }

    private void openGallery() {
        // Single-select picker limited to JPEG and PNG with in-picker capture off. The chosen URI
        // comes back in onActivityResult under REQUEST_PICK_IMAGE.
        Matisse.from(this)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                .showSingleMediaType(true)
                .countable(false)
                .maxSelectable(1)
                .capture(false)
                .captureStrategy(new CaptureStrategy(false, mActivity.getPackageName() + ".file.provider"))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .theme(R.style.Matisse_White)
                .forResult(REQUEST_PICK_IMAGE);

    }

    private void openCamera() {
        // The capture strategy's authority is the package name plus ".file.provider";
        // onActivityResult later reads the photo URI this instance produced.
        mediaStoreCompat = new MediaStoreCompat(mActivity);
        CaptureStrategy captureStrategy = new CaptureStrategy(false, mActivity.getPackageName() + ".file.provider");
        mediaStoreCompat.setCaptureStrategy(captureStrategy);
        mediaStoreCompat.dispatchCaptureIntent(mActivity, REQUEST_CAPTURE_IMAGE);
    }

    /**
     * customView being non-null marks fullscreen video as active; fullscreenContainer and
     * customViewCallback are set and cleared together with it.
     */
    public View customView;
    public FrameLayout fullscreenContainer;
    public WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Shared fill-parent parameters, reused for both the video view inside the container and the
     * container inside the decor view.
     */
    public static final ViewGroup.LayoutParams MATCH_PARENT_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * 显示全屏视图
     */
    private void showFullscreenView(View view, WebChromeClient.CustomViewCallback callback) {
        // A second request while already fullscreen is refused at once by telling the new callback
        // its view is hidden.
        if (customView != null) {
            // 当前已经是全屏幕状态
            callback.onCustomViewHidden();
            return;
        }
        FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
        fullscreenContainer = new FullscreenContainer(this);
        fullscreenContainer.addView(view, MATCH_PARENT_PARAMS);
        decorView.addView(fullscreenContainer, MATCH_PARENT_PARAMS);
        customView = view;
        // Passing false sets FLAG_FULLSCREEN on the window, hiding the status bar while the video
        // fills the decor view.
        setFullscreen(false);
        customViewCallback = callback;
    }

    /**
     * 退出全屏
     */
    private void exitFullscreenView() {
        // Only leaves if showFullscreenView set customView, so customViewCallback is known to be
        // non-null below.
        if (customView == null) {
            // 不在全屏中，直接返回
            return;
        }
        // 退出全屏
        setFullscreen(true);
        FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
        decorView.removeView(fullscreenContainer);
        fullscreenContainer = null;
        customView = null;
        customViewCallback.onCustomViewHidden();
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * 设置WebView是否为全屏
     */
    private void setFullscreen(boolean enabled) {
        // setFlags changes only the bits in the mask, so only FLAG_FULLSCREEN changes. enabled ==
        // false sets it (0 becomes FLAG_FULLSCREEN) and enabled == true clears it.
        int uiOptions = 0;
        if (!enabled) {
            uiOptions = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        getWindow().setFlags(uiOptions, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void notifyGoBack() {
        // Sends "GO_BACK" to the page with empty data and no response handler. canGoBack does this
        // on every back attempt.
        webView.callHtml("GO_BACK", "", null);
    }

    public Map<String,String> closeChatHintView() {

        // Builds the standard internal headers using a stub task with empty callbacks and a null
        // path; only the resulting list is used.
        List<NameValuePair> headers = new InternalHeader().getHeaders(new InternalTask<String>(){

            @Override
            public void onStartRequest() {

            }

            @Override
            public void onEndRequest(List<NameValuePair> value, List<NameValuePair> arg2) {

            }

            @Override
            public void onRequestResult(Reader reader) {

            }

            @Override
            public String getPath() {
                return null;
            }
        });

        Map<String,String> headerMap = new HashMap<>();

        // Keeps only the first header named "p". If there is none, the map is empty and loadUrl
        // adds no extra headers.
        for (NameValuePair header : headers){
            if (StringUtil.isSame("p", header.getName())){
                headerMap.put(header.getName(),header.getValue());
                break;
            }
        }

        return headerMap;

    }
    /**
     * Font streams handed to WebView responses by shouldInterceptRequest. The list grows with
     * every local font served and is closed only in onDestroy.
     */
    public List<InputStream> openStreams = new ArrayList<>();

    /**
     * 初始化WebSettings
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebSettings() {
        // Applies to the whole process rather than to this WebView alone, and lets the full page
        // be drawn instead of only the visible part.
        WebView.enableSlowWholeDocumentDraw();
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        settings.setDisplayZoomControls(false);
        settings.setTextZoom(100);
        // Cached resources are used even when expired, and the network is used only on a cache
        // miss.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setDomStorageEnabled(true);
        settings.setAppCachePath(getCacheDir().getAbsolutePath());
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        // File access is allowed, but scripts loaded from file URLs can't read other file or web
        // origins.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setMediaPlaybackRequiresUserGesture(false);
        // Appends " yuqiao/<versionName>" to the default user agent. For example, version 1.2.0
        // gives "<default UA> yuqiao/1.2.0".
        settings.setUserAgentString(String.format(Locale.CHINA, "%s yuqiao/%s",
                settings.getUserAgentString(), AuthChecker.getVersionName(this)));
        // Network images stay blocked until onPageFinished lifts the block, so text and scripts
        // load first.
        settings.setBlockNetworkImage(true);
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE); // 禁止混合的脚本等主动内容，图片和音视频仍可加载
        }
    }

    @Override
    public boolean onInitData() {
        // Returns false and finishes when the "url" extra is missing or empty, so later hooks
        // never see an empty url.
        url = getIntent().getStringExtra("url");
        url = parseUrl(url);
        LogUtil.e("somao--", " mUrl  " + url);
        title = getIntent().getStringExtra("title");
        htmlTitle = getIntent().getBooleanExtra("html_title", true);
        simpleName = getIntent().getStringExtra("simpleName");

        boolean isClose = getIntent().getBooleanExtra("close",true);

        if (TextUtils.isEmpty(url)) {
            finish();
            return false;
        }

        // Input that isn't a URL is treated as Base64 and decoded with the platform charset. A
        // decode failure is ignored and leaves url unchanged.
        if (!isUrl(url)) {
            try {
                url = new String(Base64.decode(url.getBytes(), Base64.DEFAULT));
            } catch (Exception ignored) {
            }
        }

        // The URL is parsed so its query string can be scanned; a null or empty map skips the
        // scan.
        java.net.URL temp = SchemeRouter.getInstance().parseUrl(url);

        LogUtil.e("zdlog--","temp  " + url);

        Map<String, String> map = SchemeRouter.parseQuery(temp);
        if (map != null && map.size() != 0) {
            Set<String> keys = map.keySet();
            for (String key : keys) {
                if ("righttext".equals(key)) {
                    rightText = map.get(key);
                }

                if ("targeturl".equals(key)) {
                    targetUrl = map.get(key);
                }
            }
        }

        // With the "close" extra absent or true, an identity_auth page sets identityAuth, which
        // makes onDestroy start the login flow and canGoBack apply its special back handling.
        if (url.contains("identity_auth") && isClose){
            identityAuth = true;
        }
        return true;
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public int getContentView() {
        return R.layout.activity_web;
    }

    @Override
    public void onStartLoading() {
        // The loading dialog stays up until page progress reaches 95, where onProgressChanged
        // dismisses it.
        showLoadingDialog();
    }

    @Override
    public void onFindView() {
        topBar = findViewById(R.id.widgets_top_bar);
        webView = findViewById(R.id.web_view);
        progressBar = findViewById(R.id.pgb_webview);
        shareButton = findViewById(R.id.btn_share);
        payLayout = findViewById(R.id.ll_pay);
        payButton = findViewById(R.id.btn_goto_pay);
        priceView = findViewById(R.id.tv_price);
        discountPriceView = findViewById(R.id.tv_discount_price);
        subjectNumView = findViewById(R.id.tv_subject_num);
        historyView = findViewById(R.id.tv_history);
    }

    @Override
    public void onInitView() {
        // Registers for the two onSuccess subscribers below; onDestroy unregisters before the
        // WebView is torn down.
        EventBusHelper.getInstance().register(this);
        if (!TextUtils.isEmpty(title)) {
            topBar.setTitle(title);
        }

        if (StringUtil.isNotEmpty(rightText)) {
            historyView.setVisibility(View.VISIBLE);
            historyView.setText(rightText);
            historyView.setOnClickListener(v -> {
                // Without a login the tap does nothing.
                if (CurrentData.getInstance().isLogin()) {
                    SchemeRouter.getInstance().open(mActivity, targetUrl);
                }
            });
        }
        // Settings are applied here, before onRequestData loads the first page.
        initWebSettings();
    }

    @Override
    public void onSetListener() {
        webView.setWebViewClient(new BridgeWebViewClient(webView) {

            @Override
            public boolean onCustomShouldOverrideUrlLoading(BridgeWebView view, String cUrl) {
                try {
                    if (!cUrl.startsWith("http:") && !cUrl.startsWith("https:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(cUrl));
                        startActivity(intent);
                    } else {
                        /**
                         * 允许加载的域名
                         */
                        if (isAllowedUrl(WebActivity.this, cUrl)) {
                            view.loadUrl(cUrl,closeChatHintView());
                        } else {
                            view.loadUrl(cUrl);
                        }
                    }
                } catch (Exception e) {
                    return false;
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Lifts the image block set in initWebSettings once the page is done, and makes
                // sure automatic image loading is on before the base bridge client runs its own
                // finish handling.
                getWebView(WebActivity.this).getSettings().setBlockNetworkImage(false);
                if (!getWebView(WebActivity.this).getSettings().getLoadsImagesAutomatically()) {
                    getWebView(WebActivity.this).getSettings().setLoadsImagesAutomatically(true);
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every TLS error is cancelled, so a page with a bad certificate does not load.
                if (handler != null) {
                    handler.cancel();
                }
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

                // Only URLs ending exactly in ".ttf" are served locally; "…/num.ttf?v=1" does not
                // match and goes to the network.
                if (request.getUrl().toString().endsWith(".ttf")){
                    Log.d("mylog","这是一个字体资源");

                    try {
                        // Without an application context the database can't be opened, so the
                        // request falls back to the network.
                        if (AppContext.Companion.getContext() == null){
                            return  super.shouldInterceptRequest(view, request);
                        }

                        String urlStr = request.getUrl().toString();

                        Log.d("mylog","urlStr is " + urlStr);
                        String fontName = urlStr.substring(urlStr.lastIndexOf("/") + 1);

                        Log.d("mylog","字体资源的名称是" + fontName);

                        HomeData homeData = HealthDatabase.Companion.getInstance(Objects.requireNonNull(AppContext.Companion.getContext())).homeDao().getHomeByKey(fontName);

                        boolean fileExists = true;

                        String localUrl = homeData.getTopData();

                        if (!TextUtils.isEmpty(localUrl)){
                            File file  = new File(localUrl);
                            // A stale row whose file is gone is deleted, and the request falls
                            // through to the network.
                            if (!file.exists()){
                                HealthDatabase.Companion.getInstance(Objects.requireNonNull(AppContext.Companion.getContext())).homeDao().deleteHomes(homeData);

                                List<String> urls = new ArrayList<>();

                                urls.add(urlStr);

                                fileExists = false;
                            }

                            if (fileExists){

                                Log.d("mylog","找到本地的字体资源了" + file.getAbsolutePath());
                                // The stream must stay open for the WebView to read it, so it is
                                // recorded in openStreams for closing in onDestroy.
                                InputStream inputStream  = new FileInputStream(file.getAbsolutePath());
                                openStreams.add(inputStream);
                                return new WebResourceResponse("application/octet-stream", "utf-8", inputStream);

                            }
                        }
                    }catch (Exception e){
                        LogUtil.e("mylog","Exception is " + e);
                        return  super.shouldInterceptRequest(view, request);
                    }

                    return  super.shouldInterceptRequest(view, request);

                }else {
                    return super.shouldInterceptRequest(view, request);
                }

            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Nullable
            @Override
            public View getVideoLoadingProgressView() {
                // An empty full-size frame is shown while a video buffers.
                FrameLayout frameLayout = new FrameLayout(WebActivity.this);
                frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return frameLayout;
            }

            @Override
            public void onHideCustomView() {
                hideCustomView(WebActivity.this);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress from 95 up hides the loading dialog; it may be called several times.
                if (newProgress >= 95) {
                    dismissProgress(WebActivity.this);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Only applies when htmlTitle is true; otherwise the title from the Intent stays.
                if (isHtmlTitle(WebActivity.this)) {
                    getTopBar(WebActivity.this).setTitle(title);
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                showCustomView(WebActivity.this, view, callback);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // A chooser still waiting is answered with null before the new one is stored, so
                // only one callback is pending at a time. Returning true means this activity will
                // deliver the result.
                if (getFilePathCallback(WebActivity.this) != null) {
                    getFilePathCallback(WebActivity.this).onReceiveValue(null);
                }
                setFilePathCallback(WebActivity.this, filePathCallback);
                WebActivity.openFileChooser(WebActivity.this);
                return true;
            }
        });

        registerJsHandlers();
    }

    public static ValueCallback getFilePathCallback(WebActivity webActivity) {
        return webActivity.filePathCallback;
    }

    /**
     * 获取分享图片
     *
     * @param bean 分享实体
     */
    private void downloadShareImage(ScaleShareBean bean) {
        // Downloads the share picture into the fixed file scale_temp.jpg under the app's external
        // "cache" directory, overwriting any earlier download. A result code of 1 counts as
        // success and opens the image share dialog on the main thread; anything else shows a
        // toast.
        final String fileUrl = bean.getSharePic();
        final File file = new File(getExternalFilesDir("cache"), "scale_temp.jpg");
        OssDownloadTask fileInternalTask = new OssDownloadTask(fileUrl, file);
        disposables.add(HttpTool.just(null, fileInternalTask, new OnProgressListener() {
            @Override
            public void onProgressChanged(long increase) {

            }

            @Override
            public void onFinish() {

            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.data().getResult() == 1) {
                        Bitmap bitmap = BitmapUtils.decode(file.getAbsolutePath());
                        new ShareImageDialog(this, R.style.DialogBottom, fileUrl, bitmap, file.getAbsolutePath(),
                                bean.getShareInfo(), bean.getScaleId() + "", bean.getTitle()).show();
                    } else {
                        UIToast.show(this, "下载失败");
                    }
                }, Throwable::printStackTrace));
    }

    /**
     * Registers the named handlers the page calls through the bridge. data is the page's JSON
     * string and function sends a reply back.
     */
    private void registerJsHandlers() {
        // Opens whatever scheme the page sends through SchemeRouter; no domain check is made here.
        webView.registerHandler("LAUNCH_NATIVE", (data, extra, function) -> SchemeRouter.getInstance().open(WebActivity.this, data));
        webView.registerHandler("GET_HEADER", (data, extra, function) -> {
            // The check uses the page currently shown, not the start URL. A disallowed host gets a
            // null reply.
            if (!isAllowDomain(webView.getUrl())) {
                function.onCallBack(null);
                return;
            }
            List<NameValuePair> nameValuePairs = new InternalHeader().getHeaders(new WebHeaderProvider(WebActivity.this));
            function.onCallBack(GsonUtil.createGson().toJson(nameValuePairs));
        });
        webView.registerHandler("GET_USERINFO", (data, extra, function) -> {
            // Needs both a login and an allowed host; otherwise the reply is null.
            if (!CurrentData.getInstance().isLogin() || !isAllowDomain(webView.getUrl())) {
                function.onCallBack(null);
                return;
            }

            MemberBean memberBean = CurrentData.user().getMemberBean();

            String json = GsonUtil.createGson().toJson(memberBean);

            if (StringUtil.isNotEmpty(json)){
                // Splices the device id and session id in before the last closing brace. For
                // example {"name":"a"} becomes {"name":"a","did":"<device id>","sid":"<sid>"}.
                json = json.substring(0, json.lastIndexOf("}")) + ",\"did\":\""+ DeviceBean.getInstance().getDeviceId() + "\",\"sid\":\"" + Sid.getSid() + "\"}";
                Log.d("mylog","h5 sid is " + json);
            }

            function.onCallBack(json);
        });
        /**
         * 显示扫码测试按钮
         */
        webView.registerHandler("SHOW_SCALE_BTN", (data, extra, function) -> {
            // Fills the bottom pay bar from a JSBean. discountStatus 1 shows the discount price
            // with the struck-through original price, 2 shows limited-time free with the original
            // struck through. Any other status shows the plain price, or free when the price is at
            // most 0 or payType is 0.
            Type type = new JsBeanTypeToken(WebActivity.this).getType();
            final JSBean jsBean = GsonUtil.createGson().fromJson(data, type);
            payLayout.setVisibility(View.VISIBLE);
            AuthChecker.setPriceFont(WebActivity.this, priceView);
            switch (jsBean.getInfo().getDiscountStatus()) {
                case 1:
                    priceView.setText("¥" + DecimalFormatUtil.getDoubleData(jsBean.getInfo().getDiscountPrice(), false));
                    discountPriceView.setText("¥" + DecimalFormatUtil.getDoubleData(jsBean.getInfo().getPrice(), false));
                    // setFlags replaces all of the paint's flags with strike-through only.
                    discountPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 删除中划线
                    discountPriceView.setVisibility(View.VISIBLE);
                    if (jsBean.getInfo().getDiscountPrice()!=1 && jsBean.getInfo().getDiscountPrice() !=2){
                    }
                    break;
                case 2:
                    priceView.setText("限时免费");
                    discountPriceView.setText("¥" + DecimalFormatUtil.getDoubleData(jsBean.getInfo().getPrice(), false));
                    discountPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 删除中划线
                    discountPriceView.setVisibility(View.VISIBLE);
                    break;
                default:
                    discountPriceView.setVisibility(View.GONE);
                    if (jsBean.getInfo().getPrice() <= 0 || jsBean.getInfo().getPayType() == 0) {
                        priceView.setText("免费");
                    } else {
                        priceView.setText("¥" + DecimalFormatUtil.getDoubleData(jsBean.getInfo().getPrice(), false));
                        if (jsBean.getInfo().getPrice() == 2) {

                        } else if (jsBean.getInfo().getPrice() == 1) {

                        }
                    }
                    break;
            }
            // Counts below 10000 are shown as they are. Larger ones are divided by 10000 and
            // formatted with one decimal plus the 万 suffix: 12345 gives 1.2345, shown as "1.2万",
            // and 125000 gives "12.5万".
            if (jsBean.getInfo().getTestNum() < 10000) {
                String tN = String.valueOf(jsBean.getInfo().getTestNum());
                subjectNumView.setText(String.format("%s道精选问题・%s人进行测试",
                        jsBean.getInfo().getScaleSubjectNum(), tN));
            } else {
                DecimalFormat df = new DecimalFormat("###,###.0万");
                float fl = jsBean.getInfo().getTestNum() / 10000f;
                String tN = df.format(fl);
                subjectNumView.setText(String.format("%s道精选问题・%s人进行测试",
                        jsBean.getInfo().getScaleSubjectNum(), tN));
            }
            // Status 1 shows the buy button, statuses 2 and 3 show the test button bound to this
            // bean, and 4 hides the bar. Other values leave the button as it was.
            switch (jsBean.getStatus()) {
                case 1:
                    payButton.setText("立即购买");
                    payButton.setOnClickListener(new WebClickNoop(WebActivity.this));
                    break;
                case 2:
                case 3:
                    payButton.setText("立即测试");
                    payButton.setOnClickListener(new JsBridgeClickListener(WebActivity.this, jsBean));
                    break;
                case 4:
                    payLayout.setVisibility(View.GONE);
                    break;
            }
        });
        /**
         * 分享扫码测评信息
         */
        webView.registerHandler("GET_SHARE_INFO", (data, extra, function) -> {
            // The share picture is downloaded only when present. The share button's listener is
            // replaced on every call, so the latest share info wins.
            Type type = new ScaleShareTypeToken(WebActivity.this).getType();
            final ScaleShareBean shareBean = GsonUtil.createGson().fromJson(data, type);
            if (StringUtil.isNotEmpty(shareBean.getSharePic())){
                downloadShareImage(shareBean);
            }
            shareButton.setOnClickListener(view -> {
                ShareDialog shareDialog = new ShareDialog(WebActivity.this, WebActivity.this,
                        R.style.DialogBottom, shareBean.getShareInfo(), "2",
                        "测评", shareBean.getScaleId() + "", shareBean.getTitle());
                shareDialog.show();
            });
        });
        /**
         * 跳转到IM界面
         */
        webView.registerHandler("GO_IM", (data, extra, function) -> {
            Type type = new ScaleToImTypeToken(WebActivity.this).getType();
            ScaleToImBean scaleToImBean = GsonUtil.createGson().fromJson(data, type);
            // Opens the chat screen with mode 1 and the value the page supplied.
            ChatActivity.startWithDBean(WebActivity.this, 1, scaleToImBean.getD());
        });
        /**
         * 是否显示扫码测试分享按钮
         */
        webView.registerHandler("SHARE_BTN_SHOW", (data, extra, function) -> {
            // Reuses the ScaleToImBean shape only for its isShow flag to toggle the share button.
            Type type = new ScaleToImTypeToken(WebActivity.this).getType();
            ScaleToImBean scaleToImBean = GsonUtil.createGson().fromJson(data, type);
            shareButton.setVisibility(scaleToImBean.isShow() ? View.VISIBLE : View.GONE);
        });
        webView.registerHandler("SCALE_RESULT_HISTORY", (data, extra, function) -> {
            // Toggles historyView the same way and replaces the click listener set from rightText
            // in onInitView.
            Type type = new ScaleToImTypeToken(WebActivity.this).getType();
            ScaleToImBean scaleToImBean = GsonUtil.createGson().fromJson(data,type);
            historyView.setVisibility(scaleToImBean.isShow() ? View.VISIBLE : View.GONE);
            historyView.setOnClickListener(new ScaleSchemeClickListener(WebActivity.this, scaleToImBean));
        });
        /**
         * http请求
         */
        webView.registerHandler("HTTP_POST", (data, extra, function) -> {
            // Host check as in GET_HEADER. Each page-supplied parameter is added to the task, and
            // WebRequestCallback relays the response to the page function.
            if (!isAllowDomain(webView.getUrl())) {
                function.onCallBack(null);
                return;
            }
            Type type = new WebRequestTypeToken(WebActivity.this).getType();
            final WebRequestEntity webRequestEntity = GsonUtil.createGson().fromJson(data, type);
            InternalTask<String> internalTask = new WebRequestTask(WebActivity.this, webRequestEntity);
            for (WebRequestEntity.Parmart parmart : webRequestEntity.getParameters()) {
                internalTask.addParams(parmart.getKey(), parmart.getValue());
            }
            disposables.add(HttpTool.start(internalTask, new WebRequestCallback(WebActivity.this, function)));
        });

        // 确认处方底部按钮，返回结果并关闭页面
        webView.registerHandler("GET_CONFIRM_PRECEPT_BOTTOM", (data, extra, function) -> {
            LogUtil.e("zdlog--","GET_CONFIRM_PRECEPT_BOTTOM  " + data);

            Type type = new ConfirmPreceptTypeToken(WebActivity.this).getType();
            final ConfirmPreceptH5Bean bean = GsonUtil.createGson().fromJson(data, type);

            // Writes the page's values onto the Intent that started this activity and returns it
            // as the result.
            Intent intent = getIntent();
            intent.putExtra("prescriptionId",bean.getPrescriptionId());
            intent.putExtra("scheme",bean.getScheme());
            intent.putExtra("type",bean.getButtonIndex());
            intent.putExtra("orderId",bean.getOrderId()); // 订单号ID

            // A buttonIndex of -1 also opens the add-prescription screen, with the order id parsed
            // as a long, or 0 when the page sent none.
            if(bean.getButtonIndex() == -1){
               if (StringUtil.isNotEmpty(bean.getOrderId()))
               {
                  AddOnlinePrescriptionActivity.Companion.launch(this,Long.valueOf(bean.getOrderId()),bean.getPrescriptionId(),false);
               }else {
                   AddOnlinePrescriptionActivity.Companion.launch(this,0L,bean.getPrescriptionId(),false);
               }
            }

            // The result is set before onBackPressed so it is in place when the page closes.
            setResult(RESULT_OK,intent);
            onBackPressed();
        });

        // 关闭Web页面
        webView.registerHandler("GET_CLOSE_WEB", (data, extra, function) ->{
            // Returns RESULT_OK with no data, then goes back.
            setResult(RESULT_OK);
            onBackPressed();
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results arriving with no pending chooser are ignored, including crop and capture
        // results.
        if (this.filePathCallback == null) {
            return;
        }

        // A cancelled or failed result answers null and clears the callback. The branches below
        // all need RESULT_OK, so none of them runs after this.
        if (resultCode != RESULT_OK) {
            if (this.filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
        }

        if (requestCode == REQUEST_PICK_IMAGE) { // 相册选取图片
            if (resultCode == RESULT_OK && data != null) {
                List<Uri> list = Matisse.obtainResult(data);
                // Matisse returns at most one URI here because of maxSelectable(1); the list is
                // passed on as an array.
                this.filePathCallback.onReceiveValue(list.toArray(new Uri[list.size()]));
                filePathCallback = null;
            }
        } else if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            if (data != null) {
                if (filePathCallback != null) {
                    Uri resultUri = UCrop.getOutput(data);
                    this.filePathCallback.onReceiveValue(new Uri[]{resultUri});
                    filePathCallback = null;
                }
            }
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CAPTURE_IMAGE) {
            // The camera result carries no data, so the URI comes from the MediaStoreCompat
            // created in openCamera.
            Uri uri = mediaStoreCompat.getCurrentPhotoUri();
            this.filePathCallback.onReceiveValue(new Uri[]{uri});
            filePathCallback = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS) {
            // Both requested permissions must come back granted in a two-element result. Any other
            // length, for example an empty array from an interrupted request, counts as refused.
            boolean isAllAllow = true;
            if (grantResults.length == 2) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    isAllAllow = false;
                }
            } else {
                isAllAllow = false;
            }
            // On success the picker dialog opens again, which now passes its permission check. On
            // refusal the page's pending chooser is answered with null.
            if (isAllAllow) {
                showPickerDialog();
            } else {
                // 不允许权限，无法提交证件
                UIToast.show(this, "提交证件需要此授权");
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
            }
        }
    }

    /**
     * Black full-screen host for the video view. onTouchEvent returns true so touches the video
     * doesn't handle stop here and never reach the page beneath.
     */
    public static class FullscreenContainer extends FrameLayout {

        public FullscreenContainer(@NonNull Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return true;
        }
    }

    private boolean isAllowDomain(String cUrl) {
        try {
            // A URL with no host, such as a relative path, is refused. A null URL or missing
            // remote config throws and also ends in false.
            String host = Uri.parse(cUrl).getHost();
            if (host == null) {
                return false;
            }
            host = host.toLowerCase(Locale.ROOT);
            for (String url : CurrentData.remoteConfig().get().getSetting().getAllowDomains()) {
                // Leading dots are dropped, as in DataStatisticsFragment.isAllowedHost.
                String domain = url.trim().replaceFirst("^\\.+", "").toLowerCase(Locale.ROOT);
                // Matches the host exactly or as a subdomain. With "example.com" in the list,
                // "api.example.com" passes but "badexample.com" does not, because the "." prefix
                // is required. Entries that end up empty are skipped.
                if (!domain.isEmpty() && (host.equals(domain) || host.endsWith("." + domain))) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onRequestData() {
        // Also reached again from the 10010 event to reload the start URL.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        /**
         * 允许加载的域名
         */
        if (isAllowDomain(url)) {
            webView.loadUrl(url,closeChatHintView());
        }else {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The WebView resumes after the activity does and is paused before it, so page work stops
        // whenever the activity is not in front.
        webView.onResume();
    }

    @Override
    public void onPause() {
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unregistered first so no event can finish or reload the activity while the WebView is
        // being destroyed.
        EventBusHelper.getInstance().unregister(this);
        webView.destroy();

        // Closes every font stream handed out by shouldInterceptRequest; a close failure is only
        // printed, and the loop goes on.
        for (int i = 0; i < openStreams.size(); i++){
            if (openStreams.get(i) != null){
                try {
                    openStreams.get(i).close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Leaving an identity_auth page starts the login flow through LoginRouter with 1 and no
        // extra data.
        if (identityAuth){
            LoginRouter.INSTANCE.dispatchLogin(this,1,null);
        }

        super.onDestroy();

    }

    private void uploadImage(Uri uri) {

        // A null URI shows a toast and skips the upload, so the page gets no OPEN_CAMERA reply in
        // that case.
        if (uri == null){
            UIToast.show(this, "请选择图片");
            return;
        }

        showLoadingDialog();

        // Uploads the file at the URI's path. The link URL of the result is sent to the page as
        // the "OPEN_CAMERA" reply, and null is sent on failure. onWillComplete hides the loading
        // dialog either way.
        disposables.add(HttpTool.just(null, new InternalUploadTask("40000", new File(uri.getPath())), null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultSubscribe(new Response<OssBean>() {
                            @Override
                            public void onSuccess(OssBean data) {
                                getWebView(WebActivity.this).callBack("OPEN_CAMERA", data.getLinkUrl());
                            }

                            @Override
                            public void onWillComplete(int code) {
                                dismissLoading(WebActivity.this);
                            }

                            @Override
                            public void onFailure(int code, String message) {
                                UIToast.show(WebActivity.this, message);
                                getWebView(WebActivity.this).callBack("OPEN_CAMERA", null);
                            }
                        }),
                        Throwable::printStackTrace));
    }

    private String getMimeType(String cUrl) {
        String parsedMimeType = null;
        // The extension is taken with the query and fragment removed, so "a/font.woff2?x=1" gives
        // "woff2" and "application/font-woff2". Unlisted extensions use MimeTypeMap, which may
        // return null.
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(cUrl);
        if (fileExtension != null) {
            switch (fileExtension) {
                case "js":
                    return "text/javascript";
                case "woff":
                    return "application/font-woff";
                case "woff2":
                    return "application/font-woff2";
                case "ttf":
                    return "application/x-font-ttf";
                case "eot":
                    return "application/vnd.ms-fontobject";
                case "svg":
                    return "image/svg+xml";
            }
            parsedMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
        }
        return parsedMimeType;
    }

    private void saveBitmap(Bitmap bitmap) {
        // Without write and read storage permission this requests both with code 12 and returns
        // without saving. onRequestPermissionsResult handles only REQUEST_PERMISSIONS, so nothing
        // retries the save.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        }, 12);

                return;
            }
        }
        // Saves under a folder at the external storage root. Only that one directory level is
        // created, and the file name is the formatted current time plus ".jpg".
        File appDir = new File(Environment.getExternalStorageDirectory(), "愈桥");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName = TimeUtils.format(System.currentTimeMillis()) + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // JPEG quality 100. An IOException is only printed, and the media scan broadcast is
            // still sent.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 通知系统相册更新
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file)));
    }

    @Override
    public void onClick(View v) {
        // Only the back button's id is handled. Web history is popped first, and the activity
        // closes when there is none.
        if (v.getId() == com.zendemex.doctor.health_ui.R.id.btn_back) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
    }

    /**
     * Set in onInitData for identity_auth start URLs; read by onDestroy.
     */
    public boolean identityAuth = false;

    @Override
    public boolean canGoBack() {
        super.canGoBack();
        // The page is told about every back attempt, before any check.
        notifyGoBack();

        // Uses the start url, not the page currently shown. An identity_auth flow with history
        // goes back one page and returns false along with a hint that a further back press logs
        // out. Everything else returns true.
        if (webView.canGoBack() && url.contains("identity_auth")){
            webView.goBack();
            UIToast.show(this, "再次返回退出登录");
            return false;
        }

        return true;
    }

    /**
     * Sets only url, title and html_title. "close" and "simpleName" stay unset, so close defaults
     * to true in onInitData.
     */
    public static void start(Context context, String url, String title, boolean isHtmlTitle) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("html_title", isHtmlTitle);
        context.startActivity(intent);
    }

    /**
     * 收到事件后关闭页面
     *
     * @param event 广播实体
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSuccess(EventHelper event) {
        // Any posted EventHelper closes this page, whatever its contents.
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSuccess(EventBusBean eventBusBean) {
        // Type 10010 with object "2" reloads the start URL. The && means object is cast to String
        // only for type 10010, and any other object type there throws.
        if (eventBusBean.type == 10010 && ((String)eventBusBean.object).equals("2")){
            onRequestData();
        }
    }

}
