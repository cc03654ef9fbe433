/*
 * Parses the card's JSON payload into a Card147Bean and fills one list row with an avatar, title,
 * content, date, a bill-type marker, a signed price and a balance line. The row is hidden when the
 * payload is null or any step throws. Clicks hand bean.scheme to the optional itemClick callback
 * set through setClickItemAction. The hosting code never calls into the bean directly; all binding
 * happens inside onBindData.
 */
package app.health.card

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.card.factory.ClickProxy
import app.card.factory.GsonUtils
import app.card.factory.FrescoUtils
import app.card.factory.toStringPrice
import com.facebook.drawee.view.SimpleDraweeView
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.doctor.R
import com.zendemex.doctor.data.bean.Card147Bean
import com.zendemex.doctor.health_ui.item.HealthDataItem

class Card147Item(val data: CommonCardBean<*>, val from: String) : HealthDataItem<CommonCardBean<*>, RecyclerView.ViewHolder>(data) {
    /**
     * Assigned from the holder's view at the start of every bind; reading it before the first
     * onBindData would throw because it is lateinit.
     */
    private lateinit var context: Context
    @SuppressLint("SetTextI18n")
    override fun onBindData(holder: RecyclerView.ViewHolder, position: Int) {
        // Any Throwable from parsing or binding is caught, and the row is then hidden with its
        // click handler cleared.
        try {
            context = holder.itemView.context
            // A null payload hides the row and skips every other binding step.
            if (data.singleItem == null) {
                holder.itemView.visibility = View.GONE
                return
            }
            val gson = GsonUtils.instance
            val bean = gson.parseBean(data.singleItem, Card147Bean::class.java)
            // bgColor is used as a color resource id; 0 means no override, so the view keeps its
            // current background.
            if (0 != bgColor) {
                holder.itemView.setBackgroundColor(ResourcesCompat.getColor(holder.itemView.resources, bgColor, null))
            }
            // Reset to VISIBLE because a recycled view may have been hidden by an earlier bind
            // with null or failing data.
            holder.itemView.visibility = View.VISIBLE
            val ivAvatar = holder.itemView.findViewById<SimpleDraweeView>(R.id.sdv_header)
            val tvTitle = holder.itemView.findViewById<AppCompatTextView>(R.id.tv_title)
            val tvContent = holder.itemView.findViewById<AppCompatTextView>(R.id.tv_content)
            val tvDate = holder.itemView.findViewById<AppCompatTextView>(R.id.tv_date)
            val tvBillType = holder.itemView.findViewById<AppCompatTextView>(R.id.tv_bill_type)
            val tvPrice = holder.itemView.findViewById<AppCompatTextView>(R.id.tv_price)
            val tvBalance = holder.itemView.findViewById<AppCompatTextView>(R.id.tv_balance)

            // A null, empty or literal "null" result falls back to the default avatar drawable;
            // any other string is loaded through loadResizeImage with size arguments 24 and 24.
            FrescoUtils.instance.getFirstNonEmptyStrAndCreateWebp(bean.covers).also {
                if (!it.isNullOrEmpty() && it != "null") {
                    ivAvatar.controller = FrescoUtils.instance.loadResizeImage(context, it, 24, 24, false)
                }
                if (it.isNullOrEmpty() || it == "null") {
                    ivAvatar.setActualImageResource(R.drawable.iv_default_avatar1)
                }
            }

            // The literal string "null" counts as missing, and the title is cleared so a recycled
            // view does not keep a previous card's text.
            bean.title.also {
                if (!it.isNullOrEmpty() && it != "null") {
                    tvTitle.text = it
                }
                if (it.isNullOrEmpty() || it == "null") {
                    tvTitle.text = ""
                }
            }

            // Missing content uses GONE so the layout closes the gap; present content is shown
            // again, since an earlier bind may have hidden it.
            bean.content.also {
                if (!it.isNullOrEmpty() && it != "null") {
                    tvContent.visibility = View.VISIBLE
                    tvContent.text = it
                }
                if (it.isNullOrEmpty() || it == "null") {
                    tvContent.text = ""
                    tvContent.visibility = View.GONE
                }
            }

            bean.createTime.also {
                if (!it.isNullOrEmpty() && it != "null") {
                    tvDate.text = it
                }
                if (it.isNullOrEmpty() || it == "null") {
                    tvDate.text = ""
                }
            }

            // billType 1 uses INVISIBLE, which keeps the marker's space so neighbouring views
            // don't shift; any other value shows it.
            if (bean.billType == 1) {
                tvBillType.visibility = View.INVISIBLE
            } else {
                tvBillType.visibility = View.VISIBLE
            }

            // transferType 1 gives a minus sign and color_303030; every other value, including 0,
            // gives a plus sign and color_f85957. For example, a formatted price of "12.00" shows
            // as "-12.00" when transferType is 1.
            val price = toStringPrice(bean.price, true)
            if (bean.transferType == 1) {
                tvPrice.text = "-$price"
                tvPrice.setTextColor(ContextCompat.getColor(context, com.zendemex.base.R.color.color_303030))
            } else {
                tvPrice.text = "+$price"
                tvPrice.setTextColor(ContextCompat.getColor(context, com.zendemex.base.R.color.color_f85957))
            }

            // The balance goes through the same toStringPrice call as the price, after a fixed
            // text prefix.
            tvBalance.text = "余额 ${toStringPrice(bean.balance, true)}"

            // itemClick is read when the click happens, not at bind time, so a callback set after
            // binding still takes effect. If no callback is set, the click does nothing.
            holder.itemView.setOnClickListener(ClickProxy(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    itemClick?.let { it(bean.scheme) }
                }
            }))

        } catch (e: Throwable) {
            // Clearing the listener keeps a hidden row from carrying a click handler from an
            // earlier bind.
            holder.itemView.setOnClickListener(null)
            holder.itemView.visibility = View.GONE
        }
    }

    /**
     * The layout must contain every id looked up in onBindData. A missing view makes a later call
     * on its null result throw, and the catch block then hides the row.
     */
    override fun getItemLayoutRes(): Int {
        return R.layout.layout_card_147_view
    }

    /**
     * The callback receives bean.scheme, which may be null.
     */
    var itemClick:((url: String?) -> Unit)? = null
    fun setClickItemAction(block:(url: String?) -> Unit ){
        itemClick = block
    }
}
