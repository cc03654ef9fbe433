/*
 * Binds the current user's own text message: the comment's content goes into the text view, and
 * the doctor avatar is loaded when the sender is the logged-in user.
 */
package chat.item

import android.annotation.SuppressLint
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.card.factory.FrescoUtils
import app.consult.prefs.ChatPrefs
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.R
import com.zendemex.doctor.health_ui.item.HealthDataItem
import com.zendemex.doctor.im.PacketResponseBean
import com.zendemex.im.entity.ChatCommentBean

class ChatSelfTextItem(data: PacketResponseBean<ChatCommentBean>) : HealthDataItem<PacketResponseBean<ChatCommentBean>, RecyclerView.ViewHolder>(data) {

    var onRestartClick: (() -> Unit)? = null

    override fun getItemLayoutRes() = R.layout.layout_chat_self_text

    @SuppressLint("SetTextI18n")
    override fun onBindData(holder: RecyclerView.ViewHolder, position: Int) {
        mData?.let { mData ->
            with(holder.itemView) {
                // The !! calls throw if the packet carries no comment; only a null packet skips
                // binding.
                findViewById<TextView>(R.id.tv_content).text = mData.data!!.extBean.content
                // For any other sender the header is not touched, so it keeps what a previous bind
                // loaded.
                if (mData.data!!.fromId == CurrentData.user().displayId) {
                    FrescoUtils.setImage(
                            holder.itemView.findViewById(R.id.sdv_header),
                            ChatPrefs.getDoctorAvatar(),
                            com.zendemex.base.R.color.default_image
                    )
                }

            }
        }
    }


}
