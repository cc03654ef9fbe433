/*
 * Binds a card that shows only a title, taken from the first parsed item; any further items are
 * ignored. A null or empty list hides the row, and parse errors are caught and logged.
 */
package com.zendemex.doctor.ui.common.holder

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.card.factory.GsonUtils
import app.consult.prefs.LogUtil
import com.google.gson.reflect.TypeToken
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.doctor.bean.CommonCardItemBean
import net.lucode.hackware.magicindicator.R

@Suppress("UNCHECKED_CAST")
class OnlyTitleViewHolder(itemView: View, context: Context) :
    IRecycleViewHolder(itemView, context) {

    /**
     * The view is found once, at construction, and the !! fails immediately if the layout has no
     * such id.
     */
    private val titleView = itemView.findViewById<AppCompatTextView>(R.id.tv_title)!!

    override fun bindData(cardBean: CommonCardBean<Any>, pos: Int) {
        try {
            val type = object : TypeToken<List<CommonCardItemBean?>?>() {}.type
            val list = GsonUtils.parseWithType(cardBean.item, type) as List<CommonCardItemBean>?
            if (list.isNullOrEmpty()) {
                itemView.visibility = View.GONE
                return
            }
            itemView.visibility = View.VISIBLE
            // Only list[0] is read, and the list is already known to be non-empty here; a title of
            // "null" leaves the text unchanged.
            if (!list[0].title.isNullOrEmpty() && list[0].title != "null") {
                titleView.text = list[0].title
            }
        } catch (e: Exception) {
            LogUtil.e("mylog", "cardType 108 解析失败 $e")
        }
    }
}
