/*
 * Restarts the registration list on pull-down: it clears the fragment's cursor so the reply counts
 * as a first page, re-enables pull-up and reloads.
 */
package com.zendemex.ws.ui.doctor

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

class RefreshListener(
    private val layout: SmartRefreshLayout,
    private val fragment: MyRegisterListItemFragment
) : OnRefreshListener {

    override fun onRefresh(it: RefreshLayout) {
        fragment.setCursor(null)
        layout.setEnableLoadMore(true)
        fragment.loadData()
    }
}
