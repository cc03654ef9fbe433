/*
 * Edits two consultation prices, first visit and follow-up, through two price fields and a switch,
 * keeping them in the beans mFirstBean and mSecondBean. setData fills those beans from loaded
 * data, supplies defaults, and pushes prices and the switch state into the views.
 * inquirySettingList later writes the field text and switch state back into the same beans and
 * returns them. The beans are shared between the two calls, so calling setData first keeps the
 * loaded bean instances in the returned list.
 */
package com.zendemex.ws.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.AppCompatEditText
import app.consult.prefs.LogUtil
import com.dubmic.basic.log.Log
import com.google.gson.Gson
import com.zendemex.doctor.R
import com.zendemex.doctor.widget.AbsLinearLayout
import com.zendemex.ws.bean.InquirySettingBean
import kotlinx.android.synthetic.main.item_register_setting.view.*

/**
 * 门诊 - 设置 - 首诊、复诊价格
 */
class RegisterSettingView(val mContext: Context) : AbsLinearLayout(mContext) {
    private var mInquirySettingBean : InquirySettingBean ?= null
    private var mFirstBean : InquirySettingBean ?= null
    private var mSecondBean : InquirySettingBean ?= null

    override fun initView(view: View?) {
    }

    // The layout is inflated without attaching it to this view; a null inflater throws at the
    // non-null assertion.
    override fun getLayout(inflater: LayoutInflater?): View =
            inflater!!.inflate(R.layout.item_register_setting, this, false)

    // Each read updates the stored beans from the current inputs and returns them in a new
    // two-element list, first visit before follow-up.
    val inquirySettingList: List<InquirySettingBean> get() {
        val list = ArrayList<InquirySettingBean>(2)
        val firstPrice = findViewById<AppCompatEditText>(R.id.ed_first_price).text.toString()
        LogUtil.e("mylog", "first price is $firstPrice ----- ${findViewById<AppCompatEditText>(R.id.ed_first_price).text.toString().toDoubleOrNull()}")
        val secondPrice = findViewById<AppCompatEditText>(R.id.ed_second_price).text.toString()
        Log.d("mylog", "second price is $secondPrice ----- ${findViewById<AppCompatEditText>(R.id.ed_second_price).text.toString().toDoubleOrNull()}")
        // When no bean is stored yet, a new one is created with price 0.0 and the switch state;
        // the field text is parsed only on the else path.
        if(mFirstBean == null){
            mFirstBean = InquirySettingBean(0, 3, "首诊", 0.0, 1, if(customer_switch.getCheck())1 else 0)
        }else{
            // Blank or unparsable text gives 0.0, e.g. "12.5" becomes 12.5 and "abc" becomes 0.0.
            mFirstBean!!.price = findViewById<AppCompatEditText>(R.id.ed_first_price).text?.let {
                if (it.isNullOrBlank()){
                    0.0
                }else {
                    findViewById<AppCompatEditText>(R.id.ed_first_price).text.toString().toDoubleOrNull() ?: 0.0
                }
            } ?: 0.0
            // Both beans get the same status: 1 when the switch is checked, otherwise 0.
            mFirstBean!!.status = if(customer_switch.getCheck())1 else 0
        }
        if(mSecondBean == null){
            mSecondBean = InquirySettingBean(0, 3, "复诊", 0.0, 0, if(customer_switch.getCheck())1 else 0)
        }else{
            mSecondBean!!.price = findViewById<AppCompatEditText>(R.id.ed_second_price).text?.let {
                if (it.isNullOrBlank()) {
                    0.0
                } else {
                    findViewById<AppCompatEditText>(R.id.ed_second_price).text.toString().toDoubleOrNull() ?: 0.0
                }
            } ?: 0.0
            mSecondBean!!.status = if(customer_switch.getCheck())1 else 0
        }
        list.add(mFirstBean!!).also {
            LogUtil.e("mylog", "mFirstBean is ${Gson().toJson(mFirstBean)}")
        }
        list.add(mSecondBean!!).also {
            Log.d("mylog", "mSecondBean is ${Gson().toJson(mSecondBean)}")
        }
        return list
    }

    // Sorts beans by number: 1 goes to first visit and 0 to follow-up, other numbers are skipped,
    // and a later duplicate replaces an earlier one. A null list keeps the current beans.
    fun setData(list: List<InquirySettingBean>?): RegisterSettingView {
        list?.forEach {
            if(it.number == 0){
                mSecondBean = it
            }else if(it.number == 1){
                mFirstBean = it
            }
        }
        // Any slot still empty gets a default bean with price 0.0 and status 1.
        if(mFirstBean == null){
            mFirstBean = InquirySettingBean(0, 3, "首诊", 0.0, 1, 1)
        }
        if(mSecondBean == null){
            mSecondBean = InquirySettingBean(0, 3, "复诊", 0.0, 0, 1)
        }
        // A zero or negative price shows an empty field, and a positive one uses Double.toString,
        // so 50.0 is shown as "50.0".
        if(mFirstBean!!.price <= 0){
            findViewById<EditText>(R.id.ed_first_price)?.setText("")
        } else {
            findViewById<EditText>(R.id.ed_first_price)?.setText(mFirstBean!!.price.toString())
        }
        if(mSecondBean!!.price <= 0){
            findViewById<EditText>(R.id.ed_second_price)?.setText("")
        } else {
            findViewById<EditText>(R.id.ed_second_price)?.setText(mSecondBean!!.price.toString())
        }
        // Only the first-visit bean's status sets the switch; the follow-up status is not read.
        customer_switch.setOnCheck(mFirstBean!!.status==1)
        // Returns this so calls can be chained.
        return this
    }
}
