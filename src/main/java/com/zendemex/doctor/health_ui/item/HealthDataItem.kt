/*
 * Base model for one RecyclerView row. It holds the row's data, padding and background values, and
 * each subclass binds them to its own ViewHolder type in onBindData. The row keeps a reference to
 * the HealthAdapter it belongs to, so setAdapter must be called before refreshItem or removeItem
 * have any effect.
 */
package com.zendemex.doctor.health_ui.item

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.util.DisplayUtil
import app.util.ResourceUtil
import com.zendemex.doctor.health_ui.common.HealthAdapter

/**
 * 数据管理 itemModel抽象类
 */
abstract class HealthDataItem<DATA, VH : RecyclerView.ViewHolder>(data: DATA?) {
    /**
     * Set once from the constructor argument in init, but public and mutable, so a caller can
     * replace it before asking for a refresh.
     */
    var mData: DATA? = null
    private var adapter: HealthAdapter? = null

    var viewBottomPadding = 0f
    var viewTopPadding = 0f
    var bgColor: Int = 0

    companion object{
        const val TAG = "HealthDataItem"
    }

    init {
        mData = data
    }

    abstract fun onBindData(holder: VH, position: Int)
    fun setBackgroundColor(color: Int) {
        bgColor = color
    }

    fun setTop(top: Float) {
        viewTopPadding = top
    }

    fun setBottom(bottom: Float) {
        viewBottomPadding = bottom
    }

    fun setAdapter(adapter: HealthAdapter) {
        this.adapter = adapter
    }

    fun getAdapter(): HealthAdapter? = adapter

    /**
     * Does nothing while no adapter is set; otherwise it passes this same instance to that
     * adapter's refreshItem.
     */
    fun refreshItem() {
        adapter?.let {
            it.refreshItem(this)
        }
    }

    fun removeItem() {
        adapter?.let {
            it.removeItem(this)
        }
    }

    open fun getItemView(parent: ViewGroup): View? = null

    open fun getItemLayoutRes(): Int = -1

    open fun onViewAttachedToWindow(holder: VH){}

    open fun onViewDetachedFromWindow(holder: VH){}

    open fun onViewRecycled(holder: VH){}

    open fun getSpanSize(): Int = 0

    open fun onItemsVisible(visibleRange: MutableList<Int>) {

    }

    fun getPxSize(dip:Float): Int = DisplayUtil.dpToPx(dip)
    fun getColor(color:Int): Int = ResourceUtil.getColor(color)

}
