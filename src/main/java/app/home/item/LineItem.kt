/*
 * Styles one divider view from a LineBean: optional color and height, then its margins; any throw
 * while binding is caught and logged, leaving the view partly styled.
 */
package app.home.item

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.zendemex.doctor.R
import com.zendemex.doctor.data.bean.LineBean
import com.zendemex.doctor.health_ui.item.HealthDataItem
import app.consult.prefs.LogUtil
import app.util.DisplayUtil
import app.util.ResourceUtil

class LineItem(val line: LineBean) : HealthDataItem<LineBean, RecyclerView.ViewHolder>(line) {

    override fun onBindData(holder: RecyclerView.ViewHolder, position: Int) {
        try {
            if (line.bg != 0)
                holder.itemView.findViewById<View>(R.id.v_divider).setBackgroundColor(ResourceUtil.getColor(line.bg))
            holder.itemView.findViewById<View>(R.id.v_divider).layoutParams?.apply {
                // 0f keeps the layout's height; any other value is converted, even a negative one.
                if (line.height != 0f)
                    height = DisplayUtil.dpToPx(line.height)
                //margin

                (this as ViewGroup.MarginLayoutParams).apply {
                    bottomMargin = DisplayUtil.dpToPx(line.marginBottom)
                    topMargin = DisplayUtil.dpToPx(line.marginTop)
                    leftMargin = DisplayUtil.dpToPx(line.marginStart)
                    rightMargin = DisplayUtil.dpToPx(line.marginEnd)
                }
            }
        } catch (t: Throwable) {
            LogUtil.e("mylog", "LineDataItem错误 ${Gson().toJson(t)}")
        }
    }

    override fun getItemLayoutRes(): Int = R.layout.layout_single_line
}
