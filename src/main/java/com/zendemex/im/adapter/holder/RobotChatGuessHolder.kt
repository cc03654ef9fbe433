/*
 * Builds a vertical list of tappable suggestion rows from the first card in the list and clears
 * the container before rebuilding it. bindData re-parses that card's item into a list of
 * RobotChatBean through GsonUtils. buildView then inflates one text row with a divider for each
 * bean. Tapping a row's text hands that bean's tag to the caller's block. The holder's itemView
 * must be a LinearLayout.
 */
package com.zendemex.im.adapter.holder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import app.card.factory.GsonUtils
import com.zendemex.base.util.StringUtil
import com.dubmic.basic.log.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.RobotChatBean

class RobotChatGuessHolder(val context: Context, itemView: View) :
    BaseChatHolder(itemView) {

    private val inflater: LayoutInflater = LayoutInflater.from(context)


    fun bindData(cardList: List<CommonCardBean<List<RobotChatBean>>>?, block: (String) -> Unit) {
        // The cast throws if the holder was created with any other root view type.
        val linearLayout = itemView as LinearLayout
        if (cardList == null || cardList.isEmpty()) {
            Log.d("mylog", "cardType 115 集合为空")
        } else {
            Log.d("mylog", "bind  cardType 115 --" + Gson().toJson(cardList))
            // Only the first card is rendered; any further cards in the list are ignored.
            val bean: CommonCardBean<List<RobotChatBean>> = cardList[0]
            // The TypeToken carries the full generic type, so GsonUtils can rebuild the element
            // type; the result is cast to a nullable list.
            val type = object : TypeToken<List<RobotChatBean>>() {}.type
            val itemList = GsonUtils.parseWithType(bean.item, type) as List<RobotChatBean>?
            buildView(itemList, linearLayout, block)
        }
    }

    private fun buildView(list: List<RobotChatBean>?, linearLayout: LinearLayout, block: (String) -> Unit) {
        // A null or empty list returns before removeAllViews, so rows from an earlier binding stay
        // on screen.
        if (list.isNullOrEmpty()) return
        // Clearing first keeps a rebound holder from stacking new rows under the old ones.
        linearLayout.removeAllViews()
        list.forEachIndexed { index, bean ->
            val view = inflater.inflate(R.layout.item_chat_robot_guess_text, null)
            val textView: AppCompatTextView = view.findViewById(com.zendemex.base.R.id.tv_content)
            val lineView: View = view.findViewById(R.id.v_line)
            val title = bean.title
            // A literal "null" string counts as missing; such a row keeps the layout's default
            // text and has no click listener.
            if (!title.isNullOrEmpty() && title != "null") {
                // Display text goes through StringUtil.truncate with a limit of 20.
                textView.text = StringUtil.truncate(title, 20)
                textView.setOnClickListener(GuessItemClickListener(textView, bean, this, block, list, linearLayout))
            }
            // Only the last row hides its divider, using INVISIBLE so it keeps its space; with
            // three beans, rows 0 and 1 show the line and row 2 does not.
            if (index == list.size - 1) {
                lineView.visibility = View.INVISIBLE
            } else {
                lineView.visibility = View.VISIBLE
            }
            linearLayout.addView(view)
        }
    }


    /**
     * 点击事件
     */
    private class GuessItemClickListener(
        private val textView: AppCompatTextView,
        private val bean: RobotChatBean,
        private val holder: RobotChatGuessHolder,
        private val block: (String) -> Unit,
        private val list: List<RobotChatBean>?,
        private val linearLayout: LinearLayout
    ) :
        View.OnClickListener {
        /**
         * Only the tag reaches the callback, and a tap on a bean whose tag is empty or "null" does
         * nothing.
         */
        override fun onClick(v: View?) {
            val tag = bean.tag
            if (!tag.isNullOrEmpty() && tag != "null") {
                block(tag)
            }
        }
    }


}
