/*
 * Role picker. Each of the two rows stores a temporary role type in UserDefaults and asks
 * LoginViewModel for that role's status. The matching observer saves the status on the current
 * user and calls enter(), which posts a login event, then either routes to the child scheme or
 * opens the main screen.
 */
package com.zendemex.doctor.ui.login

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.card.factory.ActivityTaskManager
import app.card.factory.SchemeRouter
import com.dubmic.basic.cache.UserDefaults
import com.zendemex.base.dao.CurrentData
import com.zendemex.base.util.StringUtil
import com.zendemex.doctor.R
import com.zendemex.doctor.base.IActivity
import com.zendemex.doctor.bean.event.LoginStateEvent
import com.zendemex.ws.ui.DoctorMainActivity
import org.greenrobot.eventbus.EventBus

/**
 * Opened after login for role 7 (settled as doctor and as consultant): the user picks the role to
 * enter with (temp_roletype 5 or 1), its status is loaded, then the child page or the main screen opens.
 */
class SwitchActivity : IActivity() {

    /**
     * Created in initView. initViewModelAction reads it, so it must run after initView.
     */
    private lateinit var mViewModel: LoginViewModel
    private var mChildScheme: String? = null

    companion object {
        /**
         * childScheme may be null. In that case enter() opens the main screen instead of routing.
         */
        fun start(context: Context, role: Int, childScheme: String?) {
            val intent = Intent(context, SwitchActivity::class.java)
            intent.putExtra("role", role)
            intent.putExtra("childScheme", childScheme)
            context.startActivity(intent)
        }
    }

    override fun initLayout() = R.layout.activity_switch

    override fun initView() {
        mChildScheme = intent.getStringExtra("childScheme")
        mViewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        findViewById<View>(R.id.ll_doctor).setOnClickListener {
            // 5 marks the doctor choice and 1 the consultant one. The value is stored before the
            // status request starts.
            UserDefaults.getInstance().setValue("temp_roletype", 5)
            mViewModel.getDoctorStatus()
        }
        findViewById<View>(R.id.ll_consult).setOnClickListener {
            UserDefaults.getInstance().setValue("temp_roletype", 1)
            mViewModel.getConsultStatus()
        }
    }

    override fun initViewModelAction() {
        // Both status observers end in enter(). Null values are skipped, so the page stays open
        // until a status arrives.
        mViewModel.consultStatusData.observe(this, Observer {
            it?.let {
                CurrentData.user().updateMemberStatus(it)
                enter()
            }
        })
        mViewModel.doctorStatusData.observe(this, Observer {
            it?.let {
                CurrentData.user().updateDoctorInfo(it)
                enter()
            }
        })
    }

    private fun enter() {
        // The event is posted before any navigation starts.
        EventBus.getDefault().post(LoginStateEvent(0))
        // A non-empty scheme is decoded with StringUtil.decode and dispatched, and the other
        // activities are left in place.
        if (!TextUtils.isEmpty(mChildScheme)) {
            SchemeRouter.getInstance().dispatch(this, StringUtil.decode(mChildScheme), null)
        } else {
            // Otherwise ActivityTaskManager drops the other activities before DoctorMainActivity
            // starts.
            ActivityTaskManager.getInstance().removeAllActivityExcept(this)
            startActivity(Intent(this, DoctorMainActivity::class.java))
        }
        // The page closes in both branches.
        finish()
    }
}
