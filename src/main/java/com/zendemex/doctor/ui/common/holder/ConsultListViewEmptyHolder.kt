/*
 * Binds the empty-state card by parsing the item payload as a list of ConsultListEmptyBean and
 * hiding the row when that list is null or empty. Otherwise it fills an icon, a button and a hint
 * text from the first entry. The button's click opens the entry's button scheme through
 * SchemeRouter, and errors during binding are caught and logged.
 */
package com.zendemex.doctor.ui.common.holder

import android.content.Context
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView

import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.reflect.TypeToken
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.ConsultListEmptyBean
import com.zendemex.doctor.bean.CoversBean

import app.consult.prefs.LogUtil
import app.card.factory.GsonUtils
import app.card.factory.SchemeRouter

//空状态
class ConsultListViewEmptyHolder(itemView: View, context: Context) : IRecycleViewHolder(itemView, context) {
    val context = context

    /**
     * Each view is found once when the holder is built; a missing id throws at construction
     * because of !!.
     */
    private val iconImageView: SimpleDraweeView = itemView.findViewById<SimpleDraweeView>(R.id.iv_icon)!!

    private val orderView: AppCompatTextView = itemView.findViewById<AppCompatTextView>(R.id.tv_order)!!

    private val contentView: AppCompatTextView = itemView.findViewById<AppCompatTextView>(R.id.tv_content)!!

    private val bannerView: LinearLayout = itemView.findViewById<LinearLayout>(R.id.view_menu)!!

    override fun bindData(cardBean: CommonCardBean<Any>, pos: Int) {
        try {
            val type = object : TypeToken<List<ConsultListEmptyBean>>() {}.type
            val beans: List<ConsultListEmptyBean>? = GsonUtils.parseWithType(cardBean.item, type) as List<ConsultListEmptyBean>?
            if (beans != null && beans.isNotEmpty()) {
                itemView.visibility = View.VISIBLE
            } else {
                itemView.visibility = View.GONE
                return
            }
            // Only the first entry is used.
            val bean = beans!![0]

            // 图片
            bean.cover?.let {
                // The icon is set only when the first cover has an image that is non-empty and not
                // the text "null"; otherwise the view is left as it was.
                if (bean.cover!!.isNotEmpty()) {
                    (bean.cover!!.elementAt(0) as CoversBean).image?.let {
                        if (it.isNotEmpty() && it != "null") {
                            iconImageView.setImageURI(it)
                        }
                    }
                }
            }
            // 按钮
            bean.buttonVo?.let {
                // The button title is replaced only by a real title; a null, empty or "null" title
                // leaves the current text unchanged.
                if (!bean.buttonVo!!.title.isNullOrEmpty() && bean.buttonVo!!.title != "null") {
                    orderView.text = bean.buttonVo!!.title
                }
            }
            // The listener is attached even when buttonVo is absent because the scheme is read at
            // click time; a null, empty or "null" scheme makes the click do nothing.
            orderView.setOnClickListener {
                val scheme = bean.buttonVo?.scheme
                scheme?.let {
                    if (scheme.isNotEmpty() && scheme != "null") {
                        SchemeRouter.getInstance().open(context, scheme)
                    }
                }
            }
            // 提示语
            bean.emptyRecommendWord?.let {
                // The hint follows the same rule as the title: "null" text counts as missing and
                // leaves the previous content.
                if (bean.emptyRecommendWord.isNotEmpty() && bean.emptyRecommendWord != "null") {
                    contentView.text = bean.emptyRecommendWord
                }
            }
        } catch (e: Exception) {
            // Failures are logged, and the row keeps whatever state binding had reached.
            LogUtil.e("mylog", "cardType 128 解析失败 $e")
        }
    }
}
