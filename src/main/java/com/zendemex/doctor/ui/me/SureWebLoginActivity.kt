/*
 * Confirms a web login from a scanned code. When btn_scan is tapped it reads the "code" extra and
 * pulls out the value after the first "=" following the first "?". It posts that value, or the raw
 * code if none is found, to /user/login/qrcodeLogin. Success shows a toast and finishes, failure
 * shows the server message, and the back and cancel buttons only close the screen.
 */
package com.zendemex.doctor.ui.me

import android.view.View
import android.widget.TextView

import com.dubmic.basic.bean.ResponseBean
import com.dubmic.basic.http.HttpTool
import com.dubmic.basic.http.Response
import com.dubmic.basic.view.UIToast
import com.google.gson.reflect.TypeToken
import com.zendemex.base.BaseActivity
import com.zendemex.base.view.Button
import com.zendemex.base.view.ImageButton
import com.zendemex.doctor.R

import app.consult.prefs.LogUtil
import com.zendemex.base.util.StringUtil
import com.zendemex.base.network.ApiTask

class SureWebLoginActivity : BaseActivity() {
    override fun initLayout(): Int {
        return R.layout.activity_sure_weblogin
    }

    /**
     * A Gson TypeToken subclass keeps the generic type ResponseBean<Any> at runtime so ApiTask can
     * parse the reply.
     */
    class ResponseBeanType : TypeToken<ResponseBean<Any>>()

    override fun onRequestData() {

    }

    fun goWebLogin(code: String?) {
        var newcode: String? = null
        if (StringUtil.isNotEmpty(code)) {
            // Example: "a?k=v&x=y" gives query "k=v&x=y" and then "v&x=y". If "=" only appears
            // before "?", as in "a=b?c", indexOf gives -1, so the whole query "c" is kept.
            if (code!!.contains("?") && code.contains("=")) {
                var query = code.substring(code.indexOf("?") + 1)
                query = query.substring(query.indexOf("=") + 1)
                newcode = query
            }
        }
        LogUtil.e("somao--", "     newcode  $newcode   oldcode  $code")
        val task = ApiTask<Any>("/user/login/qrcodeLogin", ResponseBeanType().type)
        // When extraction yields null or an empty string, e.g. "a?k=", the unparsed code is sent
        // instead.
        if (StringUtil.isNotEmpty(newcode)) {
            task.addParams("code", newcode)
        } else {
            task.addParams("code", code)
        }
        disposables.add(HttpTool.start(task, object : Response<Any?> {
            override fun onSuccess(data: Any?) {
                UIToast.show(mActivity, "登录成功,请确认")
                finish()
            }

            // The message is shown as-is with two leading spaces.
            override fun onFailure(code: Int, msg: String) {
                UIToast.show(mActivity, "  $msg")
            }
        }))
    }

    override fun initView() {

        findViewById<ImageButton>(R.id.btv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        findViewById<Button>(R.id.btn_scan).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                //扫码id获取
                val code = intent.getStringExtra("code")
                goWebLogin(code)
            }
        })

    }
}
