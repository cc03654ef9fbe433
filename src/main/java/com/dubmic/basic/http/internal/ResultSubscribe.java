/*
 * Main-thread consumer used by HttpTool.start that turns a Result into Response callbacks; a
 * missing result or bean counts as code -1.
 */
package com.dubmic.basic.http.internal;

import com.dubmic.basic.bean.ResponseBean;
import com.dubmic.basic.http.Response;
import com.dubmic.basic.http.Result;

import io.reactivex.rxjava3.functions.Consumer;

/** Hands a request's result to a Response: onWillComplete(code), then onSuccess(data) if the result is 1, else onFailure(code, msg). */
public class ResultSubscribe<T> implements Consumer<Result<ResponseBean<T>>> {
    private final Response<T> response;

    public ResultSubscribe(Response<T> response) {
        this.response = response;
    }

    @Override
    public void accept(Result<ResponseBean<T>> result) {
        ResponseBean<T> bean = result == null ? null : result.data();
        int code = bean == null ? -1 : bean.getResult();
        // Called before either outcome, on success and failure alike.
        response.onWillComplete(code);
        if (code == 1) {
            // data may still be null on success.
            response.onSuccess(bean.getData());
        } else {
            String msg = bean == null ? null : bean.getMsg();
            // A null message is passed as "", so onFailure never receives null.
            response.onFailure(code, msg == null ? "" : msg);
        }
    }
}
