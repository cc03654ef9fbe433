/*
 * Builds a two-view layout in code and drives a WalletViewModel scoped to this fragment.
 * getWithDrawDetail is requested when the view is created, and the button checks the amount before
 * calling applyWithDraw. The applyWithDrawSuccess observer shows a toast with the outcome and
 * finishes the activity on success.
 */
package com.zendemex.ws.ui.wallet

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.dubmic.basic.view.UIToast

/** The withdraw page: loads the withdrawal details, takes an amount and applies for the withdrawal (WalletViewModel). */
class WithdrawFragment : Fragment() {
    private lateinit var viewModel: WalletViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewModel = ViewModelProvider(this).get(WalletViewModel::class.java)
        val amount = EditText(requireContext()).apply {
            hint = "提现金额"
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        }
        val apply = Button(requireContext()).apply { text = "提现" }
        apply.setOnClickListener {
            val money = amount.text.toString().trim()
            // Only text that parses to a number above zero goes on; "0", "abc" or blank show the
            // prompt. The trimmed text is sent exactly as typed, so "12.50" goes as "12.50".
            if (money.toDoubleOrNull()?.let { it > 0 } != true) UIToast.show(context, "请输入提现金额")
            else viewModel.applyWithDraw(mapOf("money" to money))
        }
        viewModel.applyWithDrawSuccess.observe(viewLifecycleOwner) { done ->
            UIToast.show(context, if (done) "提现申请已提交" else "提现失败")
            // The page stays open on failure so the amount can be retried.
            if (done) activity?.finish()
        }
        viewModel.getWithDrawDetail()
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            addView(amount)
            addView(apply)
        }
    }
}
