/*
 * Builds a card list page whose request depends on the containerId found in the originUrl scheme
 * passed as an argument. getSelfArgument parses that scheme's query into commonParams.
 * loadCardData merges those params with the paging cursor and caller filters into requestParams,
 * then calls the CardNoTopViewModel method for the container. Results arrive through the cardBean
 * LiveData: non-empty pages go to onLoadDataSuccess for subclasses, and an empty first page goes
 * to onLoadDataFailure. The loading flag blocks overlapping refresh and load-more, while the
 * refreshing and internet LiveData stop the spinners and show or hide the error layout.
 */
package com.zendemex.doctor.base

import android.os.Looper
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dubmic.basic.view.UIToast
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.base.bean.CommonHeadInfo
import com.zendemex.base.bean.CommonPageBean
import app.config.AppConfig
import com.zendemex.base.net.NetworkType
import app.consult.prefs.LogUtil
import com.zendemex.doctor.MyApplication
import com.zendemex.doctor.R
import com.zendemex.doctor.base.vm.CardNoTopViewModel
import app.util.AppContext
import com.zendemex.doctor.data.bean.EmptyBean
import com.zendemex.doctor.handler.GlobalHandler
import com.zendemex.doctor.health_ui.base.HealthRefreshFragment
import com.zendemex.doctor.list.adapter.item.EmptyHintItem
import app.home.item.EmptyItem
import app.card.factory.SchemeRouter as SchemeUtil

/**
 * 根据后台卡片动态加载页面
 */
open class HealthCardFragment : HealthRefreshFragment<CardNoTopViewModel>() {

    /**
     * Chooses which ViewModel request loadCardData sends and which empty page onLoadDataFailure
     * shows. It is set only from the scheme's containerId query parameter.
     */
    private var containerId: String? = null
    private var originScheme: String? = null //原URL
    /**
     * Query parameters of originUrl, minus pageType and originUrl. They are copied into every
     * request and read by getParameters and getObjectParameters.
     */
    protected var commonParams: Map<String, String>? = null
    /**
     * Set to true when a request is sent and cleared when cardBean delivers a result. While true,
     * pull-to-refresh and load-more are dropped.
     */
    private var loading = false

    private var appBusinessId: String? = null

    //是否显示加载更多
    private var outEnabledLoadMore = false
    private var outEnabledRefresh = false

    //是否需要加载动画
    private var outEnableLoadingAnim = true

    //需要在指定位置添加加载动画
    var definePositionLoadingAnim = false

    //需要footer
    protected var outNeedFooter = true
    private var firstPage = true
    /**
     * The last keyword passed through addFilterParams. It is kept across calls, so later refreshes
     * without filters still send it.
     */
    private var keyWord = ""
    private val requestParams: HashMap<String, String> = HashMap()

    /**
     * Created on first use and bound to the main looper. setCanLoadMore and setCanRefresh use it
     * to retry until the refresh layout exists.
     */
    protected val handler by lazy {
        GlobalHandler<HealthCardFragment>(Looper.getMainLooper(), this@HealthCardFragment)
    }

    companion object {
        const val KEY_PATH = "key_path"
        const val ORIGIN_URL = "originUrl"
    }

    override fun getSelfArgument() {
        super.getSelfArgument()
        arguments?.let {
            originScheme = it.getString(ORIGIN_URL)
            originScheme?.let { scheme ->
                if (scheme.isNotEmpty() && scheme!="null"){
                    // The literal string "null" is skipped as well as empty. For example,
                    // "...?containerId=20107&pageType=a&x=1" leaves commonParams
                    // {containerId=20107, x=1}.
                    val parseQuery = SchemeUtil.parseQuery(SchemeUtil.getInstance().parseUrl(scheme))
                    val formParamMap = parseQuery.filterNot { entry ->
                        return@filterNot entry.key == "pageType"
                    }
                    commonParams =
                        formParamMap.filterNot { entry -> entry.key == "originUrl" }
                    commonParams?.forEach { entry ->
                        when (entry.key){
                            "appBusinessId"->{
                                appBusinessId = entry.value
                            }
                            "containerId"->{
                                containerId = entry.value
                            }
                        }
                    }
                }
            }
        }
    }

    override fun initViewModelAction() {
        // Runs once per request result. loading is reset first so the next refresh or load-more is
        // accepted.
        getViewModel().cardBean.observe(this, object : Observer<CommonPageBean<CommonCardBean<Any>>?>{
            override fun onChanged(it: CommonPageBean<CommonCardBean<Any>>?) {
                loading = false
                if (it!=null) {
                    if (it.data.isNullOrEmpty()){
                        // An empty or null result matters only on the first page (cursor null). On
                        // later pages it is ignored, and the cursor and hasMore keep their old
                        // values.
                        if (getCursor()==null){
                            getRefreshLayout()?.setEnableLoadMore(false)
                            onLoadDataFailure(-2,"")
                        }
                    }else{
                        loadingLayout?.dismiss()
                        // refreshList is computed before setCursor replaces the cursor, so it is
                        // true only for the first page of a load.
                        onLoadDataSuccess(it.data,it.headInfo, getCursor() == null)
                        setCursor(it.cursor)
                        setHasMore(it.hasMore)
                    }
                }else{
                    if (getCursor()==null){
                        getRefreshLayout()?.setEnableLoadMore(false)
                        onLoadDataFailure(-2,"")
                    }
                }
            }
        })

        // statusLiveData gets an observer that does nothing, so its values have no effect on this
        // page.
        getViewModel().statusLiveData.observe(this, EmptyBooleanObserver)

        // A false value ends both the refresh and the load-more animation. loadCardData posts
        // false when there is no network, and the listeners post it when they drop a call.
        getViewModel().refreshing.observe(this, object : Observer<Boolean> {
            override fun onChanged(it: Boolean) {
                if (!it){
                    getRefreshLayout()?.finishLoadMore()
                    getRefreshLayout()?.finishRefresh()
                }
            }
        })
        getViewModel().internet.observe(this, object : Observer<Boolean> {
            override fun onChanged(it: Boolean) {
                if (it) {
                    loadingLayout?.dismiss()
                } else {
                    // The error layout's retry action reloads from the first page through
                    // loadData.
                    loadingLayout?.showError { _ ->
                        loadData()
                    }
                }
            }
        })
    }

    override fun loadData() {
         // Always starts from the first page, then runs the subclass hook for content outside the
         // card list.
         loadCardData(true)
        //自有内容加载 不同类型的卡片实现
        loadSelfTask()


    }

    fun setCanLoadMore(canLoadMore: Boolean) {
        outEnabledLoadMore = canLoadMore
        // Before the view creates the refresh layout, the call retries every 2 seconds until it
        // exists. Each retry reads the field again, so the latest requested value is applied.
        if (getRefreshLayout() == null){
            handler.postDelayed({
                this.setCanLoadMore(outEnabledLoadMore)
            },2000)
        }else{
            getRefreshLayout()?.setEnableLoadMore(outEnabledLoadMore)
        }
    }

    fun setCanRefresh(canRefresh : Boolean) {
        outEnabledRefresh = canRefresh
        if (getRefreshLayout() == null){
            handler.postDelayed({
                this.setCanRefresh(outEnabledRefresh)
            },2000)
        }else{
            getRefreshLayout()?.setEnableRefresh(outEnabledRefresh)
        }
    }

    /**
     * Only stores the flag; nothing in this class reads it.
     */
    fun setLoadingAnimEnable(needLoading: Boolean) {
        outEnableLoadingAnim = needLoading
    }

    override fun createView(v: View) {
        getRefreshLayout()?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // While a request is running, the refresh is dropped and refreshing=false stops
                // the spinner.
                if (loading) {
                    getViewModel().refreshing.postValue(false);
                    return;
                }
                setCursor(null);
                // Re-enables load-more, which an empty first page or the no-more-data branch may
                // have turned off.
                refreshLayout.setEnableLoadMore(true)
                loadCardData(true)
            }
        })
        getRefreshLayout()?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                if (loading) {
                    getViewModel().refreshing.postValue(false);
                    return;
                }
                // hasMoreData reflects the hasMore value from the last non-empty result.
                if (hasMoreData()) {
                    //判断是否还有更多卡片数据加载
                   loadCardData(false)
                } else {
                    refreshLayout.finishLoadMore();
                    val context = AppContext.getApplication()?.applicationContext
                    if (context != null) {
                        // The toast, and disabling load-more, happen only when an application
                        // context is available.
                        UIToast.show(context, "没有更多数据了")
                        refreshLayout.setEnableLoadMore(false)
                    }
                }
            }

        })
    }

    /**
     * refresh=true clears the cursor to fetch the first page; false sends the stored cursor.
     * addFilterParams are added after commonParams, so they override keys with the same name.
     * filterKey is not read.
     */
    fun loadCardData(
        refresh: Boolean,
        addFilterParams: Map<String, String>? = null,
        filterKey: List<String>? = null
    ) {
        //无网络
        if (NetworkType.getNetworkType(MyApplication.getAppInstance()) == 0) {
            // internet=false shows the error layout, and refreshing=false stops the spinners.
            // loading stays unchanged, so no request is considered in flight.
            getViewModel().internet.postValue(false)
            getViewModel().refreshing.postValue(false)
            return
        }
        var addKeyword = false
        var keyword = ""
        addFilterParams?.let { params ->
            params.forEach {
                if (it.key == "keyword") {
                    addKeyword = true
                    keyword = it.value
                }
            }
        }
        // keyWord changes only when the filters contain "keyword". It is kept for later calls
        // otherwise.
        if (addKeyword) {
            keyWord = keyword
        }
        getViewModel().internet.postValue(true)
        loading = true
        firstPage = refresh
        requestParams.clear()
        if (refresh) {
            setCursor(null)
        }
        // The cursor goes in first, so a "cursor" key in commonParams or the filters replaces it.
        getCursor()?.let { requestParams.put("cursor", it.toString()) }
        requestParams.forEach {
            LogUtil.e("zdlog--", "mRequestParams  111  key ${it.key} vale ${it.value}")
        }
        commonParams?.forEach {
            LogUtil.e("zdlog--", "mCommonParams  key ${it.key} vale ${it.value}")
            requestParams.put(it.key, it.value)
        }
        addFilterParams?.let { params ->
            if (params.isNullOrEmpty()) return@let
            params.forEach {
                requestParams.put(it.key, it.value)
                // This check runs after each filter entry, so a "-1" transferType from
                // commonParams is also removed once any filter is applied. For example, filters
                // {transferType=-1} send no transferType at all.
                if (requestParams.containsKey("transferType")){
                    if (requestParams["transferType"]=="-1"){
                        requestParams.remove("transferType")
                    }
                }
            }
        }

        // Added last, so the stored keyword overrides a "keyword" from commonParams. Empty and
        // "null" values are not sent.
        if (keyWord.isNotEmpty()&&keyWord!="null") {
            requestParams.put("keyword", keyWord)
        }

        // When containerId matches none of these branches, no request is sent.
        when(containerId){
            "20107"->{
                //咨询列表"20107"
                getViewModel().getMyConsultList(requestParams)
            }
            "20118"->{
                //"20118"收入列表
                getViewModel().getIncomeVisitorList(requestParams)
            }
            "20112"->{
                //"20112"账单
                getViewModel().getBillList(requestParams)
            }
            "20116"->{
                //"20116"开方列表
                getViewModel().getMyInquiryList(requestParams)
            }
            "20113"->{
                //"20113"医生端订单列表
                getViewModel().getDoctorOrderList(requestParams)
            }
            "20119"->{
                //"20119"病例列表
                getViewModel().getCaseList(requestParams)

            }
            "20109"->{
                //"20109"咨询师视频列表
                getViewModel().getConsultantVideoList(requestParams)
            }
        }
    }

    /**
     * Hook for subclasses. refreshList is true for a first page, which should replace the list
     * rather than append to it.
     */
    open fun onLoadDataSuccess(data: List<CommonCardBean<Any>>, headInfo: CommonHeadInfo?, refreshList: Boolean) {}

    /**
     * Two passes: first drop every CODE_106 card, then drop cards with no content. A card is kept
     * when its item is a non-empty List or Map, or any other non-null object. When item is null,
     * the card is kept only if singleItem is non-null.
     */
    protected fun filterList(data: List<CommonCardBean<Any>>): MutableList<CommonCardBean<Any>> {
        val list = mutableListOf<CommonCardBean<Any>>()
        //先过滤掉该类型的卡片
        data.forEach {
            if (it.cardType != AppConfig.StatusCodes.CODE_106){
                list.add(it)
            }
        }

        //除去数组。对象为空 直接过滤掉的
        val filter = mutableListOf<CommonCardBean<Any>>()
        for (bean in list) {
            var empty = false
            if (bean.item != null) {
                empty = when (val item = bean.item) {
                    is List<*> -> {
                        item?.isEmpty() == true//List
                    }
                    is Map<*, *> -> {
                        item?.isEmpty() == true//Map
                    }
                    else -> {
                        false

                    }
                }
            } else {
                if (bean.singleItem == null) {
                    continue

                }
            }
            if (!empty) {
                filter.add(bean)
            }
        }
        return filter
    }


    /**
     * Flattens CODE_999 group cards. Each group card is replaced by a CODE_1000 card carrying its
     * title and button (only if either is present), followed by its cardGroup children in order.
     * For example, [A, G(title,[x,y]), B] becomes [A, T, x, y, B].
     */
    protected fun dealCardGroup(data: List<CommonCardBean<Any>>): MutableList<CommonCardBean<Any>> {
        //处理cardGroup
        val groupList = mutableListOf<CommonCardBean<Any>>()
        data.forEach {
            if (it.cardType == AppConfig.StatusCodes.CODE_999) {
                if (!it.title.isNullOrEmpty() || it.button != null) {
                    val titleBean = CommonCardBean<Any>()
                    titleBean.cardType = AppConfig.StatusCodes.CODE_1000
                    titleBean.button = it.button
                    titleBean.title = it.title
                    groupList.add(titleBean)
                }
                val cardGroup = it.cardGroup
                if (cardGroup != null) {
                    cardGroup.forEach { item ->
                        groupList.add(item)
                    }
                }
            } else {
                groupList.add(it)
            }
        }
        return groupList
    }

    /**
     * Hook called from loadData after the card request; the default does nothing.
     */
    open fun loadSelfTask() {

    }


    override fun initData() {
    }



    /**
     * The conversion is chosen by the runtime type of default. For example, ("page", 0) with
     * page="3" returns 3. A non-numeric value for a numeric default throws NumberFormatException.
     * toBoolean is true only for "true" in any case. For other default types, or a missing key,
     * default is returned.
     */
    fun<T> getObjectParameters(key: String, default: T): T {
        val commonParams = commonParams
        if (commonParams.isNullOrEmpty()) {
            return default
        }
        var value = commonParams[key]
        if (value != null) {
            if (default is String) {
                return value as T
            } else if (default is Int) {
                return value.toInt() as T
            } else if (default is Long) {
                return value.toLong() as T
            } else if (default is Double) {
                return value.toDouble() as T
            } else if (default is Float) {
                return value.toFloat() as T
            } else if (default is Boolean) {
                return value.toBoolean() as T
            }
        }
        return default
    }

    /** The course the list shows (the scheme's courseId), or null. */
    fun getCourseId(): String? = commonParams?.get("courseId")

    /**
     * 获取页面跳转时的参数
     */
    fun getParameters(key: String, default: Any): Any {
        val commonParams = commonParams
        if (commonParams.isNullOrEmpty()) {
            return default
        }
        var value = commonParams[key]
        if (value != null) {
            if (default is String) {
                return value
            } else if (default is Int) {
                return value.toInt()
            } else if (default is Long) {
                return value.toLong()
            } else if (default is Double) {
                return value.toDouble()
            } else if (default is Float) {
                return value.toFloat()
            } else if (default is Boolean) {
                return value.toBoolean()
            }
        }
        return default
    }

    override fun createSelfViewModel() {
        super.createSelfViewModel()
        setShowLoading(true)
        // ViewModelProvider(this) scopes the ViewModel to this fragment, so it survives
        // configuration changes together with its LiveData.
        setViewModel(ViewModelProvider(this).get(CardNoTopViewModel::class.java))
    }

    open fun onLoadDataFailure(code: Int, msg: String?) {
        // Acts only when the first page fails. Errors while paging leave the shown list untouched.
        if (getCursor() == null){//首次加载失败
            getItemList().clear()
            when(containerId){
                "20118" -> {
                    // This branch adds no item and does not call setItems, so what appears depends
                    // on the subclass's addSelfErrorPage.
                    addSelfErrorPage()
                }
                "20112"->{
                    getItemList().add(
                        EmptyHintItem(
                            EmptyBean(
                                "没有账单变动明细", R.drawable.icon_chat_no_internet,
                                "只显示最近1年的明细"
                            )
                        )
                    )
                    getAdapter().setItems(getItemList(), true, true)
                }
                else->{
                    getItemList().add(
                        EmptyItem(
                            EmptyBean(
                                "暂无数据", R.drawable.icon_chat_no_internet
                            )
                        )
                    )
                    getAdapter().setItems(getItemList(), true, true)
                }
            }
        }
    }

    /**
     * Hook for container 20118's first-page failure; the default does nothing.
     */
    open fun addSelfErrorPage(){

    }
}
