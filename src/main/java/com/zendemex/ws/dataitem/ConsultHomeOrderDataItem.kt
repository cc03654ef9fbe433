/*
 * Shows a list of DoctorOrderBean as a horizontal banner with a page indicator, or an empty-state
 * view when the list is null or empty. Each onBindData call styles the indicator, builds a fresh
 * adapter, forwards banner page events to the indicator, and only then fills the adapter. The
 * indicator and banner are looked up by id in the bound holder's view on every bind.
 */
package com.zendemex.ws.dataitem

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.to.aboomy.pager2banner.Banner
import com.to.aboomy.pager2banner.IndicatorView
import com.to.aboomy.pager2banner.ScaleInTransformer
import com.zendemex.doctor.R
import com.zendemex.doctor.health_ui.item.HealthDataItem
import app.util.DisplayUtil
import app.util.ResourceUtil
import com.zendemex.ws.adapter.DoctorHomeOrderBannerAdapter
import com.zendemex.ws.bean.DoctorOrderBean

/**
 * 首页轮播图item
 *
 */
class ConsultHomeOrderDataItem(val mContext: Context,val list:List<DoctorOrderBean>?) : HealthDataItem<Context, RecyclerView.ViewHolder>(mContext) {

    /**
     * Replaced by a new instance on every bind and null until the first bind, which is why later
     * calls use safe calls.
     */
    private var bannerAdapter: DoctorHomeOrderBannerAdapter? = null

    @SuppressLint("SetTextI18n")
    override fun onBindData(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = holder.itemView
        val indicatorView = itemView.findViewById<IndicatorView>(R.id.indicatorView)
        // The indicator gets one dot per list entry; a null list gives a count of 0.
        indicatorView.initIndicatorCount(list?.size?: 0)
        indicatorView.setIndicatorColor(ResourceUtil.getColor(com.zendemex.base.R.color.color_999999))
        indicatorView.setIndicatorSelectorColor(ResourceUtil.getColor(com.zendemex.base.R.color.color_654EA3))
        indicatorView.setIndicatorRatio(1f)
        indicatorView.setIndicatorRadius(2.5f)
        indicatorView.setIndicatorSelectedRatio(2.5f)
        indicatorView.setIndicatorSelectedRadius(2.5f)
        indicatorView.setIndicatorSpacing(2.5f)
        indicatorView.setIndicatorStyle(3)
        bannerAdapter = DoctorHomeOrderBannerAdapter(mContext,"咨询师")
        val banner = itemView.findViewById<Banner>(R.id.banner)
        banner.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL)
        banner.setAutoPlay(false)
        banner.setNeedPage(0)
        // Both margins are given in dp and converted to pixels so the spacing stays the same
        // across screen densities.
        banner.setPageMargin(DisplayUtil.dpToPx(30f), DisplayUtil.dpToPx(3f))
        banner.setPageTransformer(ScaleInTransformer())

        //回调处理
        banner.setOuterPageChangeListener(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                if(holder.itemView.findViewById<IndicatorView>(R.id.indicatorView)!=null)
                    holder.itemView.findViewById<IndicatorView>(R.id.indicatorView).onPageScrollStateChanged(state)
            }

            override fun onPageScrolled(
                pos: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                if(holder.itemView.findViewById<IndicatorView>(R.id.indicatorView)!=null)
                    holder.itemView.findViewById<IndicatorView>(R.id.indicatorView).onPageScrolled(pos,positionOffset,positionOffsetPixels)
            }

            override fun onPageSelected(pos: Int) {
                if(holder.itemView.findViewById<IndicatorView>(R.id.indicatorView)!=null)
                    holder.itemView.findViewById<IndicatorView>(R.id.indicatorView).onPageSelected(pos)
            }
        })
        banner.setAdapter(bannerAdapter)
        // Puts the indicator on the first page at zero offset before any scroll event arrives.
        itemView.findViewById<IndicatorView>(R.id.indicatorView).onPageScrolled(0,0f,0)

        // With no data, the banner is hidden and its adapter is left empty.
        if (list==null||list.isEmpty()){
            itemView.findViewById<RelativeLayout>(R.id.rl_not_data).visibility= View.VISIBLE
            itemView.findViewById<LinearLayout>(R.id.ll_banner).visibility= View.GONE

        }else{
            itemView.findViewById<RelativeLayout>(R.id.rl_not_data).visibility= View.GONE
            itemView.findViewById<LinearLayout>(R.id.ll_banner).visibility= View.VISIBLE
            // Clearing before adding means a repeated bind replaces the pages instead of appending
            // to them.
            bannerAdapter?.clear()
            bannerAdapter?.addAll(true,list)
        }

    }

    /**
     * The ids looked up in onBindData are expected in this layout.
     */
    override fun getItemLayoutRes(): Int {
        return R.layout.layout_consult_home_order
    }

}
