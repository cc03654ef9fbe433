/*
 * Binds one list card by parsing the card's item payload as a list of ChattalkItemBean, showing
 * only its first entry and hiding the whole row when that list is null or empty. bindData fills
 * the avatar, title, listener count, up to three area tags, price and duration. It then wires two
 * click paths: the consult button opens a chat, or the login flow when signed out, and the row
 * itself opens the entry's scheme. Any exception during binding is caught and logged, so the row
 * keeps whatever it had reached.
 */
package com.zendemex.doctor.ui.common.holder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.reflect.TypeToken
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.base.dao.CurrentData
import com.zendemex.base.view.ImageButton
import com.zendemex.base.view.flowlayout.FlowLayout
import com.zendemex.base.view.flowlayout.TagFlowLayout
import com.zendemex.doctor.bean.ChattalkItemBean
import com.zendemex.doctor.bean.CoversBean
import com.zendemex.doctor.health_ui.R
import com.zendemex.im.entity.ChatCommentBean
import com.zendemex.im.ui.ChatActivity

import app.consult.prefs.AuthChecker
import app.consult.prefs.ListenNumFormatter
import app.consult.prefs.LogUtil
import app.card.factory.ClickProxy
import app.card.factory.FrescoUtils
import app.card.factory.GsonUtils
import app.card.factory.SchemeRouter
import app.card.factory.toStringPrice
import app.login.LoginRouter
import com.zendemex.base.view.flowlayout.TagAdapter as TagFlowAdapter

class ChatTalkListViewHolder(itemView: View, context: Context) : IRecycleViewHolder(itemView, context) {
    val context = context

    /**
     * Views are looked up once when the holder is built; the !! makes a layout that lacks any of
     * these ids fail at construction rather than during binding.
     */
    private val headImage: SimpleDraweeView = itemView.findViewById<SimpleDraweeView>(R.id.iv_img)!!
    private val titleView: AppCompatTextView = itemView.findViewById<AppCompatTextView>(R.id.tv_title)!!

    // 咨询按钮
    private val toChatView: ImageButton = itemView.findViewById<ImageButton>(R.id.iv_going)!!

    // 倾听人数
    private val tvNumberView: AppCompatTextView = itemView.findViewById<AppCompatTextView>(R.id.tv_number)!!
    private val flowTagLayout: TagFlowLayout = itemView.findViewById<TagFlowLayout>(R.id.flow_center_tag)!!

    // 价格
    private val priceView: AppCompatTextView = itemView.findViewById<AppCompatTextView>(R.id.tv_money)!!

    // 时长
    private val timeView: AppCompatTextView = itemView.findViewById<AppCompatTextView>(R.id.tv_duration_unit)!!

    override fun bindData(cardBean: CommonCardBean<Any>, pos: Int) {
        try {
            val type = object : TypeToken<List<ChattalkItemBean>>() {}.type
            // The row is set back to VISIBLE on every non-empty bind because a recycled holder may
            // have been hidden by an earlier empty card.
            val beans: List<ChattalkItemBean>? = GsonUtils.parseWithType(cardBean.item, type) as List<ChattalkItemBean>?
            if (beans != null && beans.isNotEmpty()) {
                itemView.visibility = View.VISIBLE
            } else {
                itemView.visibility = View.GONE
                return
            }
            // Only the first entry is displayed; any further entries are ignored.
            val bean = beans[0]

            // 图片
            headImage.controller = null
            // The controller is cleared just above so a recycled row without covers does not keep
            // the previous card's image; the first cover is loaded resized to 50 by 50.
            bean.covers?.let {
                if (bean.covers!!.isNotEmpty()) {
                    headImage.controller = FrescoUtils.loadResizeImage(context, (bean.covers!!.elementAt(0) as CoversBean).image, 50, 50)
                }
            }
            // 标题
            titleView.text = ""
            // The title is blanked just above for the same recycling reason, and the literal text
            // "null" is treated like a missing title.
            bean.title?.let {
                if (bean.title.isNotEmpty() && bean.title != "null") {
                    titleView.text = bean.title
                }
            }
            // 咨询按钮
            toChatView.setOnClickListener {
                // Login is checked when the button is clicked, not when the row is bound, so a
                // user who signs in after binding takes the chat path.
                if (CurrentData.getInstance().isLogin()) {
                    // The chat peer uses the entry's userId and title; its avatar comes from the
                    // first cover's images.s and falls back to an empty string when covers or that
                    // field is missing.
                    val doctor = ChatCommentBean.UserBean(bean.userId.toString(), bean.title, bean.covers?.firstOrNull()?.images?.s ?: "")
                    // Status 0 passes 3 as the second argument, status 1 passes 0 plus a trailing
                    // true, and status 2 passes 0; any other status makes the click do nothing.
                    when (bean.talkStatus) {
                        0 -> ChatActivity.start(mContext, 3, doctor.user_id, doctor)
                        1 -> ChatActivity.start(mContext, 0, doctor.user_id, doctor, true)
                        2 -> {
                            ChatActivity.start(mContext, 0, doctor.user_id, doctor)
                        }
                    }
                } else {
                    LoginRouter.dispatchLogin(mContext)
                }
            }
            // 倾听人数
            tvNumberView.text = "倾听人数：" + ListenNumFormatter.format(bean.listenNum)
            // At most three tags are shown: slice(0..2) takes indices 0 to 2, so five areas show
            // the first three. With no areas the layout becomes INVISIBLE, which keeps its space
            // in the row.
            if (!bean.areas.isNullOrEmpty()) {
                flowTagLayout.visibility = View.VISIBLE
                val resultList = if (bean.areas.size >= 3) {
                    bean.areas.slice(0..2)
                } else {
                    bean.areas
                }
                flowTagLayout.adapter = object : TagFlowAdapter<String>(resultList) {
                    override fun getView(parent: FlowLayout, position: Int, string: String): View {
                        // Each tag inflates its own view with a null parent, so layout params on
                        // the XML root are not applied; the text is the area string itself.
                        val view = LayoutInflater.from(this@ChatTalkListViewHolder.mContext).inflate(R.layout.item_tag_text_r15, null, false)
                        val textView = view.findViewById<TextView>(R.id.tv_text)
                        textView.text = string
                        return view
                    }
                }
            } else {
                flowTagLayout.visibility = View.INVISIBLE
            }

            // 价格
            AuthChecker.setPriceFont(context, priceView)
            // The duration on the next line is in milliseconds and uses integer division, so
            // 1,800,000 shows as 30 and anything under 60,000 shows as 0.
            priceView.text = "" + "¥ " + toStringPrice(bean.price)
            // 时长
            timeView.text = "/" + bean.duration / 60000 + "分钟"

            // The row click goes through ClickProxy and opens the entry's scheme only when it is
            // non-empty and not the text "null".
            itemView.setOnClickListener(ClickProxy(View.OnClickListener {
                // scheme跳转
                bean.scheme?.let {
                    if (bean.scheme.isNotEmpty() && bean.scheme != "null") {
                        SchemeRouter.getInstance().open(context, bean.scheme)
                    }
                }
            }))

        } catch (e: Exception) {
            // Errors are only logged; views already updated keep their new values and the rest
            // keep what they showed before.
            LogUtil.e("mylog", "cardType 121 解析失败 $e")
        }
    }

}
