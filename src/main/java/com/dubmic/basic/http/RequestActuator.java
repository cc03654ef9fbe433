package com.dubmic.basic.http;

import com.dubmic.basic.bean.ResponseBean;
import com.dubmic.basic.http.internal.InternalTask;
import com.dubmic.basic.log.Log;

import io.reactivex.rxjava3.functions.Function;

/** Runs a task on the calling thread; a failed call becomes a ResponseBean with its error code (-1 when no answer came). */
public class RequestActuator<T> implements Function<InternalTask<T>, Result<ResponseBean<T>>> {
    private final OnProgressListener listener;

    public RequestActuator() {
        this(null);
    }

    public RequestActuator(OnProgressListener listener) {
        this.listener = listener;
    }

    @Override
    public Result<ResponseBean<T>> apply(InternalTask<T> task) {
        ResponseBean<T> bean;
        try {
            bean = task.execute(listener);
        } catch (Exception e) {
            Log.e("HttpTool", "request failed: " + task.getPath(), e);
            bean = new ResponseBean<>(-1, "网络连接异常");
        }
        if (bean.getResult() != 1 && listener != null) listener.onFailure(bean.getMsg());
        return new Result<>(bean);
    }
}
