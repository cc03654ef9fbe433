/*
 * Binds a chat row with a patient info card parsed from JSON into a Card150Bean. The card's name,
 * gender, age and mobile fill text views. The avatar is set only when the signed-in user sent the
 * message. The whole bind runs inside a try, so an exception while parsing or binding is logged
 * and the name, age and mobile views are cleared.
 */
package chat.item

import android.annotation.SuppressLint
import androidx.recyclerview.widget.RecyclerView
import app.card.factory.FrescoUtils
import app.card.factory.GsonUtils
import app.util.ResourceUtil
import app.util.SpanUtil
import com.dubmic.basic.log.Log
import com.zendemex.base.dao.CurrentData
import com.zendemex.doctor.R
import com.zendemex.doctor.data.bean.Card150Bean
import com.zendemex.doctor.health_ui.item.HealthDataItem
import com.zendemex.doctor.im.PacketResponseBean
import com.zendemex.im.entity.ChatCommentBean
import kotlinx.android.synthetic.main.layout_chat_patient.view.*

/***
 * 就诊人信息item
 */
class ChatPatientItem(data: PacketResponseBean<ChatCommentBean>) : HealthDataItem<PacketResponseBean<ChatCommentBean>, RecyclerView.ViewHolder>(data) {

    var callback: (() -> Unit)? = null
    var enabled = true

    override fun getItemLayoutRes(): Int = R.layout.layout_chat_patient

    @SuppressLint("")
    override fun onBindData(holder: RecyclerView.ViewHolder, position: Int) {
        try {
            // This return happens inside the try and skips the catch, so a null wrapper leaves
            // every view untouched.
            val bean = mData ?: return
            val commonCard = bean.data.extBean.getCardMessage()
            val card150Bean = GsonUtils.parseBean(commonCard.singleItem, Card150Bean::class.java)

            val name = card150Bean.name ?: ""
            if (name.isNotEmpty() && name != "null") {
                holder.itemView.tv_name.text = SpanUtil.createColoredText(
                    "$name", 0, 3,
                    ResourceUtil.getColor(com.zendemex.base.R.color.color_666666)
                )
            }
            // Clearing on empty or literal "null" keeps a reused row from showing an earlier name,
            // and the mobile field follows the same pattern.
            if (name.isEmpty() || name == "null") {
                holder.itemView.tv_name.text = ""
            }
            holder.itemView.tv_gender.text = if (card150Bean.gender == 1) "" else ""
            holder.itemView.tv_age.text = card150Bean.age.toString() + ""
            val mobile = card150Bean.mobile ?: ""
            if (mobile.isNotEmpty() && mobile != "null") {
                holder.itemView.tv_mobile.text = "$mobile"
            }
            if (mobile.isEmpty() || mobile == "null") {
                holder.itemView.tv_mobile.text = ""
            }
            // There is no else branch, so for other senders the header keeps whatever image it
            // already had.
            if (bean.data.fromId == CurrentData.user().displayId) {
                FrescoUtils.setImage(
                    holder.itemView.sdv_header,
                    CurrentData.user().memberBean.avatar.s,
                    com.zendemex.base.R.color.default_image
                )
            }

        } catch (e: Exception) {
            Log.d("ChatLog", "就诊人item解析失败")
            // a reused row keeps no earlier patient's details
            holder.itemView.tv_name.text = ""
            holder.itemView.tv_age.text = ""
            holder.itemView.tv_mobile.text = ""
        }


    }


}
