package app.consult.dialog

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.zendemex.doctor.R
import zendemex.base.BaseDialog

/**
 * Title, message and one or two buttons. Confirm closes the dialog and runs the confirm listener; cancel
 * cancels it (the dialog's OnCancelListener runs).
 */
open class CheckVersionDialog(
    context: Context,
    protected var title: String?,
    protected var content: String?,
    private val showCancel: Boolean,
    protected var cancelText: String? = null,
    protected var confirmText: String? = null
) : BaseDialog(context, R.style.BaseDialog) {

    private var titleView: TextView? = null
    private var contentView: TextView? = null
    private var cancelView: TextView? = null
    private var confirmView: TextView? = null
    private var confirmListener: (() -> Unit)? = null
    protected var titleSize = 0f
    protected var titleTextColor = 0
    protected var confirmTextColor = 0
    protected var buttonSize = 0f

    fun setOnConfirmListener(listener: (() -> Unit)?) {
        confirmListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_confirm)
        titleView = findViewById(R.id.tv_title)
        contentView = findViewById(R.id.tv_content)
        cancelView = findViewById(R.id.tv_cancel)
        confirmView = findViewById(R.id.tv_confirm)
        cancelView?.setOnClickListener(this)
        confirmView?.setOnClickListener(this)
        bind()
    }

    protected fun bind() {
        val titleView = titleView ?: return
        show(titleView, title)
        show(contentView!!, content)
        if (titleSize > 0) titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize)
        if (titleTextColor != 0) titleView.setTextColor(titleTextColor)
        if (confirmTextColor != 0) confirmView!!.setTextColor(confirmTextColor)
        if (buttonSize > 0) {
            cancelView!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonSize)
            confirmView!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonSize)
        }
        cancelView!!.visibility = if (showCancel) View.VISIBLE else View.GONE
        cancelView!!.text = if (cancelText.isNullOrEmpty()) context.getString(android.R.string.cancel) else cancelText
        confirmView!!.text = if (confirmText.isNullOrEmpty()) context.getString(android.R.string.ok) else confirmText
    }

    private fun show(view: TextView, text: String?) {
        view.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        view.text = text
    }

    protected open fun onCancelClick() {
        cancel()
    }

    protected open fun onConfirmClick() {
        dismiss()
        confirmListener?.invoke()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_cancel -> onCancelClick()
            R.id.tv_confirm -> onConfirmClick()
        }
    }

    override fun initView() {
    }

    override fun initData() {
    }
}
