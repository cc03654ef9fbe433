/*
 * A base list screen that inflates one shared layout (refresh view, list, loading view, optional
 * header, error container) and keeps paging state (cursor, has-more flag, items) for subclasses.
 * Subclasses supply loadData, and the hooks run in this order: createSelfViewModel on attach,
 * getSelfArgument in onCreate, createView during inflation, then initData and initViewModelAction
 * once the view exists. The view model comes from setViewModel before onCreate, or else from
 * ViewModelProvider using the subclass's type argument. loadData runs on the first resume after
 * each view creation, and on error taps when isShowErrorClick is set.
 */
package com.zendemex.doctor.health_ui.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zendemex.base.view.AutoClearAnimationFrameLayout
import com.zendemex.doctor.R
import com.zendemex.doctor.framework.vm.IViewModel
import com.zendemex.doctor.health_ui.common.HealthAdapter
import com.zendemex.doctor.health_ui.item.HealthDataItem
import org.greenrobot.eventbus.EventBus
import java.lang.reflect.ParameterizedType

abstract class HealthRefreshFragment<VM : IViewModel> : Fragment() {

    private var mViewModel: VM? = null
    private var mRefreshLayout: SmartRefreshLayout? = null
    private var mRecyclerView: RecyclerView? = null
    /**
     * Built on first use through requireContext, so the first call must come while the fragment is
     * attached.
     */
    private val mAdapter by lazy { HealthAdapter(requireContext()) }
    private val mItems = mutableListOf<HealthDataItem<*, out RecyclerView.ViewHolder>>()
    private var mCursor: Long? = null
    /**
     * Holds the server's has-more value; hasMoreData treats only 1 as more.
     */
    private var mHasMore = 0
    private var mEventBusEnable = false
    private var mFirstLoad = true
    private var mShowLoading = false
    var loadingLayout: AutoClearAnimationFrameLayout? = null
    private var mNeedHeader = false
    private var mContentLayout: ViewGroup? = null
    private var mTopLayout: ViewGroup? = null
    private var mErrorContainer: ViewGroup? = null

    /** With true, a tap on the error container reloads the list. */
    var isShowErrorClick = false

    abstract fun loadData()

    open fun createSelfViewModel() {}

    open fun getSelfArgument() {}

    open fun createView(v: View) {}

    open fun initData() {}

    open fun initViewModelAction() {}

    fun setViewModel(viewModel: VM) {
        mViewModel = viewModel
    }

    /**
     * Throws if called before onCreate has set the view model or setViewModel has supplied one.
     */
    fun getViewModel(): VM = mViewModel!!

    /** Shows the header container above the list (getTopLayout); set before the view is created. */
    fun setNeedHeader(need: Boolean) {
        mNeedHeader = need
    }

    fun getContentLayout(): ViewGroup? = mContentLayout

    /**
     * Reading the header also makes it visible, even when setNeedHeader was false.
     */
    fun getTopLayout(): ViewGroup? = mTopLayout?.apply { visibility = View.VISIBLE }

    fun getErrorContainer(): ViewGroup? = mErrorContainer

    fun setShowLoading(show: Boolean) {
        mShowLoading = show
    }

    fun setEventBusEnable(enable: Boolean) {
        mEventBusEnable = enable
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        createSelfViewModel()
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Walks up to the class that directly extends this one and uses its first type argument as
        // the view model class. Example: for B : A and A : HealthRefreshFragment<FooVm>, the loop
        // stops at A and gets FooVm. That class must pass a concrete class for the cast to hold.
        if (mViewModel == null) {
            var page: Class<*> = javaClass
            while (page.superclass != HealthRefreshFragment::class.java) page = page.superclass
            val type = page.genericSuperclass as ParameterizedType
            mViewModel = ViewModelProvider(this)[type.actualTypeArguments[0] as Class<VM>]
        }
        // setEventBusEnable must be called before onCreate to take effect; the isRegistered check
        // avoids a second registration, and onDestroy unregisters.
        if (mEventBusEnable && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        getSelfArgument()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_base_common_list, container, false)
        mRefreshLayout = view.findViewById(R.id.refresh_layout)
        mRecyclerView = view.findViewById(R.id.recycle_list)
        loadingLayout = view.findViewById(R.id.loading_view)
        mContentLayout = view as ViewGroup
        mTopLayout = view.findViewById(R.id.fl_header)
        // The header is hidden unless setNeedHeader(true) came before inflation.
        mTopLayout?.visibility = if (mNeedHeader) View.VISIBLE else View.GONE
        mErrorContainer = view.findViewById(R.id.fl_error)
        mErrorContainer?.setOnClickListener { if (isShowErrorClick) loadData() }
        if (mShowLoading) loadingLayout?.showLoading()
        createView(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initViewModelAction()
        // The view model observes the fragment's lifecycle and is added each time a view is
        // created.
        lifecycle.addObserver(getViewModel())
    }

    override fun onResume() {
        super.onResume()
        if (mFirstLoad) {
            mFirstLoad = false
            loadData()
        }
    }

    override fun onDestroyView() {
        // Views are dropped so the old view tree is not held after it is destroyed.
        mRefreshLayout = null
        mRecyclerView = null
        loadingLayout = null
        mContentLayout = null
        mTopLayout = null
        mErrorContainer = null
        // Resetting the flag makes the next view trigger loadData again on resume.
        mFirstLoad = true
        super.onDestroyView()
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    fun getRefreshLayout(): SmartRefreshLayout? = mRefreshLayout

    fun getRecyclerView(): RecyclerView? = mRecyclerView

    fun getAdapter(): HealthAdapter = mAdapter

    fun getItemList(): MutableList<HealthDataItem<*, out RecyclerView.ViewHolder>> = mItems

    fun getCursor(): Long? = mCursor

    fun setCursor(cursor: Long?) {
        mCursor = cursor
    }

    fun setHasMore(hasMore: Int) {
        mHasMore = hasMore
    }

    /**
     * Any value other than 1, such as 0 or 2, reads as no more data.
     */
    fun hasMoreData(): Boolean = mHasMore == 1

    /**
     * Looked up on each call; returns null when no view exists.
     */
    fun getBottomLayout(): android.widget.LinearLayout? = view?.findViewById(R.id.ll_bottom)
}
