/*
 * Hosts the create-or-edit screen for a single service: the service id comes from the launching
 * intent, and zero means a new service. The fragments in the navigation-graph container under
 * R.id.fragment supply the pages, and the activity decides whether Back leaves the activity or
 * steps back one page. The view model's loading LiveData shows and hides the loading dialog.
 * onRequestData asks the view model to load the id. The companion's start launches the screen for
 * a result with REQUEST_EDIT.
 */
package com.zendemex.ws.ui.service

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import com.zendemex.doctor.R
import com.zendemex.doctor.base.IActivity
import kotlinx.android.synthetic.main.activity_edit_service.*

/**
 * Description: 服务编辑
 */
class EditServiceActivity : IActivity() {
    // Zero marks a new service; getLongExtra also returns zero when the extra is missing, so an
    // absent id gets the same title as a new one.
    var mServiceId: Long = 0

    var isPro = false

    // Created on first access through an AndroidViewModelFactory with this activity as the store
    // owner, so the instance survives configuration changes.
    private val mViewModel by lazy {
        ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(application)
        ).get(EditServiceViewModel::class.java)
    }

    override fun initView() {
        mServiceId = intent.getLongExtra("serviceId", 0)
        if (mServiceId == 0L) {
            top.setTitle("添加服务")
        } else {
            top.setTitle("编辑服务")
        }
        top.backButton.setOnClickListener {
            onBackPressed()
        }
    }

    override fun initViewModelAction() {
        super.initViewModelAction()
        mViewModel.loading.observe(this, Observer {
            if (it) {
                showLoadingDialog()
            } else {
                dismissLoadingDialog()
            }
        })
    }

    // Leave the activity from the first page, otherwise step back in the navigation graph
    override fun onBackPressed() {
        // The child fragment manager of the container reports the destination now on screen as its
        // primary navigation fragment.
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment)
        val navigationFragment =
            fragment?.childFragmentManager?.primaryNavigationFragment
        // If the container or its primary fragment is missing, the check fails and Back falls
        // through to navigateUp.
        if (navigationFragment is EditServiceFragment1) {
            super.onBackPressed()
        } else {
            onSupportNavigateUp()
        }
    }

    override fun onRequestData() {
        mViewModel.load(mServiceId)
    }

    override fun initLayout(): Int {
        return R.layout.activity_edit_service
    }

    override fun onSupportNavigateUp(): Boolean {
        val controller =
            Navigation.findNavController(this, R.id.fragment)
        // navigateUp returns false when the controller is already at the graph's start
        // destination.
        return controller.navigateUp()
    }

    companion object {
        /**
         * Callers compare requestCode with REQUEST_EDIT and resultCode with RESULT_SAVED in their
         * onActivityResult.
         */
        const val REQUEST_EDIT: Int = 0X01
        const val RESULT_SAVED: Int = 0X02
        fun start(context: Activity, serviceId: Long) {
            val intent = Intent(context, EditServiceActivity::class.java)
            intent.putExtra("serviceId", serviceId)
            context.startActivityForResult(intent, REQUEST_EDIT)
        }
    }
}
