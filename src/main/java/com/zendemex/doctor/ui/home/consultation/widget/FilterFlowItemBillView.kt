/*
 * Shows one titled group of filter chips in a TagFlowLayout and reports the chosen value through a
 * callback. setContent copies the items into mData and records the initial choice in lastSelect or
 * billType, chosen by the InputType. It then installs an adapter that highlights the chip whose
 * value equals that field. A click stores the chip's value, calls notifyDataChanged so every chip
 * is rebuilt and the highlight moves, and then calls the action with the new value. reSet clears
 * both choices to "-1".
 */
package com.zendemex.doctor.ui.home.consultation.widget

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

/**
 * @des 筛选条件父控件
 */
class FilterFlowItemBillView<T> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1) :
    FrameLayout(context, attrs, defStyleAttr) {

    private val inflater = LayoutInflater.from(context)
    val mData = arrayListOf<T>()

    /**
     * The two choices are kept in separate fields. Which one a group reads and writes depends only
     * on the type passed to setContent.
     */
    private var lastSelect: String? = null
    private var billType: String? = null

    private var viewCache: HashMap<Int?, View?>? = null

    init {
        inflater.inflate(R.layout.item_filter_flow_view, this)
    }

    /**
     * 根据规则设置item的样式
     */
    private fun updateItemStyle(view: TextView, select: Boolean) {
        if (select) {
            view.setBackgroundResource(R.drawable.shape_654ea3_f1edfb_r18)
            view.setTextColor(ContextCompat.getColor(context, R.color.color_654EA3))
        } else {
            view.setBackgroundResource(R.drawable.shape_color_f1f1f2_r18)
            view.setTextColor(ContextCompat.getColor(context, R.color.color_black_40))
        }
    }

    /**
     * 恢复默认值信息
     */
    fun reSet() {
        // Both fields are reset whatever the type. Refreshing the adapter rebuilds the chips, so
        // none is highlighted unless some item's value is "-1".
        this.lastSelect = "-1"
        this.billType = "-1"
        findChildView<TagFlowLayout?>(R.id.flow_content)?.adapter?.notifyDataChanged()
    }

    /**
     * 设置通用的过滤器类型的Item信息
     */
    fun setContent(content: List<T>, lastSelect: String?, @InputType type: Int, action: (data: String?) -> Unit): FilterFlowItemBillView<T> {
        mData.clear()
        mData.addAll(content)

        // For TYPE_NORMAL neither field is touched, and a choice left over from an earlier
        // setContent call stays in place.
        if (type == InputType.TYPE_LAST_SELECT) {
            this.lastSelect = lastSelect
        }
        if (type == InputType.TYPE_BILL) {
            this.billType = lastSelect
        }

        // A new adapter replaces the old one on every call, and its chip views capture this call's
        // type and action.
        findChildView<TagFlowLayout?>(R.id.flow_content)!!.adapter = object : TagAdapter<T>(mData) {
            override fun getView(parent: FlowLayout?, position: Int, t: T): View {
                val itemView = inflater.inflate(R.layout.item_evaluate, null, false)
                val view = itemView.findViewById<TextView>(com.zendemex.doctor.health_ui.R.id.tv_text)
                // For TYPE_LAST_SELECT and TYPE_BILL every item must be a FilterParser, or the
                // cast throws. For TYPE_NORMAL no branch matches, so the chip is returned with no
                // text, style or click listener.
                when (type) {
                    InputType.TYPE_LAST_SELECT -> {
                        val bean = t as FilterParser
                        view.text = bean.key
                        if (this@FilterFlowItemBillView.lastSelect == bean.value) {
                            updateItemStyle(view, true)
                        } else {
                            updateItemStyle(view, false)
                        }
                        view.setOnClickListener {
                            // A chip with a null or empty key stores "" rather than its value. For
                            // example, key "" with value "7" sends "" to the action.
                            this@FilterFlowItemBillView.lastSelect = if (bean.key.isNullOrEmpty()) "" else bean.value
                            notifyDataChanged()
                            action(this@FilterFlowItemBillView.lastSelect)
                        }
                    }
                    InputType.TYPE_BILL -> {
                        val bean = t as FilterParser
                        view.text = bean.key

                        if (this@FilterFlowItemBillView.billType == bean.value) {
                            updateItemStyle(view, true)
                        } else {
                            updateItemStyle(view, false)
                        }
                        view.setOnClickListener {
                            this@FilterFlowItemBillView.billType = if (bean.key.isNullOrEmpty()) "" else bean.value
                            notifyDataChanged()
                            action(billType)
                        }
                    }
                }
                return itemView
            }
        }
        return this
    }

    /**
     * 设置标题
     */
    fun setTitle(title: String?): FilterFlowItemBillView<T> {
        if (title.isNullOrEmpty()) return this
        // A null, empty or literal "null" title leaves the current title text unchanged.
        if (title == "null") return this
        findChildView<AppCompatTextView?>(R.id.tv_title)!!.text = title
        return this
    }

    /**
     * 根据ResId获取对应View
     */
    private fun <T : View?> findChildView(@androidx.annotation.IdRes idRes: Int): T? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // The cache is keyed by resource id. A stored null is looked up again on the next request.
        var view = viewCache!![idRes]
        if (view == null) {
            view = findViewById(idRes)
            viewCache!![idRes] = view
        }
        return view as T
    }

    /**
     * 清除缓存
     */
    fun clearCache() {
        viewCache?.clear()
    }


    /**
     * Its constants (1, 2 and 3) are the values passed as setContent's type and decide which field
     * the chips use.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class InputType {
        companion object {
            const val TYPE_NORMAL = 1
            const val TYPE_LAST_SELECT = 2
            const val TYPE_BILL = 3
        }
    }

}
