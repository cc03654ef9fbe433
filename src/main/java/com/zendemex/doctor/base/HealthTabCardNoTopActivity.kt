/*
 * Base activity for screens that show a list of cards loaded through CardNoTopViewModel. In
 * onCreate it reads the container id and launch extras, and turns the query of the originUrl
 * scheme into mCommonParams before calling super.onCreate. loadCardData copies those parameters
 * into one request map and calls the ViewModel method chosen by the container id. The observers
 * apply the returned head info to the title and then pass the cards to the subclass through
 * onLoadDataSuccess. Subclasses can use the helpers to filter cards, split group cards, build
 * toolbar function icons from JSON and show retry views.
 */
package com.zendemex.doctor.base

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.aliyun.player.alivcplayerexpand.util.ToastUtils
import com.dubmic.basic.view.UIToast
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.reflect.TypeToken
import com.scwang.smart.refresh.layout.util.SmartUtil
import com.zendemex.base.BaseApplication
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.base.bean.CommonHeadInfo
import app.config.AppConfig
import com.zendemex.base.share.ShareDialog
import com.zendemex.base.net.NetworkType
import com.zendemex.base.network.FormTask
import app.consult.prefs.LogUtil
import com.zendemex.base.widgets.TopNavigationWidgets
import app.image.DebugImageListener
import app.card.factory.GsonUtils
import app.card.factory.SchemeRouter as SchemeUtil
import com.zendemex.doctor.MyApplication
import com.zendemex.doctor.R
import com.zendemex.doctor.base.vm.CardNoTopViewModel
import com.zendemex.doctor.bean.FunItem
import com.zendemex.doctor.widget.MusicEmptyView
import com.zendemex.doctor.widget.card.BannerCardView
import com.zendemex.doctor.widget.card.HotNewsCardView
import kotlinx.android.synthetic.main.activity_tab_card_list_no_top.*
import java.lang.reflect.Type

/**
 *    描述 ：无顶部工具栏的基类
 */
abstract class HealthTabCardNoTopActivity : IActivity() {

    companion object {
        const val ORIGIN_URL = "originUrl"
        const val APP_BUSINESS_ID = "appBusinessId"
        const val PAGE_TYPE = "pageType"     // 页面类型
    }

    /**
     * Query parameters from the launch scheme, without pageType and originUrl; loadCardData sends
     * all of them with each card request.
     */
    protected var mJsonTypeToken: Type? = null
    protected var mToolBar: TopNavigationWidgets? = null          // 工具栏布局
    protected var mCursor: Int? = null
    protected var mHeadInfo: CommonHeadInfo? = null               // 卡片容器信息
    var mCommonParams: Map<String, String>? = null   // 公共参数
    var tempFilterMap: Map<String, String>? = null
    protected var mPath: String = ""
    private var mContainerId: String? = null                            // 容器ID
    private var mOriginScheme: String? = null                           // 传入的scheme
    private var mAppBusinessId: String? = null

    /**
     * Set by each loadCardData call that passes the network check, and read by onLoadDataFailure
     * to choose between a retry view and a toast.
     */
    private var mFirstPage = true
    private var mHasMore = true

    protected var mNeedSlideDel = false                           // 是否需要左滑删除
    protected var mOutNeedFooter = true                          // 下一级模块是否需要底部布局
    private lateinit var mViewModel: CardNoTopViewModel
    private val mRequestParams = HashMap<String, String>()

    private val isLastPage: Boolean
        get() = !mHasMore

    override fun initLayout(): Int = R.layout.activity_tab_card_list_no_top

    override fun onRequestData() {

    }

    override fun loadData() {
        loadCardData(true)
        loadSelfTask()
    }

    /**
     * 子类继承实现此函数达到请求卡片数据之外加载业务数据的目的
     */
    open fun loadSelfTask() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        mViewModel = ViewModelProvider(this).get(CardNoTopViewModel::class.java)
        mContainerId = intent.getStringExtra("containerId")
        mPath = ""
        mOriginScheme = intent.getStringExtra(ORIGIN_URL)
        mAppBusinessId = intent.getStringExtra(APP_BUSINESS_ID)

        //将originUrl 的参数转成 map
        if (!mOriginScheme.isNullOrEmpty() && mOriginScheme != "null") {
            // Parses the scheme into a query map. For example, "...?pageType=a&x=1&originUrl=b"
            // ends up as {x=1} after the two filters below.
            var temMap = SchemeUtil.getInstance().parseUrl(mOriginScheme!!).let { uri ->
                SchemeUtil.parseQuery(uri)
            }
            var tempMap = temMap.filterKeys {
                if (it != PAGE_TYPE) {
                    return@filterKeys true
                }
                return@filterKeys false
            }

            //移除 不必要参数
            tempMap = tempMap.filterKeys {
                if (it != ORIGIN_URL) {
                    return@filterKeys true
                }
                return@filterKeys false
            }
            mCommonParams = tempMap

            LogUtil.e("zdlog--", "tempMap 12  ${tempFilterMap?.toString()}")

            //赋值 appBusinessId 参数
            mCommonParams?.forEach {
                if (it.key == APP_BUSINESS_ID) {
                    mAppBusinessId = it.value
                }
            }
        }
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        mToolBar = findViewById(com.zendemex.doctor.health_ui.R.id.toolbar)
    }

    override fun initViewModelAction() {

        // A response with no bean or no data is ignored. Head info is applied before the subclass
        // callback, so the title and mHeadInfo are already updated when onLoadDataSuccess runs.
        mViewModel.cardBean.observe(this, Observer {
            if (it == null || it.data == null) {
                return@Observer
            }
            val temHeadInfo = it.headInfo
            if (temHeadInfo != null) {
                setHeader(temHeadInfo)
            }
            onLoadDataSuccess(it.data, it.headInfo)
        })

        // Shows or hides the loading dialog to match the ViewModel's refreshing flag.
        mViewModel.refreshing.observe(this, Observer {
            if (it) {
                showLoadingDialog()
            } else {
                dismissLoadingDialog()
            }

        })


    }

    /**
     * 空数据时显示的文案
     */
    open fun getEmptyContent(): String {
        if (!mContainerId.isNullOrEmpty() && mContainerId != "null") {
        }
        return "暂无数据"
    }

    /**
     * 添加空数据视图，点击重新加载
     */
    fun addEmptyView() {
        // The retry action reloads as a refresh, so the request counts as the first page again.
        MusicEmptyView(this).setContent(getEmptyContent()) {
            loadCardData(true, true)
        }
    }

    /**
     * 从公共参数中取出指定参数
     */
    fun getParameter(key: String): String? {
        // Returns null when there are no common parameters or when the key is absent.
        var value: String? = null
        if (!mCommonParams.isNullOrEmpty()) {
            if (mCommonParams!!.containsKey(key)) {
                value = mCommonParams!![key]
            }
        }
        return value
    }

    fun isFirstPage(): Boolean {
        return mFirstPage
    }

    /**
     * 从标题栏移除功能按钮
     */
    fun removeButtonView() {
        // Removes the whole function icon container from the toolbar, including any icons that
        // addExpandWidget added.
        toolbar.removeView(ll_tool_wrapper)
    }

    /**
     * 自定义标题栏 改变标题
     */
    fun setLocalTitle(title: String?) {
        // An empty title, or the literal text "null", leaves the current title unchanged.
        if (!title.isNullOrEmpty() && title != "null") {
            toolbar.setTitleAndBold(title, true)
        }
    }


    /**
     * 添加轮播图卡片
     */
    fun addBannerView(temBean: CommonCardBean<Any>): View? {
        return BannerCardView(this).bindData(temBean)
    }

    /**
     * 添加热门资讯卡片
     */
    fun addHotNewsView(temBean: CommonCardBean<Any>): View? {
        return HotNewsCardView(this).bindData(temBean)
    }



    /**
     * 子类重写此函数可以为卡片数据 走卡片接口时 添加自定义参数
     *
     * @param formTask 卡片任务
     */
    open fun addParams(formTask: FormTask<*>) {

    }

    /**
     * 加载卡片数据
     */
    fun loadCardData(refresh: Boolean, clickOpen: Boolean = false) {
        val connectStatus = NetworkType.getNetworkType(MyApplication.getAppInstance())
        // A status of 0 is treated as offline. The method shows a toast, notifies the subclass and
        // returns before mFirstPage is changed, so isFirstPage keeps its previous value.
        if (connectStatus == 0) {
            //没有连接网络
            UIToast.show(applicationContext, "网络连接异常")
            onNetWorkError()
            return
        }

        mFirstPage = refresh

        //公共参数
        mRequestParams.clear()
        mCommonParams?.forEach { param ->
            mRequestParams.put(param.key, param.value)
        }

        // Only the four listed container ids send a request. Any other id, or a null id, sends
        // nothing, so no observer callback follows.
        mContainerId?.let{
            when(it){
                "20106" -> mViewModel.getMyConsultTab(mRequestParams)
                "20117" -> mViewModel.getMyInquiryTab(mRequestParams)
                "20114" -> mViewModel.getOrderTab(mRequestParams)
                "20108" -> mViewModel.getConsultantVideoList(mRequestParams)
                else -> {
                    //do nothing
                }
            }
        }
    }

    /**
     * 网络异常回调
     * 子类重写此函数可以接收网络异常回调
     */
    open fun onNetWorkError() {

    }

    /**
     * 过滤数据 （比如去除card_group 卡片类型）
     */
    protected fun filterList(data: List<CommonCardBean<Any>>): List<CommonCardBean<Any>> {
        //去掉 CODE_106 类型的卡片
        val temList = data.filter {
            // Removes cards whose type is CODE_106 before the empty-content check.
            it.cardType != AppConfig.StatusCodes.CODE_106
        }

        //过滤 数据为空的卡片 ，列表为空过滤
        return temList.filter {
            // A List or Map item is kept only if it is non-empty. A null item is kept only when
            // singleItem is set, and any other item type is kept. For example, an item of [] is
            // dropped, and a null item with a singleItem is kept.
            when (it.item) {
                is List<*> -> {
                    (it.item as List<*>).isNotEmpty()
                }
                is Map<*, *> -> {
                    (it.item as Map<*, *>).isNotEmpty()
                }
                null -> {
                    it.singleItem != null
                }
                else -> true
            }
        };
    }

    /**
     * 将组合卡片 拆分成 组合标题卡片和其他子卡片
     */
    protected fun dealCardGroup(data: List<CommonCardBean<Any>>): List<CommonCardBean<Any>> {
        // Flattens group cards. For example, [A, G(title "T", children B and C), D] becomes [A,
        // titleCard "T", B, C, D]. The group card itself is never kept. A group with no title, no
        // button and no children disappears.
        val temList = arrayListOf<CommonCardBean<Any>>()
        data.forEach {
            if (it.cardType == AppConfig.StatusCodes.CODE_999) {
                //组合卡片
                if (!it.title.isNullOrEmpty() || it.button != null) {
                    //添加卡片 标题
                    val tempTitleBean = CommonCardBean<Any>()
                    tempTitleBean.cardType = AppConfig.StatusCodes.CODE_1000
                    tempTitleBean.button = it.button
                    tempTitleBean.title = it.title
                    temList.add(tempTitleBean)
                }
                //添加子卡片
                it.cardGroup?.forEach { item ->
                    temList.add(item)
                }
            } else {
                temList.add(it)
            }
        }

        return temList
    }

    /**
     *
     * 请求数据成功时候回调
     *
     * @param data      卡片数据
     * @param headInfo  容器信息
     */
    abstract fun onLoadDataSuccess(data: List<CommonCardBean<Any>>, headInfo: CommonHeadInfo?)


    /**
     * 设置标题等容器信息
     */
    fun setHeader(headerInfo: CommonHeadInfo) {

        // Stored so that the share icon in addExpandWidget can check and read shareInfo later.
        mHeadInfo = headerInfo
        setLocalTitle(mHeadInfo!!.titleTop)
    }


    /**
     * 根据是否第一页显示不同的状态布局
     */
    open fun onLoadDataFailure(code: Int, msg: String?) {

        // A failure on the first page with any code except -1 shows a retry view. Other failures,
        // including code -1 on the first page, only show msg as a toast, and only if msg is
        // usable.
        if (isFirstPage() && code != -1) {
            //第一页加载失败 显示网络异常视图
            MusicEmptyView(this)
                .setContent("服务器离家出走了，\n点击重试") {
                    loadCardData(true,true)
                }
        } else {
            if (!msg.isNullOrEmpty() && msg != "null") {
                ToastUtils.show(BaseApplication.instance, msg)
            }
        }

    }

    /**
     * 添加工具栏扩展功能
     */
    fun addExpandWidget(data: CommonCardBean<Any>) {
        // With a null item the existing icons are left in place, because the early return comes
        // before removeAllViews.
        if (data.item == null) {
            return
        }
        val tempRecord = data.item
        try {
            // The icons are cleared before they are rebuilt, so repeated calls do not add
            // duplicates. If parsing fails, the catch below leaves the container empty or partly
            // filled.
            ll_tool_wrapper.removeAllViews()
            val type = object : TypeToken<List<FunItem>>() {}.type

            val tempFunList = GsonUtils.parseWithType<List<FunItem>>(tempRecord, type)
            tempFunList.forEachIndexed() { index, bean ->
                val funcType = bean.funcType
                if (funcType == null) {
                    return@forEachIndexed
                }
                // Any exception here, such as one from the conversion, is handled by the outer
                // catch. That stops the loop, and no icons are added for the remaining items.
                val temType = funcType.toInt()
                if (bean.scheme == null) {
                    return@forEachIndexed
                }
                // Type 0 adds a share icon, but only when mHeadInfo has a non-empty shareInfo.
                // Type 1 adds an icon that opens its scheme. Other types are skipped, and every
                // item without a scheme is skipped, even a share item.
                when (temType) {
                    0 -> {
                        val shareInfo = mHeadInfo?.shareInfo
                        if (shareInfo.isNullOrEmpty()) {
                            return@forEachIndexed
                        }
                        val view = createFunView(bean, index, tempFunList.size)
                        view.setOnClickListener {
                            // Reads shareInfo again when the icon is clicked, so the dialog uses
                            // the head info current at that moment.
                            val shareList = mHeadInfo!!.shareInfo
                            val shareDialog = ShareDialog(
                                this@HealthTabCardNoTopActivity, this@HealthTabCardNoTopActivity,
                                R.style.DialogBottom,
                                shareList,
                                "2", "音乐首页", "", ""
                            )
                            shareDialog.show()
                        }
                        ll_tool_wrapper.addView(view)
                    }
                    1 -> {
                        ll_tool_wrapper.addView(createFunView(bean, index, tempFunList.size))
                    }
                }

            }


        } catch (e: Exception) {
            LogUtil.e("mylog", "功能栏 data 解析失败 $e")
        }

    }

    private fun createFunView(bean: FunItem, index: Int, size: Int): View {
        val tem = SimpleDraweeView(this)
        val params = LinearLayout.LayoutParams(SmartUtil.dp2px(20f), SmartUtil.dp2px(20f))
        // Each icon is 20dp square. Every icon except the last has a 10dp right margin, so three
        // icons take 20+10+20+10+20 = 80dp.
        if (index != size - 1) {
            params.rightMargin = SmartUtil.dp2px(10f)
        }
        tem.layoutParams = params
        val hierarchy = GenericDraweeHierarchyBuilder(resources)
            .setPlaceholderImage(R.drawable.icon_function_default)
            .build()
        tem.hierarchy = hierarchy


        // Only the first cover image is loaded. Without a cover, the default placeholder icon
        // stays.
        if (!bean.cover.isNullOrEmpty()) {
            val draweeController = Fresco.newDraweeControllerBuilder()
                // 开启 Debug
                .setControllerListener(DebugImageListener(true))
                // 设置图片地址
                .setUri(bean.cover[0].image)
                .build()
            tem.controller = draweeController
        }

        tem.setOnClickListener {
            val scheme = bean.scheme
            // A click does nothing when the scheme is empty or the literal text "null".
            if (!scheme.isNullOrEmpty() && scheme != "null") {
                SchemeUtil.getInstance().open(this, scheme)
            }
        }

        return tem
    }

    /**
     * Pages over a fixed list of fragments. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the
     * visible page reaches the RESUMED state.
     */
    class MyFragmentPagerAdapter(fm: FragmentManager, val fragment: List<Fragment>) : FragmentPagerAdapter(fm,
            BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getCount(): Int {
            return fragment.size
        }

        /**
         * position must be within the list range, or the list access throws.
         */
        override fun getItem(position: Int): Fragment {
            return fragment[position]
        }
    }




}
