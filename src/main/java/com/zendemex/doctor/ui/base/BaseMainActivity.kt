/*
 * Serves as the base for the app's main screen, bringing together socket message handling, the
 * call ringtone, the unread badge, reactions to login state and the in-app update download.
 * onCreate creates MainViewModel before super.onCreate and LoginViewModel after it, then tries to
 * record a device id. onRequestData registers a packet listener under id 10305, and onDestroy
 * unregisters it. Each incoming packet is parsed into ChatCommentBean and then either drives call
 * flow (ring, hang up, forward to call screens through the LiveData bus) or is posted on EventBus
 * and shown as an in-app widget or a system notification. showVersionDialog, startDownLoading,
 * DownloadProgressListener and showUpdateFailureDialog form the update path: download the APK and
 * install it, or, for forced updates, retry twice before exiting.
 */
package com.zendemex.doctor.ui.base

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.aliyun.player.alivcplayerexpand.util.ToastUtils
import com.dubmic.basic.bean.DeviceBean
import com.dubmic.basic.bean.event.EventAppStatusBean
import com.dubmic.basic.cache.SystemDefaults
import com.dubmic.basic.cache.UserDefaults
import com.dubmic.basic.gson.GsonUtil
import com.dubmic.basic.http.HttpTool
import com.dubmic.basic.http.OnProgressListener
import com.dubmic.basic.http.OssDownloadTask
import com.dubmic.basic.http.Response
import com.dubmic.basic.http.net.ConfigConstant
import com.dubmic.basic.log.Log
import com.dubmic.basic.system.AppStatusInfo
import com.dubmic.basic.view.UIToast
import com.google.gson.JsonElement
import com.zendemex.base.bean.SystemEvent
import com.zendemex.base.bean.ZhaoLogEvent
import com.zendemex.base.dao.CurrentData
import com.zendemex.base.dao.database.HealthDatabase
import com.zendemex.common.dialog.SuperDialog
import com.zendemex.base.livedata.ActivityStack as LiveDataBus
import com.zendemex.base.comm.entity.LiveDataEntity
import com.zendemex.common.net.RequestManager
import com.zendemex.common.net.api.RequestFactory
import com.zendemex.common.net.callback.RequestCallback
import com.zendemex.common.net.observer.RequestObserver
import com.zendemex.common.task.ChangeTokenTask
import app.consult.prefs.DisplayConfig
import app.consult.prefs.LogUtil
import app.consult.prefs.PermissionUtils
import com.zendemex.doctor.MyApplication
import com.zendemex.doctor.R
import com.zendemex.doctor.base.IActivity
import com.zendemex.doctor.bean.AnalysisUtil
import com.zendemex.doctor.bean.ChatBean
import com.zendemex.doctor.bean.CheckVersionBean
import com.zendemex.doctor.bean.EventBusBean
import com.zendemex.doctor.bean.MainAcStateEvent
import com.zendemex.doctor.bean.event.ImEvent
import com.zendemex.doctor.bean.event.LoginStateEvent
import com.zendemex.doctor.bean.event.VoiceEvent
import app.card.factory.ActivityTaskManager
import com.zendemex.doctor.common.NotificationUtil
import com.zendemex.doctor.common.call.CallSession
import com.zendemex.doctor.common.call.VideoCallSession
import com.zendemex.doctor.dialog.MusicDeleteDialog as ConfirmDialog
import com.zendemex.doctor.dialog.HintDialog
import com.zendemex.doctor.dialog.UpdateFailureDialog
import com.zendemex.doctor.dialog.helper.DialogHelper
import app.callback.PacketListener as MessageReceiveListener
import com.zendemex.doctor.im.PacketResponseBean
import app.callback.SocketManager
import app.image.DismissListener
import com.zendemex.doctor.media.listener.PlayerCallback
import com.zendemex.doctor.oaid.OaidHelper
import app.login.LoginRouter
import app.util.AppContext
import app.util.ResourceUtil
import com.zendemex.doctor.task.LoginViewModel
import com.zendemex.doctor.ui.MainViewModel
import com.zendemex.doctor.ui.audiovideo.ConsultWaitActivity
import com.zendemex.doctor.ui.audiovideo.VideoChatSwActivity
import com.zendemex.doctor.ui.audiovideo.VoiceChatSwActivity
import com.zendemex.doctor.utils.LogUtils
import com.zendemex.doctor.video.media.SinglePlayer
import com.zendemex.doctor.widget.BottomNavigationWidget
import com.zendemex.im.entity.ChatCommentBean
import com.zendemex.im.ui.ChatActivity
import com.zendemex.ws.ui.DoctorMainActivity
import com.zendemex.ws.ui.doctor.IMOnlineInquiryActivity
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import kotlin.system.exitProcess

/**
 * Subclasses supply setPoint, which receives the unread count as num, a type and a refresh flag;
 * every call made from this class passes type 0.
 */
@Suppress("DEPRECATION")
abstract class BaseMainActivity : IActivity() {

    /**
     * Created in onRequestData and kept so that onDestroy can unregister the same instance from id
     * 10305; it stays null until onRequestData runs.
     */
    private var messageListener: MessageReceiveListener? = null
    /**
     * Ringtone player built lazily by startCallMp3 and reused afterwards; stopSinglePlayer pauses
     * it rather than discarding it.
     */
    private var singlePlayer: SinglePlayer? = null
    /**
     * Set in onCreate after super.onCreate. Callers use safe calls, so reportStatus is skipped
     * while this is still null.
     */
    var loginViewModel: LoginViewModel? = null
    abstract fun setPoint(num: Int, type: Int, refresh: Boolean)
    /**
     * Latest dialog from showVersionDialog. It is dismissed in onDestroy, on cancel, on a
     * non-forced OK, and before exiting after failed retries.
     */
    private var mVersionDialog: Dialog? = null
    /**
     * Holds the return value of OaidHelper.getDeviceIds on API 29 and above, and -1 before that;
     * delayDealId accepts a late id only when this equals 1008614.
     */
    private var mOIdResult = -1
    /**
     * Assigned at the start of onCreate, ahead of super.onCreate; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mViewModel: MainViewModel

    /**
     * Prompts about IM notifications only while the stored "notice" flag (default true) is set and
     * either app notifications are off or, on API 26 and above, channel "2" is disabled. The flag
     * is cleared right after the dialog is shown, so later calls stay silent whatever the user
     * chooses.
     */
    private fun getNoticeOpenStatus() {
        val value = UserDefaults.getInstance().getValue("notice", true)
        val areNotificationsOpen = NotificationUtil.isNotificationEnabled(MyApplication.getInstance().applicationContext)
        // Below API 26 there are no notification channels, so the channel is treated as open.
        val isChannelOpen: Boolean = if (Build.VERSION.SDK_INT >= 26) {
            NotificationUtil.isChannelEnabled(MyApplication.getInstance().applicationContext, "2")
        } else {
            true
        }

        if (value && (!areNotificationsOpen || !isChannelOpen)) {
            val dialog = ConfirmDialog(this, "是否开启IM通知？", "不想开", "去开启")
            dialog.show()
            // The dismiss callback opens a settings page: the page for channel "2" on API 26 and
            // above, otherwise the older app notification page keyed by the app_package and
            // app_uid extras.
            dialog.setDismissListener(object : DismissListener {
                override fun dismiss() {
                    if (Build.VERSION.SDK_INT >= 26) {
                        val intent = Intent().apply {
                            action = Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS
                            putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                            putExtra(Settings.EXTRA_CHANNEL_ID, "2")
                        }
                        startActivity(intent)
                    } else {
                        val intent = Intent().apply {
                            action = "android.settings.APP_NOTIFICATION_SETTINGS"
                            putExtra("app_package", packageName)
                            putExtra("app_uid", applicationInfo.uid)
                        }
                        startActivity(intent)
                    }
                }
            })
            UserDefaults.getInstance().setValue("notice", false)
        }
    }

    var mShowPermission: Boolean = false

    /**
     * Stores the id in DeviceBean and reports status 0 only when getImei returns non-empty text
     * other than "null"; on API 29 and above an id may still arrive later through delayDealId.
     */
    private fun saveImei() {
        val imei = getImei(this)
        Log.d("mylog", "imei is $imei")
        if (!imei.isNullOrEmpty() && imei != "null") {
            DeviceBean.getInstance().imei = imei
            loginViewModel?.reportStatus(0)
        }
    }

    /**
     * Chooses the id source by API level. Below 23 it returns deviceId without any check. On 23 to
     * 25 it returns deviceId, and on 26 to 28 imei, only when PermissionUtils.needsRequest reports
     * false for READ_PHONE_STATE. On 29 and above it returns the OaidHelper result code as text.
     * Any exception gives null.
     */
    @SuppressLint("MissingPermission", "HardwareIds")
    private fun getImei(context: Context): String? {
        try {
            val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            if (Build.VERSION.SDK_INT < 23) {
                return manager.deviceId
            }
            if (Build.VERSION.SDK_INT < 26) {
                if (!PermissionUtils.needsRequest(this, "android.permission.READ_PHONE_STATE")) {
                    return manager.deviceId
                }
            } else if (Build.VERSION.SDK_INT < 29) {
                if (!PermissionUtils.needsRequest(this, "android.permission.READ_PHONE_STATE")) {
                    return manager.imei
                }
            } else {
                // The result code is kept in mOIdResult because delayDealId compares it with
                // 1008614 when the listener delivers an id.
                mOIdResult = OaidHelper(object : OaidHelper.OnIdsListener {
                    override fun onIdsAvailable(ids: String?) {
                        delayDealId(ids)
                    }
                }).getDeviceIds(this)
                // Only codes longer than ten characters are returned. For example, 1008614 has
                // seven characters, so null is returned here and the id is left to delayDealId.
                if (mOIdResult.toString().length > 10) {
                    return mOIdResult.toString()
                }
            }
            return null
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * A logged-out user gets the badge cleared to 0 at once. Otherwise the count is requested
     * through getImUnReadMessage and arrives later through the observer set in
     * initViewModelAction.
     */
    fun refresh() {
        if (!isUserLogin(-1)) {
            setPoint(0, 0, true)
            return
        }
        mViewModel.getImUnReadMessage()
    }

    /**
     * Each value emitted by getUnReadMessageCount replaces the badge through setPoint with type 0
     * and refresh true, while this activity's lifecycle is active.
     */
    override fun initViewModelAction() {
        super.initViewModelAction()
        mViewModel.getUnReadMessageCount().observe(this, Observer {
            setPoint(it, 0, true)
        })
    }

    /**
     * Back does not finish this screen. It launches the home screen instead, so the task moves to
     * the background and this activity stays alive.
     */
    override fun onBackPressed() {
        val intent = Intent(Intent.ACTION_MAIN)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.addCategory(Intent.CATEGORY_HOME)
        startActivity(intent)
    }

    /**
     * Runs robotDao().getMigration2To3() when an application is available. It then creates
     * MainViewModel before super.onCreate and LoginViewModel after it. saveImei comes last because
     * its status report needs loginViewModel.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val application = AppContext.getApplication()
        if (application != null) {
            HealthDatabase.getInstance(application).robotDao().getMigration2To3()
        }
        mViewModel = ViewModelProvider(this).get(MainViewModel::class.java)
        super.onCreate(savedInstanceState)
        loginViewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        saveImei()
    }

    /**
     * The version dialog is dismissed before super.onDestroy so its window is not left attached to
     * a destroyed activity; the packet listener is removed from id 10305 afterwards.
     */
    override fun onDestroy() {
        mVersionDialog?.dismiss()
        super.onDestroy()
        SocketManager.getInstance().getListenerHolder().unregister(10305, messageListener)
    }

    /**
     * Writes each failed-request event to the local log with its code, message, path and params,
     * tagged with this class name and method name.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHealthLogEvent(eventBusBean: ZhaoLogEvent) {
        LogUtils.instanceLazy.saveToLocal(LogUtils.instanceLazy.createLogItem(eventBusBean.code, null,
                BaseMainActivity::class.java.simpleName, "onHealthLogEvent", "467",
                "接口请求失败---${eventBusBean.message}", eventBusBean.path, eventBusBean.params))
    }

    /**
     * State 0 renews the device token, reloads the unread count and connects the socket if it is
     * not already connected. State 1 disconnects, routes to the main page with argument 0 and
     * clears the badge with refresh false. Other states are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSate(eventBusBean: LoginStateEvent) {
        when (eventBusBean.state) {
            0 -> {
                startChangeToken()
                refresh()
                SocketManager.getInstance().connectIfNotConnected()
            }
            1 -> {
                SocketManager.getInstance().disconnect()
                LoginRouter.toMainPage(this, 0)
                setPoint(0, 0, false)
            }
        }
    }

    /**
     * Builds the socket packet listener, registers it under id 10305 and then calls
     * afterRequestData. Each packet's data is parsed with Gson into ChatCommentBean. A messageTyp
     * of "20" carries call signalling selected by extBean.operation; every other type is handled
     * as chat.
     */
    override fun onRequestData() {
        messageListener = object : MessageReceiveListener {
            override fun onPacket(mId: Int, bean: PacketResponseBean<JsonElement>) {
                if ("https://" != ConfigConstant.SCHEME)
                    Log.d("mylog", "长链接消息 -- ${bean.data}")
                val chatCommentBean: ChatCommentBean = GsonUtil.createGson().fromJson(bean.data, ChatCommentBean::class.java)
                when (chatCommentBean.messageTyp) {
                    "20" -> {
                        when (chatCommentBean.extBean.operation) {
                            "voice" -> {
                                // Incoming voice call: stores its contentId in DisplayConfig,
                                // starts the ringtone and opens VoiceChatSwActivity with the
                                // parsed bean.
                                DisplayConfig.getInstance().contentId = chatCommentBean.extBean.data.contentId
                                startCallMp3()
                                VoiceChatSwActivity.start(this@BaseMainActivity, chatCommentBean)
                            }
                            "through" -> {
                                // Forwards the whole packet as IM_TYPE_MESSAGE to the LiveData
                                // channels keyed by the voice call and consult wait class names,
                                // then stops the ring.
                                val item = LiveDataEntity()
                                item.setType(IM_TYPE_MESSAGE)
                                item.setData(bean)
                                LiveDataBus.getInstance().with(VoiceChatSwActivity::class.java.name, LiveDataEntity::class.java).value = item
                                LiveDataBus.getInstance().with(ConsultWaitActivity::class.java.name, LiveDataEntity::class.java).value = item
                                stopSinglePlayer()
                            }
                            "hold", "busy", "unnormalHold" -> {
                                // For the hang-up family, a voice or video call screen on top
                                // first ends its call. The session chosen by
                                // DisplayConfig.callMode then hangs up: 0 uses CallSession, and 1
                                // uses VideoCallSession and also writes a log entry. Any other
                                // mode hangs up nothing here.
                                val topActivity = ActivityTaskManager.getInstance().getTopActivity()
                                if (topActivity is VoiceChatSwActivity) {
                                    topActivity.finishCall()
                                }
                                if (topActivity is VideoChatSwActivity) {
                                    topActivity.finishCall()
                                }
                                when (DisplayConfig.getInstance().callMode) {
                                    0 -> CallSession.getInstance().hangUp()
                                    1 -> {
                                        VideoCallSession.getInstance().hangUp()
                                        LogUtils.instanceLazy.saveToLocal(LogUtils.instanceLazy.createLogItem(LOG_CODE_REQUEST_FAIL, null,
                                                BaseMainActivity::class.java.simpleName, "onRequestData", "182",
                                                "ws命令挂断视频", null, null))
                                    }
                                }
                                // "unnormalHold" and "hold" both publish IM_TYPE_HOLD to the two
                                // LiveData channels and to EventBus. Only "unnormalHold" also
                                // shows a hint dialog, and only "hold" shows a hang-up toast.
                                // "busy" only shows a toast.
                                when (chatCommentBean.extBean.operation) {
                                    "unnormalHold" -> {
                                        val item = LiveDataEntity()
                                        item.setType(IM_TYPE_HOLD)
                                        item.setData(bean)
                                        LiveDataBus.getInstance().with(VoiceChatSwActivity::class.java.name, LiveDataEntity::class.java).value = item
                                        LiveDataBus.getInstance().with(ConsultWaitActivity::class.java.name, LiveDataEntity::class.java).value = item
                                        EventBus.getDefault().post(ImEvent(bean, IM_TYPE_HOLD))
                                        HintDialog(this@BaseMainActivity, "", "对方已挂断，\n请重新进入咨询室", "我知道了", true).show()
                                    }
                                    "busy" -> UIToast.show(mActivity, "对方忙")
                                    else -> {
                                        UIToast.show(mActivity, "挂断")
                                        val item = LiveDataEntity()
                                        item.setType(IM_TYPE_HOLD)
                                        item.setData(bean)
                                        LiveDataBus.getInstance().with(VoiceChatSwActivity::class.java.name, LiveDataEntity::class.java).value = item
                                        LiveDataBus.getInstance().with(ConsultWaitActivity::class.java.name, LiveDataEntity::class.java).value = item
                                        EventBus.getDefault().post(ImEvent(bean, IM_TYPE_HOLD))
                                    }
                                }
                                // callMode is reset to -1 so that a later hang-up with no new call
                                // matches neither session branch.
                                DisplayConfig.getInstance().callMode = -1
                                stopSinglePlayer()
                            }
                            "inRoom", "intoRoom", "leaveRoom", "outRoom" -> {
                                // Room presence changes are forwarded to the consult wait and
                                // video call channels as IM_TYPE_MESSAGE, and the ring stops.
                                sendBroadCast(bean, ConsultWaitActivity::class.java.name)
                                sendBroadCast(bean, VideoChatSwActivity::class.java.name)
                                stopSinglePlayer()
                            }
                            "refresh" -> {
                                // Inside this branch messageTyp is "20", so the comparison with
                                // "33" is true and IM_TYPE_MESSAGE is what gets posted here.
                                EventBus.getDefault().post(ImEvent(bean,
                                        if (chatCommentBean.messageTyp != 33.toString()) IM_TYPE_MESSAGE else IM_TYPE_VOICE))
                            }
                        }
                    }
                    else -> {
                        // Chat packets are posted as IM_TYPE_VOICE when messageTyp is "33" and as
                        // IM_TYPE_MESSAGE otherwise, then shown to the user according to which
                        // screen is on top.
                        EventBus.getDefault().post(ImEvent(bean,
                                if (chatCommentBean.messageTyp != 33.toString()) IM_TYPE_MESSAGE else IM_TYPE_VOICE))
                        // Outside ChatActivity and IMOnlineInquiryActivity, an IActivity on top
                        // with appStatus 1 shows an in-app chat widget. Every other case shows a
                        // system notification and runs the one-time notification prompt. On those
                        // two chat screens, a notification is shown only when appStatus is 2.
                        if (ActivityTaskManager.getInstance().getTopActivity() !is ChatActivity &&
                                ActivityTaskManager.getInstance().getTopActivity() !is IMOnlineInquiryActivity) {
                            if (ActivityTaskManager.getInstance().getTopActivity() is IActivity) {
                                if (AppStatusInfo.appStatus == 1) {
                                    (ActivityTaskManager.getInstance().getTopActivity() as IActivity).addChatWidget(bean)
                                } else {
                                    NotificationUtil.getInstance().showNotification(bean)
                                    getNoticeOpenStatus()
                                }
                            } else {
                                NotificationUtil.getInstance().showNotification(bean)
                                getNoticeOpenStatus()
                            }
                        } else if (AppStatusInfo.appStatus == 2) {
                            NotificationUtil.getInstance().showNotification(bean)
                            getNoticeOpenStatus()
                        }
                    }
                }
            }
        }

        // Registration comes after the listener is fully built; onDestroy removes this same
        // instance by id.
        SocketManager.getInstance().getListenerHolder().register(10305, messageListener)
        afterRequestData()
    }

    /**
     * Type 10008 maps VoiceEvent.start to the ringtone: 4 starts it, 1, 3 and 5 stop it, and other
     * values do nothing. Type 10011 opens a chat unless a chat, video call or voice call screen is
     * on top. EventBus also delivers every EventBusBean to onSuccess, so both methods see each
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onReceivedEventByType(event: EventBusBean) {
        when (event.type) {
            10008 -> {
                // The cast throws ClassCastException if a 10008 event carries anything other than
                // a VoiceEvent.
                val data = event.`object` as VoiceEvent
                when (data.start) {
                    1 -> stopSinglePlayer()
                    3 -> stopSinglePlayer()
                    4 -> startCallMp3()
                    5 -> stopSinglePlayer()
                }
            }
            10011 -> {
                val topActivity = ActivityTaskManager.getInstance().getTopActivity()
                if (topActivity !is ChatActivity) {
                    if (ActivityTaskManager.getInstance().getTopActivity() !is VideoChatSwActivity &&
                            ActivityTaskManager.getInstance().getTopActivity() !is VoiceChatSwActivity) {
                        // A null ChatBean posts MainAcStateEvent(3) and, when this is
                        // DoctorMainActivity, starts DoctorMainActivity again. Otherwise
                        // businessId values 110001, 110002, 110003 and 110004 open ChatActivity
                        // with modes 0, 1, 4 and 5, and any other id opens nothing.
                        val chatBean = event.`object` as ChatBean?
                        if (chatBean == null) {
                            EventBus.getDefault().post(MainAcStateEvent(3))
                            if (this is DoctorMainActivity) {
                                mActivity.startActivity(Intent(mActivity, DoctorMainActivity::class.java))
                            }
                        } else {
                            val userBean = ChatCommentBean.UserBean(chatBean.targetId, chatBean.nickName, chatBean.cover)
                            when (chatBean.businessId) {
                                "110001" -> ChatActivity.start(mActivity, 0, chatBean.targetId, userBean)
                                "110002" -> ChatActivity.start(mActivity, 1, chatBean.targetId, userBean)
                                "110003" -> ChatActivity.start(mActivity, 4, chatBean.targetId, userBean)
                                "110004" -> ChatActivity.start(mActivity, 5, chatBean.targetId, userBean)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Selects the remote defaultTab in the bottom navigation when it is non-zero, which requires
     * R.id.bottom_navig in the layout. It then requests areaDict and hands the query to
     * AnalysisCallback.
     */
    fun doAnalysisUtil(query: String) {
        val areaDict = CurrentData.remoteConfig().get().setting.areaDict
        if (CurrentData.remoteConfig().get().setting.defaultTab != 0) {
            findViewById<BottomNavigationWidget>(R.id.bottom_navig)
                    .setClickShowPersion(CurrentData.remoteConfig().get().setting.defaultTab)
        }
        RequestManager.execute(RequestFactory.create(areaDict, null), RequestObserver(this, AnalysisCallback(query), 1))
    }

    /**
     * Action 1 shows a login-expired toast and routes to the main page unless the activity is
     * finishing; other actions are ignored.
     */
    @SuppressLint("WrongConstant")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedEvent(event: SystemEvent) {
        when (event.action) {
            1 -> {
                if (!isFinishing) {
                    UIToast.show(applicationContext, "登录失效，请重新登录")
                    LoginRouter.toMainPage(this)
                }
            }

        }
    }

    /**
     * Background reports status 1 and foreground reports status 2, alongside the 0 sent once a
     * device id is stored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAppStatusChanged(bean: EventAppStatusBean) {
        if (bean.status == EventAppStatusBean.Status.BACKGROUND) {
            // App进入后台运行
            loginViewModel?.reportStatus(1)
        } else if (bean.status == EventAppStatusBean.Status.FOREGROUND) {
            // App回到前台
            loginViewModel?.reportStatus(2)
        }
    }

    /**
     * Type 10018 stops the ringtone and type 10019 starts it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSuccess(eventBusBean: EventBusBean) {
        when (eventBusBean.type) {
            10018 -> {
                stopSinglePlayer()
            }
            10019 -> {
                startCallMp3()
            }
        }
    }

    /**
     * The first call creates the player and loads the call_ring raw resource, with playback
     * started from onPrepared. The play() after the block restarts an existing player on later
     * calls.
     */
    private fun startCallMp3() {
        if (singlePlayer == null) {
            singlePlayer = SinglePlayer(this)
            singlePlayer?.setSource(this, "rawresource:///${R.raw.call_ring}", object : PlayerCallback {
                override fun onPrepared() {
                    singlePlayer?.play()
                }
            })
        }
        singlePlayer?.play()
    }

    /**
     * Pauses only when a player exists and is playing, so calling it with no ring active does
     * nothing.
     */
    private fun stopSinglePlayer() {
        if (null != singlePlayer && singlePlayer!!.isPlaying) {
            singlePlayer?.pause()
        }
    }

    /**
     * Sends the stored device token and its type through ChangeTokenTask, using empty strings when
     * they are unset; the response is not used.
     */
    open fun startChangeToken() {

        val iTask = ChangeTokenTask()
        iTask.addParams("deviceToken", SystemDefaults.getInstance().getValue("deviceToken", ""))
        iTask.addParams("tokenType", SystemDefaults.getInstance().getValue("deviceTokenType", ""))
        HttpTool.start(iTask, object : Response<Any> {
            override fun onWillComplete(i: Int) {
            }
        })
    }

    /**
     * Tries the app notification settings, supplying both the newer package extra and the older
     * app_package and app_uid extras. If startActivity throws, it falls back to this package's app
     * details settings page.
     */
    private fun toNotifyPage() {
        try {
            val intent = Intent()
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
            intent.putExtra("android.intent.extra.CHANNEL_ID", applicationInfo.uid)
            intent.putExtra("app_package", packageName)
            intent.putExtra("app_uid", applicationInfo.uid)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            // 打开应用详情设置页
            val intent = Intent()
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            intent.data = Uri.fromParts("package", packageName, null)
            startActivity(intent)
        }
    }

    /**
     * The close icon only dismisses the dialog; the start button opens notification settings and
     * then dismisses the dialog.
     */
    fun notiDialog() {
        val dialog = SuperDialog.Builder(this).build(R.layout.dialog_notifiaction_layout, false, true)
        dialog.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dialog.dismiss()
        }
        dialog.findViewById<TextView>(R.id.txt_start_notif).setOnClickListener {
            toNotifyPage()
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Checks at most 30 entries from getRunningServices and returns true at the first one whose
     * class name equals className; an empty list gives false.
     */
    private fun isServiceRunning(mContext: Context, className: String): Boolean {
        val activityManager = mContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningServices = activityManager.getRunningServices(30)
        if (runningServices.isEmpty()) {
            return false
        }
        var isRunning = false
        for (element in runningServices) {
            if (element.service.className == className) {
                isRunning = true
                break
            }
        }
        return isRunning
    }

    private var mUpdateFailureDialog: UpdateFailureDialog? = null
    private var mProgressBar: ProgressBar? = null
    private var mMessageView: AppCompatTextView? = null
    private var mProgressBarParent: RelativeLayout? = null
    private var mOkBtn: AppCompatTextView? = null

    /**
     * For isForce 1, the cancel button is hidden and OK shows the progress bar and disables
     * itself, so the download runs inside the dialog. Otherwise OK dismisses the dialog and
     * downloads with mProgressBar, which is null unless a forced dialog set it earlier.
     */
    @SuppressLint("SetTextI18n")
    fun showVersionDialog(mBean: CheckVersionBean) {
        val mDialog = AlertDialog.Builder(this, R.style.BaseDialog)
        val rootView = LayoutInflater.from(this).inflate(R.layout.activity_new_version, null)
        mDialog.setView(rootView)

        rootView.findViewById<TextView>(R.id.tv_new_version).text = "v${mBean.version}"
        mMessageView = rootView.findViewById(R.id.tv_msg)
        mMessageView?.text = mBean.message
        val mCancleBtn = rootView.findViewById<AppCompatTextView>(R.id.btn_cancel)
        mOkBtn = rootView.findViewById<AppCompatTextView>(R.id.btn_ok)
        if (mBean.isForce == 1) {
            mCancleBtn.visibility = View.GONE
        }
        mCancleBtn.setOnClickListener {
            mVersionDialog?.dismiss()
        }
        mOkBtn?.setOnClickListener {
            // 更新
            if (mBean.isForce == 1) {
                // 强制更新的，执行显示进度条操作
                if (mProgressBar == null) mProgressBar = rootView.findViewById(R.id.down_process)
                // The bar and its container are looked up once and cached in fields, so a retry
                // reuses the same views.
                if (mProgressBarParent == null) mProgressBarParent = rootView.findViewById(R.id.rl_progress)
                mProgressBarParent?.visibility = View.VISIBLE
                mOkBtn?.background = ResourceUtil.getDrawable(R.drawable.selector_page_new_version_no)
                mOkBtn?.setTextColor(ResourceUtil.getColor(R.color.color_303030_70))
                mOkBtn?.isEnabled = false
                mOkBtn?.isClickable = false
            } else {
                mVersionDialog?.dismiss()
            }
            startDownLoading(mBean, mProgressBar)
        }
        mVersionDialog = mDialog.create()
        // Touching outside never closes the dialog; back cancels it only for non-forced updates.
        mVersionDialog!!.setCanceledOnTouchOutside(false)
        mVersionDialog!!.setCancelable(mBean.isForce != 1)
        mVersionDialog!!.show()
    }

    /**
     * 下载重试次数
     */
    private var mRetryCount = 0

    /**
     * Accepts the late id only when getImei recorded result 1008614 and the id is non-empty, not
     * "null" and longer than ten characters. It then stores the id and reports status 0, as
     * saveImei does.
     */
    private fun delayDealId(oaid: String?) {
        if (mOIdResult == 1008614 && !oaid.isNullOrEmpty() && oaid != "null" && oaid.length > 10) {
            DeviceBean.getInstance().imei = oaid
            loginViewModel?.reportStatus(0)
            Log.d("OdHelper", "delayDealId  imei is ---------  -   ${DeviceBean.getInstance().imei}")
        }
    }

    /**
     * Does nothing for a null bean or a blank downloadUrl. The file name is the text after the
     * last '/', so a/b/v2.apk is saved as v2.apk in the app's external "apk" directory. A URL with
     * no '/' gives index 0, and the whole URL becomes the name.
     */
    fun startDownLoading(mBean: CheckVersionBean?, progressBar: ProgressBar?) {
        // 开始下载 开始
        if (mBean != null && !TextUtils.isEmpty(mBean.downloadUrl)) {
            // 获取文件名字
            val lastI = mBean.downloadUrl.lastIndexOf('/') + 1
            val url = mBean.downloadUrl.substring(lastI)
            val apkFile = File(getExternalFilesDir("apk"), url)
            val task = OssDownloadTask(mBean.downloadUrl, apkFile)
            // The subscription is held in disposables, and results are handled on the main thread.
            // Only data().result 1 stores the path and launches the installer. Errors only print a
            // stack trace; the failure UI comes from DownloadProgressListener.onFailure.
            disposables.add(HttpTool.just(null, task, DownloadProgressListener(this, progressBar, mBean))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { result ->
                        if (result.data().result == 1) {
                            mBean.apkPath = result.data().data.path
                            installNormal(mActivity, mBean)
                        }
                    },
                    { t ->
                        t.printStackTrace()
                    }))
        }
    }

    /**
     * Sets the given action on an intent, converts it with
     * VideoChatSwActivity.createExplicitIntent and stops the matching service.
     */
    private fun stopService(action: String) {
        val intent = Intent()
        intent.action = action
        stopService(Intent(VideoChatSwActivity.createExplicitIntent(this@BaseMainActivity, intent)))
    }

    /**
     * Posts a new IM_TYPE_MESSAGE LiveDataEntity carrying the packet to each named channel, with a
     * separate entity for each channel.
     */
    private fun sendBroadCast(packageBean: PacketResponseBean<JsonElement>?, vararg clazz: String) {
        for (name in clazz) {
            val item = LiveDataEntity()
            item.setType(IM_TYPE_MESSAGE)
            item.setData(packageBean)
            LiveDataBus.getInstance().with(name, LiveDataEntity::class.java).value = item
        }
    }

    private fun installNormal(activity: Activity, bean: CheckVersionBean) {
        val i = Intent(Intent.ACTION_VIEW)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判断版本大于等于7.0
            //这里使我们之前下载的最新版本apk
            val file = File(bean.apkPath)
            //这里可以通过FIleProvider转一个content://URI内容过去
            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            val packageUri = FileProvider.getUriForFile(activity, "${activity.packageName}.file.provider", file)
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            i.setDataAndType(packageUri, "application/vnd.android.package-archive")
        } else {
            i.setDataAndType(Uri.fromFile(File(bean.apkPath)), "application/vnd.android.package-archive")
            //参数一：打开哪个文件的Uri
            // 参数二：以什么类型来打开
        }
        activity.startActivity(i)
    }

    /**
     * onStart sets the bar maximum to the total and onProgressChanged sets the current value, both
     * converted with toInt; a null bar skips both.
     */
    class DownloadProgressListener(val bActivity: BaseMainActivity,
                                   val bar: ProgressBar?,
                                   val bean: CheckVersionBean) : OnProgressListener {
        override fun onFailure(s: String?) {
            // Failure handling shows dialogs or toasts, so it is posted through runOnUiThread.
            bActivity.runOnUiThread(DownloadFailureRunnable(this))
        }

        override fun onFinish() {
            LogUtil.e("somao--", "  下载OK")
        }

        override fun onProgressChanged(progress: Long) {
            bar?.progress = progress.toInt()
        }

        override fun onStart(total: Long) {
            bar?.max = total.toInt()
        }

        /**
         * Forced updates open the retry dialog; other updates only show a failure toast, and only
         * when an application context is available.
         */
        class DownloadFailureRunnable(val outer: DownloadProgressListener) : Runnable {
            override fun run() {
                if (outer.bean.isForce == 1) {
                    outer.bActivity.showUpdateFailureDialog(outer.bean, outer.bar)
                } else {
                    val application = AppContext.getApplication()
                    if (application != null) {
                        ToastUtils.show(application, "应用更新失败")
                    }
                }
            }
        }
    }

    /**
     * Below two retries the text offers retry; at two or more it shows the over-time text with a
     * confirm button. The dialog is created once and later reused with new text if it is not
     * already showing. Retry increments mRetryCount and downloads again with the bean and bar from
     * the first call. Trace: failures one and two retry (count 0→1→2), and failure three's button
     * dismisses both dialogs and calls exitProcess(0).
     */
    private fun showUpdateFailureDialog(bean: CheckVersionBean?, progressBar: ProgressBar?) {
        val mTitle = ResourceUtil.getString(if (mRetryCount >= 2) {
            R.string.str_update_failure_content_over_time
        } else {
            R.string.str_update_failure_content
        }, "")
        val mButton = ResourceUtil.getString(if (mRetryCount >= 2) {
            R.string.str_sure
        } else {
            R.string.str_retry
        }, "")
        if (mUpdateFailureDialog == null) {
            mUpdateFailureDialog = DialogHelper.showUpdateFailureDialog(this, mTitle, mButton) {
                if (mRetryCount >= 2) {
                    mUpdateFailureDialog!!.dismiss()
                    mVersionDialog?.dismiss()
                    exitProcess(0)
                } else {
                    mRetryCount++
                    mUpdateFailureDialog!!.dismiss()
                    startDownLoading(bean, progressBar)
                }
            }
        } else if (!mUpdateFailureDialog!!.isShowing) {
            mUpdateFailureDialog!!.setContent(mTitle, mButton)
            mUpdateFailureDialog!!.show()
        }
    }

    /**
     * On success, parses the response into AnalysisUtil and records the query as its version;
     * failures are ignored.
     */
    class AnalysisCallback(val query: String) : RequestCallback {

        override fun onSuccess(msg: String, i: Int) {
            AnalysisUtil.get().initJson(msg)
            AnalysisUtil.get().putVersion(query)
        }

        override fun onFailure(msg: String, i: Int) {

        }

    }

    /**
     * Type codes set on LiveDataEntity and ImEvent: IM_TYPE_MESSAGE for forwarded packets and
     * chat, IM_TYPE_HOLD for hang-ups, and IM_TYPE_VOICE for messageTyp "33".
     * LOG_CODE_REQUEST_FAIL tags the log entry written when a video call is hung up.
     */
    companion object {

        const val IM_TYPE_MESSAGE = 291 // 收到信息
        const val IM_TYPE_HOLD = 292 // 挂断
        const val IM_TYPE_ROOM = 293
        const val IM_TYPE_ANSWER = 294
        const val IM_TYPE_VOICE = 295
        const val LOG_CODE_REQUEST_FAIL = 1001
        const val messageKey: String = "key_im_message"
    }

}
