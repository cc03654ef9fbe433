/*
 * Shows a bottom-anchored, full-width dialog where the user picks an inquiry time inside a window
 * set by startTime and timeType, adds a note, and hands both to a callback. Tapping the time text
 * opens a second picker dialog limited to that window. The picker's OK button stores the chosen
 * millis in selectedTime and shows it in the text view. The confirm button refuses to continue
 * while selectedTime is 0; otherwise it invokes the callback and dismisses.
 */
package app.consult.dialog

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import app.card.factory.TimeUtil
import app.consult.prefs.LogUtil
import app.dialog.picker.TopDefaultsDialog
import com.dubmic.basic.utils.DeviceUtil
import com.dubmic.basic.view.UIToast
import zendemex.base.BaseDialog
import com.zendemex.base.view.Button
import com.zendemex.base.view.ImageButton
import com.zendemex.doctor.R
import com.zendemex.doctor.dialog.time.DateTimePickerView
import com.zendemex.ws.widget.InputContentView
import java.util.Calendar

class InquiryTimeDialog(val activity: Activity, private val startTime: Long, private val timeType: Int) : BaseDialog(activity, R.style.BaseDialog) {

    /**
     * 结果回调
     * 参数: 选择的时间, 备注内容
     */
    private var resultCallback: ((Long, String) -> Unit)? = null

    /**
     * Replaces any earlier callback; with null, confirming just dismisses without reporting
     * anything.
     */
    fun setResultCallback(save: ((Long, String) -> Unit)?) {
        resultCallback = save
    }

    override fun initData() {
    }

    override fun initView() {
    }

    override fun initListener() {
    }

    override fun onClick(v: View?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_doctor_inquiry_setting)

        // Full screen width, y of 0 and bottom gravity make the dialog span the screen's bottom
        // edge; assigning attributes back applies the change.
        window?.let { window ->
            window.attributes.let {
                it.y = 0
                it.width = DeviceUtil.getScreenSize(context).widthPixels
                window.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
                window.attributes = it
            }
        }

        // 选择预约问诊时间
        this.findViewById<AppCompatTextView>(R.id.tv_inquiry_time).setOnClickListener { showTimePicker() }

        // 确定
        this.findViewById<Button>(R.id.btn_sure)
            .setOnClickListener {
                // 0 is the field's initial value, so confirming stays blocked until the picker's
                // OK has run at least once.
                if (selectedTime == 0L) {
                    UIToast.show(mContext, "请选择时间")
                    return@setOnClickListener
                }
                // The note is read at confirm time, so any edits made after the time was picked
                // are included.
                resultCallback?.invoke(selectedTime, this.findViewById<InputContentView>(R.id.input_note).getContent())
                dismiss()
            }

    }

    private fun showTimePicker() {
        // Both stay 0 when timeType is not 1 to 3, which limits the picker to the single instant
        // at epoch 0.
        var resultStartTime: Long = 0  //开始时间
        var endTime: Long = 0 //结束时间
        LogUtil.e("zdlog--","startTime1  "+TimeUtil.formatTime(this.startTime, 8))
        // 1.上午; 2.下午; 3.晚上
        when(timeType) {
            // Offsets are milliseconds added to startTime: 28800000 is 8 h, 43200000 is 12 h,
            // 61200000 is 17 h and 79200000 is 22 h. Type 1 gives startTime+8h to +12h, type 2
            // gives +12h to +17h, and type 3 gives +17h to +22h.
            1-> {
                resultStartTime = this.startTime + 28800000L
                endTime = this.startTime + 43200000L
            }
            2-> {
                resultStartTime = this.startTime + 43200000L
                endTime = this.startTime + 61200000L
            }
            3-> {
                resultStartTime = this.startTime + 61200000L
                endTime = this.startTime + 79200000L
            }
        }
        LogUtil.e("zdlog--","startTime2  "+TimeUtil.formatTime(resultStartTime, 8))
        LogUtil.e("zdlog--","endTime  "+TimeUtil.formatTime(endTime, 8))

        // Each tap builds a new picker dialog, and the earlier selection is not loaded back into
        // it.
        val dialog = TopDefaultsDialog(context)
        dialog.setContentView(R.layout.dialog_time_customer_picker_one_minute)

        val timePicker = dialog.findViewById<DateTimePickerView>(R.id.timePicker)

        val minDate = Calendar.getInstance()
        minDate.timeInMillis = resultStartTime
        timePicker.setStartDate(minDate)

        val maxDate = Calendar.getInstance()
        maxDate.timeInMillis = endTime
        timePicker.setEndDate(maxDate)

        val closeView = dialog.findViewById<ImageButton>(R.id.ib_close)

        closeView?.setOnClickListener(DismissClickListener(dialog))

        val okView = dialog.findViewById<Button>(R.id.btn_ok)
        okView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // This is the only write to selectedTime; the !! assertions throw if the picker
                // view or its selected date is null.
                selectedTime = timePicker!!.getSelectedDate()!!.timeInMillis
                val tv = findViewById<AppCompatTextView>(R.id.tv_inquiry_time)
                tv.text = TimeUtil.formatTime(selectedTime, 8)
                LogUtil.e("zdlog--","mResultStartTime  "+TimeUtil.formatTime(selectedTime, 8))
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    /**
     * Holds epoch millis shared by the picker's OK listener and the confirm button.
     */
    private var selectedTime: Long = 0

    /**
     * 关闭自定义弹框
     */
    private class DismissClickListener(private val dialog: TopDefaultsDialog) : View.OnClickListener {
        /**
         * Closes only the picker, leaving selectedTime and the text view unchanged.
         */
        override fun onClick(view: View) {
            dialog.dismiss()
        }
    }


}
