package app.message.item

import android.annotation.SuppressLint
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.card.factory.ClickProxy
import app.card.factory.FrescoUtils
import app.card.factory.TimeUtil
import app.login.LoginRouter
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.AppMessageContentItem
import com.zendemex.doctor.bean.AppMessageItem
import com.zendemex.doctor.health_ui.item.HealthDataItem
import kotlinx.android.synthetic.main.layout_activity_notify.view.*

class ActivityNotifyItem(data: AppMessageItem) : HealthDataItem<AppMessageItem, RecyclerView.ViewHolder>(data) {
    // true 代表点击了未读的消息
    var mItemAction: ((AppMessageItem, Boolean) -> Unit)? = null
    @SuppressLint("SetTextI18n")
    override fun onBindData(holder: RecyclerView.ViewHolder, position: Int) {
        mData?.apply message@{
            if (!this.title.isNullOrEmpty() && this.title != "null") {
                // 标题
                holder.itemView.tv_title.text = this.title
            }
            // A missing or literal "null" title clears the text, so a recycled row does not show
            // another message's title.
            if (this.title.isNullOrEmpty() || this.title == "null") {
                holder.itemView.tv_title.text = ""
            }
            // 创建的时间
            if (this.createTime > 0) {
                // A createTime of zero or less shows no time.
                holder.itemView.tv_time.text =
                    TimeUtil.formatTime(createTime, 7)
            } else {
                holder.itemView.tv_time.text = ""
            }
            // 获取数据
            mData?.content?.apply {
                // 设置图标
                if (!this.icon.isNullOrEmpty() && this.icon != "null") {
                    holder.itemView.sdv_icon.setImageURI(FrescoUtils.instance.createWebpUrl(this.icon))
                }
                // Without a usable icon, the default colour replaces any image left from a
                // recycled row.
                if (this.icon.isNullOrEmpty() || this.icon == "null") {
                    holder.itemView.sdv_icon.setActualImageResource(com.zendemex.base.R.color.default_image)
                }
                // 根据状态 是否显示未读的红点 readStatus： 0没看，1已读
                if (this.readStatus == 1) {
                    // INVISIBLE rather than GONE keeps the dot's space, so the text does not shift
                    // once read.
                    holder.itemView.tv_read_status.visibility = View.INVISIBLE
                } else {
                    holder.itemView.tv_read_status.visibility = View.VISIBLE
                }
                // 子标题 === 内容
                if (!this.subTitle.isNullOrEmpty() && this.subTitle != "null") {
                    holder.itemView.tv_content.text = this.subTitle
                }
                if (this.subTitle.isNullOrEmpty() || this.subTitle == "null") {
                    holder.itemView.tv_content.text = ""
                }
                // 活动描述
                if (!this.subMessageText.isNullOrEmpty() && this.subMessageText != "null") {
                    holder.itemView.tv_activity_desc.text = this.subMessageText
                }
                if (this.subMessageText.isNullOrEmpty() || this.subMessageText == "null") {
                    holder.itemView.tv_activity_desc.text = ""
                }
                // 活动标题
                if (!this.text.isNullOrEmpty() && this.text != "null") {
                    holder.itemView.tv_activity_title.text = this.text
                }
                if (this.text.isNullOrEmpty() || this.text == "null") {
                    holder.itemView.tv_activity_title.text = ""
                }
                // 活动封面
                FrescoUtils.instance.setImage(
                    holder.itemView.sdv_activity_icon, this.covers,
                    R.drawable.head_def
                )
                // 对整个条目的点击事件实现跳转
                holder.itemView.setOnClickListener(
                    ClickProxy(ActivityClickListener(this, this@message, this@ActivityNotifyItem, holder))
                )
            }
        }
    }
    // The scheme opened comes from the content captured at bind time. The read state is taken from
    // outer's current data.
    class ActivityClickListener(
        private val content: AppMessageContentItem,
        private val item: AppMessageItem,
        private val outer: ActivityNotifyItem,
        private val holder: RecyclerView.ViewHolder
    ) : View.OnClickListener {
        override fun onClick(view: View?) {
            // 对整个条目的点击事件实现跳转
            LoginRouter.instance.openUrl(holder.itemView.context, content.scheme)
            // Captured before the update below, so the callback is told whether this click was on
            // an unread message.
            val readStatus = outer.mData?.content!!.readStatus == 0
            outer.mItemAction?.invoke(item, readStatus)
            // Only an unread message is marked read and redrawn. Repeat clicks skip the refresh.
            if (readStatus) {
                // 设置当前的条目为已读的状态 readStatus： 0没看，1已读
                outer.mData?.content!!.readStatus = 1
                // 重新刷新的数据
                outer.refreshItem()
            }
        }
    }

    override fun getItemLayoutRes(): Int = R.layout.layout_activity_notify
}
