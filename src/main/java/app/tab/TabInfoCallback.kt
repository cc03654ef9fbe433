package app.tab

/**
 * Tab 信息回调，在 Tab 选中监听的基础上可设置 Tab 附属信息及选中指定位置的 Tab
 */
interface TabInfoCallback<D> : TabLayout.OnTabSelectedListener<D> {
    /**
     * 设置具体 Tab 附属信息
     */
    fun setTabInfo(data: D)
    /**
     * 代码调起选中新Tab
     */
    fun selectTab(newTabIndex: Int)
}
