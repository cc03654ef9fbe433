/*
 * Parses the card's JSON payload into a Card158Bean and fills an order row with a service icon, a
 * status text coloured by status code, a patient line and a title chosen by subject, an optional
 * duration, the payment time and the order price. The row is hidden when the payload is null or
 * any step throws. A click opens bean.scheme through LoginRouter.openUrl. Unlike a callback held
 * by the item, the navigation target is fixed in this class.
 */
package app.health.card

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.card.factory.ClickProxy
import app.card.factory.GsonUtils
import app.card.factory.FrescoUtils
import app.card.factory.TimeUtil
import app.card.factory.setTextStyle
import app.card.factory.toPrice2
import app.login.LoginRouter
import app.util.ResourceUtil
import com.facebook.drawee.view.SimpleDraweeView
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.doctor.R
import com.zendemex.doctor.data.bean.Card158Bean
import com.zendemex.doctor.health_ui.item.HealthDataItem

class Card158Item(val data: CommonCardBean<*>, val from: String) : HealthDataItem<CommonCardBean<*>, RecyclerView.ViewHolder>(data) {
    /**
     * Set from the holder on each bind. The click listener reads it at click time, so clicks use
     * the context of the most recent bind.
     */
    private lateinit var context: Context
    @SuppressLint("SetTextI18n")
    override fun onBindData(holder: RecyclerView.ViewHolder, position: Int) {
        // Any Throwable from parsing or binding is caught and the row is hidden, so it doesn't
        // show a partly bound or earlier card's state.
        try {
            context = holder.itemView.context
            // A null payload hides the row and skips every other binding step.
            if (data.singleItem == null) {
                holder.itemView.visibility = View.GONE
                return
            }
            val gson = GsonUtils.instance
            val bean = gson.parseBean(data.singleItem, Card158Bean::class.java)
            // bgColor is used as a color resource id; 0 leaves the background untouched.
            if (0 != bgColor) {
                holder.itemView.setBackgroundColor(ResourcesCompat.getColor(holder.itemView.resources, bgColor, null))
            }
            // Reset to VISIBLE because a recycled view may have been hidden by an earlier bind.
            holder.itemView.visibility = View.VISIBLE

            // The iv_header reference is not used later; the image is set below through a fresh
            // lookup of the same id.
            val iv_header = holder.itemView.findViewById<SimpleDraweeView>(R.id.iv_header)
            val tv_service_title = holder.itemView.findViewById<AppCompatTextView>(R.id.tv_service_title)
            val tv_patient_name = holder.itemView.findViewById<AppCompatTextView>(R.id.tv_patient_name)
            val tv_status = holder.itemView.findViewById<AppCompatTextView>(R.id.tv_status)
            val tv_service_time = holder.itemView.findViewById<AppCompatTextView>(R.id.tv_service_time)
            val tv_order_time = holder.itemView.findViewById<AppCompatTextView>(R.id.tv_order_time)
            val tv_price = holder.itemView.findViewById<AppCompatTextView>(R.id.tv_price)
            FrescoUtils.instance.setImage(holder.itemView.findViewById<SimpleDraweeView>(R.id.iv_header), bean.serviceIcon, 0)
            // The literal string "null" counts as missing; the status is cleared rather than left
            // with a recycled view's text.
            bean.orderStatusName.also {
                if (!it.isNullOrEmpty() && it != "null") {
                    tv_status.text = it
                }
                if (it.isNullOrEmpty() || it == "null") {
                    tv_status.text = ""
                }
            }
            // orderStatus 4 or 11 uses color_333333; every other code uses color_999999.
            if (bean.orderStatus == 4 || bean.orderStatus == 11) {
                tv_status.setTextColor(ResourceUtil.getColor(com.zendemex.base.R.color.color_333333))
            } else {
                tv_status.setTextColor(ResourceUtil.getColor(com.zendemex.base.R.color.color_999999))
            }
            // subject is matched exactly against two literal strings. The first uses goodsName,
            // and the second uses serviceDesc with a different name label; both hide the duration
            // line. Any other subject, including null, takes the else branch.
            when (bean.subject) {
                "处方" -> {
                    tv_patient_name.text = "就诊人：" + bean.nickName
                    tv_service_title.text = bean.goodsName ?: ""
                    tv_service_time.visibility = View.GONE
                }
                "咨询" -> {
                    tv_patient_name.text = "来访者：" + bean.nickName
                    tv_service_title.text = bean.serviceDesc ?: ""
                    tv_service_time.visibility = View.GONE
                }
                else -> {
                    tv_patient_name.text = "就诊人：" + bean.nickName
                    tv_service_title.text = bean.goodsName ?: ""
                    // The duration line is shown with a label only when description is present and
                    // not the literal "null"; otherwise it is hidden and cleared.
                    bean.description.also {
                        if (!it.isNullOrEmpty() && it != "null") {
                            tv_service_time.visibility = View.VISIBLE
                            tv_service_time.text = ("服务时长：$it")
                        }
                        if (it.isNullOrEmpty() || it == "null") {
                            tv_service_time.visibility = View.GONE
                            tv_service_time.text = ""
                        }
                    }

                }
            }

            // The result of TimeUtil.formatTime on payTime is appended to a fixed label prefix.
            tv_order_time.text = "下单时间：" + TimeUtil.formatTime(bean.payTime, 14)
            // The text style is applied before toPrice2 writes the price into the same view.
            tv_price.setTextStyle(holder.itemView.context)
            tv_price.toPrice2(bean.orderPrice, true)
            holder.itemView.setOnClickListener(ClickProxy(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Uses the context stored at the last bind, not the clicked view's context.
                    LoginRouter.openUrl(context, bean.scheme)
                }
            }))

        } catch (e: Throwable) {
            // Clears the listener so a hidden row does not keep a click handler from an earlier
            // bind.
            holder.itemView.setOnClickListener(null)
            holder.itemView.visibility = View.GONE
        }
    }

    /**
     * The layout must provide every id looked up in onBindData. A missing view makes the bind
     * throw, and the row is then hidden.
     */
    override fun getItemLayoutRes(): Int {
        return R.layout.layout_card_158_view
    }
}
