/*
 * A form for recording a case against an order. getSelfArguments reads consultTime and orderId,
 * and initUi shows the service time. initUi also sets up two length-capped text fields and a save
 * button that is enabled only while the first field holds non-blank text. Save sends the order id
 * and both texts to the view model's submit. When saveResult emits true, the fragment posts an
 * EventConfig on the default EventBus and finishes its host activity.
 */
package com.zendemex.ws.ui.me.visitor

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import app.config.AppConfig
import app.event.EventConfig
import app.util.AppContext
import app.util.DisplayUtil
import app.util.DrawableFactory
import app.util.ResourceUtil
import app.util.SpanUtil
import app.card.factory.ClickProxy
import com.dubmic.basic.view.UIToast
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.R
import com.zendemex.doctor.framework.ui.IFragment
import com.zendemex.ws.ui.me.visitor.vm.MyIncomeVisitorViewModel
import org.greenrobot.eventbus.EventBus

class DoctorAddCaseFragment :
    IFragment<MyIncomeVisitorViewModel>() {

    /**
     * Stays empty and 0 until getSelfArguments fills them from the arguments.
     */
    private var mConsultTime: String = ""
    private var mOrderId: Long = 0

    companion object {
        fun newInstance(originScheme: String): DoctorAddCaseFragment {
            return DoctorAddCaseFragment().apply {
                arguments = Bundle().apply {
                    putString(AppConfig.WebParams.originUrlKey, originScheme)
                }
            }
        }
    }


    override fun getSelfArguments() {
        super.getSelfArguments()
        // If the stored value is null, Kotlin's toString gives the text "null", which initUi
        // screens out along with the empty string.
        mConsultTime = getObjectParameters("consultTime", "").toString()
        // The value goes through its text form so that a stored Long or a numeric string both
        // parse; for example "123" becomes 123L. Text that is not a number makes toLong throw
        // NumberFormatException.
        mOrderId = getObjectParameters("orderId", 0L).toString().toLong()
    }


    @SuppressLint("SetTextI18n")
    override fun initUi() {
        super.initUi()
        // The time line keeps its layout text unless a real value arrived.
        if (mConsultTime.isNotEmpty() && mConsultTime != "null") {
            view?.findViewById<AppCompatTextView>(R.id.tv_consult_time)?.text =
                "服务时间：$mConsultTime"
        }

        view?.findViewById<AppCompatTextView>(R.id.tv_add_record)?.text =
            SpanUtil.createColoredText(
                ResourceUtil.getString(R.string.str_record_case),
                0,
                1,
                ResourceUtil.getColor(com.zendemex.base.R.color.color_FF5050)
            )
        // Both inputs get the same background shape, built from color_f5f5f5 and 4dp converted to
        // pixels.
        view?.findViewById<AppCompatEditText>(R.id.et_node)?.background =
            DrawableFactory.createShape(
                ResourceUtil.getColor(com.zendemex.base.R.color.color_f5f5f5), 0, 0,
                DisplayUtil.dpToPxFloat(4f)
            )
        view?.findViewById<AppCompatEditText>(R.id.et_text)?.background =
            DrawableFactory.createShape(
                ResourceUtil.getColor(com.zendemex.base.R.color.color_f5f5f5), 0, 0,
                DisplayUtil.dpToPxFloat(4f)
            )

        view?.findViewById<EditText>(R.id.et_node)?.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Text over 2000 characters is cut to the first 2000, the cursor moves to the
                    // end and a toast is shown; a paste of 2050 characters leaves 2000. The
                    // setText call fires this watcher again, but the length is then 2000, which is
                    // not over the limit, so it does not loop.
                    if (!s.isNullOrBlank() && s.length > 2000) {
                        view?.findViewById<AppCompatEditText>(R.id.et_node)
                            ?.setText(s.subSequence(0, 2000))
                        view?.findViewById<AppCompatEditText>(R.id.et_node)?.setSelection(2000)
                        UIToast.show(
                            AppContext.getContext(), "文字输入超过2000字"
                        )
                    }
                }

                override fun afterTextChanged(s: Editable?) {
                    // Only et_node controls the save button, which is enabled while it holds
                    // non-blank text; et_text has no effect on it.
                    view?.findViewById<TextView>(R.id.tv_save)
                        ?.setEnabled(!s.isNullOrBlank())
                }
            })

        view?.findViewById<EditText>(R.id.et_text)?.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // The same truncation with a 200-character cap; the afterTextChanged below is
                    // empty, so this field never toggles save.
                    if (!s.isNullOrBlank() && s.length > 200) {
                        view?.findViewById<AppCompatEditText>(R.id.et_text)
                            ?.setText(s.subSequence(0, 200))
                        view?.findViewById<AppCompatEditText>(R.id.et_text)?.setSelection(200)
                        UIToast.show(
                            AppContext.getContext(), "文字输入超过200字"
                        )
                    }
                }

                override fun afterTextChanged(s: Editable?) {

                }
            })

        // The texts are read from the fields at click time, and either may be null if the
        // fragment's view is gone.
        view?.findViewById<AppCompatTextView>(R.id.tv_save)
            ?.setOnClickListener(ClickProxy(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    mViewModel.submit(
                        mOrderId,
                        view?.findViewById<AppCompatEditText>(R.id.et_node)?.text?.toString(),
                        view?.findViewById<AppCompatEditText>(R.id.et_text)?.text?.toString()
                    )
                }
            }))
    }


    override fun initViewModelAction() {
        super.initViewModelAction()

        // Observed with the fragment as lifecycle owner; a false result leaves the form open.
        mViewModel.saveResult.observe(this, {
            if (it) {
                // The event is posted before the host activity finishes.
                EventBus.getDefault().post(EventConfig())
                activity?.finish()
            }
        })
    }

    /**
     * Ignores doIt and returns the current login state from CurrentData.
     */
    override fun isLogin(doIt: Boolean): Boolean {
        return CurrentData.getInstance().isLogin
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_doctor_add_case
    }

    override fun loadData() {

    }
}
