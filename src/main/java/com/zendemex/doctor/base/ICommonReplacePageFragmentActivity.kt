/*
 * Page-fragment variant of the list host that pairs an ICommonPageFragment with a view model bound
 * to IRefreshViewModel<T>. Here initView does nothing, so the fragment is placed only when a
 * subclass assigns mFragment and then calls replaceFragment; the title and the fragment switches
 * use cached-view lookup and null-tolerant forwarding.
 */
package com.zendemex.doctor.base

import android.view.View
import com.zendemex.base.BaseActivity
import com.zendemex.base.widgets.TopNavigationWidgets
import com.zendemex.doctor.R
import com.zendemex.doctor.framework.lifecycle.IRefreshViewModel
import java.util.HashMap

abstract class ICommonReplacePageFragmentActivity<VM:IRefreshViewModel<T>,T> : BaseActivity() {
    var mFragment: ICommonPageFragment<VM, T>? = null
    var viewCache: HashMap<Int, View?>? = null
    var mPath: String = ""

    abstract fun initConfig()
    abstract fun requestOK(dataList: MutableList<out T>)
    abstract fun netWorkError()
    abstract fun requestError(msg: String?)

    fun setCanLoadMore(canLoadMore: Boolean) {
        mFragment?.setCanLoadMore(canLoadMore)
    }

    fun setCanRefresh(canRefresh: Boolean) {
        mFragment?.setCanRefresh(canRefresh)
    }

    fun setLocalTitle(s: String?) {
        if (!s.isNullOrEmpty() && s != "null") {
            val toolbarTool = findCachedView(R.id.toolbar) as TopNavigationWidgets
            toolbarTool.setTitle(s)
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_base_common_fragment_list
    }

    override fun initView() {
    }

    protected fun replaceFragment() {
        mFragment?.let {
            // commitNowAllowingStateLoss runs the replace synchronously, so the fragment is
            // attached when this returns, and it does not throw if state was already saved.
            supportFragmentManager.beginTransaction().replace(R.id.container, it).commitNowAllowingStateLoss()
        }
    }

    fun findCachedView(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache?.get(viewId)
        // A null entry, whether stored or absent, triggers findViewById again, so ids missing from
        // the layout are looked up on every call.
        if (view == null) {
            view = findViewById(viewId)
            viewCache?.put(viewId, view)
        }
        return view
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

}
