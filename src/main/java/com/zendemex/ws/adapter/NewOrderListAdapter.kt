/*
 * Binds a RecyclerView list of consultation orders, with an optional footer row, where each row
 * shows a status label, service type, price, session count, an optional countdown and action
 * buttons built from the order's buttonVoList. The adapter picks a view type from the footer
 * position and orderStatus, creates either a FooterViewHolder or a ViewHolder2, and on every bind
 * passes in the callbacks stored by inWaitRoom and setRefresh. Because those callbacks are read at
 * bind time, rows bound before they are registered keep a null callback until they are bound
 * again. Each ViewHolder2 owns at most one running CountDownTimer, which is cancelled before the
 * holder is rebound and when it is recycled, so a reused row never shows another order's timer.
 */
package com.zendemex.ws.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.dubmic.basic.utils.UIUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.zendemex.base.base.BaseRecycleViewHolder
import com.zendemex.base.base.BaseViewTypeRecycleAdapter
import com.zendemex.base.view.Button
import com.zendemex.doctor.R
import com.zendemex.im.ui.ChatActivity
import com.zendemex.base.bean.CommonCardBean.ButtonVo
import com.zendemex.ws.bean.NewDrOrderListBean
import com.zendemex.ws.ui.order.ConsultOrderDetailActivity
import app.card.factory.SchemeRouter
import com.zendemex.doctor.utils.TimeFormatUtil
import app.card.factory.toStringPrice as formatPrice
import app.card.factory.setTextStyle as setPriceFont

class NewOrderListAdapter(
    val context: Context
) : BaseViewTypeRecycleAdapter<NewDrOrderListBean>(context) {
    /**
     * Both non-footer types inflate the same layout and create the same holder class, so the split
     * only gives rows with status 1 or 8 their own recycle pool.
     */
    companion object {
        const val VIEW_TYPE_NORMAL = 1
        const val VIEW_TYPE_SPECIAL = 2
    }

    /**
     * Receives the ButtonVo when an enabled "开始咨询" button is tapped; while it is null such a tap
     * does nothing.
     */
    private var inWaitRoomListener: ((vo: ButtonVo) -> Unit)? = null


    /**
     * Only stores the callback; rows already on screen get it on their next bind.
     */
    fun inWaitRoom(inWaitRoom: ((vo: ButtonVo) -> Unit)) {
        inWaitRoomListener = inWaitRoom
    }


    /**
     * Called from onFinish of the status-8 countdowns in ViewHolder2, i.e. when a countdown of
     * that kind reaches zero.
     */
    private var refreshCallback: (() -> Unit)? = null
    fun setRefresh(refresh: () -> Unit) {
        refreshCallback = refresh
    }

    /**
     * Type 0 marks the footer and must match the footer branches in getLayoutId,
     * onCreateViewHolder and onBindViewHolder. Any other position indexes data directly, so
     * adapter positions and data indices are assumed equal, with no header row.
     */
    override fun getItemViewType(position: Int): Int {
        return if (hasFooter()) {
            if (position == itemCount - 1) 0
            else {
                val currentItem = data[position]
                if (currentItem.orderStatus == 1 || currentItem.orderStatus == 8) VIEW_TYPE_SPECIAL
                else VIEW_TYPE_NORMAL
            }
        } else {
            val currentItem = data[position]
            if (currentItem.orderStatus == 1 || currentItem.orderStatus == 8) VIEW_TYPE_SPECIAL
            else VIEW_TYPE_NORMAL
        }
    }

    /**
     * Mirrors the choice in onCreateViewHolder, which inflates the same two layouts itself rather
     * than calling this method.
     */
    override fun getLayoutId(viewType: Int): Int {
        return when (viewType) {
            0 -> R.layout.item_footer
            else -> R.layout.item_new_order_list
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecycleViewHolder {

        return when (viewType) {
            0 -> {
                FooterViewHolder(mContext, LayoutInflater.from(mContext).inflate(R.layout.item_footer, parent, false))
            }
            else -> {
                ViewHolder2(mContext, LayoutInflater.from(mContext).inflate(R.layout.item_new_order_list, parent, false))

            }
        }

    }

    /**
     * The view type is worked out again from the position, and the casts rely on
     * onCreateViewHolder having paired type 0 with FooterViewHolder and every other type with
     * ViewHolder2.
     */
    override fun onBindViewHolder(holder: BaseRecycleViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        when (getItemViewType(position)) {
            0 -> {
                val f = holder as FooterViewHolder
                f.bindData()
            }
            else -> {
                val newDrOrderListBean: NewDrOrderListBean = data[position]
                val h = holder as ViewHolder2
                h.bindData(newDrOrderListBean, inWaitRoomListener, refreshCallback)
            }
        }
    }

    /**
     * A timer left running would keep writing into tvCountDown after the view is reused for
     * another order, so it is cancelled and dropped here.
     */
    override fun onViewRecycled(holder: BaseRecycleViewHolder) {
        super.onViewRecycled(holder)
        if (holder is ViewHolder2) {
            holder.mCountDownTimer?.cancel()
            holder.mCountDownTimer = null
        }
    }


    /**
     * Left empty; footer binding happens in onBindViewHolder through FooterViewHolder.bindData.
     */
    override fun convertFooter(holder: BaseRecycleViewHolder?, position: Int) {

    }

    /**
     * Left empty; order rows are bound in onBindViewHolder through ViewHolder2.bindData.
     */
    override fun convertNormal(holder: BaseRecycleViewHolder, bean: NewDrOrderListBean, position: Int) {

    }

    /**
     * Looks up its child views once, when it is constructed; bindData then rewrites every part of
     * the row that differs between orders.
     */
    class ViewHolder2(mContext: Context, view: View) : BaseRecycleViewHolder(view, mContext) {
        val root = getView<View>(R.id.root)
        val llButton = getView<LinearLayout>(R.id.ll_button)
        val tvOrderStatus = getView<AppCompatTextView>(R.id.tv_order_status)
        val tvServiceType = getView<AppCompatTextView>(R.id.tv_service_type)
        val tvCountDown = getView<AppCompatTextView>(R.id.tv_count_down)
        val ivImage = getView<SimpleDraweeView>(R.id.iv_img)
        val tvContent = getView<AppCompatTextView>(R.id.tv_content)
        val tvAppointment = getView<AppCompatTextView>(R.id.tv_appointment)
        val tvName = getView<AppCompatTextView>(R.id.tv_name)
        val tvPrice = getView<AppCompatTextView>(R.id.tv_price)
        val tvLongServiceCount = getView<AppCompatTextView>(R.id.tv_long_service_count)
        /**
         * The only timer for this row. It is replaced on each bind that starts a countdown and
         * cancelled on every bind and on recycle.
         */
        var mCountDownTimer: CountDownTimer? = null

        /**
         * Fills the row from bean. The status branch runs first because it sets isInWaitRoom,
         * which later decides whether a "开始咨询" button is enabled.
         */
        @SuppressLint("SetTextI18n")
        fun bindData(bean: NewDrOrderListBean, inWaitRoom: ((vo: ButtonVo) -> Unit)?, refresh: (() -> Unit)?) {
            if (bean.appointmentTime.isNullOrEmpty()) {
                tvAppointment.visibility = View.GONE
            } else {
                tvAppointment.visibility = View.VISIBLE
                tvAppointment.text = bean.appointmentTime
            }
            // Only the first cover is shown; with no covers a fixed placeholder string is passed,
            // which still replaces the image left over from the previous order.
            if (bean.covers.isNullOrEmpty())
                ivImage.setImageURI("www")
            else
                ivImage.setImageURI(bean.covers[0].image)
            tvContent.text = bean.serviceTitle
            // Cancelled before the branch on status, so an order without a countdown never keeps
            // the timer of the order this holder showed before.
            mCountDownTimer?.cancel()
            // Becomes true only for status 1 when the start time is set and at most 15 minutes
            // away, including when it has already passed.
            var isInWaitRoom = false
            when (bean.orderStatus) {
                1 -> { // in_service
                    tvOrderStatus.text = "进行中"
                    tvOrderStatus.setTextColor(ContextCompat.getColor(mContext, R.color.color_ff4444))

                    // A startTime of 0 means no start time, so there is no countdown and the start
                    // button stays disabled.
                    if (bean.startTime != 0L) {
                        // 如果在咨询开始前
                        if (bean.startTime - System.currentTimeMillis() > 60 * 15 * 1000) {
                            // 60 * 15 * 1000 = 900,000 ms. A start 20 minutes away leaves
                            // 1,200,000 ms, so the countdown is hidden and isInWaitRoom stays
                            // false.
                            tvCountDown.visibility = View.GONE
                            mCountDownTimer?.cancel()
                        } else {
                            // Example: a start 10 minutes away gives millis = 600,000, and the
                            // timer ticks once a second. A start already passed gives a negative
                            // millis, so the countdown is hidden, but isInWaitRoom is still set
                            // below.
                            tvCountDown.visibility = View.VISIBLE
                            val millis = bean.startTime - System.currentTimeMillis()
                            if (millis >= 1000) {
                                mCountDownTimer?.let {
                                    it.cancel()
                                    mCountDownTimer = null
                                }
                                // Shows the remaining whole seconds through formatDuration with
                                // argument 2, where the status-8 timers pass 3. At the end this
                                // timer writes a fixed text and does not call refresh.
                                val countDown = object : CountDownTimer(millis, 1000) {
                                    @SuppressLint("SetTextI18n")
                                    override fun onTick(millisUntilFinished: Long) {
                                        val timeStr = TimeFormatUtil.formatDuration(millisUntilFinished / 1000, 2)
                                        tvCountDown?.text = "剩$timeStr"
                                    }

                                    override fun onFinish() {
                                        tvCountDown?.text = "剩00分00秒"
                                    }
                                }
                                mCountDownTimer = countDown
                                countDown.start()
                            } else {
                                tvCountDown.visibility = View.GONE
                                mCountDownTimer?.cancel()
                            }
                            isInWaitRoom = true

                        }
                    } else {
                        tvCountDown.visibility = View.GONE
                        mCountDownTimer?.cancel()
                    }
                }
                // Statuses 2, 3, 4, 10 and 11 differ only in label text; each uses the grey colour
                // and hides the countdown.
                2 -> {
                    tvOrderStatus.text = "待评价"
                    tvOrderStatus.setTextColor(ContextCompat.getColor(mContext, R.color.color_999999))
                    tvCountDown.visibility = View.GONE
                }
                3 -> {
                    tvOrderStatus.text = "已完成"
                    tvOrderStatus.setTextColor(ContextCompat.getColor(mContext, R.color.color_999999))
                    tvCountDown.visibility = View.GONE
                }
                4 -> {
                    tvOrderStatus.text = "已退款"
                    tvOrderStatus.setTextColor(ContextCompat.getColor(mContext, R.color.color_999999))
                    tvCountDown.visibility = View.GONE
                }
                8 -> {
                    tvOrderStatus.text = "待确认"
                    tvOrderStatus.setTextColor(ContextCompat.getColor(mContext, R.color.color_ff4444))
                    // Example: a start 30 hours after payment is 108,000,000 ms, more than
                    // 86,400,000, so the countdown runs from payTime. A start 5 hours after
                    // payment counts down towards the start time instead, and a start time of 0
                    // also uses payTime.
                    if (bean.startTime != 0L) {
                        // 预约时间距支付时间超过24h时，按支付时间起算24h倒计时
                        if (bean.startTime - bean.payTime > 24 * 60 * 60 * 1000) {
                            countDown24(bean.payTime, refresh)
                        } else {
                            countDownLess24(bean.startTime, refresh)
                        }
                    } else {
                        countDown24(bean.payTime, refresh)
                    }
                }
                10 -> {
                    tvOrderStatus.text = "已拒绝"
                    tvOrderStatus.setTextColor(ContextCompat.getColor(mContext, R.color.color_999999))
                    tvCountDown.visibility = View.GONE
                }
                11 -> {
                    tvOrderStatus.text = "退款中"
                    tvOrderStatus.setTextColor(ContextCompat.getColor(mContext, R.color.color_999999))
                    tvCountDown.visibility = View.GONE
                }
                else -> {
                    // An unknown status clears the label and hides the countdown.
                    tvOrderStatus.text = ""
                    tvCountDown.visibility = View.GONE
                }
            }

            // Service types 1 to 3 get a label; any other value shows an empty string.
            val serviceType = when (bean.serviceType) {
                1 -> "语音咨询"
                2 -> "视频咨询"
                3 -> "面对面咨询"
                else -> ""
            }
            tvServiceType.text = serviceType
            tvName.text = bean.nickName
            tvPrice.setPriceFont(mContext)
            // The yuan sign is added here; formatPrice supplies the number text.
            tvPrice.text = "¥${formatPrice(bean.orderPrice)}"
            tvLongServiceCount.text = "共${bean.longServiceCount}次"

            // Buttons are rebuilt on every bind, and removeAllViews comes first because the holder
            // is reused; without it, buttons from earlier orders would pile up.
            if (bean.buttonVoList.isNullOrEmpty()) {
                llButton.removeAllViews()
                llButton.visibility = View.GONE
            } else {
                llButton.removeAllViews()
                llButton.visibility = View.VISIBLE
                val size = bean.buttonVoList.size
                for (index in 0 until size) {
                    val vo = bean.buttonVoList[index]
                    val button = Button(mContext)
                    button.text = vo.title
                    button.gravity = Gravity.CENTER

                    // Every button gets a fixed size of 82 × 30 dp, converted to pixels.
                    button.width = UIUtils.dp2px(mContext, 82)
                    button.height = UIUtils.dp2px(mContext, 30)

                    // The style and click action depend on the title text, so any title not listed
                    // falls into the last branch. Every branch except "开始咨询" and "联系客服" opens
                    // vo.scheme through SchemeRouter, and only when the scheme is non-empty.
                    when (button.text) {
                        "去确认", "确认", "录入个案" -> {
                            button.setTextColor(ContextCompat.getColor(mContext, R.color.color_white))
                            button.background = ContextCompat.getDrawable(mContext, R.drawable.shape_b582ff_r25)
                            button.setOnClickListener {
                                if (!vo.scheme.isNullOrEmpty()) SchemeRouter.getInstance().open(mContext, vo.scheme)
                            }
                        }
                        "退款" -> {
                            button.setTextColor(ContextCompat.getColor(mContext, R.color.color_999999))
                            button.background = ContextCompat.getDrawable(mContext, R.drawable.shape_cfcfcf_ffffff_r25)
                            button.setOnClickListener {
                                if (!vo.scheme.isNullOrEmpty()) SchemeRouter.getInstance().open(mContext, vo.scheme)
                            }
                        }
                        "修改时间", "查看详情" -> {
                            button.setTextColor(ContextCompat.getColor(mContext, R.color.color_b582ff))
                            button.background = ContextCompat.getDrawable(mContext, R.drawable.shape_b582ff_ffffff_r25)
                            button.setOnClickListener {
                                if (!vo.scheme.isNullOrEmpty()) SchemeRouter.getInstance().open(mContext, vo.scheme)
                            }
                        }
                        "拒绝" -> {
                            button.setTextColor(ContextCompat.getColor(mContext, R.color.color_b582ff))
                            button.background = ContextCompat.getDrawable(mContext, R.drawable.shape_b582ff_ffffff_r25)
                            button.setOnClickListener {
                                if (!vo.scheme.isNullOrEmpty()) SchemeRouter.getInstance().open(mContext, vo.scheme)
                            }
                        }
                        "开始咨询" -> {
                            button.setTextColor(ContextCompat.getColor(mContext, R.color.color_white))
                            // Enabled only when the status-1 branch above set isInWaitRoom.
                            // Otherwise the button gets the lighter background, and its listener
                            // does nothing.
                            if (isInWaitRoom) {
                                button.isClickable = true
                                button.background = ContextCompat.getDrawable(mContext, R.drawable.shape_b582ff_r25)
                                // ButtonClickListener holds the callback that was current at this
                                // bind and ignores vo.scheme.
                                button.setOnClickListener(ButtonClickListener(inWaitRoom, vo))

                            } else {
                                button.isClickable = false
                                button.background = ContextCompat.getDrawable(mContext, R.drawable.shape_e9d9ff_r25)
                                button.setOnClickListener { }
                            }
                        }
                        "联系客服" -> {
                            button.setTextColor(ContextCompat.getColor(mContext, R.color.color_b582ff))
                            button.background = ContextCompat.getDrawable(mContext, R.drawable.shape_b582ff_ffffff_r25)
                            button.setOnClickListener {
                                // This branch ignores vo.scheme and always opens ChatActivity with
                                // the extra "start" set to 4.
                                val intent = Intent(mContext, ChatActivity::class.java)
                                intent.putExtra("start", 4)
                                mContext.startActivity(intent)
                            }
                        }
                        else -> {
                            button.setTextColor(ContextCompat.getColor(mContext, R.color.color_white))
                            button.background = ContextCompat.getDrawable(mContext, R.drawable.shape_b582ff_r25)
                            button.setOnClickListener {
                                if (!vo.scheme.isNullOrEmpty()) SchemeRouter.getInstance().open(mContext, vo.scheme)
                            }
                        }
                    }

                    val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    // Every button but the last gets a 4 dp right margin; with three buttons, the
                    // first two are spaced and the last sits flush.
                    if (index != bean.buttonVoList.size - 1) {
                        params.rightMargin = UIUtils.dp2px(mContext, 4)
                    }
                    button.layoutParams = params

                    llButton.addView(button, params)
                }
            }
            // Set again on each bind so the tap opens the detail page of the order now shown, not
            // one bound earlier.
            root.setOnClickListener {
                ConsultOrderDetailActivity.start(mContext, bean.consultOrderId)
            }
        }

        /**
         * l is the payment time in ms. The countdown shows what remains of the 24 hours after it,
         * and the row is hidden when l is 0 or the window has passed. Example: paid 10 hours ago
         * gives 86,400,000 − 36,000,000 = 50,400,000 ms, about 14 hours. When the timer ends, b is
         * invoked.
         */
        private fun countDown24(l: Long, b: (() -> Unit)?) {
            if (l != 0L) {
                var isNeedCountDown = false
                if (System.currentTimeMillis() - l <= 24 * 60 * 60 * 1000)
                    isNeedCountDown = true
                if (isNeedCountDown) {
                    tvCountDown.visibility = View.VISIBLE
                    val millis = 24 * 60 * 60 * 1000 - (System.currentTimeMillis() - l)
                    // With less than one second left no timer starts and the countdown is hidden.
                    if (millis >= 1000) {
                        mCountDownTimer?.let {
                            it.cancel()
                            mCountDownTimer = null
                        }
                        val countDown = object : CountDownTimer(millis, 1000) {
                            @SuppressLint("SetTextI18n")
                            override fun onTick(millisUntilFinished: Long) {
                                val timeStr = TimeFormatUtil.formatDuration(millisUntilFinished / 1000, 3)
                                tvCountDown.text = "剩$timeStr"
                            }

                            override fun onFinish() {
                                b!!()
                            }
                        }
                        mCountDownTimer = countDown
                        countDown.start()
                    } else {
                        tvCountDown.visibility = View.GONE
                        mCountDownTimer?.cancel()
                    }
                } else {
                    tvCountDown.visibility = View.GONE
                }
            } else {
                tvCountDown.visibility = View.GONE
            }


        }

        /**
         * Counts down to one hour before l, the start time. Example: a start 3 hours away gives
         * 10,800,000 − 3,600,000 = 7,200,000 ms, i.e. 2 hours. Less than 1 hour and 1 second
         * before the start, the countdown is hidden. When the timer ends, b is invoked.
         */
        private fun countDownLess24(l: Long, b: (() -> Unit)?) {
            val millis = l - System.currentTimeMillis() - 60 * 60 * 1000
            tvCountDown.visibility = View.VISIBLE
            if (millis >= 1000) {
                mCountDownTimer?.let {
                    it.cancel()
                    mCountDownTimer = null
                }
                val countDown = object : CountDownTimer(millis, 1000) {
                    @SuppressLint("SetTextI18n")
                    override fun onTick(millisUntilFinished: Long) {
                        val timeStr = TimeFormatUtil.formatDuration(millisUntilFinished / 1000, 3)
                        tvCountDown.text = "剩$timeStr"
                    }

                    override fun onFinish() {
                        b!!()
                    }
                }
                mCountDownTimer = countDown
                countDown.start()
            } else {
                tvCountDown.visibility = View.GONE
                mCountDownTimer?.cancel()
            }


        }


        /**
         * Forwards the ButtonVo it was built with to the callback given at bind time; a null
         * callback makes the tap do nothing.
         */
        class ButtonClickListener(
            private val listener: ((vo: ButtonVo) -> Unit)?,
            private val vo: ButtonVo
        ) : View.OnClickListener {

            override fun onClick(v: View) {
                if (listener != null) {
                    listener.invoke(vo)
                }
            }
        }
    }
}
