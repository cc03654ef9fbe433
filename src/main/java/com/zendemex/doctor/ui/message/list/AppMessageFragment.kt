/*
 * A paged list of the notices of a single type. The arguments give the type and the doctor id, and
 * load() asks MessageViewModel for a page starting at a cursor. The appMessageList observer turns
 * each page into card items, wires read-marking into them, and then replaces or extends the
 * adapter's list. Pull-to-refresh starts again from a null cursor, and load-more continues from
 * the cursor returned with the last page.
 */
package com.zendemex.doctor.ui.message.list

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.card.factory.CardItemFactory
import app.message.item.AccountNotifyItem
import app.message.item.ActivityNotifyItem
import app.message.item.MessageNotifyItem
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.AppMessageItem
import com.zendemex.doctor.framework.ui.IFragment
import com.zendemex.doctor.health_ui.common.HealthAdapter
import com.zendemex.doctor.ui.message.vm.MessageViewModel

/**
 * The notices of one type (SystemNotifyActivity's notify_key: 1 system, 11 account, 12 order, 13 activity), ten a
 * page by cursor; opening an unread one marks it read, leaving the page clears the type's unread count.
 */
class AppMessageFragment : IFragment<MessageViewModel>() {

    companion object {
        private const val MSG_TYPE_KEY = "msg_type"

        /**
         * msgType and doctorId travel in the arguments Bundle, so they survive re-creation of the
         * fragment.
         */
        fun newInstance(msgType: Int, doctorId: String?): AppMessageFragment {
            val fragment = AppMessageFragment()
            fragment.arguments = Bundle().apply {
                putInt(MSG_TYPE_KEY, msgType)
                putString(MessageActivity.DOCTOR_ID_KEY, doctorId)
            }
            return fragment
        }
    }

    private var adapter: HealthAdapter? = null
    /**
     * Cursor for the next page. Null means the next result replaces the whole list.
     */
    private var cursor: Long? = null

    /**
     * A missing argument or missing arguments fall back to TYPE_SYSTEM.
     */
    private fun msgType(): Int = arguments?.getInt(MSG_TYPE_KEY, SystemNotifyActivity.TYPE_SYSTEM) ?: SystemNotifyActivity.TYPE_SYSTEM

    private fun doctorId(): String? = arguments?.getString(MessageActivity.DOCTOR_ID_KEY)

    /**
     * The card type passed to CardItemFactory. Any type other than account, order or activity uses
     * the system card.
     */
    private fun itemType(): String = when (msgType()) {
        SystemNotifyActivity.TYPE_ACCOUNT -> "non_card_message_account"
        SystemNotifyActivity.TYPE_ORDER -> "non_card_message_order"
        SystemNotifyActivity.TYPE_ACTIVITY -> "non_card_message_activity"
        else -> "non_card_message_system"
    }

    override fun getLayoutId(): Int = R.layout.fragment_base_common_list

    override fun initUi() {
        val list = requireView().findViewById<RecyclerView>(R.id.recycle_list)
        list.layoutManager = LinearLayoutManager(requireContext())
        adapter = HealthAdapter(requireContext())
        list.adapter = adapter
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).apply {
            // A refresh reloads from the first page, and load-more passes the cursor of the last
            // page.
            setOnRefreshListener { load(null) }
            setOnLoadMoreListener { load(cursor) }
        }
    }

    override fun initViewModelAction() {
        mViewModel.appMessageList.observe(this, Observer { page ->
            val refresh = view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
            // Both indicators are stopped on every result, null included, so a failed load does
            // not leave a spinner running.
            refresh?.finishRefresh()
            refresh?.finishLoadMore()
            if (page == null) return@Observer
            val items = CardItemFactory.createItemsForType(page.list ?: emptyList(), "message", itemType())
            // A request is made only for an item reported as unread that has an id; read messages
            // cause no request.
            val read: (AppMessageItem, Boolean) -> Unit = { message, unread ->
                if (unread && message.id != null) mViewModel.readMsgById(message.id, doctorId())
            }
            // Only the three notice kinds get the action; any other item from the factory is left
            // as built.
            items.forEach { item ->
                when (item) {
                    is MessageNotifyItem -> item.mItemAction = read
                    is AccountNotifyItem -> item.mItemAction = read
                    is ActivityNotifyItem -> item.mItemAction = read
                }
            }
            // cursor still holds the value the request used. Null means a first page, so the items
            // replace the list; anything else means a later page, so they are appended. The cursor
            // is advanced only after this.
            if (cursor == null) adapter?.setItems(items, true) else adapter?.addItems(items, true)
            cursor = page.cursor
            // Load-more stays on only while the page reports hasMore == 1; any other value turns
            // it off.
            refresh?.setEnableLoadMore(page.hasMore == 1)
        })
    }

    override fun loadData() {
        load(null)
    }

    private fun load(from: Long?) {
        // Clearing the cursor before the request is what makes the next result replace the list.
        if (from == null) cursor = null
        // The type is sent as a string. The fourth argument is true only for a first-page load.
        mViewModel.getAppMessageList(msgType().toString(), from, null, from == null, doctorId())
    }

    /** Back from the page: this type's notices count as read; the page may close. */
    fun doSelfOperate(): Boolean {
        // The clear request is only sent; true is returned at once without waiting for its result.
        mViewModel.clearUnReadNumByMsgType(msgType().toString(), doctorId())
        return true
    }
}
