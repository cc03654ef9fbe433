/*
 * Sends the logout and WxTransRequest calls and hands their outcomes to the UI through LiveData.
 * Each public request method replaces resultLiveData with a new instance, starts the call through
 * a private helper, and returns that instance. The helpers capture the instance so their callbacks
 * write only to it. Every started request goes into one CompositeDisposable, which onCleared
 * empties.
 */
package com.zendemex.doctor.task;

import androidx.lifecycle.MutableLiveData;

import com.dubmic.basic.bean.ResponseBean;
import com.dubmic.basic.http.HttpTool;
import com.dubmic.basic.http.Response;
import com.dubmic.basic.http.internal.InternalTask;
import com.google.gson.reflect.TypeToken;
import com.zendemex.doctor.bean.TaskObserverBean;
import com.zendemex.doctor.bean.WxTransBean;
import com.zendemex.doctor.framework.vm.IViewModel;

import com.zendemex.base.network.ApiTask;
import com.app.main.api.WxTransRequest;
import api.profile.LogoutRequest;
import app.callback.SocketManager;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

/**
 * 登录模块
 */
public class LoginViewModel extends IViewModel {

    /**
     * Holds every request started here so they can all be cancelled together when the ViewModel is
     * cleared.
     */
    public CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Points at the LiveData of the most recent logout or loadWxTrans call, so callers should
     * observe the instance they were returned rather than this field.
     */
    public MutableLiveData<TaskObserverBean> resultLiveData;

    @Override
    protected void onCleared() {
        super.onCleared();
        // Cancels any request still running so its callbacks no longer post to LiveData nobody
        // observes.
        disposables.clear();
    }

    /**
     * Ends the session on the server. Posts 1 with the result on success and 2 with message and
     * code on failure. Each call makes a new LiveData and sends the status report with 3.
     */
    public MutableLiveData<TaskObserverBean> logout() {
        // Callbacks write to the LiveData captured when the request starts, so each call
        // receives only the results of its own request.
        resultLiveData = new MutableLiveData<>();
        requestLogout();
        reportStatus(3);
        return resultLiveData;
    }

    /**
     * Exchanges the given code through WxTransRequest; the returned LiveData gets 1 with the
     * WxTransBean or 2 with message and code, and also 0 with false from the completion callback.
     */
    public MutableLiveData<TaskObserverBean> loadWxTrans(String code) {
        resultLiveData = new MutableLiveData<>();
        requestWxTrans(code);
        return resultLiveData;
    }

    public void reportStatus(int status) {
        // Reports the status to /user/device/report as its decimal string, for example 3 becomes
        // "3"; success is ignored and no failure handler is given.
        InternalTask task = new ApiTask<>("/user/device/report", new TypeToken<ResponseBean<Object>>() {
        }.getType());
        task.addParams("status", status + "");
        disposables.add(HttpTool.start(task, new Response<Object>() {
            @Override
            public void onSuccess(Object response) {

            }
        }));
    }

    private void requestLogout() {
        LogoutRequest request = new LogoutRequest();
        final MutableLiveData<TaskObserverBean> liveData = resultLiveData;
        disposables.add(HttpTool.start(request, new Response<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                // The socket is disconnected before observers receive the success value.
                SocketManager.getInstance().disconnect();
                liveData.setValue(new TaskObserverBean<>(1, data));
            }

            @Override
            public void onFailure(int code, String message) {
                liveData.setValue(new TaskObserverBean<>(2, message, code));
            }
        }));
    }

    private void requestWxTrans(String code) {
        WxTransRequest request = new WxTransRequest();
        // Sends the code together with the fixed string "1" as the second request parameter.
        request.setParams(code, "1");
        final MutableLiveData<TaskObserverBean> liveData = resultLiveData;
        disposables.add(HttpTool.start(request, new Response<WxTransBean>() {
            @Override
            public void onSuccess(WxTransBean data) {
                liveData.setValue(new TaskObserverBean<>(1, data));
            }

            @Override
            public void onFailure(int code, String message) {
                liveData.setValue(new TaskObserverBean<>(2, message, code));
            }

            @Override
            public void onWillComplete(int code) {
                // Posts 0 with false from onWillComplete, separately from the 1 and 2 outcome
                // values.
                liveData.setValue(new TaskObserverBean<>(0, false));
            }
        }));
    }
}
