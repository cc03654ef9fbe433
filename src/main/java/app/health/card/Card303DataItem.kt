/*
 * Binds a card with status, title and subtitle texts into a RecyclerView row. The row is first
 * sized from the screen width, then singleItem is parsed into a Card303Bean with GsonUtils. Each
 * text is shown only for a real value and cleared otherwise, and tapping the row opens the bean's
 * modifyRecordScheme through LoginRouter. Errors during binding are caught and logged.
 */
package app.health.card

import android.annotation.SuppressLint
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.card.factory.ClickProxy
import app.card.factory.GsonUtils
import app.login.LoginRouter
import app.util.DisplayUtil
import com.dubmic.basic.log.Log
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.doctor.R
import com.zendemex.doctor.data.bean.Card303Bean
import com.zendemex.doctor.health_ui.item.HealthDataItem

/**
 * 303 卡片：状态、标题与副标题
 */
class Card303DataItem(val data: CommonCardBean<*>, val from: String) : HealthDataItem<CommonCardBean<*>, RecyclerView.ViewHolder>(data) {
    @SuppressLint("SetTextI18n")
    override fun onBindData(holder: RecyclerView.ViewHolder, position: Int) {
        try {
            if (data.singleItem == null) {
                holder.itemView.visibility = View.GONE
                return
            }
            holder.itemView.visibility = View.VISIBLE
            val screenWidth = DisplayUtil.getScreenWidth()
            // The row spans the full screen width with a 375:105 width-to-height ratio. For
            // example, a 1080 px screen gives 1080 * 105 / 375 = 302 px after integer division.
            val layoutHeight = screenWidth * 105 / 375
            holder.itemView.layoutParams?.let {
                it.width = screenWidth
                it.height = layoutHeight
            }
            val bean = GsonUtils.parseBean(data.singleItem, Card303Bean::class.java)
            // A null, empty or literal "null" statusStr is cleared by the next check, so a
            // recycled row shows no stale status. The title and subtitle follow the same rule.
            if (bean.statusStr.isNullOrEmpty()||bean.statusStr=="null"){

            }else{
                holder.itemView.findViewById<AppCompatTextView>(R.id.tv_status).text = bean.statusStr
            }
            if (bean.statusStr.isNullOrEmpty()||bean.statusStr=="null"){
                holder.itemView.findViewById<AppCompatTextView>(R.id.tv_status).text = ""
            }
            if (bean.title.isNullOrEmpty()||bean.title=="null"){

            }else{
                holder.itemView.findViewById<AppCompatTextView>(R.id.tv_title).text = bean.title
            }
            if (bean.title.isNullOrEmpty()||bean.title=="null"){
                holder.itemView.findViewById<AppCompatTextView>(R.id.tv_title).text = ""
            }
            if (bean.subTitle.isNullOrEmpty()||bean.subTitle=="null"){

            }else{
                holder.itemView.findViewById<AppCompatTextView>(R.id.tv_sub).text = bean.subTitle
            }
            if (bean.subTitle.isNullOrEmpty()||bean.subTitle=="null"){
                holder.itemView.findViewById<AppCompatTextView>(R.id.tv_sub).text = ""
            }
            holder.itemView.setOnClickListener(ClickProxy(Card303ClickListener(holder,bean)))

        }catch (e:Throwable){
            // The exception is only logged, and the row keeps whatever was bound before the
            // failure.
            Log.d("mylog", "303 is error $e")
        }
    }

    /**
     * Opens modifyRecordScheme using the context of the holder's itemView.
     */
    class Card303ClickListener(private val holder: RecyclerView.ViewHolder,private val bean: Card303Bean):View.OnClickListener{
        override fun onClick(view: View) {
            LoginRouter.openUrl(holder.itemView.context,bean.modifyRecordScheme)
        }
    }

    override fun getItemLayoutRes(): Int {
        return R.layout.layout_card_303
    }
}
