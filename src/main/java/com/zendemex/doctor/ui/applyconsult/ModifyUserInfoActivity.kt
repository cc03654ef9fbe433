/*
 * A single screen edits one profile field, chosen by the "type" extra that start passes in: real
 * name, personal introduction, or, for any other value, mobile number. initView reads the extras,
 * fills the input with the current value, and sets the title, length limit and hint visibility for
 * that type. On confirm, the input is checked for that type, placed in a one-entry map and sent
 * through ApplyViewModel.updateUserInfo. initViewModelAction watches the result and, on success,
 * posts an event and closes the screen.
 */
package com.zendemex.doctor.ui.applyconsult

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import app.card.factory.checkBlank
import app.consult.prefs.AuthChecker
import com.zendemex.base.utils.ClickGuard
import com.dubmic.basic.view.UIToast
import com.zendemex.doctor.R
import com.zendemex.doctor.base.IActivity
import com.zendemex.doctor.bean.EventBusBean
import kotlinx.android.synthetic.main.activity_modify_userinfo.*
import org.greenrobot.eventbus.EventBus

/**
 * desc   : 修改姓名 || 修改个人寄语 || 更换手机号
 */
class ModifyUserInfoActivity : IActivity() {

    /**
     * Assigned in initView. Because it is lateinit, any read before initView runs throws.
     */
    private lateinit var viewModel: ApplyViewModel

    override fun initLayout(): Int {
        return R.layout.activity_modify_userinfo
    }

    /**
     * Any value other than TYPE_REAL_NAME or TYPE_INTRODUCTION, including the empty default, takes
     * the mobile-number branches, so TYPE_MOBILE is never compared directly.
     */
    private var type = ""
    private var content = ""


    override fun onRequestData() {

    }

    override fun initView() {
        viewModel = ViewModelProvider(this).get(ApplyViewModel::class.java)

        // A missing extra becomes an empty string rather than null.
        type = intent.getStringExtra("type") ?: ""
        content = intent.getStringExtra("content") ?: ""

        edit_input.setText(content)

        when (type) {
            TYPE_REAL_NAME -> {
                toolbar.setTitle("修改姓名")
                tv_txt_number.visibility = View.GONE
                tv_tips.visibility = View.VISIBLE

                val maxLength = 10
                edit_input.maxLines = 1
                // The filter is set after setText, so it limits later edits but does not trim a
                // longer prefilled name.
                edit_input.filters = arrayOf(InputFilter.LengthFilter(maxLength))

            }

            TYPE_INTRODUCTION -> {
                toolbar.setTitle("设置个人寄语")
                val maxLength = 30
                tv_txt_number.visibility = View.VISIBLE
                // Shows the starting count, for example "12/30字" for 12 characters of content;
                // MyTextWatcher keeps it current after each edit.
                tv_txt_number.text = content.length.toString() + "/" + maxLength + "字"
                tv_tips.visibility = View.GONE
                edit_input.filters = arrayOf(InputFilter.LengthFilter(maxLength))
                edit_input.addTextChangedListener(MyTextWatcher(tv_txt_number, maxLength))
            }

            else -> {
                toolbar.setTitle("更换手机号")
                tv_txt_number.visibility = View.GONE
                tv_tips.visibility = View.GONE
                edit_input.maxLines = 1
                // Limits input to 11 characters; the format itself is only checked on confirm.
                edit_input.filters = arrayOf(InputFilter.LengthFilter(11))
            }
        }
        iv_delete.setOnClickListener {
            edit_input.setText("")
        }

        tv_sure.setOnClickListener {
            if (!ClickGuard.canClick()) return@setOnClickListener

            // The mobile type has no blank check here, so flag stays true for it. For the other
            // two types it turns false when checkBlank returns null.
            var flag = true

            when (type) {
                TYPE_INTRODUCTION -> {
                    flag = edit_input.checkBlank(this, "请输入个人寄语") != null
                }

                TYPE_REAL_NAME -> {
                    flag = edit_input.checkBlank(this, "请输入姓名") != null
                }
            }

            if (!flag) return@setOnClickListener

            // the mobile number must be valid
            if (flag && type != TYPE_REAL_NAME && type != TYPE_INTRODUCTION) {
                // A blank mobile number fails isMobileValid too, so it is never submitted.
                if (!AuthChecker.isMobileValid(edit_input.text.toString())) {
                    UIToast.show(this, "请输入正确手机号")
                    return@setOnClickListener
                }
            }

            // Exactly one entry is sent, keyed by type, so only the edited field goes into the
            // update.
            val map = LinkedHashMap<String, String>()
            when (type) {
                TYPE_REAL_NAME -> map["realName"] = edit_input.text.toString()
                TYPE_INTRODUCTION -> map["briefIntroduction"] = edit_input.text.toString()
                else -> map["mobile"] = edit_input.text.toString()
            }

            viewModel.updateUserInfo(map)
        }
    }

    override fun initViewModelAction() {
        super.initViewModelAction()

        // Only a true result acts; false leaves the screen open for another try.
        viewModel.updateUserInfoResult().observe(this, { aBoolean ->
            if (aBoolean) {
                // Posts an EventBusBean with code 10026 before finishing, so subscribers can react
                // to the change.
                EventBus.getDefault().post(EventBusBean(10026))
                finish()
            }
        })
    }

    inner class MyTextWatcher(val tvNum: AppCompatTextView, private val maxLength: Int) :
        TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(editData: Editable?) {
            // LengthFilter stops input past maxLength, so in practice this test matches only at
            // the limit, for example 30 of 30, and shows the counter in color_ff4444.
            if (editData.toString().length >= maxLength)
                tvNum.setTextColor(ContextCompat.getColor(this@ModifyUserInfoActivity, R.color.color_ff4444))
            else tvNum.setTextColor(ContextCompat.getColor(this@ModifyUserInfoActivity, R.color.color_999999))
            tvNum.text = editData.toString().length.toString() + "/" + maxLength + "字"

        }
    }

    companion object {
        const val TYPE_REAL_NAME = "姓名"
        const val TYPE_INTRODUCTION = "简介"
        const val TYPE_MOBILE = "手机号"

        /**
         * Both extras are always set, so initView's empty-string fallbacks apply only when the
         * screen is started some other way.
         */
        fun start(context: Context, type: String, content: String) {
            val intent = Intent(context, ModifyUserInfoActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("content", content)
            context.startActivity(intent)
        }
    }
}
