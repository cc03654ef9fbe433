/*
 * Shows the card in a BannerCardView built in code rather than inflated from a layout. Binding
 * hands the whole card bean to that view's bindData.
 */
package app.health.card

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.doctor.health_ui.item.HealthDataItem
import com.zendemex.doctor.widget.card.BannerCardView

/** Card 101: an auto-turning banner of the card's entries. */
class CommonCardDataItem(val data: CommonCardBean<Any>, val from: String) :
    HealthDataItem<CommonCardBean<Any>, RecyclerView.ViewHolder>(data) {

    override fun getItemView(parent: ViewGroup): View = BannerCardView(parent.context)

    /**
     * The cast relies on the holder's view being the one getItemView returns.
     */
    override fun onBindData(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as BannerCardView).bindData(data)
    }
}
