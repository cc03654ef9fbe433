/*
 * Base activity for a paged card-list screen: subclasses supply the request path, the Gson type
 * and the rendering, and this class runs the loading cycle. onCreate turns the intent's originUrl
 * query into common parameters, then calls initConfig before super.onCreate. A request flows from
 * requestData through createTask and addParamsByPage into doHttpTaskByPage, whose callback updates
 * the shared mFirstPage, mCursor and mHasMore state and then hands rows to onLoadDataSuccess or
 * shows empty and retry views. The header from the first page sets the title and supplies the
 * share data that toolbar share buttons read later.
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
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.reflect.TypeToken
import com.scwang.smart.refresh.layout.util.SmartUtil
import com.zendemex.base.BaseApplication
import com.zendemex.base.base.ICommonViewTypeRecycleAdapter
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.base.bean.CommonHeadInfo
import com.zendemex.base.bean.CommonPageBean
import com.zendemex.base.bean.ShareInfoBean
import com.zendemex.base.view.AutoClearAnimationFrameLayout
import app.config.AppConfig.StatusCodes
import com.zendemex.base.net.NetworkType
import com.zendemex.base.network.FormTask
import com.zendemex.base.share.ShareDialog
import app.consult.prefs.LogUtil
import com.zendemex.base.widgets.TopNavigationWidgets
import com.zendemex.doctor.MyApplication
import com.zendemex.doctor.R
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

abstract class ITabCardNoTopActivity<T> : IActivity() {
    /**
     * On click, opens a bottom ShareDialog with the activity's current mHeadInfo.shareInfo;
     * mHeadInfo must be non-null by then, or the `!!` throws. The item, index and list are stored,
     * but onClick reads only the activity.
     */
    class ShareClickListener(private val item: FunItem, private val i: Int, private val activity: ITabCardNoTopActivity<*>, private val list: List<*>) :
        View.OnClickListener {
        override fun onClick(v: View?) {
            val shareInfo: List<ShareInfoBean>? = activity.mHeadInfo!!.shareInfo
            shareInfo.let {
                ShareDialog(activity, activity, R.style.DialogBottom, shareInfo, "2", "音乐首页", "", "").show()
            }
        }
    }

    /** 主线程Handler */
    protected val mHandler: GlobalHandler<ITabCardNoTopActivity<T>> by lazy {
        // Built on first access and bound to the main looper; onDestroy drops all of its pending
        // callbacks.
        GlobalHandler(mainLooper, this@ITabCardNoTopActivity)
    }

    /* 解析相关 */
    protected var mJsonTypeToken: Type? = null
    protected var mAdapter: ICommonViewTypeRecycleAdapter<T>? = null
    protected var mToolBar: TopNavigationWidgets? = null
    /**
     * onCreate clears this before it calls initConfig, so initConfig has to assign it; otherwise
     * requestData dismisses the loading dialog and sends nothing.
     */
    protected var mPath = ""//请求路径
    private var mContainerId: String? = null
    protected var mHeadInfo: CommonHeadInfo? = null
    private var mLoading = false
    /**
     * This flag makes the automatic loading dialog show only on the first first-page request;
     * retries with clickOpen still show it.
     */
    private var mFirstTimeOpen = true
    /**
     * Reset to null on every first-page request, so no cursor parameter is sent. After that it
     * takes the cursor of each non-empty page.
     */
    protected var mCursor: Long? = null
    private var mOutEnabledRefresh = false
    private var mNeedFragmentSetHeader = false
    /**
     * Copied from each response's getHasMore, including empty pages; isLastPage returns its
     * negation.
     */
    private var mHasMore = true

    /**
     * Returns null when the path is empty. The anonymous task reads mPath when it runs and parses
     * the whole reader with mJsonTypeToken into responseBean.
     */
    private fun createTask(): FormTask<*>? {
        if (mPath.isEmpty()) {
            return null
        }
        return object : FormTask<CommonPageBean<T>>(){
            override fun getPath(): String {
                return mPath
            }

            override fun onRequestResult(reader: Reader) {
                responseBean = gson.fromJson(reader, mJsonTypeToken)
                LogUtil.e("somao--", "   $responseBean")
            }
        }
    }

    /** 更多相关  */
    private var mOriginScheme: String? = null
    private var mAppBusinessId: String? = null
    /**
     * Holds the originUrl query parameters except pageType and originUrl. They are sent with every
     * page request and read through getParameter.
     */
    private var mCommonParams: Map<String, String>? = null
    private fun isLastPage(): Boolean {
        return !mHasMore
    }

    fun isFirstPage(): Boolean {
        return mFirstPage
    }

    fun needFragmentHeader(): Boolean {
        return mNeedFragmentSetHeader
    }

    /** 侧滑删除 */
    protected var mNeedSlideDel = false

    /** 上拉下拉刷新参数相关 */
    private var mOutEnabledLoadMore = false//外部可上拉加载更多
    protected var mOutNeedFooter = true
    /**
     * Set by every requestData call. In onSuccess it decides whether the header is applied, the
     * footer is hidden and an empty result shows the empty view.
     */
    private var mFirstPage = true

    companion object {
        const val KEY_ORIGIN_URL = "originUrl"
        const val KEY_APP_BUSINESS_ID = "appBusinessId"
        const val KEY_PAGE_TYPE = "pageType"
    }

    abstract fun initConfig()
    /**
     * Shows a toast only when the adapter says it is showing its error state; without an adapter
     * nothing happens.
     */
    open fun onNetWorkError() {
        mAdapter?.let {
            if (it.isShowError()) {
                ToastUtils.show(BaseApplication.instance, "网络连接失败，请重试")
            }
        }
    }

    abstract fun onLoadDataSuccess(data: List<T>, headInfo: CommonHeadInfo?)
    fun addEmptyView() {
        // The retry action passes clickOpen=true, so the loading dialog shows again even after the
        // first open.
        val emptyView = MusicEmptyView(this).setContent(getEmptyContent()) {
            requestData(true, true)
        }
        findViewById<AutoClearAnimationFrameLayout>(R.id.anim_view)?.showView(emptyView)
    }

    open fun getEmptyContent(): String {
        if (!mContainerId.isNullOrEmpty() && mContainerId != "null") {
        }
        return "暂无数据"
    }

    override fun initLayout(): Int {
        return R.layout.activity_tab_card_list_no_top
    }

    /**
     * 移除工具栏中的按钮布局
     */
    fun removeButtonView(){
        // Removes the whole ll_tool_wrapper row from the toolbar, not just the buttons inside it.
        val toolbar = findViewById<TopNavigationWidgets>(R.id.toolbar)
        toolbar.removeView(findViewById<LinearLayout>(R.id.ll_tool_wrapper))
    }

    fun setLocalTitle(title: String?) {
        // A literal "null" string counts as no title, so the current title stays.
        if (title.isNullOrEmpty() || title == "null") {
            return
        }
        findViewById<TopNavigationWidgets>(R.id.toolbar).setTitleAndBold(title, true)
    }


    override fun initView() {
        mToolBar = findViewById(com.zendemex.doctor.health_ui.R.id.toolbar)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        mContainerId = intent.getStringExtra("containerId")
        mPath = ""
        mOriginScheme = intent.getStringExtra(KEY_ORIGIN_URL)
        mAppBusinessId = intent.getStringExtra(KEY_APP_BUSINESS_ID)
        // Example: if the parsed query is {pageType=a, appBusinessId=7, x=1}, mCommonParams
        // becomes {appBusinessId=7, x=1} and mAppBusinessId becomes "7", replacing the intent
        // extra.
        if (!mOriginScheme.isNullOrEmpty() && mOriginScheme != "null") {
            val parseUrl = SchemeUtil.getInstance().parseUrl(mOriginScheme)
            val parseQuery = SchemeUtil.parseQuery(parseUrl)
            val commonParams = parseQuery.filter {
                it.key != KEY_PAGE_TYPE
            }
            mCommonParams = commonParams.filter {
                it.key != KEY_ORIGIN_URL
            }
            mCommonParams?.entries?.forEach { entry ->
                if (KEY_APP_BUSINESS_ID == entry.key) {
                    mAppBusinessId = entry.value
                }
            }
        }
        // Runs after the extras and params are parsed but before super.onCreate, so subclasses can
        // set mPath, mJsonTypeToken and the other flags here.
        initConfig()
        super.onCreate(savedInstanceState)

    }

    /**
     * 刷新数据时调用，子类可加载额外的任务
     */
    open fun loadSelfTask() { }

    open fun onLoadDataFailure(code: Int, msg: String?) {
        // A code of -1 comes from doHttpTaskByPage's empty-data paths, so only real request
        // failures on the first page show the retry view. Example: an empty first page calls this
        // with (-1, ""), which shows no toast, and the caller then adds the empty view.
        if (mFirstPage && code != -1) {
            val emptyView = MusicEmptyView(this).setContent("服务器离家出走了，\n点击重试") {
                requestData(true, true)
            }
            findViewById<AutoClearAnimationFrameLayout>(R.id.anim_view)?.showView(emptyView)
        } else {
            if (!msg.isNullOrEmpty() && msg != "null") {
                ToastUtils.show(BaseApplication.instance, msg)
            }
        }
    }

    override fun onDestroy() {
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * A refresh always restarts from the first page, then lets the subclass start its extra tasks.
     */
    override fun onRequestData() {
        requestData(true)
        loadSelfTask()
    }

    /* 获取页面路由参数 */
    fun getParameter(key: String): String? {
        // Returns null when there are no params or the key is absent.
        var parameter: String? = null
        mCommonParams?.let {
            if (it.isNotEmpty() && it.containsKey(key)) {
                parameter = it[key]
            }
        }
        return parameter
    }

    /**
     * Parameters are added in this order: cursor, then the common route params, then the
     * subclass's addParams.
     */
    private fun addParamsByPage(task: FormTask<*>?){
        task?.let {
            mCursor?.let {
                task.addParams("cursor", mCursor.toString())
            }
            mCommonParams?.let {
                for (mutableEntry in it) {
                    task.addParams(mutableEntry.key, mutableEntry.value)
                    LogUtil.e("mylog", "params key is ${mutableEntry.key}  value is ${mutableEntry.value}")
                }
            }
            addParams(task)
        }
    }

    open fun addParams(formTask: FormTask<*>) {

    }
    open fun doHttpTaskByPage(task: FormTask<CommonPageBean<T>?>) {
        // Adding the request to disposables ties it to the activity's disposables. onWillComplete
        // hides the loading dialog and the animated overlay.
        disposables.add(HttpTool.start(task, object : Response<CommonPageBean<T>?> {
            override fun onSuccess(data: CommonPageBean<T>?) {
                mLoading = false
                if (data == null) {
                    onLoadDataFailure(-1, "空数据")
                    return
                }
                // Updated before any empty check, so an empty page still records hasMore.
                mHasMore = data.getHasMore()
                if (mFirstPage) {
                    mAdapter?.setShowFooter(false)
                    // The header is applied before the empty check, so the title and share info
                    // are set even when the first page has no rows.
                    data.headInfo?.let { setHeader(it) }
                    val content = data.data
                    if (content.isNullOrEmpty()) {
                        onLoadDataFailure(-1, "")
                        addEmptyView()
                        return
                    }
                    // The cursor advances only for non-empty pages, so an empty page keeps the
                    // previous cursor for the next request.
                    mCursor = data.cursor
                    Log.d("mylog", "first page cursor is $mCursor")
                    onLoadDataSuccess(content, data.headInfo)
                } else {
                    val content = data.data
                    if (content.isNullOrEmpty()) {
                        // On a later page mFirstPage is false, so onLoadDataFailure only shows the
                        // "空数据" toast.
                        onLoadDataFailure(-1, "空数据")
                        return
                    }
                    mCursor = data.cursor
                    Log.d("mylog", "secondPage cursor is $mCursor")
                    onLoadDataSuccess(content, data.headInfo)
                }
            }

            override fun onFailure(errorCode: Int, errorMessage: String) {
                mLoading = false
                onLoadDataFailure(errorCode, errorMessage)
            }

            override fun onWillComplete(code: Int) {
                dismissLoadingDialog()
                findViewById<AutoClearAnimationFrameLayout>(R.id.anim_view)?.dismiss()
            }
        }))
    }


    /**
     * A named TypeToken subclass keeps the generic List<FunItem> type at runtime for Gson.
     */
    private class FunItemListTypeToken : TypeToken<List<FunItem>>()

    /**
     * 添加首页工具栏布局
     */
    fun addExpandWidget(data: CommonCardBean<Any>) {
        /**
         * Clears the wrapper and rebuilds it from the card's item parsed as a FunItem list. Any
         * exception during parsing or view building is caught and logged, which ends the loop
         * early.
         */
        if (data.item == null) return
        try {
            findViewById<LinearLayout>(R.id.ll_tool_wrapper).removeAllViews()
            val funItems = GsonUtils.parseWithType<List<FunItem>>(data.item, FunItemListTypeToken().type)
            for ((i, item) in funItems.withIndex()) {
                if (item.funcType == null) {
                    continue
                }
                // funcType 0 adds an icon with the share listener, but only when the header has
                // share info and the item has a scheme. Type 1 adds an icon that opens the scheme,
                // and other values add nothing.
                when (item.funcType.toInt()) {
                    0 -> {
                        mHeadInfo?.shareInfo.let {
                            if (it.isNullOrEmpty()) {
                                return@let
                            }
                            item.scheme?.let {
                                val funci = createFunView(item, i, funItems.size)
                                // This replaces the scheme-opening listener that createFunView
                                // set, so the icon shares instead.
                                funci.setOnClickListener(ShareClickListener(item, i, this@ITabCardNoTopActivity, funItems))
                                findViewById<LinearLayout>(R.id.ll_tool_wrapper).addView(funci)
                            }
                        }
                    }
                    1 -> {
                        item.scheme?.let {
                            findViewById<LinearLayout>(R.id.ll_tool_wrapper).addView(createFunView(item, i, funItems.size))
                        }
                    }
                }
            }
        } catch (e: Exception) {
            LogUtil.e("mylog", "功能栏 data 解析失败 $e")
        }
    }

    protected fun requestData(firstPage: Boolean, clickOpen: Boolean = false) {
        // A network type of 0 aborts the request before mFirstPage or mCursor change.
        if (NetworkType.getNetworkType(MyApplication.getAppInstance()) == 0) {
            UIToast.show(applicationContext, "网络连接异常")
            onNetWorkError()
            return
        }

        mFirstPage = firstPage
        if (firstPage) {
            mCursor = null
        }

        mLoading = true
        // This reads as (mFirstPage && mFirstTimeOpen) || clickOpen, so a user-started retry
        // always shows the dialog.
        if (mFirstPage && mFirstTimeOpen || clickOpen) {
            showLoadingDialog()
            mFirstTimeOpen = false
        }

        if (mPath.isEmpty()) {
            dismissLoadingDialog()
            return
        }

        // 请求列表数据
        val task = createTask() as FormTask<CommonPageBean<T>?>
        task?.let {
            addParamsByPage(task)
            doHttpTaskByPage(it)
        }
    }

    /**
     * 添加热点新闻配置
     */
    fun addHotNewsView(data: CommonCardBean<Any>): View? {
        val view = HotNewsCardView(this).bindData(data)
        return view
    }

    /**
     * 将不相关的item 移除，并去掉内容为空的item
     */
    protected fun filterList(data: List<CommonCardBean<Any>>): List<CommonCardBean<Any>> {
        // Runs in two passes: first it drops CODE_106 cards, then it keeps a card if its item is a
        // non-empty list or map, any other non-null value, or null with a non-null singleItem.
        // Example: [106 card, item=[], item=null with singleItem set, item="s"] gives the last
        // two.
        val result: MutableList<CommonCardBean<Any>> = ArrayList()
        val removeBody: MutableList<CommonCardBean<Any>> = ArrayList()

        for (resultBean in data) {
            if (resultBean.cardType != StatusCodes.CODE_106) {
                result.add(resultBean)
            }
        }

        for (resultBean in result) {
            val item = resultBean.item
            var isNotEmpty=true //单个的时候都是不空的
            item?.let {
                isNotEmpty= when (item) {
                    is List<*> -> item.isNotEmpty()
                    is Map<*, *> -> item.isNotEmpty()
                    else -> true
                }
            }?: run {
                isNotEmpty=resultBean.singleItem!=null
            }
            when (isNotEmpty) {
                true -> removeBody.add(resultBean)
                false -> null
            }
        }
        return removeBody
    }

    /**
     * 设置分组
     */
     protected fun dealCardGroup(data: List<CommonCardBean<Any>>): List<CommonCardBean<Any>> {
        // Each CODE_999 card is flattened into an optional CODE_1000 title card, added when it has
        // a title or button, followed by its cardGroup children in order. Other cards pass through
        // in place.
        val result: MutableList<CommonCardBean<Any>> = ArrayList()
        for (resultBean in data) {
            if (resultBean.cardType == StatusCodes.CODE_999) {
                //分组卡片展开后放在里面
                if (!resultBean.getTitle().isNullOrEmpty() || resultBean.getButton() != null) {
                    val groupTitle = CommonCardBean<Any>()
                    groupTitle.cardType = StatusCodes.CODE_1000
                    groupTitle.button = resultBean.getButton()
                    groupTitle.title = resultBean.getTitle()
                    result.add(groupTitle)
                }
                resultBean.cardGroup?.let {
                    for (cardGroup in it) {
                        result.add(cardGroup)
                    }
                }
            } else {
                result.add(resultBean)
            }
        }
        return result
    }

    fun setHeader(headerInfo: CommonHeadInfo) {
        // The stored header is what ShareClickListener and addExpandWidget read, so the first page
        // should load before the toolbar buttons are built.
        mHeadInfo = headerInfo
        setLocalTitle(mHeadInfo?.titleTop)
    }

    /**
     * 创建扩展功能按钮
     */
    private fun createFunView(item: FunItem, i: Int, size: Int): View {
        // Each icon is 20dp square with a 10dp right margin, except the last one (index size - 1).
        // It shows a placeholder until the first cover's image loads.
        val simpleDraweeView = SimpleDraweeView(this).apply {
            val layoutParams = LinearLayout.LayoutParams(SmartUtil.dp2px(20f), SmartUtil.dp2px(20f)).apply {
                if (i != size - 1) {
                    rightMargin = SmartUtil.dp2px(10f)
                }
            }
            this.layoutParams = layoutParams
            hierarchy = GenericDraweeHierarchyBuilder(resources)
                .setPlaceholderImage(R.drawable.icon_function_default)
                .build()
        }
        if (!item.cover.isNullOrEmpty()) {
            val cover = item.cover[0]
            val controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(DebugImageListener(true))
                .setUri(cover.image)
                .build()
            simpleDraweeView.controller = controller
        }

        // Opens the item's scheme unless it is empty or "null"; addExpandWidget may replace this
        // listener.
        simpleDraweeView.setOnClickListener {
            item.scheme.takeIf { !it.isNullOrEmpty() && it != "null" }?.let {
                SchemeUtil.getInstance().open(this, item.scheme)
            }
        }
        return simpleDraweeView
    }

    fun addBannerView(data: CommonCardBean<Any>): View? {
        val bannerCardView = BannerCardView(this)
        return bannerCardView.bindData(data)
    }

}
