/*
 * Runs the waiting room for a scheduled voice or video consultation: it loads the order's wait
 * info, shows both parties, counts down to the start time and trades room-presence messages with
 * the peer over IM. Control starts in loadData, whose wait-info result reaches MyObserver;
 * MyObserver fills the screen, sends "intoRoom", starts the countdown and asks for the permissions
 * the service type needs. Once the countdown has hit zero, checkTimeOrOnLine sends "through"; a
 * "through" upload result from sendMessageHelper makes the view model request a call token. The
 * throughTokenData observer, or an incoming "through" IM message, stores the token in
 * DisplayConfig and opens the voice or video call screen. serviceType, targetOnLine and startDown
 * are shared by these paths, and finishPage and onDestroy both detach the socket, phone, EventBus
 * and LiveData listeners.
 */
package com.zendemex.doctor.ui.audiovideo

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.aliyun.player.alivcplayerexpand.util.ToastUtils
import com.dubmic.basic.gson.GsonUtil
import com.dubmic.basic.http.HttpTool
import com.dubmic.basic.http.Response
import com.dubmic.basic.log.Log
import com.dubmic.basic.view.UIToast
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.zendemex.base.BaseApplication
import com.zendemex.base.network.ApiTask
import com.zendemex.base.livedata.ActivityStack
import com.zendemex.base.comm.entity.LiveDataEntity
import com.zendemex.base.dao.CurrentData
import com.zendemex.base.event.EventBusHelper as EventBusManager
import zendemex.base.model.AppConstants
import com.zendemex.base.net.NetWorkState
import com.zendemex.base.util.ActivityUtil
import app.consult.prefs.ChatPrefs
import app.consult.prefs.DisplayConfig
import app.consult.prefs.LogUtil
import app.consult.prefs.PermissionUtils
import com.zendemex.base.widgets.TopNavigationWidgets
import com.zendemex.doctor.R
import com.zendemex.doctor.base.IActivity
import com.zendemex.doctor.bean.ConsultWaitEntity
import com.zendemex.doctor.bean.EventBusBean
import com.zendemex.doctor.bean.ImCustomBean
import com.zendemex.doctor.bean.UploadBean
import com.zendemex.doctor.bean.User
import com.zendemex.doctor.bean.event.CloseWaitEvent
import app.consult.dialog.PatientDeleteDialog
import com.zendemex.doctor.dialog.VideoSimpleAlertDialog
import com.zendemex.doctor.dialog.helper.DialogHelper
import com.zendemex.doctor.handler.GlobalHandler
import com.zendemex.doctor.im.PacketResponseBean
import app.image.UploadListener as ImageUploadListener
import app.card.factory.ActivityTaskManager
import com.zendemex.doctor.ui.base.BaseMainActivity
import com.zendemex.doctor.utils.RxTimer
import app.card.factory.TimeUtil
import app.card.factory.VideoLogUtils
import app.callback.SocketCallback
import com.zendemex.doctor.web.listener.CallStateListener as MyPhoneStateListener
import com.zendemex.doctor.web.listener.CallStateListener.Callback as PhoneCallback
import app.callback.ImSocketHolder as WebSocketReceiverManager
import com.zendemex.doctor.widget.UserHeadWidget
import com.zendemex.im.entity.ChatCommentBean
import com.zendemex.im.entity.MessageExtBean
import app.im.send.SendMessageHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Locale

/**
 * Also acts as the observer for LiveDataEntity items published under this class's name (see
 * onSetListener), so incoming IM packets arrive in onChanged(LiveDataEntity).
 */
class ConsultWaitActivity : IActivity(), Observer<LiveDataEntity> {
    /**
     * Assigned in onCreate before super.onCreate, so it exists before any base-class setup runs;
     * reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mViewModel: VideoVoiceViewModel
    /**
     * Created once in initViewModelAction and kept so that finishPage can remove the same instance
     * from waitData.
     */
    private var mObserver: MyObserver? = null
    /**
     * Peer user id taken from the wait info; until that first arrives it is null, so call messages
     * sent earlier (for example on back press) carry a null target.
     */
    private var targetId: String? = null
    /**
     * Overwritten from the "businessId" extra; sent with every wait-info request.
     */
    private var businessId = 1000007
    /**
     * Value 1 selects the orderReport path and is handed to both call screens.
     */
    private var businessType = 1
    private var targetUser: User? = null
    /**
     * Filled from the doctor field of the wait info and shown in the first head slot; its fields
     * also form the user part of the assistant message.
     */
    private var leftUser: User? = null
    /**
     * Remaining service duration from the wait info, handed to the call screens.
     */
    private var surplusDuration = 0L
    /**
     * When 1, each wait-info load reports type 1 and the 30th countdown tick reports type 2.
     */
    private var ifAllowEnter = 0
    private var sendMessageHelper = SendMessageHelper.getInstance()
    /**
     * Set only when the order id is usable and READ_PHONE_STATE needs no request; both teardown
     * paths reset its listener.
     */
    private var mTelephonyManager: TelephonyManager? = null
    private var mPhoneStateListener: MyPhoneStateListener? = null
    /**
     * Replaced by ChatPrefs.roleType in onInitData; 5 blanks the title texts in onInitView and 0
     * disables orderReport.
     */
    private var roleType: Int = 5
    /**
     * Read from the "orderId" extra; the checks around logging treat both empty and the literal
     * text "null" as no order.
     */
    private var orderId: String? = null

    companion object {
        /**
         * Matched in onRequestPermissionsResult; results for other codes are ignored.
         */
        const val REQUEST_PERMISSIONS_CODE = 0x0016

        /**
         * Every extra is put as a String; getSelfArguments turns them back into Ints, so a
         * non-numeric businessId or businessType makes that parse throw NumberFormatException.
         */
        fun start(context: Activity, orderId: String, businessId: String, businessType: String) {
            val intent = Intent(context, ConsultWaitActivity::class.java)
            intent.putExtra("orderId", orderId)
            intent.putExtra("businessId", businessId)
            intent.putExtra("businessType", businessType)
            context.startActivity(intent)
        }
    }

    /**
     * Each call passes the field's current value as the default and converts the result through
     * toString().toInt(); for example, an extra "2" gives businessType 2.
     */
    override fun getSelfArguments() {
        super.getSelfArguments()
        businessId = getParameters("businessId", businessId.toInt()).toString().toInt()
        businessType = getParameters("businessType", businessType.toInt()).toString().toInt()
        // Uses an empty default, which loadData treats as no order and closes the page.
        orderId = getParameters("orderId", "").toString()

    }

    /**
     * Tells the peer the doctor left before the normal back handling finishes the activity.
     */
    override fun onBackPressed() {
        sendCallMessage("leaveRoom")
        super.onBackPressed()
    }

    /**
     * Any CloseWaitEvent posted on the bus closes the page through the same teardown as the back
     * button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCloseEvent(eventBusBean: CloseWaitEvent) {
        finishPage()
    }

    /**
     * The view model must exist before super.onCreate, since later setup observes its LiveData.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        mViewModel = ViewModelProvider(this).get(VideoVoiceViewModel::class.java)
        super.onCreate(savedInstanceState)
    }


    /**
     * Repeats the detaching done in finishPage, so teardown still happens when the activity dies
     * without finishPage; it also cancels the countdown and unhooks the upload listener set in
     * onInitView.
     */
    override fun onDestroy() {
        WebSocketReceiverManager.getInstance().socket?.removeListener(ConsultWaitActivity::class.java.simpleName)

        mAlertDialog?.dismiss()
        mAlertDialog = null
        // Reading handlerLazy.value creates the handler if it was never used, then clears every
        // pending post, including the delayed one from the failure dialog.
        handlerLazy.value.removeCallbacksAndMessages(null)
        EventBusManager.getInstance().unregister(this)
        mTelephonyManager?.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE)
        super.onDestroy()
        countdownTimer?.cancel()
        sendMessageHelper.unListener(onUploadListener)
    }

    override fun onInitData(): Boolean {
        // onInitView and orderReport branch on this value.
        roleType = ChatPrefs.roleType
        return true
    }

    override fun onInitView() {
        super.onInitView()
        // Role 5 clears the top-bar title and time hint and shows its own tip text.
        if (roleType == 5) {
            findViewById<TopNavigationWidgets>(R.id.top_bar).setTitle("")
            findViewById<TextView>(R.id.txt_titme_hit).text = ""
            findViewById<TextView>(R.id.tv_tips).text = "来访会准时进入问诊室并开始计算时间"
        }

        // Copied into a local val so the null and empty checks smart-cast; the field is a mutable
        // var.
        val mOrderId = orderId
        if (!mOrderId.isNullOrEmpty() && mOrderId != "null") {
            val currentTimeMillis = System.currentTimeMillis()
            VideoLogUtils.saveToLocal(
                mOrderId, TimeUtil.formatTime(
                    currentTimeMillis,
                    13
                ) + "" + mOrderId
            )

            // needsRequest returns true when the permission is still missing, so the call-state
            // listener is set up only when READ_PHONE_STATE is already granted; no request is made
            // for it here.
            val res = PermissionUtils.needsRequest(
                this@ConsultWaitActivity,
                Manifest.permission.READ_PHONE_STATE
            )
            if (!res) {
                mTelephonyManager = getSystemService(TELEPHONY_SERVICE) as TelephonyManager
                mPhoneStateListener = MyPhoneStateListener(this, mOrderId,
                    object : PhoneCallback {
                        override fun onCallState(state: Int) {
                            // State 2 from the listener callback tells the peer "unnormalHold" and
                            // closes the waiting room.
                            if (state == 2) {
                                sendCallMessage("unnormalHold")
                                finishPage()
                            }
                        }
                    })
                // Registers with event mask 0x20; the teardown paths undo this with LISTEN_NONE.
                mPhoneStateListener?.let { mTelephonyManager?.listen(it, 0x00000020) }
            }
        }

        // Created here; checkTimeOrOnLine reaches it through ?., so nothing is scheduled while it
        // is still null.
        countdownTimer = RxTimer()
        // The top-bar back button sends "leaveRoom" like the system back key, but closes through
        // finishPage, so the listeners are detached before finish.
        findViewById<TopNavigationWidgets>(R.id.top_bar)
            .getBackButton()
            .setOnClickListener {
                sendCallMessage("leaveRoom")
                finishPage()
            }

        // 注册回调
        WebSocketReceiverManager.getInstance().socket?.addListener(
            ConsultWaitActivity::class.java.simpleName,
            object : SocketCallback {

                // Every raw socket message is appended to the order's local log when the order id
                // is usable.
                override fun onMessage(msg: String) {
                    if (!orderId.isNullOrEmpty() && orderId != "null") {
                        VideoLogUtils.saveToLocal(
                            orderId!!, TimeUtil.formatTime(
                                System.currentTimeMillis(),
                                13
                            ) + "" + msg
                        )

                    }
                }

                // Logs only a timestamp for the order when the socket reports completion.
                override fun onDone() {
                    if (!orderId.isNullOrEmpty() && orderId != "null") {
                        VideoLogUtils.saveToLocal(
                            orderId!!,
                            TimeUtil.formatTime(
                                System.currentTimeMillis(),
                                13
                            ) + ""
                        )
                    }
                }

                // An empty payload makes the page announce "intoRoom" again, so the peer learns
                // the doctor is still waiting.
                override fun onMessage2(bytes: String?) {
                    if (bytes == "") {
                        if (!orderId.isNullOrEmpty() && orderId != "null") {
                            VideoLogUtils.saveToLocal(
                                orderId!!, TimeUtil.formatTime(
                                    System.currentTimeMillis(),
                                    13
                                ) + "" + orderId
                            )
                        }

                        sendCallMessage("intoRoom")
                    }
                }

            }
        )

        // Paired with unListener in onDestroy; the listener turns "through" upload results into
        // token requests.
        sendMessageHelper.setListener(onUploadListener)
    }


    /**
     * Re-checks permissions through PermissionUtils instead of reading grantResults, and always
     * clears mRequestPermission for this code.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            REQUEST_PERMISSIONS_CODE -> {
                Log.d("mylog", "")
                mRequestPermission = false
                // serviceType 1 is the voice service and needs only audio and storage; every other
                // value takes the video path.
                if (serviceType == 1) {
                    //语音服务
                    if (PermissionUtils.needsRequest(this, mVoicePermissions)) {
                        // Only a missing RECORD_AUDIO is written to the order log; the toast below
                        // still shows whenever any voice permission is missing.
                        val isMissNeedAudio = PermissionUtils.needsRequest(
                            this,
                            Manifest.permission.RECORD_AUDIO
                        )
                        val mOrderId = orderId
                        if (!mOrderId.isNullOrEmpty() && mOrderId != "null" && isMissNeedAudio) {
                            val currentTimeMillis = System.currentTimeMillis()
                            VideoLogUtils.saveToLocal(
                                mOrderId, TimeUtil.formatTime(
                                    currentTimeMillis,
                                    13
                                ) + "" + mOrderId
                            )
                        }

                        ToastUtils.show(BaseApplication.instance, "缺少必要权限,请退出重进")
                    } else goToVoice()   //语音
                } else {
                    // Video needs audio, camera and storage; when all are granted the video call
                    // screen opens directly.
                    if (PermissionUtils.needsRequest(this, mPermissions)) {
                        val isMissNeedAudio = PermissionUtils.needsRequest(
                            this,
                            Manifest.permission.RECORD_AUDIO
                        )
                        val isMissNeedCamera = PermissionUtils.needsRequest(
                            this,
                            Manifest.permission.CAMERA
                        )
                        val mOrderId = orderId
                        if (!mOrderId.isNullOrEmpty() && mOrderId != "null") {
                            // Missing audio and missing camera each add their own log entry, so
                            // both missing gives two entries.
                            if (isMissNeedAudio) {
                                val currentTimeMillis = System.currentTimeMillis()
                                VideoLogUtils.saveToLocal(
                                    mOrderId, TimeUtil.formatTime(
                                        currentTimeMillis,
                                        13
                                    ) + "" + mOrderId
                                )
                            }

                            if (isMissNeedCamera) {
                                val currentTimeMillis = System.currentTimeMillis()
                                VideoLogUtils.saveToLocal(
                                    mOrderId, TimeUtil.formatTime(
                                        currentTimeMillis,
                                        13
                                    ) + "" + mOrderId
                                )
                            }
                        }

                        ToastUtils.show(BaseApplication.instance, "缺少必要权限,请退出重进")
                    } else goToVideo()  //视频
                }
            }
        }
    }

    /**
     * Observing with this activity as owner ties delivery to its lifecycle; the key is the full
     * class name.
     */
    override fun onSetListener() {
        super.onSetListener()
        ActivityStack.getInstance().with(ConsultWaitActivity::class.java.name, LiveDataEntity::class.java)
            .observe(this, this)
    }


    /**
     * Registered on each start; both teardown paths unregister it.
     */
    override fun onStart() {
        super.onStart()
        EventBusManager.getInstance().register(this)
    }

    /**
     * Type 10015 is posted by this screen when a call token arrives; the wait info is reloaded
     * with mFirst false, so an already elapsed countdown is not answered with another "through".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSuccess(eventBusBean: EventBusBean) {
        if (eventBusBean.type == 10015) {

            mFirst = false
            mViewModel.requestWaitInfo(
                hashMapOf(
                    "orderId" to orderId!!,
                    "businessId" to businessId.toString()
                )
            )
        }
    }

    /**
     * A null or empty order id closes the page at once; otherwise mFirst marks this as the first
     * load, so a start time already past sends "through" straight away.
     */
    override fun loadData() {
        if (orderId.isNullOrEmpty()) {
            finishPage()
            return
        } else mFirst = true
        mViewModel.requestWaitInfo(hashMapOf("orderId" to orderId!!, "businessId" to businessId.toString()))

    }

    /**
     * Detaches EventBus, socket, phone and waitData listeners before finish, so no message or data
     * update reaches the page while it closes.
     */
    private fun finishPage() {
        val mOrderId = orderId
        if (!mOrderId.isNullOrEmpty() && mOrderId != "null") {
            val currentTimeMillis = System.currentTimeMillis()
            VideoLogUtils.saveToLocal(
                mOrderId, TimeUtil.formatTime(
                    currentTimeMillis,
                    13
                ) + "" + mOrderId
            )
        }

        EventBusManager.getInstance().unregister(this)
        WebSocketReceiverManager.getInstance().socket?.removeListener(ConsultWaitActivity::class.java.simpleName)
        mTelephonyManager?.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE)
        mObserver?.apply { mViewModel.waitData.removeObserver(this) }
        finish()
    }

    /**
     * Fetches the assistant binding and, on success, sends that account a private message about an
     * offline patient; a null body or a failed request sends nothing.
     */
    private fun getAssistantId() {

        val task =
            ApiTask<ImCustomBean>("/im/custom/getImCustom", object : TypeToken<ImCustomBean>() {}.type)
        disposables.add(HttpTool.start(task, object :
            Response<ImCustomBean> {
            override fun onSuccess(bean: ImCustomBean?) {
                if (bean != null) {
                    val msg = ChatCommentBean()
                    // Uses memberBean.id here, while sendCallMessage uses displayId as the sender.
                    msg.fromId = CurrentData.user().memberBean.id
                    msg.targetId = bean.bindId
                    msg.type = AppConstants.stateUnknown.toString()
                    msg.messageTyp = "0"
                    val tag = if (serviceType == 1) "" else ""
                    msg.userBean =
                        ChatCommentBean.UserBean(
                            leftUser?.getUserId(),
                            leftUser?.getName(),
                            leftUser?.getAvatar()
                        )
                    msg.extBean = MessageExtBean()
                    // The text is built from the patient name, the start time shown in txtTime and
                    // the tag; a null name is formatted as "null" by String.format.
                    msg.extBean.setContent(
                        String.format(
                            Locale.CHINA,
                            "%s预约了我%s的%s，用户现在不在线，帮我联系下用户吧！",
                            targetUser?.getName(),
                            findViewById<TextView>(R.id.txtTime).text.toString(),
                            tag
                        )
                    )

                    sendMessageHelper.revertPrivateMessage(
                        msg, if (roleType == 5) {
                            ""
                        } else {
                            ""
                        }, AppConstants.stateUnknown.toString()
                    )
                }
            }

            override fun onFailure(code: Int, e: String?) {
            }

        }))
    }

    /**
     * Returns early when the video call screen is already on top, so repeated "through" signals do
     * not stack several call screens.
     */
    private fun goToVideo() {
        if (ActivityTaskManager.getInstance().getTopActivity() is VideoChatSwActivity) return
        VideoChatSwActivity.start(
            mActivity,
            surplusDuration,
            targetId,
            orderId,
            isUpReport,
            businessType.toInt()
        )
    }

    /**
     * Same guard for the voice screen, which also gets the patient's avatar and name.
     */
    private fun goToVoice() {
        if (ActivityTaskManager.getInstance().getTopActivity() is VoiceChatSwActivity) return
        VoiceChatSwActivity.startVoiceChatForReport(
            mActivity,
            targetId, orderId, "1", surplusDuration, targetUser?.getAvatar(),
            targetUser?.getName(), isUpReport, businessType
        )
    }

    /**
     * Sends "through" only after startDown is set; it is called when the countdown ends and when
     * the peer enters, so the call starts on whichever of the two comes later.
     */
    private fun checkTimeOrOnLine() {
        if (startDown) {
            sendCallMessage("through")
        }
    }

    /**
     * Takes the time in seconds; for time 5 the first action shows feedback on its 5th call
     * (remaining 5 to 0) and the second action sets startDown and sends "through" on its 5th call,
     * when elapsedTicks equals 5.
     */
    private fun checkTimeOrOnLine(time: Long, isFirst: Boolean) {
        // reloaded wait info brings a new remaining time: the earlier countdown and its ticks end
        countdownTimer?.cancel()
        elapsedTicks = 0L
        // A start time already due skips the timer; "through" is sent only on the first load,
        // while reloads just set startDown.
        if (time <= 0L) {
            showFeedbackUI()
            startDown = true
            if (isFirst) {
                Log.d("mylog", "231 checkTimeOrOnLine")
                checkTimeOrOnLine()
            }
            return
        }
        // 剩余秒数归零时显示反馈入口
        var remaining = time
        countdownTimer?.interval(time, object : RxTimer.RxAction {
            override fun onAction(number: Long) {
                // Later calls push remaining below zero and call showFeedbackUI again; the second
                // action sends "through" only on the call where elapsedTicks equals time.
                if (--remaining <= 0L) {
                    showFeedbackUI()
                }
            }
        })
        var tickCount = 0
        countdownTimer?.interval(time, object : RxTimer.RxAction {
            override fun onAction(number: Long) {
                elapsedTicks += 1L
                if (time == elapsedTicks) {
                    startDown = true
                    Log.d("mylog", "249 checkTimeOrOnLine")
                    checkTimeOrOnLine()
                }
                // tickCount keeps counting past 30, so type 2 is reported once per countdown and
                // only when entry is allowed.
                if (ifAllowEnter == 1 && ++tickCount == 30) {
                    orderReport(2)
                }
            }
        })
        // The timer's disposable joins the same disposables container that getAssistantId uses.
        disposables.add(countdownTimer?.disposable)
    }

    /**
     * True only for the load started by loadData; the reload triggered by event 10015 clears it.
     */
    private var mFirst = false
    /**
     * Set when the system permission dialog is requested in MyObserver and cleared when its result
     * arrives.
     */
    private var mRequestPermission = false
    private var count = 0
    /**
     * Built once on first use and then shown again on later calls.
     */
    private var mDeletePatientDialog: PatientDeleteDialog? = null

    /**
     * The confirm button resets count and runs block; the cancel button dismisses and posts an
     * empty action 500 ms later on handlerLazy.
     */
    private fun showWsFailureDialog(block: () -> Unit) {
        if (mDeletePatientDialog == null) {
            mDeletePatientDialog = DialogHelper.showDeletePatientDialog(
                this,
                PatientDeleteDialog.DeleteDialogBean("", "", ""),
                {
                    mDeletePatientDialog!!.dismiss()
                    count = 0
                    block()
                },
                {
                    mDeletePatientDialog!!.dismiss()
                    handlerLazy.value.postDelayed({ }, 500L)
                },
                true
            )
        } else {
            if (!mDeletePatientDialog!!.isShowing) {
                mDeletePatientDialog!!.show()
            }
        }
    }

    var countdownTimer: RxTimer? = null
    /**
     * Builds the dialog only once, and later calls do not reshow it; when it is dismissed, the
     * page closes if the permissions for the current serviceType are still missing.
     */
    private fun showAlertDialog() {
        if (mAlertDialog == null) {
            mAlertDialog = DialogHelper.showVideoSimpleAlertDialog(
                this,
                "缺少录音、相机等必要权限无法正常进行咨询，请授予权限后重新进入",
                null, null, true
            )
            mAlertDialog!!.setOnDismissListener {

                if (serviceType == 1) {
                    if (PermissionUtils.needsRequest(this, mVoicePermissions)) {
                        finishPage()
                    }
                } else {
                    if (PermissionUtils.needsRequest(this, mPermissions)) {
                        finishPage()
                    }
                }


            }
        }
    }

    /**
     * The feedback entry appears only while the peer is offline; its click handler is set again on
     * each call.
     */
    private fun showFeedbackUI() {
        if (!targetOnLine) {
            val llFeedback = findViewById<LinearLayout>(R.id.ll_feedback)
            llFeedback.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_fast_feedback).setOnClickListener {
                // Clicks are throttled to one every 2 * 60 * 1000 = 120000 ms; lastClickTime
                // starts at 0, so the first click always goes through and a second one 119 s later
                // only shows the toast.
                if (System.currentTimeMillis() - lastClickTime < 2 * 60 * 1000) {
                    UIToast.show(mActivity, "")
                } else {
                    lastClickTime = System.currentTimeMillis()
                    getAssistantId()
                }
            }
        }
    }

    override fun initView() {
        ActivityUtil.setup(this)
    }

    /**
     * Reuses one MyObserver, so finishPage can remove exactly what was added here.
     */
    override fun initViewModelAction() {
        if (mObserver == null) {
            mObserver = MyObserver()
        }
        mViewModel.waitData.observe(this, mObserver!!)
        // The text "dismiss-dialog" closes the loading view; any other value is shown as loading
        // text.
        mViewModel.uiChange.showDialog.observe(this, {
            if ("dismiss-dialog" == it) {
                dismissSimpleLoading()
            } else {
                showLoading(it)
            }
        })

        mViewModel.uiChange.dismissDialog.observe(this, {
            dismissSimpleLoading()
        })

        // A non-null token hides the peer head, posts 10015 to reload the wait info, stores the
        // token in the DisplayConfig singleton and opens the call screen if permissions allow.
        mViewModel.throughTokenData.observe(this, {
            if (it != null) {
                findViewById<UserHeadWidget>(R.id.userHeadWidget2).visibility = View.GONE
                EventBus.getDefault().post(EventBusBean(10015))

                val info = DisplayConfig.getInstance()
                info.token = (it.token)
                info.uid = (it.uid)
                info.roomId = (it.roomId)
                info.orderId = (orderId)
                if (serviceType == 1) {
                    if (!PermissionUtils.needsRequest(this, mVoicePermissions)) {
                        goToVoice()
                    }
                } else {
                    if (!PermissionUtils.needsRequest(this, mPermissions)) {
                        goToVideo()
                    }
                }

                val mOrderId = orderId
                if (!mOrderId.isNullOrEmpty() && mOrderId != "null") {
                    val currentTimeMillis = System.currentTimeMillis()
                    VideoLogUtils.saveToLocal(
                        mOrderId, TimeUtil.formatTime(
                            currentTimeMillis,
                            13
                        ) + "" + Gson().toJson(it) + "" + mOrderId
                    )
                }

            } else {
                // The counter is never reset in this code, so across the screen's life a null
                // token is retried at most three times: failures 1 to 3 retry, and the 4th only
                // logs.
                wsFailureCount++
                if (wsFailureCount < 4) {
                    LogUtil.e("", "temp 11 失败" + wsFailureCount + " ")
                    mViewModel.requestThroughToken(hashMapOf("orderId" to orderId!!, "roleType" to ChatPrefs.roleType.toString()))
                } else {
                    LogUtil.e("", "" + wsFailureCount + " ")
                    val mOrderId = orderId
                    if (!mOrderId.isNullOrEmpty() && mOrderId != "null") {
                        val currentTimeMillis = System.currentTimeMillis()
                        VideoLogUtils.saveToLocal(
                            mOrderId, TimeUtil.formatTime(
                                currentTimeMillis,
                                13
                            ) + "" + mOrderId
                        )
                    }
                }
            }
        })
    }


    /**
     * Each emission refreshes both parties, copies the service fields, announces "intoRoom",
     * restarts the countdown and asks for any missing permissions, so a reload goes through every
     * step again.
     */
    inner class MyObserver : Observer<ConsultWaitEntity> {
        override fun onChanged(t: ConsultWaitEntity?) {
            // Null wait data leaves the screen and the countdown untouched.
            if (t == null) return
            leftUser = t.doctor
            targetUser = t.user
            findViewById<SimpleDraweeView>(R.id.svHead1).setImageURI(leftUser?.getAvatar())
            findViewById<TextView>(R.id.txtName1).text = leftUser?.getName()
            findViewById<SimpleDraweeView>(R.id.svHead2).setImageURI(targetUser?.getAvatar())
            findViewById<TextView>(R.id.txtName2).text = targetUser?.getName()

            targetId = targetUser?.getUserId()
            surplusDuration = t.serviceInfo.surplusDuration
            serviceType = t.serviceInfo.serviceType
            ifAllowEnter = t.serviceInfo.ifAllowEnter
            findViewById<TextView>(R.id.txtTime).text = t.serviceInfo.startTime
            sendCallMessage("intoRoom")

            // Divides times by 1000 with integer division, for example 90500 gives a 90 second
            // countdown.
            checkTimeOrOnLine(t.serviceInfo.times / 1000, mFirst)

            // Marks isUpReport when the report runs, which happens only for businessType 1 and
            // roleType other than 0.
            if (ifAllowEnter == 1) orderReport(1)
            if (serviceType == 1) {
                // Requests only when needed; the result comes back through
                // onRequestPermissionsResult with REQUEST_PERMISSIONS_CODE.
                if (PermissionUtils.needsRequest(this@ConsultWaitActivity, mVoicePermissions)) {
                    //请求音频权限
                    ActivityCompat.requestPermissions(
                        this@ConsultWaitActivity,
                        mVoicePermissions,
                        REQUEST_PERMISSIONS_CODE
                    )
                    mRequestPermission = true
                }
            } else {
                //请求相机和音频权限
                if (PermissionUtils.needsRequest(this@ConsultWaitActivity, mPermissions)) {
                    ActivityCompat.requestPermissions(
                        this@ConsultWaitActivity,
                        mPermissions,
                        REQUEST_PERMISSIONS_CODE
                    )
                    mRequestPermission = true
                }
            }




        }
    }


    /**
     * Handles only IM message packets whose messageTyp parses to 20, the type sendCallMessage
     * uses; IM_TYPE_HOLD closes the page and every other type is ignored.
     */
    override fun onChanged(bean: LiveDataEntity?) {
        if (bean?.type == BaseMainActivity.IM_TYPE_MESSAGE) {
            val o = bean?.data
            // Unchecked cast; any other data type throws ClassCastException here.
            val packet = o as PacketResponseBean<JsonElement>
            val chatBean = GsonUtil.createGson().fromJson(
                packet.data,
                ChatCommentBean::class.java
            )

            // parseInt throws NumberFormatException when messageTyp is null or not numeric.
            if (Integer.parseInt(chatBean.messageTyp) == 20) {
                when (chatBean.extBean.operation) {

                    "through" -> {
                        //  收到对方同意通话消息
                        findViewById<UserHeadWidget>(R.id.userHeadWidget2).visibility = View.GONE
                        EventBus.getDefault().post(EventBusBean(10015))

                        // The peer's token, uid and room come in the message ext data; the whole
                        // message is kept in mChatCommentBean.
                        val extBean = chatBean.extBean.data
                        val info = DisplayConfig.getInstance()
                        info.token = (extBean.token)
                        info.uid = (extBean.uid)
                        info.roomId = (extBean.roomId)
                        info.orderId = (orderId)
                        this.mChatCommentBean = chatBean

                        if (serviceType == 1) {
                            if (!PermissionUtils.needsRequest(this, mVoicePermissions)) {
                                goToVoice()
                            }
                        } else {
                            if (!PermissionUtils.needsRequest(this, mPermissions)) {
                                goToVideo()
                            }
                        }

                        val mOrderId = orderId
                        if (!mOrderId.isNullOrEmpty() && mOrderId != "null") {
                            val currentTimeMillis = System.currentTimeMillis()
                            VideoLogUtils.saveToLocal(
                                mOrderId, TimeUtil.formatTime(
                                    currentTimeMillis,
                                    13
                                ) + "" + Gson().toJson(chatBean) + "" + mOrderId
                            )
                        }

                    }

                    "outRoom", "leaveRoom" -> {
                        // Marks the peer offline, so the next showFeedbackUI call can show the
                        // feedback entry.
                        findViewById<UserHeadWidget>(R.id.userHeadWidget2).visibility = View.VISIBLE
                        findViewById<UserHeadWidget>(R.id.userHeadWidget2).setText("")
                        targetOnLine = false

                        val mOrderId = orderId
                        if (!mOrderId.isNullOrEmpty() && mOrderId != "null") {
                            val currentTimeMillis = System.currentTimeMillis()
                            VideoLogUtils.saveToLocal(
                                mOrderId, TimeUtil.formatTime(
                                    currentTimeMillis,
                                    13
                                ) + "" + Gson().toJson(chatBean) + "" + mOrderId
                            )
                        }

                    }

                    "inRoom", "intoRoom" -> {
                        findViewById<UserHeadWidget>(R.id.userHeadWidget2).visibility = View.VISIBLE
                        findViewById<UserHeadWidget>(R.id.userHeadWidget2).setText("")

                        // Marks the peer online and sends "through" if the countdown has already
                        // ended.
                        targetOnLine = true
                        Log.d("mylog", "471 checkTimeOrOnLine")
                        checkTimeOrOnLine()

                        val mOrderId = orderId
                        if (!mOrderId.isNullOrEmpty() && mOrderId != "null") {
                            val currentTimeMillis = System.currentTimeMillis()
                            VideoLogUtils.saveToLocal(
                                mOrderId, TimeUtil.formatTime(
                                    currentTimeMillis,
                                    13
                                ) + "" + Gson().toJson(chatBean) + "" + mOrderId
                            )
                        }

                    }
                }
            }
        } else if (bean?.type == BaseMainActivity.IM_TYPE_HOLD) {
            finishPage()
        }
    }


    /**
     * Set by orderReport(1) and passed to both call screens.
     */
    private var isUpReport = false  // 检测是否上报过

    private var wsFailureCount = 0
    /**
     * Records the operation of the most recent sendCallMessage.
     */
    private var lastOperation :String? = null
    /**
     * Only writes the network state name to the order log; the page's state is not changed.
     */
    fun onNetWorkStateChange(netWorkState: NetWorkState) {
        LogUtil.i("mylog", "onNetWorkStateChange >>> :" + netWorkState.name)

        val mOrderId = orderId
        if (!mOrderId.isNullOrEmpty() && mOrderId != "null") {
            val currentTimeMillis = System.currentTimeMillis()
            VideoLogUtils.saveToLocal(
                mOrderId, TimeUtil.formatTime(
                    currentTimeMillis,
                    13
                ) + "" + netWorkState.name
            )
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_consultwait_layout
    }

    override fun onRequestData() {

    }

    /**
     * Default 0 selects the video checks until wait info sets the real value.
     */
    var serviceType: Int = 0
    /**
     * Changed only by incoming presence operations; while false, showFeedbackUI shows the feedback
     * entry.
     */
    var targetOnLine: Boolean = false
    /**
     * Counts calls of the second countdown action and is reset before each new countdown.
     */
    var elapsedTicks: Long = 0
    var mAlertDialog: VideoSimpleAlertDialog? = null
    var mChatCommentBean: ChatCommentBean? = null
    private var lastClickTime: Long = 0

    /**
     * Lazy, so the handler is built only on first use.
     */
    private val handlerLazy: Lazy<GlobalHandler<ConsultWaitActivity>> = lazy {
        GlobalHandler(mainLooper, this)
    }

    /**
     * Set when the countdown reaches zero and never cleared in this code, so after that every
     * "intoRoom" from the peer sends "through" again.
     */
    private var startDown:Boolean = false


    /**
     * Builds a type 20 call message carrying the operation and order id, sends it to targetId and
     * writes it to the order log as JSON.
     */
    private fun sendCallMessage(
        operation: String?
    ) {
        lastOperation = operation
        val msg = ChatCommentBean()
        msg.targetId = targetId
        msg.fromId = CurrentData.user().memberBean.displayId
        msg.messageTyp = "20"
        val ext = MessageExtBean()
        val data = MessageExtBean.DataBean()
        data.contentId = orderId
        ext.data = data
        ext.operation = operation
        ext.orderId = orderId
        msg.extBean = ext

        // Both branches send the same way; "through" hides the peer head widget, while every other
        // operation shows it.
        if (operation == "through") {
            sendMessageHelper.revertPrivateMessage(
                msg,
                if (businessType == 1) {
                    ""
                } else {
                    ""
                }, AppConstants.stateUnknown.toString()
            )
            findViewById<UserHeadWidget>(R.id.userHeadWidget2).visibility = View.GONE
        } else {
            sendMessageHelper.revertPrivateMessage(
                msg,
                if (businessType == 1) {
                    ""
                } else {
                    ""
                }, AppConstants.stateUnknown.toString()
            )

            findViewById<UserHeadWidget>(R.id.userHeadWidget2).visibility = View.VISIBLE
            findViewById<UserHeadWidget>(R.id.userHeadWidget2).setText("")
        }

        val mOrderId = orderId
        if (!mOrderId.isNullOrEmpty() && mOrderId != "null") {
            val currentTimeMillis = System.currentTimeMillis()
            VideoLogUtils.saveToLocal(
                mOrderId, TimeUtil.formatTime(
                    currentTimeMillis,
                    13
                ) + "" + Gson().toJson(msg) + "" + mOrderId
            )
        }
    }


    /**
     * Runs only for businessType 1 and roleType other than 0; the request uses the fixed
     * businessId parameter 60601 rather than the field, and its result is ignored.
     */
    private fun orderReport(type: Int) {
        if (businessType == 1) {
            if (roleType == 0) return
            if (type == 1) isUpReport = true
            val task = ApiTask<Any>(
                "/zendemex/consultOrder/orderReport",
                object : TypeToken<Any>() {}.type
            )
            task.addParams("businessId", "60601")
            task.addParams("type", type.toString())
            task.addParams("userId", targetId)
            task.addParams("doctorUserId", CurrentData.user().memberBean.displayId)
            HttpTool.start(task, object : Response<Any> {
                override fun onSuccess(bean: Any?) {
                }

                override fun onFailure(code: Int, e: String?) {
                }
            })
        }
    }

    /**
     * Success and failure both request a token when the item id is "through", so a failed send
     * still moves the call forward; other ids are ignored.
     */
    var onUploadListener: ImageUploadListener<UploadBean, Any> =
        object : ImageUploadListener<UploadBean, Any> {
            override fun onSuccess(bean: UploadBean, t: Any?) {
                if (bean.id == "through") {
                    mViewModel.requestThroughToken(
                        hashMapOf(
                            "orderId" to orderId!!,
                            "roleType" to ChatPrefs.roleType.toString()
                        )
                    )
                }
            }

            override fun onFailure(t: UploadBean, throwable: Throwable) {
                if (t.id == "through") {
                    mViewModel.requestThroughToken(
                        hashMapOf(
                            "orderId" to orderId!!,
                            "roleType" to ChatPrefs.roleType.toString()
                        )
                    )
                }
            }
        }

    /**
     * Video permission set checked by onRequestPermissionsResult, showAlertDialog and the token
     * paths.
     */
    private val mPermissions = arrayOf(
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    /**
     * Voice permission set, the same as the video set without the camera.
     */
    private val mVoicePermissions = arrayOf(
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

}
