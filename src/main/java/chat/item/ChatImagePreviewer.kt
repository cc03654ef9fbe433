/*
 * Gathers image urls from the image chat items in the attached adapter and starts
 * MediaDetailsActivity with that list and the tapped image's index.
 */
package chat.item

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.zendemex.doctor.bean.AppraisalImageBean
import com.zendemex.doctor.im.PacketResponseBean
import com.zendemex.doctor.video.activity.MediaDetailsActivity
import com.zendemex.im.entity.ChatCommentBean
import com.zendemex.doctor.data.item.chat.ChatOtherImageDataItem as OtherImageChatItem

abstract class ChatImagePreviewer(data: PacketResponseBean<ChatCommentBean>)
    : AbstractChatCustomItem(data) {

    fun openImagePreview(chatBean: ChatCommentBean, holder: RecyclerView.ViewHolder) {
        val list: ArrayList<AppraisalImageBean> = arrayListOf()
        // A null adapter yields an empty list and an early return; entries without a file url are
        // skipped, so indexes count images only.
        getAdapter()?.dataList?.forEach { bean ->
            val data = bean.mData
            if ((bean is ChatSelfImageItem || bean is OtherImageChatItem) && data is PacketResponseBean<*>) {
                (data as PacketResponseBean<ChatCommentBean>).data?.extBean?.let {
                    if (!it.fileurl.isNullOrEmpty()) {
                        list.add(AppraisalImageBean().apply {
                            this.source = it.fileurl
                        })
                    }
                }
            }
        }

        // The last match wins and no match leaves 0: urls [a, b, a] with a tapped give 2.
        var index = 0
        list.forEachIndexed { imageIndex, appraisalImageBean ->
            if (chatBean.extBean.fileurl == appraisalImageBean.source) {
                index = imageIndex
            }
        }
        if (list.size == 0) {
            return
        }
        holder.itemView.context.startActivity(Intent(holder.itemView.context, MediaDetailsActivity::class.java).apply {
            // The ArrayList is passed through the Serializable overload of putExtra.
            putExtra("images", list)
            putExtra("position", index)
        })
    }
}
