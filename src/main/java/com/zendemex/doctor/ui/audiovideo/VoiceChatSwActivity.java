/*
 * Runs one voice consultation call screen. It reads call parameters from the launching Intent,
 * falling back to a ChatCommentBean, and starts the voice engine through AgoraVoiceManager. It
 * keeps two clocks: a remaining-time countdown in seconds, driven by the manager's timer listener,
 * and a count-up "00:00" display, driven by a Handler loop. Call progress arrives from RTC
 * callbacks, EventBus events and ActivityStack Item updates. The call-ending paths (timers,
 * events, Item code 292 and an off-hook phone call) all reach showEvaluateOrFinish, which by role
 * either shows a rating dialog, updates the order or finishes. Boolean flags keep one-shot steps,
 * such as the reminder, the time-up hang-up and the order-time service, from repeating.
 */
package com.zendemex.doctor.ui.audiovideo;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import com.dubmic.basic.bean.ResponseBean;
import com.dubmic.basic.bean.event.SystemEventBean;
import com.dubmic.basic.gson.GsonUtil;
import com.dubmic.basic.http.HttpTool;
import com.dubmic.basic.http.Response;
import com.dubmic.basic.http.internal.InternalTask;
import com.dubmic.basic.log.Log;
import com.dubmic.basic.view.UIToast;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.zendemex.base.dao.CurrentData;
import com.zendemex.doctor.MyApplication;
import com.zendemex.doctor.R;
import com.zendemex.doctor.base.MusicObserverActivity;
import com.zendemex.doctor.bean.EventBusBean;
import com.zendemex.doctor.bean.UploadBean;
import com.zendemex.doctor.bean.event.CloseWaitEvent;
import com.zendemex.doctor.bean.event.VoiceEvent;
import com.zendemex.doctor.dialog.helper.DialogHelper;
import com.zendemex.doctor.im.PacketResponseBean;
import com.zendemex.doctor.service.SendOrderTimeService;
import com.zendemex.doctor.service.VideoLocalLogService;
import com.zendemex.doctor.utils.LogUtils;
import com.zendemex.doctor.widget.VoiceSwWidget;
import com.zendemex.im.entity.ChatCommentBean;
import com.zendemex.im.entity.MessageExtBean;
import com.zendemex.ws.ui.DoctorMainActivity;

import com.zendemex.base.livedata.ActivityStack;
import app.data.holder.Item;
import zendemex.base.model.AppConstants;
import app.modules.base.floating.FloatWindowHelper;
import com.zendemex.base.network.ApiTask;
import app.consult.prefs.ChatPrefs;
import app.consult.prefs.DisplayConfig;
import app.consult.prefs.LogUtil;
import app.consult.prefs.PermissionUtils;
import com.zendemex.base.util.ActivityUtil;
import com.zendemex.base.util.StringUtil;
import app.im.send.SendMessageHelper;
import api.profile.CommentScoreTask;
import com.zendemex.doctor.dialog.MusicDeleteDialog;
import app.consult.dialog.EvaluateDialog;
import app.modules.main.dialog.ReminderDialog;
import com.zendemex.doctor.web.listener.AudioFocusListener;
import com.zendemex.doctor.web.listener.CallStateListener;
import app.login.LoginRouter;
import app.image.UploadListener;
import app.card.factory.ActivityTaskManager;
import app.card.factory.SchemeRouter;
import app.card.factory.TimeUtil;
import app.card.factory.VideoLogUtils;
import app.video.rtc.AgoraVoiceManager;
import app.video.rtc.RtcManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Observes ActivityStack Item updates keyed by this class name; see onChanged for the codes it
 * handles.
 */
public class VoiceChatSwActivity extends MusicObserverActivity implements Observer<Item> {
    public VoiceSwWidget voiceWidget;
    /**
     * Call length from the "duation" extra or the comment bean; onInitData divides it by 1000 to
     * seed remainingTime, so it is treated as milliseconds.
     */
    public long duration;
    /**
     * Seconds left in the consultation; both tick methods subtract 2 per tick, and the UI shows
     * this value divided by 60 as whole minutes.
     */
    public long remainingTime = 0L;
    public String targetId; // 对方ID
    /**
     * Shared AgoraVoiceManager instance assigned in initView. onSetListener, onDestroy and every
     * call-control path dereference it, so they depend on initView having run first.
     */
    public AgoraVoiceManager voiceController;
    public String cover;
    public String userName;
    public String orderId;
    public String businessId;
    /**
     * Filled only by openFloatingWindow to build the service request.
     */
    public Intent serviceIntent;
    public UploadListener<UploadBean, Object> uploadListener;
    /**
     * Set once the "time used up" toast and the delayed hang-up have started, so later ticks at
     * zero minutes do not start a second hang-up timer.
     */
    public boolean textDialogShow = false;

    /**
     * Writes a local log entry before delegating; no call state is put into the bundle.
     */
    @Override
    public void onSaveInstanceState(@NonNull @NotNull Bundle outState) {

        LogUtils logUtils = LogUtils.Companion.getInstanceLazy();
        logUtils.saveToLocal(logUtils.createLogItem(1001, null, VideoChatSwActivity.class.getSimpleName(), "onSaveInstanceState", "773", "用户语音离开房间", null, null));
        super.onSaveInstanceState(outState);
    }

    /**
     * Only logs a local entry; the call keeps running while the activity is stopped and is torn
     * down in finishCall or onDestroy.
     */
    @Override
    public void onStop() {
        LogUtils logUtils = LogUtils.Companion.getInstanceLazy();
        logUtils.saveToLocal(logUtils.createLogItem(1001, null, VideoChatSwActivity.class.getSimpleName(), "onStop", "764", "用户语音离开房间", null, null));
        super.onStop();
    }

    /**
     * Role read from ChatPrefs in onInitData; the limit timer, showEvaluateOrFinish and
     * sendCallMessage branch on the values 0, 1, 2 and 5.
     */
    public int userRole;

    // 咨询类型
    public String consultType;

    /**
     * Created lazily by showExitDialog and reused on later connection losses.
     */
    public MusicDeleteDialog confirmDialog;

    public EvaluateDialog evaluateDialog;

    /**
     * 0、1：等待对方接通；2：直接接通；3：进入页面即开始计时
     **/
    public int sendCallType;

    /**
     * Defaults to 1; only startVoiceChatForReport passes another value. A value of 2 switches
     * ticks to doRtcTTimer and status pings to sendRoomStatus.
     */
    public int businessType = 1;
    public ChatCommentBean chatComment;

    /**
     * Arms a one-shot timer of the given seconds for calls that wait for an answer; onTick does
     * nothing, and all work happens when the timer expires.
     */
    private void startLimitTimer(long time) {
        limitTimer = new CountDownTimer(time * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Decides whether an unanswered call may be ended automatically: role 0 only for
                // consultType "2", role 1 never, any other role always.
                boolean time60sFlag = false;
                if (userRole == 0) {
                    time60sFlag = consultType.equals("2");
                } else if (userRole == 1) {
                    time60sFlag = false;
                } else if (userRole == 2) {
                    time60sFlag = true;
                } else {
                    time60sFlag = true;
                }
                // Only the waiting modes 0 and 1 hang up here, and only while isConnected is still
                // false. A call connected through startLinkCall is left alone; finishCall(false)
                // skips the toast.
                if (sendCallType == 0 || sendCallType == 1) {
                    if (!isConnected) {
                        if (time60sFlag) {
                            finishCall(false);
                        }
                    }
                }
            }
        };
        limitTimer.start();
    }

    /**
     * Set true by mode 2 in initView and by startLinkCall; the limit timer reads it to tell a
     * waiting call from a connected one.
     */
    public boolean isConnected = false;
    public TelephonyManager telephonyManager;

    public CallStateListener phoneStateListener;
    /**
     * 通话计时是否已开始
     */
    public boolean ascTimerFlag = false;

    public static final int PERMISSION_DENIED_FLAG = 0;
    public static final int PERMISSION_GRANTED_FLAG = 1;

    /**
     * Without an orderId nothing here is set up, neither the phone-state listener nor audio focus.
     */
    private void setupAudioAndPhone() {
        if (TextUtils.isEmpty(orderId)) return;
        // The phone-state listener below is registered only when needsRequest returns false for
        // READ_PHONE_STATE.
        boolean hasPermission = PermissionUtils.needsRequest(this, Manifest.permission.READ_PHONE_STATE);
        if (!hasPermission) {
            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // When a regular phone call goes off-hook during the consultation, this sends a
            // hang-up message with operation "unnormalHold", ends the engine call and runs the
            // end-of-session flow directly.
            phoneStateListener = new CallStateListener(this, orderId, ii ->
            {
                if (ii == TelephonyManager.CALL_STATE_OFFHOOK) {
                    sendCallMessage("unnormalHold");
                    voiceController.endCall();
                    showEvaluateOrFinish();
                }
            });
            // Unregistered with LISTEN_NONE in onDestroy, which checks both fields for null
            // because this branch may be skipped.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        AudioFocusListener audioListen = new AudioFocusListener(orderId, audioManager);
        // API 26 and above use an AudioFocusRequest; older levels use the stream-based overload
        // with STREAM_SYSTEM. Both ask for AUDIOFOCUS_GAIN with the same listener.
        if (Build.VERSION.SDK_INT >= 26) {
            AudioFocusRequest focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setOnAudioFocusChangeListener(audioListen)
                    .build();
            audioManager.requestAudioFocus(focusRequest);
        } else {
            audioManager.requestAudioFocus(audioListen,
                    AudioManager.STREAM_SYSTEM,
                    AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    /**
     * Builds the screen from the fields that onInitData filled. The handler and the count-up task
     * are created before the switch because mode 2 calls startAscTimer, which posts ascTimerTask
     * through timerHandler.
     */
    @Override
    public void initView() {
        setupAudioAndPhone();
        // Paired with unregister in onDestroy; onReceivedEvent only receives events while
        // registered.
        EventBus.getDefault().register(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ActivityUtil.setup(this);
        timerHandler = new WeakActivityHandler(this);
        ascTimerTask = new AscTimerTask();
        voiceWidget = findViewById(R.id.voiceSwWidget);
        voiceController = AgoraVoiceManager.getInstance();
        voiceController.setOrderId(orderId);
        voiceController.start();
        // Modes 0 and 1 wait up to 60 seconds for an answer, and mode 2 is already connected and
        // starts the count-up clock at once. Mode 3 and unknown values do nothing here; mode 3
        // connects in onRequestData.
        switch (sendCallType) {
            case 0:
                startLimitTimer(60);
                voiceWidget.showCallState(0);
                break;
            case 1:
                startLimitTimer(60);
                voiceWidget.showCallState(1);
                break;
            case 2:
                isConnected = true;
                voiceWidget.setShowLinkCall(true);
                startAscTimer();
                break;
        }
        bindUserInfo();
        // The return value is ignored; the call only triggers the runtime permission prompts.
        hasPermissions(this);
        // Only three callbacks act: a lost connection shows the exit dialog, a joined peer hides
        // the waiting view, and quality reports update the network hint.
        voiceController.setRtcListener(new RtcManager.RtcListener() {
            @Override
            public void onConnectionLost2() {
                showExitDialog();
            }

            @Override
            public void onUserJoined2(int uid) {
                voiceWidget.setWaitGone();
            }

            @Override
            public void onNetworkQuality2(int txQuality, int rxQuality, int delay) {
                showNetworkHint(txQuality, rxQuality, delay);
            }

            @Override
            public void onUserOffline2(int uid) {

            }

            @Override
            public void onSessionEnded() {

            }

            @Override
            public void onFirstRemoteVideoDecoded2(int uid) {

            }

            @Override
            public void onJoinChannelSuccess2(int uid) {

            }
        });

    }

    /**
     * Needs voiceController from initView; the timer listener registered here is what drives the
     * remaining-time countdown.
     */
    @Override
    public void onSetListener() {
        super.onSetListener();
        // Upload failures show the throwable's message as a toast posted to the UI thread; success
        // is ignored.
        uploadListener = new UploadListener<UploadBean, Object>() {

            @Override
            public void onFailure(@NotNull UploadBean bean, @NotNull Throwable throwable) {
                VoiceChatSwActivity.this.runOnUiThread(() ->
                {
                    UIToast.show(MyApplication.getAppInstance(), throwable.getMessage());
                });
            }

            @Override
            public void onSuccess(@NotNull UploadBean bean, @Nullable Object obj) {

            }
        };
        // Bound to this activity's lifecycle and keyed by the class name, so Items posted under
        // that key reach onChanged.
        ActivityStack.getInstance().with(VoiceChatSwActivity.class.getName(), Item.class).observe(this, this);
        // Registered under the class name so that onDestroy can remove it with the same key; each
        // callback is one countdown tick.
        voiceController.addTimerListener(VoiceChatSwActivity.class.getName(), () -> {
            if (businessType == 2) {
                doRtcTTimer();
            } else {
                doTimer();
            }
        });
        // Unregistered with unListener in onDestroy.
        messageManager.setListener(uploadListener);
    }

    /* *
     *  显示对方头像和昵称。
     */
    private void bindUserInfo() {
        voiceWidget.setUserInfo(cover, userName);
    }

    /**
     * 通话掉线时提示退出应用
     */
    private void showExitDialog() {
        // If the dialog exists and is already showing, nothing happens, so repeated
        // connection-loss callbacks do not stack dialogs.
        Dialog dialog = confirmDialog;
        if (dialog == null) {
            confirmDialog = DialogHelper.INSTANCE.createConfirmDialog(this,
                    new MusicDeleteDialog.Config("", "", "", R.color.color_333333, R.color.color_654EA3, 16.0F, 16.0F),
                    () -> {
                        confirmDialog.dismiss();
                        return null;
                    }, () -> {
                        // The confirm button dismisses the dialog at once, then after 500 ms posts
                        // SystemEventBean(2) and terminates the process with System.exit.
                        new Handler().postDelayed(() -> {
                            EventBus.getDefault().post(new SystemEventBean(2));
                            System.exit(0);
                        }, 500L);
                        confirmDialog.dismiss();
                        return null;
                    }, false);
            confirmDialog.show();
        } else if (!dialog.isShowing()) {
            confirmDialog.show();
        }
    }

    /**
     * 更新订单状态
     */
    private void updateOrderStatus() {
        // Used for roles other than 0 once time has run out; the activity then finishes from this
        // request's completion callback rather than from showEvaluateOrFinish.
        InternalTask<ResponseBean<Object>> task = new ApiTask<ResponseBean<Object>>("/zendemex/consultOrder/updateStatus", new TypeToken<ResponseBean<Object>>() {
        }.getType());
        task.addParams("orderId", orderId);
        disposables.add(HttpTool.start(task, new Response<Object>() {

            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onFailure(int i, @NotNull String s) {

            }

            // All follow-up work sits here while onSuccess and onFailure are empty: it posts event
            // 10017, logs the order and finishes the activity.
            @Override
            public void onWillComplete(int i) {
                EventBus.getDefault().post(new EventBusBean(10017));
                if (!TextUtils.isEmpty(orderId)) {
                    VideoLogUtils.INSTANCE.saveToLocal(orderId, TimeUtil.Companion.formatTime(System.currentTimeMillis(), 13) + "" + orderId);
                }
                finish();
            }
        }));
    }

    public int chatTickCount = 0;
    public int roomTickCount = 0;

    /**
     * Shared SendMessageHelper instance; it sends hang-up and status messages and delivers upload
     * callbacks.
     */
    public SendMessageHelper messageManager = SendMessageHelper.Companion.getInstance();

    /**
     * Countdown tick for businessType other than 2. It subtracts 2 seconds, shows the five-minute
     * reminder once, pings call status, updates the minute display and starts the end-of-time
     * hang-up.
     */
    private void doTimer() {
        remainingTime -= 2;//此定时器为2秒，为推导倒计时准确，以界面展示为准。
        // Whole minutes by integer division: 359 gives 5 and 299 gives 4. The reminder therefore
        // fires on the first tick that lands between 300 and 359 seconds.
        long tempTime = remainingTime / 60;
        // The reminder dialog is skipped while a DoctorMainActivity is in the task list, but
        // is5MinutesView is still set, so it never shows later in that call.
        if (tempTime == 5 && !is5MinutesView) {
            if (!ActivityTaskManager.Companion.getInstance().haveActivity(DoctorMainActivity.class.getSimpleName())) {
                // Dialog type is 2 for businessType 2, 0 for consultType "2", and 1 otherwise.
                int type = 1;//默认
                if (businessType == 2) {
                    type = 2;
                } else {
                    if (consultType.equals("2")) {
                        type = 0;
                    }
                }
                ReminderDialog reminderDialog = new ReminderDialog(this, type);
                reminderDialog.show();
            }
            is5MinutesView = true;
        }
        // The counter goes 2, 4, 6, so a status ping is sent every third tick and the counter
        // restarts at 0.
        chatTickCount += 2;
        if (chatTickCount >= 5) {
            voiceController.sendCallStatus(2, targetId, businessId);
            chatTickCount = 0;
        }
        // Java division truncates toward zero, so -59 seconds still gives 0 minutes; below -59 the
        // value turns negative and is clamped here for display.
        if (tempTime < 0) tempTime = 0;
        voiceWidget.setTime(tempTime + "");
        // Only consultType "2" ends automatically at zero minutes; other types keep counting with
        // the display held at 0.
        if (tempTime == 0 && consultType.equals("2") && !textDialogShow) {
            UIToast.show(this, "咨询时间已用完，通话即将在60秒后结束");
            startDelayedHangup(60);
            textDialogShow = true;
        }
    }

    /**
     * One-shot timer that hangs up without the toast after the given seconds; onDestroy cancels
     * it.
     */
    private void startDelayedHangup(long seconds) {
        delayedHangupTimer = new CountDownTimer(seconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // 当倒计时结束时，执行挂断操作
                finishCall(false);
            }
        };

        delayedHangupTimer.start();
    }

    /**
     * The same countdown as doTimer, used for businessType 2; the periodic ping is sendRoomStatus
     * with the orderId instead of sendCallStatus.
     */
    private void doRtcTTimer() {
        remainingTime -= 2;//此定时器为2秒，为推导倒计时准确，以界面展示为准。
        long tempTime = remainingTime / 60;

        if (tempTime == 5 && !is5MinutesView) {
            if (!ActivityTaskManager.Companion.getInstance().haveActivity(DoctorMainActivity.class.getSimpleName())) {
                int type = 1;//默认
                if (businessType == 2) {
                    type = 2;
                } else {
                    if (consultType.equals("2")) {
                        type = 0;
                    }
                }
                ReminderDialog reminderDialog = new ReminderDialog(this, type);
                reminderDialog.show();
            }
            is5MinutesView = true;
        }
        // Same 2, 4, 6 cadence as chatTickCount, giving one room-status ping every third tick.
        roomTickCount += 2;
        if (roomTickCount >= 5) {
            voiceController.sendRoomStatus(orderId);
            roomTickCount = 0;
        }
        if (tempTime < 0) tempTime = 0;
        voiceWidget.setTime(tempTime + "");

        if (tempTime == 0 && consultType.equals("2") && !textDialogShow) {
            UIToast.show(this, "咨询时间已用完，通话即将在60秒后结束");
            startDelayedHangup(60);
            textDialogShow = true;
        }
    }

    public CountDownTimer limitTimer;
    public CountDownTimer delayedHangupTimer;
    public WeakActivityHandler timerHandler;
    public AscTimerTask ascTimerTask;

    /**
     * Delivered on the main thread. Only type 10008 is handled, and its payload is cast to
     * VoiceEvent, so any other object type there would throw.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivedEvent(EventBusBean event) {
        if (10008 == event.type) {
            VoiceEvent voiceEvent = (VoiceEvent) event.object;
            Log.d("onReceivedEvent", "" + voiceEvent.start);
            // A start value of 5 marks the call as answered, 1 and 2 end the call with the toast,
            // and other values are ignored.
            switch (voiceEvent.start) {
                case 5:
                    onCallThrough();
                    break;
                case 1:
                case 2:
                    finishCall(true);
                    break;
            }
        }

    }

    /**
     * Tears down in this order: log upload, EventBus, the open rating dialog, the engine,
     * listeners, both countdown timers, the phone listener, and finally pending handler callbacks
     * so that AscTimerTask stops reposting.
     */
    @Override
    public void onDestroy() {
        VideoLocalLogService.Companion.uploadLocalLogs(this);
        EventBus.getDefault().unregister(this);
        if (null != evaluateDialog && evaluateDialog.isShowing()) {
            evaluateDialog.dismiss();
        }
        voiceController.release();
        super.onDestroy();
        // Removed after super.onDestroy, using the same class-name key as onSetListener.
        voiceController.removeTimerListener(VoiceChatSwActivity.class.getName());
        messageManager.unListener(uploadListener);
        if (limitTimer != null) {
            limitTimer.cancel();
            limitTimer = null;
        }

        if (delayedHangupTimer != null) {
            delayedHangupTimer.cancel();
            delayedHangupTimer = null;
        }

        if (telephonyManager != null && phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        if (timerHandler != null) {
            timerHandler.removeCallbacksAndMessages(null);
        }
        if (null != ascTimerTask) {
            ascTimerTask = null;
        }

    }


    /**
     * Set only in the role 0 rating path, so a second end event cannot open a second rating
     * dialog; the other role paths leave it false.
     */
    public boolean isFinishing = false;

    /* ***
     *  会话结束后调用的方法。
     *
     **/
    public void showEvaluateOrFinish() {
        // Ends the session by role and by whether whole minutes remain. For role 0, remainingTime
        // 59 gives 0 minutes and shows the rating dialog, while 120 gives 2 and just finishes.
        if (isFinishing) return;
        findLogAndUpload();
        long tempTime = remainingTime / 60;
        if (userRole == 0) {
            if (tempTime <= 0) {
                VideoLocalLogService.Companion.uploadLocalLogs(this);
                isFinishing = true;
                evaluateDialog = DialogHelper.INSTANCE.showEvaluateDialog(this, (s, s2) -> {
                    InternalTask task = new CommentScoreTask();
                    // The score is filed under one of two business IDs, chosen by whether
                    // consultType is "2"; targetId goes out as parentId and orderId as contentId.
                    String businessId = consultType.equals("2") ? "60702" : "60701";
                    task.addParams("parentId", targetId);
                    task.addParams("contentId", orderId);
                    task.addParams("score", s);
                    task.addParams("msg", s2);
                    task.addParams("businessId", businessId);
                    disposables.add(HttpTool.start(task, new Response<Object>() {
                        @Override
                        public void onSuccess(Object data) {
                            // After a saved score, the order's comment status is updated, and that
                            // request decides whether the success view shows or the screen
                            // finishes.
                            updateCommentStatus();
                        }

                        @Override
                        public void onFailure(int code, @NotNull String msg) {
                            evaluateDialog.dismiss();
                            if (!TextUtils.isEmpty(orderId)) {
                                VideoLogUtils.INSTANCE.saveToLocal(orderId, TimeUtil.Companion.formatTime(System.currentTimeMillis(), 13) + "" + orderId);
                            }
                            finish();
                        }
                    }));
                    return null;
                }, () -> {
                    evaluateDialog.dismiss();
                    if (!TextUtils.isEmpty(orderId)) {
                        VideoLogUtils.INSTANCE.saveToLocal(orderId, TimeUtil.Companion.formatTime(System.currentTimeMillis(), 13) + "" + orderId);
                    }
                    finish();
                    return null;
                }, () -> {
                    // For consultType "2", the router opens a chat with targetId; otherwise it
                    // opens the target's consult-detail scheme. Either way the dialog closes and
                    // the activity finishes.
                    if (consultType.equals("2")) {
                        SchemeRouter.getInstance().dispatch(this, "" + targetId, new Object[]{new ChatCommentBean.UserBean(targetId, "", ""), true});
                    } else {

                        SchemeRouter.getInstance().open(this, "zdhealth://doctor/consult_detail?doctorId=" + targetId);
                    }
                    evaluateDialog.dismiss();
                    if (!TextUtils.isEmpty(orderId)) {

                        VideoLogUtils.INSTANCE.saveToLocal(orderId, TimeUtil.Companion.formatTime(System.currentTimeMillis(), 13) + "" + orderId);
                        LogUtil.e("", "" + orderId);
                    }
                    finish();
                    return null;
                }, () -> {
                    evaluateDialog.dismiss();
                    if (!TextUtils.isEmpty(orderId)) {

                        VideoLogUtils.INSTANCE.saveToLocal(orderId, TimeUtil.Companion.formatTime(System.currentTimeMillis(), 13) + "" + orderId);
                    }
                    finish();
                    return null;
                });
            } else {
                if (!TextUtils.isEmpty(orderId)) {
                    VideoLogUtils.INSTANCE.saveToLocal(orderId, TimeUtil.Companion.formatTime(System.currentTimeMillis(), 13) + "" + orderId);
                }
                finish();
            }
        } else if (userRole == 1) {
            // Role 1: with time used up, the order status is updated and that request finishes the
            // activity; with time left, the activity finishes right after logging.
            if (tempTime <= 0) {
                VideoLocalLogService.Companion.uploadLocalLogs(this);
                updateOrderStatus();
                // orderTimeSent keeps the order-time service from being enqueued twice if this
                // method runs again.
                if (!orderTimeSent) {
                    SendOrderTimeService.Companion.enqueue(this, orderId);
                    orderTimeSent = true;
                }
            } else {
                if (!TextUtils.isEmpty(orderId)) {
                    VideoLogUtils.INSTANCE.saveToLocal(orderId, TimeUtil.Companion.formatTime(System.currentTimeMillis(), 13) + "" + orderId);
                }
                if (!orderTimeSent) {
                    SendOrderTimeService.Companion.enqueue(this, orderId);
                    orderTimeSent = true;
                }
                finish();
            }
        } else {
            // Any role other than 0 and 1 follows the role 1 flow; role 5 also opens a route for
            // targetId before finishing.
            if (tempTime <= 0) {
                VideoLocalLogService.Companion.uploadLocalLogs(this);
                updateOrderStatus();
                if (!orderTimeSent) {
                    SendOrderTimeService.Companion.enqueue(this, orderId);
                    orderTimeSent = true;
                }
            } else {
                if (!TextUtils.isEmpty(orderId)) {
                    VideoLogUtils.INSTANCE.saveToLocal(orderId, TimeUtil.Companion.formatTime(System.currentTimeMillis(), 13) + "" + orderId);
                }
                if (!orderTimeSent) {
                    SendOrderTimeService.Companion.enqueue(this, orderId);
                    orderTimeSent = true;
                }
                if (userRole == 5) {
                    LoginRouter.instance.openUrl(this, "" + targetId, null);
                }
                finish();
            }
        }
    }

    /**
     * Shared by every branch of showEvaluateOrFinish that enqueues the order-time service.
     */
    public boolean orderTimeSent = false;


    /**
     * 更新评价状态
     */
    private void updateCommentStatus() {
        // Runs after a score is submitted. Success swaps the dialog to its success view and leaves
        // the activity open; failure dismisses the dialog and finishes.
        InternalTask<ResponseBean<Object>> task = new ApiTask<ResponseBean<Object>>("/zendemex/consultOrder/commentUpdateStatus", new TypeToken<ResponseBean<Object>>() {
        }.getType());
        task.addParams("orderId", orderId);
        disposables.add(HttpTool.start(task, new Response<Object>() {

            @Override
            public void onSuccess(Object data) {
                String str = consultType.equals("2") ? "" : "";
                evaluateDialog.showEvaluateSuccessView(str);
            }

            @Override
            public void onFailure(int i, @NotNull String s) {
                evaluateDialog.dismiss();
                if (!TextUtils.isEmpty(orderId)) {
                    VideoLogUtils.INSTANCE.saveToLocal(orderId, TimeUtil.Companion.formatTime(System.currentTimeMillis(), 13) + "" + orderId);
                }
                finish();
            }
        }));
    }

    /**
     * Logs only while at least one full minute remains, that is, remainingTime of 60 seconds or
     * more.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (!TextUtils.isEmpty(orderId) && remainingTime / 60 > 0) {
            VideoLogUtils.INSTANCE.saveToLocal(orderId, TimeUtil.Companion.formatTime(System.currentTimeMillis(), 13) + "" + orderId);
        }
    }

    /**
     * Logs on every resume whenever an orderId is present.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!TextUtils.isEmpty(orderId)) {
            VideoLogUtils.INSTANCE.saveToLocal(orderId, TimeUtil.Companion.formatTime(System.currentTimeMillis(), 13) + "" + orderId);
        }
    }


    /**
     * Hands the call to a window service and finishes this screen, but only when audio and storage
     * permissions are granted and overlays are allowed; otherwise only the permission prompts
     * happen.
     */
    public void openFloatingWindow() {
        if (canStartFloatingWindow(this)) {
            serviceIntent = new Intent();
            serviceIntent.setAction("voice_WindowService");
            serviceIntent.putExtra("targetId", targetId);
            // The service gets remainingTime, which is in seconds here, under the same "duation"
            // key that the launch methods fill with milliseconds.
            serviceIntent.putExtra("duation", remainingTime);
            serviceIntent.putExtra("cover", cover);
            serviceIntent.putExtra("name", userName);
            serviceIntent.putExtra("businessId", businessId);
            // The implicit action is turned into an explicit Intent first, because Android rejects
            // implicit service intents for startService on current API levels.
            startService(new Intent(resolveServiceIntent(this, serviceIntent)));
            if (!TextUtils.isEmpty(orderId)) {
                VideoLogUtils.INSTANCE.saveToLocal(orderId, TimeUtil.Companion.formatTime(System.currentTimeMillis(), 13) + "" + orderId);
            }
            finish();
        }
    }

    /**
     * 将隐式服务 Intent 转为指向唯一匹配服务的显式 Intent，无唯一匹配时返回 null
     */
    public static Intent resolveServiceIntent(Context context, Intent intent) {
        List<ResolveInfo> list = context.getPackageManager().queryIntentServices(intent, 0);
        // Zero matches and several matches are both treated as no result.
        if (list != null && list.size() == 1) {
            ServiceInfo serviceInfo = list.get(0).serviceInfo;
            String packageName = serviceInfo.packageName;
            String name = serviceInfo.name;
            ComponentName componentName = new ComponentName(packageName, name);
            Intent explicitIntent = new Intent(intent);
            explicitIntent.setComponent(componentName);
            return explicitIntent;
        }
        return null;
    }

    // 通话中屏蔽返回键
    @Override
    public void onBackPressed() {

    }

    /**
     * Opens the screen in waiting mode 0 with businessId "60602"; duration is passed in
     * milliseconds under "duation".
     */
    public static void startVoiceChat(Activity activity, String targetId, String orderId, String type, Long duration, String imgUrl, String userName) {
        Intent intent = new Intent(activity, VoiceChatSwActivity.class);
        intent.putExtra("targetId", targetId);
        intent.putExtra("orderId", orderId);
        intent.putExtra("type", type);
        intent.putExtra("isSendCall", 0);
        intent.putExtra("duation", duration);
        intent.putExtra("cover", imgUrl);
        intent.putExtra("name", userName);
        intent.putExtra("businessId", "60602");
        activity.startActivity(intent);
    }

    /**
     * Opens in mode 3, which connects in onRequestData without waiting. It uses businessId "60601"
     * and the caller's businessType, which selects the countdown and status variant.
     */
    public static void startVoiceChatForReport(Activity activity, String targetId, String orderId, String type, Long duration, String imgUrl, String userName, boolean isUpReport, int businesssTyp) {
        Intent intent = new Intent(activity, VoiceChatSwActivity.class);
        intent.putExtra("targetId", targetId);
        intent.putExtra("orderId", orderId);
        intent.putExtra("type", type);
        intent.putExtra("isSendCall", 3);
        intent.putExtra("duation", duration);
        intent.putExtra("cover", imgUrl);
        intent.putExtra("name", userName);
        intent.putExtra("isUpReport", isUpReport);
        intent.putExtra("businessId", "60601");
        intent.putExtra("businessType", businesssTyp);
        activity.startActivity(intent);
    }


    /**
     * Opens in mode 1 from a received comment bean with consultType "2". onInitData fills
     * targetId, duration, avatar and name from the bean, and the bean's ext data must be present
     * for the orderId read here.
     */
    public static void start(Activity activity, ChatCommentBean comment) {
        Intent intent = new Intent(activity, VoiceChatSwActivity.class);
        intent.putExtra("isSendCall", 1);
        intent.putExtra("chatCommentBean", comment);
        intent.putExtra("businessId", "60602");
        intent.putExtra("orderId", comment.getExtBean().getData().getContentId());
        intent.putExtra("type", "2");
        activity.startActivity(intent);
    }

    /**
     * Both permission requests share this request code.
     */
    public static final int PERMISSION_REQUEST_CODE3 = 22;
    public static final String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Short-circuits: if RECORD_AUDIO is missing, it is requested and false is returned without
     * checking storage, so storage is only requested on a later call once audio is granted.
     */
    public static boolean hasPermissions(Activity activity) {
        return requestPermission(activity, REQUIRED_PERMISSIONS[0], PERMISSION_REQUEST_CODE3)
                && requestPermission(activity, REQUIRED_PERMISSIONS[1], PERMISSION_REQUEST_CODE3);
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it starts an
     * asynchronous request and returns false without waiting for the result.
     */
    public static boolean requestPermission(final Activity activity, String permission, final int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{permission},
                    requestCode);
            return false;
        }
        return true;
    }

    /**
     * Both checks run, so permission prompts may appear even when overlays are not allowed.
     */
    public static boolean canStartFloatingWindow(Activity activity) {
        boolean result = hasPermissions(activity);
        boolean canDraw = FloatWindowHelper.getInstance().canDrawOverlays(activity);
        return result && canDraw;
    }

    /**
     * Posted through timerHandler so widget updates run on the handler's looper. txQuality 0
     * selects messages about the local network; any other value selects messages about the peer.
     */
    private void showNetworkHint(int txQuality, int rxQuality, int delay) {
        timerHandler.post(() ->
        {
            if (txQuality == 0) {
                if (rxQuality == 3 || rxQuality == 4) {
                    voiceWidget.setHint("您的网络不佳");
                    if (!TextUtils.isEmpty(orderId)) {
                        VideoLogUtils.INSTANCE.saveToLocal(orderId, TimeUtil.Companion.formatTime(System.currentTimeMillis(), 13) + "" + orderId);
                    }
                } else if (rxQuality == 5) {
                    voiceWidget.setHint("您的网络极差");
                    if (!TextUtils.isEmpty(orderId)) {
                        VideoLogUtils.INSTANCE.saveToLocal(orderId, TimeUtil.Companion.formatTime(System.currentTimeMillis(), 13) + "" + orderId);
                    }
                } else if (rxQuality == 6) {
                    voiceWidget.setHint("您的网络已断开");
                    if (!TextUtils.isEmpty(orderId)) {
                        VideoLogUtils.INSTANCE.saveToLocal(orderId, TimeUtil.Companion.formatTime(System.currentTimeMillis(), 13) + "" + orderId);
                    }
                }
            } else {
                // In this branch any rxQuality outside 3 to 6 clears the hint, while the local
                // branch above leaves the previous hint in place.
                if (rxQuality == 3 || rxQuality == 4) {
                    voiceWidget.setHint("对方网络不佳");
                    if (!TextUtils.isEmpty(orderId)) {
                        VideoLogUtils.INSTANCE.saveToLocal(orderId, TimeUtil.Companion.formatTime(System.currentTimeMillis(), 13) + "" + orderId);
                    }
                } else if (rxQuality == 5) {
                    voiceWidget.setHint("对方网络极差");
                    if (!TextUtils.isEmpty(orderId)) {
                        VideoLogUtils.INSTANCE.saveToLocal(orderId, TimeUtil.Companion.formatTime(System.currentTimeMillis(), 13) + "" + orderId);
                    }
                } else if (rxQuality == 6) {
                    voiceWidget.setHint("对方网络已断开");
                    if (!TextUtils.isEmpty(orderId)) {
                        VideoLogUtils.INSTANCE.saveToLocal(orderId, TimeUtil.Companion.formatTime(System.currentTimeMillis(), 13) + "" + orderId);
                    }
                } else {
                    voiceWidget.setHint("");
                }
            }
        });
    }

    /**
     * Fills the fields that initView and onRequestData read from the Intent extras, after posting
     * CloseWaitEvent and stopping music.
     */
    @Override
    public boolean onInitData() {
        EventBus.getDefault().post(new CloseWaitEvent());
        closeMusic();
        sendCallType = getIntent().getIntExtra("isSendCall", -1);
        targetId = getIntent().getStringExtra("targetId");
        orderId = getIntent().getStringExtra("orderId");
        consultType = getIntent().getStringExtra("type");
        chatComment = getIntent().getParcelableExtra("chatCommentBean");
        duration = getIntent().getLongExtra("duation", -1l);
        cover = getIntent().getStringExtra("cover");
        userName = getIntent().getStringExtra("name");
        businessId = getIntent().getStringExtra("businessId");
        businessType = getIntent().getIntExtra("businessType", 1);

        // Missing extras fall back to the chatCommentBean extra, which only the start(Activity,
        // ChatCommentBean) path supplies; a launch that lacks targetId or duration must supply the
        // bean.
        if (targetId == null && !StringUtil.isEmpty(chatComment.getFromId())) {
            targetId = chatComment.getFromId();
        }
        if (duration == -1) {
            duration = Long.parseLong(chatComment.getExtBean().getDuratio());
        }
        if (StringUtil.isEmpty(cover) && chatComment != null && chatComment.getUserBean() != null) {
            cover = chatComment.getUserBean().getAvatar();
        }
        if (StringUtil.isEmpty(userName) && chatComment != null && chatComment.getUserBean() != null) {
            userName = chatComment.getUserBean().getNickname();
        }
        // Converts milliseconds to seconds: 1,800,000 becomes 1800, shown as 30 minutes.
        remainingTime = duration / 1000;
        // Sets callMode on the shared DisplayConfig; sendCallMessage later reads roomId and
        // contentId from the same object.
        DisplayConfig.getInstance().callMode = 0;
        userRole = ChatPrefs.INSTANCE.getRoleType();
        if (!TextUtils.isEmpty(orderId)) {
            VideoLogUtils.INSTANCE.saveToLocal(orderId, TimeUtil.Companion.formatTime(System.currentTimeMillis(), 13) + "" + orderId);
        }
        return true;
    }

    /**
     * Unless already connected (mode 2), announces the call with a room-status or call-status
     * message depending on businessType; mode 3 then connects at once.
     */
    @Override
    public void onRequestData() {
        if (sendCallType != 2) {
            if (businessType == 2) {
                voiceController.sendRoomStatus(orderId);
            } else {
                voiceController.sendCallStatus(1, targetId, businessId);
            }
        }
        if (sendCallType == 3) {
            startLinkCall();
        }
    }

    /* *
     *  结束通话，发送挂断信息。
     */
    public void finishCall() {
        // Overload that ends the call and shows the end toast.
        finishCall(true);
    }

    /**
     * Stops the count-up clock, ends the engine call, sends the "hold" message, then runs the
     * end-of-session flow between events 10015 and 10018; isSendMessage only controls the toast.
     */
    public void finishCall(boolean isSendMessage) {
        timerHandler.removeCallbacksAndMessages(null);
        ascTimerTask = null;
        LogUtils logUtils = LogUtils.Companion.getInstanceLazy();
        logUtils.saveToLocal(logUtils.createLogItem(1001, null, VideoChatSwActivity.class.getSimpleName(), "finishOrShowEvaluate", "507", "", null, null));
        voiceController.endCall();
        if (isSendMessage) {
            UIToast.show(this, "");
        }
        sendCallMessage("hold");
        EventBus.getDefault().post(new EventBusBean(10015));
        showEvaluateOrFinish();
        EventBus.getDefault().post(new EventBusBean(10018));
    }

    /* *
     *  发送语音业务信息。
     */
    private void sendCallMessage(String operation) {
        // subType is chosen by role, consultType and businessType; role 2, and role 0 with
        // consultType "2", keep the initial value.
        String subType = "";
        if (userRole == 1) {
            subType = "";
        } else if (userRole == 0) {
            if (!consultType.equals("2")) {
                subType = "";
            }
        } else if (userRole != 2) {
            if (businessType != 1) {
                subType = "";
            } else {
                subType = "";
            }
        }
        // Builds a type "20" message from the current user to targetId, carrying an operation such
        // as "hold", "through" or "unnormalHold".
        ChatCommentBean commentBean = new ChatCommentBean();
        commentBean.setTargetId(targetId);
        commentBean.setFromId(CurrentData.user().getDisplayId());
        commentBean.setMessageTyp("20");
        MessageExtBean extBean = new MessageExtBean();
        // roomId and contentId are captured into the data bean before DisplayConfig.reset clears
        // the shared call state.
        MessageExtBean.DataBean data = new MessageExtBean.DataBean(DisplayConfig.getInstance().roomId);
        data.setContentId(DisplayConfig.getInstance().contentId);
        extBean.setData(data);
        DisplayConfig.getInstance().reset();
        extBean.setOperation(operation);
        extBean.setOrderId(DisplayConfig.getInstance().contentId);
        commentBean.setExtBean(extBean);
        messageManager.revertPrivateMessage(commentBean, subType, "" + AppConstants.stateUnknown);
    }

    public boolean is5MinutesView = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_voicechat1_layout;
    }

    /**
     * Code 291 carries the peer's join data and connects the call, 292 ends it with the toast, and
     * other codes are ignored.
     */
    @Override
    public void onChanged(@Nullable Item item) {
        switch (item.getCode()) {
            case 291:
                // This call, together with the one inside startLinkCall, starts the clock only
                // once, because ascTimerFlag lets startAscTimer run once.
                startAscTimer();
                PacketResponseBean bean = (PacketResponseBean) item.getValue();
                // The packet data is a JsonElement parsed into a ChatCommentBean; its token, uid
                // and roomId are stored in DisplayConfig before startLinkCall runs.
                ChatCommentBean voiceBean = GsonUtil.createGson().fromJson((JsonElement) bean.getData(), ChatCommentBean.class);
                DisplayConfig.getInstance().token = voiceBean.getExtBean().getData().getToken();
                DisplayConfig.getInstance().uid = voiceBean.getExtBean().getData().getUid();
                DisplayConfig.getInstance().roomId = voiceBean.getExtBean().getData().getRoomId();
                startLinkCall();
                break;
            case 292:
                finishCall(true);
                break;

        }

    }

    /**
     * Created with the no-argument Handler constructor on the thread that builds it in initView,
     * and used only to post runnables; the activity is held weakly and never read.
     */
    public static class WeakActivityHandler extends Handler {

        public WeakReference<Activity> activityRef;

        public WeakActivityHandler(VoiceChatSwActivity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * Reports the answer to the peer and starts the count-up clock; isConnected stays as it is,
     * since only startLinkCall and mode 2 set it.
     */
    private void onCallThrough() {
        sendCallMessage("through");
        startAscTimer();
    }

    /**
     * 通话接通，开始计时
     */
    private void startLinkCall() {
        // Marks the call connected first so a pending limit timer will not hang up, then shows the
        // remaining minutes and starts the engine call and the count-up clock.
        isConnected = true;
        voiceWidget.setTime("" + remainingTime / 60 + "");
        voiceController.startCall();
        voiceWidget.setShowLinkCall(true);
        startAscTimer();
    }

    /**
     * ascTimerFlag is set once and never cleared in this class, so the one-second loop starts at
     * most once per activity.
     */
    private void startAscTimer() {
        if (!ascTimerFlag) {
            voiceWidget.setAscTimer("00:00");
            timerHandler.postDelayed(ascTimerTask, 0);
            ascTimerFlag = !ascTimerFlag;
        }
    }

    /**
     * Self-rescheduling runnable that adds one second to the clock text every second; it stops
     * only when timerHandler's callbacks are removed in finishCall or onDestroy.
     */
    public class AscTimerTask implements Runnable {

        @Override
        public void run() {
            // With no text yet, the clock starts from "00:00" plus one second.
            if (voiceWidget.getAscTimer() == null) {
                voiceWidget.setAscTimer(TimeUtil.Companion.increaseSecond("00:00"));
            } else {
                voiceWidget.setAscTimer(TimeUtil.Companion.increaseSecond(voiceWidget.getAscTimer()));
            }
            timerHandler.postDelayed(this, 1000);
        }
    }
}
