/*
 * Shows one top-search text row in a RecyclerView list and sends taps on that text to a callback
 * registered through setSearchClick.
 */
package app.consult.service.ui

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.zendemex.doctor.R
import com.zendemex.doctor.health_ui.item.HealthDataItem

class TopSearchItem(val content: String) : HealthDataItem<String, RecyclerView.ViewHolder>(content) {

    private var searchAction: (() -> Unit)? = null

    override fun getItemLayoutRes(): Int = R.layout.item_top_search

    override fun onBindData(holder: RecyclerView.ViewHolder, position: Int) {
        // Binding is skipped when mData is null, so a recycled view keeps its earlier text and
        // click listener.
        mData?.let {
            holder.itemView.findViewById<AppCompatTextView>(R.id.tv_text).text = content
            holder.itemView.findViewById<AppCompatTextView>(R.id.tv_text).setOnClickListener {

                // The callback is read at tap time, so setSearchClick may run before or after
                // binding; with none set, a tap does nothing.
                searchAction?.invoke()


            }
        }
    }

    fun setSearchClick(searchAction: (() -> Unit)?) {
        this.searchAction = searchAction
    }

}
