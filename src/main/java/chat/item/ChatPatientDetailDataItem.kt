/*
 * Binds a chat row showing a patient-detail card parsed from JSON into a Card153Bean. The header
 * shows the signed-in user's own avatar when they sent it, or else the cached sender's avatar.
 * Name and description get colored spans, and the card's picture URLs fill a nested three-column
 * grid. A click anywhere on the row goes through ClickProxy and opens the card's scheme with
 * LoginRouter.
 */
package chat.item

import android.annotation.SuppressLint
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.card.factory.ClickProxy
import app.card.factory.FrescoUtils
import app.card.factory.GsonUtils
import app.im.send.UserCache
import app.login.LoginRouter
import app.patient.picture.PatientSendPictureItem
import app.util.DisplayUtil
import app.util.ResourceUtil
import app.util.SpanUtil
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.R
import com.zendemex.doctor.data.bean.Card153Bean
import com.zendemex.doctor.health_ui.common.HealthAdapter
import com.zendemex.doctor.health_ui.item.HealthDataItem
import com.zendemex.doctor.im.PacketResponseBean
import com.zendemex.im.entity.ChatCommentBean
import kotlinx.android.synthetic.main.layout_chat_patient_detail.view.*

class ChatPatientDetailDataItem(data: PacketResponseBean<ChatCommentBean>) : HealthDataItem<PacketResponseBean<ChatCommentBean>, RecyclerView.ViewHolder>(data) {

    override fun getItemLayoutRes(): Int = R.layout.layout_chat_patient_detail

    @SuppressLint("")
    override fun onBindData(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = mData ?: return
        val commonCard = bean.data.extBean.getCardMessage()
        val cardBean = GsonUtils.parseBean(commonCard.singleItem, Card153Bean::class.java)
        // For the signed-in user's own messages, the avatar comes from CurrentData rather than
        // from UserCache.
        if (bean.data.fromId == CurrentData.user().displayId) {
            FrescoUtils.setImage(
                holder.itemView.sdv_header,
                CurrentData.user().memberBean.avatar.s,
                com.zendemex.base.R.color.default_image
            )
        } else {
            val userBean = UserCache.instance.get(bean.fromId)
            FrescoUtils.setImage(holder.itemView.sdv_header, userBean?.avatar, com.zendemex.base.R.color.default_image)
        }
        val patient = cardBean.name ?: ""
        if (patient.isNotEmpty() && patient != "null") {
            holder.itemView.tv_patient.text = SpanUtil.createColoredText(
                "$patient", 0, 3,
                ResourceUtil.getColor(com.zendemex.base.R.color.color_666666)
            )
        }
        val desc = cardBean.desc ?: ""
        if (desc.isNotEmpty() && desc != "null") {
            holder.itemView.tv_desc.text = SpanUtil.createColoredText(
                "$desc", 0, 3,
                ResourceUtil.getColor(com.zendemex.base.R.color.color_666666)
            )
        }
        // A new layout manager and adapter are made on every bind, so the grid shows only this
        // card's pictures.
        holder.itemView.rv_picture.layoutManager = GridLayoutManager(holder.itemView.context, 3)
        // Each cell is a third of the screen width minus 128 dp. For example, on a 1080 px screen
        // where dpToPx(128F) returns 384, each cell is (1080 - 384) / 3 = 232 px.
        val itemWidth = (DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(128F)) / 3
        val adapter = HealthAdapter(holder.itemView.context)
        holder.itemView.rv_picture.adapter = adapter
        val itemList = mutableListOf<PatientSendPictureItem>()
        // Null pictures leave the list empty. Each URL becomes one fixed-size cell with
        // setOperateShow(false).
        cardBean.pictures?.let {
            it.forEach { url ->
                val item = PatientSendPictureItem(url)
                item.setSize(itemWidth)
                item.setOperateShow(false)
                itemList.add(item)
            }
        }
        adapter.setItems(itemList, true, true)
        holder.itemView.setOnClickListener(
            ClickProxy(
                ChatPatientDetailClickListener(
                    cardBean,
                    holder
                )
            )
        )
    }

    // Keeps the parsed card and the holder, so the context is read from the holder's item view
    // when the click happens.
    class ChatPatientDetailClickListener(
        private val bean: Card153Bean,
        private val holder: RecyclerView.ViewHolder
    ) : View.OnClickListener {

        override fun onClick(v: View?) {
            LoginRouter.openUrl(holder.itemView.context, bean.scheme)
        }
    }
}
