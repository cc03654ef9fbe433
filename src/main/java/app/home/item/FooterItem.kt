/*
 * Binds a footer row with the given message, painting the background only when bgColor is nonzero.
 */
package app.home.item

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.zendemex.doctor.R
import com.zendemex.doctor.health_ui.item.HealthDataItem
import app.util.ResourceUtil

class FooterItem (val msg: String,val paddingBottom:Int = 0) : HealthDataItem<String, RecyclerView.ViewHolder>(msg) {

    override fun onBindData(holder: RecyclerView.ViewHolder, position: Int) {
        if (bgColor!=0)
            holder.itemView.setBackgroundColor(ResourceUtil.getColor(bgColor))
        holder.itemView.findViewById<AppCompatTextView>(R.id.tv_footer).text = msg
        // Padding is in pixels, and left, top and right are reset to 0 on each bind.
        holder.itemView.setPadding(0,0,0,paddingBottom)
    }

    override fun getItemLayoutRes(): Int {
        return R.layout.item_footer
    }
}
