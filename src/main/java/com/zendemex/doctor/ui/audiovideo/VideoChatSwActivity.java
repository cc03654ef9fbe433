/*
 * Runs a one-to-one video consultation screen: it reads call parameters from the launching Intent,
 * attaches RtcManager to a local and a remote view container, and shows an elapsed-time clock and
 * a remaining-minutes countdown. A callback registered with RtcManager drives the countdown in
 * two-second steps, fires a single five-minute reminder and sends periodic duration reports.
 * Network-quality and connection callbacks update a status line or raise an exit dialog. The
 * hang-up button, a VideoEvent, a "leaveRoom" chat packet and an off-hook phone state each end the
 * call through finishOrShowEvaluate. That method chooses between an evaluation dialog, an
 * order-status update or a plain finish, using callMode and the remaining minutes.
 */
package com.zendemex.doctor.ui.audiovideo;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;

import com.dubmic.basic.bean.ResponseBean;
import com.dubmic.basic.bean.event.SystemEventBean;
import com.dubmic.basic.gson.GsonUtil;
import com.dubmic.basic.http.HttpTool;
import com.dubmic.basic.http.Response;
import com.dubmic.basic.http.internal.InternalTask;
import com.dubmic.basic.log.Log;
import com.dubmic.basic.view.UIToast;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.zendemex.base.bean.VideoEvent;
import com.zendemex.base.dao.CurrentData;
import com.zendemex.base.network.ApiTask;
import com.zendemex.base.livedata.ActivityStack;
import app.data.holder.Item;
import zendemex.base.model.AppConstants;
import app.consult.prefs.ChatPrefs;
import app.consult.prefs.DisplayConfig;
import app.consult.prefs.PermissionUtils;
import app.consult.prefs.AppSetup;
import com.zendemex.doctor.R;
import api.profile.CommentScoreTask;
import com.zendemex.doctor.base.MusicObserverActivity;
import com.zendemex.doctor.bean.EventBusBean;
import com.zendemex.doctor.bean.UploadBean;
import com.zendemex.doctor.bean.event.CloseWaitEvent;
import app.card.factory.SchemeRouter;
import app.card.factory.TimeUtil;
import app.card.factory.VideoLogUtils;
import app.video.rtc.RtcManager;
import app.consult.dialog.EvaluateDialog;
import app.consult.dialog.PatientDeleteDialog;
import app.modules.main.dialog.ReminderDialog;
import com.zendemex.doctor.dialog.helper.DialogHelper;
import com.zendemex.doctor.im.PacketResponseBean;
import app.login.LoginRouter;
import com.zendemex.doctor.service.SendOrderTimeService;
import com.zendemex.doctor.service.VideoLocalLogService;
import com.zendemex.doctor.utils.LogUtils;
import com.zendemex.doctor.web.listener.AudioFocusListener;
import com.zendemex.doctor.web.listener.CallStateListener;
import com.zendemex.im.entity.ChatCommentBean;
import com.zendemex.im.entity.MessageExtBean;
import app.im.task.MessageTaskManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Gets call events from RtcManager as its RtcListener, and chat packets from ActivityStack as an
 * Observer of Item.
 */
public class VideoChatSwActivity extends MusicObserverActivity implements RtcManager.RtcListener, Observer<Item> {

    private AppCompatTextView qualityText;
    private AppCompatTextView tipView;

    /**
     * Taken from RtcManager.getInstance in initView; onDestroy clears this activity's listener and
     * callback from it.
     */
    private RtcManager rtcManager;

    /**
     * Planned call length in milliseconds from the Intent; used only to seed remainingTime.
     */
    private long duration;
    private TextView countdownText; // 倒计时
    /**
     * start() puts no "serviceBack" extra, so a launch through start() reads false and
     * onRequestData starts the session.
     */
    private boolean serviceBack;
    private String targetId;
    private String orderId;
    /**
     * When true, onRequestData skips the opening duration report.
     */
    private boolean isUpReport; // 是否上报时间

    /**
     * Seconds left, lowered by 2 on each RtcManager callback; for example a duration of 1800000
     * gives 1800 here, shown as 30 minutes.
     */
    private long remainingTime; // 剩余的时间 控制倒计时
    private RelativeLayout remoteVideoContainer;
    private FrameLayout localVideoContainer;
    /**
     * Runs the elapsed clock and the network-quality UI updates; finishOrShowEvaluate and
     * onDestroy remove everything queued on it.
     */
    private ActivityHandler handler;
    private TimerTask2 timerTask;
    /**
     * Keeps the five-minute ReminderDialog to one showing per activity.
     */
    private boolean alertShown = false;// 结束提醒 是否展示
    /**
     * Stays 0 until initView loads the role type; 0 selects the evaluation path in
     * finishOrShowEvaluate, and 5 also opens a link on exit.
     */
    private int callMode= 0;
    private EvaluateDialog evaluateDialog; // 评价
    /**
     * 2 selects the consult timer and reportOrderDuration; any other value selects the audio timer
     * and reportOrder.
     */
    private int businessType = 1; // 业务类型

    /**
     * Item code that onChanged treats as an incoming chat packet; code 292 is handled next to it.
     */
    public static final int CHAT_PACKET_CODE = 291;

    /**
     * Holds the activity only through a WeakReference, and handleMessage adds nothing, so the
     * class serves to post runnables.
     */
    public static class ActivityHandler extends Handler {

        public WeakReference<Activity> activityRef;

        public ActivityHandler(VideoChatSwActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
        }
    }



    /**
     * Seconds counted since the last reportOrderDuration call in consult mode.
     */
    private int pollTicks = 0;
    /**
     * Seconds counted since the last reportOrder call in audio mode.
     */
    private int ticks = 0;

    /**
     * Elapsed-time clock: each run passes the shown text to TimeUtil to add one second and then
     * reposts itself one second later, until handler callbacks are removed.
     */
    public class TimerTask2 implements Runnable {
        @Override
        public void run() {
            // Relies on timeText having been looked up in initView before the first post.
            timeText.setText(TimeUtil.Companion.increaseSecond(timeText.getText().toString()));
            handler.postDelayed(this, 1000);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_chat;
    }


    @Override
    public boolean onInitData() {
        // A missing extra gives 0, so remainingTime is 0 and a later finishOrShowEvaluate takes
        // the time-used-up branch at once.
        duration = getIntent().getLongExtra("duration", 0L);
        serviceBack = getIntent().getBooleanExtra("serviceBack", false);
        targetId = getIntent().getStringExtra("targetId");
        orderId = getIntent().getStringExtra("orderId");
        isUpReport = getIntent().getBooleanExtra("isUpReport", false); // 默认上报
        businessType = getIntent().getIntExtra("businessType", 1);
        // Integer division drops leftover milliseconds, for example 90500 becomes 90 seconds.
        remainingTime = duration / 1000;


        if (!TextUtils.isEmpty(orderId)) {
            // Writes a local log entry of the formatted current time followed by orderId; every
            // such write in this class is skipped when orderId is empty.
            VideoLogUtils.INSTANCE.saveToLocal(orderId, TimeUtil.Companion.formatTime(System.currentTimeMillis(), 13) + "" + orderId);
        }
        return true;
    }


    /**
     * Empty override, so the back key does nothing; the screen is left through the back icon, the
     * hang-up button or the end-of-call handling.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void initView() {
        // Posted before register(this), and onDestroy unregisters the subscriber again.
        EventBus.getDefault().post(new CloseWaitEvent()); //等待呼入页面
        EventBus.getDefault().register(this);
        closeChatHintView();
        // Reads orderId, so it depends on onInitData having already filled that field.
        setupAudioAndPhone();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        remoteVideoContainer = findViewById(R.id.remote_video_view_container);
        localVideoContainer = findViewById(R.id.local_video_view_container);
        countdownText = findViewById(R.id.tv_time);
        qualityText = findViewById(R.id.tv_qutily);
        tipView = findViewById(R.id.chat_hint_title);

        // Containers and orderId are handed to RtcManager before startRtcSession calls init.
        rtcManager = RtcManager.getInstance(getBaseContext());
        rtcManager.setListener(this);
        rtcManager.setRemoteContainer(remoteVideoContainer);
        rtcManager.setLocalContainer(localVideoContainer);
        rtcManager.setOrderId(orderId);
        timeText = findViewById(R.id.tv_time_item);
        startRtcSession();

        // Created after startRtcSession; the timer post and the network-quality updates both go
        // through this handler.
        handler = new ActivityHandler(this);

        timerTask = new TimerTask2();
        // Zero delay makes the first clock tick on the next message-loop pass; TimerTask2 then
        // keeps a one-second cadence.
        handler.postDelayed(timerTask, 0);
        AppSetup.init(this);
        DisplayConfig.getInstance().callMode = 1;
        // Replaces the initial 0 with the stored role type, which finishOrShowEvaluate and
        // onChanged compare with 0 and 5.
        callMode = ChatPrefs.INSTANCE.getRoleType();
    }


    @Override
    public void onSetListener() {
        super.onSetListener();
        // Logs and finishes directly; unlike the hang-up button it neither sends a hold message
        // nor calls rtcManager.stop.
        findViewById(R.id.iv_back).setOnClickListener((v) -> {
            if (!TextUtils.isEmpty(orderId)) {
                VideoLogUtils.INSTANCE.saveToLocal(orderId, TimeUtil.Companion.formatTime(System.currentTimeMillis(), 13) + "" + orderId);
            }
            finish();
        });
        // Items posted under this class name reach onChanged only while this activity's lifecycle
        // is active.
        ActivityStack.getInstance().with(VideoChatSwActivity.class.getName(), Item.class).observe(this, this);
        // Keyed by class name so onDestroy can remove it; each invocation counts as two seconds in
        // the chosen timer.
        rtcManager.addCallback(VideoChatSwActivity.class.getName(), () -> {
            if (businessType == 2) {
                tickConsultTimer();
            } else {
                tickAudioTimer();
            }
        });
        // Calling swapViews once for each canvas makes the local and remote views trade places.
        localVideoContainer.setOnClickListener((v) -> {
            rtcManager.swapViews(rtcManager.getLocalCanvas());
            rtcManager.swapViews(rtcManager.getRemoteCanvas());
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_change_camer) {
            rtcManager.switchCamera();
        } else if (id == R.id.cancel_view) {
            // The hold message is queued before the RTC session is stopped, then the end-of-call
            // flow runs.
            sendOperationMessage("hold");
            rtcManager.stop();
            LogUtils.Companion.getInstanceLazy().saveToLocal(LogUtils.Companion.getInstanceLazy()
                    .createLogItem(1001,
                            null, VideoChatSwActivity.class.getSimpleName(),
                            "onClick", "376", "主动点击挂断视频", null, null));
            finishOrShowEvaluate();
        }
    }

    @Override
    public void onRequestData() {
        // The session starts only when serviceBack is false, and the opening report is sent only
        // when isUpReport is also false.
        if (!serviceBack) {
            rtcManager.startSession();
            if (!isUpReport) {
                if (businessType == 2) {
                    // Consult business reports by orderId; other businesses report with type 1 and
                    // targetId, while later periodic reports use type 2.
                    rtcManager.reportOrderDuration(orderId);
                } else {
                    rtcManager.reportOrder(1, targetId);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(orderId)) {
            VideoLogUtils.INSTANCE.saveToLocal(orderId, TimeUtil.Companion.formatTime(System.currentTimeMillis(), 13) + "" + orderId);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Logs only while at least one whole minute is left; with 59 seconds remaining, 59 / 60 is
        // 0 and nothing is written.
        if (!TextUtils.isEmpty(orderId) && remainingTime / 60 > 0) {
            VideoLogUtils.INSTANCE.saveToLocal(orderId, TimeUtil.Companion.formatTime(System.currentTimeMillis(), 13) + "" + orderId);
        }
    }

    @Override
    public void onStop() {
        // The log entry is written before super.onStop runs.
        LogUtils.Companion.getInstanceLazy().saveToLocal(LogUtils.Companion.getInstanceLazy()
                .createLogItem(1001,
                        null, VideoChatSwActivity.class.getSimpleName(), "onStop", "679", "用户视频离开房间", null, null));
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivedEvent(VideoEvent event) {
        // State 0 means the remote side hung up, which also broadcasts code 10015 and shows a
        // toast; state 3 ends the call quietly; other states are ignored.
        Log.e("video—event", event.state + "");
        switch (event.state) {
            case 0:
                EventBus.getDefault().post(new EventBusBean(10015));
                sendOperationMessage("hold");
                rtcManager.stop();
                finishOrShowEvaluate();
                UIToast.show(this, "对方已挂断，请重新进入咨询室");
                break;
            case 3:
                sendOperationMessage("hold");
                rtcManager.stop();
                finishOrShowEvaluate();
                break;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull @NotNull Bundle outState) {
        LogUtils.Companion.getInstanceLazy().saveToLocal(LogUtils.Companion.getInstanceLazy()
                .createLogItem(1001,
                        null, VideoChatSwActivity.class.getSimpleName(),
                        "onSaveInstanceState", "686", "用户视频离开房间", null, null));

        super.onSaveInstanceState(outState);
    }

    private void setupAudioAndPhone() {

        // Without an orderId neither the call-state listener nor audio focus is set up.
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        // 来电
        if (!PermissionUtils.needsRequest(this, Manifest.permission.READ_PHONE_STATE)) {
            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            phoneStateListener = new CallStateListener(this, orderId, (state) -> {
                // Going off-hook for a phone call ends the video call with "unnormalHold" instead
                // of "hold".
                if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    sendOperationMessage("unnormalHold");
                    rtcManager.stop();
                    finishOrShowEvaluate();
                }
            });
            // onDestroy unregisters this listener with LISTEN_NONE.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        // 音频焦点
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        AudioFocusListener audioFocusListener = new AudioFocusListener(orderId, audioManager);
        // API 26 and later require an AudioFocusRequest; older versions use the
        // listener/stream/duration overload on STREAM_SYSTEM.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioManager.requestAudioFocus(new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).setOnAudioFocusChangeListener(audioFocusListener).build());
        } else {
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_SYSTEM, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    /**
     * Builds the Intent that onInitData reads back; duration is put as a boxed Long, and
     * serviceBack is not put at all.
     */
    public static void start(Activity activity, Long duration, String targetId, String orderId,
                             boolean isUpReport, int businessType) {
        Intent intent = new Intent(activity, VideoChatSwActivity.class);
        intent.putExtra("duration", duration);
        intent.putExtra("targetId", targetId);
        intent.putExtra("orderId", orderId);
        intent.putExtra("isUpReport", isUpReport);
        intent.putExtra("businessType", businessType);
        activity.startActivity(intent);
    }

    @Override
    public void onJoinChannelSuccess2(int channel) {


    }

    /**
     * Hides the waiting hint once a remote user joins.
     */
    @Override
    public void onUserJoined2(final int uid) {
        tipView.setVisibility(View.GONE);
    }

    @Override
    public void onUserOffline2(int uid) {

    }

    @Override
    public void onFirstRemoteVideoDecoded2(int uid) {
        // setupRemoteView touches views, so it is posted to the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rtcManager.setupRemoteView(uid);
            }
        });
    }


    /**
     * Returns null unless exactly one service matches the implicit intent, then copies that intent
     * with the resolved package and class set as its component.
     */
    public static Intent createExplicitIntent(Context context, Intent implicitIntent) {

        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);

        if (resolveInfo == null || resolveInfo.size() != 1) {
            return null;
        }

        ResolveInfo serviceInfo = resolveInfo.get(0);
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(component);
        return explicitIntent;
    }

    @Override
    public void onConnectionLost2() {
        // A lost connection shows the exit dialog, whose confirm action ends the whole process.
        showExitDialog();
    }

    @Override
    public void onNetworkQuality2(int uid, int txQuality, int rxQuality) {
        // Posted through handler so the text view is changed on the main thread.
        handler.post(() -> {
            // Only txQuality is read: 3 or 4 reads as poor, 5 as very poor, 6 as disconnected. For
            // uid 0 the messages speak of the user's own network and other values leave the old
            // text; for any other uid they speak of the peer, and other values clear the text.
            if (uid == 0) {
                if (txQuality == 3 || txQuality == 4) {
                    qualityText.setText("您的网络不佳");
                    if (!TextUtils.isEmpty(orderId)) {
                        VideoLogUtils.INSTANCE.saveToLocal(orderId, TimeUtil.Companion.formatTime(System.currentTimeMillis(), 13) + "" + orderId);
                    }
                } else if (txQuality == 5) {
                    qualityText.setText("您的网络极差");
                    if (!TextUtils.isEmpty(orderId)) {
                        VideoLogUtils.INSTANCE.saveToLocal(orderId, TimeUtil.Companion.formatTime(System.currentTimeMillis(), 13) + "" + orderId);
                    }
                } else if (txQuality == 6) {
                    qualityText.setText("您的网络已断开");
                    if (!TextUtils.isEmpty(orderId)) {
                        VideoLogUtils.INSTANCE.saveToLocal(orderId, TimeUtil.Companion.formatTime(System.currentTimeMillis(), 13) + "" + orderId);
                    }
                }
            } else {
                if (txQuality == 3 || txQuality == 4) {
                    qualityText.setText("对方网络不佳");
                    if (!TextUtils.isEmpty(orderId)) {
                        VideoLogUtils.INSTANCE.saveToLocal(orderId, TimeUtil.Companion.formatTime(System.currentTimeMillis(), 13) + "" + orderId);
                    }
                } else if (txQuality == 5) {
                    qualityText.setText("对方网络极差");
                    if (!TextUtils.isEmpty(orderId)) {
                        VideoLogUtils.INSTANCE.saveToLocal(orderId, TimeUtil.Companion.formatTime(System.currentTimeMillis(), 13) + "" + orderId);
                    }
                } else if (txQuality == 6) {
                    qualityText.setText("对方网络已断开");
                    if (!TextUtils.isEmpty(orderId)) {
                        VideoLogUtils.INSTANCE.saveToLocal(orderId, TimeUtil.Companion.formatTime(System.currentTimeMillis(), 13) + "" + orderId);
                    }
                } else {
                    qualityText.setText("");
                }
            }
        });
    }

    @Override
    public void onSessionEnded() {

    }

    @Override
    public void onDestroy() {
        // Unregisters from EventBus and uploads the local logs before the evaluation dialog is
        // dismissed and super.onDestroy runs.
        EventBus.getDefault().unregister(this);
        VideoLocalLogService.Companion.uploadLocalLogs(this);
        if (evaluateDialog != null && evaluateDialog.isShowing()) { // 评价
            evaluateDialog.dismiss();
        }
        super.onDestroy();
        // Stops the clock and pending UI posts, then detaches this activity's listener and
        // callback from RtcManager.
        handler.removeCallbacksAndMessages(null);
        rtcManager.setListener(null);
        rtcManager.removeCallback(VideoChatSwActivity.class.getName());
        if (telephonyManager != null && phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Set only in setupAudioAndPhone when the phone-state permission check passes; null otherwise.
     */
    private CallStateListener phoneStateListener;
    private TelephonyManager telephonyManager;

    /**
     * The dialog is built once and reused; a later call only shows it again if it is not already
     * on screen.
     */
    private void showExitDialog() {
        if (exitDialog == null) {
            // Empty title and text strings, with the given colours and 16 for both text sizes.
            PatientDeleteDialog.DeleteDialogBean initBean = new PatientDeleteDialog.DeleteDialogBean("", "", "", R.color.color_333333, R.color.color_654EA3, 16.0F, 16.0F);
            exitDialog = DialogHelper.INSTANCE.showDeletePatientDialog(this, initBean, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    exitDialog.dismiss();
                    return null;
                }
            }, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    // The dialog is dismissed at once; 500 ms later a SystemEventBean(2) is posted
                    // and the process exits through System.exit(0).
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new SystemEventBean(2));
                            System.exit(0);
                        }
                    }, 500);

                    exitDialog.dismiss();
                    return null;
                }
            }, false);
            exitDialog.show();
        } else if (!exitDialog.isShowing()) {
            exitDialog.show();
        }
    }


    /**
     * Set only on the callMode 0 evaluation branch; the other branches depend on finish() instead
     * of this guard.
     */
    private boolean finished = false;

    /**
     * Stops RTC and runs the end-of-call flow without sending an operation message.
     */
    public void finishCall() {
        rtcManager.stop();
        finishOrShowEvaluate();
    }

    public void finishOrShowEvaluate() {
        findLogAndUpload();
        // Runs on every call, even one that returns early, so the clock stops and queued quality
        // updates are dropped.
        handler.removeCallbacksAndMessages(null);
        timerTask = null;
        LogUtils.Companion.getInstanceLazy().saveToLocal(LogUtils.Companion.getInstanceLazy()
                .createLogItem(1001,
                        null, VideoChatSwActivity.class.getSimpleName(), "finishOrShowEvaluate",
                        "507", "", null, null));
        // The guard sits after the timer teardown and logging, so repeat calls still perform those
        // steps.
        if (finished) {
            return;
        }
        // Whole minutes left, for example 125 seconds gives 2 and takes the early-leave branch,
        // while 59 seconds gives 0 and counts as time used up.
        long minutes = remainingTime / 60;
        if (callMode == 0) {
            if (minutes <= 0) {
                VideoLocalLogService.Companion.uploadLocalLogs(VideoChatSwActivity.this);
                finished = true;
                if (evaluateDialog == null) {
                    // The four callbacks are, in order: submit a score and message, finish, open
                    // the consult detail page and finish, and dismiss and finish.
                    evaluateDialog = DialogHelper.INSTANCE.showEvaluateDialog(VideoChatSwActivity.this, new Function2<String, String, Unit>() {
                        @Override
                        public Unit invoke(String zsEvaluate, String dtEvaluate) {
                            // Sends targetId as parentId and orderId as contentId together with
                            // the two entered values; only a successful post goes on to
                            // updateCommentStatus.
                            InternalTask evaTask = new CommentScoreTask();
                            evaTask.addParams("parentId", targetId);
                            evaTask.addParams("contentId", orderId);
                            evaTask.addParams("score", zsEvaluate);
                            evaTask.addParams("msg", dtEvaluate);
                            evaTask.addParams("businessId", "60701");
                            disposables.add(HttpTool.start(evaTask, new Response<Object>() {
                                @Override
                                public void onFailure(int code, String msg) {
                                    evaluateDialog.dismiss();
                                    if (!TextUtils.isEmpty(orderId)) {
                                        VideoLogUtils.INSTANCE.saveToLocal(orderId, TimeUtil.Companion.formatTime(System.currentTimeMillis(), 13) + "" + orderId);
                                    }
                                    VideoChatSwActivity.this.finish();
                                }

                                @Override
                                public void onSuccess(Object data) {
                                    updateCommentStatus();
                                }
                            }));
                            return null;
                        }
                    }, () -> {
                        if (!TextUtils.isEmpty(orderId)) {
                            VideoLogUtils.INSTANCE.saveToLocal(orderId, TimeUtil.Companion.formatTime(System.currentTimeMillis(), 13) + "" + orderId);
                        }
                        VideoChatSwActivity.this.finish();
                        return null;
                    }, new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            // Opens the consult detail scheme with targetId as doctorId before
                            // closing the dialog and the screen.
                            SchemeRouter.getInstance().open(VideoChatSwActivity.this, "exampleapp://doctor/consult_detail?doctorId=" + targetId);
                            evaluateDialog.dismiss();
                            if (!TextUtils.isEmpty(orderId)) {
                                VideoLogUtils.INSTANCE.saveToLocal(orderId, TimeUtil.Companion.formatTime(System.currentTimeMillis(), 13) + "" + orderId);
                            }
                            VideoChatSwActivity.this.finish();
                            return null;
                        }
                    }, () -> {
                        evaluateDialog.dismiss();
                        if (!TextUtils.isEmpty(orderId)) {
                            VideoLogUtils.INSTANCE.saveToLocal(orderId, TimeUtil.Companion.formatTime(System.currentTimeMillis(), 13) + "" + orderId);
                        }
                        VideoChatSwActivity.this.finish();
                        return null;
                    });
                } else if (!evaluateDialog.isShowing()) {
                    // Shows the existing dialog again instead of building a second one.
                    evaluateDialog.show();
                }

            } else {
                if (!TextUtils.isEmpty(orderId)) {
                    VideoLogUtils.INSTANCE.saveToLocal(orderId, TimeUtil.Companion.formatTime(System.currentTimeMillis(), 13) + "" + orderId);
                }
                finish();
            }

        } else {

            // For other call modes, used-up time finishes through updateOrderStatus's response,
            // and the order time is enqueued at most once because of orderTimeSent.
            if (minutes <= 0) {
                VideoLocalLogService.Companion.uploadLocalLogs(this);
                // finished stays false on this branch, so each further call repeats this request;
                // only the enqueue below is guarded.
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
                // Role type 5 also opens a link built from targetId before the screen closes.
                if (callMode == 5) {
                    LoginRouter.instance.openUrl(this, "" + targetId, null);
                }
                finish();
            }
        }
    }

    /**
     * Ensures SendOrderTimeService is enqueued for this order only once, whichever branch of
     * finishOrShowEvaluate runs first.
     */
    private boolean orderTimeSent = false; // 标记是否已经发送过结束订单请求

    /**
     * Posts orderId to the order status endpoint; the screen is closed from onWillComplete, while
     * onSuccess and onFailure add nothing.
     */
    private void updateOrderStatus() {
        InternalTask updateStatusTask = new ApiTask<>("/example/consultOrder/updateStatus", new TypeToken<ResponseBean<Object>>() {
        }.getType());
        updateStatusTask.addParams("orderId", orderId);
        disposables.add(
                HttpTool.start(updateStatusTask, new Response<Object>() {

                    @Override
                    public void onWillComplete(int code) {
                        // Broadcasts code 10017, logs and finishes the activity.
                        EventBus.getDefault().post(new EventBusBean(10017));
                        if (!TextUtils.isEmpty(orderId)) {
                            VideoLogUtils.INSTANCE.saveToLocal(orderId, TimeUtil.Companion.formatTime(System.currentTimeMillis(), 13) + "" + orderId);
                        }
                        VideoChatSwActivity.this.finish();
                    }

                    @Override
                    public void onFailure(int code, String msg) {

                    }

                    @Override
                    public void onSuccess(Object data) {

                    }
                })
        );
    }

    /**
     * On success the evaluation dialog switches to its success view and the activity stays open;
     * on failure the dialog is dismissed and the activity finishes.
     */
    private void updateCommentStatus() {
        InternalTask updateStatusTask = new ApiTask<>("/example/consultOrder/commentUpdateStatus", new TypeToken<ResponseBean<Object>>() {
        }.getType());
        updateStatusTask.addParams("orderId", orderId);
        disposables.add(
                HttpTool.start(updateStatusTask, new Response<Object>() {

                    @Override
                    public void onFailure(int code, String msg) {
                        evaluateDialog.dismiss();
                        if (!TextUtils.isEmpty(orderId)) {
                            VideoLogUtils.INSTANCE.saveToLocal(orderId, TimeUtil.Companion.formatTime(System.currentTimeMillis(), 13) + "" + orderId);
                        }
                        VideoChatSwActivity.this.finish();
                    }

                    @Override
                    public void onSuccess(Object data) {
                        evaluateDialog.showEvaluateSuccessView("");
                    }
                })
        );
    }

    /**
     * Only initialises RtcManager; the session itself starts later in onRequestData.
     */
    private void startRtcSession() {
        rtcManager.init();
    }


    /**
     * Builds a type "20" chat message whose extension carries the operation plus the roomId and
     * contentId from DisplayConfig, then queues it on MessageTaskManager.
     */
    private void sendOperationMessage(String operation) {
        UploadBean uploadBean = new UploadBean(7, "");
        ChatCommentBean chatCommentBean = new ChatCommentBean();
        chatCommentBean.setTargetId(targetId);
        chatCommentBean.setFromId(CurrentData.user().getDisplayId());
        chatCommentBean.setMessageTyp("20");
        MessageExtBean extBean = new MessageExtBean();
        extBean.setOperation(operation);
        MessageExtBean.DataBean dataBean = new MessageExtBean.DataBean(DisplayConfig.getInstance().roomId);
        dataBean.setContentId(DisplayConfig.getInstance().contentId);
        extBean.setData(dataBean);
        // The room data is read into dataBean before this reset, so a later call works with
        // whatever values reset leaves behind.
        DisplayConfig.getInstance().reset();
        chatCommentBean.setExtBean(extBean);
        uploadBean.addParams("targetId", targetId);
        uploadBean.addParams("imType", AppConstants.stateUnknown + "");
        uploadBean.addParams("messageType", "20");
        uploadBean.addParams("body", chatCommentBean.toString());
        if (businessType == 1) {
            uploadBean.addParams("businessId", "");
        } else {
            uploadBean.addParams("businessId", "");
        }
        MessageTaskManager.getInstance().addTask(uploadBean);
    }

    /**
     * Consult countdown: each callback removes 2 seconds and adds 2 to pollTicks, so the check at
     * 5 fires on every third callback (pollTicks 2, 4, 6) and then resets.
     */
    private void tickConsultTimer() {
        remainingTime -= 2;
        long minutes = remainingTime / 60;
        // minutes is 5 for remainingTime from 300 to 359, and alertShown keeps the reminder to a
        // single showing.
        if (minutes == 5 && !alertShown) { // 展示提示框
            int modeType = 1;
            // This method runs only when businessType is 2, so modeType becomes 2 here.
            if (businessType == 2) {
                modeType = 2;
            }
            new ReminderDialog(this, modeType).show();
            alertShown = true;
        }
        pollTicks += 2;
        if (pollTicks >= 5) {
            rtcManager.reportOrderDuration(orderId);
            pollTicks = 0;
        }
        // Java division rounds toward zero, so -59 seconds gives 0 and -61 gives -1, which is
        // clamped to 0 for display.
        if (minutes < 0) {
            minutes = 0;
        }
        countdownText.setText(minutes + "");
    }

    /**
     * Elapsed-time text that TimerTask2 reads and rewrites once per second.
     */
    private AppCompatTextView timeText; // 计时

    /**
     * Audio countdown: like the consult timer, but ticks reaches 30 after 15 callbacks, so
     * reportOrder(2, targetId) is sent every 30 counted seconds.
     */
    private void tickAudioTimer() {
        remainingTime -= 2;
        long minutes = remainingTime / 60;
        if (minutes == 5 && !alertShown) { // 展示提示框
            int modeType = 1;
            // The shown callback calls this method only when businessType is not 2, so modeType
            // stays 1.
            if (businessType == 2) {
                modeType = 2;
            }
            new ReminderDialog(this, modeType).show();
            alertShown = true;
        }
        ticks += 2;
        if (ticks >= 30) {
            rtcManager.reportOrder(2, targetId);
            ticks = 0;
        }
        if (minutes < 0) {
            minutes = 0;
        }
        countdownText.setText(minutes + "");
    }

    @Override
    public void onChanged(Item item) {
        switch (item.getCode()) {
            case CHAT_PACKET_CODE:
                // The packet's data is treated as a JsonElement and converted to ChatCommentBean
                // with the shared Gson setup.
                PacketResponseBean packetResponseBean = (PacketResponseBean) item.getValue();
                Gson gson = GsonUtil.createGson();
                ChatCommentBean chatCommentBean =
                        gson.fromJson((JsonElement) packetResponseBean.getData(), ChatCommentBean.class);
                String operation = chatCommentBean.getExtBean().getOperation();
                // Only "leaveRoom" is acted on; it ends the call the same way a remote hang-up
                // VideoEvent does, but without a toast.
                switch (operation) {
                    case "leaveRoom":
                        EventBus.getDefault().post(new EventBusBean(10015));
                        sendOperationMessage("hold");
                        rtcManager.stop();
                        LogUtils.Companion.getInstanceLazy().saveToLocal(LogUtils.Companion.getInstanceLazy()
                                .createLogItem(1001,
                                        null, VideoChatSwActivity.class.getSimpleName(),
                                        "onChanged", "521", "", null, null));
                        finishOrShowEvaluate();
                        break;
                }
                break;
            case 292:
                // Code 292 opens the targetId link only for role type 5 and otherwise does
                // nothing.
                if (callMode == 5) {
                    LoginRouter.instance.openUrl(this, "" + targetId, null);
                }
                break;
        }
    }

    /**
     * Built lazily by showExitDialog and reused for later connection losses.
     */
    private PatientDeleteDialog exitDialog = null;

}
