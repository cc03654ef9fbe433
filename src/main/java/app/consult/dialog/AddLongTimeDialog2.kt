/*
 * A full-width dialog pinned to the bottom of the screen lets the user pick one of two activity
 * types: 1 for give-away and 2 for discount. The constructor's type sets the first selection, and
 * the radio-group listener changes it as the user switches. The description text follows the
 * selection. The Next button passes the current type to the callback registered through
 * addNextAction, then dismisses the dialog.
 */
package app.consult.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatTextView
import com.dubmic.basic.utils.DeviceUtil
import zendemex.base.BaseDialog
import com.zendemex.base.view.Button
import com.zendemex.base.view.ImageButton
import com.zendemex.doctor.R

class AddLongTimeDialog2(mContext: Context, val type: Int) : BaseDialog(mContext, R.style.BaseDialog) {
    /**
     * Holds 1 or 2 once chosen. If type is neither and the user never touches the radio group, it
     * stays 0, and Next reports 0.
     */
    private var selectedType = 0

    override fun initView() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_add_long_time2)
        window?.let {
            val attributes = it.attributes
            attributes.y = 0
            // The width is the full screen width, so the dialog spans edge to edge.
            attributes.width = DeviceUtil.getScreenSize(
                context
            ).widthPixels
            it.setGravity(Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM)
            // Assigning attributes back applies the edited y and width to the window.
            it.attributes = attributes
        }
        selectedType = type
        if (selectedType == 1 ) {
            findViewById<RadioButton>(R.id.rb_give_away).isChecked = true
            findViewById<AppCompatTextView>(R.id.tv_description).text = "买几次送几次"
        } else if (selectedType == 2) {
            findViewById<RadioButton>(R.id.rb_discount).isChecked = true
            findViewById<AppCompatTextView>(R.id.tv_description).text = "买几次打几折"
        }

        // Any checked id other than rb_give_away maps to type 2.
        findViewById<RadioGroup>(R.id.rg_type).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_give_away -> {
                    findViewById<AppCompatTextView>(R.id.tv_description).text = "买几次送几次"
                    selectedType = 1
                }
                else -> {
                    findViewById<AppCompatTextView>(R.id.tv_description).text = "买几次打几折"
                    selectedType = 2
                }
            }
        }
        findViewById<ImageButton>(R.id.btn_delete).setOnClickListener {
            dismiss()
        }
        findViewById<Button>(R.id.btn_next).setOnClickListener {
            // The callback runs before dismiss. With no callback registered, Next only closes the
            // dialog.
            nextAction?.invoke(selectedType)
            dismiss()
        }
    }

    override fun initData() {

    }
    /**
     * Read only when Next is clicked, so addNextAction may be called before or after the dialog is
     * shown.
     */
    private var nextAction : ((activityType: Int) -> Unit)? = null

    fun addNextAction(next: ((activityType: Int) -> Unit)?) {
        nextAction = next
    }

    override fun initListener() {

    }

    override fun onClick(view: View?) {

    }
}
