/*
 * Binds tag rows so that an entry with tagId 0 becomes an add button and every other entry becomes
 * a named chip with a delete button. Clicks are passed out through two optional callbacks
 * registered by the setters. Each click handler reads its callback field only when the click
 * happens, so a callback set after binding still takes effect, and an unset one makes the click do
 * nothing.
 */
package com.zendemex.ws.adapter

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.zendemex.base.base.BaseRecycleAdapter
import com.zendemex.base.base.BaseRecycleViewHolder
import com.zendemex.base.view.ImageButton
import com.zendemex.doctor.R
import com.zendemex.ws.bean.TagSortBean

class ServiceSortAdapter(val mContext: Context) : BaseRecycleAdapter<TagSortBean>(mContext) {

    override fun convert(holder: BaseRecycleViewHolder, bean: TagSortBean, postion: Int) {
        var ibAddDefault = holder.getView<ImageButton>(R.id.btn_add_default)
        var llSort = holder.getView<LinearLayout>(R.id.ll_sort)
        var tvSortName = holder.getView<AppCompatTextView>(R.id.tv_sort_name)
        var ibDelete = holder.getView<ImageButton>(R.id.btn_sort_delete)

        if (bean.tagId == 0) {
            ibAddDefault.visibility = View.VISIBLE
            llSort.visibility = View.GONE
            ibAddDefault.setOnClickListener {
                // The add callback receives the adapter's whole data list, not a single entry.
                mOnClickListener?.let { it1 -> it1(data) }
            }
        } else {
            ibAddDefault.visibility = View.GONE
            llSort.visibility = View.VISIBLE
            tvSortName.text = bean.name
            ibDelete.setOnClickListener {
                // The delete callback gets the position captured when this row was bound.
                mDelete?.let { it1 -> it1(postion) }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.item_service_sort


    private var mOnClickListener: ((tagsIdList: List<TagSortBean>) -> Unit)? = null

    private var mDelete: ((position: Int) -> Unit)? = null

    fun setOnAddSortListener(click: (tagsIdList: List<TagSortBean>) -> Unit) {
        this.mOnClickListener = click
    }

    fun setOnDeleteListener(delete: (position: Int) -> Unit) {
        mDelete = delete
    }
}
