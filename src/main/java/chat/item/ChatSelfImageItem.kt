/*
 * Renders the current user's own image message in a chat list and wires its touch handlers.
 * onBindData reads the ChatCommentBean inside the packet and shows the doctor avatar when the
 * sender is the logged-in user. It then passes the cover and size to the multi-picture widget and
 * sets the progress bar and restart button by the bean's status. Tap and long-press both open the
 * image preview through ChatImagePreviewer, while the restart button hands the comment to
 * clickListener.
 */
package chat.item

import android.annotation.SuppressLint
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.card.factory.ClickProxy
import app.card.factory.FrescoUtils
import app.consult.prefs.ChatPrefs
import com.zendemex.base.dao.CurrentData
import com.zendemex.base.view.ImageButton
import com.zendemex.doctor.R
import com.zendemex.doctor.im.PacketResponseBean
import com.zendemex.doctor.widget.CircleProgressBar
import com.zendemex.doctor.widget.DisplayMultiPictureWidget
import com.zendemex.im.entity.ChatCommentBean

class ChatSelfImageItem(data: PacketResponseBean<ChatCommentBean>) : ChatImagePreviewer(data) {


    override fun getItemLayoutRes() = R.layout.layout_chat_self_image

    var progress: Int = 0

    @SuppressLint("SetTextI18n")
    override fun onBindData(holder: RecyclerView.ViewHolder, position: Int) {
        // Nothing is bound when the packet or its comment is null, so a recycled view keeps what
        // an earlier bind set.
        mData?.let { mData ->

            mData.data?.let { bean ->
                if (bean.fromId == CurrentData.user().displayId) {
                    FrescoUtils.setImage(
                            holder.itemView.findViewById(R.id.sdv_header),
                            ChatPrefs.getDoctorAvatar(),
                            com.zendemex.base.R.color.default_image
                    )
                }
                // Pictures, listeners and status views are only bound when the extension exists
                // and has a non-empty cover; the !! below relies on this check.
                if (bean?.extBean != null && !bean?.extBean?.cover.isNullOrEmpty()) {
                    val extBean = bean.extBean!!
                    holder.itemView.findViewById<DisplayMultiPictureWidget>(R.id.widget_multi_picture)
                            .setDataSource(extBean.cover, extBean.size)
                    holder.itemView.findViewById<DisplayMultiPictureWidget>(R.id.widget_multi_picture)
                            .setOnClickEventListener(ImageClickListener(bean, mData, this, holder))
                    holder.itemView.findViewById<DisplayMultiPictureWidget>(R.id.widget_multi_picture)
                            .setOnClickLongEventListener(ImageLongClickListener(bean, mData, this, holder))

                    // The restart listener is set for every status, but the button is only visible
                    // in the failed state.
                    holder.itemView.findViewById<ImageButton>(R.id.restart)
                            .setOnClickListener(ClickProxy(RestartClickListener(bean, mData, this, holder)))
                    // Statuses other than 0, 1 and 2 match no branch and leave the progress and
                    // restart views as an earlier bind set them.
                    when (bean.status) {
                        0 -> {
                            //成功
                            holder.itemView.findViewById<CircleProgressBar>(R.id.progress_bar).visibility = View.GONE
                            holder.itemView.findViewById<CircleProgressBar>(R.id.progress_bar).setProgress(0)

                            holder.itemView.findViewById<ImageButton>(R.id.restart).visibility = View.GONE
                        }
                        // While transferring, the bar shows bean.progress and the restart button
                        // stays hidden.
                        1 -> {
                            //传输中
                            holder.itemView.findViewById<CircleProgressBar>(R.id.progress_bar).setProgress(bean.progress)
                            holder.itemView.findViewById<CircleProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
                            holder.itemView.findViewById<ImageButton>(R.id.restart).visibility = View.GONE

                        }
                        // On failure the bar is zeroed and hidden, and the restart button appears
                        // so the image can be sent again.
                        2 -> {
                            //失败，可重传
                            holder.itemView.findViewById<ImageButton>(R.id.restart).visibility = View.VISIBLE
                            holder.itemView.findViewById<CircleProgressBar>(R.id.progress_bar).setProgress(0)
                            holder.itemView.findViewById<CircleProgressBar>(R.id.progress_bar).visibility = View.GONE
                        }
                    }
                }

            }
        }
    }


    /**
     * Tap handler; the position passed by the widget is ignored and the preview is opened for the
     * whole comment.
     */
    class ImageClickListener(private val data: ChatCommentBean, private val bean: PacketResponseBean<ChatCommentBean>, private val item: ChatSelfImageItem, private val holder: RecyclerView.ViewHolder) : DisplayMultiPictureWidget.OnClickEventListener {
        override fun onClickEvent(view: View, position: Int) {
            (item as ChatImagePreviewer).openImagePreview(data, holder)
        }

    }

    /**
     * A long press opens the same preview as a tap.
     */
    class ImageLongClickListener(private val data: ChatCommentBean, private val bean: PacketResponseBean<ChatCommentBean>, private val item: ChatSelfImageItem, private val holder: RecyclerView.ViewHolder) : DisplayMultiPictureWidget.OnClickLongEventListener {
        override fun onClickLongEvent() {
            (item as ChatImagePreviewer).openImagePreview(data, holder)
        }
    }

    /**
     * Restart forwards the comment to the item's clickListener; with no listener set, the click
     * does nothing.
     */
    class RestartClickListener(private val data: ChatCommentBean, private val bean: PacketResponseBean<ChatCommentBean>, private val item: ChatSelfImageItem, private val holder: RecyclerView.ViewHolder) : View.OnClickListener {
        override fun onClick(v: View?) {
            (item as ChatImagePreviewer).clickListener?.invoke(data)
        }

    }
}
