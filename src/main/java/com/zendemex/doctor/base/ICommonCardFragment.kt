/*
 * A generic paged card list that reads a request path and query parameters from its arguments,
 * builds one FormTask per page and hands it to the view model. Results come back through the view
 * model's page and completion LiveData, whose observers update the refresh layout, the loading
 * view, the cursor and the subclass hooks. The fields mFirstPage, mLoading, mHasMore and mCursor
 * are shared between loadData, the refresh listener and those observers. initConfig must run
 * before the first request, and createView must have set the refresh layout, because loadData
 * dereferences it with !!. Subclasses supply mJsonTypeToken, the adapter and onLoadDataSuccess.
 */
package com.zendemex.doctor.base

import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.lifecycle.Observer
import com.aliyun.player.alivcplayerexpand.util.ToastUtils
import com.dubmic.basic.log.Log
import com.dubmic.basic.view.UIToast
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.zendemex.base.BaseApplication
import com.zendemex.base.base.ICommonViewTypeRecycleAdapter
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.base.bean.CommonHeadInfo
import com.zendemex.base.bean.CommonPageBean
import com.zendemex.base.constant.card.CardType as CardTypes
import com.zendemex.base.dao.CurrentData
import com.zendemex.base.network.FormTask
import app.consult.prefs.LogUtil
import com.zendemex.base.view.AutoClearAnimationFrameLayout
import com.zendemex.doctor.MyApplication
import com.zendemex.doctor.R
import com.zendemex.doctor.framework.lifecycle.IRefreshViewModel
import com.zendemex.doctor.framework.ui.IFragment
import com.zendemex.doctor.handler.GlobalHandler
import com.zendemex.doctor.ui.common.adapter.ICommonAdapter
import app.card.factory.SchemeRouter as SchemeUtil
import com.zendemex.doctor.widget.MusicEmptyView
import java.io.Reader
import java.lang.reflect.Type

/**
 * VM is the refresh view model that runs the requests, and T is the item type carried in each
 * CommonPageBean page.
 */
open class ICommonCardFragment<VM : IRefreshViewModel<T>, T> : IFragment<VM>() {
    private var mOriginScheme: String? = null
    private var mAppBusinessId: String? = null
    /**
     * Holds the query parameters of originUrl without pageType and originUrl, and is sent with
     * every page request.
     */
    private var mCommonParams: Map<String, String>? = null
    /**
     * Added to each request after mCommonParams and before the addParams hook;
     * clearExpandAndCreate is the way to obtain or reset it.
     */
    var mExpandParams: HashMap<String, String>? = null

    /**
     * Only ever cleared in this class: on pull-to-refresh, before a successful first page, and on
     * a first-page failure.
     */
    val mData = ArrayList<T>()
    private var mRefreshLayout: SmartRefreshLayout? = null
    private var mLoadingView: AutoClearAnimationFrameLayout? = null
    private val mBusinessParamsMap = hashMapOf<String, Any>()
    private var mFilterParamsMap: HashMap<String, String>? = null
    private var mContainerId: String? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_base_common_list
    }

    /**
     * Created on first use on the main looper; the retry loops of setCanLoadMore and setCanRefresh
     * post to it, and onDestroyView drops its pending callbacks.
     */
    protected val mHandler by lazy { GlobalHandler<ICommonCardFragment<VM, T>>(Looper.getMainLooper(), this) }


    open fun initViewModelAction() {}

    /**
     * @return true 首页加载失败时由 ICommonAdapter 显示空布局
     */
    open fun showErrorPage(): Boolean = false

    /**
     * Tapping the empty view reloads the first page with clickOpen true, so the loading animation
     * shows even when setLoadingAnimEnable(false) was called.
     */
    fun addEmptyView() {
        val errorPage = MusicEmptyView(requireContext()).setContent(getEmptyContent()) {
            loadData(true, true)
        }
        if (mDefinePositionLoadingAnim) {
            mLoadingView?.showPositionView(errorPage, 400)
        } else {
            mLoadingView?.showView(errorPage)
        }
    }

    open fun getEmptyContent(): String {
        if (!mContainerId.isNullOrEmpty() && mContainerId != "null") {
        }
        return "暂无数据"
    }

    /**
     * Observers are removed before they are added again, so calling initUi more than once does not
     * stack duplicate callbacks on the same LiveData.
     */
    override fun initUi() {
        super.initUi()
        (viewModel as IRefreshViewModel<T>).getCompleteLiveData().removeObservers(this)
        (viewModel as IRefreshViewModel<T>).getCompleteLiveData().observe(this, Observer<Boolean> {
            mLoadingView?.dismiss()
            mLoading = false
            if (mFirstPage) {
                mRefreshLayout?.finishRefresh()
            } else {
                mRefreshLayout?.finishLoadMore()
            }
        })
        (viewModel as IRefreshViewModel<T>).getPageLiveData().removeObservers(this)
        (viewModel as IRefreshViewModel<T>).getPageLiveData().observe(this, Observer<CommonPageBean<T>> {
            mLoading = false
            // A null page is reported with code -1, which on the first page leads to the retry
            // view in onLoadDataFailure.
            if (it == null) {
                onLoadDataFailure(-1, "空数据")
            } else {
                // Stored for onLoadMore, which stops asking for pages once this is false.
                mHasMore = it.hasMore
                if (mFirstPage) {
                    mAdapter?.setShowFooter(false)
                    // Load more is turned back on only if a caller enabled it through
                    // setCanLoadMore(true).
                    if (mOutEnabledLoadMore) {
                        mRefreshLayout?.setEnableLoadMore(true)
                    }
                    // Head info reaches the host only when it is an ICommonCardActivity that says
                    // it needs it.
                    if (it.headInfo != null) {
                        val activity = requireActivity()
                        if (activity is ICommonCardActivity) {
                            if (activity.needHeadInfo()) {
                                activity.setHeadInfo(it.headInfo)
                            }
                        }
                    }
                    // An empty first page counts as a failure with code -1, so the retry empty
                    // view appears unless showErrorPage() lets the adapter show its own empty
                    // layout.
                    if (it.data.isNullOrEmpty()) {
                        onLoadDataFailure(-1, "")
                    } else {
                        // The cursor advances only when a page has items, so an empty page leaves
                        // the previous cursor in place.
                        mCursor = it.cursor
                        mData.clear()
                        mAdapter?.setShowEmpty(false)
                        onLoadDataSuccess(it.data, it.headInfo)
                    }
                } else {
                    // An empty later page goes to onLoadDataFailure with mFirstPage false, and the
                    // base implementation does nothing in that case.
                    if (it.data.isNullOrEmpty()) {
                        onLoadDataFailure(-1, "空数据")
                    } else {
                        mCursor = it.cursor
                        Log.d("mylog", "secondPage cursor is $mCursor")
                        mAdapter?.setShowEmpty(false)
                        onLoadDataSuccess(it.data, it.headInfo)
                    }
                }
            }
        })

    }


    /**
     * Example: originUrl with the query pageType=2&containerId=abc&x=1 gives mCommonParams
     * {containerId=abc, x=1} and mContainerId "abc". The literal text "null" is treated like a
     * missing URL.
     */
    override fun initConfig() {
        super.initConfig()
        arguments?.let { args ->
            mPath = args.getString(KEY_PATH)
            val originUrl = args.getString("originUrl")
            mOriginScheme = originUrl
            if (!originUrl.isNullOrEmpty() && originUrl != "null") {
                val paramsMap = SchemeUtil.parseQuery(SchemeUtil.getInstance().parseUrl(originUrl))
                mCommonParams = paramsMap.filterKeys {
                    it != "pageType"
                }.filterKeys {
                    it != "originUrl"
                }
                mCommonParams?.forEach { (key, value) ->
                    if (key == "appBusinessId") {
                        mAppBusinessId = value
                    }
                    if (key == "containerId") {
                        mContainerId = value
                    }
                }
            }
            // With a container id and no path, mPath becomes "", which loadData treats as nothing
            // to request: it hides the loading view and returns.
            if (mContainerId != null && mPath.isNullOrEmpty()) {
                mPath = ""
            }
        }
    }

    /**
     * Requests the first page, then runs the subclass hook loadSelfTask.
     */
    override fun loadData() {
        loadData(true)
        loadSelfTask()
    }

    override fun createView(view: View) {
        super.createView(view)
        mRefreshLayout = view.findViewById(R.id.refresh_layout)
        mLoadingView = view.findViewById(R.id.loading_view)


        mRefreshLayout!!.setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Ignored while a request is in flight, so a page is never requested twice at
                // once.
                if (mLoading) {
                    return
                }
                // With no more pages, load more is closed and disabled. The "no more" footer is
                // shown only if the adapter already has items.
                if (!mHasMore) {
                    refreshLayout.finishLoadMore()
                    refreshLayout.setEnableLoadMore(false)
                    mAdapter?.let {
                        if (it.hasData()) {
                            it.setShowFooter(true)
                            it.setShowEmpty(false)
                            it.notifyDataSetChanged()
                        }
                    }
                    return
                }
                loadData(false)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                if (mLoading) {
                    return
                }
                // Load more is re-enabled here whatever setCanLoadMore last set. doSelfOperate
                // runs after mData is cleared and before the new request.
                refreshLayout.setEnableLoadMore(true)
                mAdapter?.setShowFooter(false)
                mData.clear()
                doSelfOperate()
                loadData(true)
            }
        })
    }


    protected var mAdapter: ICommonViewTypeRecycleAdapter<T>? = null

    /**
     * The map is created on first use and cleared and dropped in onDestroy.
     */
    protected fun addFilterParams(key: String, value: String) {
        if (mFilterParamsMap == null) {
            mFilterParamsMap = hashMapOf()
        }
        mFilterParamsMap!![key] = value
    }

    protected fun saveBusinessParams(key: String, value: String) {
        mBusinessParamsMap[key] = value
    }

    fun isFirstPage(): Boolean {
        return mFirstPage
    }

    protected var mPath: String? = null
    protected var mJsonTypeToken: Type? = null
    /**
     * getPath reads mPath each time it is called, and an empty or null path yields "".
     */
    private fun createTask(): FormTask<*> {
        val getTask = object : FormTask<CommonPageBean<T>>() {
            override fun getPath(): String {
                return if (this@ICommonCardFragment.mPath.isNullOrEmpty()) "" else this@ICommonCardFragment.mPath!!
            }

            override fun onRequestResult(reader: Reader) {
                // Gson builds responseBean from the type in mJsonTypeToken, so a subclass sets it
                // to the full page type before the first request.
                responseBean = gson.fromJson(reader, mJsonTypeToken)
                LogUtil.e("somao--", "   $responseBean")
            }
        }
        return getTask
    }

    /**
     * Parameters are added in this order: cursor, mCommonParams, mExpandParams, then the addParams
     * hook. On a first page loadData has already reset mCursor, so no cursor is sent.
     */
    private fun addParamsByPage(formTask: FormTask<*>?) {
        if (formTask == null) {
            return
        }
        if (mCursor != null) {
            formTask.addParams("cursor", mCursor.toString())
        }
        mCommonParams?.forEach {
            formTask.addParams(it.key, it.value)
            LogUtil.e("mylog", "params key is ${it.key}  value is ${it.value}")
        }
        mExpandParams?.forEach {
            formTask.addParams(it.key, it.value)
            LogUtil.e("mylog", "params key is ${it.key}  value is ${it.value}")
        }
        addParams(formTask)
    }

    open fun addParams(formTask: FormTask<*>?) {}


    /**
     * Null means the next request is a first page; it is set from each non-empty page.
     */
    protected var mCursor: Long? = null

    /**
     * When the list already shows items, only a toast appears. Otherwise anim_view shows an error
     * whose retry clears the adapter and reloads the first page with clickOpen.
     */
    open fun onNetWorkError() {
        if (mAdapter != null) {
            if (mAdapter!!.hasData()) {
                ToastUtils.show(BaseApplication.instance, "网络连接失败，请重试")
            } else {
                view?.findViewById<AutoClearAnimationFrameLayout>(R.id.anim_view)?.dismiss()
                view?.findViewById<AutoClearAnimationFrameLayout>(R.id.anim_view)?.showError(
                    View.OnClickListener {
                        mAdapter?.clear()
                        loadData(true, true)
                    }
                )
            }
        } else {
            view?.findViewById<AutoClearAnimationFrameLayout>(R.id.anim_view)?.dismiss()
            view?.findViewById<AutoClearAnimationFrameLayout>(R.id.anim_view)?.showError(
                View.OnClickListener {
                    mAdapter?.clear()
                    loadData(true, true)
                }
            )
        }
    }

    /**
     * Example: if mExpandParams is null, a new empty map is stored and returned. An existing map
     * with clear=false comes back with its entries kept.
     */
    fun clearExpandAndCreate(clear: Boolean = true): HashMap<String, String> {
        if (mExpandParams == null) {
            mExpandParams = hashMapOf()
            return mExpandParams!!
        }
        if (clear) {
            mExpandParams!!.clear()
        }
        return mExpandParams!!
    }


    /**
     * Set by loadData and cleared by the page and completion observers; it gates both refresh
     * gestures.
     */
    private var mLoading: Boolean = false

    open fun doSelfOperate() {}

    private var mFirstPage: Boolean = true

    private var mOutEnabledLoadMore: Boolean = false
    private var mOutEnabledRefresh: Boolean = false
    /**
     * If the view is not created yet, the call repeats every 2000 ms until the layout exists. The
     * retry reads the field, so the latest value wins.
     */
    fun setCanLoadMore(canLoadMore: Boolean) {
        mOutEnabledLoadMore = canLoadMore
        if (mRefreshLayout == null) {
            // 布局尚未初始化，稍后重试
            mHandler.postDelayed({
                setCanLoadMore(mOutEnabledLoadMore)
            }, 2000)
        } else {
            mRefreshLayout?.setEnableLoadMore(canLoadMore)
        }
    }

    /**
     * Uses the same 2000 ms retry as setCanLoadMore, driven by the remembered refresh flag.
     */
    fun setCanRefresh(canRefresh: Boolean) {
        mOutEnabledRefresh = canRefresh
        if (mRefreshLayout == null) {
            mHandler.postDelayed({
                setCanRefresh(mOutEnabledRefresh)
            }, 2000)
        } else {
            mRefreshLayout?.setEnableRefresh(canRefresh)
        }
    }

    private var mOutEnableLoadingAnim: Boolean = true
    fun setLoadingAnimEnable(needLoading: Boolean) {
        mOutEnableLoadingAnim = needLoading
    }

    /**
     * When true, loading and empty views use the positioned variants at 400; otherwise they use
     * the plain ones.
     */
    var mDefinePositionLoadingAnim: Boolean = false

    private var mHasMore: Boolean = true

    /**
     * The doIt argument is ignored; the answer comes only from CurrentData.
     */
    override fun isLogin(doIt: Boolean): Boolean {
        return CurrentData.getInstance().isLogin()
    }

    open fun loadSelfTask() {}
    /**
     * Without a network connection, the gesture is finished as failed and onNetWorkError runs, all
     * before any state changes. This step needs createView to have run.
     */
    protected fun loadData(firstPage: Boolean, clickOpen: Boolean = false) {
        mFirstPage = firstPage

        if (!isNetWorkConnected()) {
            UIToast.show(
                MyApplication.getInstance(),
                "网络连接不可用"
            )
            if (mFirstPage) {
                mRefreshLayout!!.finishRefresh(false)
            } else {
                mRefreshLayout!!.finishLoadMore(false)
            }
            onNetWorkError()
            return
        }
        if (mFirstPage) mCursor = null
        mLoading = true
        // With the animation enabled, loading shows for first pages and retries. When it is
        // disabled, it shows only for retries (clickOpen). For example, a load-more with the
        // animation enabled shows nothing.
        if (mOutEnableLoadingAnim) {
            if (mFirstPage || clickOpen) {
                if (mDefinePositionLoadingAnim) {
                    mLoadingView?.showPositionLoading(400)
                } else {
                    mLoadingView?.showLoading()
                }
            }
        } else {
            if (clickOpen) {
                if (mDefinePositionLoadingAnim) {
                    mLoadingView?.showPositionLoading(400)
                } else {
                    mLoadingView?.showLoading()
                }
            }
        }
        // The cursor and mLoading are already set when an empty path stops the request here.
        if (mPath.isNullOrEmpty()) {
            mLoadingView?.dismiss()
            return
        }
        val task = createTask() as FormTask<CommonPageBean<T>>
        addParamsByPage(task)
        val model = viewModel as IRefreshViewModel<T>
        // Request failures reach onLoadDataFailure with the code and message from the view model.
        model.request(task) { code: Int, msg: String? ->
            onLoadDataFailure(
                code,
                msg
            )
        }
    }

    open fun onLoadDataSuccess(data: List<T>, headInfo: CommonHeadInfo?) {}

    /**
     * Only first pages react. Example: code 500 on a first page just clears mData, while code -1
     * also shows the "no data, tap to retry" view.
     */
    open fun onLoadDataFailure(code: Int, msg: String?) {
        if (mFirstPage) {
            mData.clear()
        }
        // When showErrorPage() is true and the adapter is an ICommonAdapter, the adapter's empty
        // layout replaces the retry view and the method returns early.
        if (mFirstPage && showErrorPage()) {
            val adapter = mAdapter
            if (adapter != null && adapter is ICommonAdapter<*>) {
                adapter.clear()
                adapter.setShowFooter(false)
                adapter.setShowEmpty(true)
                adapter.notifyDataSetChanged()
                return
            }
        }
        if (mFirstPage && code == -1) {
            val emptyView = MusicEmptyView(requireContext()).setContent("暂无数据，\n点击重试") {
                loadData(true, true)
            }
            mLoadingView?.showPositionView(emptyView, 400)
            mLoadingView?.setVisibility(View.VISIBLE)
        }
    }

    protected var mOutNeedFooter: Boolean = true

    /**
     * initViewModelAction runs during onCreate, before the view is created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewModelAction()
    }

    /**
     * The filter and business parameter maps are emptied, and the completion and result observers
     * are detached from the view model.
     */
    override fun onDestroy() {
        mBusinessParamsMap.clear()
        mFilterParamsMap?.clear()
        mFilterParamsMap = null
        super.onDestroy()
        (viewModel as IRefreshViewModel<T>).getCompleteLiveData().removeObservers(this)
        (viewModel as IRefreshViewModel<T>).getResultLiveData().removeObservers(this)
    }

    override fun onDestroyView() {
        // Dropping the pending retries keeps setCanLoadMore and setCanRefresh from touching a
        // destroyed view. The view model's disposables are disposed in the next step.
        mHandler.removeCallbacksAndMessages(null)
        (viewModel as IRefreshViewModel<T>).disposables.dispose()
        mLoadingView?.dismiss()
        mLoadingView = null
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Pauses the loading view's animation while the fragment is paused.
        mLoadingView?.pause()
    }

    companion object {

        /**
         * Arguments key under which initConfig reads the request path.
         */
        const val KEY_PATH = "key_path"
    }

    /**
     * 展开卡片组：有标题或按钮时先插入一个标题卡片，再放入组内的卡片
     */
    protected fun dealCardGroup(data: List<CommonCardBean<Any>>): List<CommonCardBean<Any>> {
        val list = mutableListOf<CommonCardBean<Any>>()
        for (bean in data) {
            // Example: a group with a title and three children becomes a header card plus the
            // three cards. A group with no title and no button adds only its children, and
            // children are not expanded again.
            if (bean.cardType == CardTypes.CARD_GROUP) {
                if (!bean.title.isNullOrEmpty() || bean.button != null) {
                    val commonCardBean = CommonCardBean<Any>()
                    commonCardBean.cardType =
                        CardTypes.CARD_GROUP_HEADER
                    commonCardBean.button = bean.button
                    commonCardBean.title = bean.title
                    list.add(commonCardBean)
                }
                if (bean.cardGroup != null) {
                    bean.cardGroup.forEach {
                        list.add(it)
                    }
                }
            } else {
                list.add(bean)
            }
        }
        return list
    }


    /**
     * 过滤无用的数据
     */
    protected fun filterList(data: List<CommonCardBean<Any>>): List<CommonCardBean<Any>> {
        val list = mutableListOf<CommonCardBean<Any>>()
        //筛选掉指定 cardType 的card

        for (bean in data) {
            // Cards of the excluded type are dropped before the emptiness check.
            if (bean.cardType == CardTypes.EXCLUDED) {
                continue
            }
            list.add(bean)
        }
        //筛选掉 Item为空的card
        return list.filter {
            // Example: a card whose item is an empty list or map is removed. A card with a null
            // item survives only if singleItem is set, and an item of any other type is kept.
            val item = it.item
            if (item == null) {
                if (it.singleItem == null) {
                    return@filter false
                }
            } else {
                when (item) {
                    is List<*> -> if (item.isEmpty()) return@filter false
                    is Map<*, *> -> if (item.isEmpty()) return@filter false
                }
            }
            return@filter true
        }
    }

}
