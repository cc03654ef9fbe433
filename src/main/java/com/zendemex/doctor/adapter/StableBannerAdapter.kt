/*
 * Each outer item is a list of `NavBean` shown as an inner grid with `num` columns. Every bind
 * creates a new `StableListAdapter` and a new layout manager for the inner RecyclerView, then
 * hands it that list.
 */
package com.zendemex.doctor.adapter

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zendemex.base.base.BaseRecycleAdapter
import com.zendemex.base.base.BaseRecycleViewHolder
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.NavBean
import com.zendemex.doctor.widget.RecyclerGridDecoration
import com.zendemex.ws.ui.DoctorMainActivity

class StableBannerAdapter(val mContext: Context, private val num: Int, private var type: String) :
    BaseRecycleAdapter<List<NavBean>>(mContext, true) {

    var count = 0

    override fun getLayoutId(): Int {
        return R.layout.item_stable_banner
    }

    override fun convert(holder: BaseRecycleViewHolder, bean: List<NavBean>, position: Int) {
        // The bottom view shows only when the outer list holds more than one page.
        if (itemCount > 1) {
            holder.setVisible(R.id.view_bottom, true)
        } else {
            holder.setVisible(R.id.view_bottom, false)
        }
        val rvList = holder.getView(R.id.rl_list) as RecyclerView
        // A `DoctorMainActivity` host gets the three-argument adapter constructor, and any other
        // context gets the two-argument one.
        val adapter =  if (mContext is DoctorMainActivity){
             StableListAdapter(mContext, 1,type)
        }else{
             StableListAdapter(mContext,type)
        }

        rvList.layoutManager = GridLayoutManager(mContext, num)

        // the decoration is added only once per inner list
        if (rvList.itemDecorationCount == 0) {
            // Counts how many inner lists received a decoration from this adapter instance.
            count++
            rvList.addItemDecoration(
                RecyclerGridDecoration(
                    mContext
                    , 15f
                    , 10f
                    , R.color.tou_white
                )
            )
        }
        // The new adapter is attached before its data is set.
        rvList.adapter = adapter
        adapter.setData(bean)
    }
}
