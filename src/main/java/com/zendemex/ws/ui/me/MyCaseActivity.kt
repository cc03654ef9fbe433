/*
 * Shows the signed-in doctor's cases as a paged, scrollable list with pull-to-refresh and
 * load-more. The endpoint, adapter, page size and element type are set in initConfig. initView
 * wires the RecyclerView and starts the loading animation. The request callbacks stop that
 * animation, and an empty placeholder appears only when a request fails and nothing is listed yet.
 */
package com.zendemex.ws.ui.me

import androidx.recyclerview.widget.RecyclerView
import com.dubmic.basic.recycler.LinearLayoutManager
import com.google.gson.reflect.TypeToken
import com.zendemex.doctor.R
import com.zendemex.doctor.base.IRefreshActivity2
import com.zendemex.ws.adapter.MyCaseAdapter
import com.zendemex.ws.bean.CaseEntity
import kotlinx.android.synthetic.main.activity_base_list.*

/**
 * @name MyCaseActivity
 * @description 我的个案
 */
class MyCaseActivity : IRefreshActivity2<CaseEntity>() {

    // Resolved on first access in initView, not at construction, when the activity has no content
    // view to search.
    private val listTop by lazy { this.findViewById<RecyclerView>(R.id.recy_list) }

    override fun initLayout(): Int {
        return R.layout.activity_base_list
    }

    override fun initConfig() {
        // 接口地址
        url = "/zendemex/doctor/getDoctorMyRecommend"
        // Kept in the inherited mAdapter field so initView and the callbacks share the same
        // instance.
        mAdapter = MyCaseAdapter(this)
        // With load-more turned on below, requests are driven by refresh and by load-more.
        pageSize = 10
        // 集合类型
        listType = object : TypeToken<List<CaseEntity>>() {}.type
    }

    override fun initView() {
        super.initView()
        toolbar.setTitle("我的个案")
        listTop.adapter = mAdapter
        listTop.layoutManager = LinearLayoutManager(this)
        // Load-more is on, so scrolling to the end asks for further pages.
        refreshLayout.setEnableLoadMore(true)
        // 开启加载动画
        autoclearanimation.showLoading()
    }

    // The list may be null; it goes to setData together with the current page.
    override fun requestOK(list: MutableList<CaseEntity>?) {
        // 关闭加载动画
        autoclearanimation.stop()
        mAdapter.setData(page, list)
    }

    override fun requestError(msg: String?) {
        autoclearanimation.stop()
        // An empty adapter gets the placeholder; if earlier pages are on screen, a failed
        // load-more leaves them visible.
        if (mAdapter.itemCount == 0)
            autoclearanimation.showEmpty("暂时没有内容")
    }

    override fun netWorkError() {
        autoclearanimation.stop()
        // Network failures get the same handling as requestError.
        if (mAdapter.itemCount == 0)
            autoclearanimation.showEmpty("暂时没有内容")
    }
}
