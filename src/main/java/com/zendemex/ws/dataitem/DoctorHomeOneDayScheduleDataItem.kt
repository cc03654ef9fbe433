/*
 * Shows one doctor's schedule for a single day as three radio buttons (morning, afternoon and
 * evening) above one shared list. onBindData first labels each button with the size of its list
 * (amList, pmList, nightList). It then checks the morning button and fills a new
 * OneDayScheduleAdapter with amList. Finally it attaches a listener to each button that swaps the
 * adapter's contents to that period's list. A null or empty list hides the RecyclerView and shows
 * the empty view instead, so only one of the two is visible at a time.
 */
package com.zendemex.ws.dataitem

import android.annotation.SuppressLint
import android.view.View
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zendemex.doctor.R
import com.zendemex.doctor.health_ui.item.HealthDataItem
import com.zendemex.ws.adapter.OneDayScheduleAdapter
import com.zendemex.ws.bean.DoctorOrderBean
import com.zendemex.ws.bean.DoctorWorkOneDayScheduleBean

class DoctorHomeOneDayScheduleDataItem(doctorBean: DoctorWorkOneDayScheduleBean?) :
        HealthDataItem<DoctorWorkOneDayScheduleBean, RecyclerView.ViewHolder>(doctorBean) {

    private var mChangeAction: ((result: Int) -> Unit)? = null

    /**
     * 设置时间段切换适配器
     */
    private var mScheduleAdapter: OneDayScheduleAdapter? = null

    /**
     * Runs on every bind and rebuilds all view state from mData, so nothing set here depends on
     * what an earlier bind left behind.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindData(holder: RecyclerView.ViewHolder, position: Int) {

        // Each label appends the period's item count, and a null list counts as 0. For example, an
        // amList of 3 orders gives "上午(3)" and a null pmList gives "下午(0)".
        holder.itemView.findViewById<AppCompatRadioButton>(R.id.rb_am).text = "上午(${mData?.amList?.size ?: 0})"
        holder.itemView.findViewById<AppCompatRadioButton>(R.id.rb_pm).text = "下午(${mData?.pmList?.size ?: 0})"
        holder.itemView.findViewById<AppCompatRadioButton>(R.id.rb_night).text = "晚间(${mData?.nightList?.size ?: 0})"

        // This button is checked before this bind attaches its listeners, so the morning contents
        // shown first come from the block below, not from a listener.
        holder.itemView.findViewById<AppCompatRadioButton>(R.id.rb_am).isChecked = true

        // A new adapter is created per bind and stored in the field. The listeners read the field
        // when they fire, so they work on the most recent adapter.
        mScheduleAdapter = OneDayScheduleAdapter(holder.itemView.context)

        holder.itemView.findViewById<RecyclerView>(R.id.recycler_list).layoutManager = LinearLayoutManager(holder.itemView.context)
        holder.itemView.findViewById<RecyclerView>(R.id.recycler_list).adapter = mScheduleAdapter

        // Null and empty are treated the same here, and both lead to the empty view.
        if (mData?.amList.isNullOrEmpty()) {
            holder.itemView.findViewById<RecyclerView>(R.id.recycler_list).visibility = View.GONE
            holder.itemView.findViewById<View>(R.id.empty_view).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<RecyclerView>(R.id.recycler_list).visibility = View.VISIBLE
            holder.itemView.findViewById<View>(R.id.empty_view).visibility = View.GONE
            // The non-empty check above is what makes the !! here reachable only with a non-null
            // list.
            mScheduleAdapter?.addAll(mData?.amList!! as MutableList<DoctorOrderBean>)
        }

        // A button that becomes unchecked also fires its listener with false, so only the true
        // case reloads. clear() runs first so that switching periods replaces the list instead of
        // appending to it.
        holder.itemView.findViewById<AppCompatRadioButton>(R.id.rb_am).setOnCheckedChangeListener { _, b ->
            if (b) {
                mScheduleAdapter?.clear()
                if (mData?.amList.isNullOrEmpty()) {
                    holder.itemView.findViewById<RecyclerView>(R.id.recycler_list).visibility = View.GONE
                    holder.itemView.findViewById<View>(R.id.empty_view).visibility = View.VISIBLE
                } else {
                    holder.itemView.findViewById<RecyclerView>(R.id.recycler_list).visibility = View.VISIBLE
                    holder.itemView.findViewById<View>(R.id.empty_view).visibility = View.GONE
                    mScheduleAdapter?.addAll(mData?.amList!! as MutableList<DoctorOrderBean>)
                }
            }
        }
        // Same steps as the morning listener, but with pmList.
        holder.itemView.findViewById<AppCompatRadioButton>(R.id.rb_pm).setOnCheckedChangeListener { _, b ->
            if (b) {
                mScheduleAdapter?.clear()
                if (mData?.pmList.isNullOrEmpty()) {
                    holder.itemView.findViewById<RecyclerView>(R.id.recycler_list).visibility = View.GONE
                    holder.itemView.findViewById<View>(R.id.empty_view).visibility = View.VISIBLE
                } else {
                    holder.itemView.findViewById<RecyclerView>(R.id.recycler_list).visibility = View.VISIBLE
                    holder.itemView.findViewById<View>(R.id.empty_view).visibility = View.GONE
                    mScheduleAdapter?.addAll(mData?.pmList!! as MutableList<DoctorOrderBean>)
                }
            }
        }
        // Same steps as the morning listener, but with nightList.
        holder.itemView.findViewById<AppCompatRadioButton>(R.id.rb_night).setOnCheckedChangeListener { _, b ->
            if (b) {
                mScheduleAdapter?.clear()
                if (mData?.nightList.isNullOrEmpty()) {
                    holder.itemView.findViewById<RecyclerView>(R.id.recycler_list).visibility = View.GONE
                    holder.itemView.findViewById<View>(R.id.empty_view).visibility = View.VISIBLE
                } else {
                    holder.itemView.findViewById<RecyclerView>(R.id.recycler_list).visibility = View.VISIBLE
                    holder.itemView.findViewById<View>(R.id.empty_view).visibility = View.GONE
                    mScheduleAdapter?.addAll(mData?.nightList!! as MutableList<DoctorOrderBean>)
                }
            }
        }
    }

    fun setOnClickListener(changeAction: ((result: Int) -> Unit)?) {
        mChangeAction = changeAction
    }

    /**
     * This layout must contain rb_am, rb_pm, rb_night, recycler_list and empty_view, the ids that
     * onBindData looks up.
     */
    override fun getItemLayoutRes(): Int {
        return R.layout.layout_doctor_home_one_day_schedule_title
    }

}
