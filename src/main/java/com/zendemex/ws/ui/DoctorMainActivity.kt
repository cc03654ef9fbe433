/*
 * Hosts the app's tabbed main screen, handing tab switching and the message badge count to a
 * DoctorLogic created in createLogic. On first launch it asks for storage permission. Confirming
 * or cancelling that dialog then leads to push setup and a one-time prompt to enable
 * notifications, with progress kept in the UserDefaults keys "first_storage_close" and
 * "notificationNotice". Launch extras can route to a web page, a scheme link or login. loadData
 * starts config and version loads whose LiveData results are handled in initViewModelAction. Tab
 * changes also arrive as MainAcStateEvent over EventBus, registered in onStart and unregistered in
 * onDestroy.
 */
package com.zendemex.ws.ui

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Observer
import com.aliyun.player.alivcplayerexpand.constants.GlobalPlayerConfig
import com.dubmic.basic.cache.UserDefaults
import com.zendemex.base.bean.RemoteEntity
import com.zendemex.base.dao.CurrentData
import com.zendemex.base.net.NetWorkState
import com.zendemex.doctor.MyApplication
import com.zendemex.doctor.R
import com.zendemex.doctor.bean.AnalysisUtil
import com.zendemex.doctor.bean.CheckVersionBean
import com.zendemex.doctor.bean.MainAcStateEvent
import com.zendemex.doctor.dialog.helper.DialogHelper
import com.zendemex.doctor.ui.WebActivity
import com.zendemex.doctor.ui.base.BaseMainActivity
import com.zendemex.base.util.ActivityUtil
import app.consult.prefs.LogUtil
import app.consult.prefs.PermissionUtils
import com.zendemex.base.event.EventBusHelper
import ui.web.PushRegistrar
import com.zendemex.doctor.push.keys.PushKeys
import app.card.factory.SchemeRouter as SchemeUtil
import app.consult.dialog.CheckVersionDialog
import com.zendemex.doctor.dialog.NotificationDialog
import app.callback.SocketManager
import app.login.LoginRouter
import app.base.provider.ActivityProvider
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.zendemex.ws.ui2.DoctorLogic

class DoctorMainActivity : BaseMainActivity(), ActivityProvider {
    companion object {
        //-----------------------requestPermission----------------------------
        const val REQUEST_CODE_STORAGE = 1001
    }

    //-----------------------tab----------------------------
    private var mLogic: DoctorLogic? = null
    /**
     * Kept as a field so the confirm click can dismiss its own dialog and onDestroy can close it
     * if it is still open.
     */
    private var mNotificationDialog: NotificationDialog? = null
    override fun initLayout(): Int = R.layout.activity_home
    override fun createLogic(savedInstanceState: Bundle?) {
        // The saved bundle goes to DoctorLogic, and onSaveInstanceState passes outState to it as
        // well, so DoctorLogic reads and writes its own entries in the same bundle.
        mLogic = DoctorLogic(this, this, savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mLogic?.onSaveInstanceState(outState)
    }


    override fun  initView() {
        //初始化activity设置
        ActivityUtil.setupWindow(this)
        ActivityUtil.setupStyle(this)
        // The flag stays 0 until the storage dialog is confirmed or cancelled, and both paths
        // store 1, so the dialog appears at most once while that stored value stays 1.
        if (UserDefaults.getInstance().getValue("first_storage_close", 0) == 0) {
            // requestPermissions needs API 23, which matches the RequiresApi on showStorageDialog.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (PermissionUtils.needsRequest(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE))) {
                    showStorageDialog()
                }
            }
        }
        // A "point" extra of 0 means no tab was requested, so the default tab stays selected.
        val point = intent.getIntExtra("point", 0)
        if (point != 0) {
            mLogic?.switchTo(point)
        }
        val skip = intent.getStringExtra(PushKeys.skipKey())
        // The literal text "null" counts as no value. A value starting with "http" opens
        // WebActivity, and any other value goes to the scheme router.
        if (!skip.isNullOrEmpty() && skip != "null") {
            if (skip.startsWith("http")) {
                WebActivity.start(this, skip, "", true)
            } else {
                SchemeUtil.getInstance().open(this, skip)
            }
        }

        // extra_info is read only when the push skip value is absent, so skip wins. Login opens
        // only when both are absent and openLogin is true.
        if (skip.isNullOrEmpty() || skip == "null") {
            var extraInfo = intent.getStringExtra("extra_info")
            if (!extraInfo.isNullOrEmpty() && extraInfo != "null") {
                if (extraInfo.
                        startsWith("http")
                ) {
                    WebActivity.start(this, extraInfo, "", true)
                } else {
                    SchemeUtil.getInstance().open(this, extraInfo)
                }

            }
            //打开登录页面
            if ((extraInfo.isNullOrEmpty() || extraInfo == "null") && intent.getBooleanExtra("openLogin", false)) {
                LoginRouter.dispatchLogin(this)
            }
        }

    }
    private fun showOpenNotificationDialog() {
        // Nothing is shown or stored when notifications are already enabled, so the check runs
        // again the next time a caller reaches it.
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            mNotificationDialog = DialogHelper.showNotificationDialog(this,
                {
                    val intent = Intent()
                    // On API 26 and above this opens the app's details settings through a package
                    // URI. Below 26 it uses the notification settings action with app_package and
                    // app_uid extras.
                    if (Build.VERSION.SDK_INT >= 26) {
                        //8.0以上
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        intent.data = Uri.fromParts("package", packageName, null)
                    }
                    else {
                        intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                        intent.putExtra("app_package", packageName)
                        intent.putExtra("app_uid", applicationInfo.uid)
                    }
                    startActivity(intent)
                    mNotificationDialog?.dismiss()
                },
                null
            )
            // Any dismissal, by button or otherwise, stores 1, so the callers in the cancel
            // listener and onRequestPermissionsResult skip the prompt from then on.
            mNotificationDialog?.setOnDismissListener(DialogInterface.OnDismissListener {
                UserDefaults.getInstance().setValue("notificationNotice", 1)
            })
        }
    }

    fun switchTab(pos: Int) {
        mLogic?.switchTo(pos)
    }

    /**存储权限*/
    @RequiresApi(Build.VERSION_CODES.M)
    private fun showStorageDialog() {
        val privacyDialogs =
            CheckVersionDialog(
                this,
                "开启储存权限",
                "请您开启储存权限，可以及时收到消息",
                true,
                null,
                "去开启"
            )
        // Confirming leads to onRequestPermissionsResult, which shows the notification prompt.
        // Cancelling shows it directly, so the prompt follows the storage dialog either way.
        privacyDialogs.setOnConfirmListener {
            requestPermissions(
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ),
                REQUEST_CODE_STORAGE
            )
            UserDefaults.getInstance().setValue("first_storage_close", 1)
        }
        privacyDialogs.setOnCancelListener {
            UserDefaults.getInstance().setValue("first_storage_close", 1)
            if (UserDefaults.getInstance().getValue("notificationNotice", 0) == 0) {
                showOpenNotificationDialog()
            }
        }
        privacyDialogs?.show()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_STORAGE) {
            // grantResults is not checked, so push is initialised whether the permission was
            // granted or denied.
            PushRegistrar.getInstance().initPush(MyApplication.getAppInstance())

            if (UserDefaults.getInstance().getValue("notificationNotice", 0) == 0) {
                showOpenNotificationDialog()
            }
        }

    }

    override fun onResume() {
        super.onResume()
        refresh()
    }

    override fun loadData() {
        // The socket is connected only for a logged-in user. onNetWorkStateChange repeats the same
        // check.
        if (CurrentData.getInstance().isLogin()) {
            SocketManager.getInstance().connectIfNotConnected()
        }
        mViewModel.loadConfig()
        mViewModel.loadVersion()
    }

    override fun initViewModelAction() {
        super.initViewModelAction()
        mViewModel.getRemoteConfigData().observe(this, Observer<RemoteEntity> {
            // A null config clears only imShowWorkTimeMsg on the stored config and keeps its other
            // fields. A non-null config replaces the stored one, and the query of
            // setting.areaDict, parsed as a URL, decides whether doAnalysisUtil runs.
            if (it == null) {
                CurrentData.remoteConfig().get().imShowWorkTimeMsg = null
            } else {
                CurrentData.remoteConfig().set(it)
                SchemeUtil.getInstance().parseUrl(it.setting.areaDict).query.let { query ->
                    if (AnalysisUtil.get().checkUpVersion(query)) {//需要检查更新
                        doAnalysisUtil(query)
                    }
                }

            }
        })
        // A null version result is ignored, so no dialog is shown.
        mViewModel.getCheckVersionData().observe(this, Observer<CheckVersionBean> {
            it?.let { bean ->
                showVersionDialog(bean)
            }
        })
    }

    override fun onBackPressed() {
        if (mLogic != null) {
            // On tab 0, Back leaves normally. On any other tab it returns to tab 0 instead, for
            // example from tab 3 the first Back goes to tab 0 and the second exits. The home data
            // is refreshed only when home_show_status is 2.
            if (mLogic!!.currentSelectPos() <= 0) {
                super.onBackPressed()
            } else {
                mLogic!!.switchTo(0)
                if (UserDefaults.getInstance()
                        .getValue("home_show_status", -1) == 2
                ) {
                    mViewModel.refreshHome()
                }
            }
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.getInstance().unregister(this)
        // The field is cleared only when the dialog was still showing.
        if (mNotificationDialog != null) {
            if (mNotificationDialog!!.isShowing) {
                mNotificationDialog!!.dismiss()
                mNotificationDialog = null
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        LogUtil.e("zdlog--", "onNewIntent  ")
        // Only initTab runs here. The new intent's extras are not read.
        mLogic?.initTab()
    }

    override fun onStart() {
        super.onStart()
        EventBusHelper.getInstance().register(this)
    }

    /**接收tab跳转相关通知*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedEvent(event: MainAcStateEvent) {
        LogUtil.e("tablog--", "  mainac  切换tab " + event.showPosition)
        // Positions 0 to 4 select the tab of the same index, 5 shares tab 1, and any other value
        // is ignored.
        when (event.showPosition) {
            0 -> {
                mLogic?.switchTo(0)
            }

            1, 5 -> {
                mLogic?.switchTo(1)
            }

            2 -> {
                mLogic?.switchTo(2)
            }

            3 -> {
                mLogic?.switchTo(3)
            }

            4 -> {
                mLogic?.switchTo(4)
            }
            else -> {}
        }
    }


    override fun setPoint(num: Int, type: Int, refresh: Boolean) {
        // Types 0 and 1 set the count outright, and any other type is ignored.
        when (type) {
            0, 1 -> {
                mLogic?.setMessageNum(num)
            }

            2 -> {// 从当前数量中减去 num，最小为 0
                // For example, a count of 3 with num 5 gives 0, and a count of 7 with num 2 gives
                // 5. Nothing changes when DoctorLogic or its count is null.
                mLogic?.getMessageNum()?.let {
                    val tempNum = it - num
                    if (tempNum <= 0) {
                        mLogic?.setMessageNum(0)
                    } else {
                        mLogic?.setMessageNum(tempNum)
                    }
                }
            }
        }
    }

    fun onNetWorkStateChange(netWorkState: NetWorkState) {
        val logMessage = "onNetWorkStateChange >>> :" + netWorkState.name
        // The state is matched by enum name. Wi-Fi sets the player's default quality to "LD", and
        // every other state sets "FD".
        if (netWorkState.name == NetWorkState.WIFI.name) {
            GlobalPlayerConfig.PlayConfig.mDefaultQuality = "LD"
        } else {
            GlobalPlayerConfig.PlayConfig.mDefaultQuality = "FD"
        }

        if (CurrentData.getInstance().isLogin()) {
            SocketManager.getInstance().connectIfNotConnected()
        }
    }

}
