package com.zendemex.common.task;

import com.dubmic.basic.http.internal.InternalTask;

/** Sends the push device token (params deviceToken, tokenType) for the logged-in account. */
public class ChangeTokenTask extends InternalTask<Object> {
    @Override
    public String getPath() {
        return "/user/device/changeToken";
    }
}
