/*
 * Collects a refund request for one order. start passes the display fields and the order id
 * through the intent, and initView shows them and keeps the id. Text watchers on the reason and
 * amount fields enable the confirm button only while both are non-empty. Tapping it calls
 * sureBackMoney, which posts the order id, reason and amount to the refund endpoint. Success shows
 * a toast and closes the screen; failure shows the server's message.
 */
package com.zendemex.ws.ui.order

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import com.dubmic.basic.http.HttpTool
import com.dubmic.basic.http.Response
import com.dubmic.basic.view.UIToast
import com.google.gson.reflect.TypeToken
import com.zendemex.base.network.ApiTask
import com.zendemex.base.util.StringUtil
import com.zendemex.doctor.R
import com.zendemex.doctor.base.IActivity
import kotlinx.android.synthetic.main.activity_money_back.*

@Deprecated("")
class BackMoneyActivity : IActivity() {

    // Order id sent with the refund. It stays empty unless initView runs with an intent, where a
    // missing extra gives "0".
    private var orderId = ""

    override fun onRequestData() {
    }

    override fun initLayout(): Int {
        return R.layout.activity_money_back
    }

    override fun initView() {
        if (intent != null) {
            val imageUrl = getIntentExtra("imageUrl", "") as String
            iv_img.setImageURI(imageUrl)
            tv_name.text = "${getIntentExtra("name", "")}"
            tv_content.text = "${getIntentExtra("content", "")}"
            tv_price.text = "${getIntentExtra("price", "")}"
            orderId = getIntentExtra("orderId", "0") as String
        }
    }


    override fun onSetListener() {
        ed_reason.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Both selected and clickable state are recomputed from both fields on every edit
                // of either, so the button reflects the pair rather than only the field being
                // typed in.
                btn_sure.isSelected =
                    StringUtil.isNotEmpty(ed_reason.text.toString()) && StringUtil.isNotEmpty(ed_money.text.toString())
                btn_sure.isClickable =
                    StringUtil.isNotEmpty(ed_reason.text.toString()) && StringUtil.isNotEmpty(ed_money.text.toString())
                // The counter shows the reason's length over 200; for example, 12 characters give
                // "12/200".
                tv_text_count.text = "${s.toString().length}/200"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        ed_money.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Same check as the reason watcher, so editing the amount alone can also enable or
                // disable the button.
                btn_sure.isSelected =
                    StringUtil.isNotEmpty(ed_reason.text.toString()) && StringUtil.isNotEmpty(ed_money.text.toString())
                btn_sure.isClickable =
                    StringUtil.isNotEmpty(ed_reason.text.toString()) && StringUtil.isNotEmpty(ed_money.text.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        btn_sure.setOnClickListener {
            sureBackMoney()
        }
        // Sets the starting clickability before any edit, since the watchers fire only on changes.
        // isSelected keeps its layout value until the first edit.
        btn_sure.isClickable =
            StringUtil.isNotEmpty(ed_reason.text.toString()) && StringUtil.isNotEmpty(ed_money.text.toString())
    }

    fun sureBackMoney() {
        val homeTask: ApiTask<Any> = ApiTask(
            "/zendemex/doctor/doctorRefund",
            object : TypeToken<Any>() {}.type
        )
        homeTask.addParams("orderId", orderId)
        homeTask.addParams("refundReason", ed_reason.text.toString())
        homeTask.addParams("amount", ed_money.text.toString())
        // The amount goes out as the raw field text. The request is added to disposables together
        // with the activity's other requests.
        disposables.add(HttpTool.start(homeTask, object : Response<Any> {
            override fun onSuccess(data: Any) {
                UIToast.show(mActivity, "提交成功")
                finish()
            }

            override fun onFailure(errorCode: Int, msg: String) {
                UIToast.show(mActivity, msg)
            }

        }))
    }

    companion object {
        fun start(
            context: Context,
            imageUrl: String,
            price: String,
            name: String,
            content: String,
            orderId: String,
        ) {
            val intent = Intent(context, BackMoneyActivity::class.java)
            intent.putExtra("imageUrl", imageUrl)
            intent.putExtra("name", name)
            intent.putExtra("content", content)
            intent.putExtra("price", price)
            intent.putExtra("orderId", orderId)
            context.startActivity(intent)
        }
    }
}
