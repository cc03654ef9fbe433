/*
 * Receives WeChat payment results: onCreate passes the launching intent to an IWXAPI for the
 * configured app id, and the SDK calls onResp with the outcome. Only pay responses are handled;
 * they show a toast for any outcome other than success and then finish the activity.
 */
package com.zendemex.doctor.wxapi;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.dubmic.basic.log.Log;
import com.dubmic.basic.view.UIToast;
import com.dubmic.module.share.Constants;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {


    public IWXAPI api;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (api == null) {
            api = WXAPIFactory.createWXAPI(this, Constants.WE_CHAT_APP_ID);
            api.registerApp(Constants.WE_CHAT_APP_ID);
            api.handleIntent(getIntent(), this);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    // 0成功，-2用户取消
    @Override
    public void onResp(BaseResp resp) {
        Log.d("coyc", "onPayFinish, errCode = " + resp.errCode);
        if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
            // 0 finishes silently, -2 shows the cancel toast, and any other code is appended to
            // the failure text, so -1 gives 支付失败-1.
            switch (resp.errCode){
                case 0:
                    break;
                case -2:
                    UIToast.show(this, "用户取消");
                    break;
                default:
                    UIToast.show(this, "支付失败" + resp.errCode);
                    break;
            }
            finish();
        }
    }
}
