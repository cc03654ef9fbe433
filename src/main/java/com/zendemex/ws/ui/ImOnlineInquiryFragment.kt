/*
 * Reads the target id and session type from its arguments, then loads the chat's users, the
 * current order and the first history page through InquiryViewModel. History pages are added
 * through ImLogic, and a cursor drives loading of older pages when the list is scrolled to its
 * top. Outgoing text, images and action buttons go through ImLogic and the view model; incoming IM
 * messages arrive as EventBus ImEvent on the main thread, and upload progress through a listener
 * held by SendMessageHelper.
 */
package com.zendemex.ws.ui

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.consult.dialog.CheckVersionDialog
import app.im.send.SendMessageHelper
import app.image.UploadListener
import app.login.LoginRouter
import com.google.gson.JsonElement
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.AppraisalImageBean
import com.zendemex.doctor.bean.ReportItemBean
import com.zendemex.doctor.bean.UploadBean
import com.zendemex.doctor.bean.event.ImEvent
import com.zendemex.doctor.framework.ui.IFragment
import com.zendemex.doctor.health_ui.common.HealthAdapter
import com.zendemex.doctor.health_ui.item.HealthDataItem
import com.zendemex.doctor.im.PacketResponseBean
import com.zendemex.doctor.ui.base.BaseMainActivity
import com.zendemex.im.entity.ChatCommentBean
import com.zendemex.im.entity.InstructEntity
import com.zendemex.ws.bean.OrderIdBean
import com.zendemex.ws.ui.doctor.IMOnlineInquiryActivity
import com.zendemex.ws.ui.doctor.ImLogic
import com.zendemex.ws.ui.doctor.vm.InquiryViewModel
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.UUID
import zendemex.base.model.AppConstants

/** The doctor's quick-inquiry chat with one patient: history, text and images, and the order actions. */
class ImOnlineInquiryFragment : IFragment<InquiryViewModel>() {

    companion object {
        /**
         * Both values go into the arguments bundle, which survives fragment recreation; createView
         * reads them back.
         */
        fun newInstance(targetId: String, businessType: String) = ImOnlineInquiryFragment().apply {
            arguments = Bundle().apply {
                putString("targetId", targetId)
                putString("businessType", businessType)
            }
        }
    }

    var mTargetId = ""
    var mSession = ""
    var currentOrder: OrderIdBean? = null
    var mAdapter: InquiryAdapter? = null
    val mDataList = ArrayList<HealthDataItem<*, *>>()
    val mImViewModel = ImSender()
    val mPrescriptionHelper get() = this
    val imLogic = ImLogic(this)
    var endDialog: CheckVersionDialog? = null
    var reportType = 0
    var reportItems: List<ReportItemBean>? = null
    /**
     * The current order's id as text once one is set, otherwise the target id; an order with id 42
     * gives "42", while no order or a null id gives mTargetId.
     */
    val orderNo get() = currentOrder?.orderId?.toString() ?: mTargetId
    private var recyclerView: RecyclerView? = null
    private var inputView: View? = null
    /**
     * Cursor of the next older page: null before the first page and after a page without more,
     * which stops top-of-list loading and makes the next page count as first.
     */
    private var cursor: Long? = null
    private val imType = AppConstants.stateUnknown.toString()
    private val progressListener = OnProgressListener(this)

    /**
     * Opens the current order's in-room scheme only when every requested permission was granted;
     * any denial leaves it closed. It is a field initializer because registration must happen
     * before the fragment is created.
     */
    val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        if (result.values.all { it }) LoginRouter.openUrl(requireContext(), currentOrder?.inRoomSchemeP)
    }

    init {
        isRegisterEventBus = true
    }

    override fun getLayoutId() = R.layout.fragment_online_inquiry_im

    override fun createView(view: View) {
        mTargetId = arguments?.getString("targetId") ?: ""
        mSession = arguments?.getString("businessType") ?: ""
        inputView = view.findViewById(R.id.ll_input)
        mAdapter = InquiryAdapter(requireContext())
        recyclerView = view.findViewById<RecyclerView>(R.id.rv_chat).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
                    // Fetches an older page only when scrolling stops at the very top and a cursor
                    // exists; without the cursor check, a finished history would be fetched again
                    // from its start.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && !rv.canScrollVertically(-1) && cursor != null) {
                        mViewModel.getGroupMessages(mTargetId, mSession, imType, cursor)
                    }
                }
            })
        }
        val input = view.findViewById<EditText>(R.id.et_input)
        view.findViewById<View>(R.id.iv_send).setOnClickListener {
            val text = input.text.toString().trim()
            // Trimmed text goes out as type 0 and the box is cleared; whitespace-only input sends
            // nothing and leaves the box unchanged.
            if (text.isNotEmpty()) {
                imLogic.sendMessage(content = text, type = 0)
                input.setText("")
            }
        }
        view.findViewById<View>(R.id.iv_image).setOnClickListener {
            // Up to 9 JPEG or PNG images; the picker is started from the activity, so its result
            // arrives there under request code 1011.
            Matisse.from(requireActivity()).choose(MimeType.of(MimeType.JPEG, MimeType.PNG)).maxSelectable(9).forResult(1011)
        }
        val actions = view.findViewById<LinearLayout>(R.id.ll_actions)
        // One equal-width button per label; a tap passes the label and target id to
        // openPrescription.
        for (type in listOf("语音", "视频", "历史方案", "在线开方", "结束问诊")) {
            actions.addView(TextView(requireContext()).apply {
                text = type
                setPadding(24, 16, 24, 16)
                setOnClickListener { openPrescription(type, mTargetId) }
            }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
        // SendMessageHelper is a shared instance, so onDestroy removes this listener again.
        SendMessageHelper.getInstance().setListener(progressListener)
    }

    override fun initViewModelAction() {
        mViewModel.orderIdBean.observe(this) { currentOrder = it }
        mViewModel.orderIdBean2.observe(this, InquiryOrderObserver(this))
        mViewModel.hasReport.observe(this, InquiryStatusObserver(this))
        mViewModel.reportData.observe(this, ReportItemsObserver(this))
        mViewModel.imUsers.observe(this) { users ->
            val name = users?.firstOrNull { it?.user_id == mTargetId }?.nickname
            (activity as? IMOnlineInquiryActivity)?.setTopTitle(name)
        }
        mViewModel.historyData.observe(this) { page ->
            val first = cursor == null
            page?.list?.forEach { if (it.data != null) imLogic.preAddChatToAdapter(it, true) }
            // The cursor is kept only while haveMore is true; a null page or the last page clears
            // it.
            cursor = if (page != null && page.haveMore) page.cursor else null
            if (first) scrollToBottom()
        }
        mViewModel.inquiryEndSuccess.observe(this) {
            if (it) {
                imLogic.sendMessage(type = 20, instructEntity = InstructEntity("refresh"))
                mViewModel.findOrderId(mTargetId)
            }
        }
    }

    override fun loadData() {
        mViewModel.getGroupUsers(mTargetId, mSession, imType)
        refresh(false)
    }

    /**
     * clear=true empties both item lists first; either way the cursor is reset, so the next page
     * counts as first.
     */
    fun refresh(clear: Boolean) {
        if (clear) {
            mDataList.clear()
            mAdapter?.setItems(emptyList(), true)
        }
        cursor = null
        mViewModel.findOrderId(mTargetId)
        mViewModel.getGroupMessages(mTargetId, mSession, imType, null)
    }

    fun updateOrder(bean: OrderIdBean) {
        currentOrder = bean
    }

    fun openPrescription(type: String, targetId: String) {
        mViewModel.findOrderId2(type, targetId)
    }

    fun scrollToBottom() {
        val count = mAdapter?.itemCount ?: 0
        if (count > 0) recyclerView?.scrollToPosition(count - 1)
    }

    fun onReportClick() {
        mViewModel.hasReport(orderNo)
    }

    fun onImagesPicked(paths: List<CharSequence>) {
        paths.forEach { imLogic.sendPictureToRemoteTarget(it.toString()) }
    }

    fun getChatInputView(): View? = inputView

    @Suppress("UNCHECKED_CAST")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedEvent(event: ImEvent) {
        // Only IM_TYPE_MESSAGE events are parsed; an object that is not a PacketResponseBean
        // reaches parseImMessage as null.
        if (event.status == BaseMainActivity.IM_TYPE_MESSAGE) {
            imLogic.parseImMessage(event.`object` as? PacketResponseBean<JsonElement>)
        }
    }

    override fun onDestroy() {
        SendMessageHelper.getInstance().unListener(progressListener)
        super.onDestroy()
    }

    class InquiryAdapter(context: android.content.Context) : HealthAdapter(context) {
        val items get() = dataList

        /**
         * Puts the new items ahead of the current ones in their given order, after linking each to
         * this adapter; 5 new items move the old first item to index 5.
         */
        fun addItemsToFront(list: List<HealthDataItem<*, out RecyclerView.ViewHolder>>, notify: Boolean) {
            list.forEach { it.setAdapter(this) }
            dataList.addAll(0, list)
            if (notify) notifyItemRangeInserted(0, list.size)
        }
    }

    class ImSender {
        fun uploadImages(images: List<AppraisalImageBean>) {
            SendMessageHelper.getInstance().createImageBody(ArrayList(images))
        }

        fun sendMessage(bean: ChatCommentBean, businessId: String, imType: String) {
            // The id ties upload progress back to the item shown for this message.
            if (bean.id.isNullOrEmpty()) bean.id = UUID.randomUUID().toString()
            SendMessageHelper.getInstance().sendPrivateMessage(bean, businessId, imType)
        }
    }

    class OnProgressListener(val fragment: ImOnlineInquiryFragment) : UploadListener<UploadBean, Any> {
        override fun onSuccess(task: UploadBean?, data: Any?) = markStatusSuccess(task)

        override fun onFailure(task: UploadBean?, throwable: Throwable?) = markStatusFailed(task)

        override fun onUploadProgress(task: UploadBean?, progress: Float) = updateProgress(task, progress)
    }
}
