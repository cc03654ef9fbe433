/*
 * Configure title, content, type and maxLength before launching. createIntent copies them into the
 * modify_* extras and ignores its input argument. parseResult gives null for any result other than
 * RESULT_OK, for a missing intent, or when content_key holds something other than a
 * WriteContentResultBean.
 */
package com.zendemex.ws.ui.me.visitor.launcher

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.zendemex.doctor.bean.WriteContentResultBean
import com.zendemex.ws.ui.me.visitor.WriteCaseContentActivity

/** Opens the page that writes one part of a case file; its answer is the WriteContentResultBean it returns under content_key. */
class ContentWriteResultContract : ActivityResultContract<Any?, WriteContentResultBean?>() {
    var title: String? = null
    var content: String? = null
    var type: String? = null
    /**
     * The length limit sent as modify_length is 600 unless the caller changes it.
     */
    var maxLength = 600

    override fun createIntent(context: Context, input: Any?): Intent = Intent(context, WriteCaseContentActivity::class.java)
        .putExtra("modify_title", title)
        .putExtra("modify_content", content)
        .putExtra("modify_type", type)
        .putExtra("modify_length", maxLength)

    override fun parseResult(resultCode: Int, intent: Intent?): WriteContentResultBean? =
        if (resultCode == Activity.RESULT_OK) intent?.getSerializableExtra("content_key") as? WriteContentResultBean else null
}
