package app.consult.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.dubmic.basic.utils.DeviceUtil
import zendemex.base.BaseDialog
import com.zendemex.base.view.Button
import com.zendemex.doctor.R

/**
 * @description： 倾诉时间，倾诉结束后再次下单弹窗 ，1=咨询,2=问诊
 */
class ConsultTimeDialog(mContext: Context, var type: Int) :
    BaseDialog(mContext, R.style.BaseDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_consult_time)

        // Full screen width, centred, with no vertical offset.
        window?.let {
            val lp = it.attributes
            lp.y = 0
            lp.width = DeviceUtil.getScreenSize(getContext()).widthPixels
            it.setGravity(Gravity.CENTER)
            it.attributes = lp
        }

        // The button only closes the dialog.
        findViewById<Button>(R.id.btn_now).setOnClickListener {
            dismiss()
        }

        // 0 shows the listener text, 1 the consultation text and 2 the doctor text; any other
        // value keeps the layout's own title and content.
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
