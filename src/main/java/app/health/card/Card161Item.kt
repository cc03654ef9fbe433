/*
 * Renders one consultation card in a RecyclerView by parsing the card bean's single item as a
 * Card161Bean and filling an icon, title, visitor, service time, action button and a start-time
 * label. onBindData does all the view work. When the start is under two hours away, it hands off
 * to startCountDown, which runs a CountDownTicker that rewrites the label once a minute and calls
 * the refresh callback when it ends. The one timer field is shared state: it is cancelled on
 * recycle, on every rebind and on failure. The refresh callback is read at bind time, so it must
 * be set before binding to take effect.
 */
package app.health.card

import android.annotation.SuppressLint
import android.content.Context
import android.os.CountDownTimer
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.card.factory.ClickProxy
import app.card.factory.GsonUtils
import app.card.factory.TimeUtil
import app.login.LoginRouter
import app.util.ResourceUtil
import com.facebook.drawee.view.SimpleDraweeView
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.doctor.R
import com.zendemex.doctor.data.bean.Card161Bean
import com.zendemex.doctor.health_ui.item.HealthDataItem

/**
 * Each item instance owns at most one live countdown timer, and that timer keeps running after a
 * bind until something cancels it.
 */
class Card161Item(
    val data: CommonCardBean<*>,
    val from: String
) : HealthDataItem<CommonCardBean<*>, RecyclerView.ViewHolder>(data) {
    /**
     * Reassigned on every bind; the click handlers below use it to open schemes.
     */
    private lateinit var context: Context

    /**
     * Replaced in startCountDown and cancelled on recycle, on rebind and on any bind failure, so
     * old ticks never write into a reused holder.
     */
    private var countDownTimer: CountDownTimer? = null
    var itemClick: ((String?) -> Unit)? = null

    fun setClickItemAction(block: (String?) -> Unit) {
        this.itemClick = block
    }

    /**
     * Passed to the ticker when the countdown starts; the ticker calls it when the countdown
     * finishes.
     */
    var mRefreshAction: (() -> Unit)? = null

    fun setRefreshAction(refresh: () -> Unit) {
        this.mRefreshAction = refresh
    }

    /**
     * Stops ticks from an earlier bind from overwriting the countdown text after this holder is
     * reused for another item.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        countDownTimer?.cancel()
    }

    @SuppressLint("SetTextI18n")
    override fun onBindData(holder: RecyclerView.ViewHolder, position: Int) {
        // Any failure during parsing or view lookup hides the whole item and stops the timer, so a
        // bad payload costs one hidden card rather than a crash.
        try {
            context = holder.itemView.context
            // An item hidden here becomes visible again when a later bind reaches the line that
            // sets it to VISIBLE.
            if (data.singleItem == null) {
                holder.itemView.visibility = View.GONE
                return
            }
            // This local shadows the property, so from here on data means the parsed bean and
            // this.data means the card bean.
            val data: Card161Bean = GsonUtils.parseBean(this.data.singleItem, Card161Bean::class.java)

            // A value of 0 keeps the layout's own background; any other value is resolved as a
            // color resource id.
            if (bgColor != 0) {
                holder.itemView.setBackgroundColor(
                    ResourcesCompat.getColor(
                        holder.itemView.resources,
                        bgColor,
                        null
                    )
                )
            }
            holder.itemView.visibility = View.VISIBLE
            val headView = holder.itemView.findViewById<SimpleDraweeView>(R.id.iv_header)
            val titleView = holder.itemView.findViewById<AppCompatTextView>(R.id.tv_inquiry_title)
            val patientNameView =
                holder.itemView.findViewById<AppCompatTextView>(R.id.tv_patient_name)
            val countDownView = holder.itemView.findViewById<AppCompatTextView>(R.id.tv_count_down)
            val timeView =
                holder.itemView.findViewById<AppCompatTextView>(R.id.tv_service_time)
            val detailView = holder.itemView.findViewById<AppCompatTextView>(R.id.tv_detail)
            val timeWaitView = holder.itemView.findViewById<AppCompatTextView>(R.id.tv_service_time_wait)
            val viewLine = holder.itemView.findViewById<View>(R.id.view_line)
            val llCountDown = holder.itemView.findViewById<LinearLayout>(R.id.ll_count_down)
            // Unknown service types fall back to the same icon as type 1.
            when (data.serviceType) {
                1 -> {
                    headView.setImageResource(R.drawable.icon_consult_voice)
                }
                2 -> {
                    headView.setImageResource(R.drawable.icon_consult_video)
                }
                3 -> {
                    headView.setImageResource(R.drawable.icon_consult_face)
                }
                else -> {
                    headView.setImageResource(R.drawable.icon_consult_voice)
                }
            }
            // The literal text "null" counts as missing, the same as null or empty; the paired
            // check below clears the field so a recycled view never shows the previous item's
            // text.
            if (!data.serviceName.isNullOrEmpty() && data.serviceName != "null") {
                titleView.text = data.serviceName
            }
            if (data.serviceName.isNullOrEmpty() || data.serviceName == "null") {
                titleView.text = ""
            }
            if (!data.patientName.isNullOrEmpty() && data.patientName != "null") {
                patientNameView.text = "来访者：${data.patientName}"
            }
            if (data.patientName.isNullOrEmpty() || data.patientName == "null") {
                patientNameView.text = ""
            }
            // A startTime of 0 means no scheduled start: the waiting label replaces the countdown
            // row, and every click handler below then does nothing.
            if (data.startTime == 0L) {
                timeWaitView.visibility = View.VISIBLE
                viewLine.visibility = View.GONE
                llCountDown.visibility = View.GONE
            } else {
                timeWaitView.visibility = View.GONE
                viewLine.visibility = View.VISIBLE
                llCountDown.visibility = View.VISIBLE
            }
            if (!data.serviceTime.isNullOrEmpty() && data.serviceTime != "null") {
                timeView.text = "服务时间：${data.serviceTime}"
            }
            if (data.serviceTime.isNullOrEmpty() || data.serviceTime == "null") {
                timeView.text = ""
            }
            // When status is 1, the whole card opens scheme and the filled button opens
            // addCaseScheme. For any other status the outlined button is made non-clickable, so
            // taps on it fall through to the card's own listener.
            if (data.status == 1) {
                detailView.text = "录入个案"
                detailView.setTextColor(ResourceUtil.getColor(com.zendemex.base.R.color.white))
                detailView.background = ResourceUtil.getDrawable(R.drawable.shape_654ea3_r4)
                holder.itemView.setOnClickListener(
                    ClickProxy(View.OnClickListener {
                        if (data.startTime != 0L) {
                            LoginRouter.openUrl(context, data.scheme)
                        }
                    })
                )
                detailView.setOnClickListener(
                    ClickProxy(View.OnClickListener {
                        if (data.startTime != 0L) {
                            LoginRouter.openUrl(context, data.addCaseScheme)
                        }
                    })
                )
            } else {
                detailView.text = "查看详情"
                detailView.setTextColor(ResourceUtil.getColor(com.zendemex.base.R.color.color_654EA3))
                detailView.background = ResourceUtil.getDrawable(R.drawable.shape_654ea3_translate_r4)
                detailView.setOnClickListener(null)
                detailView.isClickable = false
                holder.itemView.setOnClickListener(
                    ClickProxy(View.OnClickListener {
                        if (data.startTime != 0L) {
                            LoginRouter.openUrl(context, data.scheme)
                        }
                    })
                )
            }
            // For example, a start 3 days away gives 259,200,000 ms, which is above 172,800,000,
            // so format mode 0 is used; 5 hours gives 18,000,000, which falls between the limits,
            // so mode 1 is used; 90 minutes gives 5,400,000, which is below 7,200,000, so the live
            // ticker starts.
            val diffTime = data.startTime - System.currentTimeMillis()
            if (diffTime >= 0) {
                countDownView?.visibility = View.VISIBLE
                // The previous ticker is cancelled before a branch is chosen, so a stale ticker
                // cannot overwrite the static text set below.
                countDownTimer?.cancel()
                if (diffTime > 2 * 86400 * 1000L) {
//                大于2天
                    countDownView?.text =
                        "距离开始还剩" + TimeUtil.format(diffTime / 1000, 0)
                } else if (diffTime < 2 * 3600 * 1000L) {
//                    小于2小时，N分钟
                    startCountDown(holder, diffTime, mRefreshAction)
                } else {
//                 小于2天，大于2小时
                    countDownView?.text =
                        "距离开始还剩" + TimeUtil.format(diffTime / 1000, 1)
                }
            } else {
                // Once the start time has passed, only the label is hidden; the row's visibility
                // still follows the startTime check above.
                countDownView?.visibility = View.GONE
            }
        } catch (e: Throwable) {
            countDownTimer?.cancel()
            holder.itemView.visibility = View.GONE
        }
    }

    /**
     * With less than one second left no timer is created; the label is hidden and any running
     * timer is stopped.
     */
    private fun startCountDown(
        holder: RecyclerView.ViewHolder,
        diffTime: Long,
        refresh: (() -> Unit)?
    ) {
        if (diffTime >= 1000) {
            countDownTimer?.cancel()
            countDownTimer = null
            // The interval is 60,000 ms, so the label changes once a minute, with the first tick
            // arriving as the timer starts.
            countDownTimer = CountDownTicker(holder, refresh, diffTime, diffTime, 60 * 1000L)
            countDownTimer?.start()
        } else {
            val countDownView =
                holder.itemView.findViewById<AppCompatTextView>(R.id.tv_count_down)
            countDownView?.visibility = View.GONE
            countDownTimer?.cancel()
        }
    }


    /**
     * Uses the same layout resource that the view lookups in onBindData expect.
     */
    override fun getItemLayoutRes(): Int = R.layout.layout_card_160_view

    /**
     * Looks up the label on every tick, so the text always goes to whatever view the holder
     * currently holds.
     */
    internal class CountDownTicker(
        private val holder: RecyclerView.ViewHolder,
        private val refresh: (() -> Unit)?,
        private val remaining: Long,
        millisInFuture: Long,
        countDownInterval: Long
    ) : CountDownTimer(millisInFuture, countDownInterval) {
        /**
         * Runs the refresh callback that was captured when this ticker was created.
         */
        override fun onFinish() {
            refresh!!.invoke()
        }

        /**
         * Minutes are truncated toward zero, so 5,399,000 ms remaining shows 89, and the last
         * minute before the end shows 0.
         */
        @SuppressLint("SetTextI18n")
        override fun onTick(l: Long) {
            //            小于2小时，N分钟
            val minutes = l / 60000
            val countDownView = holder.itemView.findViewById<AppCompatTextView>(R.id.tv_count_down)
            countDownView?.text = "距离开始还剩" + minutes + "分钟"
        }
    }
}
