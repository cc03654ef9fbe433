/*
 * Lets the user edit one text field with a length limit and hands the text back to the launching
 * activity. newInstance packs type, content and limit into arguments, which the lazy fields read
 * back. initUi shows the limit, styles the input box, and adds a watcher that cuts overlong text
 * and enables save only for non-blank text. It then prefills earlier content. On save it returns a
 * WriteContentResultBean holding the type and text under "content_key" with RESULT_OK and finishes
 * the activity.
 */
package com.zendemex.ws.ui.me.visitor

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import app.session.UserSession
import app.util.AppContext
import app.util.DisplayUtil
import app.util.DrawableFactory
import app.util.ResourceUtil
import app.card.factory.ClickProxy

import com.dubmic.basic.view.UIToast
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.WriteContentResultBean
import com.zendemex.doctor.framework.ui.IFragment
import com.zendemex.ws.ui.me.visitor.vm.MyIncomeVisitorViewModel

class WriteCaseContentFragment : IFragment<MyIncomeVisitorViewModel>() {

    private val mType by lazy { requireArguments().getString("modify_type", "") }
    private val mContent by lazy { requireArguments().getString("modify_content", "") }
    private val mMaxLength by lazy { requireArguments().getInt("modify_length", 600) }

    override fun loadData() {

    }

    @SuppressLint("SetTextI18n")
    override fun initUi() {
        super.initUi()
        val hint = view?.findViewById<TextView>(R.id.tv_hint)
        // For a limit of 600 the hint reads 限600字.
        hint?.text = "限${mMaxLength}字"
        // Gives the input box a filled background with corners rounded by 4dp converted to pixels.
        view?.findViewById<ConstraintLayout>(R.id.cl_input)?.background = DrawableFactory.createShape(ResourceUtil.getColor(com.zendemex.base.R.color.color_f5f5f5), 0, 0, DisplayUtil.dpToPxFloat(4f))
        view?.findViewById<AppCompatEditText>(R.id.et_content)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, start: Int, before: Int, count: Int) {
                // Empty or whitespace-only text skips the length check entirely.
                if (!p0.isNullOrEmpty() && !p0.isBlank()) {
                    // Setting the cut text calls back into this method, but the new length equals
                    // mMaxLength, so this branch does not run again. Example: pasting 605
                    // characters with a limit of 600 keeps the first 600.
                    if (p0.length > mMaxLength) {
                        // 最多只能输入
                        requireView().findViewById<AppCompatEditText>(R.id.et_content).setText(p0.toString().subSequence(0, mMaxLength))
                        // Puts the cursor after the last kept character so it does not stay where
                        // setText left it.
                        requireView().findViewById<AppCompatEditText>(R.id.et_content).setSelection(mMaxLength)
                        UIToast.show(AppContext.instance.getContext(), "文字输入超过${mMaxLength}字")
                    }
                }
            }

            override fun afterTextChanged(p0: Editable?) {
                // Runs after every change, including the cutting setText and the prefill below, so
                // save stays disabled while the text is empty or whitespace-only.
                view?.findViewById<AppCompatTextView>(R.id.tv_save)?.isEnabled = !(p0.isNullOrEmpty() || p0.isBlank())
            }
        })
        // Skips prefill for empty content or the literal text "null". Because it runs after the
        // watcher is added, prefilled text also enables save.
        if (!mContent.isNullOrEmpty() && mContent != "null") view?.findViewById<EditText>(R.id.et_content)?.setText(mContent)
        view?.findViewById<AppCompatTextView>(R.id.tv_save)?.setOnClickListener(ClickProxy(View.OnClickListener {
            val content = view?.findViewById<AppCompatEditText>(R.id.et_content)?.text?.toString()
            // Null or blank content leaves the activity open and sets no result.
            if (content?.isBlank() == false) {
                val result = Intent()
                val bundle = Bundle()
                bundle.putSerializable("content_key", WriteContentResultBean(mType, content))
                result.putExtras(bundle)
                requireActivity().setResult(Activity.RESULT_OK, result)
                requireActivity().finish()
            }
        }))
    }

    /**
     * Login state comes only from whether the session has a display id; doIt is not used.
     */
    override fun isLogin(doIt: Boolean): Boolean {
        return UserSession.getInstance().hasDisplayId()
    }

    override fun getLayoutId(): Int = R.layout.fragment_write_case_content

    companion object {

        fun newInstance(type: String, content: String, maxLength: Int): WriteCaseContentFragment {
            val fragment = WriteCaseContentFragment()
            val bundle = Bundle()
            bundle.putString("modify_type", type)
            bundle.putString("modify_content", content)
            bundle.putInt("modify_length", maxLength)
            fragment.arguments = bundle
            return fragment
        }
    }
}
