/*
 * Renders a list of items as selectable chips in a wrapping tag layout, under an optional title.
 * In filter mode each item is read as a FilterParser: its key is the chip text, and the chip whose
 * value equals the shared selectedValue is highlighted. Clicking a chip stores the new selection,
 * redraws every chip through the adapter so the highlight moves, and then passes the value to the
 * caller's callback. setContent must install an adapter before reset has anything to redraw.
 */
package com.zendemex.ws.ui.order

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.zendemex.base.view.flowlayout.FlowLayout
import com.zendemex.base.view.flowlayout.TagAdapter
import com.zendemex.base.view.flowlayout.TagFlowLayout
import com.zendemex.doctor.R
import com.zendemex.ws.bean.FilterParser

class OrderFilterFlowItemView<T> @JvmOverloads constructor(
        context: Context, attr: AttributeSet? = null, defStyle: Int = -1
) : FrameLayout(context, attr, defStyle) {

    private val inflater = LayoutInflater.from(context)
    val mData
            : ArrayList<T> = arrayListOf()

    /**
     * Shared by all chips through the inner classes, and compared with each item's value every
     * time a chip is drawn.
     */
    private var selectedValue : String? = null

    init {
        inflater.inflate(R.layout.item_filter_flow_view_order, this)
    }

    /**
     * Copies content into mData, which the new adapter holds. The selected argument is used only
     * in TYPE_FILTER, so other types keep the previous selection. Returns this so calls can be
     * chained with setTitle.
     */
    fun setContent(content: List<T>, selected: String?,@InputType type: Int, action: (selected: String?) -> Unit): OrderFilterFlowItemView<T> {
        this.mData.clear()
        this.mData.addAll(content)
        if (type == InputType.TYPE_FILTER) {
            selectedValue = selected
        }
        val flowLayout = findViewById<TagFlowLayout>(R.id.flow_content)
        // A new adapter is built on every call and replaces the one set before.
        var adapter = FilterAdapter(type, action, mData)
        flowLayout.adapter = adapter
        return this
    }

    fun reset() {
        // Only an item whose value is exactly "-1" stays highlighted after the redraw; the
        // callback is not invoked.
        selectedValue = "-1"
        findViewById<TagFlowLayout>(R.id.flow_content)?.run {
            adapter?.notifyDataChanged()
        }
    }

    fun setTitle(title: String?): OrderFilterFlowItemView<T> {
        // A null or empty title, or the literal text "null", leaves the title view's existing text
        // unchanged.
        if (!title.isNullOrEmpty() && title != "null") {
            val tvTitle = findViewById<AppCompatTextView>(R.id.tv_title)
            tvTitle.text = title
        }
        return this
    }

    /**
     * Selected chips get the purple rounded shape and purple text; all others get the grey shape
     * and 40% black text.
     */
    private fun applyLightText(view: TextView, selected: Boolean) {
        when(selected) {
            true ->  {
                view.setBackgroundResource(R.drawable.shape_654ea3_f1edfb_r18)
                view.setTextColor(ContextCompat.getColor(context, com.zendemex.base.R.color.color_654EA3))
            }
            else -> {
                view.setBackgroundResource(R.drawable.shape_color_f1f1f2_r18)
                view.setTextColor(ContextCompat.getColor(context, com.zendemex.base.R.color.color_black_40))
            }
        }
    }

    @Retention(AnnotationRetention.RUNTIME)
    annotation class InputType {
        companion object {
            const val TYPE_ONE = 1  //一级渲染
            const val TYPE_TWO = 2  //二级渲染
            const val TYPE_FILTER = 3  //筛选
        }
    }

    inner class FilterAdapter(
            @InputType private val type: Int,
            private val action: (selected: String?) -> Unit,
            data: MutableList<T>) : TagAdapter<T>(data) {

        override fun getView(parent: FlowLayout?, position: Int, data: T): View {
            val view = inflater.inflate(R.layout.item_evaluate, null, false)
            val tvText = view.findViewById<TextView>(com.zendemex.doctor.health_ui.R.id.tv_text)
            when (type) {
                InputType.TYPE_FILTER -> {
                    // In this mode T must be FilterParser, or the cast throws ClassCastException.
                    val filterParser = data as FilterParser
                    tvText.text = filterParser.key
                    // Plain string equality: a selection of "2" highlights the item whose value is
                    // "2".
                    if (selectedValue == filterParser.value) {
                        applyLightText(tvText,true)
                    } else {
                        applyLightText(tvText, false)
                    }
                    tvText.setOnClickListener(ItemClickListener(filterParser, tvText))
                }
            }
            return view
        }

        inner class ItemClickListener(private val parser: FilterParser, private val view: TextView) : OnClickListener {
            override fun onClick(v: View?) {
                parser.run {
                    // An item with a null or empty key selects "" instead of its own value.
                    selectedValue = if (key.isNullOrEmpty()) {
                        ""
                    } else {
                        parser.value
                    }
                    // The redraw comes before the callback, so the highlight has already moved
                    // when the caller reacts.
                    notifyDataChanged()
                    action.invoke(selectedValue)
                }
            }
        }
    }
}
