/*
 * Lets a doctor pick dates on a seven-column calendar grid, enter morning, afternoon and night
 * counts, and save them through DoctorViewModel. loadData asks the view model for the doctor's
 * info once a usable doctor id exists, and the day grid is refilled whenever calendarDays emits a
 * non-empty list. Tapping a day toggles its selection and either clears the three inputs or fills
 * them from that day's stored counts. Save sends the selected dates with the three inputs, and a
 * true saveSuccess posts an EventBus event and closes the screen.
 */
package com.zendemex.ws.ui.doctor

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.card.factory.checkZeroBlank
import com.dubmic.basic.recycler.OnItemClickListener
import com.dubmic.basic.utils.UIUtils
import com.dubmic.basic.view.UIToast
import com.zendemex.base.dao.CurrentData
import com.zendemex.base.view.Button
import com.zendemex.doctor.R
import com.zendemex.doctor.base.IActivity
import com.zendemex.doctor.bean.EventBusBean
import com.zendemex.doctor.widget.GridSpacesDecoration
import com.zendemex.ws.adapter.CalendarDayAdapter
import com.zendemex.ws.adapter.CalendarWeekAdapter
import com.zendemex.ws.ui.doctor.vm.DoctorViewModel
import org.greenrobot.eventbus.EventBus

class AddInquiryTimeActivity : IActivity() {
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, AddInquiryTimeActivity::class.java))
        }
    }

    private val weekAdapter: CalendarWeekAdapter by lazy { CalendarWeekAdapter(this) }
    private val dayAdapter: CalendarDayAdapter by lazy {
        CalendarDayAdapter(this)
    }

    override fun initLayout() = R.layout.activity_add_inquiry_time
    /**
     * Assigned at the start of initView; initViewModelAction and loadData read it, so reaching
     * them before initView would throw the lateinit access error.
     */
    private lateinit var viewModel: DoctorViewModel

    override fun initView() {
        viewModel = ViewModelProvider(this)[DoctorViewModel::class.java]

        val weekRecycler = findViewById<RecyclerView>(R.id.recycler_week)
        // Both grids use seven columns so each day cell lines up under the weekday headers added
        // below, with half-dp spacing between cells.
        weekRecycler.addItemDecoration(
            GridSpacesDecoration(
                7,
                UIUtils.dip2px(this, 0.5f).toInt(),
                UIUtils.dp2px(this, 0.5f).toInt()
            )
        )
        weekRecycler.layoutManager = GridLayoutManager(this, 7)
        weekRecycler.adapter = weekAdapter

        val dayRecycler = findViewById<RecyclerView>(R.id.recycler_day)
        dayRecycler.addItemDecoration(
            GridSpacesDecoration(
                7,
                UIUtils.dip2px(this, 0.5f).toInt(),
                UIUtils.dp2px(this, 0.5f).toInt()
            )
        )
        dayRecycler.layoutManager = GridLayoutManager(this, 7)
        dayRecycler.adapter = dayAdapter

        weekAdapter.addAll(true, listOf("周一", "周二", "周三", "周四", "周五", "周六", "周日"))

        dayAdapter.setOnItemClickListener(object : OnItemClickListener{
            override fun onItemClick(itemType: Int, view: View?, position: Int) {
                val dayBean = dayAdapter.getItem(position)
                // selectedCount is read before this tap toggles the day, so it counts the days
                // selected before the tap.
                val dayCount = dayAdapter.selectedCount
                // Status 0 marks earlier dates, which only get a toast and are never toggled.
                if (dayBean.status == 0){
                    UIToast.show(this@AddInquiryTimeActivity,"之前日期不能选")
                }else{
                    //已有选中日期时清空时间输入
                    if (dayCount > 0){
                        dayBean.isSelect = !dayBean.isSelect
                        dayAdapter.notifyItemChanged(position)
                        setTimeViewData(true)
                    }else{
                        dayBean.isSelect = !dayBean.isSelect
                        dayAdapter.notifyItemChanged(position)
                        // With no earlier selection, a status 1 day fills the inputs from its
                        // stored morning, afternoon and night numbers; any other status clears
                        // them.
                        if (dayBean.status == 1){
                            setTimeViewData(false,dayBean.morningNumber.toString(),dayBean.afternoonNumber.toString(),dayBean.nightNumber.toString())
                        }else{
                            setTimeViewData(true)
                        }
                    }
                }
            }
        })

        findViewById<Button>(R.id.btn_save).setOnClickListener {
            val amNum = findViewById<AppCompatEditText>(R.id.ed_item_am).checkZeroBlank()
            val noonNum = findViewById<AppCompatEditText>(R.id.ed_item_noon).checkZeroBlank()
            val nightNum = findViewById<AppCompatEditText>(R.id.ed_item_night).checkZeroBlank()
            val selectDay = dayAdapter.getSelectedDates()

            // Saving with no selected date shows a toast and sends nothing.
            if (selectDay.isNullOrEmpty()){
                UIToast.show(this,"请选择时间")
                return@setOnClickListener
            }

            val member = CurrentData.user().memberBean
            val doctorId = member.newDoctorId
            // Stops without any message when the doctor id is null, empty or the literal text
            // "null".
            if (doctorId.isNullOrEmpty() || doctorId == "null") {
                return@setOnClickListener
            }
            // workDate holds the whole list of selected dates, so one save applies the same three
            // counts to every selected day.
            val map = HashMap<String, Any?>()
            map["doctorId"] = doctorId
            map["workDate"] = selectDay
            map["morningNumber"] = amNum
            map["afternoonNumber"] = noonNum
            map["nightNumber"] = nightNum
            viewModel.saveInquiry(map)
        }
    }

    override fun initViewModelAction() {
        super.initViewModelAction()
        // Null or empty emissions are ignored, so the grid keeps whatever days it already shows.
        viewModel.calendarDays.observe(this) {
            if (!it.isNullOrEmpty()){
                dayAdapter.addAll(true,it)
            }
        }
        viewModel.saveSuccess.observe(this){
            if (it){
                // The event is posted before finish so the screen closes only after it is sent.
                EventBus.getDefault().post(EventBusBean(10028))
                UIToast.show(this,"保存成功")
                finish()
            }
        }
    }

    override fun loadData() {
        super.loadData()
        val member = CurrentData.user().memberBean
        val doctorId = member.newDoctorId
        if (doctorId.isNullOrEmpty() || doctorId == "null") {
            return
        }
        // Reads newDoctorId from CurrentData again rather than using the local that was just
        // checked.
        viewModel.fetchDoctorInfo(CurrentData.user().memberBean.newDoctorId)
    }

    /**
     * When isClear is true the three strings are ignored and every input is emptied; otherwise
     * each input shows its string as given.
     */
    private fun setTimeViewData(isClear:Boolean, amNum: String? = "",noonNum: String? = "",nightNum: String? = ""){
        if (isClear){
            findViewById<AppCompatEditText>(R.id.ed_item_am).setText("")
            findViewById<AppCompatEditText>(R.id.ed_item_noon).setText("")
            findViewById<AppCompatEditText>(R.id.ed_item_night).setText("")
        }else{
            findViewById<AppCompatEditText>(R.id.ed_item_am).setText(amNum.toString())
            findViewById<AppCompatEditText>(R.id.ed_item_noon).setText(noonNum.toString())
            findViewById<AppCompatEditText>(R.id.ed_item_night).setText(nightNum.toString())
        }
    }

}
