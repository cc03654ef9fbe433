/*
 * Shows an order screen whose tabs each hold an OrderListFragment in a ViewPager, plus a
 * full-screen filter overlay. newInstance stores originUrl and showBack as arguments; initView
 * turns the URL's query into commonParams, and loadData sends them to the view model when it
 * requests tab cards and filter items. The cardBean observer passes each complete page to
 * onLoadDataSuccess, which filters and flattens the cards and rebuilds the tabs from every
 * CODE_125 card. The fragments list is shared state: the filter overlay's confirm callback resets
 * or refreshes only the fragment at the pager's current index.
 */
package com.zendemex.ws.ui.order

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.dubmic.basic.log.Log
import com.google.gson.reflect.TypeToken
import com.zendemex.base.BaseFragment
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.base.bean.CommonHeadInfo
import com.zendemex.base.bean.CommonPageBean
import com.zendemex.base.view.AutoClearAnimationFrameLayout
import com.zendemex.base.view.Button
import com.zendemex.base.widgets.TopNavigationWidgets
import com.zendemex.doctor.R
import com.zendemex.doctor.base.HealthTabCardNoTopActivity
import com.zendemex.doctor.base.vm.CardNoTopViewModel
import com.zendemex.doctor.bean.CourseTabBean
import com.zendemex.ws.bean.FilterParser
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import app.config.AppConfig
import com.zendemex.doctor.adapter.ClassIndicatorAdapter
import app.util.ResourceUtil
import app.card.factory.DensityUtil2
import app.card.factory.GsonUtils
import app.card.factory.SchemeRouter as SchemeUtil

/***
 * 订单列表
 */
class OrderListFatherFragment : BaseFragment() {

    /**
     * Created in onCreate before super.onCreate, so it already exists when the observers and
     * loadData use it.
     */
    private lateinit var viewModel: CardNoTopViewModel

    companion object {
        /**
         * These keys also name the entries that initView strips from the parsed query.
         */
        const val originUrlKey = "originUrl"
        const val appBusinessIdKey = "appBusinessId"
        const val pageTypeKey = "pageType"
        /**
         * The showBack flag uses a literal key, which initView reads back with a default of false.
         */
        fun newInstance(originUrl: String?, showBack: Boolean): OrderListFatherFragment {
            val fragment = OrderListFatherFragment()
            val bundle = Bundle()
            bundle.putString(originUrlKey, originUrl)
            bundle.putBoolean("showBack", showBack)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var originUrl: String? = null
    /**
     * Query parameters of originUrl without pageType and originUrl; stays null when originUrl is
     * null, empty or the text "null".
     */
    protected var commonParams: Map<String, String>? = null
    private var showBack: Boolean = false
    /**
     * Left empty; requests are issued from loadData instead.
     */
    override fun onRequestData(isReset: Boolean) {
    }

    /**
     * Reused across loads: cleared and refilled on every loadData, so stale keys never carry over.
     */
    private val requestParams: HashMap<String, String> = hashMapOf()
    /**
     * 清除筛选后刷新当前列表
     *
     */
    private fun clearExpandExceptSort() {
        // Before any tabs are built there is nothing to reset.
        if (fragments.isEmpty()) {
            return
        }
        // The pager's position indexes fragments directly because the adapter is built from this
        // same list.
        val currentIndex = view!!.findViewById<ViewPager>(R.id.view_pager).currentItem
        fragments[currentIndex].reSetData()
    }

    private var rootView: FrameLayout? = null
    /**
     * rootView is the activity's content frame, so the filter overlay added to it covers the whole
     * screen. If no activity is attached here, rootView stays null and the overlay is never shown.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this).get(CardNoTopViewModel::class.java)
        super.onCreate(savedInstanceState)
        if (rootView == null) {
            rootView = this.activity?.findViewById(android.R.id.content)
        }
    }

    /**
     * The overlay belongs to the activity's view tree, not the fragment's, so it must be removed
     * explicitly or it would outlive the fragment's views. Nulling it makes the next
     * showFilterView build a fresh one.
     */
    override fun onDestroyView() {
        filterView?.let { rootView?.removeView(it) }
        filterView = null
        super.onDestroyView()
    }

    private var filterView: OrderFilterView? = null
    /**
     * Records whether the current overlay has received filter data yet.
     */
    private var filterDataSet = false
    /**
     * 筛选view
     */
    private fun showFilterView() {
        // Built only on first open. The filter list is read here and may be null if it has
        // not loaded yet; it is then set on a later open once loaded.
        if (filterView == null) {
            val filterList: List<FilterParser>? =
                viewModel.orderFilterList.value
            filterView = OrderFilterView(requireContext())
            filterDataSet = filterList != null
            filterView!!.setFilterData(filterList)
                .setOnConfirmListener {
                    // An empty selection counts as clearing the filters and resets the current
                    // tab; any other map is sent to it as filter parameters.
                    if (it.isNotEmpty()) {
                        addSortAndRefresh(it)
                    } else {
                        clearExpandExceptSort()
                    }
                }.setOnDismissListener {
                    // Dismissing only hides the overlay, so it is reused with its state on the
                    // next open.
                    filterView!!.visibility = View.GONE
                }
            rootView?.addView(filterView)
        } else {
            if (!filterDataSet) {
                viewModel.orderFilterList.value?.let {
                    filterView?.setFilterData(it)
                    filterDataSet = true
                }
            }
            filterView?.visibility = View.VISIBLE
        }
    }

    override fun initLayout(): Int {
        return R.layout.fragment_father_order
    }

    override fun initViewModelAction() {
        super.initViewModelAction()
        // true shows the loading animation; false or null stops it.
        viewModel.loading.observe(this, object : Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                if (t == true) {
                    view?.findViewById<AutoClearAnimationFrameLayout>(R.id.mLoadingView)
                        ?.showLoading()
                } else {
                    view?.findViewById<AutoClearAnimationFrameLayout>(R.id.mLoadingView)
                        ?.stop()
                }
            }
        })

        // A page missing either its data or its headInfo is dropped without any UI change.
        viewModel.cardBean.observe(this, object : Observer<CommonPageBean<CommonCardBean<Any>>> {
            override fun onChanged(t: CommonPageBean<CommonCardBean<Any>>?) {
                if (t == null) {
                    return
                }
                val cardBeanList = t.data
                val headInfo = t.headInfo
                if (cardBeanList == null || headInfo == null) {
                    return
                }
                onLoadDataSuccess(cardBeanList, headInfo)
            }
        })
    }

    override fun loadData() {
        super.loadData()
        // 请求参数 = 链接中解析出的公共参数
        requestParams.clear()
        // Requests carry only the common parameters parsed in initView; if they were never parsed,
        // the map stays empty.
        commonParams?.apply {
            for ((key, value) in this) {
                requestParams[key] = value
            }
        }
        // The tab result arrives through the cardBean observer; the filter items are read later by
        // showFilterView.
        viewModel.getOrderTab(requestParams)
        viewModel.getOrderFilterItems()
    }

    override fun initView(view: View) {
        arguments?.apply {
            originUrl = this.getString(originUrlKey)
            showBack = this.getBoolean("showBack", false)
            originUrl?.let {
                // The literal text "null" is treated the same as a missing URL.
                if (it.isNotEmpty() && it != "null") {
                    val uri = SchemeUtil.getInstance().parseUrl(it)
                    val parseData = SchemeUtil.parseQuery(uri)
                    // For example, if the parsed query holds pageType, originUrl and status, only
                    // status remains in commonParams.
                    commonParams = parseData.filter { it.key != pageTypeKey }.toMutableMap()
                    commonParams =
                        commonParams?.filter { it.key != originUrlKey }?.toMutableMap()
                }

            }
        }
        if (showBack) {
            view.findViewById<TopNavigationWidgets>(R.id.top).backButton.visibility = View.VISIBLE
        } else {
            view.findViewById<TopNavigationWidgets>(R.id.top).backButton.visibility = View.GONE
        }
        view.findViewById<TopNavigationWidgets>(R.id.top).backButton.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                requireActivity().onBackPressed()
            }
        })
        view.findViewById<Button>(R.id.btn_filter).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                showFilterView()
            }
        })

    }

    /**
     * The title comes from headInfo. After filtering and flattening, only CODE_125 cards act, and
     * each one rebuilds the tabs, so the last such card wins.
     */
    private fun onLoadDataSuccess(
        cardBeanList: List<CommonCardBean<Any>>,
        headInfo: CommonHeadInfo?
    ) {
        // 设置头部信息
        if (headInfo != null) {
            requireView().findViewById<TopNavigationWidgets>(R.id.top).setTitle(headInfo.titleTop)
        }
        val cardBeanListFilter = filterList(cardBeanList)
        val groupList = dealCardGroup(cardBeanListFilter)
        for (cardBean in groupList) {
            when (cardBean.cardType) {
                // category-tab
                AppConfig.StatusCodes.CODE_125 -> {
                    addTab(cardBean)
                }
            }
        }
    }

    /**
     * A named TypeToken subclass keeps the generic List<CourseTabBean> type available at runtime
     * for Gson.
     */
    class CourseTabListType : TypeToken<List<CourseTabBean>>()

    /**
     * 添加tab
     */
    private fun addTab(cardBean: CommonCardBean<Any>) {
        /**
         * Any parse or view failure is caught and logged, leaving whatever tabs were shown before.
         */
        try {
            var tabList: MutableList<CourseTabBean>? = null
            val tabListType: CourseTabListType = CourseTabListType()
            tabList = GsonUtils.parseWithType(cardBean.item, tabListType.type)
            if (tabList == null || tabList.isNullOrEmpty()) {
                return
            }
            // Tabs without a title or a usable scheme are dropped, which is why title!! below
            // cannot fail.
            tabList = tabList?.filter { it.title.isNullOrEmpty().not() && it.scheme?.isNotEmpty() == true && it.scheme != "null" }?.toMutableList() ?: null
            if (tabList == null || tabList.isNullOrEmpty()) {
                return
            }
            // Titles are kept in the same order as tabList, so title index and fragment index
            // match.
            var list = arrayListOf<String>()
            tabList.forEach {
                list.add(it.title!!)
            }

            val colorText = ContextCompat.getColor(requireActivity(), com.zendemex.base.R.color.color_6851A7)
            val colorNormal = ContextCompat.getColor(requireActivity(), com.zendemex.base.R.color.color_666666)
            val indicatorItemAdapter = ClassIndicatorAdapter(
                colorText, colorNormal,
                16f, 16f
            )
            val commonNavigatorht = CommonNavigator(requireActivity())
            indicatorItemAdapter.setShowIndicator(true)
            indicatorItemAdapter.lineWidth = DensityUtil2.dp2px(requireActivity(), 16f)
            indicatorItemAdapter.lineHeight = 12
            indicatorItemAdapter.setLineColor(ResourceUtil.getColor(com.zendemex.base.R.color.color_654EA3))
            // With fewer than three titles, adjust mode spreads them across the width; for
            // example, two tabs give true and three give false.
            commonNavigatorht.setAdjustMode(list.size < 3)
            requireView().findViewById<MagicIndicator>(R.id.magic_indicator).navigator =
                commonNavigatorht
            commonNavigatorht.setLineTopMargin(4f)
            commonNavigatorht.adapter = indicatorItemAdapter
            indicatorItemAdapter.clearTitles()
            indicatorItemAdapter.setTitles(list)
            indicatorItemAdapter.refresh()
            // The list is rebuilt from scratch, so each new tab set replaces the old one.
            fragments.clear()
            tabList.forEach {
                if (it.scheme?.isNotEmpty() == true && it.scheme != "null") {
                    // The tag is looked up by the position the new entry will take. A child
                    // fragment already registered under it is reused instead of creating a second
                    // instance for that page.
                    val restored = childFragmentManager.findFragmentByTag("android:switcher:${R.id.view_pager}:${fragments.size}") as? OrderListFragment
                    fragments.add(restored ?: OrderListFragment.newInstance(it.scheme!!))
                }
            }
            // Each tab fragment gets pull-to-refresh, load-more and its positioned loading
            // animation.
            for (eachFragment in fragments) {
                eachFragment.setCanRefresh(true)
                eachFragment.setCanLoadMore(true)
                eachFragment.setLoadingAnimEnable(true)
                eachFragment.definePositionLoadingAnim = true
            }
            // Clearing the adapter first makes the pager let go of the old adapter before the
            // rebuilt fragment list is attached.
            requireView().findViewById<ViewPager>(R.id.view_pager).adapter = null
            requireView().findViewById<ViewPager>(R.id.view_pager).adapter =
                HealthTabCardNoTopActivity.MyFragmentPagerAdapter(
                    childFragmentManager,
                    fragments
                )
            // Binding keeps the indicator in step with swipes. The click listener below handles
            // the opposite direction, moving the pager when a title is tapped.
            ViewPagerHelper.bind(
                requireView().findViewById<MagicIndicator>(R.id.magic_indicator),
                requireView().findViewById<ViewPager>(R.id.view_pager)
            )
            indicatorItemAdapter.setOnItemClickListener(object : ClassIndicatorAdapter.OnItemClickListener {
                override fun onItemClick(position: Int) {
                    requireView().findViewById<ViewPager>(R.id.view_pager).currentItem = position
                }
            })
            requireView().findViewById<ViewPager>(R.id.view_pager).adapter?.notifyDataSetChanged()
        } catch (e: Throwable) {
            // Logs the failure instead of rethrowing it, so a bad tab payload cannot crash the
            // screen.
            Log.d("mylog", "解析我的咨询列表tab出错了 --- $e")
        }
    }

    /**
     * 过滤数据
     */
    private fun filterList(cardBeanList: List<CommonCardBean<Any>>): MutableList<CommonCardBean<Any>> {
        // Removes CODE_106 cards, then removes cards whose item is an empty list or map, or whose
        // item and singleItem are both null. Items of any other type are kept. For example, a card
        // with an empty list as its item is dropped, while a card with a null item but a
        // singleItem stays.
        var filterGroupList: MutableList<CommonCardBean<Any>> =
            mutableListOf()
        cardBeanList.forEach {
            if (it.cardType != AppConfig.StatusCodes.CODE_106) {
                filterGroupList.add(it)
            }
        }
        var newFilterList = mutableListOf<CommonCardBean<Any>>()
        filterGroupList.forEach {
            var add = true
            if (it.item != null) {
                val item = it.item

                add = when (item) {
                    is List<*> -> {
                        item.size > 0
                    }
                    is Map<*, *> -> {
                        item.size > 0
                    }
                    else -> {
                        true
                    }
                }
            } else {
                add = it.singleItem != null
            }
            if (add) {
                newFilterList.add(it)
            }
        }
        return newFilterList
    }

    /**
     * 分组数据
     */
    private fun dealCardGroup(cardGroupOld: List<CommonCardBean<Any>>): MutableList<CommonCardBean<Any>> {
        // Flattens CODE_999 groups in place. A synthetic CODE_1000 title card is added when the
        // group has a non-empty title or a button, followed by the group's children, while all
        // other cards pass through in order. For example, [A, G(999, title "T", children B, C), D]
        // becomes [A, title card, B, C, D].
        val groupNull: ArrayList<CommonCardBean<Any>> =
            arrayListOf()
        cardGroupOld.forEach {
            if (it.cardType == AppConfig.StatusCodes.CODE_999) {
                if ((it.title?.isNullOrEmpty()
                        ?.not() == true || it.button != null)
                ) {
                    val commonTitleCardLevel2 =
                        CommonCardBean<Any>()
                    commonTitleCardLevel2.cardType = AppConfig.StatusCodes.CODE_1000
                    commonTitleCardLevel2.button = it.button
                    commonTitleCardLevel2.title = it.title
                    groupNull.add(commonTitleCardLevel2)
                }
                it.cardGroup?.forEach { group ->
                    groupNull.add(group as CommonCardBean<Any>)
                }
            } else {
                groupNull.add(it)
            }
        }
        return groupNull
    }

    /**
     * fragment
     */
    private var fragments: ArrayList<OrderListFragment> = arrayListOf()

    /**
     * 按筛选条件刷新当前列表
     *
     */
    private fun addSortAndRefresh(it: Map<String, String>) {
        // With no tabs built yet, the filter has nothing to apply to.
        if (fragments.isEmpty()) {
            return
        }
        val currentIndex = view!!.findViewById<ViewPager>(R.id.view_pager).currentItem
        // The chosen filter map goes only to the visible tab; other tabs keep their current data.
        fragments[currentIndex].refreshData(it)
    }
}
