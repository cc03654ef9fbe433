/*
 * Holds the state of an appointment time choice and, when type is zero or more, shows a reminder
 * dialog that five minutes are left. Start and end times, date parts, price, limit and slot count
 * sit in public JvmField fields with matching accessor methods. summary reads these fields back
 * and clear2 resets them. The one-argument constructor passes type -1, which makes onCreate return
 * after the base call without setting any layout, leaving content setup to code that extends this
 * open class. attachTopView passes its arguments through to TopViewHelper.
 */
package app.consult.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import app.card.factory.TimeUtil
import com.dubmic.basic.utils.DeviceUtil
import zendemex.base.BaseDialog
import com.zendemex.base.view.Button
import com.zendemex.doctor.R
import com.zendemex.doctor.ui.home.consultation.widget.ConsultServiceTimeNormalView
import com.zendemex.doctor.widget.consult.helper.TopViewHelper

/**
 * @description： 倾诉时间，倾诉结束后再次下单弹窗 ，1=咨询,2=问诊
 */
//预约咨询时间选择基础dialog: type -1 (the picker subclasses) keeps the reminder layout out
open class ConsultTimeDialog(mContext: Context, var type: Int) :
    BaseDialog(mContext, R.style.BaseDialog) {

    /**
     * Type -1 means no reminder layout is set; see onCreate.
     */
    constructor(context: Context) : this(context, -1)

    //预约开始时间
    @JvmField var startTime = 0L
    //预约结束时间
    @JvmField var endTime = 0L
    @JvmField var timeLimit = 0L
    @JvmField var price = 0L
    @JvmField var selectedPosition = 0
    //已设置好时间的ConsultServiceTimeNormalView
    @JvmField val timeViews = ArrayList<ConsultServiceTimeNormalView>()

    @JvmField val leftViews = ArrayList<ConsultServiceTimeNormalView>()
    @JvmField val rightViews = ArrayList<ConsultServiceTimeNormalView>()

    @JvmField var yearPart = ""  //年
    @JvmField var dayPart = ""  //日期
    @JvmField var monthPart = ""  //月
    @JvmField var weekPart = ""  //星期
    @JvmField var remark = ""

    /**
     * 选中咨询时间后的显示文本内容
     */
    val summary:String
        get() {
            // Joins the year part, the month part, a literal 日 and the day part, then the start
            // and end times, each formatted by TimeUtil with pattern argument 8 and separated by a
            // hyphen. weekPart is not used.
            val data = "$yearPart${monthPart}日$dayPart" +
                    TimeUtil.formatTime(startTime, 8) + "-" +
                    TimeUtil.formatTime(endTime, 8)
            return data
        }
    /**
     * Defaults to 1 and is not reset by clear2.
     */
    @JvmField var slotCount = 1L

    fun getStartTime() = startTime
    fun setStartTime(v: Long) { startTime = v }
    fun getEndTime() = endTime
    fun setEndTime(v: Long) { endTime = v }
    fun setTimeLimit(v: Long) { timeLimit = v }
    fun getPrice() = price
    fun setPrice(v: Long) { price = v }
    fun setSelectedPosition(v: Int) { selectedPosition = v }
    fun setSlotCount(v: Long) { slotCount = v }
    fun getTimeViews() = timeViews
    fun getLeftViews() = leftViews
    fun getRightViews() = rightViews
    fun getYearPart() = yearPart
    fun setYearPart(v: String) { yearPart = v }
    fun getDayPart() = dayPart
    fun setDayPart(v: String) { dayPart = v }
    fun getMonthPart() = monthPart
    fun setMonthPart(v: String) { monthPart = v }
    fun getWeekPart() = weekPart
    fun setWeekPart(v: String) { weekPart = v }
    fun getRemark() = remark
    fun setRemark(v: String) { remark = v }

    /**
     * 清除所有设置的时间信息
     *
     * @param timeView
     */
    fun clear2(timeView: AppCompatTextView) {
        // Resets the shown text, the date parts, both times and timeLimit to empty or zero. price,
        // selectedPosition, slotCount, remark and the view lists keep their values.
        timeView.text = ""
        yearPart = ""
        monthPart = ""
        dayPart = ""
        startTime = 0L
        endTime = 0L
        weekPart = "" //星期
        timeLimit = 0L
    }

    fun attachTopView(
        type: Int,
        topView: ViewGroup,
        startLimitPosition: Int,
        endLimitPosition: Int,
        topViewParent: HorizontalScrollView
    ) {
        // The arguments are reordered: the helper takes the parent scroll view before the two
        // limit positions.
        TopViewHelper.attach(context, topView, type, topViewParent, startLimitPosition, endLimitPosition)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Example: the one-argument constructor gives -1, so nothing below runs and no content
        // view is set here.
        if (type < 0) return
        setContentView(R.layout.dialog_consult_time)

        window?.let {
            val lp = it.attributes
            lp.y = 0
            // Widens the window to the full screen width and centres it with no vertical offset.
            lp.width = DeviceUtil.getScreenSize(getContext()).widthPixels
            it.setGravity(Gravity.CENTER)
            it.attributes = lp
        }

        findViewById<Button>(R.id.btn_now).setOnClickListener {
            dismiss()
        }

        // Type 0 gives the listener reminder, 1 the counsellor one and 2 the doctor one. Type 3 or
        // higher shows the layout with its default title and content text.
        when (type) {
            0 -> {
                findViewById<TextView>(R.id.tv_title).apply {
                    text = "倾听时间只剩5分钟了"
                }

                findViewById<TextView>(R.id.tv_content).apply {
                    text = "可以在通话结束后再次下单，与倾听者继续沟通哦"
                }
            }

            1 -> {
                findViewById<TextView>(R.id.tv_title).apply {
                    text = "咨询时间只剩5分钟了"
                }

                findViewById<TextView>(R.id.tv_content).apply {
                    text = "可以在通话结束后再次预约，与咨询师继续沟通哦"
                }
            }

            2 -> {
                findViewById<TextView>(R.id.tv_title).apply {
                    text = "问诊时间只剩5分钟了"
                }

                findViewById<TextView>(R.id.tv_content).apply {
                    text = "可以在通话结束后再次预约，与医生继续沟通哦"
                }
            }
        }
    }

    override fun initView() {

    }

    override fun initData() {

    }

    override fun initListener() {

    }

    override fun onClick(v: View?) {

    }

}
