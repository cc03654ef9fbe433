/*
 * Registers the device with Alibaba cloud push on a worker thread, reports the resulting device ID
 * to the server, and then stops the service. onCreate first checks storage permission and ends at
 * once if a request is still needed. PushInitRunnable starts the SDK, registers the cloud channel
 * and then the vendor channels. A successful cloud registration calls startChangeToken, which
 * stores the token locally and uploads it. The service stops when that upload finishes either way,
 * or when cloud registration fails.
 */
package com.zendemex.doctor.push

import android.Manifest
import android.app.Service
import android.content.Context
import android.content.Intent
import base.common.core.task.UploadDeviceTokenTask
import app.consult.prefs.LogUtil
import app.consult.prefs.PermissionUtils
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.alibaba.sdk.android.push.register.MiPushRegister
import com.alibaba.sdk.android.push.register.OppoRegister
import com.alibaba.sdk.android.push.register.VivoRegister
import com.dubmic.basic.cache.SystemDefaults
import com.dubmic.basic.http.HttpTool
import com.dubmic.basic.http.Response

class AliPushRegisterService : Service() {

    /**
     * The token, the current epoch milliseconds and the type are saved locally before the upload
     * starts, so the stored values reflect the latest attempt even if the upload fails.
     */
    fun startChangeToken(token: String?, tokenType: Int) {
        val task = UploadDeviceTokenTask()
        task.addParams("deviceToken", token)
        task.addParams("tokenType", tokenType.toString())
        SystemDefaults.getInstance().setValue("deviceToken", token)
        SystemDefaults.getInstance().setValue("deviceTokenTime", System.currentTimeMillis())
        SystemDefaults.getInstance().setValue("deviceTokenType", "" + tokenType.toString())
        // Success and failure both stop the service, so each started instance handles one upload
        // at most.
        HttpTool.start(task, object : Response<Boolean> {
            override fun onSuccess(result: Boolean?) {
                stopSelf()
            }

            override fun onFailure(code: Int, message: String?) {
                stopSelf()
            }
        })
    }

    override fun onCreate() {
        super.onCreate()
        // If permission still has to be requested, the service ends before any push setup happens.
        if (PermissionUtils.needsRequest(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE))) {
            stopSelf()
            return
        }
        val context = applicationContext
        // Registration runs off the main thread, and the runnable keeps the service so that its
        // callbacks can stop it.
        context?.let { Thread(PushInitRunnable(it, this)).start() }
    }

    /**
     * Binding is not supported; the service is only started.
     */
    override fun onBind(intent: Intent?): Nothing? {
        return null
    }

    private class PushInitRunnable(private val context: Context, private val registerService: AliPushRegisterService) : Runnable {
        override fun run() {
            // The SDK is initialized before the cloud push service is fetched and registered.
            PushServiceFactory.init(context)
            val pushService = PushServiceFactory.getCloudPushService()
            pushService.setLogLevel(2)
            pushService.register(
                context,
                object : CommonCallback {
                    override fun onSuccess(response: String) {
                        // The device ID is read from the service after registration succeeds and
                        // is uploaded as the token.
                        val deviceId = pushService.deviceId
                        // 上报token
                        registerService.startChangeToken(deviceId, 7)
                        LogUtil.e("aliPush", "init cloudChannel success----id is $deviceId")
                    }

                    override fun onFailed(errorCode: String, errorMessage: String) {
                        LogUtil.e("aliPush", "init cloudChannel failed -- errorCode:$errorCode -- errorMessage:$errorMessage")
                        // On failure the service stops without uploading anything.
                        registerService.stopSelf()
                    }
                })
            // The vendor registrations below run right after the register call and are not gated
            // on its callback's outcome.
            HuaWeiRegister.register(registerService.application)
            /**厂商通道注册*/
            //小米平台
            MiPushRegister.register(context, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY")
            //vivo平台
            VivoRegister.register(context)
            //oppo平台
            OppoRegister.register(context, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET")
        }
    }
}
