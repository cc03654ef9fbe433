/*
 * Single-choice list in which an item counts as selected when its status is 1. Tapping a row sets
 * every status to 0, marks the tapped bean and redraws all rows. setSelectPosition marks one item
 * without clearing the others, so more than one item can end up at 1.
 */
package com.zendemex.doctor.adapter

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import com.zendemex.base.base.BaseRecycleAdapter
import com.zendemex.base.base.BaseRecycleViewHolder
import com.zendemex.doctor.R
import com.zendemex.ws.bean.ServiceOtherModeParser

class JobSelectAdapter(val mContext: Context, val type: String) : BaseRecycleAdapter<ServiceOtherModeParser>(mContext) {

    override fun getLayoutId(): Int {
       return R.layout.item_job_select
    }

    fun setSelectPosition(position: Int) {
        // A position at or past the end is ignored, and the other items keep their status.
        if (data.size > position) {
            data[position].status=(1)
            notifyItemChanged(position)
        }
    }

    val selectedPosition: Int
        get() {
            // Scans the whole list without stopping, so it returns the last index with status 1,
            // or -1 if there is none; statuses [1,0,1] give 2.
            var result = -1
            for (i in data.indices) {
                if (data[i].status==(1)) {
                    result = i
                }
            }
            return result
        }

    override fun convert(holder: BaseRecycleViewHolder, bean: ServiceOtherModeParser, position: Int) {
        holder.apply {
                val llRoot = getView<LinearLayout>(R.id.ll_root_item)
                val ivSelect = getView<AppCompatImageView>(R.id.iv_item_select)
                holder.setText(R.id.tv_item_txt, bean.desc)
                //设置点击样式切换
                ivSelect.isSelected=(bean.status==(1))
                llRoot.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Every row is redrawn because the previously selected row can be anywhere
                        // and must lose its selected icon.
                        for (t in data) {
                            t.status=0
                        }
                        bean.status=(1)
                        notifyDataSetChanged()
                    }
                })
        }
    }

    companion object {
        const val title = "入驻申请"
    }
}
