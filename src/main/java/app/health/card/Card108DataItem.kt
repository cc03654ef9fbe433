/*
 * Binds one health-list card: the card's JSON item is parsed into Card108Bean entries, the first
 * entry's title fills the title view, and the card's otherProperty decides the title size and
 * whether a right-aligned arrow button is added. That button opens its scheme through LoginRouter
 * when tapped. Any exception during binding is caught and logged, so a malformed card leaves the
 * row partly bound instead of crashing the list.
 */
package app.health.card

import android.annotation.SuppressLint
import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.card.factory.ClickProxy
import app.card.factory.GsonUtils
import app.consult.prefs.LogUtil
import app.login.LoginRouter
import app.util.DisplayUtil
import com.google.gson.reflect.TypeToken
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.doctor.R
import com.zendemex.doctor.data.bean.Card108Bean
import com.zendemex.doctor.health_ui.item.HealthDataItem

class Card108DataItem(val data: CommonCardBean<*>, val from: String) :
    HealthDataItem<CommonCardBean<*>, RecyclerView.ViewHolder>(data) {

    override fun onBindData(holder: RecyclerView.ViewHolder, position: Int) {
        try {
            val context = holder.itemView.context
            // The anonymous TypeToken subclass keeps the generic List<Card108Bean> type, so Gson
            // can build typed entries despite erasure.
            val type = object : TypeToken<List<Card108Bean>>() {}.type
            val dataList = GsonUtils.parseWithType(data.item, type) as List<Card108Bean>
            // 设置背景颜色
            if (this.bgColor != 0) {
                // A bgColor of zero skips this call, so the view keeps whatever background it
                // already had.
                holder.itemView.setBackgroundColor(getColor(this.bgColor))
            }
            // 设置 item 的上下内边距
            if (viewBottomPadding > 0 || viewTopPadding > 0) {
                // Padding is applied only when either value is positive, and horizontal padding is
                // always forced to zero.
                holder.itemView.setPadding(0, getPxSize(viewTopPadding),
                    0, getPxSize(viewBottomPadding))
            }
            // 设置标题
            if (dataList.isEmpty().not()) {
                val title = dataList[0].title
                // The literal text "null" is treated like a missing title and shown as empty.
                if (title.isNullOrEmpty().not() && title != "null") {
                    (holder.itemView.findViewById<View>(R.id.tv_title) as TextView).text = title
                } else {
                    (holder.itemView.findViewById<View>(R.id.tv_title) as TextView).text = ""
                }
            } else {
                (holder.itemView.findViewById<View>(R.id.tv_title) as TextView).text = ""
            }
            //标题文字大小
            val textView: TextView = holder.itemView.findViewById(R.id.tv_title)
            // textSize returns pixels, so the fallback branch below re-applies the current size in
            // pixel units and leaves it unchanged. A positive titleSize goes through
            // setTextSize(float), which reads it as sp.
            val titleSize = textView.textSize
            val property = data.otherProperty
            if (property != null && property.titleSize > 0) {
                textView.textSize = property.titleSize.toFloat()
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize)
            }

            // Clearing first stops a recycled holder from stacking a second button on rebind.
            holder.itemView.findViewById<LinearLayout>(R.id.ll_container).removeAllViews()
            when {
                property == null -> return
                // A button is added only when buttonVo exists and showPos is 0. Every other case
                // returns with the container left empty.
                null != property.buttonVo && property.buttonVo.showPos == 0 -> {
                    val container: LinearLayout = holder.itemView.findViewById<LinearLayout>(R.id.ll_container)
                    addBtnTextView(context, property.buttonVo, container, property.toPage)
                }
                else -> return
            }
        } catch (e: Exception) {
            LogUtil.e("CardError", "card 108 data 解析失败 $e")
        }
    }

    @SuppressLint("SetTextI18n")
    private fun addBtnTextView(
        context: Context, property: CommonCardBean.ButtonVo, parent: LinearLayout, toPage: String?
    ) {
        val textView = AppCompatTextView(context)
        // The plain float overload reads btnSize as sp.
        textView.setTextSize(property.btnSize.toFloat())
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        // The container's children sit at the end edge and are centred vertically.
        parent.gravity = Gravity.CENTER_VERTICAL or Gravity.END
        textView.setText(" ${property.title}")
        textView.compoundDrawablePadding = DisplayUtil.dpToPx(4f)
        // The third slot is the right side, so the arrow follows the text with 4dp between them.
        textView.setCompoundDrawablesWithIntrinsicBounds(
            null, null, ResourcesCompat.getDrawable(
                context.resources, R.drawable.app_icon_arrow_purse, null
            ), null
        )

        textView.setTextColor(ResourcesCompat.getColor(
            context.resources, com.zendemex.base.R.color.color_654EA3, null))
        // The right padding is only 2dp, against 5dp elsewhere, so the arrow sits close to the
        // edge.
        textView.setPadding(DisplayUtil.dpToPx(5f), DisplayUtil.dpToPx(5f),
            DisplayUtil.dpToPx(2f), DisplayUtil.dpToPx(5f))
        textView.setOnClickListener(ClickProxy(ButtonClickListener(context, property)))
        parent.addView(textView, layoutParams)
    }

    /**
     * Holds the binding context and button data, and opens vo.scheme on each click.
     */
    class ButtonClickListener(private val context: Context,
        private val vo: CommonCardBean.ButtonVo) : View.OnClickListener {
        override fun onClick(v: View) {
            LoginRouter.openUrl(context, vo.scheme)
        }
    }

    override fun getItemLayoutRes(): Int {
        // This layout must contain tv_title and ll_container, since onBindData looks both up by
        // id.
        return R.layout.layout_card_108_view
    }
}
