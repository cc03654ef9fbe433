/*
 * Base row type for chat list entries whose data is a packet wrapping a ChatCommentBean.
 */
package chat.item

import androidx.recyclerview.widget.RecyclerView
import com.zendemex.doctor.health_ui.item.HealthDataItem
import com.zendemex.doctor.im.PacketResponseBean
import com.zendemex.im.entity.ChatCommentBean

abstract class AbstractChatCustomItem(data: PacketResponseBean<ChatCommentBean>) : HealthDataItem<PacketResponseBean<ChatCommentBean>, RecyclerView.ViewHolder>(data) {

    /**
     * Optional callback that takes the comment; when it is null, nothing runs.
     */
    internal var clickListener: ((ChatCommentBean) -> Unit)? = null

}
