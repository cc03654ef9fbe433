/*
 * Runs on each bind of the banner card. It parses the card's item payload into BannerSchoolBean
 * entries with Gson. When entries remain, they go to a BannerAdapter that is set on the layout's
 * Banner.
 */
package app.health.card

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.card.factory.GsonUtils
import app.card.factory.init
import com.google.gson.reflect.TypeToken
import com.to.aboomy.pager2banner.Banner
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.doctor.R
import com.zendemex.doctor.adapter.BannerAdapter
import com.zendemex.doctor.bean.BannerSchoolBean
import com.zendemex.doctor.health_ui.item.HealthDataItem

/** Card 137: an auto-turning image banner; a tap opens the image's scheme. Hidden when it has no images. */
class BannerCardDataItem(val data: CommonCardBean<Any>, val from: String) :
    HealthDataItem<CommonCardBean<Any>, RecyclerView.ViewHolder>(data) {

    override fun getItemLayoutRes(): Int = R.layout.app_item_music_banner

    override fun onBindData(holder: RecyclerView.ViewHolder, position: Int) {
        val type = object : TypeToken<List<BannerSchoolBean>>() {}.type
        // A payload that fails to parse counts as no entries, so a malformed card is hidden
        // instead of throwing while binding.
        val list: List<BannerSchoolBean>? = try {
            GsonUtils.parseWithType(data.item, type)
        } catch (e: Exception) {
            null
        }
        // Visibility is set both ways on every bind, so a holder reused from an empty card shows
        // again when this card has images.
        holder.itemView.visibility = if (list.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (list.isNullOrEmpty()) return
        // A height of 0 falls back to 126: for example, 0 gives 126 and 150 stays 150. The adapter
        // and the banner both get this same value.
        val height = if (data.height == 0) 126 else data.height
        val adapter = BannerAdapter(holder.itemView.context, height, from)
        adapter.setData(list)
        holder.itemView.findViewById<Banner>(R.id.banner).init(holder.itemView.context, adapter, true, height = height)
    }
}
