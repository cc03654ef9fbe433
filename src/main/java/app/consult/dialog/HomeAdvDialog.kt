/*
 * Displays an advertisement image loaded from imageUrl, with a cancel button. onCreate binds both
 * views and starts the image load. setClickImageListener attaches handlers to those bound views,
 * so it must be called after creation. Tapping the image runs the caller's block and then
 * dismisses, but only when scheme is non-empty.
 */
package app.consult.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatImageView
import com.facebook.drawee.view.SimpleDraweeView
import com.zendemex.doctor.R
import zendemex.base.BaseDialog

class HomeAdvDialog(mContext: Context,
                    val imageUrl: String,
                    val scheme: String) : BaseDialog(mContext, R.style.BaseDialog) {

    private lateinit var cancelView: AppCompatImageView
    private lateinit var contentImageView: SimpleDraweeView

    /**
     * With an empty scheme, the image tap does nothing and the dialog stays open. This method also
     * wires the cancel button to dismiss.
     */
    fun setClickImageListener(block: () -> Unit) {
        contentImageView.setOnClickListener {
            scheme.let {
                if (it.isNullOrEmpty()) {
                    return@setOnClickListener
                }
                block()
                dismiss()
            }
        }
        cancelView.setOnClickListener {
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_home_adv)
        cancelView = findViewById(R.id.iv_cancel)
        contentImageView = findViewById(R.id.iv_image)
        // The Fresco SimpleDraweeView fetches the image from the URL string asynchronously.
        contentImageView.setImageURI(imageUrl)
    }

    override fun initData() {

    }

    override fun initView() {

    }

    override fun onClick(v: View?) {

    }

    /**
     * Stretches the window to the screen width and centres it with zero vertical offset.
     */
    override fun initListener() {
        window?.let {
            val params: WindowManager.LayoutParams = it.attributes
            params.y = dp2px(mContext, 0F)
            params.width = getScreenWidth(mContext)
            it.setGravity(Gravity.CENTER)
            it.attributes = params
        }
    }
}
