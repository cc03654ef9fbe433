/*
 * Single-card version of the robot detail dialog. It shows only the first item's title and tag in
 * two views bound in onCreate, with no tab switching. The window is centred at full screen width.
 * setData needs onCreate to have run first because both views are lateinit.
 */
package app.consult.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import zendemex.base.BaseDialog
import com.zendemex.doctor.bean.RobotChatBean

class ChatRobotCardSingleDialog(context: Context) :
    BaseDialog(context, com.zendemex.doctor.R.style.BaseDialog) {
    lateinit var firstView: AppCompatTextView
    lateinit var contentView: AppCompatTextView
    /**
     * 初始化View
     */
    override fun initView() {

    }

    /**
     * 初始化数据
     */
    override fun initData() {

    }

    /**
     * 调整Window
     */
    override fun adjustWindow() {
        val window = window
        window?.apply {
            val lp = attributes
            lp.y = dp2px(mContext, 0.0f)
            lp.width = getScreenWidth(mContext)
            setGravity(Gravity.CENTER)
            attributes = lp
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.zendemex.doctor.R.layout.dialog_chat_robot_card_detail_one)
        firstView = findViewById(com.zendemex.doctor.R.id.tv_reason)
        contentView = findViewById(com.zendemex.base.R.id.tv_content)
    }

    override fun onClick(v: View?) {

    }
    /**
     * An empty list returns unchanged. Otherwise only data[0] is read, and any further items are
     * ignored.
     */
    fun setData(data: List<RobotChatBean>):ChatRobotCardSingleDialog {
        if (data.isEmpty()){
            return this
        }
        data[0].apply {
            // The bean properties are copied into locals so the null check can smart-cast them.
            // Null, empty and the literal "null" are skipped, leaving the layout's text.
            val title = title
            if (!title.isNullOrEmpty() && title!="null"){
                firstView.text = title
            }
            val tag = tag
            if (!tag.isNullOrEmpty() && tag!="null"){
                contentView.text=tag
            }
        }

    return this
    }

}
