package base.common.core.task;

import com.dubmic.basic.http.internal.InternalTask;

/** Reports this device's push token (params deviceToken, tokenType) after the push channel registers; the answer is true when stored. */
public class UploadDeviceTokenTask extends InternalTask<Boolean> {
    @Override
    public String getPath() {
        return "/user/device/uploadToken";
    }
}
