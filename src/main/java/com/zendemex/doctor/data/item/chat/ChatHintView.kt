/*
 * Turns one chat packet into a compact hint row. It parses the packet's JSON payload into a
 * ChatCommentBean and shows the sender's nickname and avatar. The content line comes from the
 * attached card's type, or from the message type when no card is attached. The layout inflated in
 * init must exist before setData runs, because setData looks up tv_name, tv_content and sdv_header
 * inside it. Each setData call installs a listener that reports this message's sender id, business
 * id and user to the caller's block.
 */
package com.zendemex.doctor.data.item.chat

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView

import com.dubmic.basic.gson.GsonUtil
import com.dubmic.basic.log.Log
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.zendemex.doctor.R
import com.zendemex.doctor.data.bean.Card149Bean
import com.zendemex.doctor.data.bean.Card152Bean
import com.zendemex.doctor.data.bean.Card154Bean
import com.zendemex.doctor.data.bean.Card157Bean
import com.zendemex.doctor.im.PacketResponseBean
import com.zendemex.im.entity.ChatCommentBean

import app.card.factory.ClickProxy
import app.card.factory.GsonUtils
import app.config.AppConfig

class ChatHintView
/**
 * JvmOverloads generates the one-, two- and three-argument constructors, so the view can be
 * created from code or from XML; defStyleAttr defaults to -1 when omitted.
 */
@JvmOverloads
constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        // Inflating with this as root attaches the layout's views directly under this FrameLayout,
        // so the findViewById calls in setData search them.
        LayoutInflater.from(context).inflate(R.layout.layout_chat_flow, this)
    }

    // Fills the row from the packet and replaces any earlier click listener, so calling it again
    // rebinds the view to the new message.
    fun setData(
        packageBean: PacketResponseBean<JsonElement>,
        block: ((id: String, tagId: String, user: ChatCommentBean.UserBean) -> Unit)
    ) {
        // 数据解析
        val bean = GsonUtil.createGson().fromJson<ChatCommentBean>(
            packageBean.data,
            ChatCommentBean::class.java
        )

        // 设置昵称
        bean.userBean?.nickname?.also {
            // A nickname that is empty or the literal text "null" is skipped, and tv_name keeps
            // whatever text it already had.
            if (it.isNotEmpty() && it != "null")
                findViewById<AppCompatTextView>(R.id.tv_name).text = it
        }

        // 设置头像
        findViewById<SimpleDraweeView>(R.id.sdv_header).setImageURI(bean.userBean?.avatar)

        // 解析
        if (bean.extBean.cardMessage != null) {
            // When a card is attached, its cardType alone picks the content text, and the
            // messageTyp branch below is not consulted.
            when (bean.extBean.cardMessage.cardType) {
                AppConfig.StatusCodes.CODE_149 -> {
                    // Only this card type shows its parsed content verbatim, under the same empty
                    // and "null" filter as the nickname.
                    GsonUtils.instance.parseBean(
                        bean.extBean.cardMessage.singleItem,
                        Card149Bean::class.java
                    ).content?.let {
                        if (it.isNotEmpty() && it != "null")
                            findViewById<AppCompatTextView>(R.id.tv_content).text = it
                    }
                }
                AppConfig.StatusCodes.CODE_150 -> {
                    // Card types that carry no displayable text show a fixed label instead.
                    findViewById<AppCompatTextView>(R.id.tv_content).text = "病患"
                }
                AppConfig.StatusCodes.CODE_151 -> {
                    findViewById<AppCompatTextView>(R.id.tv_content).text = "图片"
                }
                AppConfig.StatusCodes.CODE_152 -> {
                    // A parse failure is caught and logged, leaving tv_content unchanged.
                    try {
                        GsonUtils.instance.parseBean(
                            bean.extBean.cardMessage.singleItem,
                            Card152Bean::class.java
                        ).takeIf {
                            // Only showType 0 or 2 passes; for example, showType 1 makes takeIf
                            // return null, so no text is set.
                            it.showType == 0 || it.showType == 2
                        }?.content?.let {
                            if (it.isNotEmpty() && it != "null")
                                findViewById<AppCompatTextView>(R.id.tv_content).text = it
                        }
                    } catch (e: Exception) {
                        // Gson serializes the exception object itself into the log line.
                        Log.d(
                            "mylog",
                            "添加提示异常" + Gson().toJson(e)
                        )
                    }
                }

                AppConfig.StatusCodes.CODE_153 -> {
                    findViewById<AppCompatTextView>(R.id.tv_content).text = "问诊单"
                }
                AppConfig.StatusCodes.CODE_154 -> {

                    try {
                        GsonUtils.instance.parseBean(
                            bean.extBean.cardMessage.singleItem,
                            Card154Bean::class.java
                        ).takeIf {
                            // The parsed card is used only for this showType check; the label
                            // shown is fixed.
                            it.showType == 0 || it.showType == 2
                        }?.let {
                            findViewById<AppCompatTextView>(R.id.tv_content).text = "处方单"
                        }
                    } catch (e: Exception) {
                        Log.d(
                            "mylog",
                            "添加处方单异常" + Gson().toJson(e)
                        )
                    }
                }
                AppConfig.StatusCodes.CODE_155 -> {
                    findViewById<AppCompatTextView>(R.id.tv_content).text = "推荐医生"
                }
                AppConfig.StatusCodes.CODE_156 -> {
                    findViewById<AppCompatTextView>(R.id.tv_content).text = "语音通话"
                }
                AppConfig.StatusCodes.CODE_157 -> {
                    try {
                        GsonUtils.instance.parseBean(
                            bean.extBean.cardMessage.singleItem,
                            Card157Bean::class.java
                        ).takeIf {
                            it.showType == 0 || it.showType == 2
                        }?.let {
                            findViewById<AppCompatTextView>(R.id.tv_content).text = "填写病历"
                        }
                    } catch (e: Exception) {
                        Log.d(
                            "mylog",
                            "填写病历异常" + Gson().toJson(e)
                        )
                    }
                }
            }
        } else
            when (bean.messageTyp.toInt()) {
                // A plain message without a card shows its ext content, filtered like the
                // nickname.
                0 -> {
                    bean.extBean?.content?.also {
                        if (it.isNotEmpty() && it != "null")
                            findViewById<AppCompatTextView>(R.id.tv_content).text = it
                    }
                }
                // Message type 1 gets a fixed label, and any other type leaves tv_content
                // untouched.
                1 -> {
                    findViewById<AppCompatTextView>(R.id.tv_content).text = "图片"
                }
                else -> {
                }
            }

        // 设置点击事件
        setOnClickListener(
            ClickProxy(
                HintClickListener(block, bean)
            )
        )

    }

    // Holds the bean from the setData call that created it, so a click reports that message even
    // after later data changes elsewhere.
    class HintClickListener(
        private val block: ((id: String, tagId: String, user: ChatCommentBean.UserBean) -> Unit),
        private val bean: ChatCommentBean
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            // The block receives fromId as id, businessId as tagId, and the user bean.
            block.invoke(
                bean.fromId,
                bean.businessId,
                bean.userBean
            )
        }
    }


}
