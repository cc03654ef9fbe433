/*
 * Centred loading dialog with a text area that callers can update through setProgressText.
 * onCreate inflates the layout and sets the window to full screen width with no vertical offset.
 */
package app.consult.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import zendemex.base.BaseDialog
import com.dubmic.basic.utils.DeviceUtil
import com.zendemex.doctor.R

class ThemeLoadingDialog (context: Context) : BaseDialog(context, R.style.BaseDialog) {

    override fun initView() {
    }

    override fun initData() {
    }

    fun setProgressText(title: String) {
        // The safe call skips the update when the view is not found.
        findViewById<AppCompatTextView>(R.id.tv_progress)?.text = title
    }
    override fun adjustWindow() {
    }

    override fun onClick(v: View?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_theme_loading)

        window?.let { window->
            window.attributes = window.attributes.also {
                it.y = 0
                it.width = DeviceUtil.getScreenSize(context).widthPixels
                window.setGravity(Gravity.CENTER)
            }
        }
    }
}
