/*
 * Declares an abstract base activity that inflates a shared layout and leaves all setup to
 * subclasses through initConfig, which initView calls. Refresh and load-more switches are passed
 * on to whichever fragment mFragment holds, and they do nothing until one is assigned.
 */
package com.zendemex.doctor.base

import com.zendemex.base.widgets.TopNavigationWidgets
import com.zendemex.doctor.R
import com.zendemex.doctor.adapter.ClassIndicatorAdapter

/**
 * 功能：请求列表数据例子
 */
abstract class ICommonCeilingActivity<T> : IActivity() {
    protected var mFragment: ICommonFragment<T>? = null
    protected var mFragmentList: ArrayList<ICommonFragment<T>> = ArrayList()
    protected val mIndicatorAdapter by lazy {
        ClassIndicatorAdapter()
    }
    protected var mHasTable: Boolean = false
    override fun initLayout(): Int {
        return R.layout.activity_common_ceiling
    }

    abstract fun requestOK(list: List<T?>)
    abstract fun requestError(msg: String?)
    abstract fun netWorkError()
    protected var mPath:String=""

    fun setCanRefresh(canRefresh: Boolean) {
        mFragment?.setCanRefresh(canRefresh)
    }

    fun setCanLoadMore(canLoadMore: Boolean) {
        mFragment?.setCanLoadMore(canLoadMore)
    }

    override fun initView() {
        initConfig()
    }

    fun setLocalTitle(title: String?) {
        // Skips null, empty and the literal text "null", so in those cases the toolbar keeps its
        // existing title.
        if(!title.isNullOrEmpty() && title!="null"){
            findViewById<TopNavigationWidgets>(R.id.toolbar).setTitle(title)
        }
    }
    abstract fun initConfig()
    open fun addSelfCeilingView() {}
    open fun initTab() {}
}
