/*
 * Binds the current user's own video or voice card message. It loads the doctor avatar when the
 * sender is the logged-in user. It then parses the card's singleItem JSON into a Card156Bean and
 * shows its title and icon.
 */
package chat.item

import android.annotation.SuppressLint
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.card.factory.FrescoUtils
import app.card.factory.GsonUtils
import app.consult.prefs.ChatPrefs
import com.facebook.drawee.view.SimpleDraweeView
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.R
import com.zendemex.doctor.data.bean.Card156Bean
import com.zendemex.doctor.im.PacketResponseBean
import com.zendemex.im.entity.ChatCommentBean

class ChatSelfVideoVoiceItem(data: PacketResponseBean<ChatCommentBean>) : AbstractChatCustomItem(data) {

    override fun getItemLayoutRes() = R.layout.layout_chat_self_video_voice

    @SuppressLint("SetTextI18n")
    override fun onBindData(holder: RecyclerView.ViewHolder, position: Int) {
        mData?.let { mData ->
            val bean = mData.data!!
            if (bean.fromId == CurrentData.user().displayId) {
                FrescoUtils.setImage(
                        holder.itemView.findViewById(R.id.sdv_header),
                        ChatPrefs.getDoctorAvatar(),
                        com.zendemex.base.R.color.default_image
                )
            }
            // Both !! here throw when the comment has no card or the JSON parse yields null;
            // nothing in this method catches the exception.
            val cardBean = bean.extBean.cardMessage!!
            val card156Bean = GsonUtils.parseBean<Card156Bean>(cardBean.singleItem, Card156Bean::class.java)!!
            val contentBuilder = StringBuilder()
            // The title is shown only when it is non-empty and not the literal string "null";
            // otherwise the content becomes empty, e.g. a title of "null" yields "" in the text
            // view.
            if (!card156Bean.title.isNullOrEmpty() && "null" != card156Bean.title) contentBuilder.append(card156Bean.title!!)
            holder.itemView.findViewById<TextView>(R.id.tv_content).text = contentBuilder.toString()
            holder.itemView.findViewById<SimpleDraweeView>(R.id.sdv_icon).setImageURI(card156Bean.icon)
        }
    }

}
