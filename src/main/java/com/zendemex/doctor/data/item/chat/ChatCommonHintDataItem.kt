/*
 * Renders a card-type 152 hint message as text in which chosen phrases become tappable links. The
 * card JSON is parsed into Card152Bean. content is the full text, and each schemeContent entry
 * pairs a phrase in content (key) with a URL (value) that LoginRouter opens on tap. Any exception
 * during binding is caught, and the row then keeps whatever it showed before.
 */
package com.zendemex.doctor.data.item.chat

import android.annotation.SuppressLint
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.zendemex.doctor.R
import app.util.ResourceUtil
import com.zendemex.doctor.data.bean.Card152Bean
import com.zendemex.doctor.health_ui.item.HealthDataItem
import com.zendemex.doctor.im.PacketResponseBean
import app.login.LoginRouter
import app.card.factory.GsonUtils
import com.zendemex.im.entity.ChatCommentBean

class ChatCommonHintDataItem(data: PacketResponseBean<ChatCommentBean>) :
        HealthDataItem<PacketResponseBean<ChatCommentBean>, RecyclerView.ViewHolder>(data) {
    @SuppressLint("SetTextI18n")
    override fun onBindData(holder: RecyclerView.ViewHolder, position: Int) {
        try {
            mData?.let { packetResponseBean ->
                packetResponseBean.data.extBean?.let { imDataExtBean ->
                    val cardMessage = imDataExtBean.cardMessage
                    GsonUtils.parseBean(cardMessage.singleItem, Card152Bean::class.java)?.run {

                        // Returning here clears tv_content first, so a reused view does not keep
                        // its old text.
                        if (content.isNullOrEmpty() || content == "null") {
                            holder.itemView.findViewById<AppCompatTextView>(R.id.tv_content).text = ""
                            return
                        }
                        // Spans go onto a SpannableString built from content. Each entry's span
                        // covers the first occurrence of its key: key "here" in "Tap here now"
                        // gives start 4 and end 8.
                        val spanString = SpannableString(content)
                        schemeContent?.onEach {
                            spanString.setSpan(object: ClickableSpan(){
                                // Opens the value of the entry this span was built for, using the
                                // row's context.
                                override fun onClick(widget: View) {
                                    LoginRouter.openUrl(holder.itemView.context,it.value)
                                }

                                // Draws the link in color_654EA3 with no underline instead of the
                                // default link style.
                                override fun updateDrawState(ds: TextPaint) {
                                    ds.color = ResourceUtil.getColor(com.zendemex.base.R.color.color_654EA3)
                                    ds.isUnderlineText = false
                                }

                            }, content.indexOf(it.key), content.indexOf(it.key) + it.key.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                        // LinkMovementMethod is what makes a ClickableSpan respond to taps.
                        // Without it, the spans would only change how the text is drawn.
                        holder.itemView.findViewById<AppCompatTextView>(R.id.tv_content).movementMethod = LinkMovementMethod.getInstance()
                        holder.itemView.findViewById<AppCompatTextView>(R.id.tv_content).text = spanString

                    }
                }

            }
        } catch (e: Exception) {

        }
    }

    override fun getItemLayoutRes(): Int = R.layout.layout_chat_common_hint
}
