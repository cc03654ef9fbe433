/*
 * Builds a header with a clear action over a TagFlowLayout of past queries. setBusinessType loads
 * the in-memory history list from shared preferences for each business type. addHistory and the
 * clear action change the list, and save writes it back as JSON and refreshes the tag adapter.
 */
package com.zendemex.doctor.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zendemex.base.view.flowlayout.FlowLayout
import com.zendemex.base.view.flowlayout.TagAdapter
import com.zendemex.base.view.flowlayout.TagFlowLayout
import com.zendemex.doctor.R

/**
 * Recent searches of one business type (newest first, at most 10, kept in shared preferences): a tap on one
 * searches it again; 清除 forgets them all.
 */
class SearchHistoryWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface OnQuicklySearchListener {
        fun onQuicklySearch(query: String)
    }

    /**
     * One preferences file holds every type, under keys such as history_3.
     */
    private val prefs = context.getSharedPreferences("search_history", Context.MODE_PRIVATE)
    private val history = mutableListOf<String>()
    private val flowLayout = TagFlowLayout(context)
    private var businessType = 0
    private var listener: OnQuicklySearchListener? = null

    init {
        orientation = VERTICAL
        val pad = (16 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad / 2, pad, pad / 2)
        val header = LinearLayout(context).apply { gravity = Gravity.CENTER_VERTICAL }
        header.addView(TextView(context).apply {
            text = "历史搜索"
            setTextColor(ContextCompat.getColor(context, R.color.color_333333))
        }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        header.addView(TextView(context).apply {
            text = "清除"
            setTextColor(ContextCompat.getColor(context, R.color.color_666666))
            setOnClickListener {
                // Clearing also saves, which stores an empty array for the current type.
                history.clear()
                save()
            }
        })
        addView(header)
        addView(flowLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // getOrNull skips a position the list no longer has; returning true marks the tap handled.
        flowLayout.setOnTagClickListener { _, position, _ ->
            history.getOrNull(position)?.let { listener?.onQuicklySearch(it) }
            true
        }
        flowLayout.adapter = object : TagAdapter<String>(history) {
            override fun getView(parent: FlowLayout?, position: Int, t: String): View =
                TextView(context).apply {
                    text = t
                    setPadding(pad / 2, pad / 4, pad / 2, pad / 4)
                    setBackgroundResource(R.drawable.shape_color_f1f1f2_r18)
                    setTextColor(ContextCompat.getColor(context, R.color.color_666666))
                }
        }
    }

    /**
     * Until this is called the type is 0, so history added before it is stored under history_0.
     */
    fun setBusinessType(type: Int) {
        businessType = type
        history.clear()
        prefs.getString(key(), null)?.let {
            // The stored value is a JSON array of strings written by save.
            history.addAll(Gson().fromJson<List<String>>(it, object : TypeToken<List<String>>() {}.type))
        }
        refresh()
    }

    fun addHistory(query: String) {
        // Removing first keeps each query once: [a, b, c] plus b gives [b, a, c].
        history.remove(query)
        history.add(0, query)
        // Trims from the end, dropping the oldest entries past ten.
        while (history.size > 10) history.removeAt(history.size - 1)
        save()
    }

    fun setOnQuicklySearchListener(listener: OnQuicklySearchListener?) {
        this.listener = listener
    }

    private fun key() = "history_$businessType"

    private fun save() {
        // apply writes asynchronously; the list shown is the in-memory one.
        prefs.edit().putString(key(), Gson().toJson(history)).apply()
        refresh()
    }

    private fun refresh() {
        flowLayout.adapter?.notifyDataChanged()
    }
}
