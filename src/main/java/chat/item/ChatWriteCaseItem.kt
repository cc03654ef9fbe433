/*
 * Binds a write-case card in the chat list and opens its link on tap. The card's singleItem JSON
 * is parsed into a Card157Bean whose title and tips fill two text views. The case container gets a
 * click listener that routes the card's scheme through LoginRouter.openUrl using the row's
 * context.
 */
package chat.item

import android.annotation.SuppressLint
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.card.factory.ClickProxy
import app.card.factory.GsonUtils
import app.login.LoginRouter
import com.zendemex.doctor.R
import com.zendemex.doctor.data.bean.Card157Bean
import com.zendemex.doctor.health_ui.item.HealthDataItem
import com.zendemex.doctor.im.PacketResponseBean
import com.zendemex.im.entity.ChatCommentBean

class ChatWriteCaseItem(data: PacketResponseBean<ChatCommentBean>) : HealthDataItem<PacketResponseBean<ChatCommentBean>, RecyclerView.ViewHolder>(data) {
    override fun getItemLayoutRes(): Int {
        return R.layout.layout_chat_write_case
    }

    @SuppressLint("SetTextI18n")
    override fun onBindData(holder: RecyclerView.ViewHolder, position: Int) {
        // Any exception while parsing or binding is swallowed, and the row is cleared so a bad
        // card shows nothing the recycled views last held.
        try {
            mData?.let { mData ->
                mData.data?.let { bean ->
                    val cardBean = bean.extBean.cardMessage
                    // A missing card or a null parse result throws here, which falls to the catch
                    // block below.
                    val card = GsonUtils.parseBean(cardBean.singleItem, Card157Bean::class.java)!!
                    val caseString = card.title

                    // The two checks are exact opposites, so the title view receives either the
                    // title or an empty string, with the literal "null" treated as empty.
                    if (!caseString.isNullOrEmpty()&&"null"!=caseString) {
                        holder.itemView.findViewById<TextView>(R.id.tv_write_case).text = caseString
                    }
                    if (caseString.isNullOrEmpty()||"null"==caseString) {
                        holder.itemView.findViewById<TextView>(R.id.tv_write_case).text = ""
                    }
                    val caseTips = card.tips
                    // Tips follow the same rule as the title, e.g. tips of "null" show as blank.
                    if (!caseTips.isNullOrEmpty()&&"null"!=caseTips) {
                        holder.itemView.findViewById<TextView>(R.id.tv_tip).text = caseTips
                    }
                    if (caseTips.isNullOrEmpty()||"null"==caseTips) {
                        holder.itemView.findViewById<TextView>(R.id.tv_tip).text = ""
                    }
                    // Rebinding replaces the listener, so a recycled row opens the scheme of its
                    // current card.
                    holder.itemView.findViewById<LinearLayout>(R.id.fl_case)
                            .setOnClickListener(ClickProxy(WriteCaseClickListener(card, holder)))
                }
            }
        } catch (ignored: Exception) {
            holder.itemView.findViewById<TextView>(R.id.tv_write_case).text = ""
            holder.itemView.findViewById<TextView>(R.id.tv_tip).text = ""
            holder.itemView.findViewById<LinearLayout>(R.id.fl_case).setOnClickListener(null)
        }
    }

    /**
     * Keeps the holder only to reach a context for openUrl when clicked.
     */
    class WriteCaseClickListener(private val card: Card157Bean, private val holder: RecyclerView.ViewHolder) : View.OnClickListener {
        override fun onClick(v: View) {
            LoginRouter.openUrl(holder.itemView.context, card.scheme)
        }
    }
}
