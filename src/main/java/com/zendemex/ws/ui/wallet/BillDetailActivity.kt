/*
 * Shows the detail screen for one wallet bill. start() opens it with a "detailId" extra, and
 * initView reads that id and wires the progress list and entry list to their adapters.
 * onRequestData asks WalletViewModel for the bill using the id that initView stored. The
 * billDetailBean observer then fills both lists, the cover image, the signed amount and the event
 * text.
 */
package com.zendemex.ws.ui.wallet

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.card.factory.FrescoUtils
import app.card.factory.init
import app.card.factory.init3
import app.card.factory.toStringPrice
import com.zendemex.doctor.R
import com.zendemex.doctor.base.IActivity
import com.zendemex.ws.adapter.BillDetailAdapter
import com.zendemex.ws.adapter.BillProgressAdapter
import kotlinx.android.synthetic.main.activity_bill_detail.*

class BillDetailActivity : IActivity() {
    private lateinit var viewModel: WalletViewModel
    private val billDetailAdapter: BillDetailAdapter by lazy { BillDetailAdapter(this) }
    private val billProgressAdapter: BillProgressAdapter by lazy { BillProgressAdapter(this) }

    private var detailId: String? = null

    override fun initLayout(): Int = R.layout.activity_bill_detail

    override fun initView() {
        viewModel = ViewModelProvider(this).get(WalletViewModel::class.java)
        detailId = getIntentExtra("detailId", "") as String

        recycler_progress.init(this, billProgressAdapter)
        recycler_list.init3(this, billDetailAdapter)
    }

    override fun onRequestData() {
        // Skip the request when no usable detail id was passed in
        if (detailId.isNullOrEmpty() || detailId == "null")
            return
        // The !! cannot throw here, because the guard above returns whenever detailId is null.
        viewModel.getBillDetail(detailId!!)
    }

    override fun initViewModelAction() {
        super.initViewModelAction()
        viewModel.billDetailBean.observe(this) {
            // A null or empty status list hides the progress list rather than clearing it, and no
            // line here makes it visible again.
            if (it.withdrawalStatusList.isNullOrEmpty()) {
                recycler_progress.visibility = View.GONE
            } else {
                billProgressAdapter.addAll(true, it.withdrawalStatusList)
            }
            FrescoUtils.setImage(iv_img, it.covers, R.drawable.iv_default_avatar1)
            // Only transferType 1 gets a minus sign before the formatted amount; every other value
            // gets a plus.
            if (it.transferType == 1) {
                tv_price.text = "-${toStringPrice(it.amount, true)}"
            } else {
                tv_price.text = "+${toStringPrice(it.amount, true)}"
            }
            tv_content.text = it.event
            billDetailAdapter.addAll(true, it.entryList)
        }
    }

    companion object {
        /**
         * The id is stored under the same "detailId" key that initView reads back.
         */
        fun start(context: Activity, detailId: String) {
            context.startActivity(Intent(context, BillDetailActivity::class.java).apply {
                putExtra("detailId", detailId)
            })
        }
    }
}
