/*
 * Reason card with three tabs over one shared content text. setData writes up to three bean titles
 * into the tabs and the first bean's tag into the content. It then wires each tab so that a tap
 * swaps the ll_top background, shows that bean's tag, and turns the tapped tab black and the other
 * two white. A tap on the card itself passes the whole list to the caller's block.
 */
package com.zendemex.doctor.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.RobotChatBean

/**
 * 聊天机器人原因卡片
 */
class ChatRobotReasonItemView(context: Context) : AbsLinearLayout(context) {

    fun setData(
        data: List<RobotChatBean>?,
        block:(data:List<RobotChatBean>) -> Unit
    ): ChatRobotReasonItemView {
        // Null or empty data returns before any listener is set, so the card and tabs stay
        // unclickable.
        data ?: return this
        if (data.isEmpty()) return this
        // index picks the tab for each bean in order; beans past the third are ignored, and a tab
        // with no bean keeps the text from the layout.
        var index = 0
        data.forEach { bean ->
                when (index ++) {
                    0 -> {
                        // 第一个条件分支
                        if(!bean.title.isNullOrEmpty() && bean.title != "null"){
                            val tvFirst = findViewById<AppCompatTextView>(R.id.tv_reason_f)
                            tvFirst.text = bean.title
                        }
                        // Only the first bean's tag fills the content at setup, matching the first
                        // tab being the one shown.
                        if(!bean.tag.isNullOrEmpty() && bean.tag != "null"){
                            val tvContent = findViewById<AppCompatTextView>(R.id.tv_content)
                            tvContent.text = bean.tag
                        }
                    }
                    1 -> {
                        // 第二个条件分支
                        if(!bean.title.isNullOrEmpty() && bean.title != "null"){
                            val tvSecond = findViewById<AppCompatTextView>(R.id.tv_reason_s)
                            tvSecond.text = bean.title
                        }
                    }
                    2 -> {
                        // 第三个条件分支
                        if(!bean.title.isNullOrEmpty() && bean.title != "null"){
                            val tvThird = findViewById<AppCompatTextView>(R.id.tv_reason_t)
                            tvThird.text = bean.title
                        }
                    }
                }
        }

        // data[0] needs no size check here, because an empty list has already returned above.
        findViewById<AppCompatTextView>(R.id.tv_reason_f).setOnClickListener {
            val llTop = findViewById<LinearLayout>(R.id.ll_top)
            llTop.setBackgroundResource(R.drawable.chat_robot_card_top_background_f)
            if(!data[0].tag.isNullOrEmpty() && data[0].tag != "null"){
                val tvContent = findViewById<AppCompatTextView>(R.id.tv_content)
                tvContent.text = data[0].tag
            }
            val tvSecond = findViewById<AppCompatTextView>(R.id.tv_reason_s)
            // Only text colors mark the selection here; each tab sets all three, so the result
            // never depends on which tab was tapped before.
            tvSecond.setTextColor(ResourcesCompat.getColor(context.resources,R.color.white,null))
            val tvThird = findViewById<AppCompatTextView>(R.id.tv_reason_t)
            tvThird.setTextColor(ResourcesCompat.getColor(context.resources,R.color.white,null))
            val tvFirst = findViewById<AppCompatTextView>(R.id.tv_reason_f)
            tvFirst.setTextColor(ResourcesCompat.getColor(context.resources,R.color.black,null))
        }

        findViewById<AppCompatTextView>(R.id.tv_reason_s).setOnClickListener {
            val llTop = findViewById<LinearLayout>(R.id.ll_top)
            llTop.setBackgroundResource(R.drawable.chat_robot_card_top_background_s)
            // The size check stops a one-bean list from indexing past its end; in that case the
            // content keeps the tag already shown.
            if(data.size >= 2 && !data[1].tag.isNullOrEmpty() && data[1].tag != "null"){
                val tvContent = findViewById<AppCompatTextView>(R.id.tv_content)
                tvContent.text = data[1].tag
            }
            val tvFirst = findViewById<AppCompatTextView>(R.id.tv_reason_f)
            tvFirst.setTextColor(ResourcesCompat.getColor(context.resources,R.color.white,null))
            val tvThird = findViewById<AppCompatTextView>(R.id.tv_reason_t)
            tvThird.setTextColor(ResourcesCompat.getColor(context.resources,R.color.white,null))
            val tvSecond = findViewById<AppCompatTextView>(R.id.tv_reason_s)
            tvSecond.setTextColor(ResourcesCompat.getColor(context.resources,R.color.black,null))
        }

        findViewById<AppCompatTextView>(R.id.tv_reason_t).setOnClickListener {
            val llTop = findViewById<LinearLayout>(R.id.ll_top)
            llTop.setBackgroundResource(R.drawable.chat_robot_card_top_background_t)
            // Same guard for the third tab: with fewer than three beans the content text is left
            // unchanged.
            if(data.size >= 3 && !data[2].tag.isNullOrEmpty() && data[2].tag != "null"){
                val tvContent = findViewById<AppCompatTextView>(R.id.tv_content)
                tvContent.text = data[2].tag
            }
            val tvFirst = findViewById<AppCompatTextView>(R.id.tv_reason_f)
            tvFirst.setTextColor(ResourcesCompat.getColor(context.resources,R.color.white,null))
            val tvSecond = findViewById<AppCompatTextView>(R.id.tv_reason_s)
            tvSecond.setTextColor(ResourcesCompat.getColor(context.resources,R.color.white,null))
            val tvThird = findViewById<AppCompatTextView>(R.id.tv_reason_t)
            tvThird.setTextColor(ResourcesCompat.getColor(context.resources,R.color.black,null))
        }

        // The caller gets the same list that was passed in, not only the selected bean.
        findViewById<LinearLayout>(R.id.item_view).setOnClickListener (BlockClickListener(block,data))

        return this
    }

    override fun getLayout(inflater: LayoutInflater?): View {
        // A null inflater makes the !! throw; the layout is inflated without attaching.
        return inflater?.inflate(R.layout.item_chat_robot_card, this, false)!!
    }

    override fun initView(view: View?) { }
}
