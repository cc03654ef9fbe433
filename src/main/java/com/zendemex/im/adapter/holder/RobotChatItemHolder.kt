/*
 * Binds a robot chat card taken from the first element of the card list. The backInfo title fills
 * a text view, and its taps reach the inherited listener only when buttonClick was true at bind
 * time. The first item's first cover URL loads into a SimpleDraweeView. Taps on that image open
 * the item's scheme through SchemeRouter, wrapped in ClickProxy.
 */
package com.zendemex.im.adapter.holder

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.card.factory.ClickProxy
import app.card.factory.SchemeRouter
import com.dubmic.basic.log.Log
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.Gson
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.RobotChatBean

class RobotChatItemHolder(val context: Context, itemView: View) : BaseChatHolder(itemView) {

    /**
     * The views are looked up once per holder, and !! makes construction fail if the layout lacks
     * either id.
     */
    val imageView: SimpleDraweeView = itemView.findViewById<SimpleDraweeView>(R.id.sv_test)!!
    val textView:AppCompatTextView = itemView.findViewById<AppCompatTextView>(R.id.tv_robot_no)!!


    fun bindData(cardList: List<CommonCardBean<List<RobotChatBean>>>?, buttonClick:Boolean) {
        if (cardList == null || cardList.isEmpty()) {
            Log.d("mylog", "cardType 111 集合为空")
        } else {
            Log.d("mylog", "bind  cardType 111 -- click is  "+buttonClick+"  ------" + Gson().toJson(cardList))
            val bean: CommonCardBean<List<RobotChatBean>> = cardList[0]
            // When backInfo is absent or its title is blank or "null", the text view and its
            // listener are left as they were.
            bean.backInfo?.let {
                if (!it.title.isNullOrEmpty()&&it.title!="null"){
                    textView.text = it.title
                    textView.setOnClickListener {
                        // Position 0 is always reported, and buttonClick is captured in the lambda
                        // when bindData runs.
                        if (buttonClick)listener.onItemClick(0, this, textView)
                    }
                }
            }
            // Any exception while reading the item is logged and swallowed, so whatever was
            // already bound stays.
            try {
                bean.item?.let { item->
                    if (item.isNotEmpty()){
                        // Only the first item is shown, even if the card holds several.
                        item[0].let { chatBean ->
                            chatBean.cover?.let { coverList->
                                coverList.forEachIndexed { index, s ->
                                    if (index == 0){
                                        // Only the cover at index 0 is loaded; the loop skips
                                        // every later URL.
                                        imageView.setImageURI(s)
                                    }
                                }
                            }
                            // The click handler is set even when there is no cover.
                            imageView.setOnClickListener(ClickProxy(View.OnClickListener {
                               val scheme = chatBean.scheme
                               // The scheme is checked when the image is tapped, and empty or
                               // "null" values open nothing.
                               if (!scheme.isNullOrEmpty() && scheme != "null") {
                                    SchemeRouter.getInstance().open(
                                        context, scheme
                                    )
                                }
                            }))
                        }
                    }
                }
            }catch (e:Exception){
                Log.d("mylog", "cardType 111 解析失败")
            }


        }
    }


}
