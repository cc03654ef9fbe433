/*
 * Shows options built from RobotChatBean items as SingleSelectView rows inside ll_parent, as a
 * single choice when selectType is 0 and a multiple choice for any other value. setData rebuilds
 * everything on each call: it hides the view for null or empty input, clears the chosen cards,
 * rewires the confirm button and creates one row per option, all starting unselected. Each row's
 * action toggles its own state and keeps tagList in step; in single-choice mode it also unselects
 * the other rows and drops their cards. The confirm button joins the chosen tags, hides the view
 * and passes the text to the callback.
 */
package com.zendemex.im.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.card.factory.ClickProxy
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.RobotChatBean
import com.zendemex.doctor.data.bean.Card130Bean
import kotlinx.android.synthetic.main.item_chat_robot_more_select_style_second.view.*

/**
 *AI问诊多选 样式2
 */
class RobotChatMoreSelectStyleSecondView : FrameLayout {
    constructor(context: Context) : this(context,null)
    constructor(context: Context, attrs:AttributeSet?) : this(context,attrs,-1)
    constructor(context: Context, attrs:AttributeSet?,defStyleAttr:Int) : super(context,attrs,defStyleAttr){
        LayoutInflater.from(context).inflate(R.layout.item_chat_robot_more_select_style_second,this)
    }

    // Cards currently chosen, in the order they were picked; created on the first setData and
    // cleared at the start of each later one.
    private var tagList:ArrayList<Card130Bean>? = null

    private var singleSelect = false

    // Rows from the latest setData, walked in single-choice mode to unselect every row but the
    // tapped one.
    private var childList = ArrayList<SingleSelectView>()

    fun setData(list:List<RobotChatBean>?,selectType:Int = 0,btnTxt:String = "我选好了",block:(String)->Unit){
        if(list.isNullOrEmpty()){
            visibility = View.GONE
            return
        }
        val data = transformRobotChatBeanToCard(list)
        if(data.isEmpty()){
            visibility = View.GONE
            return
        }
        // Posted, so the scroll to the top runs after this call has added the new rows.
        sv.post{
            sv.fullScroll(FOCUS_UP)
        }
        (tagList ?: ArrayList<Card130Bean>().also { tagList = it }).clear()
        singleSelect = selectType == 0
        // An empty button text or the literal string "null" keeps the layout's own label.
        if(btnTxt.isNotEmpty() && btnTxt != "null"){
            tv_select.text = btnTxt
        }
        tv_select.setOnClickListener(ClickProxy(View.OnClickListener {
            // With nothing chosen the press does nothing; otherwise tags "A" and "B" become "A、B",
            // and empty or "null" tags are skipped.
            if(!tagList.isNullOrEmpty()){
                val builder = StringBuilder()
                tagList!!.forEach {
                    if(!it.tag.isNullOrEmpty() && it.tag != "null"){
                        if(builder.isNotEmpty()){
                            builder.append("、")
                        }
                        builder.append(it.tag!!)
                    }
                }
                visibility = View.INVISIBLE
                block(builder.toString())
            }
        }))

        ll_parent.removeAllViews()
        childList.clear()
        data.forEach { bean ->
            val childView = SingleSelectView(context)
            childView.setContent(bean.title,singleSelect)
                .setCard(bean)
                .select(bean.select,singleSelect)
                .addAction {
                    // The new state comes from the row itself, so a second tap unselects the row,
                    // even in single-choice mode.
                    val selectStatus = !childView.getSelectStatus()
                    childView.select(selectStatus,singleSelect)
                    if(singleSelect && selectStatus){
                        childList.forEach {
                            if(it != childView){
                                it.select(false,singleSelect)
                                if(it.getCard() != null){
                                    tagList!!.remove(it.getCard()!!)
                                }
                            }
                        }
                    }
                    if(selectStatus){
                        // The contains check keeps each card in the list at most once.
                        if(!tagList!!.contains(bean)){
                            tagList!!.add(bean)
                        }
                    }else{
                        tagList!!.remove(bean)
                    }

                }
            childList.add(childView)
            ll_parent.addView(childView)
        }
        visibility = View.VISIBLE
    }

    private fun transformRobotChatBeanToCard(list:List<RobotChatBean>):List<Card130Bean>{
        val newList = ArrayList<Card130Bean>()
        list.forEach {
           newList.add(Card130Bean(it.title,it.tag,false))
        }
        return newList
    }
}
