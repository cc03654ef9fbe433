package app.message.item

import android.annotation.SuppressLint
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.card.factory.ClickProxy
import app.card.factory.TimeUtil
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.AppMessageItem
import com.zendemex.doctor.health_ui.item.HealthDataItem
import kotlinx.android.synthetic.main.layout_account_notify.view.*

class AccountNotifyItem(data: AppMessageItem) : HealthDataItem<AppMessageItem, RecyclerView.ViewHolder>(data) {
    // true 代表点击了未读的消息
    var mItemAction: ((AppMessageItem, Boolean) -> Unit)? = null
    @SuppressLint("SetTextI18n")
    override fun onBindData(holder: RecyclerView.ViewHolder, position: Int) {
        mData?.apply message@{
            if (!this.title.isNullOrEmpty() && this.title != "null") {
                // 标题
                holder.itemView.tv_title.text = this.title
            }
            // Recycled views keep old text, so a missing or literal "null" title must clear it.
            if (this.title.isNullOrEmpty() || this.title == "null") {
                holder.itemView.tv_title.text = ""
            }
            // 创建的时间
            if (this.createTime > 0) {
                holder.itemView.tv_time.text =
                    TimeUtil.formatTime(createTime, 7)
            } else {
                holder.itemView.tv_time.text = ""
            }
            // 获取数据
            mData?.content?.apply {
                // 根据状态 是否显示未读的红点 readStatus： 0没看，1已读
                if (this.readStatus == 1) {
                    // INVISIBLE keeps the dot's space, so the layout does not shift once the
                    // message is read.
                    holder.itemView.tv_read_status.visibility = View.INVISIBLE
                } else {
                    holder.itemView.tv_read_status.visibility = View.VISIBLE
                }
                if (!this.text.isNullOrEmpty() && this.text != "null") {
                    holder.itemView.tv_content.visibility = View.VISIBLE
                    holder.itemView.tv_content.text = this.text
                }
                // Empty content collapses the row with GONE. The branch above sets it back to
                // VISIBLE when a recycled row gets text.
                if (this.text.isNullOrEmpty() || this.text == "null") {
                    holder.itemView.tv_content.text = ""
                    holder.itemView.tv_content.visibility = View.GONE
                }
                // 整个条目的点击事件
                holder.itemView.setOnClickListener(
                    ClickProxy(AccountClickListener(this@message, this@AccountNotifyItem, holder))
                )
            }
        }
    }
    class AccountClickListener(
        private val item: AppMessageItem,
        private val outer: AccountNotifyItem,
        private val holder: RecyclerView.ViewHolder
    ) : View.OnClickListener {
        override fun onClick(view: View?) {
            // True means the message was still unread (readStatus 0). It is read before the status
            // changes, so the callback gets the state from before this click.
            val readStatus = outer.mData?.content!!.readStatus == 0
            outer.mItemAction?.invoke(item, readStatus)
            // Only the first click on an unread message sets it to read and refreshes. Later
            // clicks just call the callback with false.
            if (readStatus) {
                // 设置当前的条目为已读的状态 readStatus： 0没看，1已读
                outer.mData?.content!!.readStatus = 1
                // 重新刷新的数据
                outer.refreshItem()
            }
        }
    }

    override fun getItemLayoutRes(): Int = R.layout.layout_account_notify
}
