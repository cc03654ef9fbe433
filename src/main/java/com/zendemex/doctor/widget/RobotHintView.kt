/*
 * Shows one chat hint line whose text has every keyword match drawn bold in black, with an
 * optional divider and a tap callback. Callers chain showDivider and setContent on the constructed
 * view. setContent builds the styled text through findSearch and, when a tag is present, attaches
 * a ContentClickListener that hands the tag to the supplied block.
 */
package com.zendemex.doctor.widget

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import com.zendemex.doctor.R
import java.util.regex.Matcher
import java.util.regex.Pattern
import java.util.regex.PatternSyntaxException

//ai 提示话术

class RobotHintView(context: Context) : AbsLinearLayout(context) {

    override fun getLayout(inflater: LayoutInflater?): View {
        // Passing false inflates against this view's layout parameters without attaching the
        // result here.
        return inflater!!.inflate(R.layout.item_chat_robot_hint, this, false)!!
    }

    override fun initView(view: View?) {

    }

    fun showDivider(show: Boolean): RobotHintView {
        if (show) {
            findViewById<View>(R.id.v_divider).visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the divider's space in the layout, so hiding it does not shift the
            // surrounding content.
            findViewById<View>(R.id.v_divider).visibility = View.INVISIBLE
        }
        return this
    }

    private fun findSearch(color: Int, text: String, keyword: String): SpannableString {
        val spanStr = SpannableString(text)
        // The keyword is first tried as a regex, so "a.c" highlights "abc". An invalid pattern
        // such as "(" falls back to matching the keyword literally.
        val p: Pattern = try {
            Pattern.compile(keyword)
        } catch (e: PatternSyntaxException) {
            Pattern.compile(Pattern.quote(keyword))
        }
        val m: Matcher = p.matcher(spanStr)
        // Each non-overlapping match gets its own pair of colour and bold spans.
        while (m.find()) {
            val start: Int = m.start()
            val end: Int = m.end()
            val styleSpan = StyleSpan(Typeface.BOLD)
            spanStr.setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spanStr.setSpan(styleSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spanStr
    }

    fun setContent(
        title: String?,
        tag: String?,
        keyWord: String,
        block: (String) -> Unit
    ): RobotHintView {
        // A blank title, or the literal string "null", leaves the previous text and click listener
        // untouched.
        if (!title.isNullOrEmpty() && title != "null") {
            findViewById<AppCompatTextView>(R.id.tv_content).text = findSearch(
                ResourcesCompat.getColor(resources, R.color.black, null),
                title.orEmpty(),
                keyWord
            )
            if (!tag.isNullOrEmpty() && tag != "null") {
                findViewById<AppCompatTextView>(R.id.tv_content).setOnClickListener(
                    ContentClickListener(
                        tag.orEmpty(),
                        this,
                        keyWord,
                        tag.orEmpty(),
                        block
                    )
                )
            }
        }
        return this
    }

    class ContentClickListener(
        val text: String,
        val view: RobotHintView,
        val keyWord: String,
        val tag: String,
        val block: (String) -> Unit
    ) : View.OnClickListener {
        /**
         * Only text reaches block, and setContent fills text with the tag.
         */
        override fun onClick(v: View?) {
            block(text)
        }
    }
}
