/*
 * Supplies a ScheduleView with entries held as triples of start period, end period and HTML text.
 * The view reads the count and items by position and has this adapter fill both normal and edit
 * item views, which use the same binding. saveEdit commits the edit view only if it was moved,
 * then refreshes.
 */
package app.home.function

import android.text.Html
import com.wittyneko.schedule.widget.ScheduleEdit
import com.wittyneko.schedule.widget.ScheduleItem
import com.wittyneko.schedule.widget.ScheduleView
import org.joda.time.Period

class ScheduleAdapter(private val scheduleView: ScheduleView) : ScheduleView.Adapter<Triple<Period, Period, String>>() {
    /**
     * Callers may change this list directly, and no method here notifies the view of such changes.
     */
    val items: MutableList<Triple<Period, Period, String>> = ArrayList()

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Triple<Period, Period, String> {
        return items[position]
    }

    override fun bindNewEdit(view: ScheduleEdit) {
        view.tvContent.text = "新建日程"
    }

    /**
     * scheduleView.applyEdit() runs only when editView.isMoved() is true; scheduleView.refresh() runs either way.
     */
    fun saveEdit() {
        if (scheduleView.editView.isMoved()) {
            scheduleView.applyEdit()
        }
        scheduleView.refresh()
    }

    /**
     * 绑定时间视图
     * @param data 需要绑定的时间数据
     * @param view 需要绑定的时间视图
     */
    override fun bindItem(data: Triple<Period, Period, String>, view: ScheduleItem) {
        // The third value is parsed as HTML, so any markup in the text is rendered rather than
        // shown literally.
        view.tvContent.text = Html.fromHtml(data.third)
        view.setStartPeriod(data.first)
        view.setEndPeriod(data.second)
    }

    /**
     * 绑定编辑时间视图
     * @param data 需要绑定的时间数据
     * @param view 需要绑定的时间视图
     */
    override fun bindEdit(data: Triple<Period, Period, String>, view: ScheduleEdit) {
        view.tvContent.text = Html.fromHtml(data.third)
        view.setStartPeriod(data.first)
        view.setEndPeriod(data.second)
    }
}
