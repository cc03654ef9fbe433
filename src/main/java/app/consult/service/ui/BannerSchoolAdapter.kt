/*
 * Renders a list row holding a banner carousel of BannerSchoolBean entries. Each bind finds the
 * Banner view in the inflated layout, wraps the stored list in a fresh BannerAdapter, and passes
 * both to initBanner.
 */
package app.consult.service.ui

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import app.card.factory.initBanner
import com.to.aboomy.pager2banner.Banner
import com.zendemex.doctor.R
import com.zendemex.doctor.adapter.BannerAdapter
import com.zendemex.doctor.bean.BannerSchoolBean
import com.zendemex.doctor.health_ui.item.HealthDataItem

class BannerSchoolAdapter(mContext: Context, list: List<BannerSchoolBean>) :
    HealthDataItem<List<BannerSchoolBean>, RecyclerView.ViewHolder>(list) {
    val context = mContext
    val bannerList = list

    override fun onBindData(holder: RecyclerView.ViewHolder, position: Int) {
        val rootView = holder.itemView
        val banner = rootView.findViewById<Banner>(R.id.banner)
        // A new adapter is created on every bind, so rebinding the row sets the banner up again
        // with the same bannerList.
        val adapter = BannerAdapter(context, 98, "医生主页")
        adapter.setMData(bannerList)
        banner.initBanner(context, adapter, false)
    }

    override fun getItemLayoutRes(): Int {
        return R.layout.app_item_music_banner
    }

}
