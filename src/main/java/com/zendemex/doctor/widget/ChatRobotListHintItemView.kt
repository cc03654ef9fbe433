/*
 * Search-hint list row that inflates its own layout, toggles a bottom divider and shows a title
 * with the search keyword tinted. Both setters return the row, so they can be chained right after
 * construction.
 */
package com.zendemex.doctor.widget

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import com.zendemex.doctor.R
import java.util.regex.Pattern

/**
 * 搜索提示列表元素，标题中高亮关键词
 */
class ChatRobotListHintItemView(context: Context): AbsLinearLayout(context){

     override fun getLayout(inflater: LayoutInflater?): View {
        return inflater?.inflate(R.layout.item_chat_robot_list_search_item,this,false)!!
    }

    override fun initView(view: View?) { }

    fun showHideDivider(show: Boolean): ChatRobotListHintItemView{
        val vLine = findViewById<View>(R.id.v_divider)
        // INVISIBLE rather than GONE keeps the divider's space, so the row height stays the same
        // either way.
        vLine.visibility = if(show) View.VISIBLE else View.INVISIBLE
        return this
    }

    fun setTitle(title: String?, keyWord: String): ChatRobotListHintItemView{
        // A blank title or the literal text "null" leaves the title text as it was.
        if(!title.isNullOrEmpty() && title != "null"){
            val tvTitle = findViewById<AppCompatTextView>(R.id.tv_title)
            tvTitle.text = lightKeyWord(title,keyWord)
        }
        return this
    }

    private fun lightKeyWord(title: String,keyWord: String): SpannableString {
        // Quoting makes regex characters in the keyword match literally, and (?i) ignores case;
        // e.g. keyword "a.b" matches "A.B" but not "axb".
        val pattern = Pattern.compile("(?i)" + Pattern.quote(keyWord))
        val matcher = pattern.matcher(title)
        var style: SpannableString
        // Only the first match is tinted; e.g. title "Cold cold" with keyword "cold" colors
        // characters 0 to 4 only.
        if (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()
            style = SpannableString(title)
            style.setSpan(ForegroundColorSpan(ResourcesCompat.getColor(resources,R.color.black70,null)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else {
            style = SpannableString(title)
        }
        return style
    }
}
