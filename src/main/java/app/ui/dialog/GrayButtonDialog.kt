/*
 * Shows a centered dialog with a given title and a body section picked by type, either the rating
 * section for TYPE_STAR or the finish section for TYPE_FINISH. Changes on the rating bar are
 * stored in score. The confirm button passes that score, as an integer, to the listener set
 * through setSureListener and then dismisses. Cancel only dismisses.
 */
package app.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import app.image.OnRatingChangedListener
import com.dubmic.basic.utils.DeviceUtil
import zendemex.base.BaseDialog
import com.zendemex.base.view.Button
import com.zendemex.doctor.R
import com.zendemex.doctor.widget.MyRatingBar

class GrayButtonDialog(mContext: Context, private var title: String, private val type: String) : BaseDialog(mContext, R.style.BaseDialog) {

    companion object {
        const val TYPE_STAR = "来访评级"
        const val TYPE_FINISH = "结束问诊"
    }

    /**
     * Gets the rating as an Int. It stays null until setSureListener is called, and then
     * confirming only dismisses.
     */
    private var sureListener: ((score: Int) -> Unit)? = null

    override fun dismiss() {
        super.dismiss()


    }

    /**
     * Starts at 0, so confirming without touching the rating bar reports 0.
     */
    private var score:Float = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_doctor_gray_button)
        window?.let {
            // Sets the y offset to zero and the width to the full screen width in pixels, so the
            // centered window spans the screen horizontally.
            val params = it.attributes
            params.y = 0
            params.width = DeviceUtil.getScreenSize(context).widthPixels
            it.setGravity(Gravity.CENTER)
            it.attributes = params
        }
        findViewById<AppCompatTextView>(R.id.tv_title).text = title
        // Sections are chosen by type; any other type leaves both content sections
        // hidden.
        when (type) {
            TYPE_STAR -> {
                findViewById<LinearLayout>(R.id.rl_content_star).isVisible = true
            }
            TYPE_FINISH -> {
                findViewById<LinearLayout>(R.id.rl_content_finish).isVisible = true
            }
        }

        findViewById<Button>(R.id.btn_cancel).setOnClickListener { dismiss() }
        // Track the rating as it changes so the confirm button reports the chosen score
        findViewById<MyRatingBar>(R.id.ratingbar)?.setOnRatingChangedListener(object :OnRatingChangedListener{
            override fun onRatingChanged(rating: Float) {
                score = rating
            }
        })
        findViewById<Button>(R.id.btn_sure).setOnClickListener {
            // toInt drops the fraction, so a rating of 3.5 is reported as 3.
            sureListener?.invoke(score.toInt())
            dismiss() }
    }

    /**
     * Returns this so the call can be chained right after construction.
     */
    fun setSureListener(sureListener: (score: Int) -> Unit): GrayButtonDialog {
        this.sureListener = sureListener
        return this
    }

    override fun initView() {
    }

    override fun initListener() {
    }

    override fun initData() {
    }

    override fun onClick(v: View?) {
    }
}
