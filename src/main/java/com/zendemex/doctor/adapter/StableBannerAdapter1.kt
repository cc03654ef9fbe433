/*
 * Shows pages of mood images, with each outer item being a list shown as an inner grid of `num`
 * columns through a new `StableListAdapter1` on every bind. `getSelect` collects the selected
 * images across all pages.
 */
package com.zendemex.doctor.adapter

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zendemex.base.base.BaseRecycleAdapter
import com.zendemex.base.base.BaseRecycleViewHolder
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.MoodImageAndContentBean
import com.zendemex.doctor.widget.VerticalDecoration

class StableBannerAdapter1(val mContext: Context, private val num: Int) :
    BaseRecycleAdapter<List<MoodImageAndContentBean>>(mContext, true) {


    override fun getLayoutId(): Int {
        return R.layout.item_stable_banner
    }

    /**
     * @return index of  selected  image
     */
    fun getSelect() =
        data.flatten().takeIf { it.any{
            // Flattens every page and returns an empty array if no item is selected. Otherwise it
            // returns the `imgIndex` of each selected item in page order. For example, pages [[a
            // sel idx 3, b], [c sel idx 7]] give [3, 7].
            it.select
        } }?.mapNotNull { it.takeIf{
            it.select
        }?.imgIndex }?.toIntArray() ?: intArrayOf()

    override fun convert(holder: BaseRecycleViewHolder, bean: List<MoodImageAndContentBean>, position: Int) {
        val rvList = holder.getView(R.id.rl_list) as RecyclerView
        val adapter = StableListAdapter1(mContext)
        val mLayoutManager = GridLayoutManager(mContext, num)
        rvList.layoutManager = mLayoutManager
        // Adds the spacing only once, so recycled inner lists do not stack decorations.
        if (rvList.itemDecorationCount == 0) rvList.addItemDecoration(VerticalDecoration(10))
        rvList.adapter = adapter
        adapter.setData(bean)
    }
}
