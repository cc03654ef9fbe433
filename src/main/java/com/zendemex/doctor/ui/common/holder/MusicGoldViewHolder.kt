/*
 * Binds a card whose item payload is a JSON list of item beans, showing the entries either as
 * clickable tags in a flow layout or as a four-column grid. bindData parses cardBean.item into
 * that list. A null or empty result hides the whole row. Otherwise isAdaption decides which of the
 * two views is made visible and given an adapter. Tag clicks hand the item's scheme to
 * SchemeRouter, while the grid is filled by CommonGoldAdapter. Any exception thrown while parsing
 * or binding is caught and logged instead of propagating.
 */
package com.zendemex.doctor.ui.common.holder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.card.factory.GsonUtils
import app.card.factory.SchemeRouter
import app.consult.prefs.LogUtil
import com.zendemex.base.view.flowlayout.TagAdapter
import com.dubmic.basic.recycler.GridLayoutManager
import com.google.gson.reflect.TypeToken
import com.zendemex.base.base.BaseRecycleAdapter
import com.zendemex.base.base.BaseRecycleViewHolder
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.base.view.flowlayout.FlowLayout
import com.zendemex.base.view.flowlayout.TagFlowLayout
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.CommonCardItemBean
import com.zendemex.doctor.ui.common.adapter.CommonGoldAdapter
import com.zendemex.doctor.widget.RecyclerGridDecoration

@Suppress("UNCHECKED_CAST")
class MusicGoldViewHolder(itemView: View, context: Context) :
    BaseRecycleViewHolder(itemView, context) {

    /**
     * Both views are looked up once, when the holder is built, and reused on every bind; the !!
     * throws right away if the inflated layout lacks either id.
     */
    private val flowView = getView(R.id.fl_tag)!! as TagFlowLayout
    private val recyclerView = getView(R.id.rl_tag)!! as RecyclerView

    override fun bindData(cardBean: CommonCardBean<Any>, pos: Int) {
        try {
            // The anonymous TypeToken subclass keeps the full generic type, so Gson can build a
            // List of CommonCardItemBean rather than a raw list.
            val type = object : TypeToken<List<CommonCardItemBean?>?>() {}.type
            val list = GsonUtils.parseWithType(cardBean.item, type) as List<CommonCardItemBean>?
            if (list.isNullOrEmpty()) {
                // Holders are recycled, so hiding here must be undone by the VISIBLE below when a
                // later card has items.
                itemView.visibility = View.GONE
                return
            }
            itemView.visibility = View.VISIBLE
            // Not adapted: show the items as tags; otherwise as a four-column grid
            if (cardBean.isAdaption == 0){
                // Exactly one of the two views is shown per bind; a recycled holder may still have
                // the other one visible from its previous card.
                flowView.visibility = View.VISIBLE
                recyclerView.visibility = View.GONE
                flowView.adapter = object : TagAdapter<CommonCardItemBean>(list) {
                    override fun getView(parent: FlowLayout, position: Int, bean: CommonCardItemBean): View {
                        val inflater = LayoutInflater.from(mContext)
                        val tv: AppCompatTextView = inflater.inflate(
                            R.layout.item_music_gold_item,
                            null,
                            false
                        ) as AppCompatTextView
                        val title = bean.title
                        // The literal text "null" is treated like a missing title, so the tag
                        // keeps its layout default text.
                        if (!title.isNullOrEmpty() && title != "null") {
                            tv.text = title
                        }
                        tv.setOnClickListener {
                            val scheme = bean.scheme
                            // The same "null" guard applies here, so a missing scheme makes the
                            // tag a no-op when tapped.
                            if (!scheme.isNullOrEmpty() && scheme != "null") {
                                SchemeRouter.getInstance().open(mContext, scheme)
                            }
                        }
                        return tv
                    }
                }
            }else{
                flowView.visibility = View.GONE
                recyclerView.visibility = View.VISIBLE
                // A new layout manager and adapter are created on every bind rather than reused.
                val layoutManager = GridLayoutManager(mContext, 4)
                recyclerView.layoutManager = layoutManager
                // Checking the count keeps repeated binds of a recycled holder from stacking
                // another spacing decoration each time.
                if (recyclerView.itemDecorationCount <= 0) {
                    recyclerView.addItemDecoration(RecyclerGridDecoration(mContext, 10F, 10F, R.color.white))
                }
                val adapter: BaseRecycleAdapter<CommonCardItemBean> = CommonGoldAdapter(mContext)
                adapter.setData(list)
                recyclerView.adapter = adapter
            }
        } catch (e: Exception) {
            LogUtil.e("mylog", "gold banner 解析失败 $e")
        }
    }
}
