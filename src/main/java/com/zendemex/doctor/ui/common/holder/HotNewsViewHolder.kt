/*
 * Binds a card whose item payload is a list of HotNewsItemBean into a scrolling MarqueeView, one
 * styled line per entry. Tapping a line opens the scheme of the entry at the same index. An empty
 * or unparsable payload hides the whole row, and any exception during binding is only logged.
 */
package com.zendemex.doctor.ui.common.holder

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import app.card.factory.GsonUtils
import app.card.factory.SchemeRouter
import app.consult.prefs.LogUtil
import com.google.gson.reflect.TypeToken
import com.zendemex.base.base.BaseRecycleViewHolder
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.HotNewsItemBean
import com.zendemex.doctor.widget.marqueeview.MarqueeView

/**
 * 首页-热榜热文
 */
class HotNewsViewHolder(itemView: View, val context: Context) :
        BaseRecycleViewHolder(itemView, context) {
    private val marqueeView = itemView.findViewById<MarqueeView<CharSequence>>(R.id.marqueeView)!!
    override fun bindData(cardBean: CommonCardBean<Any>, pos: Int) {
        try {
            val type = object : TypeToken<List<HotNewsItemBean>>() {}.type
            val item = cardBean.item
            val list: List<HotNewsItemBean>? = GsonUtils.parseWithType(item, type)
            if (list.isNullOrEmpty()) {
                itemView.visibility = View.GONE
                return
            }
            itemView.visibility = View.VISIBLE
            // dataList is filled in the same order as list, so a marquee position maps straight
            // back to its bean in the click handler.
            val dataList = ArrayList<CharSequence>(list.size)
            list.forEach { itemBean ->
                val spaceString = itemBean.title + ",刚刚完成了" + itemBean.albumName
                val sp = SpannableString(spaceString)
                //开始位置 逗号之后加6个字符
                val startPosition = (itemBean.title + ",刚刚完成了").length
                sp.setSpan(
                        ForegroundColorSpan(ResourcesCompat.getColor(context.resources, R.color.color_b582ff, null)),
                        startPosition,
                        sp.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                dataList.add(sp)
            }
            marqueeView.startWithList(dataList)
            marqueeView.setOnItemClickListener(object : MarqueeView.OnItemClickListener2 {
                override fun onItemClick(position: Int, v: TextView) {
                    val scheme = list.get(position).scheme
                    // A blank scheme or the literal text "null" makes the tap do nothing.
                    if (!scheme.isNullOrEmpty() && scheme != "null") {
                        SchemeRouter.getInstance().open(context, scheme)
                    }
                }

            })
        } catch (e: Exception) {
            // If parsing or binding throws, the row keeps whatever visibility it had before.
            LogUtil.e("mylog", "课程首页上半部分 data 解析失败 $e")
        }
    }
}
