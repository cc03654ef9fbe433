/*
 * Binds a chat row for a text message from another user. The sender's id selects a cached user
 * whose avatar fills the header, and the extension's content fills the text view. An optional
 * remaining-message count is shown as HTML with the number wrapped in a colored font tag. Binding
 * stops early if the wrapper or its data is null.
 */
package chat.item

import android.annotation.SuppressLint
import android.os.Build
import android.text.Html
import androidx.recyclerview.widget.RecyclerView
import app.card.factory.FrescoUtils
import app.im.send.UserCache
import com.zendemex.doctor.R
import com.zendemex.doctor.health_ui.item.HealthDataItem
import com.zendemex.doctor.im.PacketResponseBean
import com.zendemex.im.entity.ChatCommentBean
import kotlinx.android.synthetic.main.layout_chat_other_text.view.*

class ChatOtherTextItem(data: PacketResponseBean<ChatCommentBean>) : HealthDataItem<PacketResponseBean<ChatCommentBean>, RecyclerView.ViewHolder>(data) {

    override fun getItemLayoutRes(): Int = R.layout.layout_chat_other_text

    @SuppressLint("")
    override fun onBindData(holder: RecyclerView.ViewHolder, position: Int) {
        // If either value is null, the method returns before any view is touched.
        val bean = mData ?: return
        val data = bean.data ?: return
        val userBean = UserCache.instance.get(data.fromId)
        FrescoUtils.setImage(holder.itemView.sdv_header, userBean?.avatar, com.zendemex.base.R.color.default_image)

        // A null content becomes empty. The literal text "null" is also treated as missing, so
        // neither one is shown.
        val content = data.extBean?.content ?: ""
        if (content.isNotEmpty() && content != "null") {
            holder.itemView.tv_content.text = content
        }
        // Falls back to empty when the extension or its count is null, and is then filtered like
        // the content.
        val leftMessageNum =
            if (data.extBean != null && data.extBean!!.leftMessageNum != null) data.extBean!!.leftMessageNum else ""
        if (leftMessageNum!!.isNotEmpty() && leftMessageNum != "null") {
            val htmlStr = "剩余<font color='#FF5050'>$leftMessageNum</font>条"
            // Android N added the flags overload of fromHtml, so older versions use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.itemView.tv_count.text = Html.fromHtml(htmlStr, Html.FROM_HTML_MODE_COMPACT)
            } else {
                holder.itemView.tv_count.text = Html.fromHtml(htmlStr)
            }
        } else {
            // Clearing here keeps a reused row from showing an earlier message's count.
            holder.itemView.tv_count.text = ""
        }
    }


}
