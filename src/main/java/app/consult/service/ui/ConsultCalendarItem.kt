/*
 * Renders a workbench row with a horizontal strip of consult dates and an appointment switch. Each
 * bind creates a new date adapter, fills it with the stored parsers, and sends date taps to
 * clickAction with the tapped position and its timestamp. The switch is set from initialStatus.
 * Later user changes go to appointmentAction only when they differ from appointmentStatus, and
 * updateSwitch keeps that status in step with the switch.
 */
package app.consult.service.ui

import android.annotation.SuppressLint
import android.content.Context
import android.widget.Switch
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.DisplayUtil
import com.dubmic.basic.recycler.OnItemClickListener
import com.dubmic.basic.recycler.SpacesDecoration
import com.zendemex.doctor.R
import com.zendemex.doctor.health_ui.item.HealthDataItem
import com.zendemex.ws.adapter.ConsultDateListAdapter
import com.zendemex.ws.bean.ConsultParser

class ConsultCalendarItem(mContext: Context, initialStatus: Int, list: List<ConsultParser>): HealthDataItem<List<ConsultParser>, RecyclerView.ViewHolder>(list){
    val context = mContext
    private var dateListAdapter: ConsultDateListAdapter? = null
    private var clickAction: ((Int, String) -> Unit)? = null
    private var appointmentAction: ((Int) -> Unit)? = null
    val parsers = list
    val initialStatus = initialStatus
    /**
     * Holds the last status applied through updateSwitch, and -1 means none has been applied yet.
     */
    private var appointmentStatus = -1
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    private var appointmentSwitch: Switch? = null
    fun setEditAction(editAction: (Int, String) -> Unit) {
        clickAction = editAction
    }

    fun setAppointmentActionListener(action: ((Int) -> Unit)? = null) {
        appointmentAction = action
    }

    /**
     * 更新开关状态
     */
    fun updateSwitch(status: Int) {
        appointmentStatus = status
        // The switch is null until the first bind, so a call made before binding only records the
        // status.
        appointmentSwitch?.isChecked = status == 1
    }

    override fun onBindData(holder: RecyclerView.ViewHolder, position: Int) {
        dateListAdapter = ConsultDateListAdapter(context, "工作台主页")
        appointmentSwitch = holder.itemView.findViewById<Switch>(R.id.switch_appointment)
        holder.itemView.findViewById<RecyclerView>(R.id.recycler_calender).apply {
            layoutManager = LinearLayoutManager(this@ConsultCalendarItem.context, RecyclerView.HORIZONTAL, false)
            // This guard stops each rebind from stacking another 6dp spacing decoration on the
            // same RecyclerView.
            if (itemDecorationCount == 0) {
                addItemDecoration(
                    SpacesDecoration(
                        0,
                        DisplayUtil.dpToPx(6f)
                    )
                )
            }
            adapter = dateListAdapter
        }

        dateListAdapter?.addAll(true, parsers)
        // Selection is single-choice: every item's hadSelect is cleared, the tapped item is
        // marked, the whole list is redrawn, and then the tapped timestamp is passed on as a
        // string.
        dateListAdapter?.setOnItemClickListener(OnItemClickListener { _, _, pos ->
            dateListAdapter?.data?.forEach {
                it.hadSelect = false
            }
            dateListAdapter?.data?.get(pos)?.hadSelect = true
            dateListAdapter?.notifyDataSetChanged()
            clickAction?.invoke(pos, dateListAdapter?.data?.get(pos)?.timeStamp.toString())
        })
        // The status is applied before the listener is attached in this bind, so the new listener
        // does not see this programmatic check.
        updateSwitch(initialStatus)
        appointmentSwitch?.setOnCheckedChangeListener { _, b ->
            //状态未改变不返回
            if ((if (b) 1 else 0) != appointmentStatus) {
                if (appointmentStatus == 1) {
                    //抢单状态打开的回调
                    appointmentAction?.invoke(0)
                } else {
                    //抢单状态关闭的回调
                    appointmentAction?.invoke(1)
                }
            }

        }
    }

    override fun getItemLayoutRes(): Int {
        return R.layout.layout_consult_home_calender
    }
}
