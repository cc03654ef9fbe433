/*
 * Decodes scanned QR text and routes the result to the action its scene names. decodeQrAndDispatch
 * shows a loading dialog while QrDecodeUtil decodes asynchronously and closes it in both outcomes.
 * On success it passes the bean to dispatchScene; a decode failure reaches the listener as the
 * NetBean JSON. dispatchScene picks authorization, server-checked signing, direct signing or
 * system-tag signing. Each branch either answers the listener or passes it on to the chosen
 * action.
 */
package app.pin.auth;

import android.app.Activity;
import android.text.TextUtils;

import com.zendemex.base.dao.CurrentData;

import cn.org.bjca.sdk.core.bean.ResultBean;
import cn.org.bjca.sdk.core.inner.bean.NetBean;
import cn.org.bjca.sdk.core.inner.model.LogModel;
import cn.org.bjca.sdk.core.inner.values.ErrorHint;
import cn.org.bjca.sdk.core.kit.YWXListener;
import cn.org.bjca.sdk.core.utils.DialogUtils;
import cn.org.bjca.sdk.core.utils.LogUpload;
import cn.org.bjca.sdk.core.v3.bean.QrContentBean;
import cn.org.bjca.sdk.core.v3.util.QrDecodeUtil;

import java.util.ArrayList;
import java.util.List;

public final class QrScanDispatcher {
    
    public static void decodeQrAndDispatch(Activity activity, String inputText, 
                                          String qrText, YWXListener listener) {
        // The loading dialog is opened on the given activity and closed in both decode callbacks.
        DialogUtils.showLoading(activity);
        LogUpload.uploadForJXET("扫描二维码::环境检测完成4");
        QrDecodeUtil.a(qrText, new QrDecodeUtil.IQrDecode() {
            @Override
            public void success(QrContentBean qrContentBean) {
                DialogUtils.closeLoading();
                LogUpload.uploadForJXET("扫描二维码::识别二维码成功8");
                dispatch(activity, inputText, qrContentBean, listener);
            }

            @Override
            public void fail(NetBean netBean) {
                DialogUtils.closeLoading();
                LogUpload.uploadForJXET("扫描二维码::识别二维码失败");
                listener.callback(netBean.toJson());
                DialogUtils.closeLoading();
            }
        });
    }
    
    /**
     * Forwards unchanged to dispatchScene; a caller holding an already decoded bean can call
     * dispatchScene directly.
     */
    private static void dispatch(Activity activity, String inputText, 
                                QrContentBean qrContentBean, YWXListener listener) {
        dispatchScene(activity, inputText, qrContentBean, listener);
    }
    
    public static void dispatchScene(Activity activity, String inputText, 
                                     QrContentBean qrContentBean, YWXListener listener) {
        LogUpload.uploadForJXET("扫描二维码::二维码使用场景9：" + qrContentBean.getScene());
        // Scene strings must match exactly, including case; anything else falls to default, which
        // logs the scene and returns 2002.
        switch (qrContentBean.getScene()) {
            case "OAUTH":
                String requestId = qrContentBean.getRequestId();
                QrActions.authorize(activity,
                        inputText, qrContentBean.getSignProcessId(),
                        requestId, listener);
                break;
            // Unlike PC_QRCODE, the unique id is first checked with the server by QrAuthApi before
            // signing.
            case "AUTH_SIGN":
                QrAuthApi.checkAndSign(activity, inputText,
                        qrContentBean.getClientId(),
                        qrContentBean.getUniqueId(),
                        qrContentBean.getTimestamp(),
                        listener);
                break;
            case "PC_QRCODE":
                // A QR code bound to another user is rejected; one without a user is accepted.
                if (!TextUtils.isEmpty(qrContentBean.getUserId()) &&
                    !TextUtils.equals(qrContentBean.getUserId(), CurrentData.user().getDisplayId())) {
                    listener.callback(new NetBean("1015", ErrorHint.USER_DIFFERENT).toJson());
                    return;
                }

                // Signs this one id directly, with no server check of the id.
                String uniqueId = qrContentBean.getUniqueId();
                List<String> uniqueIds = new ArrayList<>();
                uniqueIds.add(uniqueId);
                QrActions.signByUniqueIds(activity, inputText,
                        qrContentBean.getClientId(),
                        uniqueIds, listener);
                break;
            case "SELF_SIGN":
                // Stricter than PC_QRCODE: TextUtils.equals treats an empty or missing userId as
                // different from a non-empty display id, so such a code is rejected with 1015.
                if (TextUtils.equals(qrContentBean.getUserId(), CurrentData.user().getDisplayId())) {
                    QrActions.signWithSysTag(activity, inputText,
                            qrContentBean.getClientId(),
                            qrContentBean.getSysTag(),
                            listener);
                } else {
                    listener.callback(new NetBean("1015", ErrorHint.USER_DIFFERENT).toJson());
                }
                break;
            default:
                ResultBean fail = new ResultBean("2002", ErrorHint.QRCODE_FORMAT);
                // The failing scene is logged alongside the status and message before the listener
                // is told.
                LogModel.b().a(fail.getStatus(), fail.getMessage(),
                        "qrContentBean Scene = " + qrContentBean.getScene());
                listener.callback(fail.toJson());
                break;
        }
    }
}
