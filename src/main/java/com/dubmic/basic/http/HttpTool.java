/*
 * Runs InternalTask instances through RxJava. just() builds an Observable that executes the task
 * on a background scheduler via RequestActuator; for upload tasks it then chains
 * InternalUploadActuator to post the file. start() subscribes to that stream, moves delivery to
 * the main thread and feeds ResultSubscribe, which calls the Response. All requests share one
 * lazily built OkHttpClient, including downloads and file uploads.
 */
package com.dubmic.basic.http;

import com.dubmic.basic.bean.ResponseBean;
import com.dubmic.basic.http.internal.InternalTask;
import com.dubmic.basic.http.internal.InternalUploadActuator;
import com.dubmic.basic.http.internal.InternalUploadTask;
import com.dubmic.basic.http.internal.ResultSubscribe;
import com.dubmic.basic.log.Log;

import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.OkHttpClient;

/** Runs tasks off the main thread: start() hands the outcome to a Response on the main thread; just() gives the stream of it (uploads include the file upload). */
public class HttpTool {
    private static OkHttpClient client;

    /**
     * Synchronized lazy build, so every caller shares one client and its connection pool; timeouts
     * are 15 s to connect and 30 s for reads and writes.
     */
    public static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    @SuppressWarnings("unchecked")
    public static <T> Disposable start(InternalTask<?> task, Response<T> response) {
        // RequestActuator already turns request failures into failed results, so this error
        // handler mainly logs exceptions thrown by the Response callbacks.
        return just(null, (InternalTask<T>) task, null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResultSubscribe<>(response), e -> Log.e("HttpTool", "response callback failed", e));
    }

    public static <T> Observable<Result<ResponseBean<T>>> just(Scheduler scheduler, InternalTask<T> task) {
        return just(scheduler, task, null);
    }

    @SuppressWarnings("unchecked")
    public static <T> Observable<Result<ResponseBean<T>>> just(Scheduler scheduler, InternalTask<T> task, OnProgressListener listener) {
        // subscribeOn moves the whole chain, task.execute included, onto the given scheduler, or
        // onto Schedulers.io() when it is null.
        Observable<Result<ResponseBean<T>>> observable = Observable.just(task)
                .subscribeOn(scheduler == null ? Schedulers.io() : scheduler)
                .map(new RequestActuator<>(listener));
        // Added only for InternalUploadTask; for such tasks the stream emits after both the config
        // request and the file post have finished.
        if (task instanceof InternalUploadTask) {
            InternalUploadActuator upload = new InternalUploadActuator(listener);
            // The casts go through raw types because only the instanceof check shows that T is
            // OssBean here.
            observable = observable.map(result -> (Result<ResponseBean<T>>) (Result<?>) upload.apply((Result) result));
        }
        return observable;
    }
}
