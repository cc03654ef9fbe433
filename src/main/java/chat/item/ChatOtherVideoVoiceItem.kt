/*
 * Binds a chat row for a card message from another user. The sender's cached avatar fills the
 * header. The extension's card message is then parsed from its single-item JSON into a
 * Card156Bean, whose title becomes the row text and whose icon URI goes to the icon view.
 */
package chat.item

import android.annotation.SuppressLint
import androidx.recyclerview.widget.RecyclerView
import app.card.factory.FrescoUtils
import app.card.factory.GsonUtils
import app.im.send.UserCache
import com.zendemex.doctor.R
import com.zendemex.doctor.data.bean.Card156Bean
import com.zendemex.doctor.im.PacketResponseBean
import com.zendemex.im.entity.ChatCommentBean
import kotlinx.android.synthetic.main.layout_chat_other_video_voice.view.*

class ChatOtherVideoVoiceItem(data: PacketResponseBean<ChatCommentBean>) : AbstractChatCustomItem(data) {

    override fun getItemLayoutRes(): Int = R.layout.layout_chat_other_video_voice

    @SuppressLint("")
    override fun onBindData(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = mData ?: return
        val userBean = UserCache.instance.get(bean.fromId)
        FrescoUtils.setImage(holder.itemView.sdv_header, userBean?.avatar, com.zendemex.base.R.color.default_image)

        val commonCard = bean.data.extBean.getCardMessage()
        val cardBean = GsonUtils.parseBean(commonCard.singleItem, Card156Bean::class.java)
        val sb = StringBuilder()
        val title = cardBean.title ?: ""
        if (title.isNotEmpty() && title != "null") {
            sb.append(title)
        }
        // A missing or literal "null" title leaves the builder empty. The text view is then set to
        // an empty string rather than keeping a reused row's text.
        holder.itemView.tv_content.text = "$sb"
        holder.itemView.sdv_icon.setImageURI(cardBean.icon)
    }

}
