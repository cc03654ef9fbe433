/*
 * Dialog that shows up to three selectable title tabs, built from the first three RobotChatBean
 * items, above one shared content text. onCreate inflates the layout and binds the lateinit views.
 * setData fills the tab titles and installs the click listeners, so it must run after onCreate.
 * Each tap swaps the container background, shows the tapped item's tag and turns that tab black
 * while the others turn white.
 */
package app.consult.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import zendemex.base.BaseDialog
import app.consult.prefs.LogUtil
import app.card.factory.DensityUtil2
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.RobotChatBean

class ChatRobotCardDetailDialog(context: Context) :
    BaseDialog(context, com.zendemex.doctor.R.style.BaseDialog) {

    lateinit var firstView: AppCompatTextView
    lateinit var secondView: AppCompatTextView
    lateinit var thirdView: AppCompatTextView
    lateinit var contentView: AppCompatTextView
    lateinit var topView: LinearLayout
    lateinit var containerView: LinearLayout
    override fun initView() {

    }

    override fun initData() {

    }

    /**
     * Stretches the window to the screen width and centres it. Writing the changed params back
     * through attributes is what applies them to the window.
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
        setContentView(R.layout.dialog_chat_robot_card_detail)
        firstView = findViewById(R.id.tv_reason_f)
        secondView = findViewById(R.id.tv_reason_s)
        thirdView = findViewById(R.id.tv_reason_t)
        // The content view id comes from the base module's R class, not this module's.
        contentView = findViewById(com.zendemex.base.R.id.tv_content)
        topView = findViewById(R.id.ll_top)
        containerView = findViewById(R.id.item_view)
    }

    override fun onClick(v: View?) {

    }

    /**
     * Fills the tabs and wires tab switching, then returns this so calls can be chained. An empty
     * list returns at once, so no listeners are set and the top row height is left unchanged.
     */
    fun setData(data: List<RobotChatBean>): ChatRobotCardDetailDialog {
        if (data.isEmpty()){
            return this
        }
        // Only indexes 0 to 2 are used. With five items, items 3 and 4 are ignored. Index 0 also
        // puts its tag in the content view, so the first tab's text shows before any tap.
        for ((index, model) in data.withIndex()) {
            when (index) {
                0 -> {
                    val title = model.title
                    // Null, empty and the literal text "null" are all skipped, so the layout's own
                    // text stays.
                    if (!title.isNullOrEmpty()&&title!="null"){
                        firstView.text = title
                    }
                    val tag = model.tag
                    if (!tag.isNullOrEmpty()&& tag!="null") {
                        contentView.text = tag
                    }
                }
                1 -> {
                    val title = model.title
                    if (!title.isNullOrEmpty()&& title!="null"){
                        secondView.text = title
                    }
                }
                2 -> {
                    val title = model.title
                    if (!title.isNullOrEmpty() && title!="null"){
                        thirdView.text = title
                    }
                }
            }


        }
        // The listeners keep a reference to data. data[0] cannot go out of range here because the
        // empty case returned earlier.
        firstView.setOnClickListener {
            containerView.setBackgroundResource(R.drawable.icon_card_background_three_whole_f)

            if (!data[0].tag.isNullOrEmpty() && data[0].tag!="null"){
                contentView.text=data[0].tag
            }
            // The selected tab is drawn black and the other two white. Each listener repeats this
            // pattern for its own tab.
            secondView.setTextColor(ResourcesCompat.getColor(context.resources, com.zendemex.base.R.color.white, null))
            thirdView.setTextColor(ResourcesCompat.getColor(context.resources, com.zendemex.base.R.color.white, null))
            firstView.setTextColor(ResourcesCompat.getColor(context.resources, com.zendemex.base.R.color.black, null))

        }
        secondView.setOnClickListener {
            containerView.setBackgroundResource(R.drawable.icon_card_background_three_whole_s)
            // The size guard matters for short lists. With two items, tapping the third tab still
            // changes the background and colours but keeps the previous content text.
            if (data.size>=2&& !data[1].tag.isNullOrEmpty() &&data[1].tag!="null"){
                contentView.text=data[1].tag
            }
            firstView.setTextColor(ResourcesCompat.getColor(context.resources, com.zendemex.base.R.color.white, null))
            thirdView.setTextColor(ResourcesCompat.getColor(context.resources, com.zendemex.base.R.color.white, null))
            secondView.setTextColor(ResourcesCompat.getColor(context.resources, com.zendemex.base.R.color.black, null))

        }
        thirdView.setOnClickListener {
            containerView.setBackgroundResource(R.drawable.icon_card_background_three_whole_t)
            if ( data.size>=3&& !data[2].tag.isNullOrEmpty() &&data[2].tag!="null"){
                contentView.text=data[2].tag
                LogUtil.e("chatEvent","content is ${data[2].tag}")
            }
            secondView.setTextColor(ResourcesCompat.getColor(context.resources, com.zendemex.base.R.color.white, null))
            firstView.setTextColor(ResourcesCompat.getColor(context.resources, com.zendemex.base.R.color.white, null))
            thirdView.setTextColor(ResourcesCompat.getColor(context.resources, com.zendemex.base.R.color.black, null))
        }
        // The params are null when the view has none yet. In that case new MATCH_PARENT params are
        // built with the same height.
        var layoutParams = topView.layoutParams
        if (layoutParams!=null){
            layoutParams.height=DensityUtil2.dp2px(context,50.0f)
        }else{
            layoutParams=ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DensityUtil2.dp2px(context,50.0f))
        }
        // Assigning the params back is needed for the height change to take effect.
        topView.layoutParams=layoutParams
        return this
    }
}
