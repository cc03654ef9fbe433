/*
 * Binds a consultation-record card into a RecyclerView row by parsing the singleItem of a
 * CommonCardBean into a Card302Bean with GsonUtils on every bind. The title combines the
 * consultation count with a consult type. The time and node lines are shown only for real values,
 * and recordStatus chooses between the unrecorded and recorded styles. The action button and the
 * whole row each get a click listener that captures the holder and bean and opens the bean's
 * recordScheme through LoginRouter. Any exception during binding is caught and logged, and the row
 * keeps whatever was bound up to that point.
 */
package app.health.card

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.card.factory.ClickProxy
import app.card.factory.GsonUtils
import app.login.LoginRouter
import app.util.DisplayUtil
import app.util.DrawableFactory
import app.util.ResourceUtil
import com.dubmic.basic.log.Log
import com.google.gson.Gson
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.doctor.R
import com.zendemex.doctor.data.bean.Card302Bean
import com.zendemex.doctor.health_ui.item.HealthDataItem

/**
 * 302 卡片：第几次咨询及记录状态
 */
class Card302DataItem(val data: CommonCardBean<*>,val from:String):HealthDataItem<CommonCardBean<*>, RecyclerView.ViewHolder>(data){
    @SuppressLint("SetTextI18n")
    override fun onBindData(holder: RecyclerView.ViewHolder, position: Int) {
        try {
            // A missing singleItem hides the row. Visibility is set back to VISIBLE below because
            // a recycled holder may have been hidden by an earlier bind.
            if (data.singleItem == null) {
                holder.itemView.visibility = View.GONE
                return
            }
            holder.itemView.visibility = View.VISIBLE
            val bean = GsonUtils.parseBean(data.singleItem, Card302Bean::class.java)
            // The label starts as voice consultation, so consultType 1 and any value outside 1 to
            // 3 show the same text. For example, num 3 with consultType 2 gives the title 第3次
            // 视频咨询.
            var type = "语音咨询"
            when (bean.consultType) {
                1 -> type = "语音咨询"
                2 -> type = "视频咨询"
                3 -> type = "面对面咨询"
            }
            //设置title
            val title = "第${bean.num}次 $type"
            holder.itemView.findViewById<AppCompatTextView>(R.id.tv_title).text = title
            //设置时间
            val consultTimeStr = bean.consultTimeStr
            // A literal "null" string is treated like null or empty. In that case the following
            // check clears the time text, so a recycled row does not keep an earlier time.
            if (consultTimeStr.isNullOrEmpty()||consultTimeStr=="null"){

            }else{
                holder.itemView.findViewById<AppCompatTextView>(R.id.tv_time).text = "咨询时间："+consultTimeStr
            }
            if (consultTimeStr.isNullOrEmpty()||consultTimeStr=="null"){
                holder.itemView.findViewById<AppCompatTextView>(R.id.tv_time).text = ""
            }
            //设置点击
            holder.itemView.findViewById<AppCompatTextView>(R.id.tv_action).setOnClickListener(ClickProxy(Card302ActionListener(holder, bean)))
            // The action button and the row both open the same recordScheme, each through its own
            // listener wrapped in a ClickProxy.
            holder.itemView.setOnClickListener(ClickProxy(Card302ItemClickListener(holder, bean)))
            //设置样式
            when (bean.recordStatus) {
                // The unrecorded style hides the node, gives the button a filled shape with white
                // text and colours the status red. Its top margins are larger than the recorded
                // style's: 19 and 16 dp against 13 and 10 dp.
                0 ->{
                    holder.itemView.findViewById<AppCompatTextView>(R.id.tv_node).visibility = View.GONE
                    holder.itemView.findViewById<AppCompatTextView>(R.id.tv_action).background = DrawableFactory.createShape(ResourceUtil.getColor(com.zendemex.base.R.color.color_654EA3),0,0,8f)
                    holder.itemView.findViewById<AppCompatTextView>(R.id.tv_status).text = ResourceUtil.getString(R.string.str_non_record)
                    holder.itemView.findViewById<AppCompatTextView>(R.id.tv_status).setTextColor(ResourceUtil.getColor(com.zendemex.base.R.color.color_FF5050))
                    holder.itemView.findViewById<AppCompatTextView>(R.id.tv_action).text ="去记录"
                    holder.itemView.findViewById<AppCompatTextView>(R.id.tv_action).setTextColor(ResourceUtil.getColor(com.zendemex.base.R.color.color_white))
                    (holder.itemView.findViewById<AppCompatTextView>(R.id.tv_time).layoutParams)?.let{
                        (it as ViewGroup.MarginLayoutParams).topMargin = DisplayUtil.dpToPx(19f)
                        it.rightMargin = DisplayUtil.dpToPx(10f)
                    }
                    (holder.itemView.findViewById<AppCompatTextView>(R.id.tv_action).layoutParams)?.let{
                        (it as ViewGroup.MarginLayoutParams).topMargin = DisplayUtil.dpToPx(16f)
                    }
                }
                // The recorded style uses an outlined button with a 1 dp grey stroke and grey
                // status and action text. The node is shown only when it holds a real value.
                1 ->{
                    holder.itemView.findViewById<AppCompatTextView>(R.id.tv_action).background = DrawableFactory.createShape(0,DisplayUtil.dpToPx(1f),ResourceUtil.getColor(com.zendemex.base.R.color.color_999999),8f)
                    //处理节点
                    holder.itemView.findViewById<AppCompatTextView>(R.id.tv_node).background = DrawableFactory.createShape(ResourceUtil.getColor(com.zendemex.base.R.color.color_F9),0,0,8f)
                    val node = bean.node
                    // A null, empty or "null" node is cleared and hidden by the second check.
                    // Otherwise it is shown, because a recycled row may still carry an earlier
                    // node.
                    if (node.isNullOrEmpty()||node=="null"){

                    }else{
                        holder.itemView.findViewById<AppCompatTextView>(R.id.tv_node).text = node
                        holder.itemView.findViewById<AppCompatTextView>(R.id.tv_node).visibility = View.VISIBLE
                    }
                    if (node.isNullOrEmpty()||node=="null"){
                        holder.itemView.findViewById<AppCompatTextView>(R.id.tv_node).text = ""
                        holder.itemView.findViewById<AppCompatTextView>(R.id.tv_node).visibility = View.GONE
                    }
                    //处理状态
                    holder.itemView.findViewById<AppCompatTextView>(R.id.tv_status).text = ResourceUtil.getString(R.string.str_has_record)
                    holder.itemView.findViewById<AppCompatTextView>(R.id.tv_action).text ="去修改"
                    holder.itemView.findViewById<AppCompatTextView>(R.id.tv_action).setTextColor(ResourceUtil.getColor(com.zendemex.base.R.color.color_666666))
                    holder.itemView.findViewById<AppCompatTextView>(R.id.tv_status).setTextColor(ResourceUtil.getColor(com.zendemex.base.R.color.color_999999))
                    (holder.itemView.findViewById<AppCompatTextView>(R.id.tv_time).layoutParams)?.let{
                        (it as ViewGroup.MarginLayoutParams).topMargin = DisplayUtil.dpToPx(13f)
                        it.rightMargin = DisplayUtil.dpToPx(10f)
                    }
                    (holder.itemView.findViewById<AppCompatTextView>(R.id.tv_action).layoutParams)?.let{
                        (it as ViewGroup.MarginLayoutParams).topMargin = DisplayUtil.dpToPx(10f)
                    }
                }
            }

        } catch (e: Throwable) {
            // Any failure in the steps above ends the bind here, such as a parse error, a missing
            // view or a layout-params cast. The Throwable is serialized with Gson for the debug
            // log.
            Log.d("mylog", "card302 解析失败 ${Gson().toJson(e)}")
        }
    }

    /**
     * Opens the bean's recordScheme with the context of the holder's itemView. Its effect is the
     * same as Card302ItemClickListener.
     */
    class Card302ActionListener(private val holder: RecyclerView.ViewHolder,private val bean: Card302Bean):View.OnClickListener{
        override fun onClick(view: View) {
            LoginRouter.openUrl(holder.itemView.context,bean.recordScheme)
        }
    }

    class Card302ItemClickListener(private val holder: RecyclerView.ViewHolder,private val bean: Card302Bean):View.OnClickListener{
        override fun onClick(view: View) {
            LoginRouter.openUrl(holder.itemView.context,bean.recordScheme)
        }
    }

    /**
     * Binding looks up tv_title, tv_time, tv_action, tv_node and tv_status in this layout as
     * AppCompatTextView.
     */
    override fun getItemLayoutRes(): Int {
        return R.layout.layout_card_302
    }
}
