/*
 * Centred dialog that runs a loading animation while it is shown. show starts the animation and
 * dismiss stops it.
 */
package app.consult.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import zendemex.base.BaseDialog
import com.zendemex.base.view.AutoClearAnimationFrameLayout
import com.zendemex.doctor.R

class LoadingDialog(context: Context) : BaseDialog(context, R.style.BaseDialog) {


    lateinit var loadingView: AutoClearAnimationFrameLayout

    /**
     * The view is bound only in onCreate, so dismissing a dialog that was never shown must skip
     * stop.
     */
    override fun dismiss() {
        if (this::loadingView.isInitialized) loadingView.stop()
        super.dismiss()
    }

    /**
     * This needs onCreate to have run, or the lateinit view throws.
     */
    fun startLoading(){
        loadingView.start()
    }

    override fun initView() {

    }

    override fun initData() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_simple_loading)
        window?.setGravity(Gravity.CENTER)
        loadingView = findViewById(R.id.loading) as AutoClearAnimationFrameLayout
    }

    /**
     * super.show runs onCreate on the first show, so loadingView is already bound when start is
     * called.
     */
    override fun show() {
        super.show()
        loadingView.start()
    }

    override fun adjustWindow() {

    }

    override fun onClick(v: View?) {

    }
}
