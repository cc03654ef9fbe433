/*
 * Single-choice report list. Each row shows its value, a check icon and a text colour that follow
 * the item's select flag. Tapping a row clears every flag, sets the tapped one and redraws the
 * list. getSelectedCode then gives the code of the chosen item.
 */
package com.zendemex.doctor.adapter

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.zendemex.base.base.BaseRecycleAdapter
import com.zendemex.base.base.BaseRecycleViewHolder
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.ReportItemBean

class ReportAdapter(mContext: Context) : BaseRecycleAdapter<ReportItemBean>(mContext) {

    override fun getLayoutId(): Int {
        return R.layout.item_report;
    }

    override fun convert(holder: BaseRecycleViewHolder, t: ReportItemBean?, p: Int) {
         holder.apply {
                val tv = getView<AppCompatTextView>(R.id.tv_txt)
                // The row root id comes from the base module's R class, not this module's.
                val itemView = getView<View>(com.zendemex.base.R.id.root)
                tv.text=t?.value
                // A null bean is drawn the same way as an unselected one.
                if (t?.select == true) {
                    setImageResource(R.id.iv_check,R.drawable.check_y)
                    tv.setTextColor(ContextCompat.getColor(this@ReportAdapter.context,R.color.color_654EA3))
                }else{
                    setImageResource(R.id.iv_check,R.drawable.check_n)
                    tv.setTextColor(ContextCompat.getColor(this@ReportAdapter.context, R.color.color_4f4f4f))
                }
                itemView.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(m: View?) {
                        for(item in data){
                            item.select=false
                        }
                        // If the bound bean was null, the loop still clears all items, leaving
                        // nothing selected.
                        t?.select=true
                        notifyDataSetChanged()
                    }
                })
        }
    }

    fun getSelectedCode(): String? {
        // Stays "-1" when no item is selected; otherwise the first selected item's code is
        // returned.
        var result: String? = "-1"
       for (t in data){
           if(t.select){
               result = t.code
               break
           }
        }
        return result
    }

}
