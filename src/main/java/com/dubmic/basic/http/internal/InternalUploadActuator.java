/*
 * Second step of an upload. Given the config request's result, it posts the OssBean's file with
 * the granted fields to the granted host through OssFileRequest. On success it returns the
 * original result, so the caller gets the OssBean with its linkUrl. A failed post replaces the
 * result with a failed one and calls the listener's onFailure.
 */
package com.dubmic.basic.http.internal;

import com.dubmic.basic.bean.ResponseBean;
import com.dubmic.basic.http.NameValuePair;
import com.dubmic.basic.http.OnProgressListener;
import com.dubmic.basic.http.Result;
import com.dubmic.basic.http.oss.OssBean;
import com.dubmic.basic.http.oss.OssFileRequest;
import com.dubmic.basic.log.Log;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.functions.Function;

/** Uploads the file of a granted upload to the address and fields the server handed out; a failed upload becomes a failed result. */
public class InternalUploadActuator implements Function<Result<ResponseBean<OssBean>>, Result<ResponseBean<OssBean>>> {
    private final OnProgressListener listener;

    public InternalUploadActuator(OnProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public Result<ResponseBean<OssBean>> apply(Result<ResponseBean<OssBean>> result) {
        ResponseBean<OssBean> bean = result.data();
        // A failed config result passes through untouched, since RequestActuator has already
        // reported it to the listener; a success with no data also passes through.
        if (bean == null || bean.getResult() != 1 || bean.getData() == null) return result;
        OssBean oss = bean.getData();
        List<NameValuePair> fields = new ArrayList<>();
        fields.add(new NameValuePair("OSSAccessKeyId", oss.getAccessId()));
        fields.add(new NameValuePair("policy", oss.getPolicy()));
        fields.add(new NameValuePair("signature", oss.getSignature()));
        fields.add(new NameValuePair("key", oss.getKey()));
        fields.add(new NameValuePair("callback", oss.getCallback()));
        fields.add(new NameValuePair("success_action_status", "200"));
        ResponseBean<OssBean> failure;
        // try-with-resources closes the response; its body is never read.
        try (okhttp3.Response response = new OssFileRequest().doPost(oss.getHost(), fields, oss.getFile(), listener)) {
            if (response.isSuccessful()) {
                if (listener != null) listener.onFinish();
                return result;
            }
            // A non-2xx reply from the upload host gives its HTTP code as the result, for example
            // 403.
            failure = new ResponseBean<>(response.code(), "上传失败(" + response.code() + ")");
        } catch (Exception e) {
            Log.e("HttpTool", "upload failed", e);
            // Any exception thrown while posting, such as an I/O error, becomes result -1.
            failure = new ResponseBean<>(-1, "上传失败");
        }
        if (listener != null) listener.onFailure(failure.getMsg());
        return new Result<>(failure);
    }
}
