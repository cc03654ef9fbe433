/*
 * Shows a calendar of CalendarDayBean days as a seven-column grid inside one health list item,
 * either collapsed to the first seven days or expanded to the whole list. onBindData sets up the
 * grid, its divider, the edit button and the arrow toggle, then loads the view through
 * showMoreItem. The toggle flips showMore, and setListDataView picks which list to give the shared
 * HomeCalendarAdapter and swaps the arrow icon to match. Tapping a day marks only that day as
 * selected and passes its position and timestamp to the action given to setOnClickListener, while
 * the edit button runs the action given to setOnEditListener.
 */
package com.zendemex.ws.dataitem

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dubmic.basic.recycler.OnItemClickListener
import com.zendemex.base.view.Button
import com.zendemex.base.view.ImageButton
import com.zendemex.doctor.R
import com.zendemex.doctor.health_ui.item.HealthDataItem
import com.zendemex.doctor.widget.GridGraySpaceDecoration
import com.zendemex.ws.adapter.HomeCalendarAdapter
import com.zendemex.ws.bean.CalendarDayBean
import app.util.ResourceUtil

class DoctorHomeWorkCalenderDataItem(
        private val mContext: Context,
        private val originList: List<CalendarDayBean>
)
    : HealthDataItem<List<CalendarDayBean>, RecyclerView.ViewHolder>(originList) {


    /**
     * False means collapsed; it is not reset on rebind, so a rebound item keeps its last expanded
     * or collapsed state.
     */
    private var showMore: Boolean = false
    /**
     * Holds the first-week slice of originList and is refilled on every bind.
     */
    private var mOneWeekList: MutableList<CalendarDayBean> = mutableListOf()

    private val mHomeCalendarAdapter: HomeCalendarAdapter by lazy {
        HomeCalendarAdapter(getMContext())
    }

    /**
     * Taken from the bound view so setListDataView can switch the arrow icon; null until the first
     * bind.
     */
    private var ivMoreView : ImageButton?= null

    private var mEditAction: (() -> Unit)? = null

    private var mClickAction: ( (position: Int, timeStamp: Long) -> Unit)? = null


    /**
     * 取前七天数据并刷新列表
     */
    private fun showMoreItem() {

        mOneWeekList.clear()

        // Needs originList to hold at least seven days, since subList throws for fewer.
        mOneWeekList.addAll(originList.subList(0,7))

        setListDataView()

    }

    /**
     * 刷新列表
     */
    private fun setListDataView() {

        if (showMore) {
            ivMoreView?.setImageResource(R.drawable.ic_arr_up)
            mHomeCalendarAdapter.addAll(true,originList)
        } else {
            ivMoreView?.setImageResource(R.drawable.ic_arr_down)

            mHomeCalendarAdapter.addAll(true,mOneWeekList)
        }
    }
    override fun getItemLayoutRes(): Int = R.layout.layout_doctor_home_work_calender

    override fun onBindData(holder: RecyclerView.ViewHolder, position: Int) {

        ivMoreView = holder.itemView.findViewById(R.id.iv_more)

        holder.itemView.apply {

            val recyclerCalenderView = findViewById<RecyclerView>(R.id.recycler_calender)
            // The check stops each rebind from stacking another divider decoration on the same
            // RecyclerView.
            if (recyclerCalenderView.itemDecorationCount == 0) {
                recyclerCalenderView.addItemDecoration(GridGraySpaceDecoration.Builder(mContext).apply {
                    spaceSize(1f)
                    itemLineWidth(1f)
                    lineColor(ResourceUtil.getColor(com.zendemex.base.R.color.color_f0f0f0))
                    drawFirstLine(true)
                }.build())
            }

            // Seven columns, so each grid row holds one week.
            recyclerCalenderView.layoutManager = GridLayoutManager(mContext, 7)
            recyclerCalenderView.adapter = mHomeCalendarAdapter

            mHomeCalendarAdapter.setOnItemClickListener(object : OnItemClickListener{
                override fun onItemClick(id: Int, itemView: View, position: Int) {

                    // Clearing every flag first leaves exactly one selected day after the tap.
                    mHomeCalendarAdapter.data?.forEach {
                        it.select = false
                    }

                    mHomeCalendarAdapter.data?.let {
                        it[position]?.select = true
                    }

                    mHomeCalendarAdapter.notifyDataSetChanged()
                    // Falls back to timestamp 0 when the adapter has no data or the day at that
                    // position is null.
                    mClickAction?.invoke(position,mHomeCalendarAdapter.data?.get(position)?.timeStamp ?: 0)
                }
            })

            findViewById<Button>(R.id.btn_edit_time).setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    mEditAction?.invoke()
                }

            })

            showMoreItem()

            ivMoreView?.setOnClickListener {
                // The qualified this reaches the item's fields instead of the itemView that apply
                // uses as its receiver.
                this@DoctorHomeWorkCalenderDataItem.showMore = !this@DoctorHomeWorkCalenderDataItem.showMore
                this@DoctorHomeWorkCalenderDataItem.setListDataView()
            }
        }
    }

    fun getMContext(): Context {
        return mContext
    }

    fun setOnEditListener(editAction: () -> Unit){

        this.mEditAction = editAction
    }

    fun setOnClickListener(editAction: (position: Int, timeStamp: Long) -> Unit){

        this.mClickAction = editAction
    }

}
