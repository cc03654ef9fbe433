/*
 * Binds an image message from another user. The sender's avatar is looked up in UserCache by
 * fromId. The extension's cover images go into a multi-picture widget, and an optional remaining
 * count is shown as HTML. A tap or a long press on the pictures calls openImagePreview from
 * IImageChatDataItem with this message's data and the holder.
 */
package com.zendemex.doctor.data.item.chat

import android.annotation.SuppressLint
import android.os.Build
import android.text.Html
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.zendemex.doctor.R
import com.zendemex.doctor.im.PacketResponseBean
import app.card.factory.FrescoUtils
import com.zendemex.doctor.widget.DisplayMultiPictureWidget
import app.im.send.UserCache
import com.zendemex.im.entity.ChatCommentBean

class ChatOtherImageDataItem(data: PacketResponseBean<ChatCommentBean>) : IImageChatDataItem(data) {
    @SuppressLint("SetTextI18n")
    override fun onBindData(holder: RecyclerView.ViewHolder, position: Int) {
        mData?.data?.apply {
            // bean is null when the sender is not cached. FrescoUtils.setImage then gets a null
            // avatar together with the fallback drawable.
            val bean = UserCache.instance.get(fromId)
            holder.itemView.findViewById<SimpleDraweeView>(R.id.sdv_header).run {
                FrescoUtils.setImage(this, bean?.avatar, R.drawable.iv_kefu_avatar)
            }
            // Cleared first so that a recycled row shows no count when this message has none.
            holder.itemView.findViewById<AppCompatTextView>(R.id.tv_count).text = ""
            extBean?.run {
                // With no cover, the widget gets neither data nor listeners here, so it keeps what
                // a previous bind gave it.
                if (!extBean.cover.isNullOrEmpty()) {
                    holder.itemView.findViewById<DisplayMultiPictureWidget>(R.id.widget_multi_picture).run {
                        setDataSource(extBean.cover, extBean.size)
                        setOnClickEventListener(object : DisplayMultiPictureWidget.OnClickEventListener {
                            // The tapped index is not used. Every picture opens the preview with
                            // the same arguments.
                            override fun onClickEvent(view: View, index: Int) {
                                openImagePreview(this@apply, holder)
                            }
                        })
                        setOnClickLongEventListener(object : DisplayMultiPictureWidget.OnClickLongEventListener {
                            override fun onClickLongEvent() {
                                openImagePreview(this@apply, holder)
                            }
                        })
                    }
                }

                extBean?.leftMessageNum?.let {
                    // A literal "null" string counts as absent, and tv_count then stays empty.
                    if (it.isNullOrEmpty() || it == "null") return@let
                    // The count sits between two fixed pieces of text and is colored through a
                    // font tag, so the string must be parsed as HTML rather than set as plain
                    // text.
                    val string = "\u5269\u4f59<font color='#FF5050'>$it</font>\u6761"

                    // From API 24 the flag form of Html.fromHtml is used, because older releases
                    // only have the single-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        holder.itemView.findViewById<AppCompatTextView>(R.id.tv_count).run {
                            text = Html.fromHtml(string, Html.FROM_HTML_MODE_COMPACT)
                        }
                    } else {
                        holder.itemView.findViewById<AppCompatTextView>(R.id.tv_count).text = Html.fromHtml(string)
                    }
                }
            }
        }
    }

    override fun getItemLayoutRes(): Int = R.layout.layout_chat_other_image
}
