/*
 * Binds the top card of a home list: a title, an optional verification label, a toggle button with
 * matching icon and background, a message badge and a login strip. onBindData caches the card's
 * views in fields, then setReceiveView and setMessageNum repaint them from stored fields, so both
 * setters can refresh a bound card without rebinding. Before the first bind the cached views are
 * null, so the setters only store their value and the next bind applies it. Clicks report the
 * requested state through the callback from setReceiveBack, or open the login page when
 * buildStatus is non-zero.
 */
package com.zendemex.ws.dataitem

import android.annotation.SuppressLint
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.card.factory.ClickProxy
import app.login.LoginRouter
import app.util.DisplayUtil
import app.util.ResourceUtil
import com.zendemex.base.dao.CurrentData
import com.zendemex.base.view.Button
import com.zendemex.doctor.R
import com.zendemex.doctor.health_ui.item.HealthDataItem
import kotlinx.android.synthetic.main.layout_home_top.view.*

class HomeTopDataItem(val name: String, var mReceive: Int, var authStatus: Int = -10, var msgCount: Int = -10, var buildStatus: Int = 0) : HealthDataItem<String, RecyclerView.ViewHolder>(name) {

    // Gets the state the button asks for; mReceive changes only through setReceiveView, not
    // through this callback.
    private var openAction: ((result: Int) -> Unit)? = null
    // These views are captured in onBindData and stay null until then, so the ?. calls make
    // earlier updates no-ops on screen.
    private var btnOpen: Button? = null
    private var tvTips: AppCompatTextView? = null
    private var ivConsult: AppCompatImageView? = null
    private var rootView: ConstraintLayout? = null
    private var tvMessageNum: AppCompatTextView? = null

    fun setReceiveBack(action: ((result: Int) -> Unit)? = null) {
        openAction = action
    }

    /**
     * 赋值消息数
     */
    fun setMessageNum(num: Int) {
        // Stored first so a later rebind repeats the same badge.
        msgCount = num
        when {
            num <= 0 -> {
                tvMessageNum?.visibility = View.INVISIBLE
            }
            // Counts of 99 and above, including exactly 99, show "99+" with 4dp side padding;
            // smaller counts reset the padding, which a reused view may still carry.
            num >= 99 -> {
                tvMessageNum?.visibility = View.VISIBLE
                tvMessageNum?.text = "99+"
                tvMessageNum?.setPadding(DisplayUtil.dpToPx(4f), 0, DisplayUtil.dpToPx(4f), 0)
            }
            else -> {
                tvMessageNum?.visibility = View.VISIBLE
                tvMessageNum?.text = num.toString()
                tvMessageNum?.setPadding(0, 0, 0, 0)
            }
        }
    }

    /**
     * 刷新状态，按钮，文本
     */
    fun setReceiveView(receive: Int) {
        mReceive = receive
        // Only 1 counts as receiving; any other value gives the resting look unless buildStatus is
        // non-zero. An authStatus of -10 picks the first label of each pair, any other value the
        // second.
        if (receive == 1) {
            btnOpen?.text = if (authStatus == -10) "暂停接单" else "暂停接案"
            tvTips?.text = if (authStatus == -10) "工作中" else "接案中"
            ivConsult?.setImageResource(R.drawable.icon_working)
            rootView?.background = ResourceUtil.getDrawable(R.drawable.consulant_work_bg)
        } else {
            if (buildStatus == 0) {
                btnOpen?.text = if (authStatus == -10) "开始接单" else "开始接案"
                tvTips?.text = "休息中"
                ivConsult?.setImageResource(R.drawable.icon_rest)
                rootView?.background = ResourceUtil.getDrawable(R.drawable.consulant_rest_bg)
            } else {
                btnOpen?.text = "暂停接单"
                tvTips?.text = "工作中"
                ivConsult?.setImageResource(R.drawable.icon_working)
                rootView?.background = ResourceUtil.getDrawable(R.drawable.consulant_work_bg)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onBindData(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.tv_title.text = name
        btnOpen = holder.itemView.btn_open
        tvTips = holder.itemView.tv_status
        ivConsult = holder.itemView.iv_consult
        rootView = holder.itemView.root_view
        tvMessageNum = holder.itemView.tv_message_num

        // -10 means no verification status: the label is hidden but keeps its space (INVISIBLE).
        // Values 1, 0 and -1 have their own text; every other value gets the last one.
        if (authStatus == -10) {
            holder.itemView.tv_real_status.visibility = View.INVISIBLE
        } else {
            holder.itemView.tv_real_status.visibility = View.VISIBLE
            val msg = when (authStatus) {
                1 -> "认证中"
                0 -> "未认证"
                -1 -> "认证未通过"
                else -> "已认证"
            }
            holder.itemView.tv_real_status.text = msg
        }

        // Runs after the view fields are assigned, so the repaint reaches this holder.
        setReceiveView(mReceive)

        // Without a count the badge area shows only when buildStatus is non-zero; with a count it
        // shows and setMessageNum formats it, e.g. 150 becomes "99+".
        if (msgCount == -10) {
            if (buildStatus == 0) {
                holder.itemView.fl_message.visibility = View.GONE
            } else {
                holder.itemView.fl_message.visibility = View.VISIBLE
            }
        } else {
            holder.itemView.fl_message.visibility = View.VISIBLE
            setMessageNum(msgCount)
        }
        holder.itemView.btn_open.setOnClickListener(ClickProxy(View.OnClickListener {
            if (buildStatus == 0) {
                // Requests the opposite state: mReceive 1 sends 0, any other value sends 1.
                // Nothing happens if no callback was set.
                if (mReceive == 1)
                    openAction?.invoke(0)
                else
                    openAction?.invoke(1)
            } else
                LoginRouter.goToLoginPage(holder.itemView.context)
        }))
        holder.itemView.fl_message.setOnClickListener(ClickProxy(View.OnClickListener {
            if (buildStatus == 0) {
                LoginRouter.openUrl(holder.itemView.context, "zdhealth://message/system")
            } else
                LoginRouter.goToLoginPage(holder.itemView.context)
        }))
        if (buildStatus == 0) {
            holder.itemView.ll_login.visibility = View.GONE
        } else {
            // The login strip appears only when buildStatus is non-zero and no one is logged in;
            // that case also replaces the whole item's background.
            if (!CurrentData.getInstance().isLogin()) {
                holder.itemView.background = ResourceUtil.getDrawable(R.drawable.consulant_work_bg)
                holder.itemView.ll_login.visibility = View.VISIBLE
                holder.itemView.ll_login.setOnClickListener(ClickProxy(LoginClickListener(holder)))
            } else {
                holder.itemView.ll_login.visibility = View.GONE
            }
        }
    }

    // Keeps the holder so the click uses its item view's context.
    private class LoginClickListener(private val holder: RecyclerView.ViewHolder) : View.OnClickListener {

        override fun onClick(v: View?) {
            LoginRouter.goToLoginPage(holder.itemView.context)
        }
    }

    override fun getItemLayoutRes(): Int {
        return R.layout.layout_home_top
    }
}
