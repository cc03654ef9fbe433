/*
 * Binds one consultation card in a RecyclerView list by parsing the item's singleItem payload into
 * a Card160Bean and filling the title, patient, time, action button and start countdown from it.
 * The countdown has three cases: more than two days away, two hours to two days away, and under
 * two hours. Only the under-two-hours case starts a live per-second CountDownTimer, which is kept
 * in a field and cancelled when the view is recycled or a new timer replaces it. When that timer
 * ends it invokes refreshAction, so setRefreshAction should be called before such a card is bound.
 */
package app.health.card

import android.annotation.SuppressLint
import android.content.Context
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.zendemex.base.bean.CommonCardBean
import com.zendemex.doctor.R
import com.zendemex.doctor.data.bean.Card160Bean
import com.zendemex.doctor.health_ui.item.HealthDataItem
import app.card.factory.ClickProxy
import app.card.factory.FrescoUtils
import app.card.factory.GsonUtils
import app.card.factory.TimeUtil
import app.login.LoginRouter
import app.util.ResourceUtil

/**
 * 问诊 单个卡片
 */
class Card160Item(val data: CommonCardBean<*>, val from: String) :
    HealthDataItem<CommonCardBean<*>, RecyclerView.ViewHolder>(data) {

    /**
     * Reassigned on every bind and read later by the click lambdas when they open a URL.
     */
    private lateinit var context: Context

    var itemClick: ((String?)->Unit)? = null

    var refreshAction: (()->Unit)? = null
        private set

    /**
     * At most one running timer per item. It holds the view holder, so it must not outlive that
     * holder's binding.
     */
    private var countDownTimer: CountDownTimer? = null

    override fun getItemLayoutRes(): Int {
        return R.layout.layout_card_160_view
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        // Stops ticks from writing into a holder that may be rebound to a different card.
        countDownTimer?.cancel()
    }

    @SuppressLint("SetTextI18n")
    override fun onBindData(holder: RecyclerView.ViewHolder, position: Int) {
        // Any exception during binding is logged, and the row is hidden.
        try {
            context = holder.itemView.context

            // A card without a payload is hidden rather than bound.
            if(data.singleItem == null) {
                holder.itemView.visibility = View.GONE
                return
            }
            val card = GsonUtils.instance.parseBean(data.singleItem, Card160Bean::class.java)

            // Only a non-zero colour resource id is applied. With zero, the row keeps whatever
            // background it already has.
            if((bgColor != 0)) {
                holder.itemView.setBackgroundColor(ResourcesCompat.getColor(holder.itemView.resources, bgColor, null))
            }

            holder.itemView.visibility = View.VISIBLE
            val inquiryTitle = holder.itemView.findViewById<AppCompatTextView>(R.id.tv_inquiry_title)
            val patientName = holder.itemView.findViewById<AppCompatTextView>(R.id.tv_patient_name)
            val countDown = holder.itemView.findViewById<AppCompatTextView>(R.id.tv_count_down)
            val serviceTime = holder.itemView.findViewById<AppCompatTextView>(R.id.tv_service_time)
            val detail = holder.itemView.findViewById<AppCompatTextView>(R.id.tv_detail)
            val serviceTimeWait = holder.itemView.findViewById<AppCompatTextView>(R.id.tv_service_time_wait)
            serviceTimeWait.visibility = View.GONE

            val iconView = holder.itemView.findViewById<SimpleDraweeView>(R.id.iv_header)
            FrescoUtils.instance.setImage(iconView, card.serviceIcon, com.zendemex.base.R.color.default_image)
            // Type 7 and every unknown type show the same hospital-registration title.
            when (card.serviceType) {
                1 -> { // 图文
                    inquiryTitle.text = "图文问诊"
                }
                2 -> { // 语音
                    inquiryTitle.text = "语音问诊"
                }
                3 -> { // 视频
                    inquiryTitle.text = "视频问诊"
                }
                7 -> {
                    inquiryTitle.text = "医院挂号"
                }
                else -> {
                    inquiryTitle.text = "医院挂号"
                }
            }
            val patientNameStr: String? = card.patientName
            // These two checks are exact opposites, so the text is always written. This also
            // clears any stale text left by a recycled row. The literal string "null" is treated
            // as missing.
            if (!patientNameStr.isNullOrEmpty() && patientNameStr != "null") {
                patientName.text = "就诊人：" + patientNameStr
            }
            if (patientNameStr.isNullOrEmpty() || patientNameStr == "null") {
                patientName.text = ""
            }
            val serviceTimeStr: String? = card.startTimeFormat
            if (!serviceTimeStr.isNullOrEmpty() && serviceTimeStr != "null") {
                serviceTime.text = "问诊时间：" + serviceTimeStr
            }
            if (serviceTimeStr.isNullOrEmpty() || serviceTimeStr == "null") {
                serviceTime.text = ""
            }
            // Status 3 without a case record turns the button filled and makes the row open the
            // add-case page for caseId. Every other combination shows an outlined "view details"
            // button and opens card.scheme.
            if (card.interrogationStatus == 3 && !card.isCase) {
                detail.text = "填写病历"
                detail.setTextColor(ResourceUtil.getColor(com.zendemex.base.R.color.white))
                detail.background = ResourceUtil.getDrawable(R.drawable.shape_654ea3_r4)
                holder.itemView.setOnClickListener(ClickProxy(View.OnClickListener {
                    LoginRouter.instance.openUrl(context, "zdhealth://doctor/addCase?caseId=${card.caseId}")
                }))
            } else {
                detail.text = "查看详情"
                detail.setTextColor(ResourceUtil.getColor(com.zendemex.base.R.color.color_654EA3))
                detail.background = ResourceUtil.getDrawable(R.drawable.shape_654ea3_translate_r4)
                holder.itemView.setOnClickListener(ClickProxy(View.OnClickListener {
                    LoginRouter.instance.openUrl(context, card.scheme)
                }))
            }
            // 倒计时
            val disTime = card.startTime - System.currentTimeMillis()
            // The difference is in milliseconds, and a start time already in the past hides the
            // countdown.
            if (disTime >= 0L) {
                countDown.visibility = View.VISIBLE
                // 172800000 ms is two days, and 7200000 ms is two hours. For example, three hours
                // (10800000) falls through to format(10800, 1), and 90 minutes (5400000) starts
                // the live timer.
                if (disTime > 172800000L) { // 2天外
                    countDown.text = "距离开始还剩" + TimeUtil.format(disTime / 1000L, 0)
                } else if (disTime < 7200000L) {
                    // In this branch the text is not set here. The timer's ticks fill it in.
                    startCountDown(holder, disTime, refreshAction)
                } else {
                    countDown.text = "距离开始还剩" + TimeUtil.format(disTime / 1000L, 1)
                }
            } else {
                countDown.visibility = View.GONE
            }
        } catch (throwable: Throwable) {
            Log.e("Card160Item", "bind failed", throwable)
            // Dropping the listener keeps a hidden row from still opening a previous card's page.
            holder.itemView.setOnClickListener(null)
            holder.itemView.visibility = View.GONE
        }

    }

    fun setClickItemAction(block: (String?)->Unit) {
        itemClick = block
    }

    fun setRefreshAction(refresh: ()->Unit) {
        refreshAction = refresh
    }

    @SuppressLint("SetTextI18n")
    private fun startCountDown(holder: RecyclerView.ViewHolder, timeRemaining: Long, refreshAction: (()->Unit)?) {
        // Below one second no timer is started. The label is hidden and any existing timer is
        // stopped instead.
        if (timeRemaining >= 1000) {
            if (countDownTimer != null) {
                countDownTimer!!.cancel()
                countDownTimer = null
            }
            // The old timer is cancelled first so that two timers never write to the same label.
            // The new one counts down the full remaining time in one-second steps.
            countDownTimer = Card160CountDownTimer(holder, refreshAction, timeRemaining, timeRemaining, 1000L)
            countDownTimer!!.start()
        } else {
            val countDown = holder.itemView.findViewById<AppCompatTextView>(R.id.tv_count_down)
            countDown?.visibility = View.GONE
            countDownTimer?.cancel()
        }
    }

    /**
     * 倒计时
     */
    class Card160CountDownTimer(private val holder: RecyclerView.ViewHolder, private val refresh: (()->Unit)?,
                                private val remaining: Long, millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

        /**
         * Throws if no refresh action was supplied. The item passes the field as it stood at bind
         * time.
         */
        override fun onFinish() {
            refresh!!.invoke()
        }

        @SuppressLint("SetTextI18n")
        override fun onTick(millisUntilFinished: Long) {
            // Minutes are not wrapped into hours, which is fine because only spans under two hours
            // reach this timer. For example, 125400 ms gives 125 s, then 2 minutes and 5 seconds.
            val totalSec = millisUntilFinished / 1000
            val min = totalSec / 60
            val sec = totalSec - 60 * min
            val countDown = holder.itemView.findViewById<AppCompatTextView>(R.id.tv_count_down)
            countDown?.text = "距离开始还剩" + min + "分" + sec + "秒"
        }

    }

}
