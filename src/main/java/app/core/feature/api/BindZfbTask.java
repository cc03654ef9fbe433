package app.core.feature.api;

import com.zendemex.base.network.FormTask;

/**
 * Binds an Alipay account for payouts: realName, bankNo (the account), mobile and its smsCode.
 */
public class BindZfbTask extends FormTask<Object> {

    @Override
    public String getPath() {
        return "/pay/bank/bindBank";
    }
}
