/*
 * Receives Xiaomi push callbacks through the Alibaba push receiver base class, calling super first
 * in every override. Registration and arrival callbacks only build local strings. Only a
 * notification click acts: it opens a deep link built from the message's "path" extra, or the main
 * activity when that extra is empty.
 */
package com.zendemex.doctor.push

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.alibaba.sdk.android.push.MiPushBroadcastReceiver
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.zendemex.ws.ui.DoctorMainActivity

class AliMPushMessageReceiver:MiPushBroadcastReceiver() {
    companion object{
        /**
         * Also used as the log tag by AliPushChannelRegisterService.
         */
        const val logTag="aliPush"
    }

    override fun onReceiveRegisterResult(context: Context?, message: MiPushCommandMessage?) {
        super.onReceiveRegisterResult(context, message)

        if(message!=null) {

            val command=message.command
            val arguments=message.commandArguments
            // The first argument is taken only from a non-empty list and the second only when
            // there are at least two; otherwise each is null.
            val cmdArg1 = if (arguments != null && arguments.isNotEmpty()) arguments[0] else null
            val cmdArg2 = if (arguments != null && arguments.size > 1) arguments[1] else null
            if ("register" == command) {
                // A result code of 0 means the register command succeeded, and its first argument
                // is then the registration id.
                if (message.resultCode.toInt() == 0) {
                    val regId = cmdArg1
                    val str="AliMPushMessageReceiver---onReceiveRegisterResult--regId is $regId"
                }
            }
        }
    }

    override fun onNotificationMessageArrived(context: Context?, message: MiPushMessage?) {
        super.onNotificationMessageArrived(context, message)

        val str="AliMPushMessageReceiver---onNotificationMessageArrived--p1 is $message"
    }

    override fun onCommandResult(context: Context?, message: MiPushCommandMessage?) {
        super.onCommandResult(context, message)
    }

    override fun onReceivePassThroughMessage(context: Context?, message: MiPushMessage?) {
        super.onReceivePassThroughMessage(context, message)
    }

    override fun onNotificationMessageClicked(context: Context?, message: MiPushMessage?) {
        super.onNotificationMessageClicked(context, message)
        if(message!=null){
            val topic=message.topic
            val alias=message.alias
            val userAccount=message.userAccount
            val str="AliMPushMessageReceiver---onNotificationMessageClicked--alias is $alias"

            val bundle=message.extra
            // Messages without a "path" extra do nothing on click beyond the base class handling.
            if (bundle.containsKey("path")){
                val dest=bundle["path"]
                if (dest==null||dest.isEmpty()){
                    // NEW_TASK is required because the activity is started from a non-activity
                    // context; a null context skips the launch.
                    context?.startActivity(Intent(context,DoctorMainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }else {
                    val intent= Intent("android.intent.action.VIEW",  Uri.parse("zendemex://skip?"+dest))
                    intent.flags =Intent.FLAG_ACTIVITY_NEW_TASK
                    context?.startActivity(intent)
                }
            }
        }
    }

}
