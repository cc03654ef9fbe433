package com.zendemex.doctor.base

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dubmic.basic.http.HttpTool
import com.dubmic.basic.http.Response
import com.dubmic.basic.http.internal.InternalTask
import com.dubmic.basic.view.UIToast
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.zendemex.base.BaseFragment
import com.zendemex.base.base.ICommonViewTypeRecycleAdapter
import com.zendemex.base.bean.ResponseDataBeanInt
import com.zendemex.base.net.NetworkType
import com.zendemex.base.network.FormTask
import app.consult.prefs.LogUtil
import com.zendemex.base.view.AutoClearAnimationFrameLayout
import com.zendemex.doctor.MyApplication
import com.zendemex.doctor.ui.common.CommonNormalFragment
import net.lucode.hackware.magicindicator.R
import java.io.Reader
import java.lang.reflect.Type

/**
 * Base for a paged list screen: a subclass supplies the request path, the JSON type token and the
 * result callbacks, and this class drives cursor paging, pull-to-refresh and load-more on a
 * SmartRefreshLayout around a RecyclerView.
 */
abstract class ICommonFragment<T> : BaseFragment() {

    companion object {

        const val KEY_PATH = "key_path"

        /**
         * Builds a CommonNormalFragment with the given path stored in its arguments under
         * KEY_PATH; nothing in this class reads the path back into mPath.
         */
        fun newInstance(path: String): CommonNormalFragment {
            val fragment = CommonNormalFragment()
            val args = Bundle()
            args.putString(KEY_PATH, path)
            fragment.arguments = args
            return fragment
        }

    }

    protected val mBusinessParamsMap = HashMap<String, Any>()

    /**
     * 存储业务参数   注意这里是kv存储
     */
    abstract fun saveBusinessParams(key: String, value: Any)

    /**
     * Cursor sent with every request; it is reset to 0 by pull-to-refresh and replaced by the
     * cursor of each non-empty response, so the next load-more continues from there.
     */
    protected var mCursor: Long = 0
    protected var mAdapter: ICommonViewTypeRecycleAdapter<T>? = null

    protected lateinit var mLoadingView: AutoClearAnimationFrameLayout
    private lateinit var mRefreshLayout: SmartRefreshLayout
    protected lateinit var mRecyclerView: RecyclerView

    /**
     * True while a request is in flight; onRefresh and onLoadMore return early while it is set,
     * and both response callbacks clear it.
     */
    private var mLoading = false
    /**
     * Starts false and changes only on a non-empty response, so load-more does nothing until a
     * first page has arrived.
     */
    private var mHasMore = false
    private var mFirstPage = true
    private var mPageSize = 10
    /**
     * Keeps the caller's load-more choice so onRefresh can turn load-more back on after reaching
     * the last page switched it off.
     */
    private var mOutEnabledLoadMore = true

    // 真正请求的Path
    protected var mPath: String = ""

    /**
     * 请求成功，返回非空列表
     */
    abstract fun requestOK(list: List<T?>)

    /** Whether the result that requestOK gets is the first page, which replaces the list rather than adding to it. */
    fun isFirstPage(): Boolean {
        return mFirstPage
    }

    /**
     * 错误
     */
    abstract fun requestError(msg: String?)

    abstract fun initConfig()

    override fun onCreate(savedInstanceState: Bundle?) {
        // initConfig runs before super.onCreate, so a subclass can set mPath, mJsonTypeToken and
        // similar fields before the base setup runs.
        initConfig()
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        mBusinessParamsMap.clear()
        super.onDestroy()
    }

    override fun onRequestData(initial: Boolean) {
        // The initial flag is ignored; every call asks for a first page, but mCursor keeps its
        // current value.
        requestData(true)
    }

    fun setCanRefresh(canRefresh: Boolean) {
        mRefreshLayout.setEnableRefresh(canRefresh)

    }

    fun setCanLoadMore(canLoadMore: Boolean) {
        mOutEnabledLoadMore = canLoadMore
        mRefreshLayout.setEnableLoadMore(canLoadMore)
    }


    /**
     * 添加自定义的请求参数
     */
    open fun addParams(formTask: FormTask<*>) {

    }

    private fun addParamsByPage(formTask: FormTask<*>?) {
        formTask ?: return
        // With the default page size and a fresh cursor this sends cursor=0 and limit=10; if that
        // response returns cursor 42, the next load-more sends cursor=42 and limit=10.
        formTask.addParams("cursor", mCursor.toString())
        formTask.addParams("limit", mPageSize.toString())

        // 添加自定义的拓展参数
        addParams(formTask)
    }

    private var mFirstTimeOpen = true

    protected fun requestData(firstPage: Boolean) {
        // 0 表示当前没有网络连接
        if (NetworkType.getNetworkType(MyApplication.getAppInstance()) == 0) {
            UIToast.show(requireContext().applicationContext, "网络连接异常")
            // Both indicators are finished so neither spinner stays visible; mLoading was never
            // set, so the next gesture can try again.
            mRefreshLayout.finishRefresh()
            mRefreshLayout.finishLoadMore()
            netWorkError()
            return
        }

        mFirstPage = firstPage

        mLoading = true
        // The loading animation is shown only for the first first-page request; later refreshes
        // rely on the refresh header alone.
        if (mFirstPage && mFirstTimeOpen) {
            mLoadingView.start()
            mFirstTimeOpen = false
        }

        val task = createTask()
        addParamsByPage(task)
        doHttpTaskByPage(task)

    }


    protected var mJsonTypeToken: Type? = null

    /**
     * 创建一个获取数据的请求
     */
    private fun createTask(): FormTask<ResponseDataBeanInt<T>> {
        return object : FormTask<ResponseDataBeanInt<T>>() {
            override fun getPath(): String {
                return mPath
            }

            override fun onRequestResult(reader: Reader) {
                // The body is parsed with the shared Gson and mJsonTypeToken, because T is erased
                // at runtime; the subclass must set the token to the full ResponseDataBeanInt type
                // before any request.
                responseBean = InternalTask.gson.fromJson(reader, mJsonTypeToken)
                LogUtil.e("somao--", "   $responseBean")
            }
        }
    }

    override fun initLayout(): Int {
        return R.layout.fragment_base_common_list
    }


    override fun initView(v: View) {
        mRefreshLayout = v.findViewById(R.id.refresh_layout)
        mLoadingView = v.findViewById(R.id.anim_view)
        mRecyclerView = v.findViewById(R.id.recycle_list)
        mRefreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                if (mLoading) {
                    return
                }
                // On the last page the footer spinner stops, load-more is disabled, and the
                // adapter shows its own footer if it allows one.
                if (!mHasMore) {
                    refreshLayout.finishLoadMore()
                    refreshLayout.setEnableLoadMore(false)
                    mAdapter?.let {
                        if (it.canShowFooter()) {
                            it.setShowFooter(true)
                            it.notifyDataSetChanged()
                        }
                    }
                    return
                }
                requestData(false)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                if (mLoading) {
                    return
                }
                mCursor = 0L
                // Restores load-more to the caller's setting in case the last page had disabled
                // it.
                refreshLayout.setEnableLoadMore(mOutEnabledLoadMore)
                requestData(true)
            }
        })
    }


    open fun doHttpTaskByPage(task: FormTask<ResponseDataBeanInt<T>>?) {
        // The subscription is added to disposables, which comes from BaseFragment.
        disposables.add(HttpTool.start(task, object : Response<ResponseDataBeanInt<T>> {

            override fun onSuccess(json: ResponseDataBeanInt<T>?) {
                mLoading = false
                // A null response or an empty list goes to requestError("空数据"), and mCursor and
                // mHasMore keep their old values.
                if (json == null || json.list.isNullOrEmpty()) {
                    requestError("空数据")
                } else {
                    mCursor = json.cursor.toLong()
                    mHasMore = json.haveMore
                    requestOK(json.list)
                }
            }

            override fun onFailure(code: Int, msg: String) {
                mLoading = false
                requestError(msg)
            }

            override fun onWillComplete(code: Int) {
                // Cleanup of the loading animation and both indicators lives in this callback
                // rather than in onSuccess or onFailure.
                mLoadingView.stop()
                mRefreshLayout.finishRefresh()
                mRefreshLayout.finishLoadMore()
            }

        }))
    }


    /**
     * 网络错误
     */
    abstract fun netWorkError()
}
