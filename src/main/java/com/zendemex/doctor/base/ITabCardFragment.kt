/*
 * Provides a base tab screen that turns launch arguments and an origin scheme into request
 * parameters, asks a fragment-scoped CardNoTopViewModel for card data, and builds a toolbar
 * function strip and a vertical list of card views from the reply. onCreate fills the argument
 * fields and mCommonParams before super.onCreate runs. loadData rebuilds mRequestParams and starts
 * the request. The cardBean observer then calls onLoadDataSuccess, which sets mHeadInfo, builds
 * toolbar buttons, and renders the filtered and flattened cards. Share buttons read mHeadInfo only
 * when tapped, and subclasses extend the flow through addTab, loadSelfTask and onLoadDataSuccess.
 */
package com.zendemex.doctor.base

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.config.AppConfig
import app.consult.prefs.LogUtil
import com.zendemex.base.net.NetworkType
import com.zendemex.base.share.ShareDialog
import app.image.DebugImageListener
import app.card.factory.ClickProxy
import app.card.factory.GsonUtils
import app.card.factory.SchemeRouter as SchemeUtil
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.AbstractDraweeController
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.reflect.TypeToken
import com.scwang.smart.refresh.layout.util.SmartUtil
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.base.bean.CommonHeadInfo
import com.zendemex.doctor.MyApplication
import com.zendemex.doctor.R
import com.zendemex.doctor.base.vm.CardNoTopViewModel
import com.zendemex.doctor.bean.FunItem
import com.zendemex.doctor.bean.event.LoginStateEvent
import com.zendemex.doctor.framework.ui.IFragment
import com.zendemex.doctor.widget.card.BannerCardView
import com.zendemex.doctor.widget.card.HotNewsCardView
import java.lang.reflect.Type
import kotlinx.android.synthetic.main.fragment_tab_card.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class ITabCardFragment : IFragment<CardNoTopViewModel>() {

    /**
     * Starts from the appBusinessId argument and is overwritten by an appBusinessId query value in
     * the origin scheme, if one is present.
     */
    private var mAppBusinessId: String? = null
    /**
     * Query parameters of the origin scheme without pageType and originUrl; they are copied into
     * every request built by loadCardData.
     */
    private var mCommonParams: Map<String, String>? = null
    /**
     * Read in initUi to show or hide the toolbar back button; it defaults to true when the
     * argument is absent.
     */
    var mShowBack = true
    protected var mNeedSlideDel: Boolean = false

    protected var mPath = ""
    protected var mJsonTypeToken: Type? = null
    private var mContainerId: String? = null
    /**
     * Replaced on every successful load; share buttons are built only when its shareInfo is
     * non-empty.
     */
    protected var mHeadInfo: CommonHeadInfo? = null
    private var mLoading: Boolean = false
    private var mFirstTimeOpen = true
    private var mFirstPage = true
    protected var mCursor: Long? = null
    /**
     * A single map that is reused: it is emptied and refilled on each loadCardData call, then
     * handed to the view model.
     */
    private val mRequestParams = HashMap<String, String>()
    protected var mOutNeedFooter = true
    private var mOriginScheme: String? = null

    companion object {
        /**
         * Argument and query keys; pageType and originUrl are dropped from the scheme query before
         * it becomes request parameters.
         */
        const val KEY_ORIGIN_URL = "originUrl"
        const val KEY_APP_BUSINESS_ID = "appBusinessId"
        const val KEY_PAGE_TYPE = "pageType"
        const val KEY_SHOW_BACK = "showBack"
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_tab_card
    }

    /**
     * Uses a provider scoped to this fragment, so the view model lives with this fragment rather
     * than the activity.
     */
    override fun createSelfViewModel() {
        super.createSelfViewModel()
        mCreateSelfViewModel = true
        mViewModel = ViewModelProvider(this).get(CardNoTopViewModel::class.java)
    }

    /**
     * Detaches the whole wrapper that addExpandWidget fills with function buttons.
     */
    fun removeButtonView() {
        toolbar.removeView(ll_tool_wrapper)
    }

    fun addHotNewsView(data: CommonCardBean<Any>): View? {
        val hotCardView = HotNewsCardView(requireContext()).bindData(data)
        return hotCardView
    }

    /**
     * Argument fields are filled before super.onCreate, so they are ready when base-class setup
     * runs; missing strings become empty.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        arguments?.run {
            mContainerId = getString("containerId", "")
            mPath = ""
            mOriginScheme = getString(KEY_ORIGIN_URL, "")
            mAppBusinessId = getString(KEY_APP_BUSINESS_ID, "")
            mShowBack = getBoolean(KEY_SHOW_BACK, true)
        }

        val originScheme = mOriginScheme
        // Empty and literal "null" schemes are skipped. For example, a query of
        // appBusinessId=7&pageType=2 gives mCommonParams {appBusinessId=7} and sets mAppBusinessId
        // to "7".
        if (!originScheme.isNullOrEmpty() && originScheme != "null") {
            val uri = SchemeUtil.getInstance().parseUrl(originScheme)
            mCommonParams = SchemeUtil.parseQuery(uri).filter {
                it.key != KEY_PAGE_TYPE
            }.filter {
                it.key != KEY_ORIGIN_URL
            }
            mCommonParams?.forEach { (k, v) ->
                if (k == KEY_APP_BUSINESS_ID) {
                    mAppBusinessId = v
                }
            }
        }

        // Set before super.onCreate, so the flag is already true whenever the base class reads it
        // during that call.
        isRegisterEventBus = true
        super.onCreate(savedInstanceState)
    }

    fun showLine(show: Boolean) {
        if (show){
            divider.visibility = View.VISIBLE
        }else{
            divider.visibility = View.GONE
        }
    }

    /**
     * Runs on the main thread; either a successful login state or state 1 triggers a full reload
     * through loadData.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogin(loginStateEvent: LoginStateEvent) {
        if (LoginStateEvent.isLoginSuccess(loginStateEvent.state)) {
            loadData()
        }
        if (1 == loginStateEvent.state) {
            loadData()
        }
    }

    override fun initUi() {
        super.initUi()
        toolbar.setBackButtonVisible(mShowBack)
        // The back button finishes the whole host activity, not just this fragment.
        toolbar.backButton.setOnClickListener(ClickProxy(View.OnClickListener {
            requireActivity().finish()
        }))
    }

    /**
     * Only cardBean drives rendering; a null card bean is ignored.
     */
    override fun initViewModelAction() {
        mViewModel.loading.observe(this, BooleanObserverTwo())
        mViewModel.internet.observe(this, BooleanObserverOne())
        mViewModel.cardBean.observe(this, Observer {
            it?.run {
                onLoadDataSuccess(data, headInfo)
            }
        })
    }

    class BooleanObserverOne : Observer<Boolean> {
        override fun onChanged(t: Boolean?) {

        }
    }

    class BooleanObserverTwo : Observer<Boolean> {
        override fun onChanged(t: Boolean?) {

        }
    }

    /**
     * Hook for AppConfig.StatusCodes.CODE_118 cards; the base version adds nothing.
     */
    open fun addTab(it: CommonCardBean<Any>) {}

    /**
     * Hook run right after the card request is started; the base version does nothing.
     */
    open fun loadSelfTask() {}

    /**
     * Always loads as a refresh, so mFirstPage becomes true.
     */
    override fun loadData() {
        loadCardData(true)
        loadSelfTask()
    }

    /**
     * Rebuilds the toolbar strip from a card's item parsed as a List of FunItem. funcType 0 adds a
     * share button and 1 adds a scheme button; other types, and entries lacking funcType or
     * scheme, are skipped. A parse error is logged and leaves the strip cleared.
     */
    fun addExpandWidget(data: CommonCardBean<Any>) {
        data.item ?: return
        try {
            ll_tool_wrapper.removeAllViews()
            val item =
                GsonUtils.parseWithType(data.item, FunItemListTypeToken().type) as List<FunItem>
            for ((i, e) in item.withIndex()) {
                val funcType = e.funcType
                val scheme = e.scheme
                if (null == funcType || null == scheme) {
                    continue
                }
                when (funcType.toInt()) {
                    //分享
                    0 -> {
                        // mHeadInfo is current here because onLoadDataSuccess assigns it before
                        // calling this method.
                        if (!mHeadInfo?.shareInfo.isNullOrEmpty()) {
                            val v = createFunView(e, i, item.size)
                            // This replaces the scheme-opening listener set in createFunView, so
                            // share buttons open the dialog instead of the scheme. They are only
                            // added when shareInfo is non-empty.
                            v.setOnClickListener(ShareClickListener(e, i, this, item))
                            ll_tool_wrapper.addView(v)
                        }
                    }
                    1 -> {
                        ll_tool_wrapper.addView(
                            createFunView(
                                e,
                                i,
                                item.size
                            )
                        )
                    }
                    else -> {
                    }
                }
            }
        } catch (e: Exception) {
            LogUtil.e("mylog", "功能栏 data 解析失败 $e")
        }
    }

    /**
     * Returns after posting false to internet when the network type is 0. Otherwise it posts true,
     * records the loading state, and builds the request from common params, then filter params.
     */
    fun loadCardData(refresh: Boolean, clickOpen: Boolean = false, addFilterParams: MutableMap<String, String>? = null) {
        val currentNetWork: Int = NetworkType.getNetworkType(MyApplication.getAppInstance())
        // 无网络
        if (currentNetWork == 0) {
            mViewModel.internet.postValue(false)
            return
        }
        mViewModel.internet.postValue(true)
        mLoading = true
        mFirstPage = refresh
        // Emptied first so that filter values from an earlier call do not carry over.
        mRequestParams.clear()
        for (entry in mRequestParams) {

        }
        mCommonParams?.forEach {
            mRequestParams[it.key] = it.value
        }

        // Filter params override common params with the same key, and a transferType of "-1" is
        // dropped. For example, {transferType=-1, status=2} sends only status=2.
        if (!addFilterParams.isNullOrEmpty()) {
            addFilterParams.forEach {
                mRequestParams[it.key] = it.value
                if (mRequestParams.containsKey("transferType") && mRequestParams["transferType"] == "-1") {
                    mRequestParams.remove("transferType")
                }
            }
        }
        for ((key, value) in mRequestParams) {
            LogUtil.e("zdlog--", "mRequestParams  222  key " + key + " vale " + value)
        }
        // Only container id "20112" sends a request; any other id stops after building the params.
        when (mContainerId) {
            "20112" -> mViewModel.getBillList(mRequestParams)
        }
    }

    /**
     * Builds a 20dp square icon with a placeholder image and loads the first cover image, if any.
     * Every index except size - 1 gets a 10dp right margin, so with 3 items, indices 0 and 1 get
     * the margin. A tap opens the scheme unless it is empty or "null".
     */
    private fun createFunView(e: FunItem, i: Int, size: Int): View {
        val ivFun = SimpleDraweeView(requireContext()).apply {
            val layoutParams = LinearLayout.LayoutParams(
                SmartUtil.dp2px(20f),
                SmartUtil.dp2px(20f)
            )
            if (i != size - 1) {
                layoutParams.rightMargin = SmartUtil.dp2px(10f)
            }
            this.layoutParams = layoutParams
            val res = this@ITabCardFragment.resources
            val build: GenericDraweeHierarchy =
                GenericDraweeHierarchyBuilder(res)
                    .setPlaceholderImage(R.drawable.icon_function_default)
                    .build()
            hierarchy = build
            if (!e.cover.isNullOrEmpty()) {
                val iconUrl = e.cover[0].image
                val controller: AbstractDraweeController<*, *> =
                    Fresco.newDraweeControllerBuilder()
                        .setControllerListener(DebugImageListener(true))
                        .setUri(iconUrl)
                        .build()
                this.controller = controller
            }
            setOnClickListener {
                val scheme = e.scheme
                if (!scheme.isNullOrEmpty() && scheme != "null") {
                    SchemeUtil.getInstance().open(requireContext(), scheme)
                }
            }
        }
        return ivFun
    }

    /**
     * Reads mHeadInfo at tap time and does nothing if it is null; apart from shareInfo, the dialog
     * arguments are fixed values.
     */
    class ShareClickListener(
        private val item: FunItem,
        private val i: Int,
        private var fragment: ITabCardFragment,
        private val list: List<FunItem>
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            fragment.run {
                val shareInfo = mHeadInfo?.shareInfo ?: return
                val shareDialog =ShareDialog(
                    requireContext(),
                    requireActivity(),
                    R.style.DialogBottom,
                    shareInfo,
                    "2",
                    "音乐首页",
                    "",
                    ""
                )
                shareDialog.show()
            }
        }

    }

    /**
     * Subclassing TypeToken keeps the List of FunItem generic type at runtime for the Gson parse.
     */
    class FunItemListTypeToken : TypeToken<List<FunItem>>()

    fun addBannerView(data: CommonCardBean<Any>): View? {
        val bannerCardView = BannerCardView(requireContext()).bindData(data)
        return bannerCardView
    }

    /**
     * Order matters: mHeadInfo is set first so share buttons can be built, then the container is
     * cleared and refilled. Only CODE_117, CODE_101 and CODE_118 cards produce output here.
     */
    open fun onLoadDataSuccess(data: List<CommonCardBean<Any>>, headInfo: CommonHeadInfo?) {
        mHeadInfo = headInfo
        data.forEach {
            when (it.cardType) {
                AppConfig.StatusCodes.CODE_106 -> {
                    addExpandWidget(it)
                }
            }
        }
        // Cleared so that repeated loads replace the cards instead of appending duplicates.
        container_view.removeAllViews()

        dealCardGroup(filterList(data)).forEach {
            when (it.cardType) {
                AppConfig.StatusCodes.CODE_117 -> {
                    addHotNewsView(it)?.run {
                        container_view.addView(this)
                    }
                }
                AppConfig.StatusCodes.CODE_101 -> {
                    addBannerView(it)?.run {
                        container_view.addView(this)
                    }
                }
                AppConfig.StatusCodes.CODE_118 -> addTab(it)
            }
        }
    }

    /**
     * 去掉功能栏卡片，并去掉没有数据的卡片
     */
    protected fun filterList(data: List<CommonCardBean<Any>>) : List<CommonCardBean<Any>>{
        // A card with null item is kept only if singleItem is set, and a List or Map item must be
        // non-empty. For example, item = emptyList() is dropped, while item = null with a
        // singleItem is kept.
        return data.filterNot { it.cardType == AppConfig.StatusCodes.CODE_106 }.filter{
            if (it.item == null){
                return@filter it.singleItem != null
            }
            return@filter  when(it.item){
                is List<*> -> (it.item as List<*>).isNotEmpty()
                is Map<*, *> -> (it.item as Map<*, *>).isNotEmpty()
                else -> it.item != null
            }
        }
    }

    /**
     * Empty titles and the literal "null" leave the current toolbar title unchanged.
     */
    fun setLocalTitle(title: String?) {
        if (!title.isNullOrEmpty() && title != "null") {
            toolbar.setTitleAndBold(title, true)
        }
    }

    /**
     * 展开 cardGroup，有标题或按钮的 group 先放入一张标题卡片，再依次放入 group 内的卡片
     */
    protected fun dealCardGroup(data: List<CommonCardBean<Any>>) : List<CommonCardBean<Any>>{
        // Example: a CODE_999 group titled "A" with two cards becomes a CODE_1000 header carrying
        // "A" and its button, then the two cards. A group with neither title nor button adds only
        // its cards, and the base onLoadDataSuccess adds no view for the header.
        val result = mutableListOf<CommonCardBean<Any>>()
        data.forEach {
            if (it.cardType == AppConfig.StatusCodes.CODE_999) {
                //标题数据放入新插入的
                if (!it.title.isNullOrEmpty() || it.button != null){
                    val card =  CommonCardBean<Any>()
                    card.cardType = AppConfig.StatusCodes.CODE_1000
                    card.button = it.button
                    card.title = it.title
                    result.add(card)
                }
                it.cardGroup?.forEach { card ->
                    result.add(card)
                }
            }else{
                result.add(it)
            }
        }
        return result
    }
}
