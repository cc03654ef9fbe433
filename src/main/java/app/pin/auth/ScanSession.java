/*
 * Asks the user for a PIN through the PIN dialog and returns both the plain and the RSA-encrypted
 * PIN without contacting the server. startScan stores a ScanHandler and weak references to the
 * dialog and listener in static fields. The handler answers through those static references, and
 * stopScan tears the session down and reports success. A new startScan overwrites the fields, so
 * one session is tracked at a time.
 */
package app.pin.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import app.pin.dialog.PinInputDialog;

import cn.org.bjca.sdk.core.bean.ResultBean;
import cn.org.bjca.sdk.core.inner.bean.DataBean;
import cn.org.bjca.sdk.core.inner.bean.NetBean;
import cn.org.bjca.sdk.core.inner.values.ErrorHint;
import cn.org.bjca.sdk.core.kit.YWXListener;

import java.lang.ref.WeakReference;

public final class ScanSession {
    private static ScanHandler scanHandler;
    private static WeakReference<PinInputDialog> scanRef;
    private static WeakReference<YWXListener> listenerRef;
    
    public static void startScan(Activity activity, YWXListener listener) {
        scanHandler = new ScanHandler(listener);
        PinInputDialog dialog = new PinInputDialog(activity, scanHandler);
        scanRef = new WeakReference<>(dialog);
        listenerRef = new WeakReference<>(listener);
        dialog.showDialog();
    }
    
    /**
     * Must follow startScan, because the weak references it dereferences are created only there.
     * Queued handler messages are dropped first, so none of them reaches the listener after
     * success is reported.
     */
    public static void stopScan(YWXListener listener) {
        if (scanHandler != null) {
            scanHandler.removeCallbacksAndMessages(null);
            scanHandler = null;
        }
        if (listenerRef.get() != null) {
            listenerRef.clear();
        }
        if (scanRef.get() != null) {
            scanRef.get().dismiss();
            scanRef.clear();
        }
        listener.callback(new ResultBean("0", ErrorHint.SUCCESS).toJson());
    }
    
    public static class ScanHandler extends Handler {
        private WeakReference<YWXListener> listenerRef;
        
        public ScanHandler(YWXListener listener) {
            listenerRef = new WeakReference<>(listener);
        }
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 8101:
                    // The result carries the PIN as typed and as encrypted by PinFlow.encryptPin;
                    // the encrypted field is null if encryption fails.
                    String pin = (String) msg.obj;
                    ResultBean resultBean = new ResultBean("0", ErrorHint.SUCCESS);
                    DataBean dataBean = new DataBean();
                    dataBean.setPin(pin);
                    dataBean.setPinForNet(PinFlow.encryptPin(pin));
                    resultBean.setData(dataBean);
                    // Reads the session's static listener reference, not this handler's own field,
                    // so a listener that was collected or cleared by stopScan gets nothing.
                    if (ScanSession.listenerRef.get() != null) {
                        ScanSession.listenerRef.get().callback(resultBean.toJson());
                    }
                    break;
                case 8102:
                    if (ScanSession.listenerRef.get() != null) {
                        ScanSession.listenerRef.get().callback(new ResultBean("3000", ErrorHint.USER_CANCEL).toJson());
                    }
                    break;
                case 8109:
                    NetBean netBean = (NetBean) msg.obj;
                    if (ScanSession.listenerRef.get() != null) {
                        ScanSession.listenerRef.get().callback(netBean.toJson());
                    }
                    break;
                default:
                    break;
            }
            // Clearing the dialog reference after any message means a later stopScan finds no
            // dialog to dismiss.
            scanRef.clear();
        }
    }
}
