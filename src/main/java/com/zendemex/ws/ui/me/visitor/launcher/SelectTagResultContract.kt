/*
 * Set userType, userDegree and userRole before launching; createIntent ignores its input and sends
 * the three as Int extras. parseResult gives null unless the result is RESULT_OK and content_key
 * holds a ResultTagBean.
 */
package com.zendemex.ws.ui.me.visitor.launcher

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.zendemex.doctor.bean.ResultTagBean
import com.zendemex.ws.ui.me.visitor.tag.VisitorTagActivity

/** Opens the visitor tag page with the codes chosen so far; its answer is the ResultTagBean it returns under content_key. */
class SelectTagResultContract : ActivityResultContract<Any?, ResultTagBean?>() {
    var userType: String? = null
    var userDegree: String? = null
    var userRole: String? = null

    override fun createIntent(context: Context, input: Any?): Intent = Intent(context, VisitorTagActivity::class.java)
        .putExtra("tag_type", userType?.toIntOrNull() ?: -1)
        .putExtra("tag_degree", userDegree?.toIntOrNull() ?: -1)
        .putExtra("tag_role", userRole?.toIntOrNull() ?: -1)

    override fun parseResult(resultCode: Int, intent: Intent?): ResultTagBean? =
        if (resultCode == Activity.RESULT_OK) intent?.getSerializableExtra("content_key") as? ResultTagBean else null
}
