/*
 * A short-lived started service that initialises Alibaba cloud push and registers the device, then
 * stops itself. It stops at once when the permission check reports a request is still needed.
 * Otherwise the initialisation and registration run on a new background thread, and stopSelf is
 * called from both the success and failure callbacks.
 */
package com.zendemex.doctor.push

import android.Manifest
import android.app.Service
import android.content.Intent
import app.consult.prefs.LogUtil
import app.consult.prefs.PermissionUtils
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory

/**
 * 初始化阿里云推送通道
 */
class AliPushChannelRegisterService:Service() {

    override fun onCreate() {
        super.onCreate()

        // If PermissionUtils reports that the storage permission still has to be requested, push
        // is not initialised at all.
        if (PermissionUtils.needsRequest(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE))){

            stopSelf()
        }else {
            // init and register run on a new thread because onCreate runs on the main thread.
            Thread(Runnable {
                run {

                    PushServiceFactory.init(applicationContext)

                    val b=PushServiceFactory.getCloudPushService()
                    b.setLogLevel(2)
                    b.register(applicationContext,object : CommonCallback {
                        override fun onSuccess(response: String) {

                            // The device id is read from the push service after registration
                            // succeeds.
                            LogUtil.e(AliMPushMessageReceiver.logTag,"AliPushChannelRegisterService------init cloudChannel success----id is ${b.deviceId}")
                            // The service stops itself once registration has finished, on success
                            // and on failure.
                            stopSelf()
                        }

                        override fun onFailed(errorCode: String, errorMessage: String) {
                            LogUtil.e(AliMPushMessageReceiver.logTag,"AliPushChannelRegisterService------init cloudChannel failed -- errorCode:$errorCode -- errorMessage:$errorMessage")
                            stopSelf()
                        }
                    })

                }
            }).start()
        }
    }

    /**
     * Binding is not supported; the service is meant to be started, not bound.
     */
    override fun onBind(intent: Intent?): Nothing? {
        return null
    }
}
