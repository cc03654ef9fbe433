/*
 * Hosts a MyCaseListFragment under a custom header with back, filter, title and count views, which
 * replaces the standard toolbar. initView builds the content first, hides the toolbar, then
 * inflates the header. Back, filter, system back and new intents are forwarded to the hosted
 * fragment when one exists, and the fragment reports its title and item count through
 * setLocalTitle and setCount.
 */
package com.zendemex.ws.ui.me.visitor.list

import android.annotation.SuppressLint
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import app.consult.prefs.ScreenUtil
import app.card.factory.ClickProxy
import com.dubmic.basic.log.Log
import com.zendemex.base.widgets.TopNavigationWidgets
import com.zendemex.doctor.R
import com.zendemex.doctor.base.IFragmentReplaceActivity

class MyCaseListActivity : IFragmentReplaceActivity() {

    /**
     * Both stay null until addSearchView runs, so setCount or setLocalTitle called earlier changes
     * nothing.
     */
    private var mCountView: AppCompatTextView? = null
    private var mTitleView: AppCompatTextView? = null

    @SuppressLint("ClickableViewAccessibility")
    private fun addSearchView() {
        val llContainer = findViewById<LinearLayout>(R.id.ll_container)
        llContainer?.let {
            val searchView =
                LayoutInflater.from(this).inflate(R.layout.layout_title_my_case_list, null)
            mCountView = searchView.findViewById(R.id.tv_count)
            mTitleView = searchView.findViewById(R.id.tv_title)
            val itemBack = searchView.findViewById<AppCompatImageView>(R.id.iv_order_back)
            val filter = searchView.findViewById<AppCompatTextView>(R.id.tv_filter)

            //返回
            itemBack.setOnClickListener(ClickProxy(View.OnClickListener {
                if (mReplaceFragment != null) {
                    (mReplaceFragment as MyCaseListFragment).onBackPress()
                } else {
                    finish()
                }
            }))

            //筛选
            filter.setOnClickListener(ClickProxy(View.OnClickListener {
                if (mReplaceFragment != null) {
                    (mReplaceFragment as MyCaseListFragment).addFilterView()
                }
            }))
            // Clearing the container first leaves exactly one header even if this runs again.
            llContainer.removeAllViews()
            llContainer.addView(searchView)
            // Top padding equal to the status bar height keeps the header out from under the
            // status bar.
            llContainer.setPadding(0, ScreenUtil.getStatusBarHeight(this), 0, 0);
        }
    }

    fun setLocalTitle(title: String?) {
        // The literal string "null" counts as no title, so both null and "null" blank the label
        // instead of showing text.
        if (!title.isNullOrEmpty() && title != "null") {
            mTitleView?.text = title
        }
        if (title.isNullOrEmpty() || title == "null") {
            mTitleView?.text = ""
        }
    }

    @SuppressLint("SetTextI18n")
    fun setCount(count: Int) {
        // A count of 12, for example, shows "(12条)".
        mCountView?.text = "(${count}条)"
    }

    override fun doSelfOperate(): Boolean {
        if (mReplaceFragment == null) return super.doSelfOperate()
        (mReplaceFragment as MyCaseListFragment).onBackPress()
        // With a fragment present, back handling goes to it and false is returned; otherwise the
        // base class decides.
        return false
    }

    override fun initView() {
        replaceContent()
        findViewById<TopNavigationWidgets>(R.id.top_toolbar).visibility = View.GONE
        addSearchView()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (mReplaceFragment is MyCaseListFragment) {
            (mReplaceFragment as MyCaseListFragment).loadCardData(true)
        }
        Log.d("mylog", "onNewIntent---")
    }

    override fun createFragment(): MyCaseListFragment {
        // A null router path reaches the fragment as an empty string.
        return MyCaseListFragment.newInstance(mOriginRouterPath ?: "")
    }

}
