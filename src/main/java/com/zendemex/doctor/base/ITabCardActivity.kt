/*
 * Base activity for a paged card list that loads from a server path and drives pull-to-refresh and
 * load-more on a SmartRefreshLayout. onCreate reads containerId, originUrl and appBusinessId from
 * the intent and turns originUrl's query into request parameters. It then runs initConfig before
 * super.onCreate, so a subclass can set mPath, mJsonTypeToken and mAdapter there. onRequestData
 * and the refresh listeners call requestData, which builds a FormTask, adds the cursor, the common
 * parameters and the subclass parameters, and passes the task to doHttpTaskByPage. The callbacks
 * share mLoading, mFirstPage, mHasMore and mCursor, and a first-page header calls setHeader to
 * choose which gestures are enabled.
 */
package com.zendemex.doctor.base

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.aliyun.player.alivcplayerexpand.util.ToastUtils
import com.dubmic.basic.http.HttpTool
import com.dubmic.basic.http.Response
import com.dubmic.basic.log.Log
import com.dubmic.basic.view.UIToast
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.interfaces.DraweeController
import com.facebook.drawee.view.SimpleDraweeView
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
import com.zendemex.base.bean.ShareInfoBean
import com.zendemex.base.constant.card.CardType
import app.consult.prefs.LogUtil
import com.zendemex.base.net.NetworkType
import com.zendemex.base.network.FormTask
import com.zendemex.base.share.ShareDialog
import com.zendemex.base.view.AutoClearAnimationFrameLayout
import com.zendemex.base.widgets.TopNavigationWidgets
import com.zendemex.doctor.MyApplication
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.CoversBean
import com.zendemex.doctor.bean.FunItem
import com.zendemex.doctor.handler.GlobalHandler
import app.image.DebugImageListener
import app.card.factory.GsonUtils
import app.card.factory.SchemeRouter as SchemeUtil
import com.zendemex.doctor.widget.MusicEmptyView
import com.zendemex.doctor.widget.card.BannerCardView
import com.zendemex.doctor.widget.card.HotNewsCardView
import java.io.Reader
import java.lang.reflect.Type

/**
 * 支持列表展示的Activity类
 */
abstract class ITabCardActivity<T> : IActivity() {

    /**
     * Created on first use with the main looper and this activity. It carries the delayed retries
     * from setCanRefresh and setCanLoadMore, and onDestroy removes them.
     */
    protected val mHandler by lazy {
        GlobalHandler<ITabCardActivity<T>>(mainLooper, this)
    }
    /**
     * Gson type used by each task's onRequestResult to parse the response. It must be set, for
     * example in initConfig, before the first request.
     */
    protected var mJsonTypeToken: Type? = null
    protected var mAdapter: ICommonViewTypeRecycleAdapter<T>? = null
    protected var mToolBar: TopNavigationWidgets? = null

    /**
     * 请求的地址
     */
    protected var mPath = ""

    /**
     * 当前卡块容器的id
     */
    private var mContainerId: String? = null
    /**
     * Set by setHeader. addExpandWidget reads its shareInfo to decide whether to show a share
     * button and what to share.
     */
    protected var mHeadInfo: CommonHeadInfo? = null
    /**
     * Set to true by requestData and cleared in onSuccess, onFailure or the empty-path branch.
     * While it is true, the refresh and load-more gestures are ignored.
     */
    private var mLoading = false

    /**
     * 第一次打开 显示动画
     */
    private var mFirstTimeOpen = true

    /**
     * 是否是第一页
     */
    private var mFirstPage = true

    /**
     * Each request gets a new task. getPath returns mPath, and the response body is parsed into
     * responseBean with mJsonTypeToken.
     */
    private fun createTask(): FormTask<CommonPageBean<T>?> {
        return object : FormTask<CommonPageBean<T>?>() {
            override fun getPath() = this@ITabCardActivity.mPath

            override fun onRequestResult(reader: Reader) {
                responseBean = gson.fromJson(reader, mJsonTypeToken)
                LogUtil.e("somao--", "   $responseBean")
            }
        }
    }

    /**
     * 允许下拉刷新
     */
    private var mOutEnabledRefresh = false

    /**
     * 允许上拉刷新
     */
    private var mOutEnabledLoadMore = false

    /**
     * Stores the wanted value first. If refresh_layout is not found yet, it reposts itself every
     * 2000 ms and re-reads mOutEnabledRefresh on each try. For example, true and then false before
     * the layout exists both end with refresh disabled.
     */
    fun setCanRefresh(canRefresh: Boolean) {
        mOutEnabledRefresh = canRefresh
        val refreshLayout = findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        if (refreshLayout == null) {
            // 布局还未就绪时延迟重试
            mHandler.postDelayed({
                setCanRefresh(mOutEnabledRefresh)
            }, 2000)
        } else {
            refreshLayout.setEnableRefresh(mOutEnabledRefresh)
        }
    }

    /**
     * Works the same way as setCanRefresh, but for load-more. The retry uses mOutEnabledLoadMore,
     * so the latest call wins.
     */
    fun setCanLoadMore(canLoadMore: Boolean) {
        mOutEnabledLoadMore = canLoadMore
        val refreshLayout = findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        if (refreshLayout == null) {
            // 布局还未就绪时延迟重试
            mHandler.postDelayed({
                setCanLoadMore(mOutEnabledLoadMore)
            }, 2000)
        } else {
            refreshLayout.setEnableLoadMore(mOutEnabledLoadMore)
        }
    }

    /**
     * 是否还有数据没有加载
     */
    private var mHasMore = true

    /**
     * Based on the hasMore flag of the most recent successful response. The flag starts true, so
     * the first load-more is always allowed.
     */
    private fun isLastPage(): Boolean = !mHasMore

    private var mOriginScheme: String? = null

    private var mAppBusinessId: String? = null

    /**
     * Paging cursor taken from the last non-empty page. requestData clears it for a first-page
     * request, and it is sent as "cursor" only when it is non-null.
     */
    protected var mCursor: Long? = null

    /**
     * Query parameters from originUrl without the pageType and originUrl keys. They are added to
     * every request.
     */
    private var mCommonParams: Map<String, String>? = null


    /**
     * 添加空数据的占位View
     */
    fun addEmptyView() {
        // Both branches call getEmptyContent, so subclasses change the text by overriding that
        // method. The retry action reloads the first page with clickOpen set to true, so the
        // loading view is shown again.
        val s = when (mContainerId) {
            null, "", "null" -> {
                getEmptyContent()
            }
            else -> {
                getEmptyContent()
            }
        }

        val musicEmptyView = MusicEmptyView(this)
            .setContent(s) { requestData(firstPage = true, clickOpen = true) }

        findViewById<AutoClearAnimationFrameLayout>(R.id.anim_view)?.showView(musicEmptyView)
    }

    /**
     * Both branches return the same text. The method is open so a subclass can supply its own
     * message.
     */
    open fun getEmptyContent(): String {
        val s = when (mContainerId) {
            null, "", "null" -> {
                "暂无数据"
            }
            else -> {
                "暂无数据"
            }
        }
        return s
    }

    private var mNeedFragmentSetHeader = false

    protected var mNeedSlideDel = false

    fun needFragmentHeader(): Boolean = mNeedFragmentSetHeader

    /**
     * 隐藏header 下面的分割线
     */
    fun hideDivider() {
        val divider = findViewById<View>(R.id.divider)
        divider.visibility = View.GONE
    }

    /**
     * When true and the last page is reached with data in the adapter, onLoadMore shows the
     * adapter footer.
     */
    protected var mOutNeedFooter = true

    /**
     * 显示网络错误
     */
    open fun onNetWorkError() {
        // If the list already has data, only a toast is shown so the rows stay visible. Otherwise
        // the error view replaces the content, and tapping it clears the adapter and reloads the
        // first page with the loading view.
        if (mAdapter != null && mAdapter!!.hasData()) {
            ToastUtils.show(BaseApplication.instance, "网络连接失败，请重试")
        } else {
            findViewById<AutoClearAnimationFrameLayout>(R.id.anim_view)?.dismiss()
            findViewById<AutoClearAnimationFrameLayout>(R.id.anim_view)
                ?.showError(View.OnClickListener {
                    mAdapter?.clear()
                    requestData(true, true)
                })
        }
    }

    /**
     * 删除标题栏中的按钮View
     */
    fun removeButtonView() {
        val toolBar = findViewById<TopNavigationWidgets>(R.id.toolbar)
        val linearLayout = findViewById<LinearLayout>(R.id.ll_tool_wrapper)
        toolBar.removeView(linearLayout)
    }

    /**
     * Called in onCreate after the intent extras are read and before super.onCreate. This is where
     * mPath, mJsonTypeToken and mAdapter can be set.
     */
    abstract fun initConfig()

    override fun initLayout(): Int {
        return R.layout.activity_tab_card_list
    }


    /**
     * The toolbar is looked up with an id from the health_ui R class, while the other views use
     * this module's R.
     */
    override fun initView() {
        mToolBar = findViewById(com.zendemex.doctor.health_ui.R.id.toolbar)

        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                if (mLoading) {
                    return
                }
                // On the last page, load-more is finished and disabled. setHeader or a later
                // first-page success can enable it again.
                if (isLastPage()) {
                    refreshLayout.finishLoadMore()
                    refreshLayout.setEnableLoadMore(false)
                    if (mAdapter?.hasData() == true && mOutNeedFooter) {
                        mAdapter?.setShowFooter(true)
                        mAdapter?.notifyDataSetChanged()
                    }
                    return
                }
                requestData(false)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                if (mLoading) {
                    return
                }
                requestData(true)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        this.mContainerId = intent.getStringExtra("containerId")
        // Reset before initConfig. If the subclass leaves mPath empty, requestData stops in its
        // empty-path branch and sends nothing.
        this.mPath = ""
        intent.apply {
            mOriginScheme = getStringExtra(ORIGIN_URL_KEY)
            mAppBusinessId = getStringExtra(APP_BUSINESS_ID_KEY)

            mOriginScheme?.apply {
                // Skips empty values and the literal text "null". Example: with query
                // pageType=1&appBusinessId=42&tab=a, mCommonParams becomes appBusinessId=42 and
                // tab=a, and mAppBusinessId becomes "42", overriding the extra.
                if (!mOriginScheme.isNullOrEmpty() && mOriginScheme != "null") {
                    val buildUpon = SchemeUtil.getInstance().parseUrl(this)
                    mCommonParams = SchemeUtil.parseQuery(buildUpon)
                        .filterKeys { PAGE_TYPE_KEY != it }
                        .filterKeys { ORIGIN_URL_KEY != it }
                        .also {
                            it.forEach {
                                if (it.key == APP_BUSINESS_ID_KEY) {
                                    mAppBusinessId = it.value
                                }
                            }
                        }
                }
            }

        }
        initConfig()
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        // Drops the pending layout retries so they cannot run after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }


    override fun onRequestData() {
        requestData(true)
    }

    /**
     * Adds parameters in this order: cursor, common parameters, then the subclass's addParams, so
     * the subclass hook runs last.
     */
    private fun addParamsByPage(task: FormTask<*>?) {
        task ?: return
        mCursor?.run {
            task.addParams("cursor", "$this")
        }
        mCommonParams?.forEach {
            task.addParams(it.key, it.value)
            LogUtil.e("mylog", "params ${"key is ${it.key}  value is ${it.value}" ?: ""}")
        }
        addParams(task)
    }

    /**
     * 设置本地标题
     */
    fun setLocalTitle(title: String?) {
        if (title.isNullOrEmpty() || title == "null") {
            return
        }
        findViewById<TopNavigationWidgets>(R.id.toolbar).setTitleAndBold(title, true)
    }

    /**
     * 网络请求
     */
    protected fun requestData(firstPage: Boolean, clickOpen: Boolean = false) {
        val type = NetworkType.getNetworkType(MyApplication.getAppInstance())

        // A network type of 0 is treated as offline. mFirstPage still holds the previous request's
        // value here, because it is updated further down. The requested page kind decides which
        // indicator is finished.
        if (type == 0) {
            UIToast.show(applicationContext, "网络连接异常")
            if (firstPage) {
                findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
            } else {
                findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()
            }
            onNetWorkError() // 无网络
            return
        }

        // Set only after the offline check, so the onSuccess and onWillComplete callbacks read the
        // page kind of this request.
        mFirstPage = firstPage
        if (firstPage) {
            mCursor = null
        }
        mLoading = true
        // Parsed as (mFirstPage && mFirstTimeOpen) || clickOpen. The full loading view appears
        // only on the very first load or on a user retry, while pull-to-refresh uses the refresh
        // header only.
        if (mFirstPage && mFirstTimeOpen || clickOpen) {
            findViewById<AutoClearAnimationFrameLayout>(R.id.anim_view)?.showLoading()
            mFirstTimeOpen = false
        }
        // With no path, the loading view and indicators are cleared and no task is created.
        if (mPath.isEmpty()) {
            findViewById<AutoClearAnimationFrameLayout>(R.id.anim_view)?.dismiss()
            mLoading = false
            if (mFirstPage) {
                findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
            } else {
                findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()
            }
            return
        }
        val task = createTask()
        addParamsByPage(task)
        doHttpTaskByPage(task)
    }

    /**
     * The subscription is added to disposables. The method is open so a subclass can run the task
     * in another way.
     */
    open fun doHttpTaskByPage(task: FormTask<CommonPageBean<T>?>) {
        disposables.add(HttpTool.start(task, object : Response<CommonPageBean<T>?> {

            override fun onSuccess(bean: CommonPageBean<T>?) {

                mLoading = false
                // A null bean is passed on with code -1. onLoadDataFailure then shows the toast
                // "空数据" instead of the server error view.
                if (bean == null) {
                    // 单独处理 onSuccess data = null的情况
                    onLoadDataFailure(-1, "空数据")
                    return
                }
                mHasMore = bean.getHasMore()
                // 如果当前是第一页
                if (mFirstPage) {
                    mAdapter?.setShowFooter(false)
                    // Re-enables load-more that onLoadMore may have turned off on an earlier last
                    // page, but only when load-more was allowed from outside. setHeader, which
                    // comes next, can change it again.
                    if (mOutEnabledLoadMore) {
                        // 重置上拉刷新
                        findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setEnableLoadMore(
                            true
                        )
                    }
                    // Applied before the empty check, so the title and loadType take effect even
                    // when the first page has no items.
                    bean.headInfo?.let {
                        setHeader(it)
                    }
                    // 空数据处理
                    val items = bean.data
                    if (items.isNullOrEmpty()) {
                        // The empty message means no toast. The empty view is then shown, and
                        // mCursor keeps the null value set for the first page.
                        onLoadDataFailure(-1, "")
                        addEmptyView()
                        return
                    }

                    mCursor = bean.cursor
                    Log.d("mylog", "first page cursor is $mCursor")
                    // 展示数据
                    onLoadDataSuccess(items, bean.headInfo)
                    // 第二页之后的处理
                } else {
                    // An empty later page only shows a toast and keeps the previous cursor.
                    // mHasMore has already been updated from this bean.
                    val items = bean.data
                    if (items.isNullOrEmpty()) {
                        onLoadDataFailure(-1, "空数据")
                    } else {
                        mCursor = bean.cursor
                        Log.d("mylog", "secondPage cursor is $mCursor")
                        onLoadDataSuccess(items, bean.headInfo)
                    }
                }
            }

            // Chooses which indicator to finish from mFirstPage, matching the branches in
            // requestData.
            override fun onWillComplete(code: Int) {
                findViewById<AutoClearAnimationFrameLayout>(R.id.anim_view)?.dismiss()
                if (mFirstPage) {
                    findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
                } else {
                    findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()
                }
            }

            // Clears mLoading so the refresh gestures are accepted again.
            override fun onFailure(code: Int, msg: String) {
                mLoading = false
                onLoadDataFailure(code, msg)
            }

        }))
    }

    /**
     * 准备请求的网络参数
     */
    open fun addParams(formTask: FormTask<*>) {

    }

    /**
     * 创建Banner卡块View
     */
    fun addBannerView(data: CommonCardBean<Any>): View? {
        return BannerCardView(this).bindData(data)
    }

    fun addHotNewsView(data: CommonCardBean<Any>): View? {
        return HotNewsCardView(this).bindData(data)
    }

    /**
     * 展开卡块组
     * 1、title 或 button 不为空时，在卡组之前生成卡组标题
     * 2、依次添加卡组中的子卡块
     */
    protected fun dealCardGroup(data: List<CommonCardBean<Any>>): List<CommonCardBean<Any>> {

        // Flattens groups. Example: [A, G(title "x", cardGroup [B, C]), D] becomes [A, header "x",
        // B, C, D]. A group with no title and a null button adds only its children, and the group
        // card itself is never added.
        val retList = mutableListOf<CommonCardBean<Any>>()

        data.forEach { item ->
            if (item.cardType != CardType.CARD_GROUP) {
                retList.add(item)
            } else {
                // 处理卡组
                if ((!item.title.isNullOrEmpty()) || item.button != null) {
                    // 生成卡组标题
                    val headerItem = CommonCardBean<Any>();
                    headerItem.cardType = CardType.CARD_GROUP_HEADER
                    headerItem.button = item.button
                    headerItem.title = item.title
                    retList.add(headerItem)
                }

                item.cardGroup?.forEach {
                    retList.add(it)
                }
            }
        }
        return retList
    }


    protected fun filterList(data: List<CommonCardBean<Any>>): List<CommonCardBean<Any>> {
        // Keeps a card with a non-null item only if the item is a non-empty List or Map, or is of
        // any other type. A card with a null item is kept only if singleItem is non-null. Example:
        // item = [] is dropped.
        val retList: List<CommonCardBean<Any>> = data
            .filter { it.cardType != CardType.EXCLUDED } // 滤除指定类型的卡块
            .filter {
                // 滤除内容为空的卡块
                if (it.item != null) {
                    when (it.item) {
                        is List<*> -> !(it.item as List<*>).isNullOrEmpty()
                        is Map<*, *> -> !(it.item as Map<*, *>).isNullOrEmpty()
                        else -> it.item != null
                    }
                } else {
                    it.singleItem != null
                }
            }
        return retList
    }

    /**
     * 展示数据
     */
    abstract fun onLoadDataSuccess(data: List<T>, headInfo: CommonHeadInfo?)

    /**
     * 添加功能栏
     */
    fun addExpandWidget(data: CommonCardBean<Any>) {
        // Clears the toolbar wrapper before parsing. A parse or cast exception is logged and can
        // leave the wrapper empty.
        data.item ?: return
        try {
            findViewById<LinearLayout>(R.id.ll_tool_wrapper).removeAllViews()
            val funItemType = object : TypeToken<List<FunItem?>?>() {}.type
            val items = GsonUtils
                .parseWithType(data.item, funItemType) as List<FunItem>
            // Only items with both a funcType and a scheme are shown. Type 0 is share and appears
            // only when mHeadInfo has shareInfo, type 1 is a plain button, and other types are
            // skipped. index counts skipped items too, so the margin test in createFunView uses
            // positions in the full list.
            items.forEachIndexed { index, funItem ->
                val fId = funItem.funcType
                if (null != fId && null != funItem.scheme) {
                    when (fId.toInt()) {
                        0 -> { // 分享
                            if (mHeadInfo?.shareInfo.isNullOrEmpty()) {
                                // 如果分享为 空，那么不走分享的功能
                            } else {
                                val funView = createFunView(funItem, index, items.size)
                                // This listener replaces the one createFunView set, so a share
                                // button opens the dialog instead of following its scheme.
                                funView.setOnClickListener {
                                    // Read when the button is tapped, so the share data comes from
                                    // the header present at that moment.
                                    val shareInfo: List<ShareInfoBean> = mHeadInfo!!.shareInfo
                                    val share = ShareDialog(
                                        this, this,
                                        R.style.DialogBottom,
                                        shareInfo,
                                        "2",
                                        "音乐首页",
                                        "",
                                        ""
                                    )
                                    share.show()
                                }
                                findViewById<LinearLayout>(R.id.ll_tool_wrapper).addView(funView)
                            }
                        }
                        1 -> {
                            val funView = createFunView(funItem, index, items.size)
                            findViewById<LinearLayout>(R.id.ll_tool_wrapper).addView(funView)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            LogUtil.e("mylog", "功能栏 data 解析失败 $e")
        }
    }

    /**
     * 创建功能控件
     */
    private fun createFunView(item: FunItem, index: Int, count: Int): View {
        // Builds a 20 dp square image with a 10 dp right margin, except at index count - 1. It
        // shows a placeholder until the first cover's image loads.
        val imageView = SimpleDraweeView(this)
        val layoutParams = LinearLayout.LayoutParams(SmartUtil.dp2px(20f), SmartUtil.dp2px(20f))
        if (index != count - 1) {
            layoutParams.rightMargin = SmartUtil.dp2px(10f)
        }
        imageView.layoutParams = layoutParams
        imageView.hierarchy = GenericDraweeHierarchyBuilder(resources)
            .setPlaceholderImage(R.drawable.icon_function_default).build()
        if (!item.cover.isNullOrEmpty()) {
            val controller: DraweeController = Fresco.newDraweeControllerBuilder()
                .setControllerListener(DebugImageListener(true))
                .setUri((item.cover[0] as CoversBean).image)
                .build()
            imageView.controller = controller
        }
        imageView.setOnClickListener {
            // Opens the scheme only when it is non-empty and not the text "null".
            if (!item.scheme.isNullOrEmpty() && item.scheme != "null") {
                SchemeUtil.getInstance().open(this, item.scheme)
            }
        }
        return imageView
    }

    /**
     *   请求网络失败
     */
    open fun onLoadDataFailure(code: Int, msg: String?) {
        // Code -1 marks a local empty or null result. A real error code on the first page shows
        // the retry view. Any other case shows msg as a toast unless it is empty or "null".
        // Example: code 500 on the first page shows the retry view, and -1 "空数据" on a later page
        // shows a toast.
        if (isFirstPage() && code != -1) {
            val musicEmptyView = MusicEmptyView(this)
                .setContent("服务器离家出走了，\n点击重试") { requestData(firstPage = true, clickOpen = true) }
            findViewById<AutoClearAnimationFrameLayout>(R.id.anim_view)?.showView(musicEmptyView)
        } else {
            if (!msg.isNullOrEmpty() && msg != "null") {
                ToastUtils.show(BaseApplication.instance, msg)
            }

        }
    }

    fun isFirstPage(): Boolean = mFirstPage


    /**
     * 设置标题
     */

    fun setHeader(headerInfo: CommonHeadInfo) {
        // loadType 1 to 4 sets refresh and load-more through setCanRefresh and setCanLoadMore,
        // which retry until the layout exists. Any other value leaves the current settings
        // unchanged.
        this.mHeadInfo = headerInfo
        setLocalTitle(headerInfo.titleTop)
        when (mHeadInfo!!.loadType) {
            1 -> { //1 下拉刷新
                setCanRefresh(true)
                setCanLoadMore(false)
            }
            2 -> { //2 加载更多
                setCanRefresh(false)
                setCanLoadMore(true)
            }
            3 -> { //3 刷新和加载更多
                setCanRefresh(true)
                setCanLoadMore(true)
            }
            4 -> { //4 不支持
                setCanRefresh(false)
                setCanLoadMore(false)
            }
        }
    }


    /**
     * Intent extra and query keys. onCreate filters pageType and originUrl out of the common
     * parameters and reads appBusinessId from both sources.
     */
    companion object {
        const val ORIGIN_URL_KEY = "originUrl"
        const val APP_BUSINESS_ID_KEY = "appBusinessId"
        const val PAGE_TYPE_KEY = "pageType"
    }
}
