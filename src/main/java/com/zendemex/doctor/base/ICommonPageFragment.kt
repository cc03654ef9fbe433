/*
 * Shows a paged list that a subclass configures: the path comes from the fragment arguments, and
 * the subclass supplies the adapter, the Gson type token and any extra request parameters.
 * Pull-to-refresh and load-more gestures call loadData. loadData builds a FormTask carrying page
 * and limit, and the view model runs it. The view model's listData LiveData then either replaces
 * or extends mData, depending on mFirstPage. Its refresh LiveData marks the end of each request
 * and closes the matching refresh or load-more animation.
 */
package com.zendemex.doctor.base

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.dubmic.basic.bean.ResponseBean
import com.dubmic.basic.http.internal.InternalTask
import com.dubmic.basic.view.UIToast
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.zendemex.base.base.BaseViewTypeRecycleAdapter
import com.zendemex.base.bean.ResponseDataBeanInt
import com.zendemex.base.dao.CurrentData
import com.zendemex.base.network.FormTask
import app.consult.prefs.LogUtil
import com.zendemex.base.util.StringUtil
import com.zendemex.base.view.AutoClearAnimationFrameLayout
import com.zendemex.doctor.R
import com.zendemex.doctor.framework.lifecycle.IRefreshViewModel
import com.zendemex.doctor.framework.ui.IFragment
import java.io.Reader
import java.lang.reflect.Type
import java.util.HashMap

/**
 * VM is the refresh view model whose refresh and listData LiveData drive the list, and T is the
 * item type of each page.
 */
open class ICommonPageFragment<VM : IRefreshViewModel<T>, T> : IFragment<VM>() {

    private var mRefreshLayout: SmartRefreshLayout? = null

    protected var mLoadingData = false
    protected var mPath: String? = null
    protected var mAdapter: BaseViewTypeRecycleAdapter<T>? = null
    protected var mJsonTypeToken: Type? = null
    /**
     * Set only from the haveMore flag of a non-empty response, so load-more stays blocked until
     * some page arrives with haveMore true.
     */
    private var mHasMore = false
    var loadingView: AutoClearAnimationFrameLayout? = null

    open fun initConfig() {

    }

    /**
     * 网络错误执行的回调
     */
    open fun netWorkError() {

    }

    /**
     * 下拉刷新、重新加载之前执行的操作
     */
    open fun doSelfOperate() {}

    /**
     * Records whether the latest request was for page 1; both observers read it to choose between
     * replacing and appending, and between finishRefresh and finishLoadMore.
     */
    private var mFirstPage = true
    protected var mPageSize = 10
    protected var mPage = 1
    val mData: ArrayList<T> = ArrayList()
    protected var mFilterParamsMap: HashMap<String, String>? = null
    private val mBusinessParamsMap: HashMap<String, Any> = HashMap()
    /**
     * Kept so that a refresh can turn load-more back on after the no-more branch has disabled it.
     */
    private var mOutEnabledLoadMore = true
    private var mOutEnabledRefresh = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The path is read before initConfig, so a subclass can still override mPath there.
        arguments?.getString(KEY_PATH)?.let { mPath = it }
        initConfig()
    }

    override fun onDestroy() {
        mBusinessParamsMap.clear()
        mFilterParamsMap?.clear()
        mFilterParamsMap = null
        super.onDestroy()
        // Observers are dropped on destroy because they were registered with the fragment, not the
        // view, as owner.
        mViewModel.refresh.removeObservers(this)
        mViewModel.listData.removeObservers(this)
    }

    override fun onDestroyView() {
        // Disposing here cancels any request still running, so no callback reaches views that are
        // gone.
        mViewModel.disposables.dispose()
        loadingView?.stop()
        loadingView = null
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        loadingView?.pause()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_base_common_list
    }

    override fun createView(view: View) {
        super.createView(view)
        mRefreshLayout = view.findViewById(R.id.refresh_layout)
        loadingView = view.findViewById(R.id.autoclearanimation)

        mRefreshLayout!!.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {

                // Ignoring the gesture while a request is running keeps mPage from advancing
                // twice.
                if (mLoadingData)
                    return

                // With no more pages, the footer is closed and load-more is disabled; the adapter
                // shows its no-more row only if it allows one.
                if (!mHasMore) {
                    refreshLayout.finishLoadMore()
                    refreshLayout.setEnableLoadMore(false)
                    if (mAdapter != null && mAdapter!!.isNoMoreEnabled()) {
                        mAdapter?.setShowNoMore(true)
                        mAdapter?.notifyDataSetChanged()
                    }
                    return
                }
                // The page advances before the request, and loadData steps it back if the request
                // fails, e.g. 2 -> 3 -> 2.
                mPage++

                // 加载数据
                loadData(false)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {

                if (mLoadingData)
                    return

                // Re-applies the outside flag, because the no-more branch turned load-more off.
                refreshLayout.setEnableLoadMore(mOutEnabledLoadMore)
                mAdapter?.setShowNoMore(false)
                mPage = 1
                // The list is cleared before the request, so a failed refresh leaves it empty.
                mData.clear()
                doSelfOperate()
                loadData(true)
            }
        })
    }

    override fun initViewModelAction() {
        super.initViewModelAction()

        /**
         *  刷新流程
         */
        mViewModel.refresh.observe(this, Observer<Boolean> {
            // Any value posted on refresh ends the request: the spinner stops and the busy flag is
            // released.
            if (loadingView != null) {
                loadingView!!.stop()
            }
            mLoadingData = false
            if (mFirstPage)
                mRefreshLayout!!.finishRefresh()
            else
                mRefreshLayout!!.finishLoadMore()
        })

        /**
         * 刷新拿到的数据
         */
        mViewModel.listData.observe(this, Observer<ResponseDataBeanInt<T>> {

            // A null or empty page counts as an error; only page 1 clears the list, and mHasMore
            // keeps its previous value.
            if (it == null || !StringUtil.hasItems(it.list)) {
                requestError("空数据")
                if (mFirstPage)
                    mData.clear()
                return@Observer
            }

            mHasMore = it.haveMore

            // requestOK runs before the items are added, so it still sees mData without the new
            // page.
            requestOK(it.list)
            if (mFirstPage) {
                mData.clear()
            }
            mData.addAll(it.list as ArrayList<T>)
        })

    }

    /**
     * A plain load always restarts from page 1.
     */
    override fun loadData() {
        mPage = 1
        loadData(true)
    }

    /**
     * 拿到列表数据的回调
     */
    open fun requestOK(list: List<T?>?) {
    }

    protected fun loadDataByFilter() {
        mPage = 1
        loadData(true)
    }


    protected fun saveBusinessParams(key: String, value: String) {
        mBusinessParamsMap[key] = value
    }

    /**
     * The filter map is created on first use and is thrown away in onDestroy.
     */
    protected fun addFilterParams(key: String, value: String) {
        if (mFilterParamsMap == null) {
            mFilterParamsMap = HashMap()
        }
        mFilterParamsMap!![key] = value
    }

    override fun isLogin(doIt: Boolean): Boolean {
        return CurrentData.getInstance().isLogin()
    }

    /**
     * 加载数据
     */
    protected fun loadData(isFirstPage: Boolean) {
        mFirstPage = isFirstPage
        // When offline, a toast is shown and the matching animation closes as failed; a load-more
        // attempt also undoes its page increment, e.g. 4 back to 3.
        if (!isNetWorkConnected()) {
            UIToast.show(activity, "网络连接不可用")
            if (mFirstPage)
                mRefreshLayout!!.finishRefresh(false)
            else {
                mRefreshLayout!!.finishLoadMore(false)
                mPage--
            }
            netWorkError()
            return
        }
        mLoadingData = true
        // The loading animation appears only for a first-page load while mIsFirstTimeLoadData is
        // true.
        if (mFirstPage && mIsFirstTimeLoadData) {
            loadingView?.start()
        }
        val task = createTask() as FormTask<ResponseDataBeanInt<T>>?
        addParamsByPage(task)
        // On failure, a load-more request gives back its page number before requestError is called
        // with the message.
        mViewModel.loadData(task, { if (!isFirstPage) mPage--; requestError(it) })
    }

    /**
     * 创建task的回调
     */
    open fun addParams(formTask: FormTask<*>?) {

    }

    /**
     * 创建分页form
     */
    private fun addParamsByPage(formTask: FormTask<*>?) {
        if (formTask != null) {
            // For example, mPage 3 and mPageSize 10 send page=3 and limit=10; subclass parameters
            // from addParams are added afterwards.
            formTask.addParams("page", mPage.toString())
            formTask.addParams("limit", "" + mPageSize.toString())
            addParams(formTask)
        }
    }

    private fun createTask(): FormTask<*>? {
        val responseBeanRequestTask =
                object : FormTask<ResponseDataBeanInt<T>>() {
                    private val gson: Gson
                        get() = InternalTask.gson

                    override fun getPath(): String {
                        // Throws if no path came from the arguments or from initConfig.
                        return mPath!!
                    }

                    @Throws(Exception::class)
                    override fun onRequestResult(reader: Reader) {
                        // 解析为包装类型的结果
                        responseBean = gson.fromJson(reader, mJsonTypeToken) as ResponseBean<ResponseDataBeanInt<T>>
                        LogUtil.e("somao--", "   $responseBean")
                    }
                }
        return responseBeanRequestTask
    }

    fun setCanLoadMore(canLoadMore: Boolean) {
        mOutEnabledLoadMore = canLoadMore
        // If the view does not exist yet, only the flag is stored.
        view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setEnableLoadMore(mOutEnabledLoadMore)
    }

    fun setCanRefresh(canRefresh: Boolean) {
        mOutEnabledRefresh = canRefresh
        view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setEnableRefresh(mOutEnabledRefresh)
    }

    /**
     * 加载数据出错
     */
    open fun requestError(msg: String?) {

    }

    companion object {
        const val KEY_PATH = "key_path"

        /**
         * Creates the base class itself with only the path in its arguments.
         */
        fun <VM : IRefreshViewModel<T>, T> newInstance(path: String): ICommonPageFragment<VM, T> {
            val fragment = ICommonPageFragment<VM, T>()
            val bundle = Bundle()
            bundle.putString(KEY_PATH, path)
            fragment.arguments = bundle
            return fragment
        }
    }
}
