/*
 * Shows a paged, refreshable list of orders for one status tab, with the status read from fragment
 * arguments and the endpoint picked by the current member's type. initConfig sets the URL,
 * adapter, page size and response type, and addParams adds the time and status filters to each
 * request. requestOK, requestError and netWorkError fill the adapter or show the empty state.
 * Tapping a waiting-room button opens its scheme link; entering a room while offline waits five
 * seconds on a main-looper handler, then checks the network once more. refreshFrg reloads with a
 * time filter, but only on the all-status tab.
 */
package com.zendemex.ws.ui.order

import android.os.Bundle
import android.view.View
import com.dubmic.basic.bean.ResponseBean
import com.dubmic.basic.view.UIToast
import com.google.gson.reflect.TypeToken
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.zendemex.base.BaseRefreshWithFooterFragment2
import com.zendemex.base.bean.ListBean
import com.zendemex.base.bean.ResponseDataBeanInt
import com.zendemex.base.config.Constants
import com.zendemex.base.dao.CurrentData
import com.zendemex.base.network.FormTask
import com.zendemex.base.util.StringUtil
import com.zendemex.doctor.R
import com.zendemex.doctor.handler.GlobalHandler
import com.zendemex.doctor.network.NetworkState
import app.card.factory.SchemeRouter as SchemeUtil
import app.card.factory.init as setup
import com.zendemex.ws.adapter.OrderListAdapter
import com.zendemex.ws.bean.DrOrderListBean
import kotlinx.android.synthetic.main.activity_infomaction_list.*

class ListenerOrderListFragment : BaseRefreshWithFooterFragment2<ListBean<DrOrderListBean>>() {
    // Stays null until refreshFrg sets it, and while null no time parameter is sent.
    private var time: String? = null
    // Replaced from the arguments in initView, so STATUS_ALL holds only before the view is built.
    private var orderStatus: String = STATUS_ALL
    private var lastKey: String = ""

    // Lazy, so requireActivity runs on first use, after attachment; the main looper makes the
    // delayed room entry run on the UI thread.
    private val handler: GlobalHandler<ListenerOrderListFragment> by lazy {
        GlobalHandler(
            requireActivity().mainLooper,
            this
        )
    }

    override fun onDestroyView() {
        // Drops any pending delayed room entry so it cannot touch the loading view or open a
        // scheme after the view is destroyed.
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    override fun initConfig() {

        // Doctor members get the doctor endpoint; every other member type gets the listener
        // endpoint.
        mUrl = if (CurrentData.user().memberBean.type == Constants.MEMBER_TYPE_DOCTOR)
            "/zendemex/doctor/getMyDoctorUser"
        else "/zendemex/doctor/getMyListenerUser"
        mAdapter = OrderListAdapter(mActivity)
        mPageSize = 10
        // The anonymous TypeToken subclass keeps the full nested generic type for Gson parsing.
        mType = object : TypeToken<ResponseBean<ResponseDataBeanInt<ListBean<DrOrderListBean>>>>() {}.type
    }

    fun refreshFrg(strTime: String) {
        // Only the all-status tab reacts; on other tabs the time is ignored and nothing reloads.
        when (orderStatus) {
            STATUS_ALL -> {
                time = strTime
                // Clears old rows first so the reload with the new time does not mix with earlier
                // results.
                mAdapter.clear()
                onRequestData(true)
            }
            else -> {
            }
        }


    }

    override fun initView(v: View) {
        super.initView(v)
        autoclearanimation.showLoading()
        // Throws if the fragment was created without the orderType argument that newInstance
        // supplies.
        orderStatus = arguments?.getString("orderType")!!
        recy_list.setup(mActivity, mAdapter)
        (mAdapter as OrderListAdapter).inWaitRoom { orderInfo, view ->
            view.text = orderInfo.title
            // The button counts as selected when its text color is white, written in either six-
            // or eight-digit form.
            val isSelected =
                StringUtil.isSame("#FFFFFF", orderInfo.textColor) || StringUtil.isSame(
                    "#FFFFFFFF",
                    orderInfo.textColor
                )
            view.isSelected = isSelected
            view.setOnClickListener { view1 ->
                if (SchemeUtil.getInstance().parseUrl(orderInfo.scheme).path == "/consult/order_into_room") {
                    if (NetworkState.connected) {
                        SchemeUtil.getInstance().open(mContext, orderInfo.scheme)
                    } else {
                        // Wait a while for the network before entering the room
                        loading_view?.run {
                            visibility = View.VISIBLE
                            showLoading()
                        }
                        // After 5000 ms the loader is hidden and the network is checked once more;
                        // if it is still down, a toast asks the user to switch networks and retry.
                        handler.postDelayed({
                            loading_view?.run {
                                visibility = View.GONE
                                stop()
                            }
                            if (NetworkState.connected) {
                                SchemeUtil.getInstance().open(mContext, orderInfo.scheme)
                            } else {
                                UIToast.show(requireContext(), "网络不稳定，请切换网络重试")
                            }
                        }, 5000)
                    }
                } else {
                    SchemeUtil.getInstance().open(mContext, orderInfo.scheme)
                }
                // Click tracking runs in every branch, including when room entry is deferred.
                SensorsDataAutoTrackHelper.trackViewOnClick(view1)
            }
        }
    }


    override fun addParams(formTask: FormTask<*>) {
        super.addParams(formTask)
        time?.also {
            formTask.addParams("time", it)
        }
        formTask.addParams("orderStatus", orderStatus)
    }

    override fun requestOK(contentBeans: MutableList<ListBean<DrOrderListBean>>) {
        autoclearanimation.stop()
        // Passes the current page along with the rows to the adapter.
        mAdapter.setData(mPage, contentBeans)
    }

    override fun initLayout(): Int {
        return R.layout.activity_infomaction_list
    }

    override fun requestError(s: String?) {
        autoclearanimation.stop()
        // The empty message appears only when no rows are loaded, so a failed later page keeps the
        // rows already shown.
        if (mAdapter.itemCount == 0) {
            autoclearanimation.showEmpty("暂时没有订单")
        }
    }

    override fun netWorkError() {
        autoclearanimation.stop()
        if (mAdapter.itemCount == 0) {
            autoclearanimation.showEmpty("暂时没有订单")
        }
    }

    companion object helper {
        /**
         * Status codes are sent as the orderStatus string parameter.
         */
        const val STATUS_ALL = "-1"//全部
        const val STATUS_UNPAID = "0" //待支付
        const val STATUS_PENDING_CONSULT = "1"//待倾诉
        const val STATUS_PENDING_REVIEW = "2"//待评价
        const val STATUS_COMPLETED = "3"//已完成

        const val STATUS_PENDING_INFO = "5"//待完善信息

        /**
         * Codes other than 1 to 3 give an empty string.
         */
        fun getServiceTypeText(type: Int) = when (type) {
            1 -> "语音咨询"
            2 -> "视频咨询"
            3 -> "面对面咨询"
            else -> ""
        }

        fun newInstance(orderType: String): ListenerOrderListFragment {
            val infomactionListFragment = ListenerOrderListFragment()
            val bundle = Bundle()
            bundle.putString("orderType", orderType)
            infomactionListFragment.arguments = bundle
            return infomactionListFragment
        }

        /**
         * Compares i as a string against the constants; codes 4, 6 and 7 are matched by literal
         * strings, and unknown codes such as 9 fall back to the same text as -1.
         */
        fun getStatusText(i: Int): String {
            return when (i.toString()) {
                STATUS_ALL -> "全部"
                STATUS_UNPAID -> "待支付"
                STATUS_PENDING_CONSULT -> "待倾诉"
                STATUS_PENDING_REVIEW -> "待评价"
                STATUS_COMPLETED -> "已完成"
                "4" -> "已退款"
                STATUS_PENDING_INFO -> "待完善信息"
                "6" -> "已取消"
                "7" -> "部分退款"
                else -> "全部"
            }
        }
    }

}
