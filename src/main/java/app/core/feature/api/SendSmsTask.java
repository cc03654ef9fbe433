package app.core.feature.api;

import com.zendemex.base.network.FormTask;
import com.zendemex.doctor.bean.WxTransBean;

/**
 * Sends an SMS code to a mainland number for one business type (6: binding a payout account).
 */
public class SendSmsTask extends FormTask<WxTransBean> {

    public void setParams(String mobile, String businessType) {
        addParams("country", "86");
        addParams("mobile", mobile);
        addParams("businessType", businessType);
    }

    @Override
    public String getPath() {
        return "/user/secure/sendSms";
    }
}
