package com.app.main.api;

import com.dubmic.basic.http.internal.InternalTask;
import com.zendemex.doctor.bean.WxTransBean;

/** Trades a WX authorisation code for the WX account's data. */
public class WxTransRequest extends InternalTask<WxTransBean> {

    public void setParams(String code, String type) {
        addParams("code", code);
        addParams("type", type);
    }

    @Override
    public String getPath() {
        return "/user/login/wxTrans";
    }
}
