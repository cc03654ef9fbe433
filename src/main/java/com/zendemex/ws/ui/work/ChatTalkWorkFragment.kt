/*
 * Shows a listener's work home (profile header, one service entry and a refreshable schedule list)
 * and reacts to answer messages from the server. onRequestData starts three independent HttpTool
 * requests, for profile, answer message and schedule, with no order between them. Their callbacks
 * write shared state (CurrentData member ids, ChatPrefs, ChatSession) and fill the views.
 * onResume, pull-to-refresh, a state-0 LoginStateEvent and a type-10015 EventBusBean that this
 * fragment did not post all rerun it. The postingMessageEvent flag links loadListenerMsg to the
 * onSuccess subscriber so the fragment skips its own post.
 */
package com.zendemex.ws.ui.work

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.dubmic.basic.http.HttpTool
import com.dubmic.basic.http.Response
import com.dubmic.basic.view.UIToast
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.reflect.TypeToken
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zendemex.base.BaseFragment
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.CoversBean
import com.zendemex.doctor.bean.EventBusBean
import com.zendemex.doctor.bean.event.LoginStateEvent
import com.zendemex.doctor.ui.audiovideo.VoiceChatSwActivity
import com.zendemex.im.entity.ChatCommentBean
import com.zendemex.im.ui.ChatActivity
import com.zendemex.ws.adapter.ChattalkHomeListAdapter
import com.zendemex.ws.bean.DrChatHomeBean
import com.zendemex.ws.bean.DrInfoBean
import com.zendemex.ws.bean.MessageBean
import com.zendemex.ws.bean.Service

import com.zendemex.base.event.EventBusHelper as AppEvents
import com.zendemex.base.network.ApiTask
import app.consult.prefs.DisplayConfig as ChatSession
import app.consult.prefs.ChatPrefs
import com.zendemex.base.util.StringUtil
import com.zendemex.doctor.utils.ActivityManager as ActivityStack
import app.card.factory.init as setupWithAdapter
import app.callback.SocketManager
import com.zendemex.doctor.ui.web.UserLoginChecker

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChatTalkWorkFragment : BaseFragment() {
    /**
     * Built on the first read of chattalkHomeAdapter, normally the setupWithAdapter call in
     * initViews, so mActivity must already be set by then.
     */
    private val adapterDelegate = lazy {
        ChattalkHomeListAdapter(mActivity)
    }
    private val chattalkHomeAdapter: ChattalkHomeListAdapter by adapterDelegate
    /**
     * Every HttpTool.start handle in this class is added here, to disposables.
     */
    private val RequestManager get() = disposables
    /**
     * True only while loadListenerMsg is inside its EventBus post of type 10015, so a delivery
     * made within that call skips the reload in onSuccess(EventBusBean). Without it, that reload
     * would call loadListenerMsg again, which posts again.
     */
    private var postingMessageEvent = false

    override fun initLayout(): Int {
        return R.layout.fragment_work_home
    }

    override fun initView(v: View) {
        AppEvents.getInstance().register(this)
        initViews()
    }

    /**
     * Runs again on a state-0 login event and on a foreign 10015 event, so each listener and the
     * adapter binding are set again each time.
     */
    private fun initViews() {
        // 点击回复
        requireView().findViewById<RelativeLayout>(R.id.rl_reply).setOnClickListener {

        }
        requireView().findViewById<View>(R.id.ll_chat).apply { visibility = View.VISIBLE }
        requireView().findViewById<RecyclerView>(R.id.recyclerView1).setupWithAdapter(mActivity, chattalkHomeAdapter)

        // 点击客服
        requireView().findViewById<AppCompatImageView>(R.id.iv_service).setOnClickListener { view ->
            if (UserLoginChecker.instance.isLogin(mActivity, 0)) {
                activity?.startActivity(Intent(this@ChatTalkWorkFragment.activity, ChatActivity::class.java).apply {
                    putExtra("start", 5)
                })
            }
        }

    }

    override fun onSetListener(v: View) {
        super.onSetListener(v)
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            onRequestData(true)
        }
    }

    /**
     * isFirst is ignored: every caller passes true, and all three loads always run.
     */
    override fun onRequestData(isFirst: Boolean) {
        loadDrInfo()
        loadListenerMsg()
        loadChatOrderList()
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, not only the first, so returning to this screen refreshes the
        // profile, message and schedule.
        onRequestData(true)
    }

    /**
     * 加载听众个人资料
     */
    private fun loadDrInfo() {
        val chatDetailsTask = ApiTask<DrInfoBean>("/zendemex/doctor/getListenerDetails", object : TypeToken<DrInfoBean>() {}.type)
        RequestManager.add(HttpTool.start(chatDetailsTask, object : Response<DrInfoBean> {
            override fun onSuccess(data: DrInfoBean) {
                // The ids go onto the shared member before setProfile and before the socket check
                // below, so later code reading CurrentData sees this listener.
                CurrentData.user().memberBean.consultId = data.doctorId
                CurrentData.user().memberBean.displayId = data.userId
                setProfile(data)
                // firstOrNull leaves the stored avatar unchanged when covers is empty. setProfile
                // indexes covers directly instead.
                data.covers.firstOrNull()?.let { ChatPrefs.setConsultAvatar(it.image) }
                ChatPrefs.setConsultName(data.nickName)
                // The IM socket connects only for a logged-in user, after the ids above are
                // stored on the member.
                if (CurrentData.getInstance().isLogin()) {
                    SocketManager.getInstance().connectIfNotConnected()
                }
            }

            // A failed profile request leaves the header, the stored ids and ChatPrefs as they
            // were.
            override fun onFailure(code: Int, s: String?) {
            }

        }))
    }


    /**
     * 加载界面消息
     */
    private fun loadListenerMsg() {
        val request = ApiTask<MessageBean>("/im/user/queryAnswerMessage", object : TypeToken<MessageBean>() {}.type).apply {
            addParams("roleType", "2")
        }
        RequestManager.add(HttpTool.start(request, object : Response<MessageBean> {
            override fun onSuccess(bean: MessageBean?) {
                // A null body stops here, so no event is posted and ChatSession keeps its old
                // token, uid and roomId.
                if (bean == null) {
                    return
                }
                val body: ChatCommentBean = bean.body
                postingMessageEvent = true
                try {
                    // Posted before the ChatSession fields below are written, so any subscriber
                    // that runs during this post still reads the previous token, uid and roomId.
                    EventBus.getDefault().post(EventBusBean(10015))
                } finally {
                    postingMessageEvent = false
                }
                // 获取 token uid roomId
                ChatSession.getInstance().token = body.extBean.data.token
                ChatSession.getInstance().uid = body.extBean.data.uid
                ChatSession.getInstance().roomId = body.extBean.data.roomId
                // Only "voice" has an action. Any other operation just updates ChatSession.
                when (body.extBean.operation){
                    "voice" -> {
                        EventBus.getDefault().post(EventBusBean(10019))
                        val topActivity = ActivityStack.instance.topActivity;
                        // Prevents stacking a second voice screen when one is already on top.
                        // Event 10019 is posted either way.
                        if (topActivity !is VoiceChatSwActivity) {
                            VoiceChatSwActivity.start(mActivity, body);
                        }
                    }
                }
            }

            override fun onFailure(code: Int, s: String?) {
            }

        }))
    }

    /**
     * 获取视听列表
     */
    private fun loadChatOrderList() {
        RequestManager.add(HttpTool.start(ApiTask<List<DrChatHomeBean>>("/zendemex/doctor/getListenerSchedule", object : TypeToken<List<DrChatHomeBean>>() {}.type),
                object : Response<List<DrChatHomeBean>> {
                    override fun onSuccess(data: List<DrChatHomeBean>) {
                        // Both result paths stop the pull-to-refresh spinner. onFailure calls it
                        // again itself.
                        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                        if (!StringUtil.hasItems(data)) {
                            // An empty schedule is routed through onFailure with code 0. Example:
                            // if the last load put 3 rows in the adapter and a refresh returns [],
                            // the 3 rows stay and the empty view is not shown.
                            onFailure(0, "没有订单")
                            return
                        } else {
                            hideEmptyText()
                            chattalkHomeAdapter.addAll(true, data)
                        }
                    }

                    override fun onFailure(code: Int, msg: String) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                        // The empty view appears only when the adapter holds nothing, so a failed
                        // refresh keeps the old rows visible.
                        if (chattalkHomeAdapter.getData().isNullOrEmpty()) {
                            showEmptyText()
                        }
                    }
                }))

    }

    private fun setProfile(drInfoBean: DrInfoBean) {
        //设置头像
        drInfoBean.let {
            try {
                // If covers is empty, covers[0] throws before the name and label are set. The
                // catch swallows it and the status text and service entry below are still bound.
                requireView().findViewById<SimpleDraweeView>(R.id.iv_avatar)
                        .setImageURI((drInfoBean.covers[0] as CoversBean).image)
                requireView().findViewById<TextView>(R.id.tv_name).text = drInfoBean.nickName
                requireView().findViewById<TextView>(R.id.tv_desc).text = drInfoBean.label
            } catch (e: Exception) {
            }

            // Only -1, 0 and 1 have their own text. Any other value, such as 2 or 5, gets the last
            // text.
            when (drInfoBean.authStatus) {
                -1 -> {
                    requireView().findViewById<TextView>(R.id.tv_has_real).text = "认证未通过"
                }
                0 -> {
                    requireView().findViewById<TextView>(R.id.tv_has_real).text = "未认证"
                }
                1 -> {
                    requireView().findViewById<TextView>(R.id.tv_has_real).text = "认证中"
                }
                else -> {
                    requireView().findViewById<TextView>(R.id.tv_has_real).text = "已认证"
                }
            }

            // resetProfileView makes this INVISIBLE, so it is shown again each time a profile
            // loads.
            requireView().findViewById<LinearLayout>(R.id.ll_service).apply { visibility = View.VISIBLE }
            requireView().findViewById<LinearLayout>(R.id.ll_service).setOnClickListener {
                UIToast.show(activity, "请联系客服设置哦～")
            }

            // Only the first service is bound, into view_1. Later entries are ignored, and an
            // empty list leaves view_1 untouched.
            drInfoBean.service.forEachIndexed { index, serviceBean ->
                if (index == 0) {
                    bindServiceItem(requireView().findViewById<View>(R.id.view_1), serviceBean)
                }
            }

        }
    }

    private fun bindServiceItem(view: View, serviceBean: Service) {
        view.let {
            it.visibility = View.VISIBLE
            it.findViewById<SimpleDraweeView>(R.id.iv_chat_logo).setImageURI(serviceBean.icon)
            it.findViewById<AppCompatTextView>(R.id.tv_chat_talk).text = serviceBean.title
            // Only status 1 gets the first text and the darker colours. Any other status,
            // including 0 or negatives, gets the second text and the faded colours.
            if (serviceBean.status == 1) {
                it.findViewById<AppCompatTextView>(R.id.tv_chat_state).text = "接单中"
                it.findViewById<AppCompatTextView>(R.id.tv_chat_state).setTextColor(
                        ResourcesCompat.getColor(resources, R.color.color_b582ff, null))
                it.findViewById<AppCompatTextView>(R.id.tv_chat_talk).setTextColor(
                        ResourcesCompat.getColor(resources, R.color.color_303030, null))
            } else {
                it.findViewById<AppCompatTextView>(R.id.tv_chat_state).text = "未开通"
                it.findViewById<AppCompatTextView>(R.id.tv_chat_state).setTextColor(
                        ResourcesCompat.getColor(resources, R.color.color_303030_50, null))
                it.findViewById<AppCompatTextView>(R.id.tv_chat_talk).setTextColor(
                        ResourcesCompat.getColor(resources, R.color.color_303030_30, null))
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSate(eventBusBean: LoginStateEvent) {
        // State 0 rebinds and reloads everything. State 1 clears the header and list. Other states
        // do nothing.
        when (eventBusBean.state) {
            0 -> {
                initViews()
                onRequestData(true)
            }
            1 -> {
                resetProfileView()
                showEmptyText()
                // Passes null with true to the adapter, together with showEmptyText above, leaving
                // the list area in its empty state.
                chattalkHomeAdapter.addAll(true, null)
            }
        }
    }

    /**
     * 界面重置UI
     */
    private fun resetProfileView() {
        // Clears what setProfile fills, except view_1, which keeps its last service binding.
        val view = requireView()
        view.findViewById<SimpleDraweeView>(R.id.iv_avatar).setImageURI("http://wwwwww.jpg")
        view.findViewById<TextView>(R.id.tv_name).text = ""
        view.findViewById<TextView>(R.id.tv_desc).text = ""
        view.findViewById<TextView>(R.id.tv_has_real).text = "未认证"
        // INVISIBLE rather than GONE, so the row keeps its space in the layout.
        view.findViewById<LinearLayout>(R.id.ll_service).visibility = View.INVISIBLE

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSuccess(eventBusBean: EventBusBean) {
        when (eventBusBean.type) {
            // Type 10015 re-binds the views and reruns all three requests, unless this fragment
            // posted it itself.
            10015 -> {
                // Only 10015 events posted by someone else get here with the flag false; the
                // fragment's own post from loadListenerMsg is skipped.
                if (!postingMessageEvent) {
                    initViews()
                    onRequestData(true)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 显示缺省页面
     */
    private fun showEmptyText() {
        // Toggles recyclerView1 and rl_empty1 opposite to hideEmptyText. Only this path sets the
        // tip text.
        requireView().findViewById<RelativeLayout>(R.id.rl_empty1).apply { visibility = View.VISIBLE }
        requireView().findViewById<RecyclerView>(R.id.recyclerView1).apply { visibility = View.GONE }
        requireView().findViewById<TextView>(R.id.tv_nothing_tip1).text = "没有等待中的倾诉"
    }

    private fun hideEmptyText() {
        // Called only when a schedule load returns items, just before they are passed to the
        // adapter.
        requireView().findViewById<RelativeLayout>(R.id.rl_empty1).apply { visibility = View.GONE }
        requireView().findViewById<RecyclerView>(R.id.recyclerView1).apply { visibility = View.VISIBLE }
    }

}
