/*
 * Fills a list row with one child view per titled entry of the card. It parses `cardBean.item`
 * into a list of `CommonCardItemBean` and hides the row when that list is null or empty. Otherwise
 * it empties the container and adds a `createTextView(scheme, title)` view for each usable entry.
 * Failures are logged under card type 107.
 */
package com.zendemex.doctor.ui.common.holder

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.google.gson.reflect.TypeToken
import com.zendemex.base.R
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.doctor.bean.CommonCardItemBean
import app.consult.prefs.LogUtil
import app.card.factory.GsonUtils

class EmptyContentViewHolder(itemView: View, context: Context) : IRecycleViewHolder(itemView, context) {
    private val containerView = itemView.findViewById<LinearLayout>(R.id.ll_container)!!

    override fun bindData(cardBean: CommonCardBean<Any>, pos: Int) {
        try {
            val type = object : TypeToken<List<CommonCardItemBean>>() {}.type
            val list = GsonUtils.instance.parseWithType(cardBean.item, type) as List<CommonCardItemBean>?
            if (list.isNullOrEmpty()) {
                itemView.visibility = View.GONE
                return
            } else {
                itemView.visibility = View.VISIBLE
            }

            // The container is cleared first because the holder is reused; without this, views
            // from an earlier bind would pile up.
            containerView.removeAllViews()
            list.forEach {
                val title = it.title
                // Entries whose title is empty or "null" are skipped. If every entry is skipped,
                // the row stays visible with an empty container.
                if (!title.isNullOrEmpty() && title != "null") {
                    containerView.addView(createTextView(it.scheme, title))
                }
            }
        } catch (e: Exception) {
            LogUtil.e("mylog","cardType 107 解析失败 $e")
        }
    }
}
