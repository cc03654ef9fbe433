/*
 * Declares the same base activity as ICommonCeilingActivity, but types its fragments by a view
 * model that must be an IRefreshViewModel over the same item type T, so fragment and model agree
 * on list elements. initView runs only initConfig, so tab or extra view setup happens only if a
 * subclass calls initTab or addSelfCeilingView, whose defaults are empty.
 */
package com.zendemex.doctor.base

import com.zendemex.base.widgets.TopNavigationWidgets
import com.zendemex.doctor.R
import com.zendemex.doctor.adapter.ClassIndicatorAdapter
import com.zendemex.doctor.framework.lifecycle.IRefreshViewModel

/**
 * 功能：请求列表数据例子
 */
abstract class ICommonCeilingPageActivity<VM:IRefreshViewModel<T>,T> : IActivity() {
    protected var mFragment: ICommonPageFragment<VM, T>? = null
    protected var mFragmentList: ArrayList<ICommonPageFragment<VM, T>> = ArrayList()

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
        // A null mFragment makes this silently do nothing, so call it after a fragment is
        // assigned.
        mFragment?.setCanRefresh(canRefresh)
    }

    fun setCanLoadMore(canLoadMore: Boolean) {
        mFragment?.setCanLoadMore(canLoadMore)
    }

    override fun initView() {
        initConfig()
    }

    fun setLocalTitle(title: String?) {
        if(!title.isNullOrEmpty() && title!="null"){
            findViewById<TopNavigationWidgets>(R.id.toolbar).setTitle(title)
        }
    }
    abstract fun initConfig()
    open fun addSelfCeilingView() {}
    open fun initTab() {}
}
