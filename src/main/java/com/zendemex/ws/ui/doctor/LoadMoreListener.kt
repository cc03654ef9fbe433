/*
 * Handles pull-up on the registration list: it asks the fragment for the next page when more
 * exists, otherwise it ends loading and turns pull-up off.
 */
package com.zendemex.ws.ui.doctor

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener

class LoadMoreListener(
    private val layout: SmartRefreshLayout,
    private val fragment: MyRegisterListItemFragment
) : OnLoadMoreListener {

    override fun onLoadMore(it: RefreshLayout) {
        // A request is already in flight, so this pull-up ends at once instead of starting a
        // second request.
        if (fragment.mLoading) {
            layout.finishLoadMore()
        } else {
            if (fragment.hasMoreData()) {
                fragment.loadData()
            } else {
                fragment.mLoading = false
                layout.finishLoadMore()
                layout.setEnableLoadMore(false)
            }
        }
    }
}
