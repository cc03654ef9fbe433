package com.zendemex.doctor.api;

import com.dubmic.basic.http.internal.InternalTask;

/** Sends collected log items (param "info", JSON) to the log report path. */
public class LogUploadTask extends InternalTask<Object> {
    @Override
    public String getPath() {
        return "/app/report/log/send";
    }
}
