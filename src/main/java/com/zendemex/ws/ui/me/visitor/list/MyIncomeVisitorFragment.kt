/*
 * Shows a two-column grid of cards loaded through the HealthCardFragment base, with a search bar
 * in the top layout that reloads the list by keyword. createView sets up the grid and then the
 * search bar. onLoadDataSuccess filters and groups the cards, builds items with CardItemFactory,
 * and either replaces or appends them in the shared item list and adapter. A failed load shows a
 * custom error page that reloads from scratch when clicked, and an AddCaseRecordSuccessEvent also
 * resets the cursor and reloads.
 */
package com.zendemex.ws.ui.me.visitor.list

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.GridLayoutManager
import app.card.factory.CardItemFactory
import app.card.factory.ClickProxy
import app.util.DisplayUtil
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.base.bean.CommonHeadInfo
import com.zendemex.doctor.R
import com.zendemex.doctor.base.HealthCardFragment
import com.zendemex.doctor.base.IFragmentReplaceActivity
import com.zendemex.doctor.event.AddCaseRecordSuccessEvent
import com.zendemex.doctor.widget.HealthSearchWidget
import com.zendemex.doctor.widget.RecycleGridDivider
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyIncomeVisitorFragment: HealthCardFragment() {

    /**
     * Kept after the view is destroyed, so addSearchWidget reuses it instead of building a new
     * one.
     */
    private var searchWidget: HealthSearchWidget? = null

    /**
     * Stays 0 until the layout listener sees a measured height; after that it is not updated
     * again.
     */
    private var searchWidgetHeight = 0

    companion object MyIncomeVisitorFragmentFactory {
        /**
         * The URL is only stored in the arguments under "originUrl"; this class does not read it
         * back itself.
         */
        fun newInstance(originUrl: String): MyIncomeVisitorFragment {
            val fragment = MyIncomeVisitorFragment()
            val bundle = Bundle()
            bundle.putString("originUrl", originUrl)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        // Set before super.onAttach so both flags are already in place when the base class
        // attaches.
        isShowErrorClick = true
        setEventBusEnable(true)
        super.onAttach(context)
    }

    override fun onDestroyView() {
        // addSearchWidget attaches this listener only when it creates the widget, so a reused
        // widget has no listener after this call.
        searchWidget?.viewTreeObserver?.removeOnGlobalLayoutListener(searchLayoutListener)
        super.onDestroyView()
    }

    override fun createView(v: View) {
        super.createView(v)
        initRecyclerView()
        addTopView()
    }

    private fun initRecyclerView(){
        getRecyclerView()?.apply {
            // Two cards per row, with 16dp side padding and an 8dp gap from the divider.
            layoutManager = GridLayoutManager(requireContext(), 2)
            // With no item animator, full refreshes through setItems replace the items without
            // change animations.
            itemAnimator = null
            adapter = this@MyIncomeVisitorFragment.getAdapter()
            setPadding(DisplayUtil.dpToPx(16f), 0, DisplayUtil.dpToPx(16f), 0)
            addItemDecoration(RecycleGridDivider(DisplayUtil.dpToPx(8f)))
        }
    }

    override fun addSelfErrorPage() {
        super.addSelfErrorPage()
        // Returns early when the fragment is detached or the containers do not exist, so the !!
        // calls below cannot hit null.
        if(context == null || getErrorContainer() == null || getContentLayout() == null){
            return
        }
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.layout_error_my_income_visitor, null)
        view.setOnClickListener(ClickProxy(View.OnClickListener {
            getErrorContainer()!!.visibility = View.GONE
            // Passing true loads as a refresh, so onLoadDataSuccess clears the list instead of
            // appending.
            loadCardData(true)
        }))
        getErrorContainer()!!.run {
            removeAllViews()
            addView(view)
            visibility = View.VISIBLE
        }
        // Emptying the list and the adapter leaves only the error page visible.
        getItemList().clear()
        getAdapter().setItems(getItemList(), true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddCaseRecordSuccessEvent(event: AddCaseRecordSuccessEvent){
        // Clearing the cursor makes the reload start again from the first page; load-more is then
        // turned back on.
        setCursor(null)
        loadCardData(true)
        setCanLoadMore(true)
    }

    override fun onLoadDataSuccess(
        data: List<CommonCardBean<Any>>,
        info: CommonHeadInfo?,
        refresh: Boolean
    ) {
        super.onLoadDataSuccess(data, info, refresh)
        if(info != null && activity != null && activity is IFragmentReplaceActivity){
            (activity as IFragmentReplaceActivity).setTitleWithColor(info.titleTop, com.zendemex.base.R.color.color_333333)
        }
        getErrorContainer()?.visibility = View.GONE

        // The filtered and grouped cards are turned into items under a fixed label.
        val cardGroups = filterList(data)
        val dealData = dealCardGroup(cardGroups)
        // On refresh the shared list is rebuilt and the adapter gets the whole list. Otherwise
        // only the new cards are appended to both, which keeps the list and the adapter in step.
        if(refresh){
            getItemList().clear()
            val cardList = CardItemFactory.createCardItems(dealData, "我的来访者")
            getItemList().addAll(cardList)
            getAdapter().setItems(getItemList(), true)
        }else{
            val cardList = CardItemFactory.createCardItems(dealData, "我的来访者")
            getItemList().addAll(cardList)
            getAdapter().addItems(cardList, true)
        }
    }

    private fun addTopView() {
        getTopLayout()?.apply {
            addSearchWidget(this)
        }
    }

    private fun addSearchWidget(contentLayout: ViewGroup) {
        if(searchWidget == null) {
            searchWidget = HealthSearchWidget(requireContext())
                .setAction("",
                    "\u641c\u7d22\u6765\u8bbf\u6863\u6848",
                    showHistory = false,
                    showBack = false,
                    businessType = 6, 
                    back = {
                        requireActivity().finish()
                    },
                    search = {
                        val dataM = HashMap<String, String>(1)
                        dataM["keyword"] = it
                        setCursor(null)
                        loadCardData(true, dataM)
                    }, clear = {

                    })

            searchWidget!!.viewTreeObserver.addOnGlobalLayoutListener(searchLayoutListener)
        }
        // addView throws if the widget already has a parent, so it is first detached from any old
        // layout, which also lets the cached widget be re-added after the view is recreated.
        val oldParent = searchWidget!!.parent
        // When the widget is already in this layout nothing changes, so repeated calls never add
        // it twice.
        if(oldParent != contentLayout) {
            (oldParent as? ViewGroup)?.removeView(searchWidget)
            contentLayout.addView(searchWidget)
        }
    }

    // Remembers the search bar's height once it has been measured
    private val searchLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Global layout can fire many times. A measured height of 0 leaves the field at 0, so
            // the next pass tries again, and the first nonzero height is kept.
            if(searchWidgetHeight == 0 && searchWidget != null){
                searchWidgetHeight = searchWidget!!.measuredHeight
            }
        }
    }


}
