package com.zendemex.ws.ui.order

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.CountDownTimer
import android.text.Html
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.dubmic.basic.utils.UIUtils
import com.dubmic.basic.view.UIToast
import com.zendemex.doctor.R
import com.zendemex.doctor.adapter.DoctorOrderAdapter as NewConsultInsideAdapter
import com.zendemex.doctor.base.IActivity
import com.zendemex.base.event.EventBusHelper
import com.zendemex.doctor.bean.EventBusBean
import com.zendemex.doctor.dialog.MusicDeleteDialog
import com.zendemex.doctor.dialog.NewConsultServiceModifyDialog
import com.zendemex.doctor.dialog.helper.DialogHelper as DialogFactory
import com.zendemex.doctor.handler.GlobalHandler
import com.zendemex.doctor.network.NetworkState
import com.zendemex.doctor.ui.home.consultation.widget.ConsultLongServiceItemContentView
import com.zendemex.doctor.ui.home.consultation.widget.ConsultLongServiceItemTitleView
import app.card.factory.SchemeRouter as SchemeUtil
import com.zendemex.doctor.utils.TimeFormatUtil
import com.zendemex.im.ui.ChatActivity
import com.zendemex.base.bean.CommonCardBean.ButtonVo
import com.zendemex.ws.bean.NewDrOrderDetailParser
import com.zendemex.ws.bean.SubOrder
import kotlinx.android.synthetic.main.activity_consult_order_detail.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 订单相关页面
 */
class ConsultOrderDetailActivity : IActivity() {

    override fun initLayout(): Int {
        return R.layout.activity_consult_order_detail
    }

    private lateinit var viewModel: ConsultOrderViewModel

    /**
     * Filled from the "orderId" extra in initView; it is "" when the extra is missing.
     */
    private var orderId: String = ""

    //订单支付价格
    private var orderPrice: Double = 0.0

    //咨询医生ID
    private var doctorId: Long = 0

    //咨询服务ID
    private var serviceId: Long = 0

    //咨询医生名字
    private var doctorName = ""

    /**
     * Only status 1 within 15 minutes of its start sets this true. It decides whether the
     * start-consult button works.
     */
    private var canConsult = false

    override fun initView() {
        viewModel = ViewModelProvider(this).get(ConsultOrderViewModel::class.java)
        EventBusHelper.getInstance().register(this)
        orderId = getIntentExtra("orderId", "") as String

        recycler_content.apply {
            layoutManager = LinearLayoutManager(this@ConsultOrderDetailActivity)
            isNestedScrollingEnabled = true
            adapter = contentAdapter
        }

        recycler_order.apply {
            layoutManager = LinearLayoutManager(this@ConsultOrderDetailActivity)
            isNestedScrollingEnabled = true
            adapter = orderAdapter
        }

        contentAdapter.setFixListener {
            // The confirm dialog is built once and reused. Confirming opens the time picker and
            // then closes this dialog.
            if (modifyDialog == null) {
                modifyDialog = DialogFactory.showSimpleDelDialog(
                    this, 0, "每个订单只有一次修改时段的机会\n您是否确定要进行修改？",
                    "取消",
                    "确认",
                    {
                        showServiceTimeDialog()
                        modifyDialog!!.dismiss()
                    }
                )
            } else {
                modifyDialog?.show()
            }
        }
    }

    override fun initViewModelAction() {
        super.initViewModelAction()

        viewModel.drDetailBean.observe(this, Observer {
            it ?: return@Observer
            // entryList must hold at least two entries: index 0 fills the content list, index 1
            // the order info list.
            contentAdapter.addAll(true, it.entryList[0])
            orderAdapter.addAll(true, it.entryList[1])
            bindOrder(it)
        })

        // After a successful action, the page reloads and event 10025 is posted.
        viewModel.dataSuccess.observe(this, Observer {
            if (it) {
                loadData()
                EventBus.getDefault().post(EventBusBean(10025))
            }
        })
    }

    override fun loadData() {
        super.loadData()
        viewModel.getReasonData()
        viewModel.getDrOrderDetail(orderId)
    }

    /**
     * The timer is stopped so onTick/onFinish never touch views of a destroyed page. Pending
     * delayed room opens are dropped.
     */
    override fun onDestroy() {
        countDownTimer?.let {
            it.cancel()
            countDownTimer = null
        }
        handler.removeCallbacksAndMessages(null)
        EventBusHelper.getInstance().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSuccess(eventBusBean: EventBusBean) {
        // Only event type 10015 reloads the page; other types are ignored.
        when (eventBusBean.type) {
            10015 -> {
                loadData()
            }
            else -> {
            }
        }
    }

    private var refuseDialog: MusicDeleteDialog? = null
    private var refundDialog: MusicDeleteDialog? = null
    private var modifyDialog: MusicDeleteDialog? = null
    private var serviceTimeDialog: NewConsultServiceModifyDialog? = null

    private var countDownTimer: CountDownTimer? = null
    private fun countDownTime(endTime: Long) {
        val scheduledTime = endTime - System.currentTimeMillis()
        // At least one second must remain; with less, the label is hidden and any running timer is
        // stopped.
        if (scheduledTime >= 1000L) {
            // countDownTime, countDownLess24 and countDown24 all share this one timer. The old
            // timer is cancelled first so only one updates tv_count_down.
            countDownTimer?.let {
                it.cancel()
                countDownTimer = null
            }
            countDownTimer = object : CountDownTimer(scheduledTime, 1000L) {
                override fun onFinish() {
                    // On finish the label stays visible with a zero reading, and no reload happens
                    // here.
                    tv_count_down.text = "剩余00分00秒 开始服务"
                }

                override fun onTick(millisUntilFinished: Long) {
                    tv_count_down.text =
                        "剩余${TimeFormatUtil.formatDuration(millisUntilFinished / 1000L, 2)} 开始服务"
                }
            }
            countDownTimer!!.start()
        } else {
            tv_count_down.visibility = View.GONE
            countDownTimer?.cancel()
        }
    }

    private fun openScheme(url: String?) {
        if (url.isNullOrEmpty()) return

        // Entering the room while offline retries once after 5 seconds. If still offline, only a
        // toast is shown and no further retry is made.
        if (SchemeUtil.getInstance().parseUrl(url).path == "/consult/order_into_room") {
            if (NetworkState.connected) {//当前网络状况是 有网络
                SchemeUtil.getInstance().open(this@ConsultOrderDetailActivity, url)
            } else {//无网络
                //5s之后判断网络情况
                handler.postDelayed({
                    if (NetworkState.connected) {//网络已经恢复，可以继续进行
                        SchemeUtil.getInstance().open(this@ConsultOrderDetailActivity, url)
                    } else {//当前网络还是不佳  就toast 并且return
                        UIToast.show(
                            this@ConsultOrderDetailActivity,
                            "网络不稳定，请切换网络重试"
                        )
                    }
                }, 5000)
            }
        } else {
            SchemeUtil.getInstance().open(this, url)
        }
    }

    /**
     * Created on the main looper on first use, so delayed opens run on the UI thread.
     */
    private val handler: GlobalHandler<ConsultOrderDetailActivity> by lazy {
        GlobalHandler(
            mainLooper,
            this
        )
    }

    /**
     * 填充订单信息
     */
    private fun bindOrder(bean: NewDrOrderDetailParser) {

        orderPrice = bean.orderPrice.toDouble()
        doctorId = bean.doctorId
        serviceId = bean.serviceId
        doctorName = bean.nickName
        if (bean.covers.isNullOrEmpty()) {
            iv_img.setImageURI("www")
        } else {
            iv_img.setImageURI(bean.covers.elementAt(0).image)
        }

        tv_name.text = bean.nickName
        //订单状态
        setTitleStatus(bean)
        //按钮
        setBottomButton(bean.buttonVoList)
        setLongTimeView(bean.subOrderList, bean.currentServiceCount, bean.totalServiceCount)
    }

    /**
     * 下单次数的结构 内嵌套的第二个recycle
     */
    private fun setLongTimeView(
        subOrderList: List<SubOrder>?,
        currentServiceCount: Int?,
        totalServiceCount: Int?
    ) {
        // Without sub-orders, the whole multi-session block is hidden.
        if (subOrderList.isNullOrEmpty()) {
            ll_long_time.visibility = View.GONE
            view_long_time.visibility = View.GONE
            ll_long_count.visibility = View.GONE
            return
        }
        ll_long_time.removeAllViews()
        // Old rows are cleared so a reload does not append duplicates.
        ll_long_time.visibility = View.VISIBLE
        //app端不显示的情况
        val appointment_time = subOrderList[0].appointmentTime
        // Whether the count line and divider show depends only on the first sub-order's
        // appointment time. The list below shows every sub-order that has one.
        if (appointment_time.isNullOrEmpty()) {
            ll_long_count.visibility = View.GONE
            view_long_time.visibility = View.GONE
        } else {
            ll_long_count.visibility = View.VISIBLE
            view_long_time.visibility = View.VISIBLE
            // Counts are printed in red through HTML; a null count is printed as the text "null".
            val string =
                "第<font color=\"#FF4444\">" + currentServiceCount + "</font>次,共<font color=\"#FF4444\">" + totalServiceCount + "</font>次"
            // The flags overload of fromHtml exists only from API 24; older devices use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                txt_txt.text = Html.fromHtml(string, Html.FROM_HTML_MODE_COMPACT)
            } else {
                txt_txt.text = Html.fromHtml(string)
            }
        }
        // Sub-orders without an appointment time are left out, so the numbers in the list run 1,
        // 2, 3 over the shown rows only.
        val list = subOrderList.filter {
            !it.appointmentTime.isNullOrEmpty()
        }
        if (list.isNotEmpty()) {
            val title = ConsultLongServiceItemTitleView(this)
            ll_long_time.addView(title)
            list.forEachIndexed { index, subOrder ->
                val item = ConsultLongServiceItemContentView(this)
                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                item.setTime(subOrder.appointmentTime)
                    .setCount(index + 1)
                    .setStatus(subOrder.orderStatusName)
                    .hideTopLine(index == 0)
                    .addLookAction {
                        // A null orderStatus becomes "", so the row's detail tap does nothing.
                        val ss = subOrder.orderStatus?.toString() ?: ""
                        if (!ss.isNullOrEmpty() && ss != "null") {
                            SchemeUtil.getInstance().open(
                                this, "zdhealth://order/consult_detail?orderId=" + subOrder.consultOrderId
                                        + "&start=" + ss
                            )
                        }

                    }
                ll_long_time.addView(item, params)
            }
        }
    }

    private fun setTitleStatus(bean: NewDrOrderDetailParser) {
        when (bean.orderStatus) {
            0 -> {//待支付
                toolbar.setTitle("待付款")
            }
            1 -> {//待咨询
                toolbar.setTitle("待咨询")
                // A zero startTime means no start is set, so consulting stays closed and no
                // countdown shows.
                if (bean.startTime == 0L) {
                    canConsult = false
                    countDownTimer?.cancel()
                    tv_count_down.visibility = View.GONE
                } else if ((bean.startTime - System.currentTimeMillis()) <= 15 * 60 * 1000L) {//开启咨询按钮-剩余一刻钟
                    canConsult = true
                    tv_count_down.visibility = View.VISIBLE
                    countDownTime(bean.startTime)
                } else {
                    canConsult = false
                    countDownTimer?.cancel()
                    tv_count_down.visibility = View.GONE
                }
            }
            2 -> {//待评价
                toolbar.setTitle("待评价")
            }
            3 -> {//已完成
                toolbar.setTitle("已完成")
            }
            4 -> {//已退款
                toolbar.setTitle("已退款")
            }
            5 -> {//待完善信息
                toolbar.setTitle("待完善信息")
            }
            6 -> {//已取消
                toolbar.setTitle("已取消")
            }
            7 -> {//部分退款
                toolbar.setTitle("部分退款")
            }
            8 -> {//待确认
                toolbar.setTitle("待确认")
                // A zero startTime means no start is set, so the 24-hour window after payment
                // applies.
                if (bean.startTime == 0L) {
                    countDown24(bean.payTime)
                } else if (bean.startTime - bean.payTime <= 24 * 60 * 60 * 1000L) {//从startTime计时
                    countDownLess24(bean.startTime)
                } else {
                    countDown24(bean.payTime)
                }
            }
            9 -> {//咨询中
                toolbar.setTitle("咨询中")
            }
            10 -> {//已拒绝
                toolbar.setTitle("已拒绝")
            }
            11 -> {//退款中
                toolbar.setTitle("退款中")
            }
            else -> {
                // Unknown status codes leave the title blank.
                toolbar.setTitle("")
            }
        }
    }


    /**
     * 小于24小时时
     */
    private fun countDownLess24(endTime: Long) {
        tv_count_down.visibility = View.VISIBLE
        // The countdown ends one hour before the start time, not at it. Example: a start 10 hours
        // away gives a 9-hour countdown; a start under 1 hour and 1 second away hides the label.
        val times = (endTime - System.currentTimeMillis()) - 1000L * 60L * 60L
        if (times >= 1000L) {
            countDownTimer?.let {
                it.cancel()
                countDownTimer = null
            }
            countDownTimer = object : CountDownTimer(times, 1000L) {
                // When the confirm window runs out, the page reloads because the order status may
                // have changed, and event 10025 is posted.
                override fun onFinish() {
                    tv_count_down.visibility = View.GONE
                    loadData()
                    EventBus.getDefault().post(EventBusBean(10025))
                }

                override fun onTick(millisUntilFinished: Long) {
                    tv_count_down.text =
                        "剩" + TimeFormatUtil.formatDuration(
                            millisUntilFinished / 1000L,
                            3
                        )
                }

            }
            countDownTimer!!.start()
        } else {
            tv_count_down.visibility = View.GONE
            countDownTimer?.cancel()
        }
    }

    /**
     * 大于24小时时
     */
    private fun countDown24(payTime: Long) {
        // A zero payTime starts nothing and leaves the label and timer as they were.
        if (payTime == 0L) return
        if (System.currentTimeMillis() - payTime <= 24 * 60 * 60 * 1000L) {
            tv_count_down.visibility = View.VISIBLE
            // The 24-hour window is counted from payment. Example: paid 2 hours ago leaves 22
            // hours (79,200,000 ms) on the countdown.
            val times = 24 * 60 * 60 * 1000 - (System.currentTimeMillis() - payTime)
            if (times >= 1000L) {
                countDownTimer?.let {
                    it.cancel()
                    countDownTimer = null
                }
                countDownTimer = object : CountDownTimer(times, 1000L) {
                    override fun onFinish() {
                        tv_count_down.visibility = View.GONE
                        loadData()
                        EventBus.getDefault().post(EventBusBean(10025))
                    }

                    override fun onTick(millisUntilFinished: Long) {
                        tv_count_down.text =
                            "剩" + TimeFormatUtil.formatDuration(
                                millisUntilFinished / 1000L,
                                3
                            )
                    }

                }
                countDownTimer!!.start()
            } else {
                tv_count_down.visibility = View.GONE
                countDownTimer?.cancel()
            }
        } else {
            countDownTimer?.cancel()
            tv_count_down.visibility = View.GONE
        }
    }

    /**
     * 按钮状态
     */
    private fun setBottomButton(buttonVoList: List<ButtonVo>) {
        // An empty list hides the whole button row.
        if (buttonVoList.isNullOrEmpty()) {
            llButton.visibility = View.GONE
            return
        }

        llButton.visibility = View.VISIBLE
        // The row is rebuilt on each bind, so buttons from the last status do not linger.
        llButton.removeAllViews()
        for (i in buttonVoList.indices) {
            val buttonVo = buttonVoList[i]
            val btn = com.zendemex.base.view.Button(this)
            btn.text = buttonVo.title
            btn.gravity = Gravity.CENTER
            btn.textSize = 18f
            btn.width = UIUtils.dp2px(this, 82)
            btn.height = UIUtils.dp2px(this, 44)
            // Buttons are matched on the label text from the server. Any unlisted or renamed label
            // falls through to the default branch, which opens its scheme.
            when (btn.text) {
                "查看详情" -> {
                    btn.setTextColor(
                        ContextCompat.getColor(
                            this,
                            com.zendemex.base.R.color.color_b582ff
                        )
                    )
                    btn.background = ContextCompat.getDrawable(
                        this,
                        R.drawable.shape_b582ff_ffffff_r25
                    )
                    btn.setOnClickListener {
                        if (!buttonVo.scheme.isNullOrEmpty()) {
                            SchemeUtil.getInstance()
                                .open(this, buttonVo.scheme)
                        }
                    }
                }
                "录入个案" -> {
                    btn.setTextColor(
                        ContextCompat.getColor(
                            this,
                            com.zendemex.base.R.color.color_white
                        )
                    )
                    btn.background = ContextCompat.getDrawable(
                        this,
                        R.drawable.shape_b582ff_r25
                    )
                    btn.setOnClickListener {
                        if (!buttonVo.scheme.isNullOrEmpty()) {
                            SchemeUtil.getInstance()
                                .open(this, buttonVo.scheme)
                        }
                    }
                }
                "修改时间" -> {
                    btn.setTextColor(
                        ContextCompat.getColor(
                            this,
                            com.zendemex.base.R.color.color_b582ff
                        )
                    )
                    btn.background = ContextCompat.getDrawable(
                        this,
                        R.drawable.shape_b582ff_ffffff_r25
                    )
                    btn.setOnClickListener {
                        if (!buttonVo.scheme.isNullOrEmpty()) {
                            SchemeUtil.getInstance()
                                .open(this, buttonVo.scheme)
                        }
                    }
                }
                "拒绝" -> {
                    btn.setTextColor(
                        ContextCompat.getColor(
                            this,
                            com.zendemex.base.R.color.color_b582ff
                        )
                    )
                    btn.background = ContextCompat.getDrawable(
                        this,
                        R.drawable.shape_b582ff_ffffff_r25
                    )
                    btn.setOnClickListener {
                        showRefuseDialog()
                    }
                }
                "同意", "确认", "去确认" -> {
                    btn.setTextColor(
                        ContextCompat.getColor(
                            this,
                            com.zendemex.base.R.color.color_white
                        )
                    )
                    btn.background = ContextCompat.getDrawable(
                        this,
                        R.drawable.shape_b582ff_r25
                    )
                    btn.setOnClickListener {
                        viewModel.clickConfirmData(orderId)
                    }
                }
                "退款" -> {
                    btn.setTextColor(
                        ContextCompat.getColor(
                            this,
                            com.zendemex.base.R.color.color_999999
                        )
                    )
                    btn.background = ContextCompat.getDrawable(
                        this,
                        R.drawable.shape_cfcfcf_ffffff_r25
                    )
                    btn.setOnClickListener { showRefundDialog() }
                }
                "开始咨询" -> {
                    btn.setTextColor(
                        ContextCompat.getColor(
                            this,
                            com.zendemex.base.R.color.color_white
                        )
                    )
                    // canConsult is set in setTitleStatus, which bindOrder runs before
                    // setBottomButton. Reversing that order would style this button from the
                    // previous bind. The state is fixed until the next bind, so reaching the
                    // 15-minute mark does not enable it.
                    if (canConsult) {
                        btn.isClickable = true
                        btn.background = ContextCompat.getDrawable(
                            this,
                            R.drawable.shape_b582ff_r25
                        )
                        btn.setOnClickListener {
                            openScheme(buttonVo.scheme)
                        }
                    } else {
                        // Taps land on the empty listener below and do nothing. Only the pale
                        // background marks the button as unavailable.
                        btn.isClickable = false
                        btn.background = ContextCompat.getDrawable(
                            this,
                            R.drawable.shape_e9d9ff_r25
                        )
                        btn.setOnClickListener { }
                    }
                }
                "联系客服" -> {
                    btn.setTextColor(
                        ContextCompat.getColor(
                            this,
                            com.zendemex.base.R.color.color_b582ff
                        )
                    )
                    btn.background = ContextCompat.getDrawable(
                        this,
                        R.drawable.shape_b582ff_ffffff_r25
                    )
                    btn.setOnClickListener {
                        val toChat = Intent(this, ChatActivity::class.java)
                        toChat.putExtra(
                            "start",
                            4
                        )
                        startActivity(toChat)
                    }
                }
                else -> {
                    btn.setTextColor(
                        ContextCompat.getColor(
                            this,
                            com.zendemex.base.R.color.color_white
                        )
                    )
                    btn.background =
                        ContextCompat.getDrawable(this, R.drawable.shape_b582ff_r25)
                    btn.setOnClickListener {
                        if (!buttonVo.scheme.isNullOrEmpty()) {
                            SchemeUtil.getInstance()
                                .open(this, buttonVo.scheme)
                        }
                    }
                }
            }
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Weight 1 splits the row equally among the buttons. Every button but the last gets a
            // 4dp right gap.
            params.weight = 1f
            if (i != buttonVoList.size - 1) {
                params.rightMargin = UIUtils.dp2px(this, 4)
            }
            btn.layoutParams = params
            llButton.addView(btn, params)
        }
    }

    private fun showServiceTimeDialog() {
        // The picker is built once with the doctorId and serviceId of that moment. Later binds do
        // not change what it was given.
        if (serviceTimeDialog == null) {
            serviceTimeDialog =
                DialogFactory.showNewConsultServiceModifyDialog(
                    this,
                    doctorId,
                    serviceId,
                    "",
                    { startTime ->
                        viewModel.modifyServiceTimeData(orderId, startTime.toString())
                        serviceTimeDialog!!.dismiss()
                    }
                )
        } else {
            serviceTimeDialog?.show()
        }
    }

    private fun showRefundDialog() {
        // The dialog and its confirm listener are created once and reused on later taps.
        if (refundDialog == null) {
            refundDialog =
                MusicDeleteDialog(
                    this,
                    "确认要取消/退款咨询服务",
                    16f
                )
            refundDialog?.show()
            refundDialog?.setOnConfirmListener {
                // reasonList must already hold a value when confirm is tapped, or this throws.
                // loadData requests it through getReasonData.
                DialogFactory.showRefuseDialog(
                    this,
                    "取消/退款原因",
                    viewModel.reasonList.value!!
                ) {
                    // An empty reason sends nothing.
                    if (it.isNotEmpty()) {//取消原因 确定回调
                        // orderPrice comes from the latest bind, sent as its Double text, e.g.
                        // 99.0 becomes "99.0".
                        viewModel.refundData(orderId, it, orderPrice.toString())
                    }
                }
            }
        } else {
            refundDialog?.show()
        }
    }

    private fun showRefuseDialog() {
        // Same reuse as the refund dialog. reasonList must be loaded before confirm is tapped.
        if (refuseDialog == null) {
            refuseDialog =
                MusicDeleteDialog(
                    this,
                    "确认要拒绝咨询服务",
                    16f
                )
            refuseDialog?.show()
            refuseDialog?.setOnConfirmListener {
                DialogFactory.showRefuseDialog(
                    this,
                    "拒绝原因",
                    viewModel.reasonList.value!!
                ) {//拒绝原因 确定回调
                    // An empty reason sends nothing.
                    if (it.isNotEmpty()) {
                        viewModel.refuseData(orderId, it)
                    }
                }
            }
        } else {
            refuseDialog?.show()
        }
    }

    /**
     * 基础的item
     */
    private val contentAdapter: NewConsultInsideAdapter by lazy {
        NewConsultInsideAdapter(mActivity)
    }

    /**
     * 订单信息的item
     */
    private val orderAdapter: NewConsultInsideAdapter by lazy {
        NewConsultInsideAdapter(mActivity)
    }

    companion object {
        /**
         * Entry point; orderId is read back in initView under the same "orderId" key.
         */
        fun start(
            context: Context, orderId: String
        ) {

            val intent = Intent(context, ConsultOrderDetailActivity::class.java)
            intent.putExtra("orderId", orderId)
            context.startActivity(intent)
        }
    }
}
