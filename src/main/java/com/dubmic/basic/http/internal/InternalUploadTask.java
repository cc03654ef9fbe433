package com.dubmic.basic.http.internal;

import com.dubmic.basic.http.oss.OssBean;

import java.io.File;
import java.io.Reader;

/** Asks the server where and how to upload a file for a business id; the OssBean it gets carries the file (see InternalUploadActuator). */
public class InternalUploadTask extends InternalTask<OssBean> {
    private final File file;

    public InternalUploadTask(String businessId, File file) {
        this.file = file;
        addParams("businessId", businessId);
        addParams("fileName", file.getName());
    }

    @Override
    public String getPath() {
        return "/upload/getUploadConfig";
    }

    @Override
    public void onRequestResult(Reader reader) throws Exception {
        super.onRequestResult(reader);
        if (responseBean != null && responseBean.getData() instanceof OssBean) ((OssBean) responseBean.getData()).setFile(file);
    }
}
