/*
 * A dimmed overlay that builds one row of text choices per group in setFilterData. A tap goes
 * through pick, which recolours the row, toggles the group's entry in selected and sends a copy of
 * selected to the filter listener. Groups are named by position from names. clearExpandExceptSort
 * drops every choice outside the date group and reports only if something was removed.
 */
package com.zendemex.doctor.ui.home.consultation.widget

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.zendemex.ws.bean.FilterParser

/**
 * The bill list's filter panel over the page: one row of choices per group (bill type, then date); a tap picks or
 * clears a choice and hands the chosen keys (billType, date) to the filter listener; a tap outside the rows closes it.
 */
class BillFilterView(context: Context) : FrameLayout(context) {
    /**
     * Row 0 is billType and row 1 is date; any further row is named "filter" plus its index, such
     * as filter2.
     */
    private val names = listOf("billType", "date")
    /**
     * Maps a group name to its chosen key, so each group holds at most one choice.
     */
    private val selected = mutableMapOf<String, String>()
    private val rows = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; setBackgroundColor(Color.WHITE) }
    private var onFilter: (BillFilterView.(MutableMap<String, String>) -> Unit)? = null
    private var onClose: (() -> Unit)? = null

    init {
        // 0x80000000 is half-transparent black behind the rows.
        setBackgroundColor(0x80000000.toInt())
        addView(rows, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP))
        // Making the rows clickable keeps taps on them from reaching the frame's close listener.
        rows.isClickable = true
        setOnClickListener { onClose?.invoke() }
    }

    /**
     * A null group still adds an empty row, so row indexes stay matched to names. Rows are
     * appended, so a second call adds more.
     */
    fun setFilterData(groups: List<List<FilterParser>?>): BillFilterView {
        groups.forEachIndexed { index, group ->
            val row = LinearLayout(context)
            group?.forEach { option ->
                row.addView(TextView(context).apply {
                    text = option.value
                    setPadding(24, 24, 24, 24)
                    setOnClickListener { pick(names.getOrElse(index) { "filter$index" }, option.key, row, this) }
                })
            }
            rows.addView(row)
        }
        return this
    }

    private fun pick(name: String, key: String?, row: LinearLayout, view: TextView) {
        // Picks when the key is non-null and differs from the current one. With billType at "1",
        // tapping "1" again clears it and tapping "2" replaces it. A null key always clears.
        val picked = selected[name] != key && key != null
        // Every choice in the row goes grey first; then only the picked one is highlighted.
        for (i in 0 until row.childCount) (row.getChildAt(i) as TextView).setTextColor(Color.DKGRAY)
        if (picked) {
            selected[name] = key!!
            view.setTextColor(Color.rgb(0x68, 0x51, 0xA7))
        } else selected.remove(name)
        // The listener gets a copy, so changing it does not touch selected.
        onFilter?.invoke(this, HashMap(selected))
    }

    /** Clears every choice but the sort (the date). */
    fun clearExpandExceptSort() {
        // Rows are matched to names by index; every row but date is greyed.
        for (r in 0 until rows.childCount) if (names.getOrElse(r) { "filter$r" } != "date") {
            val row = rows.getChildAt(r) as LinearLayout
            for (i in 0 until row.childCount) (row.getChildAt(i) as TextView).setTextColor(Color.DKGRAY)
        }
        // retainAll reports true only when something was removed: {billType=1, date=7} becomes
        // {date=7} and notifies, while {date=7} alone does not.
        if (selected.keys.retainAll(listOf("date"))) onFilter?.invoke(this, HashMap(selected))
    }

    fun setOnFilterListener(listener: BillFilterView.(MutableMap<String, String>) -> Unit): BillFilterView {
        onFilter = listener
        return this
    }

    fun setOnCloseListener(listener: () -> Unit): BillFilterView {
        onClose = listener
        return this
    }
}
