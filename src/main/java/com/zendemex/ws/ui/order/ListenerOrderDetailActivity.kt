/*
 * Shows one listener order's details: start puts an order id in the intent, initView reads it
 * back, and loadData asks ConsultOrderViewModel for that order. When listenerOrderDetailBean
 * emits, the adapter gets the entry list, and the header, status text and bottom buttons are
 * rebuilt from the same entity. The activity registers on EventBus in initView and unregisters in
 * onDestroy, and while registered a matching event reloads the data through the same path.
 */
package com.zendemex.ws.ui.order

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.widget.LinearLayout

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.dubmic.basic.utils.UIUtils
import com.zendemex.base.view.Button
import com.zendemex.doctor.R
import com.zendemex.doctor.adapter.DoctorOrderAdapter as ConsultOrPourOrderAdapter
import com.zendemex.doctor.base.IActivity
import com.zendemex.doctor.bean.ConsultOrPourOrderEnttiy
import com.zendemex.base.event.EventBusHelper
import com.zendemex.doctor.bean.EventBusBean
import com.zendemex.base.bean.CommonCardBean.ButtonVo

import com.zendemex.common.widget.ButtonStyler
import app.card.factory.SchemeRouter
import app.card.factory.init as initRecyclerView

import kotlinx.android.synthetic.main.activity_listener_order_detail.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ListenerOrderDetailActivity : IActivity() {
    private lateinit var mViewModel: ConsultOrderViewModel

    private var orderId = ""

    private val mAdapter by lazy {
        ConsultOrPourOrderAdapter(mActivity)
    }

    override fun initView() {

        mViewModel = ViewModelProvider(this).get(ConsultOrderViewModel::class.java)
        EventBusHelper.getInstance().register(this)
        // The key must match the one written in start; if the extra is absent the id stays an
        // empty string.
        orderId = getIntentExtra("orderId", "") as String

        rvContent.initRecyclerView(mActivity, mAdapter)

    }

    override fun initViewModelAction() {
        super.initViewModelAction()
        mViewModel.listenerOrderDetailBean.observe(this, Observer { it ->
            it?.run {
                mAdapter.setData(this.entryList)
                changeData(this)
            }

        })
    }

    override fun loadData() {
        super.loadData()
        // The order id read in initView is sent along with the fixed argument "2"; the result
        // arrives through the observer set up in initViewModelAction.
        mViewModel.getListenerOrderDetail(orderId, "2")
    }

    override fun initLayout(): Int {
        return R.layout.activity_listener_order_detail
    }

    override fun onDestroy() {
        EventBusHelper.getInstance().unregister(this)
        super.onDestroy()
    }

    //监听变化显示内容
    private fun changeData(entitiy: ConsultOrPourOrderEnttiy) {
        iv_img.setImageURI(entitiy.avatar.s)
        tv_name.text = entitiy.nickName
        setData(entitiy)
        var bnts = entitiy.buttonVoList
        setBottomButton(bnts)
    }

    // 0.待付款 1.待倾诉 2.待评价 3.已完成 4.已退款 6.已取消 7.部分退款 8.待确认 9.咨询中 10.已拒绝 11.退款中
    private fun setData(entity: ConsultOrPourOrderEnttiy) {
        // Any status without a branch, such as 5, leaves the previous text on screen.
        when (entity.orderStatus) {
            0 -> {
                tv_order_state.text = "待付款"
            }
            1 -> {
                tv_order_state.text = "待倾诉"
            }
            2 -> {
                tv_order_state.text = "待评价"
            }
            3 -> {
                tv_order_state.text = "已完成"
            }
            4 -> {
                tv_order_state.text = "已退款"
            }

            6 -> {
                tv_order_state.text = "已取消"
            }

            7 -> {
                tv_order_state.text = "部分退款"
            }

            8 -> {
                tv_order_state.text = "待确认"
            }

            9 -> {
                tv_order_state.text = "咨询中"
            }

            10 -> {
                tv_order_state.text = "已拒绝"
            }

            11 -> {
                tv_order_state.text = "退款中"
            }

        }
    }

    // 根据buttonlist显示按钮
    private fun setBottomButton(beans: List<ButtonVo>?) {
        // Buttons are rebuilt on every refresh, so old views must be cleared first or each reload
        // would add duplicates; a null list leaves the bar empty.
        linear_btn.removeAllViews()
        if (beans != null) {
            var i = 0
            for (buttonVo in beans) {
                val button = Button(mActivity)
                button.gravity = Gravity.CENTER
                button.setOnClickListener {
                    // Each listener captures its own buttonVo, so every button opens its own
                    // scheme.
                    SchemeRouter.getInstance().open(mActivity, buttonVo.scheme)
                }
                ButtonStyler.applyStyle(button, buttonVo, 400F)
                val params = LinearLayout.LayoutParams(
                    UIUtils.dp2px(mActivity, 82),
                    UIUtils.dp2px(mActivity, 40)
                )
                // All buttons share the same weight, so extra row width is split equally among
                // them.
                params.weight = 1F
                // Only the first button has no left margin, so three buttons get margins of 0, 20
                // and 20 dp.
                if (i != 0) {
                    params.leftMargin = UIUtils.dp2px(mActivity, 20)
                }
                linear_btn.addView(button, params)
                i++
            }
        }
    }

    /**
     * 刷新页面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSuccess(eventBusBean: EventBusBean) {
        // Events of any other type are ignored; a type of 10015 requests the detail again, and the
        // new data replaces the whole screen.
        if (eventBusBean.type == 10015) {
            loadData()
        }
    }

    companion object {
        fun start(context: Context, orderId: String) {
            val intent = Intent(context, ListenerOrderDetailActivity::class.java)
            intent.putExtra("orderId", orderId)
            context.startActivity(intent)
        }
    }
}
