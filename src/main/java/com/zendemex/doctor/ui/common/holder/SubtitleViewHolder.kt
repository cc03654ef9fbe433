/*
 * Shows the title of the first entry in a card's item payload in a single subtitle view. The
 * payload is parsed as a list of CommonCardItemBean, and the whole row is hidden when that list is
 * null or empty.
 */
package com.zendemex.doctor.ui.common.holder

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.card.factory.GsonUtils
import app.consult.prefs.LogUtil
import com.google.gson.reflect.TypeToken
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.CommonCardItemBean

class SubtitleViewHolder(itemView: View, context: Context) : IRecycleViewHolder(itemView, context) {

    val subtitleView = itemView.findViewById<AppCompatTextView>(R.id.tv_subtitle)!!

    override fun bindData(cardBean: CommonCardBean<Any?>, pos: Int) {
        try {
            val specialColumnListType = object : TypeToken<List<CommonCardItemBean?>?>() {}.type
            val list: List<CommonCardItemBean>? =
                GsonUtils.instance.parseWithType(cardBean.item, specialColumnListType)
            if (list == null || list.isEmpty()) {
                itemView.visibility = View.GONE
                return
            } else {
                itemView.visibility = View.VISIBLE
            }
            val task: CommonCardItemBean = list[0]
            val title:String? = task.title
            // An empty title or the literal "null" leaves whatever text the recycled view already
            // had.
            if(!title.isNullOrEmpty() && title!="null") subtitleView.setText(title)

        } catch (e: Exception) {
            // A parse or binding failure is only logged, so the row keeps the visibility it had
            // before the failure.
            LogUtil.e("mylog", "cardType 119 解析失败 $e")
        }

    }
}
