/*
 * Builds a scrolling list of coloured text lines from a card's JSON payload and makes each line
 * open a scheme. bindData parses the payload into HotNewsItemBean items. Each item becomes a
 * SpannableString with its albumName part coloured, and the list goes to the MarqueeView. Clicks
 * go through SchemeRouter. A null or empty list hides item_view and returns null. A thrown
 * exception is logged and also returns null.
 */
package com.zendemex.doctor.widget.card

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.google.gson.reflect.TypeToken
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.HotNewsItemBean
import com.zendemex.doctor.widget.AbsLinearLayout
import com.zendemex.doctor.widget.marqueeview.MarqueeView

import app.consult.prefs.LogUtil
import app.card.factory.GsonUtils
import app.card.factory.SchemeRouter

import java.lang.reflect.Type

import kotlinx.android.synthetic.main.app_item_course_hot_news.*

class HotNewsCardView
    (context: Context) : AbsLinearLayout(context) {

    // Looked up again on every bindData. If the id is missing, the ?. calls skip setItems and the
    // click listener silently.
    private var marqueeView: MarqueeView<CharSequence>? = null

    class HotNewsItemListType : TypeToken<List<HotNewsItemBean>>()

    override fun getLayout(inflater: LayoutInflater?): View {
        return inflater!!.inflate(R.layout.app_item_course_hot_news, this, false)
    }

    override fun initView(view: View?) {

    }

    fun bindData(cardBean: CommonCardBean<Any>): HotNewsCardView? {
        try {
            marqueeView = findViewById(R.id.marqueeView)
            val itemListType: Type = HotNewsItemListType().type
            val dataList: List<HotNewsItemBean>? = GsonUtils.parseWithType(cardBean.item, itemListType)
            if (dataList.isNullOrEmpty()) {
                item_view.visibility = GONE
                return null
            }
            item_view.visibility = VISIBLE

            // viewInfos is built in the same order as dataList, so the click handler can use a
            // marquee position directly as an index into dataList.
            val viewInfos: MutableList<CharSequence> = ArrayList(dataList.size)
            dataList.forEach { bean ->
                val itemText = "${bean.title},刚刚学习了${bean.albumName}"
                val spanString = SpannableString(itemText)
                // The separating comma sits right after the title text, so a comma inside the
                // title does not move where the coloured range starts.
                val indexLastComma = "${bean.title}".length
                val color = ResourcesCompat.getColor(context.resources, R.color.color_b582ff, null)
                // Offset 6 skips the comma plus the five fixed characters after it, so colouring
                // starts at the first character of albumName and runs to the end. For example, a
                // title of length 4 gives a span from 10 to the end. A null title renders as the
                // four letters null in both strings, so the offset still lines up.
                spanString.setSpan(ForegroundColorSpan(color), indexLastComma + 6, spanString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                viewInfos.add(spanString)
            }

            marqueeView?.setItems(viewInfos)

            marqueeView?.setOnItemClickListener(object : MarqueeView.OnItemClickListener2 {
                override fun onItemClick(position: Int, textView: TextView) {
                    val scheme = dataList[position].scheme
                    // Skips a null or empty scheme and also the literal string null. Any other
                    // value is passed to SchemeRouter.
                    if (!(scheme.isNullOrEmpty() || scheme == "null")) {
                        SchemeRouter.getInstance().open(context, scheme)
                    }
                }
            })
        } catch (e: Exception) {
            LogUtil.e("mylog", "课程首页上半部分 data 解析失败 $e")
            return null
        }
        return this
    }

}
