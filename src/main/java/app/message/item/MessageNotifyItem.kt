/*
 * Binds one AppMessageItem into the layout its subclass passes in. tv_result and sdv_icon are
 * looked up with safe calls, so a layout may lack them. Every text goes through text, so null,
 * empty or the literal "null" shows blank.
 */
package app.message.item

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.card.factory.ClickProxy
import app.card.factory.FrescoUtils
import app.card.factory.TimeUtil
import app.login.LoginRouter
import com.facebook.drawee.view.SimpleDraweeView
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.AppMessageItem
import com.zendemex.doctor.health_ui.item.HealthDataItem

/**
 * One notice: title, text, time, an unread dot (and icon and result line where the layout has them). A tap opens
 * its scheme, tells mItemAction whether it was unread, and marks it read.
 */
open class MessageNotifyItem(data: AppMessageItem, private val layout: Int) :
    HealthDataItem<AppMessageItem, RecyclerView.ViewHolder>(data) {
    var mItemAction: ((AppMessageItem, Boolean) -> Unit)? = null

    override fun onBindData(holder: RecyclerView.ViewHolder, position: Int) {
        val item = mData ?: return
        val view = holder.itemView
        view.findViewById<TextView>(R.id.tv_title).text = text(item.title)
        view.findViewById<TextView>(R.id.tv_time).text = if (item.createTime > 0) TimeUtil.formatTime(item.createTime, 7) else ""
        val content = item.content
        view.findViewById<TextView>(R.id.tv_content).text = text(content?.text)
        view.findViewById<TextView>(R.id.tv_result)?.text = text(content?.subMessageText)
        // Only readStatus 1 hides the dot. A status of 0, any other value or a missing content
        // shows it.
        view.findViewById<View>(R.id.tv_read_status).visibility =
            if (content?.readStatus == 1) View.INVISIBLE else View.VISIBLE
        view.findViewById<SimpleDraweeView>(R.id.sdv_icon)?.let {
            FrescoUtils.setImage(it, content?.icon, com.zendemex.base.R.color.default_image)
        }
        view.setOnClickListener(ClickProxy(View.OnClickListener {
            // The scheme opens on every tap, whether the item is read or not.
            LoginRouter.openUrl(view.context, content?.scheme)
            // Only status 0 counts as unread. So a status other than 0 or 1 shows the dot but is
            // never marked read.
            val unread = content != null && content.readStatus == 0
            mItemAction?.invoke(item, unread)
            if (unread) {
                // The flag changes before refreshItem, so the rebind hides the dot.
                content!!.readStatus = 1
                refreshItem()
            }
        }))
    }

    /**
     * For example, null, "" and "null" all give "", while "ok" stays "ok".
     */
    private fun text(value: String?) = if (value.isNullOrEmpty() || value == "null") "" else value

    override fun getItemLayoutRes(): Int = layout
}
