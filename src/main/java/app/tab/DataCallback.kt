package app.tab

import android.view.ViewGroup

/**
 * 接收 Tab 数据列表的回调
 */
interface DataCallback<CATEGORY: ViewGroup, D> {
    /**
     * Called with the complete list of tab data items.
     */
    fun onDataLoaded(data: List<D>)
}
