/*
 * Adds shared behaviour to activities built on BaseActivity: a short-lived chat hint banner,
 * routing parameters, typed argument lookup, two loading dialogs and upload of local log files.
 * addChatWidget parses an incoming packet and uses its card type to decide whether to show a
 * ChatHintView over the content view. It then schedules closeChatHintView, which slides the banner
 * out and clears mChatHintView. doSelfConfig calls getSelfArguments, which fills mSchemeParams
 * from the originUrl extra, and getParameters reads typed values from that map. findLogAndUpload
 * queues the files of the external video folder on an IO coroutine and hands each to
 * createTaskAndUpload, whose success path posts a log entry through uploadLog and deletes the
 * file.
 */
package com.zendemex.doctor.base

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import android.widget.FrameLayout
import com.dubmic.basic.gson.GsonUtil
import com.dubmic.basic.http.HttpTool
import com.dubmic.basic.http.Response
import com.dubmic.basic.http.internal.InternalUploadTask
import com.dubmic.basic.http.internal.ResultSubscribe
import com.dubmic.basic.http.oss.OssBean
import com.dubmic.basic.log.Log
import com.google.gson.Gson
import com.google.gson.JsonElement
import app.config.AppConfig
import app.consult.prefs.LogUtil
import com.zendemex.base.BaseActivity
import com.zendemex.doctor.R
import com.zendemex.doctor.api.LogUploadTask
import com.zendemex.doctor.data.bean.Card149Bean
import com.zendemex.doctor.data.bean.Card152Bean
import com.zendemex.doctor.data.bean.Card154Bean
import com.zendemex.doctor.data.bean.Card157Bean
import com.zendemex.doctor.data.item.chat.ChatHintView
import app.consult.dialog.LoadingDialog as SimpleLoadingDialog
import app.consult.dialog.ThemeLoadingDialog
import com.zendemex.doctor.dialog.helper.DialogHelper
import com.zendemex.doctor.im.PacketResponseBean
import app.login.LoginRouter
import com.zendemex.doctor.service.HealthLogService
import com.zendemex.doctor.service.VideoLocalLogService as VideoLogService
import com.zendemex.doctor.ui.web.UserLoginChecker
import app.card.factory.GsonUtils
import app.card.factory.SchemeRouter as SchemeUtil
import com.zendemex.doctor.utils.LogUtils
import com.zendemex.im.entity.ChatCommentBean
import com.zendemex.im.ui.ChatActivity
import java.io.File
import java.util.concurrent.LinkedBlockingDeque
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class IActivity : BaseActivity() {
    /**
     * Created on the first showLoading call and reused afterwards; dismissLoading hides it but
     * keeps the instance.
     */
    private var mLoadingDialog: ThemeLoadingDialog? = null
    /**
     * The hint banner currently on screen, or null; at most one is attached at a time.
     */
    private var mChatHintView: ChatHintView? = null
    /**
     * Set lazily to android.R.id.content the first time a hint is added, and reused by
     * closeChatHintView.
     */
    private var mParentView: FrameLayout? = null
    /**
     * Query parameters of originUrl without pageType and originUrl; stays null when no usable
     * originUrl was passed.
     */
    var mSchemeParams: Map<String, String>? = null
    private var mSimpleLoadingDialog: SimpleLoadingDialog? = null
    /**
     * Raw originUrl extra, kept even when it is empty or the text "null".
     */
    var mOriginRouterPath: String? = null
    /**
     * Recreated on every findLogAndUpload run, so files are queued again from the folder each
     * time.
     */
    private var mLogQueue: LinkedBlockingDeque<File>? = null


    override fun onRequestData() {

    }

    /**
     * 添加咨询提示：5秒后消失
     */
    fun addChatWidget(packageBean: PacketResponseBean<JsonElement>) {
        if (mParentView == null) {
            mParentView = findViewById(android.R.id.content)
        }
        //只显示一个
        if (mChatHintView != null) {
            // The old hint is removed at once, with no slide-out animation, before the new packet
            // is handled.
            mParentView?.removeView(mChatHintView)
            mChatHintView = null
        }
        // The packet data is read as a ChatCommentBean so that its card message can be checked
        // before anything is shown.
        val hint = GsonUtil.createGson().fromJson<ChatCommentBean>(packageBean.data, ChatCommentBean::class.java)
        // Stays true when there is no card message or its type is not one of the four listed, so
        // those hints are always shown.
        var cardShow = true
        val cardMessage = hint.extBean.cardMessage
        // 根据卡片状态显示
        if (cardMessage != null) {
            when (cardMessage.cardType) {
                // For each listed card type the hint is shown only when showType is 0 or 2, so
                // showType 1 hides it.
                AppConfig.StatusCodes.CODE_149 -> {
                    cardShow =false
                    val card = GsonUtils.instance.parseBean(cardMessage.singleItem, Card149Bean::class.java)
                    cardShow = card.showType == 0 || card.showType == 2
                }
                AppConfig.StatusCodes.CODE_152 -> {
                    cardShow =false
                    // If the card cannot be parsed, the error is logged and the hint is shown
                    // anyway.
                    try {
                        val card = GsonUtils.instance.parseBean(cardMessage.singleItem, Card152Bean::class.java)
                        cardShow = card.showType == 0 || card.showType == 2
                    }catch (err:Exception){
                        Log.d("mylog", "添加提示异常"+ Gson().toJson(err))
                        cardShow=true
                    }
                }
                AppConfig.StatusCodes.CODE_154 ->{
                    cardShow =false
                    try {
                        val card = GsonUtils.instance.parseBean(cardMessage.singleItem, Card154Bean::class.java)
                        cardShow= (card.showType == 0 || card.showType == 2)
                    }catch (err:Exception){
                        Log.d("mylog", "添加处方单异常"+ Gson().toJson(err))
                        cardShow=true
                    }
                }
                AppConfig.StatusCodes.CODE_157 ->{
                    cardShow =false
                    try {
                        val card = GsonUtils.instance.parseBean(cardMessage.singleItem, Card157Bean::class.java)
                        cardShow= (card.showType == 0 || card.showType == 2)
                    }catch (err:Exception){
                        Log.d("mylog", "填写病历异常"+ Gson().toJson(err))
                        cardShow=true
                    }
                }
            }
        }

        // A hidden card leaves no hint on screen, because any earlier hint was already removed
        // above.
        if (!cardShow) {
            return
        }
        if (mChatHintView == null) {
            mChatHintView = ChatHintView(this)
            // The click callback receives the target, business type and user of the hint.
            mChatHintView?.setData(packageBean) { targetId: String, businessType: String, userBean: ChatCommentBean.UserBean ->
                if (businessType != "110008"){
                    ChatActivity.start(this, businessType.toInt(), targetId, userBean)
                }else{
                    //进入快问快答
                    LoginRouter.instance.openUrl(this,"zdhealth://quick/inquiry?inquiry=false&businessType=110008&targetId="+targetId)
                }
                // The banner slides away after either route is opened.
                this@IActivity.closeChatHintView()
            }
            val animation = AnimationUtils.loadAnimation(this, R.anim.marquee_anim_top_in)
            val controller = LayoutAnimationController(animation)

            controller.let { ctr ->
                ctr.delay = 200 / 1000f
                // A delay of 0.2 is a fraction of the animation duration; order 1 is
                // LayoutAnimationController.ORDER_REVERSE.
                ctr.order = 1
                mChatHintView?.layoutAnimation = ctr
            }
            // Full width and its own height, added to the content FrameLayout, which places it at
            // the top-left.
            val p = FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            mParentView?.addView(mChatHintView, p)
            // 显示5秒后消失
            val shownHint = mChatHintView
            // Two timers run on the main thread. Each closes the banner only if mChatHintView is
            // still this same view, so a newer hint shown in the meantime is left alone.
            GlobalScope.launch(Dispatchers.Main) {
                LogUtil.e("zdlog--", "temp  4500")
                delay(4500)
                // If the first close finishes its 500 ms animation at about 5000 ms, the field is
                // already null and the 5100 ms check does nothing.
                if (mChatHintView === shownHint) closeChatHintView()
            }
            GlobalScope.launch(Dispatchers.Main) {
                LogUtil.e("zdlog--", "temp  5100")
                delay(5100)
                if (mChatHintView === shownHint) closeChatHintView()
            }
        }
    }

    // 上移动画结束后移除 ChatHintView
    internal fun closeChatHintView() {
        // Does nothing if no hint is showing.
        mChatHintView?.let {
            // Slides the banner from its current offset to 500 px above it.
            val outAnim = ObjectAnimator.ofFloat(it, "translationY", it.translationY, -500f)
            outAnim.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {
                }

                // The view is removed only once the animation has finished, so it stays visible
                // while it slides.
                override fun onAnimationEnd(animation: Animator?) {
                    if (mParentView != null) {
                        mParentView?.removeView(it)
                        // The field is cleared only if a newer hint has not replaced it during the
                        // animation.
                        if (mChatHintView === it) mChatHintView = null
                    }
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationRepeat(animation: Animator?) {
                }
            })
            // 500 ms, played once.
            outAnim.duration = 500
            outAnim.repeatCount = 0
            outAnim.start()
        }
    }

    fun isUserLogin(type: Int): Boolean = UserLoginChecker.instance.isLogin(this, type)


    /**
     * 解析前一个 activity 传递过来的参数
     */
    open fun getSelfArguments() {
        // Also reached through doSelfConfig, so it runs before getParameters is used in normal
        // setup.
        mOriginRouterPath = intent.getStringExtra("originUrl")
        // The literal text "null" is treated like a missing value, and mSchemeParams then keeps
        // its previous value.
        if (!mOriginRouterPath.isNullOrEmpty() && mOriginRouterPath != "null") {
            // For example, an originUrl whose query is id=12&pageType=2 gives a mSchemeParams of
            // {id=12}, provided parseQuery returns the query pairs.
            val uri = SchemeUtil.getInstance().parseUrl(mOriginRouterPath.orEmpty())
            val queryMap = SchemeUtil.parseQuery(uri)
            val params = mutableMapOf<String, String>()

            // Drops pageType.
            queryMap.forEach {
                if (it.key != "pageType") {
                    params[it.key] = it.value
                }
            }
            // Drops a nested originUrl key as well, so only plain parameters remain.
            val schemeParams = mutableMapOf<String, String>()
            params.forEach {
                if (it.key != "originUrl") {
                    schemeParams[it.key] = it.value
                }
            }
            mSchemeParams = schemeParams
        }

    }

    /**
     * getSelfArguments runs after the base configuration, so mSchemeParams is ready once this
     * method returns.
     */
    override fun doSelfConfig() {
        super.doSelfConfig()
        getSelfArguments()
    }

    /**
     * The runtime type of default picks the conversion. For example, getParameters("id", 0) with
     * id="12" returns Int 12, and a non-numeric value returns default. Boolean is
     * true only for "true", ignoring case. Missing params or key, or an unsupported default type,
     * return default.
     */
    fun getParameters(key: String, default: Any): Any {
        val params = mSchemeParams
        if (params.isNullOrEmpty()) return default
        val value = params[key] ?: return default
        return when (default) {
            is Int -> {
                value.toIntOrNull() ?: default
            }
            is Double -> {
                value.toDoubleOrNull() ?: default
            }
            is Boolean -> {
                // Never falls back to default: a present value other than "true" gives false even
                // when default is true.
                value.toBoolean()
            }
            is String -> {
                value
            }
            is Float -> {
                value.toFloatOrNull() ?: default
            }
            is Long -> {
                value.toLongOrNull() ?: default
            }
            else -> {
                default
            }
        }
    }

    /**
     * The runtime type of default selects which intent getter is used. String returns default when
     * the extra is missing. Double, Float and other types never read the intent and just return
     * default.
     */
    fun getIntentExtra(key: String, default: Any): Any = when (default) {
        is Int -> intent.getIntExtra(key, default)
        is Long -> intent.getLongExtra(key, default)
        is Boolean -> intent.getBooleanExtra(key, default)
        is String -> intent.getStringExtra(key) ?: default
        else -> default
    }

    /**
     * The cancel flag is applied only when the dialog is first created; later calls with a
     * different value do not change it.
     */
    fun showSimpleLoading(cancel: Boolean = false) {
        if (mSimpleLoadingDialog == null) {
            mSimpleLoadingDialog = SimpleLoadingDialog(this)
            mSimpleLoadingDialog?.setCanceledOnTouchOutside(cancel)
            mSimpleLoadingDialog?.setCancelable(cancel)
        }
        // Showing an already visible dialog is skipped, so repeated calls are harmless.
        if (!mSimpleLoadingDialog!!.isShowing) {
            mSimpleLoadingDialog!!.show()
        }
    }

    /**
     * The dialog is kept so the next showLoading can reuse it with new text.
     */
    override fun dismissLoading() {
        if (mLoadingDialog != null) {
            mLoadingDialog?.dismiss()
        }
    }



    /**
     * The first call creates the dialog through DialogHelper. Later calls only change its text and
     * show it again if it is hidden.
     */
    override fun showLoading(title: String) {
        if (mLoadingDialog == null) {
            mLoadingDialog = DialogHelper.instance.showThemeLoadingDialog(this, title)
            mLoadingDialog?.setCanceledOnTouchOutside(false)
        } else {
            mLoadingDialog?.setProgressText(title)
            if (!mLoadingDialog!!.isShowing) {
                mLoadingDialog!!.show()
            }
        }
    }

    /**
     * Only hides the dialog; the same instance is shown again by the next showSimpleLoading.
     */
    fun dismissSimpleLoading() {
        if (mSimpleLoadingDialog != null) {
            mSimpleLoadingDialog?.dismiss()
        }
    }
    /**
     * 查询本地日志并启动上传
     *
     */
    fun findLogAndUpload() {
        // The folder is looked up before the coroutine starts; a null result or a missing folder
        // takes the "no logs" branch.
        val directory = this.getExternalFilesDir("video")
        GlobalScope.launch(Dispatchers.IO) {
            if (directory != null && directory.isDirectory) {
                // Only regular files in the top level of the folder are queued, not
                // subdirectories.
                mLogQueue =  LinkedBlockingDeque()
                directory.listFiles()?.let {
                    it.forEach {file ->
                        Log.d("mylog", "file---${file.name}")

                        if (file.isFile) {
                            mLogQueue?.add(file)
                        }
                    }
                }
                // poll returns null once the queue is empty, and that ends the loop.
                if (mLogQueue!!.size > 0) {
                    // createTaskAndUpload only subscribes to the upload and returns. This loop
                    // therefore starts every upload without waiting, and the following log line
                    // marks that they were started, not finished.
                    while(true) {
                        mLogQueue?.poll()?.let {
                            createTaskAndUpload(it)
                        }?: break
                    }
                    // Whatever the branch, HealthLogService is started after this step.
                    withContext(Dispatchers.Main) {
                        Log.d("mylog", "上传成功")
                    }
                } else {
                    withContext(Dispatchers.Main) {
                        Log.d("mylog", "暂时没有需要上传的日志")
                    }
                }
            }else {
                // HealthLogService.start is reached after this branch too, so it runs on every
                // call.
                withContext(Dispatchers.Main) {
                    Log.d("mylog", "暂时没有需要上传的日志")
                }
            }
            //再交给 HealthLogService 上传日志
            HealthLogService.start(this@IActivity)
        }

    }

    /**
     * Uploads one log file and, if that succeeds, reports the resulting link and deletes the file;
     * a failed file stays on disk to be queued again by a later findLogAndUpload.
     */
    private fun createTaskAndUpload(file:File) {
        val task = InternalUploadTask("50004", File(file.path))

        // The subscription is added to disposables, and results arrive on the main thread; errors
        // from the stream go to ErrorLogConsumer.
        disposables.add(
            HttpTool.just(
                null,
                task,
                null
            ).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                    ResultSubscribe(object : Response<OssBean> {
                        // Builds a single log item naming the uploaded link and the file name.
                        override fun onSuccess(t: OssBean?) {
                            val logItem = LogUtils.instanceLazy.createLogItem(
                                1001,
                                null,
                                VideoLogService::class.java.simpleName,
                                "createTaskAndUpload",
                                "483",
                                "上传咨询日志-路径是---${t?.linkUrl} -- ${file.name}",
                                null,
                                null
                            )

                            val logInfo = Gson().toJson(
                                listOf(
                                    logItem
                                )
                            )
                            // The item is sent as a JSON array of one element; its message text is
                            // passed along only for the success log.
                            uploadLog(logInfo,logItem.content.message.orEmpty())
                            // The local file is deleted whatever happens to the log post.
                            val delResult = file.delete()
                            Log.d("mylog", "上传路径是---${t?.linkUrl}")

                            Log.d("mylog", " delResult1---${delResult}")
                        }

                        // The file is kept, and only the code and message are logged.
                        override fun onFailure(code: Int, msg: String) {
                            Log.d("mylog", "code   ${code}    msg is ${msg}")
                        }

                        override fun onWillComplete(code: Int) {
                        }
                    }),
                    ErrorLogConsumer
                )

        )
    }

    /**
     * Sends the JSON under the info parameter. The message goes only to LogUploadCallback, which
     * logs it when the post succeeds.
     */
    fun uploadLog(toJson: String,message: String) {
        val request = LogUploadTask()
        request.addParams("info", toJson)
        // The request is tied to disposables.
        disposables.add(
            HttpTool
                .start(
                    request,LogUploadCallback(message)
                )
        )
    }

}
