/*
 * Shows a paged list of record orders for one user, built on the base refresh-with-footer
 * fragment. initConfig picks the endpoint by the current member's type and sets the adapter, a
 * page size of 10 and the Gson type for parsing. addParams adds userId to each request the base
 * class builds. requestOK and requestError feed results or an empty message into the list and the
 * AutoClearAnimationFrameLayout overlay. userId comes from the arguments bundle that newInstance
 * fills.
 */
package com.zendemex.ws.ui.order

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
import com.zendemex.base.BaseRefreshWithFooterFragment2
import com.zendemex.base.bean.ListBean
import com.zendemex.base.config.Constants
import com.zendemex.base.dao.CurrentData
import com.zendemex.base.network.FormTask
import com.zendemex.base.view.AutoClearAnimationFrameLayout
import app.card.factory.init as initRecycler
import com.zendemex.doctor.R
import com.zendemex.ws.adapter.OrderListAdapter
import com.zendemex.ws.bean.DrOrderListBean

class CaseDetailListFragment :
        BaseRefreshWithFooterFragment2<ListBean<DrOrderListBean>>() {
    private var userId = "-1"

    override fun initConfig() {
        val bean = CurrentData.user().memberBean
        // Doctors get the doctor endpoint; any other member type gets the listener endpoint.
        mUrl =
            if (bean.type == Constants.MEMBER_TYPE_DOCTOR) "/zendemex/doctor/getDoctorRecordOrder" else "/zendemex/doctor/getListenerRecordOrder"
        mAdapter = OrderListAdapter(mActivity)

        mPageSize = 10
        mType = object : TypeToken<List<@JvmSuppressWildcards ListBean<DrOrderListBean>>>() {}.type
    }

    override fun initLayout(): Int {
        return R.layout.activity_infomaction_list
    }

    override fun netWorkError() {
        requireView().findViewById<AutoClearAnimationFrameLayout>(R.id.autoclearanimation).dismiss()
        // Retry clears the adapter and redraws before calling onRequestData(true), so the reloaded
        // rows do not append to stale ones.
        requireView().findViewById<AutoClearAnimationFrameLayout>(R.id.autoclearanimation)
            .showError(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    mAdapter.clear()
                    mAdapter.notifyDataSetChanged()
                    onRequestData(true)
                }
            })
    }

    override fun initView(v: View) {
        super.initView(v)
        requireView().findViewById<AutoClearAnimationFrameLayout>(R.id.autoclearanimation).showLoading()
        // The !! throws if the arguments or their userId entry are absent, which happens when the
        // fragment is created without newInstance.
        userId = arguments?.getString("userId")!!
        requireView().findViewById<RecyclerView>(R.id.recy_list).initRecycler(
            mActivity,
            mAdapter
        )
    }

    override fun addParams(formTask: FormTask<*>) {
        super.addParams(formTask)
        formTask.addParams("userId", userId)
    }

    override fun requestOK(list: MutableList<ListBean<DrOrderListBean>>) {
        requireView().findViewById<AutoClearAnimationFrameLayout>(R.id.autoclearanimation).dismiss()
        mAdapter.addAll(mRefresh, list)
    }

    override fun requestError(msg: String?) {
        // The empty message replaces only an empty list. If rows are already shown, an error
        // leaves them in place.
        if (mAdapter.itemCount == 0) {
            requireView().findViewById<AutoClearAnimationFrameLayout>(R.id.autoclearanimation)
                .showEmpty("暂时没有订单")
        }
    }

    companion object {
        fun newInstance(userId: String): CaseDetailListFragment {
            val fragment = CaseDetailListFragment()
            val args = Bundle()
            args.putString("userId", userId)
            fragment.arguments = args
            return fragment
        }
    }
}
