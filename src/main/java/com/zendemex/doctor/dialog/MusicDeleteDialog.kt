package com.zendemex.doctor.dialog

import android.content.Context
import androidx.core.content.ContextCompat
import app.consult.dialog.CheckVersionDialog
import app.image.DismissListener

/**
 * Asks to confirm an action (title, cancel and confirm buttons); the confirm and dismiss listeners run on
 * confirm, the delete listener on cancel.
 */
class MusicDeleteDialog(context: Context, title: String?, cancelText: String?, confirmText: String?, titleSize: Float = 16f) :
    CheckVersionDialog(context, title, null, true, cancelText, confirmText) {

    class Config(
        val title: String?, val cancelText: String?, val confirmText: String?,
        val titleColor: Int, val confirmColor: Int, val titleSize: Float, val buttonSize: Float
    )

    private var delListener: (() -> Unit)? = null
    private var dismissListener: DismissListener? = null

    init {
        this.titleSize = titleSize
    }

    constructor(context: Context, title: String?, titleSize: Float) : this(context, title, null, null, titleSize)

    constructor(context: Context, config: Config) : this(context, config.title, config.cancelText, config.confirmText, config.titleSize) {
        titleTextColor = ContextCompat.getColor(context, config.titleColor)
        confirmTextColor = ContextCompat.getColor(context, config.confirmColor)
        buttonSize = config.buttonSize
    }

    fun setTitleColor(color: Int) {
        titleTextColor = color
        bind()
    }

    fun setDelListener(listener: () -> Unit) {
        delListener = listener
    }

    fun setDismissListener(listener: DismissListener?) {
        dismissListener = listener
    }

    override fun onConfirmClick() {
        super.onConfirmClick()
        dismissListener?.dismiss()
    }

    override fun onCancelClick() {
        super.onCancelClick()
        delListener?.invoke()
    }
}
