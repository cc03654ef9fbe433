package app.util

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan

object SpanUtil {
    /**
     * 创建并返回一个带有指定文本颜色的 Span。
     */
    fun createColoredText(content: String, start: Int, end: Int, color: Int): SpannableString {
        val spannable = SpannableString(content)
        // start and end are kept within content, so a label shorter than its prefix is left uncolored.
        // EXCLUSIVE_EXCLUSIVE leaves text inserted at either edge uncolored.
        val from = minOf(start, content.length)
        spannable.setSpan(ForegroundColorSpan(color), from, maxOf(from, minOf(end, content.length)), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }
}
