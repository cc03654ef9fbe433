/*
 * Shows a centered, screen-wide confirmation dialog with a title, two text buttons and a close
 * icon. onCreate inflates the layout, sizes the window and binds the four views. setData then
 * fills in texts, colors and sizes from a DeleteDialogBean and attaches the left and right
 * callbacks. The views are lateinit and bound only in onCreate, so setData must run after the
 * dialog has been created, for instance after show().
 */
package app.consult.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.card.factory.ClickProxy
import app.util.ResourceUtil
import com.dubmic.basic.utils.DeviceUtil
import zendemex.base.BaseDialog
import com.zendemex.doctor.R

class PatientDeleteDialog(mContext: Context) : BaseDialog(mContext, R.style.BaseDialog) {

    private lateinit var mCancelView: AppCompatTextView
    private lateinit var mSureView: AppCompatTextView
    private lateinit var mTitleView: AppCompatTextView
    private lateinit var mDelView: AppCompatImageView

    /**
     * Each text replaces the layout's text only when it is non-null, non-empty and not the literal
     * string "null"; for example, a title of "" keeps the layout's title. The two listeners only
     * run their callbacks, so a caller that wants the dialog closed must dismiss it inside left or
     * right.
     */
    fun setData(bean: DeleteDialogBean, left: () -> Unit, right: () -> Unit, hideDel: Boolean) {
        bean.title?.let {
            if (it.isNotEmpty() && it != "null") {
                mTitleView.text = it
            }
        }
        bean.leftText?.let {
            if (it.isNotEmpty() && it != "null") {
                mCancelView.text = it
            }
        }
        bean.rightText?.let {
            if (it.isNotEmpty() && it != "null") {
                mSureView.text = it
            }
        }
        mCancelView.setTextColor(ResourceUtil.getColor(bean.leftTextColor))
        mSureView.setTextColor(ResourceUtil.getColor(bean.rightTextColor))
        // setTextSize(Float) takes sp units, so the default 16F means 16sp.
        mSureView.setTextSize(bean.rightSize)
        mCancelView.setTextSize(bean.leftSize)
        mCancelView.setOnClickListener(ClickProxy(LeftClickListener(left)))
        mSureView.setOnClickListener(ClickProxy(RightClickListener(right)))
        // INVISIBLE rather than GONE keeps the close icon's space in the layout.
        mDelView.visibility = if (hideDel) View.INVISIBLE else View.VISIBLE
    }


    override fun onClick(v: View?) {
    }

    override fun initView() {
    }

    override fun initData() {
    }

    override fun initListener() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_patient_delete)
        window?.let {
            val attributes: WindowManager.LayoutParams = it.attributes
            attributes.y = 0
            // The width is the full screen width in pixels, and the window is centered with no
            // vertical offset.
            attributes.width = DeviceUtil.getScreenSize(context).widthPixels
            it.setGravity(Gravity.CENTER)
            it.attributes = attributes
        }
        mDelView = findViewById(R.id.iv_del)
        mCancelView = findViewById(R.id.tv_cancel)
        mTitleView = findViewById(R.id.tv_title)
        mSureView = findViewById(R.id.tv_sure)
        // The close icon is the only view here that dismisses the dialog itself.
        mDelView.setOnClickListener { dismiss() }
    }

    /**
     * The colors are color resource ids, not ARGB values.
     */
    data class DeleteDialogBean(
        val title: String?,
        val leftText: String?,
        val rightText: String?,
        var leftTextColor: Int = com.zendemex.base.R.color.color_333333,
        var rightTextColor: Int = com.zendemex.base.R.color.color_654EA3,
        var leftSize: Float = 16F,
        var rightSize: Float = 16F
    )

    class LeftClickListener(private val action: () -> Unit) :
        View.OnClickListener {
        override fun onClick(view: View?) {
            action()
        }
    }

    class RightClickListener(private val action: () -> Unit) :
        View.OnClickListener {
        override fun onClick(view: View?) {
            action()
        }
    }
}
