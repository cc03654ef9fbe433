/*
 * Hosts one tab-card fragment below a toolbar and divider. onCreate reads the container,
 * origin-URL and business-id extras from the intent, lets the base activity set up, shows or hides
 * the toolbar and divider by mHasToolbar, then calls replaceContent to attach the fragment a
 * subclass supplies through createFragment. setHeader stores the header info and shows its top
 * title in the toolbar. A lazily created GlobalHandler is cleared of pending work in onDestroy.
 */
package com.zendemex.doctor.base

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.zendemex.base.bean.CommonHeadInfo
import com.zendemex.base.widgets.TopNavigationWidgets
import com.zendemex.doctor.R
import com.zendemex.doctor.handler.GlobalHandler

abstract class ITabCardFragmentActivity<T : Any?> : IActivity() {
    var mContainerId : String? = null
    var mOriginScheme: String? = null
    var mAppBusinessId: String? = null

    protected var mHeadInfo: CommonHeadInfo? = null
    private var mNeedFragmentSetHeader = false
    companion object{
        const val ORIGIN_URL_KEY = "originUrl"
        const val APP_BUSINESS_ID_KEY = "appBusinessId"
        const val PAGE_TYPE_KEY = "pageType"
        const val FRAGMENT_TAG = "fragment_tab_card"
    }
    protected val mHandler by lazy { GlobalHandler<ITabCardFragmentActivity<T>>(mainLooper, this) }
    var mHasToolbar = false

    fun hideDivider() {
        findViewById<View>(R.id.divider).visibility = View.GONE
    }

    fun needFragmentHeader(): Boolean = mNeedFragmentSetHeader

    fun removeButtonView() {
        findViewById<TopNavigationWidgets>(R.id.toolbar).removeView(findViewById<LinearLayout>(R.id.ll_tool_wrapper))
    }

    private var mFragment: ITabCardFragment? = null
    override fun initLayout(): Int = R.layout.activity_tab_card_fragment_list

    override fun initView() {
    }

    abstract fun createFragment(): ITabCardFragment
    fun replaceContent() {
        val transaction = supportFragmentManager.beginTransaction()
        // A fragment already registered under FRAGMENT_TAG, such as one the fragment manager
        // restored after recreation, is reused instead of adding a second one; createFragment runs
        // only when none is found.
        mFragment =
            supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) as ITabCardFragment? ?: createFragment()
        if (!mFragment!!.isAdded) {
            transaction.add(R.id.ll_content_area, mFragment!!, FRAGMENT_TAG)
            // Commits synchronously, so the fragment is attached before replaceContent returns,
            // and does not fail if state was already saved.
            transaction.commitNowAllowingStateLoss()
        }
    }

    fun setHeader(headerInfo: CommonHeadInfo) {
        mHeadInfo = headerInfo
        setLocalTitle(headerInfo.titleTop)
    }

    fun setLocalTitle(title: String?) {
        // Skips null, empty and the literal text "null", leaving the current toolbar title in
        // place.
        if (!title.isNullOrEmpty() && title != "null") {
            findViewById<TopNavigationWidgets>(R.id.toolbar).setTitleAndBold(title, true)
        }
    }

    override fun onRequestData() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Extras are read before super.onCreate so they are already set for anything the base
        // class runs during it.
        mContainerId = intent.getStringExtra("containerId")
        mOriginScheme = intent.getStringExtra(ORIGIN_URL_KEY)
        mAppBusinessId = intent.getStringExtra(APP_BUSINESS_ID_KEY)
        super.onCreate(savedInstanceState)
        // Checked only after super.onCreate, so a subclass must set mHasToolbar before this point,
        // for example in its constructor or during the base onCreate.
        if (mHasToolbar) {
            findViewById<TopNavigationWidgets>(R.id.toolbar).visibility = View.VISIBLE
            findViewById<View>(R.id.divider).visibility = View.VISIBLE
        } else {
            findViewById<TopNavigationWidgets>(R.id.toolbar).visibility = View.GONE
            findViewById<View>(R.id.divider).visibility = View.GONE
        }
        replaceContent()
    }

    override fun onDestroy() {
        // A null token removes every pending callback and message on this handler.
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
