/*
 * Manages the robot chat screen's overlay button bars and its pick-one panels, builds chat message
 * objects, and stores and restores the robot chat history. The two button bars are created on
 * their first call, kept in fields and pinned to the bottom of the activity's content FrameLayout;
 * later calls only rebind their data and callbacks. Selection and score panels go into a container
 * the caller supplies: it is cleared and shown, then cleared and hidden once the user picks. For
 * history, saveHistoryToLocal writes contents to the robot DAO, getAllHistory rebuilds them into
 * packets and posts them on the sticky "key_history" bus, and registerHistoryCallback reacts to
 * that post. The report dialog and history callback cast context to ChatActivity, so this class
 * must be built with that activity.
 */
package com.zendemex.im.ui

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.card.factory.DensityUtil2
import app.card.factory.GsonUtils
import app.util.AppContext
import com.dubmic.basic.log.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.base.dao.CurrentData
import com.zendemex.base.dao.database.HealthDatabase
import com.zendemex.doctor.bean.MusicBean
import com.zendemex.doctor.bean.ReportItemBean
import com.zendemex.doctor.bean.RobotChatBean
import com.zendemex.doctor.dialog.helper.DialogHelper
import com.zendemex.doctor.health_util.bus.RainDataBus
import com.zendemex.doctor.im.PacketResponseBean
import app.base.provider.ActivityProvider
import com.zendemex.im.entity.ChatCommentBean
import com.zendemex.im.entity.MessageExtBean
import com.zendemex.im.ui.widget.RobotButtonView
import com.zendemex.im.ui.widget.RobotMoreButtonView
import com.zendemex.im.view.RobotChatMoreSelectStyleFirstView
import com.zendemex.im.view.RobotChatMoreSelectStyleSecondView
import com.zendemex.im.widget.RobotScoreBarView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ChatLogic(val provider: ActivityProvider, val context: Context) {
    /**
     * Resolved on first use, so the activity's layout must exist by the time a button bar is first
     * added; the cast requires the content view to be a FrameLayout.
     */
    private val rootViewLazy = lazy { provider.findViewById(android.R.id.content) as FrameLayout }
    private val mRootView get() = rootViewLazy.value
    /**
     * Cached bar views, so repeated calls reuse one view instead of stacking new ones on the root.
     */
    private var mRobotBtnView: RobotButtonView? = null
    private var mRobotMoreBtnView: RobotMoreButtonView? = null
    private var selectStyleFirstView: RobotChatMoreSelectStyleFirstView? = null
    private var selectStyleTwoView: RobotChatMoreSelectStyleSecondView? = null

    /**
     * The container is emptied and shown before binding. The first-style view is built once and
     * reused; each call rebinds it with fresh data and a new block. On a pick, the container is
     * emptied and hidden before block receives the chosen string.
     */
    fun addSelectStyleFirstView(rootView: ViewGroup, data: List<RobotChatBean>?, btnTxt: String, selectType: Int = 0, block: (String) -> Unit) {
        rootView.removeAllViews()
        rootView.visibility = View.VISIBLE
        val btn = selectStyleFirstView
        if (btn == null) {
            selectStyleFirstView = RobotChatMoreSelectStyleFirstView(rootView.context)
            selectStyleFirstView!!.setData(data, selectType, btnTxt) {
                rootView.removeAllViews()
                rootView.visibility = View.GONE
                block.invoke(it)
            }
            rootView.addView(selectStyleFirstView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        } else {
            btn.setData(data, selectType, btnTxt) {
                rootView.removeAllViews()
                rootView.visibility = View.GONE
                block.invoke(it)
            }
            rootView.addView(selectStyleFirstView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    /**
     * Same flow as addSelectStyleFirstView, but with its own cached second-style view, so the two
     * styles never share an instance.
     */
    fun addSelectStyleTwoView(rootView: ViewGroup, data: List<RobotChatBean>?, btnTxt: String, selectType: Int = 0, block: (String) -> Unit) {
        rootView.removeAllViews()
        rootView.visibility = View.VISIBLE
        val btn = selectStyleTwoView
        if (btn == null) {
            selectStyleTwoView = RobotChatMoreSelectStyleSecondView(rootView.context)
            selectStyleTwoView!!.setData(data, selectType, btnTxt) {
                rootView.removeAllViews()
                rootView.visibility = View.GONE
                block.invoke(it)
            }
            rootView.addView(selectStyleTwoView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        } else {
            btn.setData(data, selectType, btnTxt) {
                rootView.removeAllViews()
                rootView.visibility = View.GONE
                block.invoke(it)
            }
            rootView.addView(selectStyleTwoView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    /**
     * Unlike the select panels, a new score bar is built on every call and is not cached. It is
     * dismissed the same way before block runs.
     */
    fun addScoreView(rootView: ViewGroup, btnTxt: String, block: (String) -> Unit) {
        rootView.removeAllViews()
        rootView.visibility = View.VISIBLE

        rootView.addView(RobotScoreBarView(rootView.context).setData(btnTxt) {
            rootView.removeAllViews()
            rootView.visibility = View.GONE
            block.invoke(it)
        }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    //重来按钮
    fun deal114Btn(chatBeanList: MutableList<RobotChatBean>, action: (tag: String?) -> Unit) {
        // First call: the view is created and attached at 38dp tall with a 15dp bottom margin.
        // Later calls only swap data and callback, leaving position and attachment unchanged.
        val pre = mRobotBtnView
        if (pre == null) { //如果不存在，就构造对象
            mRobotBtnView = RobotButtonView(context).setData(chatBeanList) {
                action.invoke(it)
            }
            mRootView.addView(mRobotBtnView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil2.dp2px(38f)).apply {
                bottomMargin = DensityUtil2.dp2px(15f)
                gravity = Gravity.BOTTOM
            })
        } else { //已经存在的话重新设置数据
            pre.setData(chatBeanList) {
                action.invoke(it)
            }
        }
    }

    //移除重来按钮
    fun changeToPeople() {
        // Detaches both bars from the root. The more-button bar also has its content cleared
        // first. Missing bars are skipped.
        val robotBtn = mRobotBtnView
        if (robotBtn != null) {
            robotBtn.visibility = View.GONE
            mRootView.removeView(robotBtn);
        }
        val mRobotMoreButtonView = mRobotMoreBtnView
        if (mRobotMoreButtonView != null) {
            mRobotMoreButtonView.removeContentView()
            mRobotMoreButtonView.visibility = View.GONE
            mRootView.removeView(mRobotMoreButtonView)
        }
    }

    //隐藏按钮
    fun hideRobotBtnView() {
        // Only hides the bars; they stay attached and keep their data.
        mRobotMoreBtnView?.visibility = View.GONE
        mRobotBtnView?.visibility = View.GONE
    }

    //清空更多按钮的内容
    fun simpleClearBtnView() {
        mRobotMoreBtnView?.removeContentView()
    }

    /**
     * The new packet carries the parent's id, group, sender, receiver, time and codes, wrapped
     * around the new data.
     */
    fun buildPacketChat(parent: PacketResponseBean<ChatCommentBean>, data: ChatCommentBean): PacketResponseBean<ChatCommentBean> {
        return PacketResponseBean<ChatCommentBean>().apply {
            setData(data)
            fromId = parent.fromId
            groupId = parent.groupId
            id = parent.id
            grui = parent.grui
            creatTime = parent.creatTime
            type = parent.type
            toId = parent.toId
            messageCode = parent.messageCode
            sendtype = parent.sendtype
        }
    }

    /**
     * 构建聊天数据
     */
    fun buildChat(data: ChatCommentBean, userBean: ChatCommentBean.UserBean?): ChatCommentBean {
        // Message type "0" is the type getAllHistory gives to entries the user sent.
        return buildRealChat(data, userBean, "0")
    }

    /**
     * Copies only the sender, target and ext data from the source message, plus the given user and
     * type.
     */
    private fun buildRealChat(data: ChatCommentBean, userBean: ChatCommentBean.UserBean?, type: String): ChatCommentBean {
        return ChatCommentBean().apply {
            this.userBean = userBean
            this.fromId = data.fromId
            this.targetId = data.targetId
            this.messageTyp = type
            this.extBean = data.extBean
        }
    }

    /**
     * Type "33" matches buildMusicChat and the type getAllHistory assigns to robot-side history
     * entries.
     */
    fun buildRobotChat(data: ChatCommentBean, userBean: ChatCommentBean.UserBean?): ChatCommentBean {
        return ChatCommentBean().apply {
            this.userBean = userBean
            this.fromId = data.fromId
            this.targetId = data.targetId
            this.messageTyp = "33"
            this.extBean = data.extBean
        }
    }

    /**
     * Keeps addressing and message type but no user, and no ext content, so the message has no
     * body.
     */
    fun buildEmptyChat(chatCommentBean: ChatCommentBean): ChatCommentBean {
        return ChatCommentBean().apply {
            this.targetId = chatCommentBean.targetId
            this.type = chatCommentBean.type
            this.fromId = chatCommentBean.fromId
            this.messageTyp = chatCommentBean.messageTyp
        }
    }

    fun buildMusicChat(data: ChatCommentBean, userBean: ChatCommentBean.UserBean?): ChatCommentBean {
        return buildRealChat(data, userBean, "33")
    }

    /**
     * Created on the first call at 36dp tall with a 60dp bottom margin. It spans 60–96dp from the
     * bottom, above the redo bar's 15–53dp, leaving a 7dp gap. Later calls only rebind.
     */
    fun dealFourMoreButton(chatBeanList: MutableList<RobotChatBean>, action: (tag: String?) -> Unit) {
        val moreButtonView = mRobotMoreBtnView
        if (moreButtonView == null) {
            mRobotMoreBtnView = RobotMoreButtonView(context).setData(chatBeanList) {
                action.invoke(it)
            }

            mRootView.addView(mRobotMoreBtnView,
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil2.dp2px(36f)).apply {
                    bottomMargin = DensityUtil2.dp2px(60f)
                    gravity = Gravity.BOTTOM
                })
        } else {
            moreButtonView.setData(chatBeanList) {
                action.invoke(it)
            }
        }
    }

    private var mLastProgress: Long = 0L;

    /**
     * 测评报告
     */
    fun showReportDialog(reportList: MutableList<ReportItemBean>?, data: Int) {
        // A data value of exactly 1 becomes true and anything else false; a null list becomes an
        // empty one. The submit callback forwards to ChatActivity.submitReport.
        DialogHelper.showReportDialog(context as ChatActivity, data == 1, reportList ?: ArrayList(), { complainAttribute, content ->
            context.submitReport(complainAttribute, content)
        })
    }

    /**
     * 保存数据到数据库中
     */
    fun saveHistoryToLocal(data: List<PacketResponseBean<ChatCommentBean>>?) {
        // Null or empty input returns before any coroutine is launched.
        if (data == null || data.isEmpty())
            return;
        // Launched in GlobalScope on IO, so the insert is not tied to any lifecycle and can
        // outlive the screen.
        GlobalScope.launch(Dispatchers.IO) { //数据库处理
            val application = AppContext.getApplication() ?: return@launch
            data.forEach { bean ->
                bean.data.extBean?.content?.let {
                    Log.d("robotEvent", "save history $it")
                    HealthDatabase.getInstance(application).robotDao().insert(RobotChatEntity().apply {
                        content = it
                        // An example: a message whose fromId equals the current member id is
                        // stored as type 1, any other as type 0.
                        type = if (bean.data.fromId == CurrentData.user().memberBean.id) 1 else 0 // 1是自己，0是他人
                    })
                }
            }
        }
    }

    fun getAllHistory() {
        GlobalScope.launch(Dispatchers.IO) { //数据库处理
            val application = AppContext.getApplication() ?: return@launch
            // Reads every stored row on the IO thread.
            val allHistory = HealthDatabase.getInstance(application).robotDao().getAllHistory();
            Log.d("robotEvent", "get history size  " + allHistory.size)
            // Switches to Main to build the packets. The sticky bus lets an observer registered
            // after this post still get the list.
            GlobalScope.launch(Dispatchers.Main) {
                //后面存在的数据全部填充
                val list: MutableList<PacketResponseBean<ChatCommentBean>> = ArrayList()
                allHistory.forEach {
                    val chatCommentBean = ChatCommentBean();
                    // Each entry gets the current member's profile, robot-side ones included, with
                    // gender fixed to "0".
                    chatCommentBean.userBean =
                        ChatCommentBean.UserBean().also { user ->
                            user.birth = CurrentData.user().memberBean.birthday
                            user.nickname = CurrentData.user().memberBean.nickName
                            user.gender = "0"
                            user.avatar = CurrentData.user().memberBean.avatar.s
                        }
                    // Type 1 becomes fromId = member id, targetId "robot", type "0". Type 0
                    // becomes fromId "robot", targetId = member id, type "33".
                    chatCommentBean.fromId = if (it.type == 1) CurrentData.user().memberBean.id else "robot"
                    chatCommentBean.targetId = if (it.type == 1) "robot" else CurrentData.user().memberBean.id
                    chatCommentBean.messageTyp = if (it.type == 1) "0" else "33"
                    chatCommentBean.extBean = MessageExtBean().also { ext ->
                        ext.content = it.content
                    }

                    // The packets hold only data; id, group and time stay unset.
                    list.add(PacketResponseBean<ChatCommentBean>().apply {
                        setData(chatCommentBean)
                    })
                }
                RainDataBus.getStickyLiveData<List<PacketResponseBean<ChatCommentBean>>>("key_history").postValue(list)
            }
        }
    }

    fun registerHistoryCallback(owner: LifecycleOwner) {
        RainDataBus.getStickyLiveData<List<PacketResponseBean<ChatCommentBean>>>("key_history").observeSticky(owner, false, object :
            Observer<List<PacketResponseBean<ChatCommentBean>>> {
            override fun onChanged(t: List<PacketResponseBean<ChatCommentBean>>?) {
                // No stored history, so the activity starts fresh through initData.
                if (t == null || t.isEmpty()) {
                    Log.d("robotEvent", "history data is null")
                    (context as ChatActivity).initData();
                } else {
                    t.forEach {
                        Log.d("robotEvent", "history data is " + Gson().toJson(it))
                    }

                    // True when at least one entry has a non-empty fromId equal to the current
                    // member id.
                    val flag =
                        t.find { !it.data.fromId.isNullOrEmpty() && it.data.fromId == CurrentData.user().memberBean.id } != null
                    if (flag) {
                        (context as ChatActivity).showHistory(t.toList());//后处理
                    } else { //如果没有找到，清空数据库然后再来
                        // No entry came from the current member, so the stored rows are cleared
                        // and the activity starts over with initData. The clear runs on the
                        // observer's thread, not on IO.
                        AppContext.getApplication()?.let {
                            HealthDatabase.getInstance(it).robotDao().clear()
                        }
                        (context as ChatActivity).initData();
                    }
                }
            }
        })
    }

    /**
     * Converts by serializing the list to JSON with Gson and parsing it back with a TypeToken list
     * type.
     */
    private fun <T> transformObjectToAiCard1(origin: List<CommonCardBean<Any>>): List<CommonCardBean<T>> {
        val toJson = Gson().toJson(origin);
        val type = object : TypeToken<List<CommonCardBean<T>>>() {}.type
        return Gson().fromJson<List<CommonCardBean<T>>>(toJson, type)
    }

    /**
     * Parses the list into a List<MusicBean> through GsonUtils with an explicit list type.
     */
    private fun transformObjectToAiCard3(origin: List<MusicBean>): List<MusicBean> {
        return GsonUtils.parseWithType(origin, object : TypeToken<List<MusicBean>>() {}.type)
    }
}
