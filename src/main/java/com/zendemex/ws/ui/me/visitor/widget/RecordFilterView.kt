/*
 * An overlay panel that builds one option row for each non-empty filter group (status, time and
 * service type) and gathers the chosen values into one key-to-value map. setData fills
 * ll_container with rows. Each row's selection callback writes or removes its group's key in
 * parameterMap. The filter button then hands that map to the caller's callback and hides the
 * panel. The reset button clears the map and every row and reports an empty map, and showing the
 * panel with nothing selected resets all rows.
 */
package com.zendemex.ws.ui.me.visitor.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import app.card.factory.ClickProxy
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.KeyValueTextBean
import com.zendemex.doctor.bean.RecordFilterBean

class RecordFilterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Each group key is copied from its first option's key and becomes that group's key in
     * parameterMap.
     */
    private var serviceTypeKey: String? = null
     private var timeKey: String? = null
    private var statusKey: String? = null

    /**
     * Holds the last selection for each group, which is passed back to setContent as the
     * preselected value whenever setData rebuilds the rows.
     */
    private var serviceTypeValue: String? = null
    private var timeValue: String? = null
    private var statusValue: String? = null
    /**
     * Set by setData, and invoked with a new empty map when reset is pressed.
     */
    private var filterAction:((HashMap<String, String>) -> Unit)? = null
    /**
     * Holds the rows added by setData so they can be reset together.
     */
    private val mFilterViewList = ArrayList<RecordFilterFlowItemView<KeyValueTextBean>>()
    // 显示时若没有已选参数，重置各选项。
    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)
        // Resets rows only when no key is stored, so a panel reopened after a selection keeps its
        // choices.
        if (isVisible && parameterMap.isEmpty()) {
            mFilterViewList.forEach { view ->
                view.reSet()
            }
        }
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_record_filter, this)
        //重置按钮
        findViewById<AppCompatTextView>(R.id.btn_reset).setOnClickListener(ClickProxy(View.OnClickListener {
            // Clears the values, the map and the rows before reporting, so the callback receives
            // an empty map.
            clearFilterParams()
            filterAction?.invoke(hashMapOf())
        }))
        //点击该区域时隐藏
        findViewById<View>(R.id.v_line).setOnClickListener(ClickProxy(View.OnClickListener {
            // Default outside-tap behaviour, which addOutClickAction replaces.
            visibility = GONE
        }))
    }

    /*
     * 设置 v_line 区域的点击事件
     */
    fun addOutClickAction(block: () -> Unit):RecordFilterView{
        // Replaces the listener set in init, so tapping this area hides the panel only if block
        // does so itself.
        findViewById<View>(R.id.v_line).setOnClickListener(BlockClickListener(block))
        return this
    }
    //重置参数
    fun clearFilterParams(){
        timeValue = null
        serviceTypeValue = null
        statusValue = null
        parameterMap.clear()
        mFilterViewList.forEach{ view ->
            view.reSet()
        }
    }
    //设置数据
    fun setData(data:RecordFilterBean,block: (HashMap<String, String>) -> Unit):RecordFilterView{
        // Removes the previous rows before new ones are added for the given data.
        findViewById<LinearLayout>(R.id.ll_container).removeAllViews()
        filterAction = block

        if (!data.statusObj.isNullOrEmpty()){
            this.statusKey = data.statusObj[0].key
            // A group whose first key is null or empty gets no row, and its selections never reach
            // the map.
            if (!statusKey.isNullOrEmpty()) {
                val fFView =
                    RecordFilterFlowItemView<KeyValueTextBean>(context).setTitle("状态")
                        .setContent(data.statusObj, statusValue, 2) {
                            statusValue = it
                            // Null, empty and the literal text "null" all count as no selection.
                            // For example, "null" removes the status key instead of storing
                            // "null".
                            if (!it.isNullOrEmpty() && it != "null"){
                                parameterMap[statusKey!!] = it
                            }
                            if (it.isNullOrEmpty() || it == "null"){
                                parameterMap.remove(statusKey!!)
                            }
                        }
                findViewById<LinearLayout>(R.id.ll_container).addView(fFView)
                mFilterViewList.add(fFView)
            }
        }
        if (!data.dateType.isNullOrEmpty()){
            this.timeKey = data.dateType[0].key

            if (!timeKey.isNullOrEmpty()) {
                val fFView =
                    RecordFilterFlowItemView<KeyValueTextBean>(context).setTitle("时间")
                        .setContent(data.dateType, timeValue, 1) {
                            timeValue = it
                            if (!it.isNullOrEmpty() && it != "null"){
                                parameterMap[timeKey!!] = it
                            }
                            if (it.isNullOrEmpty() || it == "null"){
                                parameterMap.remove(timeKey!!)
                            }
                        }
                findViewById<LinearLayout>(R.id.ll_container).addView(fFView)
                mFilterViewList.add(fFView)
            }
        }
        if (!data.serviceType.isNullOrEmpty()){
            this.serviceTypeKey = data.serviceType[0].key
            if (!serviceTypeKey.isNullOrEmpty()) {
                val fFView =
                    RecordFilterFlowItemView<KeyValueTextBean>(context).setTitle("服务类型").setContent(
                        data.serviceType, serviceTypeValue,
                        2
                    ) {
                        serviceTypeValue = it
                        // Unlike status and time, any non-null value is stored here, including an
                        // empty string.
                        if (it != null) {
                            serviceTypeValue = it
                            parameterMap[serviceTypeKey!!] = it
                        } else {
                            parameterMap.remove(serviceTypeKey!!)
                        }
                    }
                findViewById<LinearLayout>(R.id.ll_container).addView(fFView)
                mFilterViewList.add(fFView)
            }
        }
        findViewById<TextView>(R.id.btn_filter).setOnClickListener(ClickProxy(View.OnClickListener {
            // Passes the live map rather than a copy, so later selections change what the caller
            // holds.
            block.invoke(parameterMap)
            visibility = GONE
        }))

        return this
    }

    //获取选择参数
    fun getFilterParams(): HashMap<String, String> {
        // Returns the same instance that selection callbacks keep mutating.
        return parameterMap
    }

    /**
     * Shared by all rows, and keyed by each group's key.
     */
    private var parameterMap = HashMap<String, String>()
}
