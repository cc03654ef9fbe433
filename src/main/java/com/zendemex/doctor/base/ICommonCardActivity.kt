/*
 * Base activity for paginated card lists that loads pages over HTTP and hands them to subclass
 * hooks. onCreate turns the originUrl extra's query parameters, minus pageType and originUrl, into
 * mCommonParams, then calls initConfig before super.onCreate so subclasses can set mPath and
 * mJsonTypeToken first. Pull-to-refresh, load-more, onRequestData and retry taps all go through
 * requestData. requestData builds a FormTask with the cursor, common and subclass params and runs
 * it through doHttpTaskByPage. The response updates mHasMore, mCursor and the header (title plus
 * refresh/load-more switches), then reaches either onLoadDataSuccess or the empty and failure
 * views, while mLoading blocks overlapping gesture-driven requests.
 */
package com.zendemex.doctor.base

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.aliyun.player.alivcplayerexpand.util.ToastUtils
import com.dubmic.basic.bean.ResponseBean
import com.dubmic.basic.http.HttpTool
import com.dubmic.basic.http.Response
import com.dubmic.basic.http.internal.InternalTask
import com.dubmic.basic.log.Log
import com.dubmic.basic.view.UIToast
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.scwang.smart.refresh.layout.util.SmartUtil
import com.zendemex.base.BaseApplication
import com.zendemex.base.base.ICommonViewTypeRecycleAdapter
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.base.bean.CommonHeadInfo
import com.zendemex.base.bean.CommonPageBean
import app.config.AppConfig
import com.zendemex.base.share.ShareDialog
import com.zendemex.base.net.NetworkType
import com.zendemex.base.network.FormTask
import app.consult.prefs.LogUtil
import com.zendemex.base.view.AutoClearAnimationFrameLayout
import com.zendemex.base.widgets.TopNavigationWidgets
import com.zendemex.doctor.MyApplication
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.FunItem
import com.zendemex.doctor.handler.GlobalHandler
import app.image.DebugImageListener
import app.card.factory.GsonUtils
import app.card.factory.SchemeRouter as SchemeUtil
import com.zendemex.doctor.widget.MusicEmptyView
import java.io.Reader
import java.lang.reflect.Type

/**
 * T is the item type of each page; subclasses must implement initConfig, which supplies the
 * request configuration, and onLoadDataSuccess, which receives each non-empty page.
 */
abstract class ICommonCardActivity<T> : IActivity() {
    /**
     * onCreate resets this to empty before initConfig runs; while it stays empty, requestData
     * stops the animation and finishes the refresh or load-more without sending anything.
     */
    protected var mPath = ""

    /**
     * createTask passes this to Gson to parse the whole response body, and the result is typed as
     * ResponseBean, so the token has to resolve to that shape.
     */
    protected var mJsonTypeToken: Type? = null

    protected var mAdapter: ICommonViewTypeRecycleAdapter<T>? = null

    protected var mToolBar: TopNavigationWidgets? = null

    /**
     * Read from the "containerId" intent extra and used only by getEmptyContent.
     */
    private var mContainerId: String? = null

    /**
     * Lazy, so the handler is built on first use with the main looper; it carries the 2000 ms
     * retries of setCanLoadMore and setCanRefresh and is cleared in onDestroy.
     */
    protected val mHandler by lazy { GlobalHandler<ICommonCardActivity<T>>(mainLooper, this) }

    protected var mHeadInfo: CommonHeadInfo? = null

    /**
     * Set just before a request is built and cleared in onSuccess, onFailure or the empty-path
     * early return; while true, refresh and load-more gestures send nothing.
     */
    private var mLoading: Boolean = false

    /**
     * Makes the anim_view loading animation start only on the first first-page request; afterwards
     * only clickOpen retries start it.
     */
    private var mFirstTimeOpen = true

    /**
     * Holds the kind of the request in flight; the response callbacks read it to choose first-page
     * handling and finishRefresh over finishLoadMore.
     */
    private var mFirstPage = true

    /**
     * Cleared for first-page requests, sent as "cursor" when non-null, and replaced from every
     * non-empty response page.
     */
    protected var mCursor: Long? = null

    /**
     * Last value given to setCanLoadMore; a first-page success re-enables load-more from it after
     * onLoadMore switched it off at the last page.
     */
    private var mOutEnabledLoadMore = false

    /**
     * Last value given to setCanRefresh; the delayed retry re-reads it, so only the latest setting
     * is applied.
     */
    private var mOutEnabledRefresh = false

    /**
     * Copied from each response's getHasMore; once false, isLastPage is true and load-more
     * gestures disable the footer instead of requesting.
     */
    private var mHasMore = true

    companion object {
        const val ORIGIN_URL_KEY = "originUrl"
        const val APP_BUSINESS_ID_KEY = "appBusinessId"
        const val PAGE_TYPE_KEY = "pageType"
    }

    private var mOriginScheme: String? = null

    /**
     * Starts as the appBusinessId intent extra and is overwritten if the originUrl query also has
     * an appBusinessId parameter.
     */
    protected var mAppBusinessId: String? = null

    /**
     * Added to every request by addParamsByPage and readable through getValueFromCacheMap.
     */
    protected var mCommonParams: Map<String, String>? = null

    abstract fun initConfig()

    /**
     * Called on every request that passes the network check, before the cursor is reset.
     */
    open fun doSelfTaskOnRefresh() {}

    override fun initView() {
        mToolBar = findViewById(com.zendemex.doctor.health_ui.R.id.toolbar)
        // Both callbacks funnel into requestData: onRefresh asks for the first page, and
        // onLoadMore asks for the next page unless loading or at the last page.
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // No request will end this gesture, so the footer has to be finished here or it
                // keeps spinning.
                if (mLoading) {// 加载中
                    refreshLayout.finishLoadMore()
                    return
                }
                if (isLastPage()) {
                    refreshLayout.finishLoadMore()// 加载完成广播
                    refreshLayout.setEnableLoadMore(false)// 禁用上拉加载更多功能
                    mAdapter?.let {
                        // At the last page, an adapter showing an error gets its footer back, but
                        // only when mOutNeedFooter allows it.
                        if (it.isShowError() && mOutNeedFooter) {
                            // 加载失败
                            it.setShowFooter(true)
                            it.notifyDataSetChanged()
                        }
                    }
                    return
                }
                requestData(false)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                if (mLoading) {// 加载中
                    Log.d("mylog", "onRefresh ---  mLoading is --- $mLoading")
                    return
                }
                requestData(true)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // Everything read from the intent is set before initConfig, and initConfig runs before
        // super.onCreate, so subclass configuration is in place for whatever the base onCreate
        // starts.
        mContainerId = intent.getStringExtra("containerId")

        mPath = ""
        mOriginScheme = intent.getStringExtra(ORIGIN_URL_KEY)
        mAppBusinessId=intent.getStringExtra(APP_BUSINESS_ID_KEY)
        mOriginScheme?.let {
            // The literal text "null" is treated the same as no originUrl.
            if (it != "null" && it.isNotEmpty()) {
                val uri = SchemeUtil.getInstance().parseUrl(it)
                val params = SchemeUtil.parseQuery(uri)
                // Example: a query of pageType=a&appBusinessId=7&tag=b leaves {appBusinessId=7,
                // tag=b} in mCommonParams and sets mAppBusinessId to "7".
                var cacheParams = params.filter { items -> items.key != PAGE_TYPE_KEY }
                cacheParams = cacheParams.filter { items -> items.key != ORIGIN_URL_KEY}
                mCommonParams = cacheParams
                cacheParams.forEach { entry ->
                    if(entry.key == APP_BUSINESS_ID_KEY){
                        mAppBusinessId=entry.value
                    }
                    LogUtil.e("mylog", "params key is ${entry.key}  value is ${entry.value}")
                }
            }
        }
        initConfig()
        super.onCreate(savedInstanceState)
    }

    override fun initLayout(): Int {
        return R.layout.activity_base_common_list
    }

    open fun getEmptyContent(): String {
        return if (!mContainerId.isNullOrEmpty() && mContainerId != "null") {
            "暂无数据"
        } else {
            "暂无数据"
        }
    }

    override fun onDestroy() {
        // Drops pending setCanLoadMore and setCanRefresh retries so they cannot touch views after
        // destruction.
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * The base loading entry point always starts from the first page.
     */
    override fun onRequestData() {
        requestData(true)
    }


    /**
     * The anonymous task reads mPath when it is asked for its path, and it stores the Gson result
     * in responseBean for HttpTool to deliver as a CommonPageBean.
     */
    private fun createTask(): FormTask<*> {
        return object : FormTask<CommonPageBean<T>?>() {
            private val gson: Gson
                get() = InternalTask.gson

            override fun getPath(): String {
                return this@ICommonCardActivity.mPath
            }

            override fun onRequestResult(reader: Reader) {
                this.responseBean = gson.fromJson<ResponseBean<*>>(reader, mJsonTypeToken)
                LogUtil.e("somao--", "   $responseBean")
            }
        }
    }

    /**
     * A subclass that returns true from outDealFailure shows its own state; otherwise an empty
     * view appears whose tap reloads the first page with the animation.
     */
    fun addEmptyView() {
        if (outDealFailure()) {
            return
        }
        val empty = MusicEmptyView(this@ICommonCardActivity)
                .setContent(getEmptyContent()) {
                    requestData(true, true)
                }
        findViewById<AutoClearAnimationFrameLayout>(R.id.anim_view)?.let {
            it.showView(empty)
        }
    }

    /**
     * Flow: network check, then record the page kind, reset the cursor and lock mLoading, then the
     * path check, params and the HTTP call; each early exit finishes the matching refresh or
     * load-more.
     */
    protected fun requestData(firstPage: Boolean, clickOpen: Boolean = false) {
        val networkType = NetworkType.getNetworkType(MyApplication.getAppInstance())
        // A network type of 0 is treated as offline, and no request is sent. The requested page
        // kind decides whether refresh or load-more is finished.
        if (networkType == 0) {
            UIToast.show(applicationContext, "网络连接异常")
            if (firstPage) {
                findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
            } else {
                findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()
            }
            onNetWorkError()
            return
        }
        // Stored before any async work so this request's callbacks see its page kind.
        this@ICommonCardActivity.mFirstPage = firstPage
        doSelfTaskOnRefresh()
        if (firstPage) {
            // Without a cursor the server receives no "cursor" param, so the list starts over.
            mCursor = null
        }
        mLoading = true

        // Example: on the first open, firstPage and mFirstTimeOpen are both true, so the animation
        // runs; later pulls skip it, while retry taps pass clickOpen true and run it again.
        if ((firstPage && mFirstTimeOpen) || clickOpen) {
            findViewById<AutoClearAnimationFrameLayout>(R.id.anim_view)?.start()
            mFirstTimeOpen = false
        }
        if (mPath.isEmpty()) {
            findViewById<AutoClearAnimationFrameLayout>(R.id.anim_view)?.stop()
            Log.d("mylog", "path is null")
            // No callback will clear the lock on this path, so it is released here.
            mLoading = false
            if (firstPage) {
                findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
            } else {
                findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()
            }
            return
        }
        // createTask always builds a FormTask<CommonPageBean<T>?>, so this unchecked cast matches
        // it.
        val task = createTask() as FormTask<CommonPageBean<T>?>

        addParamsByPage(task)
        doHttpTaskByPage(task)
    }

    /**
     * If the adapter already shows an error, only a toast appears; otherwise the animation stops
     * and an error view is shown whose retry clears the adapter and reloads the first page.
     */
    open fun onNetWorkError() {
        val adapter = this@ICommonCardActivity.mAdapter
        if (adapter != null && adapter.isShowError()) {
            ToastUtils.show(BaseApplication.instance, "网络连接失败，请重试")
        } else {
            findViewById<AutoClearAnimationFrameLayout>(R.id.anim_view)?.stop()
            findViewById<AutoClearAnimationFrameLayout>(R.id.anim_view)?.showError {
                this@ICommonCardActivity.mAdapter?.clear()
                requestData(true, true)
            }
        }
    }

    /**
     * Params go in this order: cursor, then the originUrl params, then whatever the subclass adds
     * in addParams.
     */
    private fun addParamsByPage(formTask: FormTask<*>?) {
        if (formTask != null) {
            if (mCursor != null) {
                formTask.addParams("cursor", mCursor.toString())
            }
            mCommonParams?.forEach {
                formTask.addParams(it.key, it.value)
            }
            addParams(formTask)
        }
    }

    /**
     * Only mHasMore from the latest response decides this.
     */
    private fun isLastPage(): Boolean {
        return !mHasMore
    }

    /**
     * 过滤掉卡片类型嘿嘿
     */
    protected fun filterList(list: List<CommonCardBean<Any>>): List<CommonCardBean<Any>> {
        // Drops CODE_106 cards and cards with nothing to show. Example: an item of [] or an empty
        // map is dropped, an item of null is kept only with a singleItem, and any other non-null
        // item is kept.
        var localData = list.filter { it.cardType != AppConfig.StatusCodes.CODE_106 }
        localData = localData.filter {
            val items = it.item
            if (it.item != null) {
                when (items) {
                    is List<*> -> {
                        // 针对list协议返回为空；过滤不处理
                        items.isNotEmpty()
                    }
                    is Map<*, *> -> {
                        // 针对map协议返回为空；过滤不处理
                        items.isNotEmpty()
                    }
                    else -> {
                        true
                    }
                }
            } else {
                it.singleItem != null
            }
        }
        return localData
    }

    /**
     * A first-page failure with code -1 shows the retry view. Any other failure toasts its
     * message, and when the message is empty or "null" it shows the retry view instead;
     * outDealFailure can suppress the view in both paths.
     */
    open fun onLoadDataFailure(code: Int, msg: String?) {
        if (mFirstPage && code == -1) {
            if (outDealFailure()) return
            val empty = MusicEmptyView(this@ICommonCardActivity)
                    .setContent("服务器离家出走了，\n点击重试") {
                        requestData(true, true)
                    }
            findViewById<AutoClearAnimationFrameLayout>(R.id.anim_view)?.let {
                it.showView(empty)
            }
        } else {
            Log.d("mylog", "失败-------------   $msg")
            if (msg.isNullOrEmpty() || msg == "null") {
            } else {
                ToastUtils.show(BaseApplication.instance, msg)
            }
            if (msg.isNullOrEmpty() || msg == "null") {
                Log.d("mylog", "失败--------null-----  ${outDealFailure()}")
                if (outDealFailure()) return
                Log.d("mylog", "失败--------添加view")
                val empty = MusicEmptyView(this@ICommonCardActivity)
                        .setContent("服务器离家出走了，\n点击重试") {
                            requestData(true, true)
                        }
                findViewById<AutoClearAnimationFrameLayout>(R.id.anim_view)?.let {
                    it.showView(empty)
                }
            }
        }
    }

    open fun outDealFailure(): Boolean {
        return false
    }

    abstract fun onLoadDataSuccess(list: List<T>, info: CommonHeadInfo?)

    /**
     * Open so subclasses can run the task differently; the returned handle is kept in disposables.
     */
    open fun doHttpTaskByPage(task: FormTask<CommonPageBean<T>?>) {
        disposables.add(HttpTool.start(task, object : Response<CommonPageBean<T>?> {
            override fun onSuccess(responseValue: CommonPageBean<T>?) {
                // The lock is released first so the early returns below still free it.
                mLoading = false
                Log.d("mylog", "onSuccess-------------------")
                if (responseValue == null) {
                    onLoadDataFailure(-1, "空数据")
                    return
                }
                // Updated before the data check, so an empty page with hasMore false still marks
                // the last page.
                mHasMore = responseValue.getHasMore()
                if (mFirstPage) {
                    // For the first page, the footer is hidden and load-more is re-enabled if the
                    // last setCanLoadMore call asked for it.
                    mAdapter?.setShowFooter(false)
                    if (mOutEnabledLoadMore) {
                        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(true)
                    }
                    // The header is applied before the emptiness check, so the title and gesture
                    // switches update even for an empty page.
                    if (responseValue.headInfo != null) {
                        setHeader(responseValue.headInfo!!)
                    }
                    val list = responseValue.data
                    if (list == null || list.isEmpty()) {
                        // An empty string with code -1 takes the first-page branch of
                        // onLoadDataFailure, then the empty view is added; the cursor stays null.
                        onLoadDataFailure(-1, "")
                        addEmptyView()
                        return
                    }
                    mCursor = responseValue.cursor
                    onLoadDataSuccess(list, responseValue.headInfo)
                } else {
                    // An empty later page reports code -1 with a non-empty message, which only
                    // toasts, and the cursor is left unchanged.
                    val list = responseValue.data
                    if (list == null || list.isEmpty()) {
                        onLoadDataFailure(-1, "空数据")
                    } else {
                        mCursor = responseValue.cursor
                        Log.d("mylog", "secondPage cursor is $mCursor")
                        onLoadDataSuccess(list, responseValue.headInfo)
                    }
                }
            }

            override fun onFailure(code: Int, msg: String) {
                Log.d("mylog", "onFailure-------------------")
                mLoading = false
                onLoadDataFailure(code, msg)
            }

            override fun onWillComplete(code: Int) {
                // Chooses by page kind which gesture to finish; the first-load animation is
                // stopped only for first pages.
                if (mFirstPage) {
                    findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
                    findViewById<AutoClearAnimationFrameLayout>(R.id.anim_view)?.stop()
                } else {
                    findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()
                }
            }
        }))
    }

    fun setLocalTitle(title: String?) {
        // Null, empty or "null" titles leave the toolbar title as it is.
        if (!title.isNullOrEmpty() && title != "null") {
            findViewById<TopNavigationWidgets>(R.id.toolbar).setTitleAndBold(title, true)
        }
    }

    fun setHeader(headerInfo: CommonHeadInfo) {
        this.mHeadInfo = headerInfo
        setLocalTitle(headerInfo.getTitleTop())
        // Load type 1 enables refresh only, 2 load-more only, 3 both and 4 neither; any other
        // value keeps the current settings.
        when (mHeadInfo!!.getLoadType()) {
            1 -> {
                setCanRefresh(true)
                setCanLoadMore(false)
            }
            2 -> {
                setCanRefresh(false)
                setCanLoadMore(true)
            }
            3 -> {
                setCanRefresh(true)
                setCanLoadMore(true)
            }
            4 -> {
                setCanRefresh(false)
                setCanLoadMore(false)
            }
        }
    }

    fun hideDivider() {
        findViewById<View>(R.id.divider).visibility = View.GONE
    }

    fun removeButtonView() {
        findViewById<TopNavigationWidgets>(R.id.toolbar).removeView(findViewById(R.id.ll_tool_wrapper))
    }

    fun setCanLoadMore(enabledLoadMore: Boolean) {
        mOutEnabledLoadMore = enabledLoadMore
        // If the layout is not found yet, the call retries after 2000 ms with the latest stored
        // value and keeps retrying until the view exists.
        if (findViewById<SmartRefreshLayout>(R.id.refresh_layout) == null) {
            mHandler.postDelayed({ setCanLoadMore(mOutEnabledLoadMore) }, 2000)
        } else {
            findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setEnableLoadMore(mOutEnabledLoadMore)
        }
    }

    private fun setCanRefresh(enabledRefresh: Boolean) {
        mOutEnabledRefresh = enabledRefresh
        if (findViewById<SmartRefreshLayout>(R.id.refresh_layout) == null) {
            mHandler.postDelayed({ setCanRefresh(mOutEnabledRefresh) }, 2000)
        } else {
            findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setEnableRefresh(mOutEnabledRefresh)
        }
    }

    open fun addParams(formTask: FormTask<*>) {}

    fun getValueFromCacheMap(key: String): String? {
        // Returns null both when no params were parsed and when the key is absent.
        return if (mCommonParams.isNullOrEmpty()) {
            null
        } else {
            mCommonParams!![key]
        }
    }


    protected var mNeedSlideDel = false

    private var mNeedFragmentSetHeader = false
    /**
     * Read by onLoadMore at the last page to decide whether an error adapter shows its footer.
     */
    protected var mOutNeedFooter: Boolean = true

    fun isFirstPage(): Boolean {
        return mFirstPage
    }

    fun needFragmentHeader(): Boolean {
        return mNeedFragmentSetHeader
    }

    /**
     * Flattens CODE_999 groups in place and passes other cards through in order. Example: [A,
     * group{title "x", [B, C]}, D] becomes [A, header, B, C, D], where header is a CODE_1000 card
     * that is added only when the group has a title or a button.
     */
    protected fun dealCardGroup(originList: List<CommonCardBean<Any>>): List<CommonCardBean<Any>> {
        val result = mutableListOf<CommonCardBean<Any>>()
        originList.forEach { originItem ->
            if (originItem.cardType != AppConfig.StatusCodes.CODE_999) {
                result.add(originItem)
            } else {
                // 处理卡片组
                // 添加第一个：卡片组标题+按钮
                if (!originItem.title.isNullOrEmpty() || originItem.button != null) {
                    val groupTitle = CommonCardBean<Any>().apply {
                        this.cardType = AppConfig.StatusCodes.CODE_1000
                        button = originItem.button
                        title = originItem.title
                    }
                    result.add(groupTitle)
                }
                originItem.cardGroup?.forEach {
                    result.add(it)
                }
            }
        }
        return result
    }

    /**
     * The toolbar wrapper is cleared before parsing, so a parse failure caught below leaves it
     * empty. Items without a funcType or a scheme are skipped, and types other than 0 and 1 add
     * nothing.
     */
    fun addExpandWidget(data: CommonCardBean<Any>) {
        if (data.item == null) {
            return
        }
        try {
            findViewById<LinearLayout>(R.id.ll_tool_wrapper).removeAllViews()
            val type = object : TypeToken<List<FunItem>>() {}.type
            val list = GsonUtils.parseWithType<List<FunItem>>(data.item, type)
            list.forEachIndexed { index, funItem ->
                funItem.funcType?.let { funcType ->
                    if (funItem.scheme != null) {
                        when (funcType.toInt()) {
                            0 -> {
                                // 有分享信息时才添加分享按钮
                                if (!mHeadInfo?.shareInfo.isNullOrEmpty()) {
                                    // The share button appears only when the header has shareInfo;
                                    // its click listener replaces the scheme-opening one set in
                                    // createFunView.
                                    val view = createFunView(funItem, index, list.size)
                                    view.setOnClickListener {
                                        ShareDialog(this, this, R.style.DialogBottom, mHeadInfo!!.shareInfo, "2", "音乐首页", "", "").show()
                                    }
                                    findViewById<LinearLayout>(R.id.ll_tool_wrapper).addView(view)
                                }
                            }
                            1 -> {
                                findViewById<LinearLayout>(R.id.ll_tool_wrapper).addView(createFunView(funItem, index, list.size))
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            LogUtil.e("mylog", "功能栏 data 解析失败 $e")
        }
    }

    /**
     * Builds a 20 dp square image with a placeholder drawable and a 10 dp right margin unless
     * index is the last position in the parsed list; only the first cover image is loaded.
     */
    private fun createFunView(data: FunItem, index: Int, count: Int): View {
        val imageView = SimpleDraweeView(this)
        val params = LinearLayout.LayoutParams(SmartUtil.dp2px(20.0f), SmartUtil.dp2px(20.0f))
        // 最后一个不加右边距
        if (index != count - 1) {
            params.rightMargin = SmartUtil.dp2px(10.0f)
        }
        imageView.layoutParams = params
        imageView.hierarchy = GenericDraweeHierarchyBuilder(resources).setPlaceholderImage(R.drawable.icon_function_default).build()
        if (!data.cover.isNullOrEmpty()) {
            val controller = Fresco.newDraweeControllerBuilder()
                    .setControllerListener(DebugImageListener(true))
                    .setUri(data.cover[0].image)
                    .build()
            imageView.controller = controller
        }
        imageView.setOnClickListener {
            val scheme = data.scheme
            // Null, empty or "null" schemes make the tap do nothing.
            if (!scheme.isNullOrEmpty() && scheme != "null") {
                SchemeUtil.getInstance().open(this, scheme)
            }
        }
        return imageView
    }

}
