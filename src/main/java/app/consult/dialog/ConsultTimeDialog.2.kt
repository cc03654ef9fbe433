package app.consult.dialog

import android.content.Context
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import androidx.appcompat.widget.AppCompatTextView
import app.card.factory.TimeUtil
import zendemex.base.BaseDialog
import com.zendemex.doctor.R
import com.zendemex.doctor.ui.home.consultation.widget.ConsultServiceTimeNormalView
import com.zendemex.doctor.widget.consult.helper.TopViewHelper

//预约咨询时间选择基础dialog
abstract class ConsultTimeDialog(context: Context) : BaseDialog(context, R.style.BaseDialog) {

    //预约开始时间
    var startTime = 0L
    //预约结束时间
    var endTime = 0L
    var timeLimit = 0L
    var price = 0L
    var selectedPosition = 0
    //已设置好时间的ConsultServiceTimeNormalView
    val timeViews = ArrayList<ConsultServiceTimeNormalView>()

    val leftViews = ArrayList<ConsultServiceTimeNormalView>()
    val rightViews = ArrayList<ConsultServiceTimeNormalView>()

    var yearPart = ""  //年
    var dayPart = ""  //日期
    var monthPart = ""  //月
    var weekPart = ""  //星期
    var remark = ""

    /**
     * 选中咨询时间后的显示文本内容
     */
    val summary:String
        get() {
            // Builds year, month, the literal "日", then dayPart, followed by start and end times
            // both formatted with TimeUtil style 8 and joined by "-".
            val data = "$yearPart$monthPart日$dayPart" +
                    TimeUtil.format(startTime, 8) + "-" +
                    TimeUtil.format(endTime, 8)
            return data
        }
    /**
     * Starts at 1, not 0.
     */
    var slotCount = 1L

    /**
     * 清除所有设置的时间信息
     *
     * @param timeView
     */
    fun clear2(timeView: AppCompatTextView) {
        // Resets only the chosen date and time fields and the label; price, remark, slotCount,
        // selectedPosition and the view lists keep their values.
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
        // Same values passed on, but in TopViewHelper's order: topView before type, and
        // topViewParent before the two limit positions.
        TopViewHelper.attach(context, topView, type, topViewParent, startLimitPosition, endLimitPosition)
    }
}
