/*
 * Binds a chat row from the first card of a list. That card's item is parsed with Gson into
 * Card146Bean objects, and only the first bean drives what is shown. Its covers always go to the
 * background, and its recommendType decides whether the title, introduce text and header image
 * appear. The same first bean is passed to the caller's block when the row is tapped. An empty
 * list hides the row, while a parse failure leaves the row visible with whatever it showed before.
 */
package com.zendemex.im.adapter.holder

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import app.consult.prefs.LogUtil
import app.card.factory.ClickProxy
import app.card.factory.FrescoUtils
import app.card.factory.GsonUtils
import com.dubmic.basic.log.Log
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.reflect.TypeToken
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.doctor.R
import com.zendemex.doctor.data.bean.Card146Bean

class RobotChatColumnHolder(val context: Context, itemView: View) :
    BaseChatHolder(itemView) {

    private val bgView: SimpleDraweeView = itemView.findViewById<SimpleDraweeView>(R.id.sdv_bg)!!
    private val headerView: SimpleDraweeView = itemView.findViewById<SimpleDraweeView>(R.id.sdv_header)!!
    private val contentView: LinearLayout = itemView.findViewById<LinearLayout>(R.id.ll_content)!!
    private val titleView: AppCompatTextView = itemView.findViewById<AppCompatTextView>(R.id.tv_title)!!
    private val introduceView: AppCompatTextView = itemView.findViewById<AppCompatTextView>(R.id.tv_introduce)!!

    fun bindData(cardList: List<CommonCardBean<Any>>?, block: (Card146Bean) -> Unit) {
        // An empty list has to hide the row explicitly; the VISIBLE calls further down show it
        // again on the next bind that has data.
        if (cardList.isNullOrEmpty()) {
            Log.d("robotEvent", "cardType 146 集合为空")
            this.itemView.visibility = View.GONE
            return
        }
        this.itemView.visibility = View.VISIBLE
        try {
            val item = cardList[0].item
            // The TypeToken keeps the List<Card146Bean> element type at runtime, so the parse can
            // target Card146Bean despite erasure; the nullable cast lets a null parse result fall
            // into the empty check.
            val listType = object : TypeToken<List<Card146Bean>>() {}.type
            val beans = GsonUtils.parseWithType(item, listType) as List<Card146Bean>?
            if (beans.isNullOrEmpty()) {
                Log.d("robotEvent", "cardType 146 集合为空")
                this.itemView.visibility = View.GONE
                return
            }
            itemView.visibility = View.VISIBLE
            FrescoUtils.setImage(bgView, beans[0].covers, R.color.default_image)
            // Case choice by recommendType: 1 or 150 hides and clears the content and header; 2 or
            // 3 shows the text and the header; any other value below 100, such as 0 or 5, shows
            // the text but hides the header.
            if (beans[0].recommendType < 100) {
                if (beans[0].recommendType == 1) {
                    contentView.visibility = View.GONE
                    headerView.visibility = View.GONE
                    headerView.setActualImageResource(R.color.default_image)
                    titleView.text = ""
                    introduceView.text = ""
                } else {
                    contentView.visibility = View.VISIBLE
                    headerView.visibility = View.VISIBLE
                    //title
                    val city = beans[0].title
                    // Text views keep their text between binds, so a null or empty title, or the
                    // literal string "null", is written as empty instead of keeping the previous
                    // row's text.
                    if (city.isNullOrEmpty() || city == "null") {
                    } else {
                        titleView.text = city
                    }
                    if (city.isNullOrEmpty() || city == "null") {
                        titleView.text = ""
                    }
                    //introduce
                    val introduce = beans[0].introduce
                    if (introduce.isNullOrEmpty() || introduce == "null") {
                    } else {
                        introduceView.text = introduce
                    }
                    if (introduce.isNullOrEmpty() || introduce == "null") {
                        introduceView.text = ""
                    }
                    //header
                    if (beans[0].recommendType == 2 || beans[0].recommendType == 3) {
                        headerView.visibility = View.VISIBLE

                        val coverUrl = beans[0].headerUrl
                        if (coverUrl.isNullOrEmpty() || coverUrl == "null") {
                        } else {
                            headerView.setImageURI(
                                FrescoUtils.createWebpUrl(
                                    coverUrl
                                )
                            )
                        }
                        if (coverUrl.isNullOrEmpty() || coverUrl == "null") {
                            headerView.setActualImageResource(R.color.default_image)
                        }
                    } else {
                        headerView.setActualImageResource(R.color.default_image)
                        headerView.visibility = View.GONE
                    }

                }
            } else {
                contentView.visibility = View.GONE
                headerView.visibility = View.GONE
                headerView.setActualImageResource(R.color.default_image)
                titleView.text = ""
                introduceView.text = ""
            }
            // The listener captures this bind's beans, so a later bind replaces it and a tap
            // always reports the first bean of the current data.
            itemView.setOnClickListener(
                ClickProxy(
                    RobotChatColumnClickListener(
                        block, beans
                    )
                )
            )


        } catch (e: Throwable) {
            // Any failure after the row was made visible is only logged, so views set earlier in
            // this bind keep their new state and the rest keep their old one.
            LogUtil.e("robotEvent", "card146 解析失败")
        }

    }


    /**
     * Forwards only the first element of the list; bindData attaches it only after the empty
     * check, so index 0 exists.
     */
    class RobotChatColumnClickListener(
        private val block: (Card146Bean) -> Unit,
        private val list: List<Card146Bean>,
    ) : View.OnClickListener {

        override fun onClick(v: View?) {
            block.invoke(list[0])
        }

    }

}
