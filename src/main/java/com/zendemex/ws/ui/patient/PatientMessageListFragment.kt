/*
 * Loads the visitor list through DoctorViewModel.getPatientBottomList, 20 per page, and renders
 * each response with CardItemFactory into a HealthAdapter. load records the requested page, and
 * the observer adopts it as the current page only when data arrives. So a failed load-more leaves
 * page unchanged, and the next scroll asks for the same page again.
 */
package com.zendemex.ws.ui.patient

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.card.factory.CardItemFactory
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zendemex.doctor.R
import com.zendemex.doctor.framework.ui.IFragment
import com.zendemex.doctor.health_ui.common.HealthAdapter
import com.zendemex.ws.ui.doctor.vm.DoctorViewModel

/**
 * Visitors tab of the doctor: the patients who came to the doctor, a page at a time (pull to reload, scroll for more).
 */
class PatientMessageListFragment : IFragment<DoctorViewModel>() {

    private var adapter: HealthAdapter? = null
    private var page = 1
    /**
     * Page of the latest request; it is copied into page when a non-null response arrives.
     */
    private var requested = 1

    override fun getLayoutId(): Int = R.layout.fragment_base_common_list

    override fun initUi() {
        val list = requireView().findViewById<RecyclerView>(R.id.recycle_list)
        list.layoutManager = LinearLayoutManager(requireContext())
        adapter = HealthAdapter(requireContext())
        list.adapter = adapter
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).apply {
            setOnRefreshListener { load(1) }
            setOnLoadMoreListener { load(page + 1) }
        }
    }

    override fun initViewModelAction() {
        mViewModel.patientBottomLiveData.observe(this, Observer {
            val refresh = view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
            // Both spinners are stopped before the null check, so a failed request does not leave
            // either one running.
            refresh?.finishRefresh()
            refresh?.finishLoadMore()
            if (it == null) return@Observer
            page = requested
            val items = CardItemFactory.createItemsForType(it.list ?: emptyList(), "来访bottom", "NON_CARD_PATIENT")
            // Page 1 replaces the list; later pages append to it.
            if (page <= 1) adapter?.setItems(items, true) else adapter?.addItems(items, true)
            // Load-more stays enabled only while the server reports hasMore == 1.
            refresh?.setEnableLoadMore(it.hasMore == 1)
        })
    }

    override fun loadData() {
        load(1)
    }

    private fun load(page: Int) {
        requested = page
        mViewModel.getPatientBottomList(mutableMapOf("page" to page, "limit" to 20))
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Showing the tab again reloads the first page; the view check skips calls made before the
        // view exists.
        if (!hidden && view != null) load(1)
    }
}
