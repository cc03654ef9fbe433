/*
 * Binds a card that shows a title, a horizontal row of song items and a button area. The item JSON
 * is parsed into item beans, and a null or empty list hides the row. Otherwise,
 * CommonMusicSongAdapter fills a horizontal list. The card's button data then goes to the
 * inherited createButtonAndAdd along with the container view. Exceptions are caught and logged.
 */
package com.zendemex.doctor.ui.common.holder

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.card.factory.GsonUtils
import app.consult.prefs.LogUtil
import com.dubmic.basic.recycler.LinearLayoutManager
import com.google.gson.reflect.TypeToken
import com.zendemex.base.base.BaseRecycleAdapter
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.doctor.bean.CommonCardItemBean
import com.zendemex.doctor.ui.common.adapter.CommonMusicSongAdapter
import net.lucode.hackware.magicindicator.R

@Suppress("UNCHECKED_CAST")
class MusicRecommendViewHolder(itemView: View, context: Context) :
    IRecycleViewHolder(itemView, context) {

    /**
     * The !! makes construction throw if any of the three ids is missing from the layout.
     */
    private val titleView = getView<View>(R.id.tv_title)!! as AppCompatTextView
    private val recyclerView = getView<View>(com.zendemex.doctor.R.id.rl_tag)!! as RecyclerView
    private val containerView = getView<View>(com.zendemex.base.R.id.ll_container)!! as LinearLayout

    override fun bindData(cardBean: CommonCardBean<Any>, pos: Int) {
        try {
            val type = object : TypeToken<List<CommonCardItemBean?>?>() {}.type
            val list = GsonUtils.parseWithType(cardBean.item, type) as List<CommonCardItemBean>?
            if (list.isNullOrEmpty()) {
                itemView.visibility = View.GONE
                return
            }
            itemView.visibility = View.VISIBLE
            // The title is written only when it is present and is not the literal "null";
            // otherwise the text view is left unchanged.
            if (!cardBean.title.isNullOrEmpty()) {
                if (cardBean.title != "null") {
                    titleView.text = cardBean.title
                }
            }
            val layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
            val adapter: BaseRecycleAdapter<CommonCardItemBean> = CommonMusicSongAdapter(mContext)
            adapter.setData(list)
            recyclerView.layoutManager = layoutManager
            recyclerView.adapter = adapter
            // This runs last, so it is skipped whenever parsing or list setup throws first.
            createButtonAndAdd(cardBean.getButton(), containerView)
        } catch (e: Exception) {
            LogUtil.e("mylog", "recommend data 解析失败 $e")
        }
    }
}
