/*
 * Binds a card-type 400 chat message. The packet's extension card message is parsed from JSON into
 * Card400Bean, and that bean's title, type and scheme drive the view. Type 1 gets one icon,
 * background and orange text, and every other type gets the other set with blue text. A tap passes
 * type and scheme to itemAction. Any exception during binding is caught, and the row then keeps
 * whatever it showed before.
 */
package com.zendemex.doctor.data.item.chat

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.zendemex.doctor.R
import app.util.ResourceUtil
import com.zendemex.doctor.data.bean.Card400Bean
import com.zendemex.doctor.health_ui.item.HealthDataItem
import com.zendemex.doctor.im.PacketResponseBean
import app.card.factory.ClickProxy
import app.card.factory.GsonUtils
import com.zendemex.im.entity.ChatCommentBean

/**
 * 添加处方聊天
 */
class ChatAddPrescriptionDataItem(data: PacketResponseBean<ChatCommentBean>) : //cardId:400  添加处方
    HealthDataItem<PacketResponseBean<ChatCommentBean>, RecyclerView.ViewHolder>(data) {
    /**
     * Receives the parsed card type and scheme on a tap. It is read when the click happens, so it
     * can be set any time before then; if it is null, the tap does nothing.
     */
    var itemAction: ((type: Int, scheme: String?) -> Unit)? = null

    @SuppressLint("SetTextI18n")
    override fun onBindData(holder: RecyclerView.ViewHolder, position: Int) {
        try {
            mData?.let { packetResponseBean ->
                packetResponseBean.data.extBean?.let { imDataExtBean ->
                    val cardMessage = imDataExtBean.cardMessage
                    GsonUtils.parseBean(cardMessage.singleItem, Card400Bean::class.java)?.run {

                        // The literal string "null" counts as a missing title, as an empty one
                        // does. In that case the text is cleared below, so a recycled view does
                        // not keep another message's title.
                        if (!title.isNullOrEmpty() && title != "null") {
                            holder.itemView.findViewById<AppCompatTextView>(R.id.tv_add_prescription).text = title

                        }
                        if (title.isNullOrEmpty() || title == "null") {
                            holder.itemView.findViewById<AppCompatTextView>(R.id.tv_add_prescription).text = ""
                        }

                        // Only a type of exactly 1 picks this look. A value of 0 or 2, or a
                        // missing type, falls to the else branch.
                        if (type == 1) {
                            holder.itemView.findViewById<AppCompatImageView>(R.id.iv_icon).setImageResource(R.drawable.doctor_add_case_ic)
                            holder.itemView.findViewById<LinearLayout>(R.id.fl_add_prescription).background =
                                    ResourceUtil.getDrawable(R.drawable.shape_f0e0d6_fff9f4_r8)

                            holder.itemView.findViewById<AppCompatTextView>(R.id.tv_add_prescription)
                                    .setTextColor(Color.parseColor("#FF8641"))


                        } else {
                            holder.itemView.findViewById<AppCompatImageView>(R.id.iv_icon).setImageResource(R.drawable.doctor_add_prescription_ic)
                            holder.itemView.findViewById<LinearLayout>(R.id.fl_add_prescription).background =
                                    ResourceUtil.getDrawable(R.drawable.shape_e5e8ee_f0f7ff_r8)

                            holder.itemView.findViewById<AppCompatTextView>(R.id.tv_add_prescription)
                                    .setTextColor(Color.parseColor("#3A89F5"))


                        }
                        // The listener is replaced on every bind. type and scheme come from this
                        // bind's parsed bean, so a recycled view reports the message it now shows.
                        // ClickProxy wraps the listener before it is set.
                        holder.itemView.findViewById<LinearLayout>(R.id.fl_add_prescription)
                                .setOnClickListener(ClickProxy(View.OnClickListener {

                                    itemAction?.invoke(type, scheme)
                                }))


                    }
                }

            }
        } catch (e: Exception) {

        }

    }

    override fun getItemLayoutRes() = R.layout.layout_chat_add_prescription
}
