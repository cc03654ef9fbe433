/*
 * Binds card items to rows whose item view is itself a text view. The title is shown when present,
 * and a tap opens the item's scheme through SchemeRouter.
 */
package com.zendemex.doctor.ui.common.adapter

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView
import app.card.factory.SchemeRouter
import com.zendemex.base.base.BaseRecycleAdapter
import com.zendemex.base.base.BaseRecycleViewHolder
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.CommonCardItemBean

class CommonGoldAdapter(val context: Context) :
    BaseRecycleAdapter<CommonCardItemBean>(context) {
    
    /**
     * adapter数据绑定
     */
    override fun convert(holder: BaseRecycleViewHolder, bean: CommonCardItemBean, postion: Int) {
        val acttvity_name = holder.itemView as AppCompatTextView
        // Titles that are empty or are the literal text "null" leave the text unchanged.
        bean.title?.let {
            if (it.isNotEmpty() && it != "null") {
                acttvity_name.text = it
            }
        }
        // The listener is set for every row, and the scheme is checked only when the row is
        // tapped.
        holder.itemView.setOnClickListener {
            bean.scheme?.let { it1 ->
                if (it1.isNotEmpty() && it1 != "null"){
                    SchemeRouter.getInstance().open(context, it1)
                }
            }
        }
    }
    
    /**
     * adapter布局获取
     */
    override fun getLayoutId(): Int {
        return R.layout.item_music_gold_item
    }
    
}
