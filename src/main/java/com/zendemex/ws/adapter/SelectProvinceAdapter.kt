/*
 * Binds province, city or district entries into rows of a vertical list, filling a name label, two
 * side views and a point icon for each row. The row position decides which of the two side views
 * is hidden, and the entry name decides the icon and the text color. The base adapter binds rows
 * one at a time through convert, which reads the adapter's data list to detect the final row.
 */
package com.zendemex.ws.adapter

import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.zendemex.base.base.BaseRecycleAdapter
import com.zendemex.base.base.BaseRecycleViewHolder
import com.zendemex.doctor.R
import com.zendemex.ws.bean.ProvinceCityDistrictParse

class SelectProvinceAdapter(val mContext: Context) :
        BaseRecycleAdapter<ProvinceCityDistrictParse>(mContext) {

    override fun convert(holder: BaseRecycleViewHolder, bean: ProvinceCityDistrictParse, postion: Int) {
        val view1 = holder.getView<View>(R.id.view1)
        val ivPoint = holder.getView<AppCompatImageView>(R.id.iv_point)
        val view2 = holder.getView<View>(R.id.view2)
        val tvName = holder.getView<AppCompatTextView>(R.id.tv_name)
        tvName.text = bean.name

        // Position 0 hides view1 and the last index hides view2; in a five-item list, index 4
        // hides view2 while indices 1 to 3 show both views.
        when {
            postion == 0 -> {
                view1.visibility = View.INVISIBLE
                view2.visibility = View.VISIBLE
            }

            postion == data.size - 1 -> {
                view1.visibility = View.VISIBLE
                view2.visibility = View.INVISIBLE
            }

            else -> {
                view1.visibility = View.VISIBLE
                view2.visibility = View.VISIBLE
            }
        }

        if (bean.name.contains("请")) {
            ivPoint.setImageResource(R.drawable.shape_b582ff_size5_ring)
            tvName.setTextColor(ContextCompat.getColor(mContext, R.color.color_b582ff))
        } else {
            ivPoint.setImageResource(R.drawable.shape_b582ff_size5)
            tvName.setTextColor(ContextCompat.getColor(mContext, R.color.color_333333))
        }
    }

    override fun getLayoutId(): Int = R.layout.item_select_province

}
