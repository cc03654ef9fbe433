/*
 * Shows search suggestion strings, coloring every literal occurrence of the current keyword
 * purple. convert reads mKeyWord on each bind. setKeyword does not refresh any rows, so the caller
 * must notify the adapter after changing it.
 */
package com.zendemex.ws.adapter

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import com.zendemex.base.R
import com.zendemex.base.base.BaseRecycleAdapter
import com.zendemex.base.base.BaseRecycleViewHolder
import java.util.regex.Pattern

class KeyListAdapter(val mContext: Context) : BaseRecycleAdapter<String>(mContext) {

    private var mKeyWord = ""

    override fun convert(holder: BaseRecycleViewHolder, bean: String, position: Int) {
        val tvContent = holder.getView<AppCompatTextView>(com.zendemex.doctor.R.id.tv_content)
        tvContent.text = findSearch(bean)
    }

    private fun findSearch(content: String): SpannableString {
        val builder = SpannableString(content)
        try {
            // 关键字按字面匹配
            val pattern = Pattern.compile(Pattern.quote(mKeyWord))
            val matcher = pattern.matcher(builder)
            // Matches do not overlap, so "aa" in "aaa" colors only the first two characters. With
            // the default empty keyword every match has zero length, so no text is colored.
            while (matcher.find()) {
                val start = matcher.start()
                val end = matcher.end()
                builder.setSpan(
                    ForegroundColorSpan(
                        ResourcesCompat.getColor(mContext.resources, R.color.color_654EA3, null)
                    ), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return builder
    }

    override fun getLayoutId(): Int {
        return com.zendemex.doctor.R.layout.item_search_text
    }

    fun setKeyword(keyword: String) {
        mKeyWord = keyword
    }

}
