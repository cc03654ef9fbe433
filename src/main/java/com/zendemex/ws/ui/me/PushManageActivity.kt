/*
 * Shows whether notifications are enabled for this app and sends the user to system settings to
 * change that. onResume reads the state again every time the screen comes back, so the label
 * updates after the user returns from settings. Tapping ll_open builds a settings intent that
 * depends on the API level, and start is how other screens open this one.
 */
package com.zendemex.ws.ui.me

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import com.zendemex.doctor.R
import com.zendemex.doctor.base.IActivity

/**
 * @name PushManageActivity
 * @description 推送管理
 */
class PushManageActivity : IActivity() {
    override fun initLayout(): Int {
        return R.layout.activity_push_manage
    }

    override fun initView() {
        this.findViewById<LinearLayout>(R.id.ll_open).setOnClickListener {
            showOpenNotificationDialog()
        }
    }

    override fun onResume() {
        super.onResume()
        // Read in onResume rather than initView, because the user can change the setting while
        // this screen is in the background.
        val notification = NotificationManagerCompat.from(this).areNotificationsEnabled()
        // The label offers the opposite action: enabled shows 去关闭 and disabled shows 去开启.
        if(notification){
            this.findViewById<TextView>(R.id.tv_open_status).text = "去关闭"
        }else{
            this.findViewById<TextView>(R.id.tv_open_status).text = "去开启"
        }
    }

    private fun showOpenNotificationDialog() {
        val intent = Intent()
        // On API 26 and above this opens the app details page by package URI. Older versions use
        // the notification-settings action string, with the package name and uid passed as
        // app_package and app_uid extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = Uri.fromParts("package", packageName, null)
        } else {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("app_package", packageName)
            intent.putExtra("app_uid", applicationInfo.uid)
        }
        startActivity(intent)
    }

    companion object {

        fun start(context: Context) {
            context.startActivity(Intent(context, PushManageActivity::class.java))
        }

    }
}
