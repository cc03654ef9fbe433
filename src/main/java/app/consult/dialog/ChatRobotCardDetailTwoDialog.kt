/*
 * Shows a two-tab card detail dialog: setData fills the two tab labels from the titles of the
 * first two RobotChatBean items and fills the shared content area from a tag. Clicking a tab swaps
 * the container background, the text colours and the content to that item. The views are lateinit
 * and are only bound in onCreate, so setData works only after onCreate has run. initListener
 * stretches the window to screen width and centres it.
 */
package app.consult.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import app.card.factory.DensityUtil2
import zendemex.base.BaseDialog
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.RobotChatBean

class ChatRobotCardDetailTwoDialog(context: Context) : BaseDialog(context, R.style.BaseDialog) {

    /**
     * Tab label for item 0. It turns black when its tab is selected and white when the other tab
     * is.
     */
    private lateinit var mFirstView: AppCompatTextView
    private lateinit var mSecondView: AppCompatTextView
    /**
     * Shared text area that shows the tag of whichever item is selected.
     */
    private lateinit var mContentView: AppCompatTextView
    private lateinit var mContainerView: LinearLayout
    private lateinit var mTopView: LinearLayout

    override fun initView() {

    }

    override fun initData() {

    }

    override fun initListener() {
        window?.let {
            val lp = it.attributes
            lp.y = dp2px(mContext, 0F)
            lp.width = getScreenWidth(mContext)
            it.setGravity(Gravity.CENTER)
            it.attributes = lp
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_chat_robot_card_detail_two)
        mFirstView = findViewById(R.id.tv_reason_f)
        mSecondView = findViewById(R.id.tv_reason_s)
        mContentView = findViewById(R.id.tv_content)
        mTopView = findViewById(R.id.ll_top)
        mContainerView = findViewById(R.id.item_view)
    }


    @SuppressLint("SetTextI18n")
    fun setData(data: List<RobotChatBean>): ChatRobotCardDetailTwoDialog {
        // Empty input returns early and leaves the layout text and click listeners untouched. This
        // also keeps data[0] in the first click listener from throwing.
        if (data.isEmpty())
            return this
        data.forEachIndexed { index, robotChatBean ->
            when (index) {
                0 -> {
                    // Null or empty values and the literal text "null" are skipped, so the
                    // layout's existing text stays. Items past index 1 are ignored.
                    if (!robotChatBean.title.isNullOrEmpty() && robotChatBean.title != "null")
                        mFirstView.text = robotChatBean.title
                    if (!robotChatBean.tag.isNullOrEmpty() && robotChatBean.tag != "null")
                        mContentView.text = robotChatBean.tag
                }
                1 -> {
                    if (!robotChatBean.title.isNullOrEmpty() && robotChatBean.title != "null")
                        mSecondView.text = robotChatBean.title
                }
            }
        }

        mFirstView.setOnClickListener {
            mContainerView.setBackgroundResource(R.drawable.icon_card_background_two_whole_f)
            if (!data[0].tag.isNullOrEmpty() && data[0].tag != "null")
                mContentView.text = data[0].tag
            mSecondView.setTextColor(ResourcesCompat.getColor(context.resources, R.color.white,null))
            mFirstView.setTextColor(ResourcesCompat.getColor(context.resources, R.color.black,null))
        }
        mSecondView.setOnClickListener {
            mContainerView.setBackgroundResource(R.drawable.icon_card_background_two_whole_s)
            // With only one item, the second tab still changes the background and colours but
            // keeps the content that was shown before.
            if (data.size >= 2) {
                if (!data[1].tag.isNullOrEmpty() && data[1].tag != "null")
                    mContentView.text = data[1].tag
            }
            mFirstView.setTextColor(ResourcesCompat.getColor(context.resources, R.color.white,null))
            mSecondView.setTextColor(ResourcesCompat.getColor(context.resources, R.color.black,null))
        }
        // Forces the top bar to 50 dp high. If it has no layout params yet, new ones are created
        // with match-parent width (-1).
        mTopView.layoutParams = mTopView.layoutParams?.apply{
            height = DensityUtil2.dp2px(context, 50F)
        } ?: ViewGroup.LayoutParams(-1, DensityUtil2.dp2px(context, 50F))
        return this
    }


    override fun onClick(v: View?) {
    }


}
