/*
 * Runs a consultant's workbench screen: profile header, two order-taking switches, service
 * counters, a horizontal date strip, and morning, afternoon and night schedule lists. loadData
 * asks ConsultWorkViewModel for apply status, profile and the date list, and the observers in
 * initViewModelAction redraw the views when each answer arrives. The switches, dialogs and date
 * clicks send requests back through the same view model. The fields mAppointmentStatus, mReceive,
 * mPosition and mIsRecommendDoctor are shared between observers and click handlers. A JSON
 * snapshot saved under "wait_interview" links the apply-status observer to
 * showWaitInterviewDialog, which gates adding or editing time slots.
 */
package com.zendemex.ws.ui.work

import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dubmic.basic.cache.UserDefaults
import com.dubmic.basic.gson.GsonUtil
import com.dubmic.basic.recycler.OnItemClickListener
import com.dubmic.basic.utils.UIUtils
import com.dubmic.basic.view.UIToast
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.Gson
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.zendemex.base.BaseFragment
import com.zendemex.base.dao.CurrentData
import com.zendemex.base.router.ActivityRouter
import com.zendemex.base.utils.ClickGuard
import com.zendemex.base.utils.UserInfoHolder
import com.zendemex.base.widget.CustomPopWindow
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.EventBusBean
import com.zendemex.doctor.bean.SpWaitInterviewBean
import com.zendemex.doctor.bean.event.LoginStateEvent
import com.zendemex.doctor.dialog.CommitReviewDialog
import com.zendemex.doctor.dialog.CompleteInfoDialog
import com.zendemex.doctor.dialog.ReviewFailDialog
import com.zendemex.doctor.dialog.ReviewingDialog
import app.consult.dialog.WaitInterviewDialog
import com.zendemex.doctor.handler.GlobalHandler
import com.zendemex.doctor.manager.UserStateManager
import com.zendemex.doctor.network.state.NetworkState
import com.zendemex.doctor.utils.RxTimer
import app.card.factory.SchemeRouter as SchemeUtil
import app.card.factory.TimeUtil
import com.zendemex.doctor.utils.initAdapter
import com.zendemex.doctor.widget.HorizontalDecoration
import com.zendemex.ws.adapter.NewConsultDateListAdapter
import com.zendemex.ws.adapter.NewConsultWorkAdapter
import com.zendemex.ws.bean.ConsultWorkParse
import com.zendemex.ws.bean.DrConsultInfoBean
import com.zendemex.ws.ui.DoctorMainActivity
import com.zendemex.doctor.ui.applyconsult.MyResumeActivity
import com.zendemex.ws.ui.order.ConsultOrderDetailActivity
import com.zendemex.ws.ui.service.AddServiceTimeActivity
import com.zendemex.ws.ui.service.MyConsultServiceListActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.util.Calendar

class NewConsultWorkFragment : BaseFragment() {

    /**
     * Each of the three period lists has its own adapter instance. The delete-result observer and
     * the day-schedule observers pick one by period tag: 1 for AM, 2 for PM, 3 for night.
     */
    private val consultantAMAdapter by lazy { NewConsultWorkAdapter(mActivity) }
    private val consultantPMAdapter by lazy { NewConsultWorkAdapter(mActivity) }
    private val consultantNightAdapter by lazy { NewConsultWorkAdapter(mActivity) }
    private val animation: Animation by lazy { AnimationUtils.loadAnimation(requireActivity(), R.anim.scale) } // 动画
    private val dateListAdapter by lazy { NewConsultDateListAdapter(mActivity, "工作台主页") }
    /**
     * Runs on the main looper. It is used only for the delayed room-entry retry, and onDestroyView
     * clears its queue so the retry cannot run after the view is gone.
     */
    private val mHandler by lazy { GlobalHandler<NewConsultWorkFragment>(requireActivity().mainLooper, this) }
    /**
     * Resolved from the current view on every access. Even indices hold a
     * count and odd indices hold the title next to it. setComView and the click wiring in initView
     * both rely on this order.
     */
    private val serviceNumList: Array<AppCompatTextView>
        get() = run {
        arrayOf(
            requireView().findViewById<AppCompatTextView>(R.id.tv_will_confirmed_num),
            requireView().findViewById<AppCompatTextView>(R.id.tv_will_confirmed),
            requireView().findViewById<AppCompatTextView>(R.id.tv_booked_num),
            requireView().findViewById<AppCompatTextView>(R.id.tv_booked),
            requireView().findViewById<AppCompatTextView>(R.id.tv_can_book_num),
            requireView().findViewById<AppCompatTextView>(R.id.tv_can_book),
            requireView().findViewById<AppCompatTextView>(R.id.tv_service_num),
            requireView().findViewById<AppCompatTextView>(R.id.tv_service)
        )
    }
    /**
     * Created in initView and cancelled in onDestroyView, so it exists only while the view exists.
     */
    lateinit var mRxTimer: RxTimer
    private lateinit var mViewModel: ConsultWorkViewModel
    private var mWaitInterviewDialog: WaitInterviewDialog? = null // 待面试弹窗
    private var completeInfoDialog: CompleteInfoDialog? = null // 完善信息弹窗
    /**
     * Together with mReceive, this holds the last state the server confirmed. Switch listeners
     * compare a new checked value against it to tell a real user change from a programmatic
     * setChecked.
     */
    private var mAppointmentStatus = 0  // 预约接单状态    0:不接单 1:接单
    private var mReceive = 0  // 接单状态    0:不接单 1:接单
    private var mPosition = 0 // 选中日期的位置
    private var commitReviewDialog: CommitReviewDialog? = null
    private var reviewFailDialog: ReviewFailDialog? = null
    private var reviewingDialog: ReviewingDialog? = null
    private var mRecommendDoctorDialog: CompleteInfoDialog? = null  // 推荐咨询师不可修改接单状态的提示弹窗

    /**
     * Set from each profile load. While true, the receive switch refuses changes and snaps back.
     */
    private var mIsRecommendDoctor = false

    /**
     * 重置用户信息界面
     */
    private fun setDefaultView() {
        requireView().findViewById<SimpleDraweeView>(R.id.iv_avatar).setImageURI("http://wwwwww.jpg")
        requireView().findViewById<AppCompatTextView>(R.id.tv_name).text = ""
        requireView().findViewById<AppCompatTextView>(R.id.tv_desc).text = ""
        requireView().findViewById<AppCompatTextView>(R.id.tv_has_real).text = "未认证"
    }

    /**
     * 显示无数据界面
     */
    private fun setNoEmptyText() {
        requireView().findViewById<AppCompatTextView>(R.id.tv_not_data).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.recycler_list_am).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.recycler_list_pm).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.recycler_list_night).visibility = View.GONE
    }

    /**
     * 申请成功弹窗
     */
    private fun showCommitReviewDialog() {
        // The dialog is built on the first call and reused afterwards, so later calls only re-show
        // it. The reviewing and fail dialogs below cache the same way.
        if (null == commitReviewDialog) {
            commitReviewDialog = CommitReviewDialog(requireActivity(), "申请成功")
            commitReviewDialog?.show()
        } else {
            commitReviewDialog?.show()
        }
    }

    /**
     * 完善信息弹窗
     */
    private fun showCompleteInfoDialog() {
        // The confirm action that opens the resume screen is attached once, at creation.
        if (null == completeInfoDialog) {
            completeInfoDialog = CompleteInfoDialog(requireActivity())
            completeInfoDialog?.setConfirmButtonClick {
                MyResumeActivity.start(requireActivity())
            }
            completeInfoDialog?.show()
        } else {
            completeInfoDialog?.show()
        }

    }

    /**
     * 面试通过弹窗
     */
    private fun showInterviewThroughDialog() {
        // A persistent flag makes this dialog appear at most once per stored preferences, no
        // matter how often apply status reports a passed interview.
        if (!UserDefaults.getInstance().getValue("first_pass_interview", false)) {
            CommitReviewDialog(
                requireActivity(),
                "面试通过",
                mViewModel.applyStatusLiveData().value?.getSubmitAudit()
            ).show()
            UserDefaults.getInstance().setValue("first_pass_interview", true)
        }

    }

    private fun showReviewFailDialog() {
        // The audit text and summary are read from the live data only when the dialog is first
        // built. Later calls re-show that instance with its original text even if the status has
        // changed since.
        if (null == reviewFailDialog) {
            reviewFailDialog = ReviewFailDialog(
                requireActivity(),
                mViewModel.applyStatusLiveData().value?.getSubmitAudit(),
                mViewModel.applyStatusLiveData().value?.getSummary(),
                null
            ).also { dialog ->
                dialog.setConfirmClickListener {
                    MyResumeActivity.start(requireActivity())
                }
                dialog.show()
            }

        } else {
            reviewFailDialog?.show()
        }
    }

    private fun showReviewingDialog() {
        if (null == reviewingDialog) {
            reviewingDialog = ReviewingDialog(requireActivity(), mViewModel.applyStatusLiveData().value?.getSubmitAudit())
            reviewingDialog?.show()
        } else {
            reviewingDialog?.show()
        }
    }

    /**
     * 待面试弹窗，有弹窗则返回true
     */
    private fun showWaitInterviewDialog(): Boolean {
        // Reads back the snapshot that the apply-status observer writes. A missing, empty or
        // literal "null" value counts as nothing saved, and the method then returns false so the
        // caller may go on.
        val waitInterviewPref = UserDefaults.getInstance().getValue("wait_interview", "")
        fun getWaitInterviewBeanFromSp(value: String?): SpWaitInterviewBean? {
            return if (value.isNullOrEmpty() || value == "null") {
                null
            } else {
                GsonUtil.createGson().fromJson(value, SpWaitInterviewBeanType().type)
            }
        }

        getWaitInterviewBeanFromSp(waitInterviewPref)?.also { value ->
            if (value.getApplyStep() == 3 && value.getStatus() == 1) {
                return false
            }
            // Any saved snapshot that is not in the passed state shows the dialog and returns
            // true. Fallback text and code apply when the snapshot carries none.
            val wxTips = value.getWxTips() ?: "咨询师您好，请完善您的专业信息，添加明远咨询师助理微信#，等待入驻面试通过后可开通时间服务功能。"
            val wxCode = value.getWxCode() ?: "mingyuan_assistant"
            if (null == mWaitInterviewDialog) {
                mWaitInterviewDialog = WaitInterviewDialog(requireActivity(), wxTips, wxCode).also {
                    it.show()
                }
            } else {
                mWaitInterviewDialog?.show()
            }
            return true
        }

        return false
    }

    /**
     * 显示排班列表
     */
    private fun setNormalView(
        am: List<ConsultWorkParse>?,
        pm: List<ConsultWorkParse>?,
        night: List<ConsultWorkParse>?
    ) {
        requireView().findViewById<TextView>(R.id.tv_not_data).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.recycler_list_am).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.recycler_list_pm).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.recycler_list_night).visibility = View.VISIBLE
        setCountDownAdapterView(am, pm, night)
    }


    /**
     * 跳转订单详情
     */
    private fun gotoNewOrderDetail(orderId: String) {
        ConsultOrderDetailActivity.start(mActivity, orderId)
    }

    fun doOnTabClick() {}

    private fun hideEmptyText() {
    }

    /**
     * 设置倒计时的item
     */
    private fun setCountDownAdapterView(
        am: List<ConsultWorkParse>?,
        pm: List<ConsultWorkParse>?,
        night: List<ConsultWorkParse>?
    ) {
        // A null or empty period list clears that adapter instead of filling it. Without this,
        // slots from the previously shown date would stay visible.
        if (!am.isNullOrEmpty()) {
            consultantAMAdapter.addAll(true, am)
        } else {
            consultantAMAdapter.clear()
        }
        if (!pm.isNullOrEmpty()) {
            consultantPMAdapter.addAll(true, pm)
        } else {
            consultantPMAdapter.clear()
        }
        if (!night.isNullOrEmpty()) {
            consultantNightAdapter.addAll(true, night)
        } else {
            consultantNightAdapter.clear()
        }
    }

    /**
     * 调往问诊界面
     */
    private fun gotoConsultRoom(scheme: String?) {
        // A null or empty scheme does nothing. Room-entry links get a network check, and every
        // other path is opened at once.
        if (scheme.isNullOrEmpty()) {
            return
        }
        val uri = SchemeUtil.getInstance().parseUrl(scheme)
        // 如果是进房，判断网络

        if (uri.path == "/consult/order_into_room") {
            if (NetworkState.isConnected) {
                SchemeUtil.getInstance().open(requireActivity(), scheme)
            } else {
                // 网络不正常，延迟重试
                mHandler.postDelayed({
                    // Offline room entry is retried once, 5000 ms later. If the network is still
                    // down, only a toast is shown and nothing more is retried.
                    if (NetworkState.isConnected) {
                        SchemeUtil.getInstance().open(requireActivity(), scheme)
                    } else {
                        UIToast.show(requireContext(), "网络不稳定，请切换网络重试")
                    }
                }, 5000)
            }

        } else {
            SchemeUtil.getInstance().open(requireActivity(), scheme)
        }

    }

    /**
     * 显示时间段操作弹窗
     * timeTag: 1表示AM，2表示PM，3表示NIGHT
     * position: 表示该类型的第几个条目
     */

    private fun showPopWindow(timeTag: Int, position: Int, tvTime: AppCompatTextView, timeId: Long) {
        // Builds a fresh popup on each tap. Its two entries send the same slot to
        // operateServiceTime with a final argument of 0 or 1, and each entry dismisses the popup
        // after sending.
        var mPopWindow: CustomPopWindow = CustomPopWindow.Builder(mActivity)
            .setView(R.layout.pop_work_delete)
            .setBgAlpha(0.9f)
            .enableBgDark(true)
            .build()!!
        val view = mPopWindow.view
        val tvMore1 = view.findViewById<TextView>(R.id.more_1)
        val tvMore2 = view.findViewById<TextView>(R.id.more_2)

        tvMore1.setOnClickListener {
            mViewModel.operateServiceTime(timeTag, position, timeId, 0)
            mPopWindow.dismiss()
        }
        tvMore2.setOnClickListener {
            mViewModel.operateServiceTime(timeTag, position, timeId, 1)
            mPopWindow.dismiss()
        }

        mPopWindow.showAsDropDown(tvTime, 0, 0)


    }

    private fun setComView(drConsultInfoBean: DrConsultInfoBean) {
        try {
            // If the cover list is empty, indexing at 0 throws and the catch swallows it. Avatar,
            // name and label then keep their old values, while the auth text, switches and
            // counters below are still updated.
            requireView().findViewById<SimpleDraweeView>(R.id.iv_avatar)
                .setImageURI(drConsultInfoBean.getCovers()[0].getImage())
            requireView().findViewById<AppCompatTextView>(R.id.tv_name).text = drConsultInfoBean.getNickName()
            requireView().findViewById<AppCompatTextView>(R.id.tv_desc).text = drConsultInfoBean.getLabel()
        } catch (e: Exception) {
        }
        // Auth status -1, 0 and 1 each get their own label. Any other value, such as 2, is shown
        // as verified.
        requireView().findViewById<AppCompatTextView>(R.id.tv_has_real).text = when (drConsultInfoBean.getAuthStatus()) {
            -1 -> "认证未通过"
            0 -> "未认证"
            1 -> "认证中"
            else -> "已认证"
        }
        // The stored state is updated before the switch is set, so the setChecked call finds
        // status equal to the stored value and sends no request.
        mAppointmentStatus = drConsultInfoBean.getAppointmentStatus()
        requireView().findViewById<Switch>(R.id.switch_appointment).isChecked = mAppointmentStatus == 1
        mReceive = drConsultInfoBean.getReceive()
        requireView().findViewById<Switch>(R.id.switch_receive).isChecked = mReceive == 1

        // Only the first four services are shown. Service n goes to count slot 2n and title slot
        // 2n+1, and any further entries are ignored.
        drConsultInfoBean.getServices().forEachIndexed{ index, drConsultInfoServicesBean ->
            when (index) {
                0 -> {
                    serviceNumList[0].text = drConsultInfoServicesBean.getServiceNumber().toString()
                    serviceNumList[1].text = drConsultInfoServicesBean.getServiceTitle()
                }
                1 -> {
                    serviceNumList[2].text = drConsultInfoServicesBean.getServiceNumber().toString()
                    serviceNumList[3].text = drConsultInfoServicesBean.getServiceTitle()
                }
                2 -> {
                    serviceNumList[4].text = drConsultInfoServicesBean.getServiceNumber().toString()
                    serviceNumList[5].text = drConsultInfoServicesBean.getServiceTitle()
                }
                3 -> {
                    serviceNumList[6].text = drConsultInfoServicesBean.getServiceNumber().toString()
                    serviceNumList[7].text = drConsultInfoServicesBean.getServiceTitle()
                }
            }
        }
    }

    /**
     * 另外3个adapter的点击事件
     * position: 1, 2, 3 代表AM PM NIGHT
     */

     inner class ClickChildListener(val position: Int) : NewConsultWorkAdapter.OnChildClickListener {
        override fun onTimeClick(timeTag: Int, tvTime: AppCompatTextView, timeId: Long) {
            // ClickGuard throttles repeated taps, and the wait-interview gate must return false
            // before the slot menu opens.
            if (ClickGuard.canClick() && !showWaitInterviewDialog()) {
                showPopWindow(position, timeTag, tvTime, timeId)
            }
        }

        override fun onSchemeClick(scheme: String) {
            gotoConsultRoom(scheme)
        }

        override fun refresh() {
            // Reloads the currently selected date. This needs the date adapter to hold an entry at
            // mPosition.
            mViewModel.requestDaySchedule(dateListAdapter.data[mPosition].timeStamp.toString())
        }

        override fun onOrderClick(orderId: String) { // orderId跳转具体订单
            gotoNewOrderDetail(orderId)
        }

    }

    override fun initLayout(): Int {
        return R.layout.fragment_new_consult_work
    }


    override fun onRequestData(initial: Boolean) {
    }

    override fun initViewModelAction() {
        // 加载中
        mViewModel.loading.observe(this) {
            if (it) showLoading() else dismissLoading()
        }
        // 内容
        mViewModel.consultInfoLiveData().observe(this) {
            if (it != null) {
                // Profile data also feeds the shared user state: member ids are written only when
                // a member object exists, the avatar only when there is a cover, and
                // UserStateManager is told only while logged in.
                mIsRecommendDoctor = it.isRecommendDoctor()
                if (CurrentData.user().memberBean != null) {
                    CurrentData.user().memberBean.consultId = it.doctorId.toString()
                    CurrentData.user().memberBean.displayId = it.userId.toString()
                }
                setComView(it)
                it.getCovers().firstOrNull()?.let { cover -> UserInfoHolder.updateAvatar(cover.getImage()) }
                UserInfoHolder.updateNickName(it.getNickName())
                if (CurrentData.getInstance().isLogin()) {
                    UserStateManager.getInstance().onUserInfoLoaded()
                }
            }
        }
        // 排班列表数据
        mViewModel.dateListLiveData().observe(this) {
            // Ends the pull-to-refresh spinner whether or not dates came back.
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            if (null == it || it.isEmpty()) { // 没有排版日期数据
                setNoEmptyText()
            } else { // 有可选日期
                // A new date list always resets the selection to the first date, so mPosition goes
                // back to 0 even if another date was picked before the refresh.
                it[0].hadSelect = true
                mPosition = 0
                dateListAdapter.addAll(true, it)

                val amList = dateListAdapter.data[0].amServiceCalendarIntervalResponses
                val pmList = dateListAdapter.data[0].pmServiceCalendarIntervalResponses
                val nightList = dateListAdapter.data[0].nightServiceCalendarIntervalResponses
                if (amList.isNullOrEmpty() && pmList.isNullOrEmpty() && nightList.isNullOrEmpty()) {
                    setNoEmptyText()
                } else {
                    setNormalView(amList, pmList, nightList)
                }
            }
        }
        // 具体日期的列表

        mViewModel.dayScheduleLiveData().observe(this) {
            // A null or empty result, or a first entry whose three period lists are all empty,
            // shows the empty state.
            if (null == it || it.isEmpty()) {
                setNoEmptyText()
            } else { // 都为空就不显示
                val amList = it[0].amServiceCalendarIntervalResponses
                val pmList = it[0].pmServiceCalendarIntervalResponses
                val nightList = it[0].nightServiceCalendarIntervalResponses
                if (amList.isNullOrEmpty() && pmList.isNullOrEmpty() && nightList.isNullOrEmpty()) {
                    setNoEmptyText()
                } else {
                    setNormalView(amList, pmList, nightList)
                }
            }
        }
        // 判断申请到哪一步 有待面试  审核中， 面试未通过， 申请成功
        mViewModel.applyStatusLiveData().observe(this) { item ->
            if (null != item) {
                // Saves status, step, code and tips as JSON under "wait_interview".
                // showWaitInterviewDialog reads this snapshot later, so it is rewritten on every
                // emission.
                val value = SpWaitInterviewBean(
                    item.getStatus(),
                    item.getApplyStep(),
                    item.getWx(),
                    item.getWxTips()
                )
                UserDefaults.getInstance().setValue(
                    "wait_interview", Gson().toJson(value)
                )
                // Step 1 always opens the complete-info dialog, and that dialog is reused once
                // built.
                if (item.getApplyStep() == 1) {
                    // 显示弹窗
                    showCompleteInfoDialog()
                }

                if (item.getStatus() == 1 && item.getApplyStep() == 3) {
                    // 如果面试通过，并且没有被点开过
                    showInterviewThroughDialog()
                }

                // The pulsing icon shows only for step 1 with status 1. Any other combination
                // cancels the animation and hides the icon.
                if (item.getApplyStep() == 1 && item.getStatus() == 1) {
                    requireView().findViewById<AppCompatImageView>(R.id.iv_complete_info).visibility = View.VISIBLE
                    requireView().findViewById<AppCompatImageView>(R.id.iv_complete_info).startAnimation(animation)
                } else {
                    animation.cancel()
                    requireView().findViewById<AppCompatImageView>(R.id.iv_complete_info).visibility = View.GONE
                }

                // The click handler is replaced on each emission, so it always acts on the latest
                // item. Status 0 shows the success dialog and -1 the fail dialog. Any other
                // status, such as 2, does nothing on tap.
                requireView().findViewById<AppCompatImageView>(R.id.iv_complete_info).setOnClickListener {
                    when (item.getStatus()) {
                        0 -> showCommitReviewDialog()
                        1 -> {
                            // 判断是否超时
                            val curCalendar: Calendar = Calendar.getInstance()
                            val currentTime: Long = curCalendar.timeInMillis

                            // Status 1 shows the reviewing dialog only at step 2 or 3 with a known
                            // update time under 30 days old. For example, step 2 updated 10 days
                            // ago shows it, while 40 days ago or an update time of 0 opens the
                            // resume screen instead.
                            if ((item.getApplyStep() == 2 || item.getApplyStep() == 3)
                                && item.getUpdateTime() != 0L
                                && TimeUtil.daysBetween(item.getUpdateTime(), currentTime) < 30) {
                                showReviewingDialog()
                            } else {
                                // 跳转到填写信息
                                MyResumeActivity.start(
                                    requireActivity()
                                )
                            }
                        }
                        -1 -> showReviewFailDialog()
                    }

                }


            }


        }
        // 删除成功
        mViewModel.deleteResultLiveData().observe(this) {
            // The deleted row is removed at once from the adapter chosen by period tag. loadData
            // then refetches everything, and that refetch redraws the lists again.
            if (it.getDeleteSuccess()) {
                when (it.getTimeTag()) {
                    1 -> {
                        consultantAMAdapter.remove(it.getPosition())
                    }
                    2 -> {
                        consultantPMAdapter.remove(it.getPosition())
                    }
                    3 -> {
                        consultantNightAdapter.remove(it.getPosition())
                    }
                }
                loadData()
            }
        }
        // 接单设置
        mViewModel.settingResultLiveData().observe(this) {
            // Type 1 is the appointment switch and any other type is the receive switch, matching
            // the first argument given to setReceiveStatus.
            if (it.getSettingSuccess()) {
                if (it.getType() == 1) mAppointmentStatus = it.getStatus()
                else mReceive = it.getStatus()
            } else { // 设置失败，恢复开关状态
                // On failure the switch is reset to the stored state. That makes its listener see
                // status equal to the stored value, so no new request is sent.
                if (it.getType() == 1) {
                    requireView().findViewById<Switch>(R.id.switch_appointment).isChecked = mAppointmentStatus == 1
                } else {
                    requireView().findViewById<Switch>(R.id.switch_receive).isChecked = mReceive == 1
                }

            }

        }
    }

    /**
     * Refreshes apply status, profile and dates. It runs from pull-to-refresh, login, the fragment
     * being shown again, a successful delete, and event type 10015.
     */
    override fun loadData() {
        super.loadData()
        mViewModel.requestApplyStatus()
        mViewModel.requestConsultInfo()

        upDateRequest()

    }


    fun upDateRequest() {
        mViewModel.requestDateList()

        // The empty state is shown right away. It stays until the date-list observer replaces it
        // with real lists.
        setNoEmptyText()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // mViewModel is lateinit. It is assigned before super.onCreate so that it is ready for
        // observer wiring and requests from then on.
        mViewModel = ViewModelProvider(this)[ConsultWorkViewModel::class.java]
        super.onCreate(savedInstanceState)

    }

    override fun initView(view: View) {
        // Registration here pairs with the unregister in onDestroyView. Both must stay together to
        // avoid a second registration when the view is created again.
        EventBus.getDefault().register(this)
        mRxTimer = RxTimer()
        requireView().findViewById<RecyclerView>(R.id.recycler_calender).initAdapter(
            mActivity,
            dateListAdapter
        )
        // 添加item间距
        requireView().findViewById<RecyclerView>(R.id.recycler_calender).addItemDecoration(
            HorizontalDecoration(
                UIUtils.dp2px(
                    requireView().findViewById<RecyclerView>(R.id.recycler_calender).context, 10
                ), true
            )
        )

        requireView().findViewById<RecyclerView>(R.id.recycler_calender).layoutManager =
            LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.recycler_list_am).initAdapter(
            mActivity,
            consultantAMAdapter,
            10
        )
        requireView().findViewById<RecyclerView>(R.id.recycler_list_pm).initAdapter(
            mActivity,
            consultantPMAdapter,
            10
        )
        requireView().findViewById<RecyclerView>(R.id.recycler_list_night).initAdapter(
            mActivity,
            consultantNightAdapter,
            10
        )

        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(false)

        dateListAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(index: Int, view: View?, position: Int) {
                mPosition = position
                // Exactly one date is marked selected, and the whole strip is redrawn to update
                // the highlight.
                dateListAdapter.data.forEach { item -> item.hadSelect = false }
                dateListAdapter.data[position].hadSelect = true
                dateListAdapter.notifyDataSetChanged()
                // 设置各个日期的数据
                mViewModel.requestDaySchedule(dateListAdapter.data[mPosition].timeStamp.toString())
            }
        })

        // 刷新
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
            .setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    loadData()
                }
            })
        // 预约接单开关
        requireView().findViewById<Switch>(R.id.switch_appointment)
            .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                    val status = if (isChecked) 1 else 0
                    // This listener also fires on programmatic setChecked, and the comparison with
                    // the stored state sends a request only for a real change. The stored value is
                    // not changed here. It is updated only when the setting result comes back
                    // successful.
                    if (status != mAppointmentStatus) {
                        mViewModel.setReceiveStatus(1, if (isChecked) 1 else 0, mReceive, mAppointmentStatus)
                    }
                }
            })
        // 接单开关
        requireView().findViewById<Switch>(R.id.switch_receive).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                    val status = if (isChecked) 1 else 0
                    if (status != mReceive) {
                        // Recommended consultants get a notice and the switch is forced back. That
                        // reset re-enters this listener with status equal to mReceive, and the
                        // nested call updates the label before this call returns.
                        if (mIsRecommendDoctor) {
                            if (null == mRecommendDoctorDialog) {
                                mRecommendDoctorDialog = CompleteInfoDialog(
                                    requireActivity(),
                                    "", "你已成为平台推荐咨询师\n推广时间内暂不支持修改服务", "我知道了", true
                                )
                            }
                            mRecommendDoctorDialog?.show()
                            buttonView.isChecked = mReceive == 1
                            return
                        } else {
                            mViewModel.setReceiveStatus(2, status, mReceive, mAppointmentStatus)
                        }

                    }

                    // The label follows the switch's checked state. It is updated even when no
                    // request was sent, for example during setComView.
                    if (isChecked) {
                        requireView().findViewById<Switch>(R.id.switch_receive).text = "开始接单：   "
                    } else {
                        requireView().findViewById<Switch>(R.id.switch_receive).text = "停止接单：   "
                    }

                }
            })


        // Both the add button and the empty-state text open the add-time screen for the selected
        // date index, but only if the wait-interview gate lets them through.
        requireView().findViewById<AppCompatTextView>(R.id.tv_add_service_time).setOnClickListener {
            if (!showWaitInterviewDialog()) {
                AddServiceTimeActivity.launch(mActivity, mPosition)
            }
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_not_data).setOnClickListener {
            if (!showWaitInterviewDialog()) {
                AddServiceTimeActivity.launch(mActivity, mPosition)
            }
        }

        // Indices 0 to 3 switch the host to tab 1, and this needs the host to be
        // DoctorMainActivity. Indices 4 and 5 get no listener. Indices 6 and 7 open the service
        // list.
        serviceNumList.forEachIndexed { index, appCompatTextView ->
            // 前四项切换标签页
            if (index == 0 || index == 1 || index == 2 || index == 3) {
                appCompatTextView.setOnClickListener {
                    (requireActivity() as DoctorMainActivity).switchTab(1)
                }
            } else if (index == 4 || index == 5) {
                // 可预约项不处理

            } else {
                // 跳转服务列表
                appCompatTextView.setOnClickListener {
                    ActivityRouter.getInstance().startActivity(MyConsultServiceListActivity::class.java, false, activity)
                }
            }
        }


        // 子项ITEM的点击事件
        consultantAMAdapter.setOnChildClickListener(ClickChildListener(1))
        // The number passed to each listener is its period tag: 1 for AM, 2 for PM, 3 for night.
        consultantPMAdapter.setOnChildClickListener(ClickChildListener(2))
        consultantNightAdapter.setOnChildClickListener(ClickChildListener(3))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginSate(eventBusBean: LoginStateEvent) {
        when(eventBusBean.state){
            // State 0 reloads everything. State 1 blanks the profile, shows the empty state and
            // empties the date strip. Any other state is ignored.
            0 -> loadData()
            1 -> {
                setDefaultView()
                setNoEmptyText()
                dateListAdapter.addAll(true, null)
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Each time the fragment becomes visible again, all data is reloaded.
        if (!hidden) loadData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSuccess(eventBusBean: EventBusBean) {
        // Type 10027 refreshes only the profile, and types 10024 and 10025 only refetch the date
        // list. Any other type is ignored.
        when (eventBusBean.type) {
            10015 -> loadData()
            10027 -> {
                mViewModel.requestConsultInfo()
            }
            10024 -> upDateRequest()
            10025 -> upDateRequest()
            else -> {}
        }
    }

    override fun onDestroyView() {
        // Pending retries, the event subscription and the timer are all released before the base
        // class tears the view down.
        mHandler.removeCallbacksAndMessages(null)
        EventBus.getDefault().unregister(this)
        mRxTimer.cancel()
        super.onDestroyView()

    }

    /**
     * consultant type of consult
     */
    companion object {
        /**
         * Maps consult types 1 to 4 to their labels. Any other value gives an empty string.
         */
        fun getConsultTypeName(consultType: Int): String {
            return when (consultType) {
                1 -> "语音咨询"
                2 -> "视频咨询"
                3 -> "见面咨询"
                4 -> "聊天倾诉"
                else -> ""
            }
        }

    }




}
