/*
 * Shows a rating dialog where the user picks a star score, types a comment and toggles anonymity,
 * then passes the score and text to a caller-supplied submit callback. onCreate binds every view
 * and wires the rating and anonymity handlers. The chainable set...Listener methods attach
 * handlers to those bound views, so they only work after the dialog has been created, typically
 * after show(). The dialog has two panels: showEvaluateSuccessView swaps the input panel for the
 * result panel, and showAgain swaps back and shows the dialog again.
 */
package app.consult.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.image.OnRatingChangedListener
import com.zendemex.base.view.Button
import com.zendemex.doctor.R
import com.zendemex.doctor.widget.MyRatingBar
import zendemex.base.BaseDialog

class EvaluateDialog(context: Context) : BaseDialog(context, R.style.BaseDialog) {

    private lateinit var ratingBar: MyRatingBar
    private lateinit var resultView: AppCompatTextView
    private lateinit var sureView: Button
    private lateinit var cancelView: AppCompatImageView
    private lateinit var contentView: AppCompatEditText
    private lateinit var checkView: AppCompatImageView
    private lateinit var closeView: AppCompatImageView
    private lateinit var orderView: AppCompatTextView
    private lateinit var lookView: AppCompatTextView
    private lateinit var beforeView: ConstraintLayout
    private lateinit var afterView: ConstraintLayout
    private lateinit var anonymousView: LinearLayout
    /**
     * Flipped by each tap on the anonymous row and starts false; here only the check icon reflects
     * it, and it is not passed to the submit callback.
     */
    private var checked = false //是否匿名
    /**
     * Starts at 5, so submitting without touching the bar sends "5".
     */
    private var score = 5.0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_evaluate)
        ratingBar = findViewById(R.id.ratingbar)
        resultView = findViewById(R.id.tv_result)
        sureView = findViewById(R.id.iv_submit)
        cancelView = findViewById(R.id.iv_cancel)
        contentView = findViewById(R.id.et_content)
        checkView = findViewById(R.id.iv_anonymous)
        closeView = findViewById(com.zendemex.doctor.health_ui.R.id.iv_close)
        lookView = findViewById(R.id.tv_look)
        orderView = findViewById(R.id.tv_order)
        beforeView = findViewById(R.id.cl_pre_evaluate)
        afterView = findViewById(R.id.cl_after_evaluate)
        anonymousView = findViewById(R.id.ll_anonymous)
        setListener()
    }

    private fun setListener() {
        // Each whole-number rating gets its own label. A fractional value such as 2.5 matches none
        // of the equality checks and falls to the else branch, so it shows the same label as 5.
        ratingBar.setOnRatingChangedListener(object : OnRatingChangedListener{
            override fun onRatingChanged(rating: Float) {
                score = rating
                resultView.text = when {
                    score == 1f -> "非常不满意"
                    score == 2f -> "不满意"
                    score == 3f -> "一般"
                    score == 4f -> "满意"
                    score >= 5f -> "非常满意"
                    else -> "非常满意"
                }
            }
        })

        anonymousView.setOnClickListener {
            checked = !checked
            if (checked) {
                checkView.setImageResource(R.drawable.check_y)
            }else{
                checkView.setImageResource(R.drawable.check_n)
            }

        }
    }

    /**
     * closeView must already be bound by onCreate. The click dismisses first and then runs the
     * optional block, and the method returns this for chaining.
     */
    fun setCloseListener(block: (() -> Unit)?): EvaluateDialog {
        closeView.setOnClickListener {
            dismiss()
            block?.invoke()
        }
        return this
    }

    fun setCancelListener(block: (() -> Unit)?): EvaluateDialog {
        cancelView.setOnClickListener {
            dismiss()
            block?.invoke()
        }
        return this
    }

    /**
     * The score is truncated to an integer string, so 3.7 is sent as "3". The dialog is not
     * dismissed here, which leaves the next step to the caller, for example
     * showEvaluateSuccessView.
     */
    fun setSureListener(block: (score: String, content: String) -> Unit): EvaluateDialog {
        sureView.setOnClickListener {
            block(score.toInt().toString(), contentView.text.toString())
        }
        return this
    }

    fun setOrderListener(block: () -> Unit): EvaluateDialog {
        orderView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                block()
            }
        })
        return this
    }

    fun setLookListener(block: () -> Unit): EvaluateDialog {
        lookView.setOnClickListener {
            block()
        }
        return this
    }

    /**
     * Hides the input panel and shows the result panel. A null text keeps orderView's current
     * label.
     */
    fun showEvaluateSuccessView(text: String?) {
        beforeView.visibility = View.GONE
        afterView.visibility = View.VISIBLE
        text?.let { orderView.text = it }

    }

    override fun initData() {

    }

    override fun initView() {

    }

    override fun onClick(v: View?) {

    }

    /**
     * Restores the input panel before showing, so a dialog reused after a successful submit opens
     * on the input view. The rating, text and anonymity state are kept from the last use.
     */
    public fun showAgain(){
        beforeView.visibility = View.VISIBLE
        afterView.visibility = View.GONE
        show()
    }

    /**
     * Makes the window span the full screen width and centres it with no vertical offset.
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
