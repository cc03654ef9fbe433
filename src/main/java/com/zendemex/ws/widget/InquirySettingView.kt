/*
 * A list row that shows one InquirySettingBean as a price field, a selectable number and an on/off
 * switch, and writes user edits back into that same bean object. Callers bind a bean with setData
 * or setInquirySettingBean, then call setClick to wire the listeners. setClick also copies the
 * displayed number into the bean, so it should run after binding. The switch drives setColorView,
 * which toggles editability and sets the bean status. Numbers come from a dropdown built in
 * showPopWindow, prices flow in through MyTextWatcher, and delete taps go to the callback from
 * setDeleteListener.
 */
package com.zendemex.ws.widget

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.card.factory.toStringPrice
import app.util.ResourceUtil
import com.zendemex.base.widget.CustomPopWindow
import com.zendemex.base.view.Button
import com.zendemex.doctor.R
import com.zendemex.doctor.widget.AbsLinearLayout
import com.zendemex.ws.bean.InquirySettingBean
import kotlinx.android.synthetic.main.item_inquiry_setting.view.*

/*
* Row for editing one inquiry setting: price, count or minutes, and on/off switch.
*/
class InquirySettingView(val mContext: Context)
    : AbsLinearLayout(mContext) {

    override fun initView(view: View?) {

    }

    override fun getLayout(inflater: LayoutInflater?): View =
            inflater!!.inflate(R.layout.item_inquiry_setting, this, false)!!


    // Held by reference and mutated in place, so the caller's bean reflects every edit made in
    // this row.
    private var mInquirySettingBean: InquirySettingBean? = null
    private var mDeleteAction: ((InquirySettingView) -> Unit)? = null

    val inquirySettingBean: InquirySettingBean? get() = mInquirySettingBean

    // Shows the bean's stored values; a status of 1 means enabled and turns the switch on.
    fun setData(inquirySettingBean: InquirySettingBean): InquirySettingView {
        mInquirySettingBean = inquirySettingBean

        setColorView(inquirySettingBean.status == 1)

        ed_price.setText(toStringPrice(inquirySettingBean.price))
        tv_item_select.text = "${inquirySettingBean.number}"
        customer_switch.setOnCheck(inquirySettingBean.status == 1)
        return this
    }


    // Shows a default number instead of the stored one: 3 for type 0, otherwise 15, each the first
    // option of the matching popup list. The bean's number is not changed here; setClick or a
    // popup dismiss writes it.
    fun setInquirySettingBean(inquirySettingBean: InquirySettingBean): InquirySettingView {
        mInquirySettingBean = inquirySettingBean

        if (inquirySettingBean.type == 0) {
            tv_item_select.text = "3"
        } else {
            tv_item_select.text = "15"
        }

        setColorView(inquirySettingBean.status == 1)

        return this
    }

    // type 0 picks one unit label and the options 3, 5, 10 and 15; any other type picks the other
    // label and 15, 30 and 50. clickable only controls whether the delete button shows.
    fun setClick(type: Int, clickable: Boolean): InquirySettingView {
        if (clickable) {
            ib_delete.visibility = View.VISIBLE
        } else {
            ib_delete.visibility = View.GONE
        }
        ib_delete.setOnClickListener {
            mDeleteAction?.invoke(this)
        }
        tv_item.text = if (type == 0) "条" else "分钟"
        tv_item_select.setOnClickListener {
            // The popup opens only while the bean's status is not 0, so disabled rows keep their
            // number.
            if (mInquirySettingBean?.status != 0) showPopWindow(tv_item_select, type)
        }

        customer_switch.setOnCheckedChangeListener { isCheck ->
            setColorView(isCheck)
        }

        ed_price.addTextChangedListener(MyTextWatcher("金额"))
        // toInt throws if the shown text is not a whole number, so a bean must be bound with its
        // number shown before this runs.
        mInquirySettingBean?.let {
            it.number = tv_item_select.text.toString().toInt()
        }
        return this
    }


    @SuppressLint("SetTextI18n")
    private fun showPopWindow(view: TextView, type: Int) {
        // The popup is as wide as the anchor text view.
        val popWindow = CustomPopWindow.Builder(mContext)
                .setView(R.layout.pop_type_more)
                .setBgAlpha(0.9f)
                .setSize(view.width, 0)
                .setFocusable(false)
                .build()
        val contentView = popWindow!!.contentView
        val more1 = contentView.findViewById<com.zendemex.base.view.Button>(R.id.more_1)
        val more2 = contentView.findViewById<com.zendemex.base.view.Button>(R.id.more_2)
        val more3 = contentView.findViewById<com.zendemex.base.view.Button>(R.id.more_3)
        val more4 = contentView.findViewById<com.zendemex.base.view.Button>(R.id.more_4)

        // Any type other than 0 has three options, so the fourth button is hidden.
        if (type == 0) {
            more1.text = "3"
            more2.text = "5"
            more3.text = "10"
            more4.text = "15"
        } else {
            more1.text = "15"
            more2.text = "30"
            more3.text = "50"
            more4.visibility = View.GONE
        }
        val views = listOf(more1, more2, more3, more4)

        // Highlight the option matching the current value
        for ((i, button) in views.withIndex()) {
            if (button.text.toString() == view.text.toString()) {
                if (i == 0) {
                    views[i].background = ResourceUtil.getDrawable(R.drawable.shape_f5f5f5_top_r8)
                } else if (i == views.size - 1 || views[i + 1].visibility == View.GONE) {
                    views[i].background = ResourceUtil.getDrawable(R.drawable.shape_f5f5f5_bottom_r8)
                } else {
                    views[i].setBackgroundColor(ResourceUtil.getColor(com.zendemex.base.R.color.color_f5f5f5))
                }
                break;
            }
        }
        for (btn in views) {
            btn.setOnClickListener {
                // Picking an option only changes the text; the bean's number is written in the
                // dismiss listener.
                tv_item_select.text = (it as Button).text.toString()
                popWindow.dismiss()
            }
        }
        popWindow.showAsDropDown(view, 0, 0)
        // Dismissal, by a pick or otherwise, turns the arrow back down and parses the shown number
        // into the bean.
        popWindow.setOnDismissListener {
            tv_item_select.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceUtil.getDrawable(R.drawable.arr_down_gray1), null)
            mInquirySettingBean?.let {
                it.number = tv_item_select.text.toString().toInt()
            }
        }
        // The arrow points up while the popup is open.
        tv_item_select.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourceUtil.getDrawable(R.drawable.arr_up_gray1), null)
    }

    inner class MyTextWatcher(private val type: String) : TextWatcher {
        override fun afterTextChanged(p0: Editable?) {
            // Empty or unparseable text leaves the bean's price at its last valid value.
            if (p0.toString().isNotEmpty()) {
                if (type == "金额") {
                    p0.toString().toDoubleOrNull()?.let { price ->
                        mInquirySettingBean?.price = price
                    }
                }
            }
        }

        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }
    }

    // Updates both the widgets and the bean, so after binding the status follows the switch.
    private fun setColorView(ischeck: Boolean) {
        if (ischeck) {
            ed_price.isFocusable = true
            ed_price.isFocusableInTouchMode = true
            ed_price.setTextColor(ResourceUtil.getColor(com.zendemex.base.R.color.color_333333))
            tv_item_select.isFocusable = true
            tv_item_select.isClickable = true
            tv_item_select.setTextColor(ResourceUtil.getColor(com.zendemex.base.R.color.color_333333))
        } else {
            ed_price.isFocusable = false
            ed_price.isFocusableInTouchMode = false
            ed_price.setTextColor(ResourceUtil.getColor(com.zendemex.base.R.color.color_C4))
            tv_item_select.isFocusable = false
            tv_item_select.isClickable = false
            tv_item_select.setTextColor(ResourceUtil.getColor(com.zendemex.base.R.color.color_C4))
        }
        // Maps the switch state to the bean's 1 or 0 status.
        mInquirySettingBean?.status = if (ischeck) 1 else 0
    }

    // The callback receives this row so the caller knows which row to remove.
    fun setDeleteListener(action: ((InquirySettingView) -> Unit)?): InquirySettingView {
        mDeleteAction = action
        return this
    }
}
