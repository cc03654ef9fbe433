/*
 * Describes a tab strip built from a data list: inflateTabs creates tabs, findTab maps data to a
 * tab, and listeners hear selection changes.
 */
package app.tab

import android.view.ViewGroup

/**
 * TabLayout 的[抽象]定义
 */
interface TabLayout<Tab: ViewGroup, D> {
    /**
     * Tab 选中监听
     */
    interface OnTabSelectedListener<D> {
        fun onTabSelected(position: Int, oldData: D, newData: D)
    }
    /**
     * 添加 Tab 选中监听器
     */
    fun addOnTabSelectedListener(listener: OnTabSelectedListener<D>)

    fun findTab (data: D): Tab?

    fun defaultSelected(data: D)

    fun inflateTabs(data: List<D>)
}
