/*
 * Hosts an ICommonFragment<T> in the shared fragment-list layout and forwards the refresh and
 * load-more switches to it. A subclass must assign mFragment before initView runs, because
 * initView places whatever mFragment holds at that moment into R.id.container.
 */
package com.zendemex.doctor.base

import android.view.View
import com.zendemex.base.widgets.TopNavigationWidgets
import com.zendemex.doctor.R
import java.util.HashMap

abstract class ICommonReplaceFragmentActivity<T>:IActivity() {
    var mFragment: ICommonFragment<T>? = null
    var viewCache: HashMap<Int, View?>? = null
    var mPath: String = ""

    abstract fun initConfig()
    abstract fun requestOK(dataList: MutableList<out T>)
    abstract fun requestError(msg: String?)
    abstract fun netWorkError()

    /**
     * Forwarded only while mFragment exists; a call made before it is assigned is dropped, not
     * remembered.
     */
    fun setCanLoadMore(canLoadMore: Boolean) {
        mFragment?.setCanLoadMore(canLoadMore)
    }

    fun setCanRefresh(canRefresh: Boolean) {
        mFragment?.setCanRefresh(canRefresh)
    }

    fun setLocalTitle(s: String?) {
        // Skips null, empty and the literal text "null", so setLocalTitle("null") leaves the title
        // unchanged.
        if (!s.isNullOrEmpty() && s != "null") {
            val toolbarTool = getCachedView(R.id.toolbar) as TopNavigationWidgets
            toolbarTool.setTitle(s)
        }
    }

    override fun initView() {
        mFragment?.let {
            supportFragmentManager.beginTransaction().replace(R.id.container, it).commitNowAllowingStateLoss()
        }
    }


    override fun initLayout(): Int {
        return R.layout.activity_base_common_fragment_list;
    }

    fun getCachedView(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache?.get(viewId)
        // A stored null counts as a miss, so an id absent from the layout is searched again on
        // each call.
        if (view == null) {
            view = findViewById(viewId)
            viewCache?.put(viewId, view)
        }
        return view
    }

    // clears the cached views
    fun placeholder() {
        viewCache?.clear()
    }

}
