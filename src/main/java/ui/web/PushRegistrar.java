/*
 * A single shared instance sets up the push SDK and its channels. initSdk hands PushServiceFactory
 * the application context. initMainProcess, setup and registerMainProcess call initSdk first, so
 * the SDK is initialised before getCloudPushService is used. registerMainProcess registers the
 * cloud channel and only logs whether it worked. register signs up the Huawei and Vivo vendor
 * channels. startService and initPush start the two register services by class name.
 */
package ui.web;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.VivoRegister;
import com.dubmic.basic.log.Log;

/** Push registration: the cloud channel in the main process, the vendor channels, and the register services. */
public class PushRegistrar {
    private static final PushRegistrar INSTANCE = new PushRegistrar();

    public static PushRegistrar getInstance() {
        return INSTANCE;
    }

    public void initSdk(Context context) {
        // The application context is passed so the SDK does not hold on to an activity.
        PushServiceFactory.init(context.getApplicationContext());
    }

    public void initMainProcess(Context context) {
        initSdk(context);
    }

    public void setup(Context context) {
        initSdk(context);
        PushServiceFactory.getCloudPushService().setLogLevel(2);
    }

    public void registerMainProcess(Context context) {
        initSdk(context);
        // Registration is asynchronous; success or failure shows up only in the log, and nothing
        // is retried.
        PushServiceFactory.getCloudPushService().register(context.getApplicationContext(), new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.i("PushRegistrar", "cloud channel registered " + response);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.e("PushRegistrar", "cloud channel failed " + errorCode + " " + errorMessage);
            }
        });
    }

    public void register(Context context) {
        // HuaWeiRegister takes an Application, so the application context is cast to one.
        HuaWeiRegister.register((Application) context.getApplicationContext());
        VivoRegister.register(context.getApplicationContext());
    }

    public void startService(Context context) {
        start(context, "com.zendemex.doctor.push.AliPushChannelRegisterService");
    }

    public void initPush(Context context) {
        start(context, "com.zendemex.doctor.push.AliPushRegisterService");
    }

    /**
     * The service is named by class only, so it must be declared in this app's manifest under that
     * name.
     */
    private void start(Context context, String service) {
        try {
            context.startService(new Intent().setClassName(context, service));
        } catch (RuntimeException e) {
            Log.e("PushRegistrar", service + " not started", e);
        }
    }
}
