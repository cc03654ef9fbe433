/*
 * Subclasses supply the item type, the LiveData that pages arrive on and the request to start;
 * this class builds the parameters, keeps the cursor and turns pages into list items.
 * Pull-to-refresh clears the cursor and loads again, load-more continues only while the last page
 * reported more, and each page is appended or, with a null cursor, replaces the list.
 */
package com.zendemex.ws.ui.doctor

import android.os.Bundle
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import app.card.factory.CardItemFactory
import app.home.item.EmptyItem
import com.zendemex.base.bean.CommonPageBean
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.data.bean.EmptyBean
import com.zendemex.doctor.health_ui.base.HealthRefreshFragment
import com.zendemex.ws.ui.doctor.vm.DoctorViewModel

/** A patient's pages (complaints, cases, prescriptions) of the doctor, by cursor, as list items of one type. */
abstract class PatientPageFragment<T> : HealthRefreshFragment<DoctorViewModel>() {

    abstract val itemType: String

    abstract fun pageData(): MutableLiveData<CommonPageBean<T>?>

    abstract fun request(params: MutableMap<String, Any?>)

    open fun itemParams(): Map<String, String?>? = null

    override fun createView(v: View) {
        getRecyclerView()?.layoutManager = LinearLayoutManager(requireContext())
        getRecyclerView()?.adapter = getAdapter()
        // Refresh resets the cursor so the reply replaces the list, and switches load-more back on
        // after an earlier last page turned it off.
        getRefreshLayout()?.setOnRefreshListener {
            setCursor(null)
            it.setEnableLoadMore(true)
            loadData()
        }
        getRefreshLayout()?.setOnLoadMoreListener {
            // At the end no request is made: load-more is finished and disabled until the next
            // refresh.
            if (hasMoreData()) {
                loadData()
            } else {
                it.finishLoadMore()
                it.setEnableLoadMore(false)
            }
        }
    }

    override fun initViewModelAction() {
        pageData().observe(viewLifecycleOwner) { page ->
            getRefreshLayout()?.finishRefresh()
            getRefreshLayout()?.finishLoadMore()
            // A null cursor marks the first page, so old items are dropped; the cursor is updated
            // only further down, after this check.
            if (getCursor() == null) getItemList().clear()
            page?.list?.let {
                getItemList().addAll(CardItemFactory.createItemsForType(it, "", itemType, requireActivity(), itemParams()))
            }
            // An empty result shows one placeholder item instead of a blank list.
            if (getItemList().isEmpty()) {
                getItemList().add(EmptyItem(EmptyBean("暂无数据", com.zendemex.doctor.R.drawable.icon_chat_no_internet)))
            }
            getAdapter().setItems(getItemList(), true, true)
            // A null page leaves hasMore and the cursor as they were.
            if (page != null) {
                setHasMore(page.hasMore)
                setCursor(page.cursor)
            }
        }
    }

    override fun loadData() {
        val params = HashMap<String, Any?>()
        // Both ids are left out when empty or the literal text "null", so such values never reach
        // the request.
        arguments?.getString("id")?.takeIf { it.isNotEmpty() && it != "null" }?.let { params["patientId"] = it }
        getCursor()?.let { params["cursor"] = it.toString() }
        CurrentData.user().memberBean?.newDoctorId?.takeIf { it.isNotEmpty() && it != "null" }?.let { params["doctorId"] = it }
        request(params)
    }

    companion object {
        /**
         * Keeps any existing arguments and only adds the id, so callers can put more keys in
         * afterwards.
         */
        fun <F : PatientPageFragment<*>> F.withId(id: String?): F = apply {
            arguments = (arguments ?: Bundle()).apply { putString("id", id) }
        }
    }
}
