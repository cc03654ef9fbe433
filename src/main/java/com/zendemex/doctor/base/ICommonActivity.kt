/*
 * Runs a pull-to-refresh, load-more list screen whose pages come from a cursor-paged form request.
 * Subclasses set mPath and mJsonTypeToken in initConfig, then call requestData. requestData
 * creates a fresh task and attaches cursor, limit and any subclass parameters, then
 * doHttpTaskByPage sends it. The callbacks update the shared cursor, has-more and loading flags,
 * pass rows to requestOK or errors to requestError, and close the matching spinner. Load-more
 * returns early while a request is running and after the last page.
 */
package com.zendemex.doctor.base

import android.os.Bundle
import com.dubmic.basic.http.HttpTool
import com.dubmic.basic.http.Response
import com.dubmic.basic.http.internal.InternalTask
import com.dubmic.basic.log.Log
import com.dubmic.basic.view.UIToast
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.zendemex.base.base.ICommonViewTypeRecycleAdapter
import com.zendemex.base.bean.ResponseDataBeanInt
import app.consult.prefs.LogUtil
import com.zendemex.base.network.FormTask
import com.zendemex.base.net.NetworkType
import com.zendemex.base.view.AutoClearAnimationFrameLayout
import com.zendemex.base.widgets.TopNavigationWidgets
import com.zendemex.doctor.MyApplication
import com.zendemex.doctor.R
import java.io.Reader
import java.lang.reflect.Type

abstract class ICommonActivity<T> : IActivity() {

    /**
     * Sent as "cursor" with each request, reset to 0 on refresh and replaced by the cursor in each
     * accepted response.
     */
    protected var mCursor: Long = 0
    /**
     * Gson reads the whole response body with this type, so it must be set before the first
     * request.
     */
    protected var mJsonTypeToken: Type? = null
    protected var mAdapter: ICommonViewTypeRecycleAdapter<T>? = null
    private var mToolBar: TopNavigationWidgets? = null
    /**
     * Set in requestData and cleared in onSuccess or onFailure, so refresh and load-more are
     * ignored while a request is in flight.
     */
    private var mLoading: Boolean = false
    private var mHasMore: Boolean = false
    private var mFirstPage = true
    private var mPageSize = 10
    protected var mPath: String = ""
    /**
     * The loading animation runs only for the first page of the screen's first load.
     */
    private var mFirstTimeOpen = true
    /**
     * Remembers the caller's load-more choice so a first-page success can re-enable load-more only
     * when it is allowed.
     */
    private var mOutEnabledLoadMore = true
    private var mOutEnabledRefresh = true


    /**
     * A new task is built for every request, and mPath is read when the request is made.
     */
    private fun createTask(): FormTask<*> =
        object : FormTask<ResponseDataBeanInt<T?>>() {

            override fun getPath(): String {
                return mPath
            }

            override fun onRequestResult(reader: Reader) {

                responseBean = InternalTask.gson.fromJson(reader, mJsonTypeToken)
                LogUtil.e("somao--", "   $responseBean")
            }
        }

    /**
     * Called before super.onCreate, so subclass configuration exists before the base activity sets
     * up the screen.
     */
    abstract fun initConfig()

    abstract fun netWorkError()

    /**
     *
     * show title on toolbar
     */
    fun setTitle(title: String?) {
        // Null, empty and the literal text "null" leave the current title unchanged.
        if (!title.isNullOrEmpty() && title != "null")
            findViewById<TopNavigationWidgets>(R.id.toolbar).setTitleAndBold(title, true)
    }

    override fun initLayout(): Int = R.layout.activity_base_common_list


    override fun initView() {
        val refreshLayout = findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(smartRefreshLayout: RefreshLayout) {
                if (mLoading)
                    return
                // At the end of the list, this stops the spinner, turns off load-more and shows
                // the footer if the adapter allows it.
                if (!mHasMore) {
                    smartRefreshLayout.finishLoadMore()
                    smartRefreshLayout.setEnableLoadMore(false)
                    if (mAdapter != null && mAdapter!!.canShowFooter()) {
                        Log.d("mylog", "control show footer")
                        mAdapter!!.setShowFooter(true)
                        mAdapter!!.notifyDataSetChanged()
                    }
                    return
                }
                requestData(false)
            }

            override fun onRefresh(smartRefreshLayout: RefreshLayout) {
                if (mLoading)
                    return
                // A refresh starts again from cursor 0.
                mCursor = 0
                requestData(true)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        initConfig()
        super.onCreate(savedInstanceState)
    }


    private fun addParamsByPage(task: FormTask<*>?) {
        if (task != null) {
            // For example, the first page sends cursor=0 and limit=10, then the subclass adds its
            // own parameters.
            task.addParams("cursor", mCursor.toString())
            task.addParams("limit", mPageSize.toString())
            addParams(task)
        }

    }

    abstract fun requestOK(list: List<T?>)

    abstract fun requestError(msg: String?)

    fun setCanRefresh(canRefresh: Boolean) {
        this.mOutEnabledRefresh = canRefresh
        findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setEnableRefresh(canRefresh)
    }

    @Suppress("UNCHECKED_CAST")
    protected fun requestData(firstPage: Boolean) {
        // A network type of 0 counts as offline. A toast is shown, the matching spinner is
        // stopped, and no request is sent.
        if (NetworkType.getNetworkType(MyApplication.getAppInstance()) == 0) {
            UIToast.show(applicationContext, "网络连接异常")
            if (firstPage) {
                findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
            } else {
                findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()
            }
            return
        }
        // Stored so the callbacks know whether to finish the refresh or the load-more spinner.
        this.mFirstPage = firstPage
        mLoading = true
        if (firstPage && mFirstTimeOpen) {
            findViewById<AutoClearAnimationFrameLayout>(R.id.anim_view)?.start()
        }
        val task = this.createTask()
        addParamsByPage(task)
        doHttpTaskByPage(task as FormTask<ResponseDataBeanInt<T?>>?)
    }


    open fun doHttpTaskByPage(task: FormTask<ResponseDataBeanInt<T?>>?) {
        // The request is registered in disposables so it can be cleared with the activity.
        disposables.add(HttpTool.start(task, object : Response<ResponseDataBeanInt<T?>> {
            override fun onSuccess(data: ResponseDataBeanInt<T?>?) {
                mLoading = false

                // A successful first page re-enables load-more, which may have been turned off at
                // the end of the list, and hides the footer.
                if (mFirstPage) {
                    mAdapter?.setShowFooter(false)
                    if (mOutEnabledLoadMore) {
                        val refreshLayout = findViewById<SmartRefreshLayout>(R.id.refresh_layout)
                        refreshLayout!!.setEnableLoadMore(true)
                    }
                }
                // A null list, or an empty later page, leaves the cursor and mHasMore unchanged and
                // does not call requestOK; an empty first page is handed on so a refresh clears.
                if (data != null && data.list != null && (mFirstPage || !data.list!!.isEmpty())) {
                    //这里操作分页数据
                    mCursor = data.cursor
                    mHasMore = data.haveMore
                    requestOK(data.list)
                }
            }

            override fun onFailure(code: Int, msg: String) {
                mLoading = false
                requestError(msg)
            }

            // Runs for both success and failure. It stops the matching spinner and ends the
            // first-open animation once.
            override fun onWillComplete(code: Int) {
                if (mFirstPage) {
                    findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
                    if (mFirstTimeOpen) {
                        findViewById<AutoClearAnimationFrameLayout>(R.id.anim_view)?.stop()
                        mFirstTimeOpen = false
                    }
                } else {
                    findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishLoadMore()
                }
            }
        }))
    }

    /**
     * Hook that lets subclasses add query parameters after cursor and limit.
     */
    open fun addParams(formTask: FormTask<*>) {
    }

    fun setCanLoadMore(canLoadMore: Boolean) {
        this.mOutEnabledLoadMore = canLoadMore
        findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.setEnableLoadMore(canLoadMore)
    }

}
