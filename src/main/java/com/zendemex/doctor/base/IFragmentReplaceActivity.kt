/*
 * Hosts one fragment from createFragment inside R.id.container under a fixed tag, and offers
 * helpers that restyle the top_toolbar navigation widget. replaceContent first asks the fragment
 * manager for a fragment already held under that tag and only falls back to createFragment, so
 * repeated calls reuse one instance. The toolbar helpers reach the widget through getCachedView,
 * which fills viewCache on first use, and onCreate hands subclasses the addSelfView hook once the
 * base setup has run.
 */
package com.zendemex.doctor.base

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.aliyun.player.alivcplayerexpand.util.ToastUtils
import com.zendemex.base.widgets.TopNavigationWidgets
import app.util.AppContext
import app.util.ResourceUtil
import com.zendemex.doctor.R
import java.util.HashMap

/**
 * 替换Fragment的Activity
 */
abstract class IFragmentReplaceActivity : IActivity() {
    companion object {
        /**
         * The same tag serves the lookup and the commit in replaceContent; changing only one of
         * them would make every call build a new fragment.
         */
        const val fragmentTag = "fragment_tag"
    }

    var mReplaceFragment: Fragment? = null
    var viewCache: HashMap<Int, View?>? = null

    abstract fun createFragment(): Fragment

    fun replaceContent() {
        val supportFragmentManager = supportFragmentManager
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        mReplaceFragment = supportFragmentManager.findFragmentByTag(fragmentTag)
        if (mReplaceFragment == null) {
            mReplaceFragment = createFragment()
        }
        // Only a fragment not yet added is committed. One already attached is reused, and a
        // missing one shows a toast and finishes the activity.
        if (mReplaceFragment != null && !mReplaceFragment!!.isAdded) {
            fragmentTransaction.replace(R.id.container, mReplaceFragment!!, fragmentTag)
            fragmentTransaction.commitNowAllowingStateLoss()
        } else if (mReplaceFragment == null) {
            ToastUtils.show(AppContext.getApplication()!!, "fragment is null")
            finish()
        }
    }


    /**
     * 隐藏标题栏
     */
    fun hideTitleBar() {
        val topNavigationView = getCachedView(R.id.top_toolbar) as TopNavigationWidgets
        topNavigationView.visibility = View.GONE
    }

    fun setTitle2(title: String?) {
        if (!title.isNullOrEmpty() && title != "null") {
            val toolbarTool = getCachedView(R.id.top_toolbar) as TopNavigationWidgets
            toolbarTool.setTitle(title)
        }
    }

    /**
     * A null resId leaves the title as it is; otherwise the text is resolved through
     * ResourceUtil.getString.
     */
    fun setTitle(resId: Int?) {
        if (resId != null) {
            (getCachedView(R.id.top_toolbar) as TopNavigationWidgets)
                .setTitle(ResourceUtil.getString(resId))
        }
    }


    fun replaceLeftImage(drawable: Drawable?) {
        drawable?.let {
            (getCachedView(R.id.top_toolbar) as TopNavigationWidgets?)?.let {
                it.setBackImageDrawable(drawable)
            }
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_replace_fragment
    }

    /**
     * 修改标题颜色
     */
    fun setTitleWithColor(title: String?,color: Int) {
        if (!title.isNullOrEmpty() && title != "null") {
            val toolbarTool = getCachedView(R.id.top_toolbar) as TopNavigationWidgets
            toolbarTool.setTitle(title)
        }
        (getCachedView(R.id.top_toolbar) as TopNavigationWidgets).setTextColor(ResourceUtil.getColor(color))
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate so that subclasses add their views once the base activity
        // setup has finished.
        addSelfView()
    }

    /** Back-press hook (BasicActivity asks canGoBack): true lets the activity close, false keeps it. */
    open fun doSelfOperate(): Boolean = true

    override fun canGoBack(): Boolean = doSelfOperate()

    open fun addSelfView() {

    }

    fun getCachedView(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache?.get(viewId)
        // A stored null counts as a miss, so an id absent from the layout is looked up again on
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
