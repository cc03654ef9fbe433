/*
 * Shows one list of consultant video cards in a two-column staggered grid and opens the video
 * player when a notice card is tapped. Each successful load is filtered and grouped, then turned
 * into display items by CardItemFactory. The items either replace the list or are appended as a
 * further page. originData keeps the raw beans of every loaded page in order, and the player
 * receives all of them as JSON with the tapped position.
 */
package com.zendemex.doctor.video.list

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.health.card.NoticeCardDataItem
import app.util.DisplayUtil
import app.card.factory.CardItemFactory
import com.google.gson.Gson
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.base.bean.CommonHeadInfo
import com.zendemex.doctor.R
import com.zendemex.doctor.base.HealthCardFragment
import com.zendemex.doctor.health_ui.item.HealthDataItem

class ConsultantVideoListFragment : HealthCardFragment() {
    // 当前界面卡片数据
    private val originData = ArrayList<CommonCardBean<Any>>()

    companion object {
        // Both values go into the arguments bundle under "key_path" and "originUrl"; nothing in
        // this class reads them back.
        fun newInstance(path: String, originUrl: String): ConsultantVideoListFragment {
            val fragment = ConsultantVideoListFragment()
            val bundle = Bundle()
            bundle.putString("key_path", path)
            bundle.putString("originUrl", originUrl)
            fragment.arguments = bundle
            return fragment
        }
    }

    private fun initRecyclerView() {
        getContentLayout()?.setBackgroundColor(
            ResourcesCompat.getColor(resources, R.color.color_f5f5f5, null)
        )
        getRecyclerView()?.let {
            // Padding is 10 dp on the left, top and right, which leaves the bottom edge at 0.
            it.setPadding(
                DisplayUtil.dpToPx(10f),
                DisplayUtil.dpToPx(10f),
                DisplayUtil.dpToPx(10f),
                0
            )
            it.layoutManager = StaggeredGridLayoutManager(
                2, RecyclerView.VERTICAL
            )
            it.itemAnimator = null
            it.adapter = getAdapter()
        }
    }

    private fun toVideoDetail(position: Int) {
        activity?.let { at ->
            // 跳转播放界面
            val intent = Intent(at, VideoListPlayerActivity::class.java)

            getCourseId()?.run {
                intent.putExtra("course", this)
            }
            // categoryId is passed on only when commonParams holds that key; otherwise the extra
            // is absent.
            if ((commonParams?.isNotEmpty() == true) &&
                (commonParams?.containsKey("categoryId") == true)
            ) {
                intent.putExtra("categoryId", commonParams!!["categoryId"])
            }
            // The whole accumulated list is sent with the tapped position, not just the current
            // page.
            intent.putExtra("dataList", Gson().toJson(originData))
            intent.putExtra("position", position)
            startActivity(intent)
        }
    }

    override fun createView(v: View) {
        super.createView(v)
        initRecyclerView()
    }

    override fun onLoadDataSuccess(
        data: List<CommonCardBean<Any>>, headInfo: CommonHeadInfo?, refreshList: Boolean
    ) {
        val newData = dealCardGroup(filterList(data))
        // A refresh also sets the host title, but only when the host is a VideoListActivity.
        if (refreshList) {
            (activity as? VideoListActivity)?.setTopTitle(headInfo?.titleTop)
            getItemList().clear()
            originData.clear()
            originData.addAll(newData)
            getItemList().addAll(
                CardItemFactory.createCardItems(newData, "咨询师视频列表")
            )
            getItemList().forEach {
                if (it is NoticeCardDataItem) {
                    it.setOnItemClick { position ->
                        toVideoDetail(position)
                    }
                }
            }
            getAdapter().setItems(getItemList(), true, true)
            return
        }
        // For a load-more, the new page's items are built separately and wired for taps. They then
        // become the only content of getItemList before being appended through addItems, while
        // originData keeps growing. For example, pages of 10 and 6 cards leave originData at 16
        // and getItemList at 6.
        val lastPageData = mutableListOf<HealthDataItem<*, out RecyclerView.ViewHolder>>()
        lastPageData.addAll(
            CardItemFactory.createCardItems(newData, "咨询师视频列表")
        )
        lastPageData.forEach {
            if (it is NoticeCardDataItem) {
                it.setOnItemClick { position ->
                    toVideoDetail(position)
                }
            }
        }
        getItemList().clear()
        getItemList().addAll(lastPageData)
        originData.addAll(newData)
        getAdapter().addItems(getItemList(), true)
    }

}
