/*
 * Each bind fills the fixed layout from the bound MessageGroupBean and sets both handlers; nothing
 * is bound while mData is null. mItemAction and mLongAction are read when the row is pressed, so
 * they can be set after binding.
 */
package app.message.item

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.card.factory.FrescoUtils
import app.card.factory.TimeUtil
import app.login.LoginRouter
import com.facebook.drawee.view.SimpleDraweeView
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.MessageGroupBean
import com.zendemex.doctor.health_ui.item.HealthDataItem

/**
 * One row of the message centre: avatar, title, last text with its unread count, time and an optional cover.
 * A tap goes to mItemAction when set, else opens the row's scheme; a long press goes to mLongAction.
 */
open class MessageGroupItem(data: MessageGroupBean) : HealthDataItem<MessageGroupBean, RecyclerView.ViewHolder>(data) {
    var mItemAction: ((MessageGroupBean) -> Unit)? = null
    var mLongAction: ((MessageGroupBean) -> Unit)? = null

    override fun onBindData(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = mData ?: return
        val view = holder.itemView
        FrescoUtils.setImage(view.findViewById<SimpleDraweeView>(R.id.siv_avatar), bean.icon, com.zendemex.base.R.color.default_image)
        view.findViewById<TextView>(R.id.tv_title).text = bean.title.orEmpty()
        val content = bean.content.orEmpty()
        // The unread count prefixes the text: 3 and "hi" give "[3条] hi". A count of zero or less
        // shows the text alone.
        view.findViewById<TextView>(R.id.tv_content).text =
            if (bean.unReadCount > 0) "[${bean.unReadCount}条] $content" else content
        // A time of zero or less leaves the field empty rather than formatting it.
        view.findViewById<TextView>(R.id.tv_time).text = if (bean.createTime > 0) TimeUtil.formatTime(bean.createTime, 7) else ""
        // The jump marker shows only when there is a scheme to open.
        view.findViewById<View>(R.id.tv_jump_url).visibility = if (bean.scheme.isNullOrEmpty()) View.GONE else View.VISIBLE
        // Set on every bind, so a reused row hides an earlier cover when this message has none.
        view.findViewById<View>(R.id.fl_icv).visibility = if (bean.cover.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (!bean.cover.isNullOrEmpty()) {
            FrescoUtils.setImage(view.findViewById<SimpleDraweeView>(R.id.iv_cover), bean.cover, com.zendemex.base.R.color.default_image)
        }
        view.setOnClickListener {
            // When mItemAction is set, invoke returns Unit, so the scheme opens only when the
            // action is null.
            mItemAction?.invoke(bean) ?: LoginRouter.openUrl(view.context, bean.scheme)
        }
        // The long press counts as consumed only when mLongAction is set. Returning false
        // otherwise lets the press go on to other handlers.
        view.setOnLongClickListener { mLongAction?.invoke(bean) != null }
    }

    override fun getItemLayoutRes(): Int = R.layout.layout_system_message_item
}
