/*
 * Binds province, city or district entries to a text row that shows the bean's name and a divider
 * line.
 */
package com.zendemex.ws.adapter

import android.content.Context
import android.view.View

import com.zendemex.base.base.BaseRecycleAdapter
import com.zendemex.base.base.BaseRecycleViewHolder
import com.zendemex.doctor.R
import com.zendemex.ws.bean.ProvinceCityDistrictParse

class ProvinceListAdapter constructor(val mContext: Context) : BaseRecycleAdapter<ProvinceCityDistrictParse>(mContext) {
    override fun getLayoutId(): Int {
        return R.layout.item_province_text
    }

    override fun convert(holder: BaseRecycleViewHolder, bean: ProvinceCityDistrictParse, postion: Int) {
        val line = holder.getView<View>(R.id.line)
        holder.setText(R.id.tv_province, bean.name)

        // Both branches set visibility because holders are reused. With three items, the line
        // shows under positions 0 and 1 and is gone at position 2.
        if (postion == data.size - 1) {
            line.visibility = View.GONE
        } else {
            line.visibility = View.VISIBLE
        }
    }
}
