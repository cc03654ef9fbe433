/*
 * Message centre list for a doctor or consultant. Every reload goes through RefreshQueue, which
 * waits 300 ms and then asks MessageViewModel for the counts and, when asked, the list. The
 * messageList observer builds card items, attaches the open and delete actions, hands the items to
 * MessageSystemAdapter and asks BaseMainActivity to refresh. A successful removal and the fragment
 * being shown again both queue another reload, and the refresh LiveData closes the pull spinner
 * when it turns false.
 */
package com.zendemex.doctor.ui.message.list

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.card.factory.CardItemFactory
import app.consult.dialog.CheckVersionDialog
import app.message.item.MessageChatItem
import app.message.item.MessageSystemItem
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zendemex.doctor.R
import com.zendemex.doctor.framework.ui.IFragment
import com.zendemex.doctor.ui.base.BaseMainActivity
import com.zendemex.doctor.ui.message.MessageSystemAdapter
import com.zendemex.doctor.ui.message.vm.MessageViewModel

/**
 * Message centre: notice groups and chats of the doctor (or consultant) in one list, reloaded on pull and on refresh
 * requests from the main screen; a notice group opens SystemNotifyActivity, a chat its scheme; a long press deletes a
 * chat, 全部已读 marks notices and chats read; each load updates the main screen's tab badge.
 */
class MessageSystemFragment : IFragment<MessageViewModel>() {

    companion object {
        private const val IS_CONSULT_KEY = "is_consult"

        /**
         * isConsult is passed to the adapter on each list update. When the argument is missing, it
         * is read as true.
         */
        fun newInstance(doctorId: String?, isConsult: Boolean): MessageSystemFragment {
            val fragment = MessageSystemFragment()
            fragment.arguments = Bundle().apply {
                putString(MessageActivity.DOCTOR_ID_KEY, doctorId)
                putBoolean(IS_CONSULT_KEY, isConsult)
            }
            return fragment
        }
    }

    /** Coalesces refresh requests that arrive close together into one count request, with the list if one of them asked for it. */
    inner class RefreshQueue {
        /**
         * The handler is bound to the main looper, so the queued request always runs on the main
         * thread.
         */
        private val handler = Handler(Looper.getMainLooper())
        private var pending: Runnable? = null
        private var listAsked = false

        fun refresh(showLoading: Boolean, doctorId: String?, needList: Boolean) {
            // Each call cancels the request still waiting, so a burst of calls less than 300 ms
            // apart sends a single request, 300 ms after the last call.
            pending?.let { handler.removeCallbacks(it) }
            // listAsked carries over cancelled calls and is reset only after a request is sent.
            // showLoading and doctorId, however, come from the last call of the burst. For
            // example, loadData's (true, list) followed 100 ms later by (false, no list) sends one
            // request with no loading and with the list.
            listAsked = listAsked || needList
            pending = Runnable {
                mViewModel.queryMessageCount(showLoading, doctorId, listAsked)
                listAsked = false
            }
            handler.postDelayed(pending!!, 300)
        }
    }

    val refreshQueue = RefreshQueue()
    private var adapter: MessageSystemAdapter? = null

    private fun doctorId(): String? = arguments?.getString(MessageActivity.DOCTOR_ID_KEY)

    /**
     * True only while the fragment is attached and its view exists.
     */
    fun shouldLoad(): Boolean = isAdded && view != null

    override fun getLayoutId(): Int = R.layout.fragment_base_common_list

    override fun initUi() {
        val list = requireView().findViewById<RecyclerView>(R.id.recycle_list)
        list.layoutManager = LinearLayoutManager(requireContext())
        adapter = MessageSystemAdapter(requireContext())
        list.adapter = adapter
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).apply {
            // The centre is a single page, so only pull-to-refresh reloads it, and always with the
            // list.
            setEnableLoadMore(false)
            setOnRefreshListener { refreshQueue.refresh(false, doctorId(), true) }
        }
        requireView().findViewById<FrameLayout>(R.id.fl_header).apply {
            visibility = View.VISIBLE
            addView(TextView(requireContext()).apply {
                text = "全部已读"
                // setPadding takes pixels, so these values are not scaled for the screen density.
                setPadding(24, 16, 24, 16)
                // Sends the request for the doctorId from the arguments, which is null when none
                // was given.
                setOnClickListener { mViewModel.clearAllUnReadNum(doctorId()) }
            })
        }
    }

    /**
     * The view model is called only on confirm. A null groupId reaches here as an empty string.
     */
    private fun confirmRemove(groupId: String) {
        CheckVersionDialog(requireContext(), "删除会话", "删除后不再显示这个会话", true, null, "删除").apply {
            setOnConfirmListener { mViewModel.removeMessage(groupId) }
        }.show()
    }

    override fun initViewModelAction() {
        mViewModel.messageList.observe(this, Observer {
            // A null list is shown as an empty one rather than being ignored, so the adapter is
            // cleared.
            val items = CardItemFactory.createItemsForType(it ?: emptyList(), "message", "non_card_system_message")
            // a notice group opens its notices (notify_key is the group's msgType)
            items.forEach { item ->
                (item as? MessageSystemItem)?.mItemAction = { group ->
                    startActivity(Intent(requireContext(), SystemNotifyActivity::class.java)
                        .putExtra(SystemNotifyActivity.EXTRA_NOTIFY_KEY, group.msgType))
                }
                (item as? MessageChatItem)?.mLongAction = { group -> confirmRemove(group.groupId.orEmpty()) }
            }
            // A missing argument counts as a consultant list.
            adapter?.updateList(items, arguments?.getBoolean(IS_CONSULT_KEY, true) ?: true)
            (activity as? BaseMainActivity)?.refresh()
        })
        // Only a true result triggers a reload; false and null are ignored.
        mViewModel.removeResponse.observe(this, Observer { if (it == true) onMessageSuccess() })
        mViewModel.refresh.observe(this, Observer {
            // Only false closes the spinner; true and null leave it running.
            if (it == false) view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)?.finishRefresh()
        })
    }

    override fun onMessageSuccess() {
        // Reloads the counts and the list without the loading indicator.
        refreshQueue.refresh(false, doctorId(), true)
    }

    override fun loadData() {
        // The first load is the only one that asks for the loading indicator.
        refreshQueue.refresh(true, doctorId(), true)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Coming back into view reloads only while the view exists, so the list and the observers
        // are in place.
        if (!hidden && shouldLoad()) refreshQueue.refresh(false, doctorId(), true)
    }
}
