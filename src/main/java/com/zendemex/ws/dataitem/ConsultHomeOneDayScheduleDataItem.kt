/*
 * Shows one day's schedule as a single list item that holds three nested lists, filled from the
 * morning, afternoon and night lists given to the constructor. Each nested list has its own lazily
 * created ConsultWorkAdapter, and the item reuses those adapters every time it is bound. The host
 * registers callbacks through the two setters before onBindData wires the views, fills the
 * adapters and attaches the callbacks.
 */
package com.zendemex.ws.dataitem

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zendemex.doctor.R
import com.zendemex.doctor.health_ui.item.HealthDataItem
import com.zendemex.ws.adapter.ConsultWorkAdapter
import com.zendemex.ws.bean.ConsultWorkParse
import kotlinx.android.synthetic.main.layout_consult_home_one_day_schedule.view.*

class ConsultHomeOneDayScheduleDataItem(
    var mContext: Context,
    val amList: List<ConsultWorkParse>?,
    val pmList: List<ConsultWorkParse>?,
    val nightList: List<ConsultWorkParse>?
) : HealthDataItem<Context, RecyclerView.ViewHolder>(mContext) {
    // Optional; while null, taps on the add icon and the empty-state text do nothing.
    private var mAddTimeClick: (() -> Unit)? = null
    // No default value, so onBindData throws UninitializedPropertyAccessException if
    // setOnAdapterChildClickListener has not run first.
    private lateinit var mOnAdapterChildClickListener: ConsultWorkAdapter.OnChildClickListener

    // Created on first access in onBindData. The three adapters differ only in the int they
    // receive (1, 2, 3).
    private val consultantAMAdapter: ConsultWorkAdapter by lazy {
        ConsultWorkAdapter(mContext,1)
    }
    private val consultantPMAdapter: ConsultWorkAdapter by lazy {
        ConsultWorkAdapter(mContext,2)
    }

    private val consultantNightAdapter: ConsultWorkAdapter by lazy {
        ConsultWorkAdapter(mContext,3)
    }

    fun setOnAdapterChildClickListener(click: ConsultWorkAdapter.OnChildClickListener) {
        mOnAdapterChildClickListener = click
    }

    fun setOnAddTimeClickListener(addTimeClick: () -> Unit) {
        mAddTimeClick = addTimeClick
    }

    override fun onBindData(holder: RecyclerView.ViewHolder, position: Int) {
        holder.run {
            // Each bind attaches new layout managers and the same three adapters to the recycled
            // item view.
            itemView.recycler_list_am.layoutManager=LinearLayoutManager(mContext)
            itemView.recycler_list_am.adapter =consultantAMAdapter

            itemView.recycler_list_pm.layoutManager= LinearLayoutManager(mContext)
            itemView.recycler_list_pm.adapter =consultantPMAdapter


            itemView.recycler_list_night.layoutManager= LinearLayoutManager(mContext)
            itemView.recycler_list_night.adapter =consultantNightAdapter

            // The empty state appears only when all three lists are null or empty. If any list has
            // rows, all three lists stay visible and the empty ones are cleared rather than
            // hidden. For example, am with 2 rows, pm null and night empty shows 2 rows and two
            // empty lists.
            if (amList.isNullOrEmpty() && pmList.isNullOrEmpty() && nightList.isNullOrEmpty()){
                itemView.tv_not_data.visibility =View.VISIBLE
                itemView.recycler_list_am.visibility =View.GONE
                itemView.recycler_list_pm.visibility =View.GONE
                itemView.recycler_list_night.visibility =View.GONE
            }else{
                itemView.tv_not_data.visibility =View.GONE
                itemView.recycler_list_am.visibility =View.VISIBLE
                itemView.recycler_list_pm.visibility =View.VISIBLE
                itemView.recycler_list_night.visibility =View.VISIBLE

                if (!amList.isNullOrEmpty()){
                    consultantAMAdapter.addAll(true,amList)
                }else{
                    consultantAMAdapter.clear()
                }

                if (!pmList.isNullOrEmpty()){
                    consultantPMAdapter.addAll(true,pmList)
                }else{
                    consultantPMAdapter.clear()
                }

                if (!nightList.isNullOrEmpty()){
                    consultantNightAdapter.addAll(true,nightList)
                }else{
                    consultantNightAdapter.clear()
                }
            }

            // Attached on every bind, so the adapters use the listener the host set most recently.
            consultantAMAdapter.setOnChildClickListener(mOnAdapterChildClickListener)
            consultantPMAdapter.setOnChildClickListener(mOnAdapterChildClickListener)
            consultantNightAdapter.setOnChildClickListener(mOnAdapterChildClickListener)
            // The add icon and the empty-state text both invoke the same add-time callback.
            itemView.iv_add_service_time.setOnClickListener {
                mAddTimeClick?.invoke()
            }
            itemView.tv_not_data.setOnClickListener {
                mAddTimeClick?.invoke()
            }
        }
    }

    override fun getItemLayoutRes(): Int {
        return R.layout.layout_consult_home_one_day_schedule
    }
}
