/*
 * Renders each TagParser as a titled section holding a three-column grid of its doctorTagTreeList,
 * shown through a nested SelectSortAdapter. Each bind sets the title, adds spacing only once per
 * RecyclerView, and then installs a layout manager, an adapter and the list contents. A null
 * parser yields a null title and passes a null list to addAll.
 */
package com.zendemex.ws.adapter

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dubmic.basic.utils.UIUtils
import com.zendemex.base.base.BaseRecycleAdapter
import com.zendemex.base.base.BaseRecycleViewHolder
import com.zendemex.doctor.R
import com.zendemex.doctor.adapter.SelectSortAdapter
import com.zendemex.doctor.widget.GridSpacesDecoration
import com.zendemex.ws.bean.TagParser

class DialogAreaAdapter(val mContext: Context) : BaseRecycleAdapter<TagParser>(mContext) {

    override fun getLayoutId(): Int {
        return R.layout.item_dialog_area
    }

    override fun convert(holder: BaseRecycleViewHolder, parser: TagParser?, position: Int) {
        // The lazy delegate is local to convert, so every bind builds a fresh SelectSortAdapter,
        // created the first time rvSort.adapter reads it.
        val sortAdapter: SelectSortAdapter by lazy {
            SelectSortAdapter(
                mContext
            )
        }

        holder.setText(R.id.tv_title, parser?.name)
        val rvSort = holder.getView<RecyclerView>(R.id.rv_sort)

        //设置间隔
        if (rvSort.itemDecorationCount == 0) {
            // The count check keeps a rebound, recycled holder from stacking a second spacing
            // decoration on the same grid.
            rvSort.addItemDecoration(
                GridSpacesDecoration(
                    3,
                    UIUtils.dp2px(mContext, 14),
                    UIUtils.dp2px(mContext, 12)
                )
            )
        }

        rvSort.layoutManager = GridLayoutManager(mContext, 3)
        rvSort.adapter = sortAdapter
        sortAdapter.addAll(true, parser?.doctorTagTreeList)

    }

}
