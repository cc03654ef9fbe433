/*
 * Binds one visitor card in a RecyclerView from a CommonCardBean whose single item GsonUtils
 * converts into a Card301Bean. It sizes the row and its overlay image from the screen width. It
 * fills the name and the record counts according to recordStatus. It then wires two click
 * listeners: one opens the visitor-detail scheme and one opens the record scheme.
 */
package app.health.card

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.doctor.R
import com.zendemex.doctor.data.bean.Card301Bean
import com.zendemex.doctor.health_ui.item.HealthDataItem
import app.card.factory.ClickProxy
import app.card.factory.FrescoUtils
import app.card.factory.GsonUtils
import app.util.DisplayUtil
import app.util.ResourceUtil
import app.util.SpanUtil
import kotlinx.android.synthetic.main.layout_income_visitor.view.*

class VisitorCardItem(val data: CommonCardBean<*>, val from: String) : HealthDataItem<CommonCardBean<*>, RecyclerView.ViewHolder>(data) {

    override fun onBindData(holder: RecyclerView.ViewHolder, position: Int) {
        // A card with no payload hides its row, and the next line sets it visible again because
        // RecyclerView reuses holders.
        if (data.singleItem == null) {
            holder.itemView.visibility = View.GONE
            return
        }
        holder.itemView.visibility = View.VISIBLE
        val bean = GsonUtils.parseBean(data.singleItem, Card301Bean::class.java)
        // Two cards per row with 42dp of margins; height keeps a 166:118 ratio
        val imageWidth = (DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(42f)) / 2
        // Example: a 1080px screen at density 3 gives (1080 - 126) / 2 = 477 wide and 477 * 118 /
        // 166 = 339 high, using integer division.
        val imageHeight = imageWidth * 118 / 166
        holder.itemView.layoutParams?.apply {
            width = imageWidth
            height = imageHeight
        }
        // The overlay is a square with a side of 60/118 of the row height, e.g. 339 * 60 / 118 =
        // 172px.
        holder.itemView.sdv_over.layoutParams?.apply {
            height = imageHeight * 60 / 118
            width = imageHeight * 60 / 118
        }
        // These two checks are complementary, and a literal "null" string counts as empty, so a
        // reused holder never keeps a previous name.
        if (!bean.userName.isNullOrEmpty() && bean.userName != "null") {
            holder.itemView.tv_name.text = bean.userName
        }
        if (bean.userName.isNullOrEmpty() || bean.userName == "null") {
            holder.itemView.tv_name.text = ""
        }
        // Any recordStatus other than 0, 1 or 2 leaves the background, text and visibility as the
        // holder's previous binding left them.
        when (bean.recordStatus) {
            0 -> {
                holder.itemView.fl_record.background = ResourceUtil.getDrawable(R.drawable.app_icon_income_visitor_non)
                holder.itemView.tv_record.text = ""
                holder.itemView.sdv_over.visibility = View.GONE
                holder.itemView.tv_add_record.visibility = View.VISIBLE
            }
            1 -> {
                holder.itemView.fl_record.background = ResourceUtil.getDrawable(R.drawable.app_icon_income_visitor_have)
                val str = "" + bean.hasRecordCount + "/" + bean.recordCount
                // Only the leading hasRecordCount digits are coloured, e.g. "3/10" colours index 0
                // to 1, which is the "3".
                holder.itemView.tv_record.text = SpanUtil.createColoredText(str, 0, bean.hasRecordCount.toString().length, ResourceUtil.getColor(com.zendemex.base.R.color.color_FF5050));
                holder.itemView.sdv_over.visibility = View.GONE
                holder.itemView.tv_add_record.visibility = View.VISIBLE
            }
            // Status 2 shows the recordOverIcon overlay and hides the add-record button. The other
            // statuses hide the overlay.
            2 -> {
                holder.itemView.fl_record.background = ResourceUtil.getDrawable(R.drawable.app_icon_income_visitor_have)
                val str = "" + bean.hasRecordCount + "/" + bean.recordCount
                holder.itemView.tv_record.text = SpanUtil.createColoredText(str, 0, bean.hasRecordCount.toString().length, ResourceUtil.getColor(com.zendemex.base.R.color.color_FF5050));
                holder.itemView.sdv_over.visibility = View.VISIBLE
                FrescoUtils.setImage(holder.itemView.sdv_over, bean.recordOverIcon, com.zendemex.base.R.color.default_image)
                holder.itemView.tv_add_record.visibility = View.GONE
            }
        }
        // Both listeners are created on every bind, so they capture this position's bean rather
        // than one from an earlier binding of the holder.
        holder.itemView.setOnClickListener(ClickProxy(VisitorClickListener(holder, bean)))
        holder.itemView.tv_add_record.setOnClickListener(ClickProxy(RecordClickListener(holder, bean)))
    }

    override fun getItemLayoutRes(): Int {
        return R.layout.layout_income_visitor
    }
}
