/*
 * Draws the tag names of a two-level sort picker. The style of each row comes from the type string
 * given at construction and from the bean's isSelect flag. Taps report the position and tagId
 * through a lambda set with setOnClickSortListener. The adapter keeps no selection of its own, so
 * the caller must update isSelect and rebind the rows to change the highlight.
 */
package com.zendemex.ws.adapter

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.zendemex.base.base.BaseRecycleAdapter
import com.zendemex.base.base.BaseRecycleViewHolder
import com.zendemex.doctor.R
import com.zendemex.ws.bean.TagParser

class DialogServiceSortAdapter(val mContext: Context, val type: String) :
    BaseRecycleAdapter<TagParser>(mContext) {

    /**
     * Stays null until setOnClickSortListener is called, and taps made before that are ignored.
     */
    private var mOnClickListener: ((position: Int, tagId: Int) -> Unit)? = null

    /**
     * type is compared only against LEVEL_ONE_TYPE, so any other string, including LEVEL_TWO_TYPE,
     * gets the second-level colors.
     */
    companion object {
        const val LEVEL_ONE_TYPE = "一级分类"
        const val LEVEL_TWO_TYPE = "二级分类"
    }

    override fun getLayoutId(): Int {
        return R.layout.item_dialog_service_sort
    }

    override fun convert(holder: BaseRecycleViewHolder, bean: TagParser, position: Int) {

        val tvSortName = holder.getView<AppCompatTextView>(R.id.tv_tag_name)
        tvSortName.text = bean.name

        // At the first level, a selected row turns white against grey unselected rows. At the
        // second level, a selected row is tinted and unselected rows are white. Both levels use
        // b582ff text for the selected row.
        if (type == LEVEL_ONE_TYPE) {
            if (bean.isSelect) {
                tvSortName.setBackgroundColor(ContextCompat.getColor(mContext, com.zendemex.base.R.color.white))
                tvSortName.setTextColor(ContextCompat.getColor(mContext, com.zendemex.base.R.color.color_b582ff))
            } else {
                tvSortName.setBackgroundColor(ContextCompat.getColor(mContext, com.zendemex.base.R.color.color_f5f5f5))
                tvSortName.setTextColor(ContextCompat.getColor(mContext, com.zendemex.base.R.color.color_333333))
            }
        } else {
            if (bean.isSelect) {
                tvSortName.setBackgroundColor(ContextCompat.getColor(mContext, com.zendemex.base.R.color.color_f9f4ff))
                tvSortName.setTextColor(ContextCompat.getColor(mContext, com.zendemex.base.R.color.color_b582ff))
            } else {
                tvSortName.setBackgroundColor(ContextCompat.getColor(mContext, com.zendemex.base.R.color.white))
                tvSortName.setTextColor(ContextCompat.getColor(mContext, com.zendemex.base.R.color.color_333333))
            }
        }

        // The position and tagId sent are the values captured when this row was last bound.
        tvSortName.setOnClickListener {
            mOnClickListener?.let { it1 -> it1(position, bean.tagId) }
        }

    }

    fun setOnClickSortListener(click: (position: Int, tagId: Int) -> Unit) {
        mOnClickListener = click
    }

}
