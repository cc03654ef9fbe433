/*
 * Turns the first card of a chat message into a vertical list of recommendation rows. The card's
 * item is parsed by Gson into Card133Bean entries, and each entry becomes a
 * RobotRecommendSingleView added to the container. A tap on a row passes that row's bean to the
 * caller's block. Empty input or a parse failure hides the whole item.
 */
package com.zendemex.im.adapter.holder

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import app.consult.prefs.LogUtil
import app.card.factory.GsonUtils
import com.dubmic.basic.log.Log
import com.google.gson.reflect.TypeToken
import com.zendemex.base.R
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.doctor.data.bean.Card133Bean
import com.zendemex.im.view.RobotRecommendSingleView

// 133号卡片  查看更多
class RobotChatRecommendMoreHolder(val context: Context, itemView: View) : BaseChatHolder(itemView) {
    private val containerView = itemView.findViewById<LinearLayout>(R.id.ll_container)!!
    fun bindData(cardList: List<CommonCardBean<Any>>?, block: (Card133Bean) -> Unit) {
        // Null or empty lists hide the item and leave the container untouched.
        if (cardList.isNullOrEmpty()) {
            Log.d("robotEvent", "cardType 133 集合为空")
            itemView.visibility = View.GONE
            return
        }
        itemView.visibility = View.VISIBLE
        try {
            val commonCardBean = cardList[0]
            val type = object : TypeToken<List<Card133Bean>>(){}.type
            // Only the first card's item is read; an item that does not parse into this list shape
            // throws into the catch below, which also removes any rows already added.
            with(GsonUtils.parseWithType(commonCardBean.item, type) as List<Card133Bean>) {
                containerView.removeAllViews()
                // Only the last row gets true as its second argument; with three beans, only index
                // 2 does.
                this.forEachIndexed { index, card133Bean ->
                    containerView.addView(RobotRecommendSingleView(context).setData(card133Bean, index == this.size - 1, { block.invoke(card133Bean) }))
                }
            }
        }catch (e: Throwable){
            LogUtil.e("robotEvent", "card133 解析失败")
            containerView.removeAllViews()
            itemView.visibility = View.GONE
        }
    }


}
