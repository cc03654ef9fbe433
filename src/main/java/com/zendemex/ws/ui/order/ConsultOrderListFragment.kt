/*
 * Lists the consultant's orders for one status on top of BaseRefreshWithFooterFragment2.
 * initConfig sets the URL, adapter and Gson list type, and addParams adds orderStatus to every
 * page request. requestOK, requestError and netWorkError then drive the empty, error and dismissed
 * states of the R.id.autoclearanimation overlay.
 */
package com.zendemex.ws.ui.order

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.card.factory.init
import com.google.gson.reflect.TypeToken
import com.zendemex.base.BaseRefreshWithFooterFragment2
import com.zendemex.base.network.FormTask
import com.zendemex.base.view.AutoClearAnimationFrameLayout
import com.zendemex.doctor.R
import com.zendemex.ws.adapter.NewOrderListAdapter
import com.zendemex.ws.bean.NewDrOrderListBean

/**
 * One status tab of ConsultOrderFragment: the consultant's orders of that status ("-1" all), 10 a page; a row opens its detail.
 * The status rides in the arguments, so the fragment manager can make the tab again after a rotation.
 */
class ConsultOrderListFragment() : BaseRefreshWithFooterFragment2<NewDrOrderListBean>() {

    constructor(orderStatus: String) : this() {
        arguments = Bundle().apply { putString("orderStatus", orderStatus) }
    }

    /**
     * Read from the arguments on each access; requireArguments throws if the fragment was created
     * without them.
     */
    private val orderStatus get() = requireArguments().getString("orderStatus")

    override fun initConfig() {
        mUrl = "/zendemex/Consultant/getDoctorOrderList"
        mAdapter = NewOrderListAdapter(requireContext())
        mType = object : TypeToken<List<NewDrOrderListBean>>() {}.type
    }

    override fun initLayout() = R.layout.activity_infomaction_list

    override fun initView(view: View) {
        super.initView(view)
        // Adapter rows can ask for a reload through setRefresh, which restarts at the first page.
        view.findViewById<RecyclerView>(R.id.recy_list).init(mActivity, mAdapter)
        (mAdapter as NewOrderListAdapter).setRefresh { onRequestData(true) }
    }

    override fun addParams(formTask: FormTask<*>) {
        super.addParams(formTask)
        formTask.addParams("orderStatus", orderStatus)
    }

    override fun requestOK(list: MutableList<NewDrOrderListBean>) {
        // mRefresh tells addAll whether to replace or append. If the list is still empty
        // afterwards, requestError shows the empty state.
        mAdapter.addAll(mRefresh, list)
        if (mAdapter.itemCount == 0) requestError(null) else overlay().dismiss()
    }

    override fun requestError(msg: String?) {
        // The empty notice appears only when nothing is listed, so a failed later page keeps the
        // rows already loaded.
        if (mAdapter.itemCount == 0) overlay().showEmpty("暂时没有订单")
    }

    override fun netWorkError() {
        // The error view's retry reloads from the first page.
        overlay().showError { onRequestData(true) }
    }

    private fun overlay() = requireView().findViewById<AutoClearAnimationFrameLayout>(R.id.autoclearanimation)
}
