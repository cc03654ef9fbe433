/*
 * Shows each parent DoctorTagBean as a titled row holding a TagFlowLayout of its subTags. Tapping
 * a sub-tag flips its isSelect, sets the parent's isSelect to whether any sub-tag is still
 * selected, and refreshes both lists. getAreas later reads that same selection state from data.
 */
package com.zendemex.ws.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.zendemex.base.base.BaseRecycleAdapter
import com.zendemex.base.base.BaseRecycleViewHolder
import com.zendemex.base.bean.DoctorTagBean
import com.zendemex.base.view.flowlayout.FlowLayout
import com.zendemex.base.view.flowlayout.TagAdapter
import com.zendemex.base.view.flowlayout.TagFlowLayout
import com.zendemex.doctor.R
import app.util.ResourceUtil
import android.widget.LinearLayout

class FatherSelectSortAdapter(val mContext: Context) :
    BaseRecycleAdapter<DoctorTagBean>(mContext) {

    /**
     * Maps each selected parent's tagId to the tagIds of its selected sub-tags. For example,
     * parent 1 selected with sub-tags 10 selected and 11 not, and parent 2 unselected, gives {1:
     * [10]}. A selected parent with null subTags maps to an empty list, and HashMap order is
     * unspecified.
     */
    fun getAreas(): MutableMap<Int, List<Int>> {
        val pairList = HashMap<Int, List<Int>>()
        for (bean in data) {
            if (bean.isSelect) {
                val subList = ArrayList<Int>()
                val subTags = bean.subTags
                if (subTags != null) {
                    for (bean in subTags) {
                        if (bean.isSelect) subList.add(bean.tagId)
                    }
                }
                pairList[bean.tagId] = subList
            }
        }
        return pairList
    }

    override fun convert(holder: BaseRecycleViewHolder, bean: DoctorTagBean, position: Int) {
        holder.setText(R.id.tv_title, bean.tag)

        // A new TagAdapter over bean.subTags is built on every convert call, and the click
        // listener below shares this instance.
        val mItemAdapter by lazy {
            object : TagAdapter<DoctorTagBean>(bean.subTags) {
                override fun getView(parent: FlowLayout, position: Int, bean: DoctorTagBean): View {
                    val itemView =
                        LayoutInflater.from(mContext)
                            .inflate(R.layout.item_doctor_sort_father, null, false)
                    val root = itemView.findViewById<LinearLayout>(R.id.ll_bg)
                    val tvTag = itemView.findViewById<AppCompatTextView>(R.id.tv_tag)
                    tvTag.text = bean.tag
                    // The background and tvTag.isSelected are both set from isSelect so the chip's
                    // look follows the bean state on every redraw.
                    if (bean.isSelect) root.background =
                        ResourceUtil.getDrawable(R.drawable.shape_654ea3_f1edfb_r17)
                    else root.background =
                        ResourceUtil.getDrawable(R.drawable.shape_f5f5f5_r17)
                    tvTag.isSelected = bean.isSelect

                    return itemView
                }
            }
        }
        val flowArea = holder.getView<TagFlowLayout>(R.id.flow_area)
        flowArea.adapter = mItemAdapter
        // The toggle mutates the sub-tag objects themselves, so getAreas sees it. For example,
        // deselecting the only selected sub-tag leaves selectCount at 0, which clears the parent
        // and drops it from getAreas.
        flowArea.setOnTagClickListener { _, position, _ ->
            mItemAdapter.data[position].isSelect = !mItemAdapter.data[position].isSelect
            var selectCount = 0
            for (dataBean in mItemAdapter.data) {
                if (dataBean.isSelect) selectCount++
            }
            mItemAdapter.notifyDataChanged()
            bean.isSelect = selectCount > 0
            // This rebinds every row, which rebuilds each row's tag adapter from the updated
            // beans.
            notifyDataSetChanged()
            // Returning true reports the tap as handled.
            true
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.item_father_area
    }
}
