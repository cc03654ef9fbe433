/*
 * Shows the wallet screen, which has a balance figure and a short preview of bills loaded through
 * WalletViewModel. onCreate gets the view model first, and onRequestData then asks for the account
 * money and the bill list. Observers set in initViewModelAction write the first wallet amount into
 * the balance text and pass bill cards to setDataToAdapter. That method builds card items, shows
 * or hides the bill section, wires row clicks and fills the shared adapter. Header taps open a
 * balance notice, the withdrawal settings or the full bill list.
 */
package com.zendemex.ws.ui.wallet

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.card.factory.CardItemFactory
import app.card.factory.SchemeRouter
import app.card.factory.toPrice2
import app.health.card.Card147Item
import com.zendemex.base.BaseFragment
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.base.view.Button
import com.zendemex.doctor.R
import com.zendemex.doctor.dialog.CompleteInfoDialog
import com.zendemex.doctor.health_ui.common.HealthAdapter
import com.zendemex.ws.ui.me.DoctorWithDrawSettingActivity

class MyWalletFragment : BaseFragment() {

    /**
     * Created on first access, which needs an attached context; initView and setDataToAdapter use
     * this same instance.
     */
    private val mAdapter by lazy { HealthAdapter(requireContext()) }
    /**
     * Kept after the first tap so later taps reuse one dialog.
     */
    private var noticeDialog: CompleteInfoDialog? = null


    /**
     * Reading it before onCreate assigns it throws.
     */
    private lateinit var mViewModel: WalletViewModel

    override fun initViewModelAction() {
        super.initViewModelAction()
        // Only a non-empty list changes the balance, and only the first entry's amount is shown;
        // null or empty lists leave the old text.
        mViewModel.walletList.observe(this, Observer {
            it?.takeIf { !it.isNullOrEmpty() }?.let {
                requireView().findViewById<AppCompatTextView>(R.id.tv_balance_num).toPrice2(it[0].amount, true)
            }
        })
        // A null response or empty data returns without touching the bill section, so it is not
        // hidden here.
        mViewModel.billListData.observe(this, Observer {
            if (it != null && !it.data.isNullOrEmpty()) setDataToAdapter(it.data)
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so that any base-class work during onCreate finds the
        // lateinit field set.
        mViewModel = ViewModelProvider(this).get(WalletViewModel::class.java)
        super.onCreate(savedInstanceState)
    }

    /**
     * The initial flag is not read, so every call reloads both the balance and the bills.
     */
    override fun onRequestData(initial: Boolean) {
        mViewModel.getMyAccountMoney()
        mViewModel.getBillList(
                hashMapOf(
                        "bookId" to "28"
                )
        )
    }

    override fun initView(v: View) {
        requireView().findViewById<RecyclerView>(R.id.recycler_bill).apply {
            layoutManager = LinearLayoutManager(requireActivity())
            adapter = mAdapter
        }

        requireView().findViewById<AppCompatTextView>(R.id.tv_balance_title).setOnClickListener { showNoticeDialog() }

        requireView().findViewById<Button>(R.id.btn_withdraw).setOnClickListener {
            DoctorWithDrawSettingActivity.launch(requireActivity())
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_all).setOnClickListener {
            BillListActivity.start(requireActivity())
        }
    }

    private fun setDataToAdapter(list: List<CommonCardBean<Any>>) {
        // only cards that carry a single item are turned into bill rows
        val card = list.run {
            val newList = mutableListOf<CommonCardBean<Any>>()
            this.forEach {
                if (it.singleItem != null) newList.add(it)
            }
            CardItemFactory.createCardItems(newList, "账单列表")
        }
        // For example, if every incoming card lacks singleItem, card is empty and the section is
        // hidden.
        if (card.size == 0) {
            // Hidden until a later load yields bill cards.
            requireView().findViewById<RelativeLayout>(R.id.tl_bill_title).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.recycler_bill).visibility = View.GONE
            return
        }
        requireView().findViewById<RelativeLayout>(R.id.tl_bill_title).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.recycler_bill).visibility = View.VISIBLE
        card.forEach { item ->
            if (item is Card147Item) {
                // The string from a tapped row is handed to SchemeRouter, which opens it from the
                // host activity.
                item.setClickItemAction { str ->
                    SchemeRouter.getDefault().open(requireActivity(), str)
                }
                item.setAdapter(mAdapter)
            }
        }
        // the wallet page previews at most 10 bills
        if (card.size > 10) {
            // For example, 14 items show only the first 10.
            mAdapter.setItems(card.take(10), true, true)
        } else {
            mAdapter.setItems(card, true, true)
        }
    }


    private fun showNoticeDialog() {
        // Built on the first tap and shown at once; later taps only call show on the same
        // instance.
        if (noticeDialog == null) {
            noticeDialog = CompleteInfoDialog(requireActivity(), "余额说明", "余额=可提现金额+待结算金额", "我知道了", true)
                    .apply {
                        show()
                    }
        } else {
            noticeDialog?.show()
        }
    }

    override fun initLayout(): Int {
        return R.layout.fragment_my_wallet
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
