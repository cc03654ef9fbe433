/*
 * Runs one chat screen that talks either to a robot assistant or to a person, with the mode taken
 * from the "start" extra in onInitData and START_ROBOT alone opening in robot mode. onInitData
 * must run before onFindView, which reads isRobotMode and chatLogic; onInitView must run before
 * onSetListener and loadData, which use chatAdapter. onRequestData then either binds a target
 * through bindChat and the getImCustomData observer, or pages server history through loadHistory
 * into showHistory. Text, images, voice and instructions all go out through sendMessage to the
 * shared SendMessageHelper, and upload results come back through UploadCallback. Socket pushes
 * arrive as ImEvent; in robot mode, rows and cards that arrive while a bubble animation runs wait
 * in mRefreshQueue until scroll drains them. The flags isRobotMode, mAnimPlaying, refreshing and
 * mIsGettingData gate these paths together, so a change to one mode switch has to be matched in
 * every place that sets the others.
 */
package com.zendemex.im.ui;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.airbnb.lottie.LottieAnimationView;
import com.aliyun.player.alivcplayerexpand.util.DensityUtil;
import com.aliyun.player.alivcplayerexpand.util.FastClickUtil;
import com.dubmic.basic.anim.AnimUtil;
import com.dubmic.basic.anim.AnimatorListener;
import com.dubmic.basic.bean.ResponseBean;
import com.dubmic.basic.cache.UserDefaults;
import com.dubmic.basic.gson.GsonUtil;
import com.dubmic.basic.http.HttpTool;
import com.dubmic.basic.http.Response;
import com.dubmic.basic.http.internal.InternalTask;
import com.dubmic.basic.http.net.ConfigConstant;
import com.dubmic.basic.log.Log;
import com.dubmic.basic.media.ffmeng.audio.M4aCodec;
import com.dubmic.basic.recycler.LinearLayoutManager;
import com.dubmic.basic.recycler.PaddingDecoration;
import com.dubmic.basic.rxjava.EmptyOptional;
import com.dubmic.basic.utils.FileUtil;
import com.dubmic.basic.utils.InputMethodUtil;
import com.dubmic.basic.utils.ThreadOffice;
import com.dubmic.basic.view.UIToast;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zendemex.base.bean.CommonCardBean;
import com.zendemex.base.bean.CoverBean;
import com.zendemex.base.bean.MemberBean;
import com.zendemex.base.bean.RemoteEntity;
import com.zendemex.base.bean.ResponseDataBeanInt;
import com.zendemex.base.dao.CurrentData;
import com.zendemex.base.net.NetWorkState;
import com.zendemex.base.view.Button;
import com.zendemex.base.view.ImageButton;
import com.zendemex.base.widgets.TopNavigationWidgets;
import com.zendemex.doctor.MyApplication;
import com.zendemex.doctor.R;
import com.zendemex.doctor.base.MusicObserverActivity;
import com.zendemex.doctor.bean.AppraisalImageBean;
import com.zendemex.doctor.bean.MusicBean;
import com.zendemex.doctor.bean.ReportItemBean;
import com.zendemex.doctor.bean.RobotChatBean;
import com.zendemex.doctor.bean.RoomInfoBean;
import com.zendemex.doctor.bean.SongsListMusicBean;
import com.zendemex.doctor.bean.UploadBean;
import com.zendemex.doctor.bean.VoiceBean;
import com.zendemex.doctor.bean.event.ImEvent;
import com.zendemex.doctor.data.bean.Card133Bean;
import com.zendemex.doctor.data.bean.Card134Bean;
import com.zendemex.doctor.data.bean.Card146Bean;
import com.zendemex.doctor.dialog.helper.DialogHelper;
import com.zendemex.doctor.im.PacketResponseBean;
import com.zendemex.doctor.ui.base.BaseMainActivity;
import com.zendemex.doctor.ui.audiovideo.VoiceChatSwActivity;
import com.zendemex.doctor.video.activity.MediaDetailsActivity;
import com.zendemex.doctor.video.media.DefaultPlayer;
import com.zendemex.doctor.widget.RobotHintView;
import com.zendemex.im.adapter.ChatAdapter;
import com.zendemex.im.entity.AudioBean;
import com.zendemex.im.entity.ChatCommentBean;
import com.zendemex.im.entity.ImageBean;
import com.zendemex.im.entity.InstructEntity;
import com.zendemex.im.entity.MessageExtBean;
import com.zendemex.im.widget.CallOrderWidget;
import com.zendemex.im.widget.ChatMoreWidget;
import com.zendemex.im.widget.ChatVoiceWidget;
import com.zendemex.im.widget.MessageCallChangeWidget;
import com.zhihu.matisse.Matisse;

import com.zendemex.base.event.EventBusHelper;
import com.zendemex.base.net.NetworkType;
import zendemex.base.model.AppConstants;
import app.core.base.model.card.CardTypes;
import com.zendemex.base.network.ApiTask;
import app.consult.prefs.ChatPrefs;
import app.consult.prefs.DisplayConfig;
import app.consult.prefs.LogUtil;
import com.zendemex.base.util.StringUtil;
import app.core.im.callback.VoiceErrorRunnable;
import app.im.send.SendMessageHelper;
import app.im.send.UserCache;
import app.core.im.task.ChatUsersTask;
import app.core.im.task.HistoryTask;
import app.logging.AppLogSender.UploadTask;
import app.base.provider.ActivityProvider;
import app.constants.Constants2;
import app.consult.dialog.ChatRobotCardDetailDialog;
import app.core.main.dialog.CoverDialog;
import app.handler.WeakReferenceHandler;
import app.core.main.media.record.AudioFrame;
import app.core.main.player.listener.PlayerListener;
import app.login.LoginRouter;
import app.callback.ImSocketHolder;
import app.callback.SocketCallback;
import app.callback.SocketManager;
import app.image.UploadListener;
import app.card.factory.AppPrefs;
import app.card.factory.ClickProxy;
import app.core.main.util.JsonConverter;
import app.card.factory.KeyboardWatcher;
import app.card.factory.SchemeRouter;
import app.card.factory.TimeUtil;
import app.video.rtc.AgoraVoiceManager;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;

import java.io.DataInput;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.NotNull;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Keeps all chat state in public fields and hands itself to ChatLogic as both arguments of its
 * constructor. It also serves as the click listener for its own buttons and as an
 * ActivityProvider.
 */
public class ChatActivity extends MusicObserverActivity implements View.OnClickListener, ActivityProvider {

    public static final String HISTORY_KEY = "key_history";

    // 机器人消息动画是否正在播放
    public static boolean mAnimPlaying;

    /**
     * Request code given to requestPermissions by the voice button; onRequestPermissionsResult
     * tells the two kinds of request under this code apart only by how many results come back.
     */
    public static final int REQUEST_RECORD_AUDIO = 17;

    /**
     * Launch modes read from the "start" extra into startMode; updateBottomBar, getBusinessId,
     * onRequestData and sendMessage branch on them. Any other value, including the -1 default,
     * makes onInitData return false.
     */
    public static final int START_NORMAL = 0;
    public static final int START_ROOM = 1;
    public static final int START_CALL = 2;
    public static final int START_DOCTOR = 3;
    public static final int START_ORDER = 4;
    public static final int START_ANSWER = 5;
    public static final int START_ROBOT = 6;

    public ChatAdapter chatAdapter;
    public ChatViewModel chatViewModel;
    public boolean mIsGettingData;  //是否正在请求会话数据
    public MessageCallChangeWidget messageCallWidget;
    public SmartRefreshLayout refreshLayout;
    public UserCache userCache;
    /**
     * Paging cursor for loadHistory: zero means no cursor parameter is sent, so the server starts
     * from its newest page; after each successful page it holds the cursor the server returned,
     * and a socket reconnect sets it back to zero.
     */
    public long global_cursor;
    public CallOrderWidget mCallOrderWidget;
    public TopNavigationWidgets topNavigation;
    public RoomInfoBean roomInfoBean;
    public RecyclerView recyclerView;
    public ChatCommentBean.UserBean userBean;
    public EditText inputEdit;
    /**
     * Read from the "showDoctor" extra; when true, onFindView expands the call widget, shows the
     * call order widget and hides the text input row.
     */
    public boolean showDoctor;
    public Button sendButton;
    public ImageButton btnVoice;
    public String nickName;
    public ImageButton btnKeyboard;
    public String doctorId;
    public FrameLayout fl_select;
    /**
     * Message ext passed in by startWithDBean; initData sends it once as a type 7 card whose
     * content, cover, scheme, summary and ext fields are copied from it.
     */
    public MessageExtBean dBean;
    /**
     * Staging list for one history page; loadHistory refills it for each request, and during a
     * reconnect refresh showHistory inserts rows here instead of into the adapter and then swaps
     * the whole list in.
     */
    public List<PacketResponseBean<ChatCommentBean>> historyList;
    public ImageButton btnChat;
    /**
     * Report reasons fetched once through reportData; later report checks reuse them instead of
     * fetching again.
     */
    public List<ReportItemBean> reportItems;
    /**
     * Hint-card items and their card type, remembered by splitRobotCards while walking a question
     * card list, and used by showHistory when it restores buttons for the last history card.
     */
    public List<RobotChatBean> robotChats;
    public int pendingCardType;
    /**
     * Guards the welcome instruction in initData so it is sent once; the bind observer clears it
     * after a mode switch so the newly bound target gets its own welcome.
     */
    public boolean welcomeSent;
    /**
     * Set once showHistory has restored the buttons of a trailing question card, so later history
     * pages do not restore them a second time.
     */
    public boolean lastCardShown;
    public boolean isRobotMode;         // 是不是机器人模式
    /**
     * Set only for START_ROBOT and not cleared anywhere in this class; unlike isRobotMode it stays
     * true after a switch to a person, and it makes the socket reconnect handler skip its history
     * reload.
     */
    public boolean isRobotChat;
    /**
     * True while a reload caused by a socket reconnect is running; showHistory then collects rows
     * into historyList and replaces the adapter contents instead of prepending. It is reset when
     * that page is placed, and also when loadHistory cannot start or fails.
     */
    public boolean refreshing;
    /**
     * Main-looper handler created on the first robot push; queue draining posts delayed steps
     * through it, and while it is still null the same steps call scroll directly.
     */
    public WeakReferenceHandler<ChatActivity> mHandler;
    public ChatLogic chatLogic;
    /**
     * Copied from robot pushes and recommendation cards; interlocutionMode below maps 0 to "1" and
     * any other value to "2", and that string is passed to getFaqRecommend.
     */
    public int interlocution;
    public String interlocutionMode;
    public String theme;
    /**
     * In robot mode, the content of the last robot push, or the raw JSON of its data when that
     * content is empty.
     */
    public String dataSourceRId;
    public LinearLayout inputLl;
    public ChatVoiceWidget chatVoiceWidget;
    /**
     * Template for the next recommendation or music row: taken from the robot push that carried a
     * recommend id or from the tapped card row, then copied by buildRobotChat and buildEmptyChat.
     */
    public ChatCommentBean messageBean1;
    /**
     * Arguments of the last bindChat call, kept until the getImCustomData observer runs; that
     * observer reads them to decide whether to load history and whether to switch from robot to
     * person.
     */
    public boolean loadHistoryAfterBind;
    public boolean switchAfterBind;
    public ChatMoreWidget chatMoreWidget;
    public LottieAnimationView robotAnim;
    public int reportReasonId;
    public LinearLayout robotAnimLl;
    public AppCompatImageView robotAnimIv;
    /**
     * Template for rows built from pushed card lists; showCards adds no card rows while it is
     * null.
     */
    public ChatCommentBean messageBean2;
    public AppCompatImageView ivPerson;
    /**
     * Card message for select, status or locked hint cards that showCards holds back instead of
     * adding; flushPendingMessages appends it, so it reaches the locally saved robot history.
     */
    public ChatCommentBean cardResult;
    public AppCompatImageView ivHi;
    public View removeFuncView;
    public LinearLayout rightLl;
    public LinearLayout hintContainer;
    public LinearLayout noInternet;
    public RelativeLayout contentLayout;
    public ChatRobotCardDetailDialog mDialog2;
    /**
     * Have-more flag from the last history page; pull-to-refresh asks for another page only while
     * it is true.
     */
    public boolean hasMore = false;
    /**
     * Registered with sendMessageHelper in onSetListener and removed again in onDestroy.
     */
    public final UploadCallback uploadListener = new UploadCallback();
    public final DefaultPlayer audioPlayer = new DefaultPlayer();
    /**
     * Adapter index of the voice row now playing, or -1 when none; stop and onMessageClick keep
     * that row's voicePlaying flag in step with this index.
     */
    public int playingPosition = -1;
    /**
     * True until a history page has been placed; that first page scrolls to the last row, while
     * later pages keep the reading position by offset.
     */
    public boolean firstScroll = true;
    public String targetId = "";
    public boolean moreVisible = false;
    public int startMode = -1;
    public ImageButton btn_call;
    /**
     * Shared sender; every outgoing message and every resend goes through it, and upload progress
     * and results come back to uploadListener.
     */
    public final SendMessageHelper sendMessageHelper = SendMessageHelper.Companion.getInstance();
    public boolean dBeanSent = false;
    /**
     * Rows with status 2, which UploadCallback sets on an upload failure, kept aside across a
     * socket reconnect so loadHistory can put them back into historyList with the reloaded page.
     */
    public final List<PacketResponseBean<ChatCommentBean>> cacheMessages = new ArrayList<>();
    public String sessionKey = null;
    public int itemPositon = -1;
    /**
     * True when a music list was requested from a recommendation reply, false when from a tapped
     * card; addMusicCard uses it to pick the play animation flag, and the songs observer plays the
     * first song only when it is false.
     */
    public boolean cardChanged = false;
    // 动画播放期间收到的消息和卡片，按顺序排队显示
    public final LinkedBlockingDeque<Object> mRefreshQueue = new LinkedBlockingDeque<>();

    /**
     * Stops music and fetches room info with the click flag set, so loadRoomInfo acts on the
     * listener's online state once the reply arrives.
     */
    private void startCallRequest() {
        closeMusic();
        loadRoomInfo(true);
    }

    private void clearHintView() {
        hintContainer.removeAllViews();
        hintContainer.setVisibility(View.GONE);
    }

    /**
     * Hides the soft keyboard through the window token of whichever view holds focus; with no
     * focused view nothing happens.
     */
    private void hideKeyboard() {
        View localView = getCurrentFocus();
        if (localView != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(localView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Adjusts the bottom bar by launch mode: normal and doctor chats hide more-panel item 3; room,
     * order, answer and robot chats also hide the call button and call widget; call chats keep
     * item 3 but hide those two views. Unknown modes change nothing.
     */
    private void updateBottomBar() {
        switch (startMode) {
            case START_NORMAL:
            case START_DOCTOR:
                chatMoreWidget.hideItem(3);
                break;
            case START_ROOM:
            case START_ORDER:
            case START_ANSWER:
            case START_ROBOT:
                chatMoreWidget.hideItem(3);
                btn_call.setVisibility(View.GONE);
                messageCallWidget.setVisibility(View.GONE);
                break;
            case START_CALL:
                btn_call.setVisibility(View.GONE);
                messageCallWidget.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Maps the launch mode to the business id sent with every request and message; normal, call
     * and doctor modes share one id, each other mode has its own, and an unknown mode gives an
     * empty string. sendMessage and resendMessage compare the result to choose typ, and onFindView
     * compares it to decide on the working-hours hint.
     */
    private String getBusinessId() {
        switch (startMode) {
            case START_NORMAL:
            case START_CALL:
            case START_DOCTOR:
                return "110001";
            case START_ROOM:
                return "110002";
            case START_ORDER:
                return "110003";
            case START_ANSWER:
                return "110004";
            case START_ROBOT:
                return "110005";
            default:
                return "";
        }
    }

    /**
     * Reloads room info without the click flag, so only the call widgets update and no call is
     * started.
     */
    private void refreshRoomInfo() {
        loadRoomInfo(false);
    }

    /**
     * Fills userCache with the signed-in user and the chat target so rows can show names and
     * avatars, then asks the server for the chat's users.
     */
    void loadChatUsers() {
        MemberBean cacheUser = CurrentData.user().getMemberBean();
        ChatCommentBean.UserBean self = new ChatCommentBean.UserBean(cacheUser.getDisplayId(), cacheUser.getNickName(),
                cacheUser.getAvatar().getS());
        // The signed-in user is cached first from local data, so the user's own rows can render
        // before the request returns.
        userCache.put(self);
        if (userBean != null) {
            // A title that is already set, for example from the intent's user bean, is kept rather
            // than replaced.
            if (StringUtil.isEmpty(topNavigation.getTitle())) {
                topNavigation.setTitle(userBean.getNickname());
            }
            userCache.put(userBean);
        }

        InternalTask internalTask = new ChatUsersTask();
        // 目标id
        internalTask.addParams("targetId", targetId);
        internalTask.addParams("businessId", getBusinessId());
        internalTask.addParams("imType", "" + AppConstants.unknownState);
        // On success the server list joins the cache and the whole list redraws, because any row
        // may belong to one of these users.
        disposables.add(HttpTool.start(internalTask, new Response<List<ChatCommentBean.UserBean>>() {
            @Override
            public void onSuccess(List<ChatCommentBean.UserBean> data) {
                userCache.putAll(data);
                ChatCommentBean.UserBean element = userCache.get(targetId);
                if (element != null && StringUtil.isEmpty(topNavigation.getTitle())) {
                    topNavigation.setTitle(element.getNickname());
                }
                chatAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String msg) {
                // Failures are only logged; the cache keeps the entries put in locally above.
                LogUtil.e("somao--", "temp  false");
            }

            @Override
            public void onWillComplete(int code) {
            }
        }));
    }

    /**
     * Returns the remote config message when the current time lies outside the configured service
     * window, or null when the config is missing or incomplete, a time fails to parse, or the
     * current time is inside the window.
     */
    private String getWorkTimeHint() {
        RemoteEntity.ServiceTimeEntity imShowWorkTimeMsg = CurrentData.remoteConfig().get().getImShowWorkTimeMsg();
        if (imShowWorkTimeMsg == null) {
            return null;
        }
        String startTime = imShowWorkTimeMsg.getStartTime();
        String endTime = imShowWorkTimeMsg.getEndTime();
        String msg = imShowWorkTimeMsg.getMsg();
        if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime) && !TextUtils.isEmpty(msg)) {
            Date beginTime = TimeUtil.Companion.parseTime(startTime, 1);
            Date endTimeTime = TimeUtil.Companion.parseTime(endTime, 1);
            TimeUtil.Companion timeUtil = TimeUtil.Companion;
            // The current time is formatted and then parsed with the same parse pattern as the
            // window bounds, so all three values come from the same parser before the range check.
            Date now = timeUtil.parseTime(timeUtil.formatTime(System.currentTimeMillis(), 8), 1);
            if (beginTime != null && endTimeTime != null && now != null) {
                // 处在服务时间内不提示
                if (TimeUtil.Companion.isTimeInRange(now, beginTime, endTimeTime)) {
                    return null;
                }
                return msg;
            }
        }
        return null;
    }

    /**
     * Clears the playing flag on the current voice row and redraws it; playingPosition returns to
     * -1 only when that row still exists in the adapter.
     */
    private void stop() {
        int position = playingPosition;
        if (position != -1 && chatAdapter.getItem(position) != null) {
            chatAdapter.getItem(playingPosition).getData().setVoicePlaying(false);
            chatAdapter.notifyItemChanged(playingPosition);
            playingPosition = -1;
        }
    }

    /**
     * In robot mode only, appends any held-back cardResult and saves all rows locally through
     * chatLogic; it runs before leaving robot mode and from onStop.
     */
    private void flushPendingMessages() {
        if (chatLogic != null && chatAdapter != null && chatAdapter.getItems() != null && isRobotMode) {
            ChatCommentBean result = cardResult;
            if (result != null) {
                chatAdapter.addMessage(result);
                cardResult = null;
            }
            // A new list is handed over, so later changes to the adapter's own list do not change
            // the list being saved.
            ArrayList<PacketResponseBean<ChatCommentBean>> data = new ArrayList<>(chatAdapter.getItems());
            chatLogic.saveHistoryToLocal(data);
        }
    }

    /**
     * Shows the cover dialog with the first cover's small image and the room nickname; does
     * nothing until room info has loaded, and its confirm callback does nothing.
     */
    private void showCoverDialog() {
        if (roomInfoBean == null) {
            return;
        }
        new CoverDialog(this, roomInfoBean.getCovers().get(0).getImages().getS(), roomInfoBean.getNickName())
                .setOnConfirmListener(() -> null)
                .show();
    }

    /**
     * Turns a robot chat into a person chat: when rows exist it adds a type 10001 system row whose
     * sender is chosen by role type, then switches to START_ROOM, shows the report button,
     * disables pull refresh and applies the person layout.
     */
    private void switchToDoctor() {
        isRobotMode = false;
        Constants2.microphoneGranted = false;
        if (chatAdapter.getItemCount() > 0) {
            ChatCommentBean messageBean = new ChatCommentBean();
            messageBean.setFromId(CurrentData.user().getMemberBean().getId());
            messageBean.setMessageTyp("10001");
            MemberBean user = new MemberBean();
            // Role types 1 and 2 show the consult name and avatar, 5 shows the doctor's, and any
            // other role shows the signed-in user's own profile; sendMessage picks the sender the
            // same way.
            int roleType = ChatPrefs.instance.getRoleType();
            if (roleType != 1 && roleType != 2) {
                if (roleType == 5) {
                    user.setAvatar(new CoverBean(ChatPrefs.instance.getDoctorAvatar(),
                            ChatPrefs.instance.getDoctorAvatar(), ChatPrefs.instance.getDoctorAvatar()));
                    user.setNickName(ChatPrefs.instance.getDoctorName());
                } else {
                    user = CurrentData.user().getMemberBean();
                }
            } else {
                user.setAvatar(new CoverBean(ChatPrefs.instance.getConsultAvatar(), ChatPrefs.instance.getConsultAvatar(),
                        ChatPrefs.instance.getConsultAvatar()));
                user.setNickName(ChatPrefs.instance.getConsultName());
            }
            messageBean.setUserBean(new ChatCommentBean.UserBean(user.getDisplayId(), user.getNickName(), user.getAvatar().getM()));
            messageBean.setExtBean(new MessageExtBean());
            chatAdapter.addSystemMessage(messageBean);
        }

        // From here on getBusinessId returns the room id and sendMessage attaches the doctor ext,
        // so later traffic goes out as a room chat.
        startMode = START_ROOM;
        btnChat.setVisibility(View.VISIBLE);
        refreshLayout.setEnableRefresh(false);
        updateViewByStartMode(false);
    }

    /**
     * Tells the server to clear unread counts for this target and business id; success and failure
     * are both ignored.
     */
    public void clearUnread() {
        InternalTask internalTask = new ApiTask<>("/im/user/clearUnRead",
                new TypeToken<ResponseBean<Boolean>>() {
                }.getType());
        internalTask.addParams("targetId", targetId);
        internalTask.addParams("imType", "" + AppConstants.unknownState);
        internalTask.addParams("businessId", getBusinessId());
        disposables.add(HttpTool.start(internalTask, new Response<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        }));
    }

    /**
     * Sends the opening messages after each history load or failure: the hidden welcome
     * instruction once when the stored role type is 0, the dBean card once when one was passed,
     * and in doctor mode a fixed greeting text. Its first step also clears mIsGettingData, which
     * frees loadHistory for the next page.
     */
    public void initData() {
        mIsGettingData = false;
        if (UserDefaults.getInstance().getValue("roletype", 0) == 0 && !welcomeSent) {
            sendMessage(false, 20, null, null, new InstructEntity("welcome"), null, null, 0, false);
            welcomeSent = true;
        }
        if (dBean != null && !dBeanSent) {
            sendMessage(true, 7, null, null, null, null, null, 0, false);
            dBeanSent = true;
        }
        if (startMode == START_DOCTOR) {
            sendMessage(true, 0, null, null, null, "老师您好，我想找您倾诉，请您上线后通知我，非常感谢！", null, 0, false);
        }
    }

    /**
     * Sends each image picked from the gallery or taken with the camera as a type 1 message with
     * its decoded width and height; cancelled results and other request codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            if (requestCode == ChatMoreWidget.REQUEST_MATISSE_PHOTO) {
                if (intent != null) {
                    // 相册选图，逐张发送
                    Observable<String> paths = Observable.fromIterable(Matisse.obtainPathResult(intent));
                    // Zipping the paths with a 100 ms interval sends one image per tick, so three
                    // picked photos go out at about 100, 200 and 300 ms, in the picker's order.
                    Observable<Long> ticks = Observable.interval(100L, TimeUnit.MILLISECONDS);
                    disposables.add(Observable.zip(paths, ticks, (path, tick) -> path).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).doOnNext((Consumer<String>) path -> {
                        FileInputStream stream;
                        try {
                            stream = new FileInputStream(path);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            stream = null;
                        }
                        // The full bitmap is decoded only to read its size; a missing file leaves
                        // the stream null, decoding then yields null, and that image is not sent.
                        Bitmap bitmap = BitmapFactory.decodeStream(stream);
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (bitmap != null) {
                            sendMessage(true, 1, null, new ImageBean(path, bitmap.getWidth(), bitmap.getHeight()), null, null,
                                    null, 0, false);
                        }
                    }).subscribe());
                }
            } else if (requestCode == ChatMoreWidget.REQUEST_CAPTURE) {
                // The camera wrote into the file ChatMoreWidget created for it, and that file's
                // path becomes the image source.
                File camerFile = chatMoreWidget.getCamerFile();
                FileInputStream stream = null;
                try {
                    stream = new FileInputStream(camerFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bitmap != null) {
                    sendMessage(true, 1, null, new ImageBean(camerFile.getPath(), bitmap.getWidth(), bitmap.getHeight()),
                            null, null, null, 0, false);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open voice panel, by replaying the voice button click, or an open
        // more panel; only when both are closed does it save the draft, post ImEvent status 293
        // and leave.
        if (chatVoiceWidget != null && chatVoiceWidget.getVisibility() == View.VISIBLE) {
            findViewById(R.id.btn_voice).callOnClick();
            return;
        }
        if (chatMoreWidget != null && chatMoreWidget.getVisibility() == View.VISIBLE) {
            chatMoreWidget.setVisibility(View.GONE);
            return;
        }
        // 保存未发送的草稿
        if (inputEdit != null && StringUtil.isNotEmpty(inputEdit.getText().toString().trim())) {
            // Drafts are keyed by the current user id and the target id joined with an underscore,
            // the same key restoreDraft, the bind observer and sendMessage use; for user "u1" and
            // target "t9" the key is "u1_t9".
            AppPrefs.putValue(this, CurrentData.user().getMemberBean().getId() + "_" + targetId,
                    inputEdit.getText().toString().trim());
        }
        LogUtil.e("mylog", "onBackPressed");
        EventBus.getDefault().post(new ImEvent("", 293));
        super.onBackPressed();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.zendemex.doctor.health_ui.R.id.btn_back:
                onBackPressed();
                break;
            // The keyboard button toggles the more panel: when open, the voice widget slides down
            // over 100 ms and both panels hide when it ends; when closed, the more panel appears
            // and it and the input row slide up from its height over 250 ms.
            case R.id.btn_keyboard:
                new InputMethodUtil().hideSoftInput(inputEdit);
                if (moreVisible) {
                    ObjectAnimator objectAnimator = AnimUtil.translationY(chatVoiceWidget, 100L,
                            0.0F, chatVoiceWidget.getHeight());
                    objectAnimator.addListener(new AnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            chatMoreWidget.setVisibility(View.GONE);
                            chatVoiceWidget.setVisibility(View.GONE);
                        }
                    });
                    objectAnimator.start();
                } else {
                    chatVoiceWidget.setVisibility(View.GONE);
                    chatMoreWidget.setVisibility(View.VISIBLE);
                    ObjectAnimator objectAnimatorMore = AnimUtil.translationY(chatMoreWidget, 250L,
                            chatMoreWidget.getHeight(), 0.0F);
                    ObjectAnimator objectAnimatorInput = AnimUtil.translationY(inputLl, 250L,
                            chatMoreWidget.getHeight(), 0.0F);
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(objectAnimatorMore, objectAnimatorInput);
                    animatorSet.start();
                }
                // XOR with true flips moreVisible, which records whether the more panel is open.
                moreVisible ^= true;
                btnVoice.setSelected(false);
                break;
            case R.id.btn_send:
                sendMessage(true, 0, null, null, null, inputEdit.getText().toString().trim(), null, 0, false);
                break;
            case R.id.btn_voice: {
                closeMusic();
                // On Android 6 and later the microphone is asked for first and the click ends
                // there; because onRequestPermissionsResult returns at once on a single grant, the
                // user taps the button again to open the panel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
                    return;
                }

                new InputMethodUtil().hideSoftInput(inputEdit);
                // The selected state of btnVoice records whether the voice panel is open; the
                // keyboard, list touch and keyboard-shown handlers clear it when they close the
                // panel.
                if (btnVoice.isSelected()) {
                    btnVoice.setSelected(false);
                    ObjectAnimator objectAnimator = AnimUtil.translationY(chatVoiceWidget, 100L,
                            0.0F, chatVoiceWidget.getHeight());
                    objectAnimator.addListener(new AnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            chatVoiceWidget.setVisibility(View.GONE);
                            chatMoreWidget.setVisibility(View.GONE);
                        }
                    });
                    objectAnimator.start();
                } else {
                    btnVoice.setSelected(true);
                    chatVoiceWidget.setVisibility(View.VISIBLE);
                    chatMoreWidget.setVisibility(View.GONE);
                    ObjectAnimator objectAnimatorVoice = AnimUtil.translationY(chatVoiceWidget, 250L,
                            chatVoiceWidget.getHeight(), 0.0F);
                    ObjectAnimator objectAnimatorInput = AnimUtil.translationY(inputLl, 250L,
                            chatVoiceWidget.getHeight(), 0.0F);
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(objectAnimatorVoice, objectAnimatorInput);
                    animatorSet.start();
                }
                inputLl.post(() -> {
                });
                break;
            }
            case R.id.btn_chat:
                // Fast repeat taps are dropped; otherwise the view model checks whether this
                // target has a report, and the getHasReport observer opens the report dialog with
                // the answer.
                if (FastClickUtil.isFastClick(1000L)) {
                    return;
                }
                chatViewModel.hasReport(targetId);
                break;
            default:
                new InputMethodUtil().hideSoftInput(inputEdit);
                break;
        }
    }

    /**
     * Stops event delivery, the robot animation and the card dialog, clears the input box and
     * pending robot callbacks, then after super drops cached users, the upload listener, the
     * socket connection and this screen's socket listener.
     */
    @Override
    public void onDestroy() {
        EventBusHelper.getInstance().unregister(this);
        robotAnim.cancelAnimation();
        if (mDialog2 != null && mDialog2.isShowing()) {
            mDialog2.dismiss();
            mDialog2 = null;
        }
        inputEdit.setText("");
        if (isRobotMode) {
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
        }
        super.onDestroy();
        if (userCache != null) {
            userCache.clear();
        }
        sendMessageHelper.unListener(uploadListener);
        SocketManager.getInstance().disconnect();
        if (ImSocketHolder.getInstance().getSocket() != null) {
            ImSocketHolder.getInstance().getSocket().removeListener(ChatActivity.class.getSimpleName());
        }
    }

    /**
     * Binds all views, then applies the robot or person layout: robot mode disables pull refresh,
     * plays the greeting animation once and registers this activity for local history; a person
     * chat enables pull refresh and, for room chats, shows the working-hours hint outside service
     * time.
     */
    @Override
    public void onFindView() {
        btnChat = (ImageButton) findViewById(R.id.btn_chat);
        fl_select = (FrameLayout) findViewById(R.id.fl_select);
        recyclerView = (RecyclerView) findViewById(R.id.list_view);
        sendButton = (Button) findViewById(R.id.btn_send);
        inputEdit = (EditText) findViewById(R.id.edit_input);
        inputLl = (LinearLayout) findViewById(R.id.ll_chat_input);
        btnVoice = (ImageButton) findViewById(R.id.btn_voice);
        btnKeyboard = (ImageButton) findViewById(R.id.btn_keyboard);
        btn_call = (ImageButton) findViewById(R.id.btn_call);
        chatVoiceWidget = (ChatVoiceWidget) findViewById(R.id.widget_record_voice);
        chatMoreWidget = (ChatMoreWidget) findViewById(R.id.widgetChatMore);
        topNavigation = (TopNavigationWidgets) findViewById(com.zendemex.doctor.health_ui.R.id.toolbar);
        messageCallWidget = (MessageCallChangeWidget) findViewById(R.id.message_call_widget);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_ref);
        mCallOrderWidget = (CallOrderWidget) findViewById(R.id.mCallOrderWidget);
        rightLl = (LinearLayout) findViewById(R.id.linear_right);
        ivPerson = (AppCompatImageView) findViewById(R.id.iv_person);
        ivHi = (AppCompatImageView) findViewById(R.id.iv_hi);
        robotAnim = (LottieAnimationView) findViewById(com.zendemex.base.R.id.lottie_anim);
        robotAnimLl = (LinearLayout) findViewById(R.id.ll_robot_anim);
        robotAnimIv = (AppCompatImageView) findViewById(R.id.iv_robot_anim);
        removeFuncView = findViewById(R.id.remove_func_view);
        hintContainer = (LinearLayout) findViewById(R.id.ll_hint_container);
        noInternet = (LinearLayout) findViewById(R.id.ll_no_internet);
        contentLayout = (RelativeLayout) findViewById(R.id.main_content);

        if (isRobotMode) {  // 机器模式
            refreshLayout.setEnableRefresh(false);
            setRobotAnim("1", true);
            // chatLogic is created in onInitData, so that hook has to run before this one.
            chatLogic.registerHistoryCallback(ChatActivity.this);
        } else {
            refreshLayout.setEnableRefresh(true);
            // Only the room business id, returned for START_ROOM, shows the service-hours prompt.
            if (getBusinessId().equals("110002")) {
                String hint = getWorkTimeHint();
                // 时间不处在服务范围内，显示时间提醒
                if (!TextUtils.isEmpty(hint)) {
                    TextView txtPromptTitle = (AppCompatTextView) findViewById(R.id.txt_prompt_title);
                    txtPromptTitle.setVisibility(View.VISIBLE);
                    txtPromptTitle.setText(hint);
                }
            }
        }

        updateViewByStartMode(isRobotMode);  // 更新视图
        if (showDoctor) {
            messageCallWidget.setExpanded(true);
            mCallOrderWidget.setVisibility(View.VISIBLE);
            inputLl.setVisibility(View.GONE);
        }
        if (findViewById(com.zendemex.doctor.health_ui.R.id.btn_back) != null) {
            findViewById(com.zendemex.doctor.health_ui.R.id.btn_back).setOnClickListener(v -> onBackPressed());
        }
    }

    /**
     * Reads the intent extras into fields and reports whether the screen can run; it returns false
     * when the start mode is missing or unknown. The view model and ChatLogic are created first
     * because the later hooks use them.
     */
    @Override
    public boolean onInitData() {
        chatViewModel = new ViewModelProvider(this).get(ChatViewModel.class);
        chatLogic = new ChatLogic(this, this);
        startMode = getIntent().getIntExtra("start", -1);
        mAnimPlaying = false;
        sessionKey = getLocalClassName() + System.currentTimeMillis();
        if (startMode == START_ROBOT) {
            isRobotMode = true;
            Constants2.microphoneGranted = true;
            isRobotChat = true;
        } else if (startMode == START_ROOM) {
            // Room chats show the report button here, before onFindView looks it up again.
            btnChat = (ImageButton) findViewById(R.id.btn_chat);
            btnChat.setVisibility(View.VISIBLE);
        }
        if (getIntent().getStringExtra("targetId") != null) {
            targetId = getIntent().getStringExtra("targetId");
        }
        if (getIntent().getParcelableExtra("userBean") != null) {
            userBean = getIntent().getParcelableExtra("userBean");
        }
        if (getIntent().getStringExtra("nickName") != null) {
            nickName = getIntent().getStringExtra("nickName");
        }
        if (getIntent().getStringExtra("doctorId") != null) {
            doctorId = getIntent().getStringExtra("doctorId");
        }
        if (getIntent().getParcelableExtra("dBean") != null) {
            dBean = getIntent().getParcelableExtra("dBean");
        }

        showDoctor = getIntent().getBooleanExtra("showDoctor", false);
        // targetId is not null here, because it starts as an empty string and only non-null extras
        // replace it; an empty target is bound later by onRequestData.
        return startMode != -1 && targetId != null;
    }

    /**
     * Creates the adapter, listens for socket reconnects, sets up the list and its decoration, and
     * wires the adapter's callbacks for auto replies, card taps, quick replies and voice playback.
     */
    @Override
    public void onInitView() {
        chatAdapter = new ChatAdapter(ChatActivity.this);
        recyclerView.setAdapter(chatAdapter);
        if (ImSocketHolder.getInstance().getSocket() != null) {
            ImSocketHolder.getInstance().getSocket().addListener(ChatActivity.class.getSimpleName(), new SocketCallback() {
                @Override
                public void onMessage2(String message) {
                    // 长连接重连后重新请求历史记录
                    if ("0x01".equals(message)) {
                        Log.d("mylog", "get data is " + mIsGettingData + "  -----   robot is " + isRobotChat);
                        // Robot chats reload nothing after a reconnect.
                        if (isRobotChat) {
                            return;
                        }
                        if (!ConfigConstant.SCHEME.equals("https://")) {
                            UIToast.showLong(getApplicationContext(), "ws重连重新请求历史记录了");
                        }
                        // Rows with status 2 are collected first so the reload can show them
                        // again; when any exist, loadHistory is told to keep them.
                        cacheMessages.clear();
                        for (PacketResponseBean<ChatCommentBean> item : chatAdapter.getItems()) {
                            if (item.getData().getStatus() == 2) {
                                cacheMessages.add(item);
                            }
                        }
                        // Resetting the cursor and firstScroll makes the reload fetch the newest
                        // page and scroll to the end, and refreshing makes showHistory replace the
                        // list instead of prepending to it.
                        global_cursor = 0L;
                        firstScroll = true;
                        refreshing = true;
                        if (cacheMessages.size() > 0) {
                            loadHistory(true, true);
                        } else {
                            loadHistory(false, true);
                        }
                    }
                }
            });
        }

        LinearLayoutManager lm = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(lm);
        recyclerView.addItemDecoration(new PaddingDecoration(LinearLayoutManager.VERTICAL, net.lucode.hackware.magicindicator.buildins.UIUtil.dip2px(this, 0.0),
                net.lucode.hackware.magicindicator.buildins.UIUtil.dip2px(this, 6.0)));
        ((SimpleItemAnimator) Objects.requireNonNull(recyclerView.getItemAnimator())).setSupportsChangeAnimations(false);

        // The player observes this activity's lifecycle through the lifecycle owner.
        getLifecycle().addObserver(audioPlayer);

        updateBottomBar();

        userCache = UserCache.Companion.getInstance();

        if (userBean != null) {
            topNavigation.setTitle(userBean.getNickname());
        }

        // Tapping an auto reply sends a visible type 32 message carrying the tapped reply bean.
        chatAdapter.setOnAutoReplyListener(replayBean ->
                sendMessage(true, 32, null, null, new InstructEntity("autoReply"), null, replayBean, 0, false));

        // The dialog variant depends on the list size: one card, two cards, or three or more; an
        // empty list opens nothing.
        chatAdapter.setOnCardListClickListener(robotChatList -> {
            if (robotChatList.size() > 0) {
                if (robotChatList.size() == 1) {
                    DialogHelper.INSTANCE.showChatRobotCardDetailDialog(ChatActivity.this, robotChatList);
                } else if (robotChatList.size() == 2) {
                    DialogHelper.INSTANCE.showChatRobotCardDetailOneDialog(ChatActivity.this, robotChatList);
                } else {
                    DialogHelper.INSTANCE.showChatRobotCardDetailTwoDialog(ChatActivity.this, robotChatList);
                }
            }
        });

        // Tapping a quick reply sends its title as a visible type 33 text, which sendMessage sends
        // as type 0.
        chatAdapter.setOnQuickReplyListener(robotTitle ->
                sendMessage(true, 33, null, null, null, robotTitle, null, 0, false));

        chatAdapter.setOnCardClickListener(new ChatAdapter.OnCardClickListener() {
            @Override
            public void onItemSelected(int position) {
                // Runs when a row's animation is done: clears mAnimPlaying and resumes draining
                // mRefreshQueue through scroll. For the last row it scrolls to the end first; for
                // an earlier row it resumes only when every later row came from the current user,
                // and a row with an empty sender id counts as the user's.
                mAnimPlaying = false;
                if (position != chatAdapter.size() - 1) {
                    // 后面只有自己发的消息时才继续显示排队内容
                    boolean onlySelf = true;
                    for (int i = chatAdapter.size() - 1; i > position; i--) {
                        PacketResponseBean<ChatCommentBean> item = chatAdapter.getItem(i);
                        if (!TextUtils.isEmpty(item.getData().getFromId())
                                && !TextUtils.isEmpty(CurrentData.user().getMemberBean().getId())
                                && !item.getData().getFromId().equals(CurrentData.user().getMemberBean().getId())) {
                            onlySelf = false;
                            break;
                        }
                    }
                    if (onlySelf) {
                        if (mHandler != null) {
                            // With a handler, draining waits 100 ms; without one it runs at once.
                            // The number given to scroll only tags its debug log line.
                            mHandler.postDelayed(() -> scroll(565), 100L);
                            return;
                        }
                        scroll(567);
                    }
                    return;
                }
                recyclerView.smoothScrollToPosition(chatAdapter.size());
                if (mHandler != null) {
                    mHandler.postDelayed(() -> scroll(546), 100L);
                } else {
                    scroll(548);
                }
            }

            // Card taps act only in robot mode: recommend type 1 saves pending rows and switches
            // to a person through bindChat, type 5 requests a music list from the card's tags
            // using this row as template, and any other type opens the card's scheme.
            @Override
            public void onCardClick(int position, Card133Bean item) {
                if (!isRobotMode) {
                    return;
                }
                if (item.getRecommendType() == 1) {
                    flushPendingMessages();
                    isRobotMode = false;
                    Constants2.microphoneGranted = false;
                    bindChat(false, true);
                } else if (item.getRecommendType() == 5) {
                    // cardChanged false marks the coming list as chosen from a card, so the songs
                    // observer also starts its first song.
                    messageBean1 = chatAdapter.getItem(position).getData();
                    cardChanged = false;
                    chatViewModel.getMusicList("" + item.getCommonTags());
                } else {
                    LoginRouter.INSTANCE.openUrl(ChatActivity.this, item.getScheme(), null);
                }
            }

            // Same handling as the Card133Bean overload, for Card134Bean.
            @Override
            public void onCardClick(int position, Card134Bean item) {
                if (!isRobotMode) {
                    return;
                }
                if (item.getRecommendType() == 1) {
                    flushPendingMessages();
                    isRobotMode = false;
                    Constants2.microphoneGranted = false;
                    bindChat(false, true);
                } else if (item.getRecommendType() == 5) {
                    messageBean1 = chatAdapter.getItem(position).getData();
                    cardChanged = false;
                    chatViewModel.getMusicList("" + item.getCommonTags());
                } else {
                    LoginRouter.INSTANCE.openUrl(ChatActivity.this, item.getScheme(), null);
                }
            }

            // For this card kind both recommend types 1 and 101 switch to a person chat, and there
            // is no music branch; every other type opens the scheme.
            @Override
            public void onCardClick(int position, Card146Bean card146Bean) {
                if (!isRobotMode) {
                    return;
                }
                if (card146Bean.getRecommendType() != 1 && card146Bean.getRecommendType() != 101) {
                    LoginRouter.INSTANCE.openUrl(ChatActivity.this, card146Bean.getScheme(), null);
                } else {
                    // 切换到倾诉模式
                    flushPendingMessages();
                    isRobotMode = false;
                    Constants2.microphoneGranted = false;
                    bindChat(false, true);
                }
            }
        });

        // Only onPlayOver acts: it scrolls to the end when a row's playback finishes; the other
        // callbacks are empty.
        chatAdapter.setOnPlayListener(new ChatAdapter.OnPlayListener() {
            @Override
            public void onPlayOver(int position) {
                LogUtil.e("mylog", "play over playAnim is " + chatAdapter.getItem(position).getData().getPlayAnim());
                recyclerView.smoothScrollToPosition(chatAdapter.size());
            }

            @Override
            public void onTextUpdate(int position, String text) {
            }

            @Override
            public void onProgressUpdate(int position, String progress, int max) {
            }

            @Override
            public void onItemUpdate(int position, String messageId, String voiceText, boolean isPlay) {
            }

            @Override
            public void onItemStateChange(int position, String messageId, boolean isPlay, String message) {
            }

            @Override
            public void onItemHide(int position) {
            }

            @Override
            public void onItemStateChangeAlt(int position, String messageId, boolean isPlay, String message) {
            }
        });
    }

    /**
     * 接收im服务器推送消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("WrongConstant")
    public void onReceivedEvent(ImEvent imEvent) {
        // Handles IM pushes on the main thread: plain messages, robot messages and room updates,
        // chosen by the event status; any other status is ignored.
        int status = imEvent.status;
        if (status == BaseMainActivity.IM_TYPE_MESSAGE) {
            inputLl.setVisibility(View.VISIBLE);
            Log.d("mylog", "普通im消息");
            PacketResponseBean<JsonElement> response = (PacketResponseBean<JsonElement>) imEvent.object;
            // The data JSON becomes a chat row with status 0 and the packet id as newMsgId, which
            // a later type 13 read receipt matches against.
            ChatCommentBean naviChatBean = GsonUtil.createGson().fromJson(response.getData(), ChatCommentBean.class);
            naviChatBean.setStatus(0);
            naviChatBean.setNewMsgId(response.getId());
            if (isRobotMode) {
                setRobotAnim(naviChatBean.getExtBean().getChatbotMood(), false);
            }
            // Only messages from this chat's target to the current user are shown; others have
            // already set the robot mood above but are then dropped without a read reply.
            if (naviChatBean.getTargetId().equals(CurrentData.user().getMemberBean().getId())
                    && targetId.equals(naviChatBean.getFromId())) {
                chatAdapter.addMessage(naviChatBean);
                recyclerView.smoothScrollToPosition(chatAdapter.size());

                // Each shown message gets a hidden read reply: a type 12 message gets a type 13
                // receipt carrying its message id, and anything else a type 20 "read" instruction.
                InstructEntity entity = new InstructEntity("read");
                if (naviChatBean.getMessageTyp().equals("12")) {
                    sendMessage(false, 13, null, null, entity, naviChatBean.getExtBean().getData().getMessageId(), null, 0, false);
                } else {
                    sendMessage(false, 20, null, null, entity, null, null, 0, false);
                }
            }
        } else if (status == BaseMainActivity.IM_TYPE_VOICE) {  // 机器人推送消息
            inputLl.setVisibility(View.VISIBLE);
            PacketResponseBean<JsonElement> response = (PacketResponseBean<JsonElement>) imEvent.object;
            ChatCommentBean naviChatBean = GsonUtil.createGson().fromJson(response.getData(), ChatCommentBean.class);
            naviChatBean.setStatus(0);
            naviChatBean.setNewMsgId(response.getId());

            String messageTyp = naviChatBean.getMessageTyp();
            LogUtil.e("mylog", "解析机器人数据-----" + messageTyp);
            // Only type 33 robot pushes are handled; other types are dropped without a read reply.
            if (messageTyp.equals(String.valueOf(33))) {
                sendMessage(false, 20, null, null, new InstructEntity("read"), null, null, 0, false);
                setRobotAnim(naviChatBean.getExtBean().getChatbotMood(), false);

                if (isRobotMode) {
                    interlocution = naviChatBean.getExtBean().getInterlocution();
                    if (interlocution == 0) {
                        interlocutionMode = "1";
                    } else {
                        interlocutionMode = "2";
                    }
                    theme = naviChatBean.getExtBean().getTheme();
                }

                // Non-empty content becomes a robot text row through addRobotMessage, which may
                // queue it behind a running animation.
                String content = naviChatBean.getExtBean().getContent();
                if (!TextUtils.isEmpty(content)) {
                    addRobotMessage(chatLogic.buildChat(naviChatBean, userCache.get(targetId)));
                    if (isRobotMode) {
                        dataSourceRId = content;
                    }
                } else if (isRobotMode) {
                    dataSourceRId = "" + response.getData();
                }

                // 如果有推荐，需要调用推荐接口
                String recommendId = naviChatBean.getExtBean().getRecommendId();
                if (!TextUtils.isEmpty(recommendId)) {
                    // The push becomes the template for the recommendation reply that the
                    // getFaqRecommendData observer turns into rows.
                    messageBean1 = chatLogic.buildEmptyChat(naviChatBean);
                    chatViewModel.getFaqRecommend(recommendId, interlocutionMode);
                }

                // The handler is created on first use and then kept; queue draining posts through
                // it from then on.
                if (mHandler == null) {
                    mHandler = new WeakReferenceHandler<>(getMainLooper(), this);
                }

                // Card lists use a copy of the push as messageBean2 and are shown at once or
                // queued behind the animation; a cast or parse failure is logged and leaves the
                // text row that was already added.
                try {
                    ArrayList<CommonCardBean<List<RobotChatBean>>> cardList1 =
                            (ArrayList<CommonCardBean<List<RobotChatBean>>>) naviChatBean.getExtBean().getCardList();
                    LogUtil.e("robotEvent", "cardList is " + new Gson().toJson(cardList1));
                    if (cardList1 != null && cardList1.size() > 0) {
                        messageBean2 = chatLogic.buildEmptyChat(naviChatBean);
                        addOLdCardDirectOrDelay(cardList1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("robotEvent", "解析card 109失败 --- " + e);
                }
            }
        } else if (status == BaseMainActivity.IM_TYPE_HOLD) {
            // A room update reloads room info without the click flag.
            refreshRoomInfo();
        }
    }

    @Override
    public void onRequestData() {
        // Bound modes (room, order, answer, robot) with no target first ask the server for one
        // through bindChat, which loads history when the bind returns; every other case loads
        // history straight away.
        if ((startMode == START_ROOM && StringUtil.isEmpty(targetId))
                || (startMode == START_ORDER && StringUtil.isEmpty(targetId))
                || (startMode == START_ANSWER && StringUtil.isEmpty(targetId))
                || (startMode == START_ROBOT && StringUtil.isEmpty(targetId))) {
            bindChat(true, false);
        } else {
            loadHistory(false, false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_RECORD_AUDIO) {
            // The voice button asks for the microphone alone under this code; ChatMoreWidget asks
            // for camera and storage under the same code. A microphone grant needs nothing more.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // Any count other than two, such as a single denied microphone result, shows the grant
            // toast; with two results, ChatMoreWidget is told only when both are granted.
            if (grantResults.length != 2) {
                UIToast.show(MyApplication.getAppInstance(), "请授权");
                return;
            }
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                chatMoreWidget.onPermissionGranted();
            } else {
                UIToast.show(MyApplication.getAppInstance(), "请授权");
            }
        }
    }

    /**
     * Each resume reloads room info without the click flag, refreshing the call widgets' duration
     * and online state.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshRoomInfo();
    }

    @Override
    public void onSaveInstanceState(@NonNull @NotNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Wires input handling: keyboard tracking, text changes and keyword hints, voice recording,
     * list touches, row clicks, upload callbacks, the call widgets, pull refresh and the
     * switch-to-person icon.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onSetListener() {
        // 监听软键盘的弹起状态
        KeyboardWatcher.watch(this, new KeyboardWatcher.KeyboardListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                // When the keyboard shows, both panels close and the input row is lifted by the
                // keyboard height; the scroll to the last row is posted so it runs after that
                // layout change.
                chatVoiceWidget.setVisibility(View.GONE);
                chatMoreWidget.setVisibility(View.GONE);
                btnVoice.setSelected(false);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) inputLl.getLayoutParams();
                layoutParams.bottomMargin = keyboardHeight;
                inputLl.setLayoutParams(layoutParams);
                inputLl.post(() -> {
                    if (chatAdapter.size() > 0) {
                        recyclerView.smoothScrollToPosition(chatAdapter.size() - 1);
                    }
                });
            }

            @Override
            public void onKeyboardHidden(int keyboardHeight) {
                // When the keyboard hides, the input row drops back to the bottom.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) inputLl.getLayoutParams();
                layoutParams.bottomMargin = 0;
                inputLl.setLayoutParams(layoutParams);
            }
        });

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                LogUtil.e("mylog", "afterTextChanged ---- " + s.toString());
                // The send button shows only while the box holds text; otherwise the right-side
                // buttons come back.
                if (s.length() > 0) {
                    sendButton.setVisibility(View.VISIBLE);
                    rightLl.setVisibility(View.GONE);
                } else {
                    sendButton.setVisibility(View.GONE);
                    rightLl.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 机器人模式下按输入内容联想关键字
                if (isRobotMode) {
                    searchRobotHints(s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });

        chatVoiceWidget.setListener(new ChatVoiceWidget.RecordListener() {
            @Override
            public void onRecordFinished(File file, long time) {
                sendVoiceFile(file);
            }

            @Override
            public void onStart() {
                audioPlayer.pause();
                stop();
            }
        });

        recyclerView.setOnTouchListener((v, ev) -> {
            new InputMethodUtil().hideSoftInput(inputEdit);
            if (btnVoice.isSelected()) {
                btnVoice.setSelected(false);
                chatVoiceWidget.setVisibility(View.GONE);
                chatMoreWidget.setVisibility(View.GONE);
            }
            if (chatMoreWidget.getVisibility() == View.VISIBLE) {
                chatMoreWidget.setVisibility(View.GONE);
            }
            return false;
        });

        // When playback completes, the playing row's indicator is cleared through stop.
        audioPlayer.addListener(new PlayerListener() {
            @Override
            public void onPlayComplete() {
                stop();
            }
        });

        // Taps on the content, the robot-no button or the job-risk icon go to onMessageClick; the
        // restart button resends that row as it is.
        chatAdapter.setOnItemClickListener(recyclerView, (group, view, position) -> {
            ChatCommentBean chatCommentBean = chatAdapter.getItem(position).getData();
            switch (view.getId()) {
                case R.id.layout_content:
                case R.id.tv_robot_no:
                case R.id.im_job_risk:
                    onMessageClick(position, chatCommentBean);
                    break;
                case com.zendemex.base.R.id.restart:  // 重新发送
                    retryMessage(chatCommentBean);
                    break;
                default:
                    break;
            }
        });

        // Touching the list hides the keyboard and closes the voice panel; returning false leaves
        // the touch to the list, so scrolling still works.
        recyclerView.setOnTouchListener((v, ev) -> {
            new InputMethodUtil().hideSoftInput(inputEdit);
            if (btnVoice.isSelected()) {
                btnVoice.setSelected(false);
                chatVoiceWidget.setVisibility(View.GONE);
            }
            return false;
        });

        sendMessageHelper.setListener(uploadListener);

        // 通话点切换
        messageCallWidget.setClickListener(index -> {
            // Index 1 brings back text input; index 2 opens the call order panel only when more
            // than one whole minute remains, otherwise collapses the widget and shows the cover
            // dialog; index 3 only hides the keyboard.
            switch (index.intValue()) {
                case 1:
                    mCallOrderWidget.setVisibility(View.GONE);
                    inputLl.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    closeMusic();
                    hideKeyboard();
                    if (roomInfoBean != null) {
                        // Integer division gives whole minutes: 119,999 ms gives 1 and fails the
                        // check, 120,000 ms gives 2 and passes.
                        if (roomInfoBean.getSurplusDuration() / 1000L / 60L > 1L) {
                            mCallOrderWidget.setVisibility(View.VISIBLE);
                            messageCallWidget.setExpanded(true);
                        } else {
                            messageCallWidget.setExpanded(false);
                            showCoverDialog();
                        }
                    } else {
                        messageCallWidget.setExpanded(false);
                        showCoverDialog();
                    }
                    break;
                case 3:
                    hideKeyboard();
                    break;
                default:
                    break;
            }
            return null;
        });

        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(refreshlayout -> {
            LogUtil.e("robotEvent", "OnRefreshListener--------mIsGettingData is " + mIsGettingData);
            // A request already running ends the gesture at once, so a second page is not
            // requested on top of it.
            if (mIsGettingData) {
                refreshLayout.finishRefresh();
                return;
            }
            // With no more pages, the gesture just ends.
            if (hasMore) {
                loadHistory(false, false);
            } else {
                refreshLayout.finishRefresh();
            }
        });

        btn_call.setOnClickListener(v -> startCallRequest());

        mCallOrderWidget.setCallOrderListener(t -> {
            if (t.intValue() == 1) {
                startCallRequest();
            }
            return null;
        });

        // The switch saves pending robot rows first, then binds a person target with history
        // loading off and mode switching on.
        ivPerson.setOnClickListener(new ClickProxy(v -> {
            flushPendingMessages();
            isRobotMode = false;
            Constants2.microphoneGranted = false;
            bindChat(false, true);
        }, 2000L));
    }

    /**
     * Registration here pairs with the unregister in onDestroy, so events keep arriving while the
     * screen is stopped.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBusHelper.getInstance().register(this);
    }

    /**
     * Stopping saves robot history through flushPendingMessages before super runs.
     */
    @Override
    public void onStop() {
        flushPendingMessages();
        super.onStop();
    }

    /**
     * 按输入内容查询机器人关键字
     */
    private void searchRobotHints(String localData) {
        // Empty input clears the suggestions; otherwise the typed text is sent as a keyword query
        // and up to four matching hints are shown.
        if (TextUtils.isEmpty(localData)) {
            clearHintView();
            return;
        }
        InternalTask internalTask = new ApiTask<>("/im/user/queryChatMessages",
                new TypeToken<ResponseBean<List<RobotChatBean>>>() {
                }.getType());
        internalTask.addParams("word", localData);
        LogUtil.e("robotChat", "搜索关键字");
        disposables.add(HttpTool.start(internalTask, new Response<List<RobotChatBean>>() {
            @Override
            public void onSuccess(List<RobotChatBean> data) {
                if (!localData.equals(inputEdit.getText().toString().trim())) {
                    // 当前输入和请求的关键字不同，直接退出即可
                    return;
                }
                hintContainer.removeAllViews();
                if (data != null && data.size() > 0) {
                    hintContainer.setVisibility(View.VISIBLE);
                    for (int i = 0; i < data.size(); i++) {
                        if (i < 4) {  // 只显示4条，分割线除了最后一个都显示
                            // Dividers go under each shown row except the fourth and the last;
                            // with two results only the first gets one, with six results the first
                            // three do.
                            boolean isDivide = i != 3;
                            if (data.size() - 1 == i) {
                                isDivide = false;
                            }
                            hintContainer.addView(new RobotHintView(ChatActivity.this)
                                    .setContent(data.get(i).getTitle(), data.get(i).getTag(), localData, robotTitle -> {
                                        // A tapped hint is sent as type 33 with type 1, which
                                        // makes sendMessage keep the robot buttons, and the hint
                                        // list is emptied.
                                        sendMessage(true, 33, null, null, null, robotTitle, null, 1, false);
                                        hintContainer.removeAllViews();
                                        return null;
                                    }).showDivider(isDivide));
                        }
                    }
                } else {
                    clearHintView();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                clearHintView();
            }
        }));
    }

    /**
     * Returns the music beans of the first AI music card in the type 33 row at this position,
     * converted through JSON into MusicBean, or null for any other row.
     */
    public List<MusicBean> extractMusicList(int position) {
        PacketResponseBean<ChatCommentBean> bean = chatAdapter.getItems().get(position);
        if (bean.getData().getMessageTyp().equals("33")) {
            MessageExtBean extBean = bean.getData().getExtBean();
            List<CommonCardBean<Object>> cardObjectList = extBean.getAiCardList();
            if (StringUtil.hasItems(cardObjectList)) {
                List<CommonCardBean<Object>> cardList = toCardBeans(cardObjectList);
                if (cardList != null && cardList.size() > 0
                        && extBean.getCardList().get(0).getCardType() == CardTypes.CARD_AI_MUSIC) {
                    return toMusicBeans((List<MusicBean>) cardList.get(0).getItem());
                }
            }
        }
        return null;
    }

    /**
     * Loads the saved draft for this user and target into the box, puts the cursor at its end and
     * shows the send button.
     */
    public void restoreDraft() {
        if (StringUtil.isNotEmpty(targetId)) {
            String draft = (String) AppPrefs.getValue(this, CurrentData.user().getMemberBean().getId() + "_" + targetId, "");
            if (StringUtil.isNotEmpty(draft)) {
                inputEdit.setText(draft);
                inputEdit.setSelection(draft.length());
                sendButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Subscribes to every ChatViewModel result; as LiveData observers they run on the main thread
     * while this activity is at least started.
     */
    @Override
    public void loadData() {
        super.loadData();
        // A recommendation reply fills messageBean1 with the cards, sets the interlocution mode,
        // adds any replyRecommend text as a row, then either requests music for an AI music card
        // or adds the card row; an empty reply does nothing.
        chatViewModel.getFaqRecommendData().observe(this, list -> {
            if (list != null && list.size() != 0) {
                LogUtil.e("mylog", "data is " + new Gson().toJson(list));
                // The list arrives as CommonCardBean<Object>, so it is re-typed through JSON
                // before card fields are read.
                List<CommonCardBean<List<RobotChatBean>>> cardList = toCardBeans(list);
                MessageExtBean extBean = new MessageExtBean();
                extBean.setAiCardList(list);
                extBean.setCardList(cardList);
                messageBean1.setExtBean(extBean);
                if (cardList.size() > 0) {
                    interlocution = cardList.get(0).getInterlocution();
                    if (interlocution == 0) {
                        interlocutionMode = "1";
                    } else {
                        interlocutionMode = "2";
                    }
                    CommonCardBean.OtherProperty otherProperty = cardList.get(0).getOtherProperty();
                    if (otherProperty != null) {
                        String replyRecommend = otherProperty.getReplyRecommend();
                        if (!TextUtils.isEmpty(replyRecommend)) {
                            extBean.setContent(replyRecommend);
                            MessageExtBean textExtBean = new MessageExtBean();
                            textExtBean.setContent(replyRecommend);
                            ChatCommentBean textMessage = chatLogic.buildEmptyChat(messageBean1);
                            textMessage.setExtBean(textExtBean);
                            addRobotMessage(chatLogic.buildChat(textMessage, userCache.get(targetId)));
                        }
                    }
                }
                if (list.get(0).getCardType() == CardTypes.CARD_AI_MUSIC) {
                    List<CommonCardBean<Object>> aiCardList = extBean.getAiCardList();
                    if (StringUtil.hasItems(aiCardList)) {
                        List<CommonCardBean<Object>> aiCards = toCardBeans(aiCardList);
                        List<MusicBean> musicBeans = toMusicBeans((List<MusicBean>) aiCards.get(0).getItem());
                        // cardChanged true marks this as a recommendation request, so the
                        // resulting music row gets playAnim 0 and the first song is not
                        // auto-played.
                        itemPositon = chatAdapter.size() - 1;
                        cardChanged = true;
                        chatViewModel.getMusicList("" + musicBeans.get(0).getCommonTags());
                    }
                } else {
                    addRobotMessage(chatLogic.buildRobotChat(messageBean1, userCache.get(targetId)));
                }
            }
        });
        // Every songs result adds a music row; the first song is played only for a request that
        // came from a tapped card.
        chatViewModel.getSongsBeanListData().observe(this, songs -> {
            addMusicCard(songs);
            if (!cardChanged && StringUtil.hasItems(songs.getNowList())) {
                playMusic(songs.getNowList().get(0).getMusicId(), songs.getNowList().get(0).getTitle());
            }
        });
        chatViewModel.getUiEvent().getMessageResultEvent().observe(this, result -> {
        });
        chatViewModel.getUiEvent().getToastEvent().observe(this, message -> {
        });
        // Handles the result of the getAssistantId call made by bindChat. Null puts robot mode
        // back when a switch was asked; otherwise it switches to a person if asked, adopts the
        // bound id as target, caches that user, restores a draft, loads history as asked and, for
        // a switch, resends the welcome.
        chatViewModel.getImCustomData().observe(this, bindInfo -> {
            dismissLoading();
            if (bindInfo == null) {
                if (switchAfterBind) {
                    isRobotMode = true;
                    refreshLayout.setEnableRefresh(false);
                    Constants2.microphoneGranted = true;
                }
            } else {
                if (switchAfterBind) {
                    switchToDoctor();
                }
                targetId = bindInfo.getBindId();
                userBean = new ChatCommentBean.UserBean(bindInfo.getBindId(), bindInfo.getUserName(), bindInfo.getAvatar());
                if (StringUtil.isEmpty(topNavigation.getTitle())) {
                    topNavigation.setTitle(userBean.getNickname());
                }
                userCache.put(userBean);
                if (StringUtil.isNotEmpty(targetId)) {
                    String draft = (String) AppPrefs.getValue(this, CurrentData.user().getMemberBean().getId() + "_" + targetId, "");
                    if (StringUtil.isNotEmpty(draft)) {
                        inputEdit.setText(draft);
                        inputEdit.setSelection(draft.length());
                        sendButton.setVisibility(View.VISIBLE);
                    }
                }
                if (loadHistoryAfterBind) {
                    if (isRobotMode) {
                        // Robot mode reads its history through chatLogic, which reports back to
                        // this activity as registered in onFindView; a person chat pages from the
                        // server.
                        chatLogic.getAllHistory();
                    } else {
                        loadHistory(false, false);
                    }
                }
                if (switchAfterBind) {
                    // Clearing the flag lets initData send a welcome to the newly bound target.
                    welcomeSent = false;
                    if (!TextUtils.isEmpty(bindInfo.getUserName())) {
                        topNavigation.setTitle(userBean.getNickname());
                    }
                    initData();
                }
            }
        });
        // The check result is kept as the reason id; the dialog opens with the cached reasons, or
        // after fetching them once.
        chatViewModel.getHasReport().observe(this, type -> {
            reportReasonId = type;
            List<ReportItemBean> list = reportItems;
            if (list != null && list.size() != 0) {
                chatLogic.showReportDialog(reportItems, reportReasonId);
            } else {
                chatViewModel.reportData();
            }
        });
        // The dialog opens even when the fetch fails, after a toast, with whatever list came back.
        chatViewModel.getReportData().observe(this, list -> {
            reportItems = list;
            if (list == null || list.size() == 0) {
                UIToast.show(this, "举报选项获取失败,稍后重试");
            }
            chatLogic.showReportDialog(reportItems, reportReasonId);
        });
    }

    /**
     * Re-types a card list by writing it to JSON and reading it back; since T is a type variable
     * the token does not fix item classes, so callers cast the items and toMusicBeans converts
     * music items explicitly.
     */
    private <T> List<CommonCardBean<T>> toCardBeans(List<CommonCardBean<Object>> list) {
        String json = new Gson().toJson(list);
        Type type = new TypeToken<List<CommonCardBean<T>>>() {
        }.getType();
        return new Gson().fromJson(json, type);
    }

    /**
     * Converts loosely typed song items into a MusicBean list through JsonConverter with an
     * explicit list type.
     */
    private List<MusicBean> toMusicBeans(List<MusicBean> list) {
        Type type = new TypeToken<List<MusicBean>>() {
        }.getType();
        return (List<MusicBean>) JsonConverter.INSTANCE.convert(list, type);
    }

    /**
     * 取出排队的消息或卡片继续显示
     */
    private void scroll(int line) {
        // Takes one item from mRefreshQueue when no animation runs: a message row is added and,
        // unless it starts an animation, the next item follows 200 ms later; a card list is shown
        // after 200 ms and draining goes on. Outside robot mode the queue is emptied instead. The
        // argument only tags the debug log line.
        if (!isRobotMode) {
            mRefreshQueue.clear();
            return;
        }
        if (!mAnimPlaying) {
            Object next = mRefreshQueue.poll();
            Log.d("mylog", line + " ---- obj is " + new Gson().toJson(next));
            if (next != null) {
                if (next instanceof ChatCommentBean) {
                    ChatCommentBean bean = (ChatCommentBean) next;
                    // Type strings are parsed through Double, so "33" and "33.0" both give 33.
                    int type = Double.valueOf(bean.getMessageTyp()).intValue();
                    boolean needAnim = false;
                    // Rows that start an animation are AI typing cards (type 33) and plain text
                    // (type 0); they set mAnimPlaying, and draining then waits until
                    // onItemSelected clears it.
                    if (type == 33
                            ? bean.getExtBean().getCardList() != null && bean.getExtBean().getCardList().size() > 0
                            && bean.getExtBean().getCardList().get(0).getCardType() == CardTypes.CARD_AI_TYPING
                            : Double.valueOf(bean.getMessageTyp()).intValue() == 0) {
                        needAnim = true;
                    }
                    chatAdapter.addMessage(bean);
                    recyclerView.smoothScrollToPosition(chatAdapter.size());
                    LogUtil.e("mylog", "needAnim is " + needAnim);
                    if (!needAnim) {
                        if (mHandler != null) {
                            mHandler.postDelayed(() -> scroll(2857), 200L);
                        } else {
                            scroll(2859);
                        }
                    } else {
                        mAnimPlaying = true;
                    }
                } else {
                    ArrayList<CommonCardBean<List<RobotChatBean>>> cards = (ArrayList<CommonCardBean<List<RobotChatBean>>>) next;
                    if (mHandler != null) {
                        mHandler.postDelayed(() -> {
                            showCards(cards);
                            scroll(2867);
                        }, 200L);
                    } else {
                        showCards(cards);
                        scroll(2871);
                    }
                }
            }
        }
    }

    private void retryMessage(ChatCommentBean chatCommentBean) {
        resendMessage(chatCommentBean);
    }

    /**
     * Room messages carry an ext made of doctorId as text, nickName and "1".
     */
    private void attachExt(ChatCommentBean localChatCommentBean) {
        MessageExtBean.ExtBean extBean = new MessageExtBean.ExtBean("" + doctorId, nickName, "1");
        localChatCommentBean.getExtBean().setExt(extBean);
    }

    // 请求房间信息，点击通话时根据在线状态处理
    private void loadRoomInfo(boolean isClickEvent) {
        // Empty targets and robot targets, whose id contains "chatbot", fetch no room info.
        if (!TextUtils.isEmpty(targetId) && !targetId.contains("chatbot")) {
            InternalTask internalTask = new ApiTask<>("/zendemex/talk/roomInfo",
                    new TypeToken<ResponseBean<RoomInfoBean>>() {
                    }.getType());
            internalTask.addParams("targetId", targetId);
            disposables.add(HttpTool.start(internalTask, new Response<RoomInfoBean>() {
                @Override
                public void onSuccess(RoomInfoBean data) {
                    if (data != null) {
                        roomInfoBean = data;
                        messageCallWidget.setData(data);
                        mCallOrderWidget.setData(data);
                        if (isClickEvent) {
                            // With the click flag, the online state decides: 0 and 2 show toasts,
                            // and 1 starts a voice call when call permissions are held and more
                            // than one whole minute remains, otherwise shows the cover dialog.
                            int onLine = roomInfoBean.getOnLine();
                            if (onLine == 0) {
                                UIToast.show(mActivity, "倾听者不在线，您可以换个时间再来哦~");
                            } else if (onLine == 1) {
                                if (VoiceChatSwActivity.hasPermissions(ChatActivity.this)) {
                                    InstructEntity entity = new InstructEntity("voice");
                                    if (roomInfoBean.getSurplusDuration() / 1000L / 60L > 1L) {
                                        // The call starts through a hidden "voice" instruction,
                                        // which sendMessage turns into the call screen launch.
                                        sendMessage(false, 20, null, null, entity, null, null, 0, false);
                                    } else {
                                        showCoverDialog();
                                    }
                                }
                            } else if (onLine == 2) {
                                UIToast.show(mActivity, "倾听者正在通话，请稍等哦~");
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                }
            }));
        }
    }

    /**
     * Robot mode shows the robot icon and animation and hides the function, voice and keyboard
     * buttons; the person branch reverses this, hides send, clears hints, tells chatLogic, and
     * resets the list's top margin with 8 dp side and 54 dp bottom padding.
     */
    private void updateViewByStartMode(boolean robot) {
        if (robot) {
            ivPerson.setVisibility(View.VISIBLE);
            robotAnim.setVisibility(View.VISIBLE);
            robotAnimIv.setVisibility(View.VISIBLE);
            robotAnimLl.setVisibility(View.VISIBLE);
            removeFuncView.setVisibility(View.GONE);
            btnVoice.setVisibility(View.GONE);
            btnKeyboard.setVisibility(View.GONE);
        } else {
            ivPerson.setVisibility(View.GONE);
            robotAnim.setVisibility(View.GONE);
            robotAnimIv.setVisibility(View.GONE);
            robotAnimLl.setVisibility(View.GONE);
            removeFuncView.setVisibility(View.VISIBLE);
            btnVoice.setVisibility(View.VISIBLE);
            btnKeyboard.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
            clearHintView();
            if (chatLogic != null) chatLogic.changeToPeople();
            // If the refresh layout's params are not FrameLayout params the cast throws, the error
            // is logged, and the padding below is not applied.
            try {
                ((FrameLayout.LayoutParams) refreshLayout.getLayoutParams()).topMargin = 0;
                refreshLayout.setPadding(DensityUtil.dip2px(this, 8.0F), 0, DensityUtil.dip2px(this, 8.0F),
                        DensityUtil.dip2px(this, 54.0F));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the chat with a mode, target and user under the extra keys onInitData reads.
     */
    public static void start(Context context, int type, String id, ChatCommentBean.UserBean user) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("start", type);
        intent.putExtra("targetId", id);
        intent.putExtra("userBean", user);
        context.startActivity(intent);
    }

    /**
     * Places one page of history rows at the top. Known types get status 0 and newMsgId, robot
     * rows are split into text and card rows, and rows go into the adapter or, during a reconnect
     * refresh, into historyList. When the page is done it redraws, scrolls, restores the last
     * card's input panel in robot mode, resets music cards and reloads chat users.
     */
    public void showHistory(List<PacketResponseBean<ChatCommentBean>> chatCommentBeans) {
        int count = chatAdapter.size();
        disposables.add(Observable.fromIterable(chatCommentBeans).subscribeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).map(it -> {
            // Only types 0, 1, 2, 7, 13, 32, 33 and 1001 are placed; rows of any other type are
            // left out of the page.
            int type = Double.valueOf(it.getData().getMessageTyp()).intValue();
            if (type == 0 || type == 2 || type == 1 || type == 1001 || type == 7 || type == 32
                    || type == 13 || type == 33) {
                it.getData().setStatus(0);
                it.getData().setNewMsgId(it.getId());
                if (refreshing) {  // 重连刷新时先放入缓存
                    if (isRobotMode) {
                        // Split rows are inserted from last to first at index 0, so they keep
                        // their order: for a text row followed by a card row, the card goes in
                        // first and the text ends up above it.
                        List<PacketResponseBean<ChatCommentBean>> list = splitRobotCards(it);
                        if (list.size() == 1) {
                            historyList.add(0, list.get(0));
                        } else {
                            for (int i = list.size() - 1; i >= 0; i--) {
                                historyList.add(0, list.get(i));
                            }
                        }
                    } else {
                        historyList.add(0, it);
                    }
                } else if (isRobotMode) {
                    List<PacketResponseBean<ChatCommentBean>> list = splitRobotCards(it);
                    if (list.size() == 1) {
                        chatAdapter.add(0, list.get(0));
                    } else {
                        for (int i = list.size() - 1; i >= 0; i--) {
                            chatAdapter.add(0, list.get(i));
                        }
                    }
                } else {
                    chatAdapter.add(0, it);
                }
            }
            return false;
        }).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).doOnComplete(() -> {
            if (refreshing) {
                LogUtil.e("mylog", "ws刷新");
                sendButton.setEnabled(false);
                // All rows are replaced by historyList; page rows sit in front of any kept failed
                // rows, because each page row was inserted at index 0 after those rows were added.
                int len = chatAdapter.getItemCount();
                chatAdapter.clear();  // 清空适配器中的数据
                chatAdapter.notifyItemRangeChanged(0, len);
                chatAdapter.addAll(historyList);
                chatAdapter.notifyItemRangeChanged(0, historyList.size());
                // Later pages keep the reading position by scrolling to the new size minus count,
                // the size before this page; with 15 rows shown and 15 added, that is index 15,
                // where the former top row now sits.
                if (firstScroll) {  // 第一次进入时滚动到底部
                    if (recyclerView.getLayoutManager() != null && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(chatAdapter.size() - 1, 0);
                    }
                    firstScroll = false;
                } else if (recyclerView.getLayoutManager() != null && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(chatAdapter.size() - count, 0);
                }
                sendButton.setEnabled(true);
            } else {
                // 机器人模式下恢复最后一条卡片的交互
                if (isRobotMode && !lastCardShown && chatAdapter.getItems() != null && chatAdapter.getItems().size() > 0) {
                    // Only the last row is examined, and only while lastCardShown is false.
                    ChatCommentBean tempBean = chatAdapter.getItems().get(chatAdapter.getItemCount() - 1).getData();
                    if (Double.valueOf(tempBean.getMessageTyp()).intValue() == 33 && tempBean.getExtBean() != null
                            && tempBean.getExtBean().getCardList() != null && tempBean.getExtBean().getCardList().size() > 0) {
                        CommonCardBean<List<RobotChatBean>> mCardBean = tempBean.getExtBean().getCardList().get(0);
                        // A trailing question card restores the hint buttons saved by
                        // splitRobotCards, hiding input when they were locked hints; locked hint,
                        // multi-select, single-select and status cards rebuild their own panel and
                        // hide input until an answer is sent.
                        if (mCardBean.getCardType() == CardTypes.CARD_QUESTION) {
                            if (pendingCardType == CardTypes.CARD_HINT_LOCKED) {
                                inputLl.setVisibility(View.GONE);
                            } else {
                                inputLl.setVisibility(View.VISIBLE);
                            }
                            showRobotCards(robotChats, mCardBean.getCardType());
                            lastCardShown = true;
                        } else if (mCardBean.getCardType() == CardTypes.CARD_HINT_LOCKED) {
                            hideKeyboard();
                            inputLl.setVisibility(View.GONE);
                            showRobotCards(mCardBean.getItem(), mCardBean.getCardType());
                        } else if (mCardBean.getCardType() == CardTypes.CARD_MULTI_SELECT) {  //多选列表
                            // An answer is sent as type 33, counted for statistics when selectType
                            // is 1, and the input row returns even when the answer is empty.
                            chatLogic.addSelectStyleFirstView(fl_select, (List) mCardBean.getItem(), "" + mCardBean.getBtnText(),
                                    mCardBean.getSelectType(), content -> {
                                        if (!TextUtils.isEmpty(content)) {
                                            sendMessage(true, 33, null, null, null, content, null, 0, mCardBean.getSelectType() == 1);
                                        }
                                        inputLl.setVisibility(View.VISIBLE);
                                        return null;
                                    });
                            chatLogic.hideRobotBtnView();
                            hideKeyboard();
                            hintContainer.setVisibility(View.GONE);
                            inputLl.setVisibility(View.GONE);
                        } else if (mCardBean.getCardType() == CardTypes.CARD_SINGLE_SELECT) {
                            chatLogic.addSelectStyleTwoView(fl_select, (List) mCardBean.getItem(), "" + mCardBean.getBtnText(),
                                    mCardBean.getSelectType(), content -> {
                                        if (!TextUtils.isEmpty(content)) {
                                            sendMessage(true, 33, null, null, null, content, null, 0, mCardBean.getSelectType() == 1);
                                        }
                                        inputLl.setVisibility(View.VISIBLE);
                                        return null;
                                    });
                            chatLogic.hideRobotBtnView();
                            hideKeyboard();
                            hintContainer.setVisibility(View.GONE);
                            inputLl.setVisibility(View.GONE);
                        } else if (mCardBean.getCardType() == CardTypes.CARD_STATUS_SELECT) {  //状态复选框
                            chatLogic.addScoreView(fl_select, "" + mCardBean.getBtnText(), content -> {
                                if (!TextUtils.isEmpty(content)) {
                                    sendMessage(true, 33, null, null, null, content, null, 0, false);
                                }
                                inputLl.setVisibility(View.VISIBLE);
                                return null;
                            });
                            chatLogic.hideRobotBtnView();
                            hideKeyboard();
                            hintContainer.setVisibility(View.GONE);
                            inputLl.setVisibility(View.GONE);
                        }
                    }
                }
                chatAdapter.notifyDataSetChanged();
                if (firstScroll) {
                    if (recyclerView.getLayoutManager() != null && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(chatAdapter.size() - 1, 0);
                    }
                    firstScroll = false;
                } else if (recyclerView.getLayoutManager() != null && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(chatAdapter.size() - count, 0);
                }
            }
            refreshing = false;

            //重置历史音乐卡片的播放状态
            for (int i = 0; i < chatAdapter.getItems().size(); i++) {
                PacketResponseBean<ChatCommentBean> bean = chatAdapter.getItems().get(i);
                if (bean.getData().getMessageTyp().equals("33")) {
                    ChatCommentBean chatCommentBean = bean.getData();
                    MessageExtBean extBean = chatCommentBean.getExtBean();
                    List<CommonCardBean<Object>> cardObjectList = extBean.getAiCardList();
                    if (StringUtil.hasItems(cardObjectList)) {
                        List<CommonCardBean<Object>> cardList = toCardBeans(cardObjectList);
                        if (cardList != null && cardList.size() > 0
                                && extBean.getCardList().get(0).getCardType() == CardTypes.CARD_AI_MUSIC) {
                            List<MusicBean> musicBeans = toMusicBeans((List<MusicBean>) cardList.get(0).getItem());
                            musicBeans.get(0).getCurrentPosition();
                            // Every song is marked stopped at zero progress and the card is
                            // written back, so reloaded history does not show earlier playback
                            // state.
                            for (MusicBean musicBean : musicBeans) {
                                musicBean.setPlaying(false);
                                musicBean.setProgress(0);
                            }
                            cardObjectList.get(0).setPlay(false);
                            cardObjectList.get(0).setItem(musicBeans);
                            extBean.setAiCardList(cardObjectList);
                            chatCommentBean.setExtBean(extBean);
                            chatAdapter.notifyItemChanged(i);
                            extractMusicList(i);
                        }
                    }
                }
            }
            onHistoryLoaded();
        }).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).subscribe((Consumer<Boolean>) aBoolean -> {
        }, (Consumer<Throwable>) Throwable::printStackTrace));

        // Chat users are requested again each time a page is placed.
        loadChatUsers();  // 加载个人信息
    }

    private void resendMessage(ChatCommentBean localChatCommentBean) {
        String imType = "" + AppConstants.unknownState;
        // For a resend, typ is chosen from the business id, as in sendMessage.
        String sendType = getBusinessId().equals("110005") || getBusinessId().equals("110002")
                ? "" + AppConstants.maxRetries : imType;
        sendMessageHelper.sendPrivateMessage(localChatCommentBean, getBusinessId(), sendType);
    }

    /**
     * Same as the other start overload, with the showDoctor flag added.
     */
    public static void start(Context context, int type, String id, ChatCommentBean.UserBean user, boolean showDoctor) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("start", type);
        intent.putExtra("targetId", id);
        intent.putExtra("userBean", user);
        intent.putExtra("showDoctor", showDoctor);
        context.startActivity(intent);
    }

    /**
     * 将机器人消息拆分为文字消息和卡片消息
     */
    private List<PacketResponseBean<ChatCommentBean>> splitRobotCards(PacketResponseBean<ChatCommentBean> bean) {
        // Returns the rows one robot history packet becomes, usually a text row when content is
        // non-empty followed by a card row. Non-33 packets stay one row with playAnim 1. Question
        // cards keep only question cards and remember hint items; hint cards yield only text;
        // back, content and link cards keep the packet; select, status, locked and AI cards become
        // music-style rows; other types yield nothing.
        List<PacketResponseBean<ChatCommentBean>> list = new ArrayList<>(2);
        ChatCommentBean data = bean.getData();
        if (data.getMessageTyp().equals("33")) {
            if (data.getExtBean() != null) {
                ArrayList<CommonCardBean<List<RobotChatBean>>> cardList =
                        (ArrayList<CommonCardBean<List<RobotChatBean>>>) data.getExtBean().getCardList();
                if (cardList != null && cardList.size() > 0) {
                    int cardType = cardList.get(0).getCardType();
                    if (cardType == CardTypes.CARD_QUESTION) {
                        if (!TextUtils.isEmpty(data.getExtBean().getContent())) {
                            ChatCommentBean textMessage = chatLogic.buildChat(data, userCache.get(targetId));
                            textMessage.setPlayAnim(1);
                            list.add(chatLogic.buildPacketChat(bean, textMessage));
                        }
                        List<CommonCardBean<List<RobotChatBean>>> cards = new ArrayList<>();
                        for (CommonCardBean<List<RobotChatBean>> card : cardList) {
                            int type = card.getCardType();
                            if (type == CardTypes.CARD_QUESTION) {
                                cards.add(card);
                                continue;
                            }
                            if (type != CardTypes.CARD_HINT && type != CardTypes.CARD_HINT_LOCKED) {
                                continue;
                            }
                            robotChats = card.getItem();
                            pendingCardType = type;
                        }
                        // The text row has to be built before this call, because buildCardMessage
                        // gives data itself a new ext that holds only the question cards and no
                        // content; the original packet then carries that card message.
                        ChatCommentBean cardMessage = buildCardMessage(cards, data);
                        cardMessage.setPlayAnim(1);
                        list.add(bean);
                        bean.setData(cardMessage);
                    } else if (cardType == CardTypes.CARD_BACK_MESSAGE) {
                        if (!TextUtils.isEmpty(data.getExtBean().getContent())) {
                            ChatCommentBean textMessage = chatLogic.buildChat(data, userCache.get(targetId));
                            textMessage.setPlayAnim(1);
                            list.add(chatLogic.buildPacketChat(bean, textMessage));
                        }
                        data.getExtBean().setButtonClick(false);
                        list.add(bean);
                    } else if (cardType == CardTypes.CARD_CONTENT) {
                        if (!TextUtils.isEmpty(data.getExtBean().getContent())) {
                            ChatCommentBean textMessage = chatLogic.buildChat(data, userCache.get(targetId));
                            textMessage.setPlayAnim(1);
                            list.add(chatLogic.buildPacketChat(bean, textMessage));
                        }
                        list.add(bean);
                    } else if (cardType == CardTypes.CARD_LINK) {
                        if (!TextUtils.isEmpty(data.getExtBean().getContent())) {
                            ChatCommentBean textMessage = chatLogic.buildChat(data, userCache.get(targetId));
                            textMessage.setPlayAnim(1);
                            list.add(chatLogic.buildPacketChat(bean, textMessage));
                        }
                        list.add(bean);
                    } else if (cardType == CardTypes.CARD_HINT) {
                        if (!TextUtils.isEmpty(data.getExtBean().getContent())) {
                            ChatCommentBean textMessage = chatLogic.buildChat(data, userCache.get(targetId));
                            textMessage.setPlayAnim(1);
                            list.add(chatLogic.buildPacketChat(bean, textMessage));
                        }
                    } else if (cardType != CardTypes.CARD_HINT_LOCKED && cardType != CardTypes.CARD_MULTI_SELECT
                            && cardType != CardTypes.CARD_SINGLE_SELECT && cardType != CardTypes.CARD_STATUS_SELECT) {
                        if (cardType == CardTypes.CARD_AI_TYPING || cardType == CardTypes.CARD_AI_MUSIC
                                || cardType == CardTypes.CARD_AI_SCALE || cardType == CardTypes.CARD_AI_ARTICLE
                                || cardType == CardTypes.CARD_AI_COURSE) {
                            ChatCommentBean cardMessage = chatLogic.buildMusicChat(data, userCache.get(targetId));
                            cardMessage.setPlayAnim(1);
                            list.add(chatLogic.buildPacketChat(bean, cardMessage));
                        }
                    } else {
                        ChatCommentBean cardMessage = chatLogic.buildMusicChat(data, null);
                        cardMessage.setPlayAnim(1);
                        list.add(chatLogic.buildPacketChat(bean, cardMessage));
                    }
                } else if (!TextUtils.isEmpty(data.getExtBean().getContent())) {
                    ChatCommentBean textMessage = chatLogic.buildChat(data, userCache.get(targetId));
                    textMessage.setPlayAnim(1);
                    list.add(chatLogic.buildPacketChat(bean, textMessage));
                }
            }
        } else {
            bean.getData().setPlayAnim(1);
            list.add(bean);
        }
        return list;
    }

    /**
     * Starts a chat with no targetId extra, so targetId stays empty; doctorId and nickName are
     * read by attachExt for room-mode messages.
     */
    public static void startDoctorChat(Context context, String doctorId, int type, String nickName) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("start", type);
        intent.putExtra("doctorId", doctorId);
        intent.putExtra("nickName", nickName);
        context.startActivity(intent);
    }

    /**
     * Starts a chat with no target whose dBean initData sends once as a type 7 card.
     */
    public static void startWithDBean(Context context, int type, MessageExtBean dBean) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("start", type);
        intent.putExtra("dBean", dBean);
        context.startActivity(intent);
    }

    /**
     * Builds a robot row from messageBean1 that holds the songs in aiCardList and an AI music card
     * type in cardList, and adds it through the animation queue; an empty song list adds nothing.
     */
    private void addMusicCard(SongsListMusicBean songsBean) {
        itemPositon = chatAdapter.size() - 1;
        List<MusicBean> nowList = songsBean.getNowList();
        if (StringUtil.hasItems(nowList)) {
            CommonCardBean<Object> aiCard = new CommonCardBean<>();
            aiCard.setItem(nowList);
            List<CommonCardBean<Object>> aiCardList = new ArrayList<>();
            aiCardList.add(aiCard);
            List<CommonCardBean<List<RobotChatBean>>> cardList = new ArrayList<>();
            CommonCardBean<List<RobotChatBean>> musicCard = new CommonCardBean<>();
            musicCard.setCardType(CardTypes.CARD_AI_MUSIC);
            cardList.add(musicCard);
            MessageExtBean extBean = new MessageExtBean();
            extBean.setAiCardList(aiCardList);
            extBean.setCardList(cardList);
            ChatCommentBean message = chatLogic.buildRobotChat(messageBean1, userCache.get(targetId));
            message.setExtBean(extBean);
            // Recommendation results get playAnim 0 and tapped-card results playAnim 1.
            if (cardChanged) {
                message.setPlayAnim(0);
            } else {
                message.setPlayAnim(1);
            }
            addRobotMessage(message);
        }
    }

    // 将录音转码为m4a后发送
    private void sendVoiceFile(File file) {
        // Encoding runs on ThreadOffice's default executor and sending returns to the main thread;
        // a missing cache file or a read error yields an optional holding null, which sendAudio
        // ignores.
        disposables.add(Observable.just(file).observeOn(io.reactivex.rxjava3.schedulers.Schedulers.from(ThreadOffice.getDefault())).map(source -> {
            File externalCacheFile = new FileUtil()
                    .getExternalCacheFile(getApplicationContext(), "voice", System.currentTimeMillis() + ".m4a");
            if (externalCacheFile == null) {
                return new EmptyOptional<AudioBean>(null);
            }
            AudioBean audioBean = new AudioBean();
            audioBean.setPlayUrl(externalCacheFile.getPath());
            M4aCodec codec = new M4aCodec(44100, 2, 128000);
            codec.setOutput(externalCacheFile.getPath());
            codec.start();
            RandomAccessFile input = null;
            try {
                input = new RandomAccessFile(source, "r");
                // Frames are read until one has no length; that frame's duration becomes the clip
                // duration and the encoder is closed.
                while (true) {
                    AudioFrame frame = new AudioFrame();
                    frame.read((DataInput) input);
                    if (frame.getLength() <= 0) {
                        audioBean.setDuration(frame.getDuration());
                        codec.close();
                        break;
                    }
                    codec.offer(frame.getData(), frame.getLength(), 0.0F, 0L);
                }
                return new EmptyOptional<>(audioBean);
            } catch (Exception e) {
                // A read or encode error is reported through VoiceErrorRunnable on the UI thread
                // and nothing is sent; the input file is closed in every case.
                runOnUiThread(new VoiceErrorRunnable(this));
                return new EmptyOptional<AudioBean>(null);
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).subscribe((Consumer<EmptyOptional<AudioBean>>) optional -> sendAudio(optional.get())));
    }

    /**
     * Fetches one page of up to 15 history rows from global_cursor onward. A request already
     * running or no network ends at once and clears refreshing; keepCache moves the kept failed
     * rows into the page's staging list.
     */
    private void loadHistory(boolean keepCache, boolean fromSocket) {
        if (mIsGettingData) {
            refreshing = false;
            return;
        }
        if (NetworkType.getNetworkType(this) == 0) {
            refreshing = false;
            return;
        }
        InternalTask internalTask = new HistoryTask();
        internalTask.addParams("targetId", targetId);
        internalTask.addParams("businessId", getBusinessId());
        internalTask.addParams("limit", "15");
        internalTask.addParams("roleType", "" + ChatPrefs.instance.getRoleType());
        if (global_cursor != 0L) {
            internalTask.addParams("cursor", "" + global_cursor);
        }
        internalTask.addParams("imType", "" + AppConstants.unknownState);
        mIsGettingData = true;
        disposables.add(HttpTool.start(internalTask, new Response<ResponseDataBeanInt<PacketResponseBean<ChatCommentBean>>>() {
            @Override
            public void onSuccess(ResponseDataBeanInt<PacketResponseBean<ChatCommentBean>> data) {
                // A null list still runs initData, which frees the request flag, but keeps the
                // cursor and hasMore unchanged.
                if (data.getList() == null) {
                    initData();
                    mIsGettingData = false;
                    return;
                }
                if (historyList == null) {
                    historyList = new ArrayList<>();
                } else {
                    historyList.clear();
                }
                if (keepCache) {
                    historyList.addAll(cacheMessages);
                    cacheMessages.clear();
                }
                global_cursor = data.getCursor();
                hasMore = data.getHaveMore();
                // Once the server reports no more pages, pull refresh is turned off.
                if (!hasMore) {
                    refreshLayout.setEnableRefresh(false);
                }
                showHistory(data.getList());
                // initData clears mIsGettingData, which is how a successful page frees the flag
                // for the next request.
                initData();
            }

            @Override
            public void onFailure(int code, String msg) {
                refreshing = false;
                initData();
                mIsGettingData = false;
            }

            @Override
            public void onWillComplete(int code) {
                // The refresh gesture ends once the request completes.
                refreshLayout.finishRefresh();
            }
        }));
    }

    // 根据心情值播放机器人表情动画
    private void setRobotAnim(String state, boolean once) {
        // Mood strings "1" to "25" map to lottie files, some pairs sharing one file; an empty or
        // unknown mood leaves the current animation playing.
        if (TextUtils.isEmpty(state)) {
            return;
        }
        String animFile;
        switch (state) {
            case "1":
                animFile = "anim/anim_chat_robot_normal.json";
                break;
            case "2":
                animFile = "anim/anim_chat_robot_happy.json";
                break;
            case "3":
                animFile = "anim/anim_chat_robot_lovely.json";
                break;
            case "4":
                animFile = "anim/anim_chat_robot_smile.json";
                break;
            case "5":
                animFile = "anim/anim_chat_robot_un_happy.json";
                break;
            case "6":
                animFile = "anim/anim_chat_robot_sad.json";
                break;
            case "7":
                animFile = "anim/anim_chat_robot_angry.json";
                break;
            case "8":
                animFile = "anim/anim_chat_robot_like.json";
                break;
            case "9":
                animFile = "anim/anim_chat_robot_fear.json";
                break;
            case "10":
            case "11":
                animFile = "anim/anim_chat_robot_sleep.json";
                break;
            case "12":
                animFile = "anim/anim_chat_robot_pie_mouth.json";
                break;
            case "13":
                animFile = "anim/anim_chat_robot_adaze.json";
                break;
            case "14":
            case "16":
                animFile = "anim/anim_chat_robot_tear.json";
                break;
            case "15":
                animFile = "anim/anim_chat_robot_shy.json";
                break;
            case "17":
                animFile = "anim/anim_chat_robot_naughty.json";
                break;
            case "18":
                animFile = "anim/anim_chat_robot_goodbye.json";
                break;
            case "19":
                animFile = "anim/anim_chat_robot_pick_my_nose.json";
                break;
            case "20":
                animFile = "anim/anim_chat_robot_poor.json";
                break;
            case "21":
                animFile = "anim/anim_chat_robot_crazy.json";
                break;
            case "22":
                animFile = "anim/anim_chat_robot_doubt.json";
                break;
            case "23":
                animFile = "anim/anim_chat_robot_dizzy.json";
                break;
            case "24":
                animFile = "anim/anim_chat_robot_fight.json";
                break;
            case "25":
                animFile = "anim/anim_chat_robot_sweat.json";
                break;
            default:
                animFile = "";
                break;
        }
        if (TextUtils.isEmpty(animFile)) {
            return;
        }
        // The new file plays once; with once set, the hi image shows and, when it ends, the normal
        // animation loops up to Integer.MAX_VALUE times.
        robotAnim.cancelAnimation();
        robotAnim.clearAnimation();
        robotAnim.setImageAssetsFolder("images");
        robotAnim.setAnimation(animFile);
        robotAnim.setRepeatCount(0);
        if (once) {
            // 打招呼动画结束后切回常态循环动画
            ivHi.setVisibility(View.VISIBLE);
            robotAnim.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    ivHi.setVisibility(View.GONE);
                    robotAnim.cancelAnimation();
                    robotAnim.setImageAssetsFolder("images");
                    robotAnim.setAnimation("anim/anim_chat_robot_normal.json");
                    robotAnim.setRepeatCount(Integer.MAX_VALUE);
                    robotAnim.playAnimation();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                }
            });
        }
        robotAnim.playAnimation();
    }

    /**
     * Type 2 plays voice unless still sending, moving the playing flag from the old row; type 7
     * opens its scheme; type 1 opens the image viewer over all uploaded images at the tapped one;
     * a type 33 back-message card sends its back message.
     */
    private void onMessageClick(int index, ChatCommentBean chatCommentBean) {
        int type = Double.valueOf(chatCommentBean.getMessageTyp()).intValue();
        if (type == 2) {  //语音
            if (chatCommentBean.getStatus() == 1) {
                return;  //发送中
            }
            int current = playingPosition;
            if (current != index && current != -1) {
                chatAdapter.getItem(current).getData().setVoicePlaying(false);
                chatAdapter.notifyItemChanged(playingPosition);
            }
            playingPosition = index;
            chatAdapter.getItem(index).getData().setVoicePlaying(true);
            chatAdapter.notifyItemChanged(index);
            audioPlayer.setContext(this);
            // The remote url is used when set; a row not yet uploaded plays its local file.
            if (chatCommentBean.getExtBean().getFileurl() != null) {
                audioPlayer.setDataSource(chatCommentBean.getExtBean().getFileurl());
            } else {
                audioPlayer.setDataSource(new File(chatCommentBean.getExtBean().getLocalPath()));
            }
            audioPlayer.play();
        } else if (Double.valueOf(chatCommentBean.getMessageTyp()).intValue() == 7) {  //跳转链接
            SchemeRouter.getInstance().open(this, chatCommentBean.getExtBean().getScheme());
        } else if (Double.valueOf(chatCommentBean.getMessageTyp()).intValue() == 1) {  //图片预览
            ArrayList<AppraisalImageBean> currentImageList = new ArrayList<>();
            List<PacketResponseBean<ChatCommentBean>> data = chatAdapter.getItems();
            int index1 = 0;
            // The viewer lists type 1 rows with a file url in list order, and index1 is the last
            // entry whose url equals the tapped one; tapping the second of three images opens at
            // 1.
            for (int i = 0; i < data.size(); i++) {
                ChatCommentBean chatCommentBean1 = data.get(i).getData();
                if (Double.valueOf(chatCommentBean1.getMessageTyp()).intValue() == 1
                        && chatCommentBean1.getExtBean().getFileurl() != null) {
                    AppraisalImageBean appraisalImageBean = new AppraisalImageBean();
                    appraisalImageBean.setSource(chatCommentBean1.getExtBean().getFileurl());
                    currentImageList.add(appraisalImageBean);
                    if (chatCommentBean.getExtBean().getFileurl().equals(chatCommentBean1.getExtBean().getFileurl())) {
                        index1 = currentImageList.size() - 1;
                    }
                }
            }
            if (currentImageList.size() != 0) {
                Intent intent = new Intent(this, MediaDetailsActivity.class);
                intent.putExtra("images", currentImageList);
                intent.putExtra("position", index1);
                startActivity(intent);
            }
        } else if (Double.valueOf(chatCommentBean.getMessageTyp()).intValue() == 33) {
            List<CommonCardBean<List<RobotChatBean>>> robotChatList = chatCommentBean.getExtBean().getCardList();
            if (robotChatList != null && robotChatList.size() > 0
                    && robotChatList.get(0).getCardType() == CardTypes.CARD_BACK_MESSAGE
                    && robotChatList.get(0).getBackInfo() != null
                    && !TextUtils.isEmpty(robotChatList.get(0).getBackInfo().getBackMessage())) {
                sendMessage(true, 33, null, null, null, robotChatList.get(0).getBackInfo().getBackMessage(), null, 0, false);
            }
        }
    }

    /**
     * Routes pushed cards: question cards gather into one row; select and status cards open their
     * answer panel, hide input and are held in cardResult; hint cards show buttons, locked ones
     * also held and hiding input; any other type gets its own row. No rows are built while
     * messageBean2 is null.
     */
    private void showCards(ArrayList<CommonCardBean<List<RobotChatBean>>> cardList) {
        List<CommonCardBean<List<RobotChatBean>>> cards = new ArrayList<>();
        List<CommonCardBean<List<RobotChatBean>>> cards2 = new ArrayList<>();
        for (CommonCardBean<List<RobotChatBean>> mCardBean : cardList) {
            int cardType = mCardBean.getCardType();
            if (cardType != CardTypes.CARD_HINT && cardType != CardTypes.CARD_HINT_LOCKED) {
                if (cardType == CardTypes.CARD_QUESTION) {
                    cards.add(mCardBean);
                    continue;
                }
                if (cardType == CardTypes.CARD_MULTI_SELECT) {  //多选列表
                    cards2.add(mCardBean);
                    chatLogic.addSelectStyleFirstView(fl_select, (List) mCardBean.getItem(), "" + mCardBean.getBtnText(),
                            mCardBean.getSelectType(), content -> {
                                if (!TextUtils.isEmpty(content)) {
                                    sendMessage(true, 33, null, null, null, content, null, 0, mCardBean.getSelectType() == 1);
                                }
                                inputLl.setVisibility(View.VISIBLE);
                                return null;
                            });
                    chatLogic.hideRobotBtnView();
                    hideKeyboard();
                    recyclerView.smoothScrollToPosition(chatAdapter.size());
                    hintContainer.setVisibility(View.GONE);
                    inputLl.setVisibility(View.GONE);
                    continue;
                }
                if (cardType == CardTypes.CARD_SINGLE_SELECT) {
                    cards2.add(mCardBean);
                    chatLogic.addSelectStyleTwoView(fl_select, (List) mCardBean.getItem(), "" + mCardBean.getBtnText(),
                            mCardBean.getSelectType(), content -> {
                                if (!TextUtils.isEmpty(content)) {
                                    sendMessage(true, 33, null, null, null, content, null, 0, mCardBean.getSelectType() == 1);
                                }
                                inputLl.setVisibility(View.VISIBLE);
                                return null;
                            });
                    chatLogic.hideRobotBtnView();
                    hideKeyboard();
                    recyclerView.smoothScrollToPosition(chatAdapter.size());
                    hintContainer.setVisibility(View.GONE);
                    inputLl.setVisibility(View.GONE);
                    continue;
                }
                if (cardType == CardTypes.CARD_STATUS_SELECT) {  //状态复选框
                    cards2.add(mCardBean);
                    chatLogic.addScoreView(fl_select, "" + mCardBean.getBtnText(), content -> {
                        if (!TextUtils.isEmpty(content)) {
                            sendMessage(true, 33, null, null, null, content, null, 0, false);
                        }
                        inputLl.setVisibility(View.VISIBLE);
                        return null;
                    });
                    chatLogic.hideRobotBtnView();
                    hideKeyboard();
                    recyclerView.smoothScrollToPosition(chatAdapter.size());
                    hintContainer.setVisibility(View.GONE);
                    inputLl.setVisibility(View.GONE);
                    continue;
                }
                // The added row carries only mCardBean.
                ChatCommentBean source = messageBean2;
                if (source != null) {
                    ChatCommentBean message = chatLogic.buildEmptyChat(source);
                    MessageExtBean extBean = new MessageExtBean();
                    List<CommonCardBean<List<RobotChatBean>>> rowCards = new ArrayList<>(1);
                    rowCards.add(mCardBean);
                    extBean.setCardList(rowCards);
                    message.setExtBean(extBean);
                    addCardMessage(message);
                }
                continue;
            }
            if (cardType == CardTypes.CARD_HINT_LOCKED) {
                cards2.add(mCardBean);
                hideKeyboard();
                inputLl.setVisibility(View.GONE);
            } else {
                inputLl.setVisibility(View.VISIBLE);
            }
            showRobotCards(mCardBean.getItem(), cardType);
        }
        if (cards.size() > 0) {
            ChatCommentBean source = messageBean2;
            if (source != null) {
                addCardMessage(buildCardMessage(cards, chatLogic.buildEmptyChat(source)));
            }
        }
        if (cards2.size() > 0) {
            ChatCommentBean source = messageBean2;
            if (source != null) {
                // cardResult is replaced, not added to, so only the last held card set stays until
                // flushPendingMessages runs.
                cardResult = buildCardMessage(cards2, chatLogic.buildEmptyChat(source));
            }
        }
    }

    /**
     * Sends a report for this target with the shown title, the chosen reason and its source.
     */
    public void submitReport(String reason, String from) {
        chatViewModel.report(targetId, topNavigation.getTitle(), 1, reason, from);
    }

    /**
     * Adds a card row only when it runs from the target to the current user, marks an animation
     * for AI typing cards or text, and sends a hidden read reply the same way onReceivedEvent
     * does.
     */
    private void addCardMessage(ChatCommentBean messageBean) {
        if (messageBean.getTargetId().equals(CurrentData.user().getMemberBean().getId())
                && targetId.equals(messageBean.getFromId())) {
            if (Double.valueOf(messageBean.getMessageTyp()).intValue() == 33) {
                if (messageBean.getExtBean().getCardList() != null && messageBean.getExtBean().getCardList().size() > 0
                        && messageBean.getExtBean().getCardList().get(0).getCardType() == CardTypes.CARD_AI_TYPING) {
                    mAnimPlaying = true;
                }
            } else if (Double.valueOf(messageBean.getMessageTyp()).intValue() == 0) {
                mAnimPlaying = true;
            }
            chatAdapter.addMessage(messageBean);
            recyclerView.smoothScrollToPosition(chatAdapter.size());

            InstructEntity entity = new InstructEntity("read");
            if (messageBean.getMessageTyp().equals("12")) {
                sendMessage(false, 13, null, null, entity, messageBean.getExtBean().getData().getMessageId(), null, 0, false);
            } else {
                sendMessage(false, 20, null, null, entity, null, null, 0, false);
            }
        }
    }

    /**
     * Shows cards now when nothing animates or waits; while an animation runs they join the queue;
     * with a backlog but no animation they join and draining restarts.
     */
    private void addOLdCardDirectOrDelay(ArrayList<CommonCardBean<List<RobotChatBean>>> cardList) {
        LogUtil.e("mylog", "addOLdCardDirectOrDelay----" + mAnimPlaying + " --- cardList is " + new Gson().toJson(cardList));
        if (!mAnimPlaying && mRefreshQueue.size() <= 0) {
            showCards(cardList);
        } else if (mAnimPlaying) {
            mRefreshQueue.add(cardList);
        } else {
            mRefreshQueue.add(cardList);
            scroll(2884);
        }
    }

    private void sendAudio(AudioBean audioBean) {
        if (audioBean != null) {
            sendMessage(true, 2, audioBean, null, null, null, null, 0, false);
        }
    }

    /**
     * Asks the view model for the id to chat with: type "1" in robot mode, "0" otherwise with pull
     * refresh on. Without network it toasts and, for a switch, puts robot mode back, since callers
     * clear isRobotMode before calling.
     */
    private void bindChat(boolean loadHistory, boolean switchMode) {
        if (NetworkType.getNetworkType(this) == 0) {
            UIToast.show(getApplicationContext(), "网络请求失败，请检查您的网络设置");
            if (switchMode) {
                isRobotMode = true;
                Constants2.microphoneGranted = true;
            }
            return;
        }
        showLoading();
        loadHistoryAfterBind = loadHistory;
        switchAfterBind = switchMode;
        String type;
        if (isRobotMode) {
            type = "1";
        } else {
            refreshLayout.setEnableRefresh(true);
            type = "0";
        }
        chatViewModel.getAssistantId(type);
    }

    /**
     * Builds and sends one outgoing message. messageType picks the body: 0 and 33 text sent as
     * type 0, 1 image, 2 voice, 7 the dBean card, 13 marks a shown row read without sending, 20
     * instruction, 32 auto reply. isShow adds the row locally, type 1 keeps the robot buttons,
     * isUse sets statistics.
     */
    private void sendMessage(boolean isShow, int messageType, AudioBean audio, ImageBean image, InstructEntity instruct,
                             String text, MessageExtBean.DataBean.ReplayBean replayData, int type, boolean isUse) {
        boolean needHideKeyboard = true;
        if (type != 1 && isRobotMode) {
            chatLogic.simpleClearBtnView();
        }
        //屏蔽空消息
        if (messageType == 0 && TextUtils.isEmpty(text)) {
            Log.d("mylog", "内容唯恐");
            inputEdit.setText("");
            return;
        }
        ChatCommentBean message = new ChatCommentBean();
        //设置是否统计
        if (isUse) {
            message.setStatistics(1);
        } else {
            message.setStatistics(0);
        }
        message.setFromId(CurrentData.user().getMemberBean().getId());
        message.setExtBean(new MessageExtBean());
        // Only room chats attach the doctor ext.
        if (startMode == START_ROOM) {
            attachExt(message);
        }
        message.setTargetId(targetId);
        message.setType("" + AppConstants.unknownState);
        MemberBean user = new MemberBean();
        int roleType = ChatPrefs.instance.getRoleType();
        // Sender choice by role type matches switchToDoctor: 1 and 2 consult, 5 doctor, anything
        // else the signed-in user.
        if (roleType != 1 && roleType != 2) {
            if (roleType == 5) {
                user.setAvatar(new CoverBean(ChatPrefs.instance.getDoctorAvatar(), ChatPrefs.instance.getDoctorAvatar(),
                        ChatPrefs.instance.getDoctorAvatar()));
                user.setNickName(ChatPrefs.instance.getDoctorName());
            } else {
                user = CurrentData.user().getMemberBean();
            }
        } else {
            user.setAvatar(new CoverBean(ChatPrefs.instance.getConsultAvatar(), ChatPrefs.instance.getConsultAvatar(),
                    ChatPrefs.instance.getConsultAvatar()));
            user.setNickName(ChatPrefs.instance.getConsultName());
        }
        message.setUserBean(new ChatCommentBean.UserBean(user.getDisplayId(), user.getNickName(), user.getAvatar().getM()));

        switch (messageType) {
            case 0:
            case 33:
                message.getExtBean().setContent(text);
                if (roomInfoBean != null) {
                    message.getExtBean().setOrderId(roomInfoBean.getOrderId());
                }
                message.setMessageTyp("0");
                // 清空草稿
                AppPrefs.putValue(this, CurrentData.user().getMemberBean().getId() + "_" + targetId, "");
                inputEdit.setText("");
                // Text sends keep the keyboard open for the next message.
                needHideKeyboard = false;
                break;
            case 1: {
                ArrayList<AppraisalImageBean> currentImageList = new ArrayList<>();
                AppraisalImageBean appraisalImageBean = new AppraisalImageBean();
                appraisalImageBean.setSource(image.getSource());
                appraisalImageBean.setHeight(image.getHeight());
                appraisalImageBean.setWidth(image.getWidth());
                currentImageList.add(appraisalImageBean);
                // The helper receives the image list for upload; the row starts with status 1,
                // which UploadCallback later moves to 0 or 2.
                sendMessageHelper.createImageBody(currentImageList);
                message.getExtBean().setContent("图片");
                if (roomInfoBean != null) {
                    message.getExtBean().setOrderId(roomInfoBean.getOrderId());
                }
                message.getExtBean().setFileurl(image.getSource());
                message.getExtBean().setCover(image.getSource());
                // Size is width and height joined by "*", for example "1080*1920".
                message.getExtBean().setSize(image.getWidth() + "*" + image.getHeight());
                message.setMessageTyp("1");
                message.setStatus(1); // 设置消息状态为发送中
                break;
            }
            case 2: {
                message.getExtBean().setLocalPath(audio.getPlayUrl());
                message.getExtBean().setDuratio("" + audio.getDuration());
                message.getExtBean().setContent("语音");
                if (roomInfoBean != null) {
                    message.getExtBean().setOrderId(roomInfoBean.getOrderId());
                }
                message.setMessageTyp("2");
                ArrayList<VoiceBean> currentVoiceList = new ArrayList<>();
                VoiceBean voiceBean = new VoiceBean();
                voiceBean.setPlayUrl(audio.getPlayUrl());
                voiceBean.setDuration(audio.getDuration());
                currentVoiceList.add(voiceBean);
                sendMessageHelper.createVoiceBody(currentVoiceList);
                break;
            }
            case 7: {
                // dBean and its ext are read here; initData asks for this type only when dBean was
                // passed.
                message.getExtBean().setContent(dBean.getContent());
                message.getExtBean().setCover(dBean.getCover());
                message.getExtBean().setScheme(dBean.getScheme());
                message.getExtBean().setSummary(dBean.getSummary());
                message.getExtBean().setOrderId(dBean.getExt().getOrderId());
                MessageExtBean.ExtBean extBean = new MessageExtBean.ExtBean();
                extBean.setOrderId(dBean.getExt().getOrderId());
                extBean.setScaleId(dBean.getExt().getScaleId());
                extBean.setStyle(dBean.getExt().getStyle());
                message.getExtBean().setExt(extBean);
                message.setMessageTyp("7");
                break;
            }
            case 13: {
                // 将对应的消息更新为已读
                int i = chatAdapter.getItems().size() - 1;
                // Searches from the newest row for the row whose newMsgId equals text, sets that
                // row's type to "13", redraws it, and posts ImEvent 294 with its cover when it has
                // one; this case returns without sending anything.
                while (i >= 0) {
                    String msgId = chatAdapter.getItems().get(i).getData().getNewMsgId();
                    if (StringUtil.isEmpty(msgId) || !msgId.equals(text)) {
                        i--;
                        continue;
                    }
                    ChatCommentBean isSendBean = chatAdapter.getItems().get(i).getData();
                    isSendBean.setMessageTyp("13");
                    chatAdapter.notifyItemChanged(i);
                    recyclerView.smoothScrollToPosition(chatAdapter.size());
                    if (StringUtil.isNotEmpty(isSendBean.getExtBean().getCover())) {
                        EventBus.getDefault().post(new ImEvent(isSendBean.getExtBean().getCover(), 294));
                    }
                    break;
                }
                return;
            }
            case 20: {
                message.getExtBean().setOperation(instruct.getOperation());
                if (roomInfoBean != null) {
                    message.getExtBean().setOrderId(roomInfoBean.getOrderId());
                }
                message.setMessageTyp("20");
                // A "voice" instruction needs room info: without it, room info is fetched and
                // nothing is sent; with it, the call screen opens with the remaining duration and
                // the instruction is sent there, not added as a row.
                if (instruct.getOperation().equals("voice")) {
                    if (roomInfoBean == null) {
                        refreshRoomInfo();
                        return;
                    }
                    message.getExtBean().setDuratio("" + roomInfoBean.getSurplusDuration());
                    MessageExtBean.DataBean data = new MessageExtBean.DataBean();
                    data.setContentId(roomInfoBean.getOrderId());
                    message.getExtBean().setData(data);
                    DisplayConfig.getInstance().orderId = roomInfoBean.getOrderId();
                    VoiceChatSwActivity.startVoiceChat(this, targetId, roomInfoBean.getOrderId(), "2",
                            Long.valueOf(roomInfoBean.getSurplusDuration()),
                            roomInfoBean.getCovers().get(0).getImages().getS(), roomInfoBean.getNickName());
                    sendMessageHelper.revertPrivateMessage(message, getBusinessId(), "" + AppConstants.unknownState);
                    return;
                }
                needHideKeyboard = false;
                break;
            }
            case 32: {  // 自动回复
                message.getExtBean().setOperation(instruct.getOperation());
                if (roomInfoBean != null) {
                    message.getExtBean().setOrderId(roomInfoBean.getOrderId());
                }
                message.setMessageTyp("32");
                message.getExtBean().setContent(replayData.getContent());
                MessageExtBean.DataBean dataBean = new MessageExtBean.DataBean();
                dataBean.setAutoReplyId(replayData.getAutoReplyId());
                message.getExtBean().setData(dataBean);
                break;
            }
            default:
                break;
        }
        // 隐藏键盘
        if (needHideKeyboard) {
            // Image, voice, card and auto-reply sends hide the keyboard here.
            hideKeyboard();
        }
        // 发送typ，用来区分im类型
        String imType = "" + AppConstants.unknownState;
        // Robot and room business ids send AppConstants.maxRetries as typ and all others
        // AppConstants.unknownState; START_ROBOT sends maxRetries, START_ORDER sends unknownState.
        String typ = getBusinessId().equals("110005") || getBusinessId().equals("110002")
                ? "" + AppConstants.maxRetries : imType;
        sendMessageHelper.revertPrivateMessage(message, getBusinessId(), typ);
        if (isShow) {
            chatAdapter.addMessage(message);
            recyclerView.smoothScrollToPosition(chatAdapter.size());
        }
    }

    /**
     * Gives the passed message itself a new ext holding a copy of the card list, sets type "33"
     * and returns that same object.
     */
    private ChatCommentBean buildCardMessage(List<CommonCardBean<List<RobotChatBean>>> cards, ChatCommentBean message) {
        MessageExtBean extBean = new MessageExtBean();
        if (cards.size() == 1) {
            List<CommonCardBean<List<RobotChatBean>>> newCards = new ArrayList<>(1);
            newCards.add(cards.get(0));
            extBean.setCardList(newCards);
            message.setExtBean(extBean);
        } else {
            List<CommonCardBean<List<RobotChatBean>>> newCards = new ArrayList<>(cards.size());
            newCards.addAll(cards);
            extBean.setCardList(newCards);
            message.setExtBean(extBean);
        }
        message.setMessageTyp("33");
        return message;
    }

    /**
     * Shows button rows for hint items: locked hints use deal114Btn and bring input back after an
     * answer, other hints use dealFourMoreButton and leave input as it is; a null or empty list
     * shows nothing.
     */
    private void showRobotCards(List<RobotChatBean> list, int cardType) {
        if (list != null && !list.isEmpty()) {
            hintContainer.setVisibility(View.GONE);
            fl_select.setVisibility(View.GONE);
            hideKeyboard();
            if (cardType == CardTypes.CARD_HINT_LOCKED) {
                chatLogic.deal114Btn(list, content -> {
                    if (!TextUtils.isEmpty(content)) {
                        sendMessage(true, 33, null, null, null, content, null, 0, false);
                    }
                    inputLl.setVisibility(View.VISIBLE);
                    return null;
                });
            } else {
                chatLogic.dealFourMoreButton(list, content -> {
                    if (!TextUtils.isEmpty(content)) {
                        sendMessage(true, 33, null, null, null, content, null, 0, false);
                    }
                    return null;
                });
            }
        }
    }

    /**
     * Swaps the chat for the no-network view when the state is NONE and back otherwise;
     * runOnUiThread makes it callable from any thread.
     */
    public void onNetworkChanged(NetWorkState netWorkState) {
        if (netWorkState.name().equals(NetWorkState.NONE.name())) {
            runOnUiThread(() -> {
                noInternet.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
            });
        } else {
            runOnUiThread(() -> {
                noInternet.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
            });
        }
    }

    /**
     * Adds a robot row now when nothing is queued or animating, setting mAnimPlaying for text or
     * AI typing rows; otherwise it queues the row and, when the queue waits with no animation
     * running, restarts draining.
     */
    private void addRobotMessage(ChatCommentBean messageBean) {
        Log.d("mylog", "mAnimPlaying is " + mAnimPlaying + " --- mRefreshQueue.size() is " + mRefreshQueue.size());
        if (mRefreshQueue.size() == 0 && !mAnimPlaying) {
            if (Double.valueOf(messageBean.getMessageTyp()).intValue() == 33) {
                if (messageBean.getExtBean().getCardList() != null && messageBean.getExtBean().getCardList().size() > 0
                        && messageBean.getExtBean().getCardList().get(0).getCardType() == CardTypes.CARD_AI_TYPING) {
                    mAnimPlaying = true;
                }
            } else if (Double.valueOf(messageBean.getMessageTyp()).intValue() == 0) {
                mAnimPlaying = true;
            }
            chatAdapter.addMessage(messageBean);
            recyclerView.smoothScrollToPosition(chatAdapter.size());
        } else if (mAnimPlaying) {
            mRefreshQueue.add(messageBean);
        } else {
            mRefreshQueue.add(messageBean);
            scroll(2823);
        }
    }

    private void playMusic(String musicId, String title) {
    }

    /**
     * Empty hook called after each placed history page.
     */
    public void onHistoryLoaded() {
    }

    public boolean enableImmersion() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_chat_layout;
    }

    /**
     * Keeps row state in step with the helper's uploads, matching rows by message id: progress
     * sets the row's percent, success sets status 0, failure sets status 2, which the reconnect
     * handler keeps and the restart button resends. Each redraw is scheduled on the main thread.
     */
    public class UploadCallback implements UploadListener<UploadBean, Object> {

        @Override
        public void onUploadProgress(UploadBean uploadBean, float progress) {
            for (int i = 0; i < chatAdapter.size(); i++) {
                if (chatAdapter.getItem(i) != null && chatAdapter.getItem(i).getData().getId() != null
                        && chatAdapter.getItem(i).getData().getId().equals(uploadBean.getId())) {
                    // The cast truncates, so 42.9 shows as 42.
                    chatAdapter.getItem(i).getData().setProgress((int) progress);
                    disposables.add(Observable.just(Integer.valueOf(i)).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
                            (Consumer<Integer>) index -> chatAdapter.notifyItemChanged(index.intValue()),
                            (Consumer<Throwable>) Throwable::printStackTrace));
                }
            }
        }

        @Override
        public void onSuccess(UploadBean uploadBean, Object data) {
            for (int i = 0; i < chatAdapter.size(); i++) {
                if (chatAdapter.getItem(i) != null && chatAdapter.getItem(i).getData().getId() != null
                        && chatAdapter.getItem(i).getData().getId().equals(uploadBean.getId())) {
                    // Status 0 marks the row as sent, clearing the sending state set when it was
                    // built.
                    chatAdapter.getItem(i).getData().setStatus(0);
                    disposables.add(Observable.just(Integer.valueOf(i)).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
                            (Consumer<Integer>) index -> chatAdapter.notifyItemChanged(index.intValue()),
                            (Consumer<Throwable>) Throwable::printStackTrace));
                }
            }
        }

        @Override
        public void onFailure(UploadBean uploadBean, Throwable throwable) {
            LogUtil.e("mylog", "failure ------ uploadBean is " + new Gson().toJson(uploadBean) + "----" + throwable);
            for (int i = 0; i < chatAdapter.size(); i++) {
                if (chatAdapter.getItem(i) != null && chatAdapter.getItem(i).getData().getId() != null
                        && chatAdapter.getItem(i).getData().getId().equals(uploadBean.getId())) {
                    // Status 2 marks the row as failed.
                    chatAdapter.getItem(i).getData().setStatus(2);
                    disposables.add(Observable.just(Integer.valueOf(i)).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
                            (Consumer<Integer>) index -> chatAdapter.notifyItemChanged(index.intValue()),
                            (Consumer<Throwable>) Throwable::printStackTrace));
                }
            }
        }

        @Override
        public void onUploadSubscribe(io.reactivex.rxjava3.disposables.Disposable disposable, UploadBean uploadBean) {
        }
    }
}
