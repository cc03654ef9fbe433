/*
 * Renders one consult entry in a recycled list row. It parses `cardBean.item` with Gson into a
 * list of `ConsultItemBean` and hides the row when that list is null or empty. Otherwise it fills
 * the views from the first element only: cover image, title, top label, consult count, up to three
 * area tags, price and duration. Tapping the row opens the item's scheme through `SchemeRouter`.
 * Any exception during binding is logged, and the row keeps whatever state binding had reached.
 */
package com.zendemex.doctor.ui.common.holder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.reflect.TypeToken
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.base.view.flowlayout.FlowLayout
import com.zendemex.base.view.flowlayout.TagFlowLayout
import com.zendemex.base.view.flowlayout.TagAdapter
import com.zendemex.doctor.bean.ConsultItemBean
import com.zendemex.doctor.health_ui.R
import app.consult.prefs.AuthChecker
import app.consult.prefs.LogUtil
import common.kit.base.util.NumUtils
import app.card.factory.ClickProxy
import app.card.factory.FrescoUtils
import app.card.factory.GsonUtils
import app.card.factory.SchemeRouter
import common.kit.app.util.toStringPrice

class ConsultListViewHolder(itemView: View, val context: Context) : IRecycleViewHolder(itemView, context) {
    /**
     * Views are looked up once, in the constructor, and `!!` makes construction throw if the
     * layout lacks any of these ids.
     */
    private val headImage: SimpleDraweeView = itemView.findViewById<SimpleDraweeView>(R.id.iv_img)!!
    private val titleView: AppCompatTextView = itemView.findViewById<AppCompatTextView>(R.id.tv_title)!!
    private val topLabelView: AppCompatTextView = itemView.findViewById<AppCompatTextView>(R.id.tv_top_tag)!!
    private val tvNumberView:AppCompatTextView = itemView.findViewById<AppCompatTextView>(R.id.tv_number)!!
    private val flowTagLayout = itemView.findViewById<TagFlowLayout>(R.id.flow_center_tag)!!
    private val priceView = itemView.findViewById<AppCompatTextView>(R.id.tv_banf_price)!!
    private val timeView = itemView.findViewById<AppCompatTextView>(R.id.tv_sale_num)!!

    override fun bindData(cardBean: CommonCardBean<Any>, pos: Int) {
        try {
            // The anonymous `TypeToken` subclass keeps the full `List<ConsultItemBean>` type, so
            // Gson builds elements of that class instead of generic maps.
            val type = object : TypeToken<List<ConsultItemBean>>() {}.type
            val list = GsonUtils.instance.parseWithType(cardBean.item, type) as List<ConsultItemBean>?
            if (list.isNullOrEmpty()) {
                // Holders are reused, so VISIBLE has to be set again in the other branch to undo a
                // GONE left by an earlier empty card.
                itemView.visibility = View.GONE
                return
            } else {
                itemView.visibility = View.VISIBLE
            }
            // Only the first parsed element drives this row, and any further elements are ignored.
            val itemBean = list[0]

            if (!itemBean.covers.isNullOrEmpty()) {
                headImage.controller = FrescoUtils.instance.loadResizeImage(context,
                    itemBean.covers[0].image, 50, 50)
            }
            // A missing title, or the literal string "null", leaves the view holding its previous
            // text.
            if (!itemBean.title.isNullOrEmpty() && itemBean.title != "null") {
                titleView.text = itemBean.title
            }
            if(!itemBean.label.isNullOrEmpty()){
                topLabelView.text = itemBean.label[0]
            }else{
                // The label is cleared explicitly so a reused row does not show another item's
                // label.
                topLabelView.text = ""
            }
            tvNumberView.text = "咨询次数：${NumUtils.format(itemBean.consultNum)}"


            if (itemBean.areas.isNullOrEmpty()) {
                // INVISIBLE rather than GONE keeps the space the tag area takes up.
                flowTagLayout.visibility = View.INVISIBLE
            } else {
                flowTagLayout.visibility = View.VISIBLE
                // show at most three areas
                val tags = itemBean.areas.let {
                    // For example, five areas give the first three, and two areas are passed
                    // through unchanged.
                    if (it.size >= 3) {
                        it.take(3)
                    } else {
                        it
                    }
                }
                // A new adapter is set on each bind. Each tag view is inflated from
                // `item_tag_text_r15` without a parent and shows one area string.
                flowTagLayout.adapter = object : TagAdapter<String>(tags) {
                    override fun getView(parent: FlowLayout, position: Int, string: String): View {
                        val view = LayoutInflater.from(holderContext).inflate(R.layout.item_tag_text_r15, null, false)
                        val tv = view.findViewById<TextView>(R.id.tv_text)
                        tv.text = string
                        return view
                    }
                }
            }

            AuthChecker.setPriceFont(context, priceView)
            priceView.text = "¥ ${itemBean.price.toStringPrice()}"
            // Dividing by 60000 gives whole minutes. For example, a duration of 1800000 shows as
            // "/30分钟".
            timeView.text = "/${itemBean.duration / 60000}分钟"

            itemView.setOnClickListener(ClickProxy(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The click does nothing when the scheme is empty or the literal string
                    // "null".
                    if (!itemBean.scheme.isNullOrEmpty()&&itemBean.scheme!="null") {
                        SchemeRouter.getInstance().open(context, itemBean.scheme)
                    }
                }
            }))
        } catch (e: Exception) {
            // A parse or bind failure is only logged here, tagged with card type 120.
            LogUtil.e("mylog","cardType 120 解析失败 $e")
        }
    }
}
