/*
 * Opens in-app screens by building zdhealth URLs for SchemeRouter, and starts login flows. openUrl
 * is the common path: it appends params as query pairs and opens the result. login and
 * goToLoginPage call openUrl with fixed login routes. dispatchLogin builds its own login URL and
 * passes it to a LoginInterceptor instead. A null context makes openUrl and dispatchLogin do
 * nothing.
 */
package app.login

import android.content.Context
import app.card.factory.SchemeRouter
import com.dubmic.basic.log.Log
import com.zendemex.doctor.ui.login.LoginInterceptor

object LoginRouter {
    @JvmField
    val instance = this

    /**
     * 打开路由
     *
     * @param context 上下文
     * @param router  路由路径
     * @param params  请求参数
     */
    fun openUrl(
        context: Context?,
        router: String?,
        params: MutableMap<String, Any>? = null
    ) {
        // A null or empty router returns before anything is opened, even if the context is valid.
        if (router.isNullOrEmpty()) return
        if (context != null) {
            val stringBuilder = StringBuilder(router)
            if (params != null && params.isNotEmpty()) {
                // Every pair gets a leading &, so router a/b with {x=1} becomes a/b?&x=1, and a
                // router that already has a query gets &x=1 appended.
                if (!router.contains("?")) {
                    stringBuilder.append("?")
                }
                for (entry in params) {
                    stringBuilder
                        .append("&")
                        .append(entry.key)
                        .append("=")
                        .append(entry.value)
                }
            }
            if (router.startsWith("zdhealth://doctor/my/case/file/list")) {
                (SchemeRouter.parseQuery(
                    SchemeRouter.getInstance().parseUrl(router)
                )["closeLastFileListPage"] as? Boolean)?.let {

                }
            }
            SchemeRouter.getInstance().open(context, stringBuilder.toString())
        }
    }

    /**
     * @param context 上下文
     * @param type    登录类型
     * @param params  页面参数
     */
    fun dispatchLogin(
        context: Context?,
        type: Int = 0,
        params: MutableMap<String, Any>? = null
    ) {
        Log.d("mylog", "dispatchLogin")
        val query = (params ?: linkedMapOf()).apply { put("type", type) }.map { "${it.key}=${it.value}" }
        if (context != null) LoginInterceptor(context, type, "zdhealth://login?" + query.joinToString("&"))
    }

    fun login(context: Context?, params: MutableMap<String, Any>? = null) {
        Log.d("mylog", "realLogin")
        openUrl(context, "zdhealth://login/health", params)
    }

    fun goToLoginPage(context: Context?) {
        Log.d("mylog", "doctorNonLoginPageToLogin")
        openUrl(context, "zdhealth://login", linkedMapOf<String, Any>().apply {
            put("fromDispatchPage", "doctor_non_page")
        })
    }

    fun toMainPage(context: Context, tab: Int = 0) {
        // The prefix has one slash, so the rest of the URL comes from HOME; tab is passed to open
        // as a separate argument rather than as a query pair.
        SchemeRouter.getInstance().open(context, "zdhealth:/" + SchemeRouter.HOME, tab)
    }
}
