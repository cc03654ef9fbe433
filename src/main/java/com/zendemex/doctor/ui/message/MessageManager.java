package com.zendemex.doctor.ui.message;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import app.session.channel.EventChannel;
import com.app.main.api.MessageCountRequest;
import com.app.main.helper.DesktopBadgeHelper;
import com.dubmic.basic.bean.ResponseBean;
import com.dubmic.basic.gson.GsonUtil;
import com.dubmic.basic.http.HttpTool;
import com.dubmic.basic.http.Result;
import com.dubmic.basic.http.internal.InternalTask;
import com.dubmic.basic.log.Log;
import com.dubmic.basic.utils.ThreadOffice;
import com.zendemex.base.bean.ChildBean;
import com.zendemex.base.dao.CurrentData;
import com.zendemex.doctor.bean.MessageValueBean;
import com.zendemex.doctor.bean.event.SwitchChildEventBean;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * Process-wide holder of badge channels. ON_START fetches counts, ON_STOP runs disposables.clear(),
 * and ON_DESTROY clears every channel.
 */
public class MessageManager implements LifecycleObserver {

    public static MessageManager instance;
    public Context context;
    public CompositeDisposable disposables = new CompositeDisposable();

    public EventChannel digBadge = new EventChannel();
    public EventChannel commentBadge = new EventChannel();
    //家庭消息
    public EventChannel familyApplyBadge = new EventChannel();
    public EventChannel applyBadge = new EventChannel();
    public EventChannel dynamicBadge = new EventChannel();
    public EventChannel desktopBadge = new EventChannel();
    public EventChannel personBadge = new EventChannel();
    public EventChannel groupBadge = new EventChannel();

    public Map<String, Integer> applyCounts = new HashMap<>();
    public Map<String, Double> extraValues = new HashMap<>();

    public Map<String, Integer> getApplyCounts() {
        return applyCounts;
    }

    public MessageManager() {
        // The dig and comment channels are registered as children of groupBadge.
        groupBadge.addChannel(digBadge);
        groupBadge.addChannel(commentBadge);
    }

    public static MessageManager getInstance() {
        if (instance == null) {
            synchronized (MessageManager.class) {
                if (instance == null) {
                    instance = new MessageManager();
                }
            }
        }
        return instance;
    }

    public EventChannel getGroupBadge() {
        return groupBadge;
    }

    public EventChannel getFamilyApplyBadge() {
        return familyApplyBadge;
    }

    public EventChannel getApplyBadge() {
        return applyBadge;
    }

    public EventChannel getDynamicBadge() {
        return dynamicBadge;
    }

    public EventChannel getDesktopBadge() {
        return desktopBadge;
    }

    public Map<String, Double> getExtraValues() {
        return extraValues;
    }

    public EventChannel getPersonBadge() {
        return personBadge;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onDestroy() {
        digBadge.clear();
        commentBadge.clear();
        familyApplyBadge.clear();
        applyBadge.clear();
        dynamicBadge.clear();
        desktopBadge.clear();
        personBadge.clear();
        groupBadge.clear();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onStart() {
        fetchMessageValues();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onStop() {
        disposables.clear();
    }

    private void fetchMessageValues() {

        InternalTask<MessageValueBean> task = new MessageCountRequest();
        Map<String, String> map = new HashMap<>();
        // childId is added only when a current child exists. The map is sent as one JSON "params"
        // value, e.g. {} when there is no child.
        ChildBean childBean = CurrentData.getInstance().getCurrentChild();
        if (childBean != null) {
            map.put("childId", childBean.getId());
        }
        task.addParams("params", GsonUtil.createGson().toJson(map));
        disposables.add(
                HttpTool.just(io.reactivex.rxjava3.schedulers.Schedulers.from(ThreadOffice.getInstance().lowLevel()), task)
                        .repeatWhen(result -> result
                                .take(5L)
                                .delay(10L, TimeUnit.SECONDS))
                        .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe((Consumer<Result<ResponseBean<MessageValueBean>>>) result -> {
                            // expireTime is a delay in milliseconds for the next fetch. Polling
                            // continues only while each response returns a positive value. It is
                            // read before the result check, so even an unsuccessful response can
                            // reschedule.
                            if (result.data().getExpireTime() > 0) {
                                scheduleFetch(result.data().getExpireTime());
                            }
                            // Only result 1 updates the badges. Any other result leaves them as
                            // they were.
                            if (result.data().getResult() != 1) {
                                return;
                            }
                            MessageValueBean messageValueBean = result.data().getData();
                            if (messageValueBean == null) {
                                return;
                            }
                            // Negative counts are clamped to 0, e.g. -3 shows as 0.
                            digBadge.setCount(Math.max(messageValueBean.getDigCount(), 0));
                            commentBadge.setCount(Math.max(messageValueBean.getCommentCount(), 0));

                            familyApplyBadge.setCount(Math.max(messageValueBean.getFamilyApplyCount(), 0));
                            if (messageValueBean.getApplyCount() != null) {
                                // applyBadge is a 1/0 flag, not a count: 1 whenever the map is
                                // present, even if it is empty.
                                applyCounts = messageValueBean.getApplyCount();
                                applyBadge.setCount(1);
                            } else {
                                applyCounts.clear();
                                applyBadge.setCount(0);
                            }

                            // A positive childChange posts SwitchChildEventBean(4).
                            if (messageValueBean.getChildChange() > 0)
                                EventBus.getDefault().post(new SwitchChildEventBean(4));

                            dynamicBadge.setCount(Math.max(messageValueBean.getDynamicChange(), 0));
                            // context must be set through setContext before the first fetch
                            // returns.
                            DesktopBadgeHelper.updateDesktopBadge(Math.max(messageValueBean.getDesktopChange(), 0), context);
                            personBadge.setCount(Math.max(messageValueBean.getPersonChange(), 0));
                        }, e -> {
                            // Errors are only logged, and no next fetch is scheduled after one.
                            Log.w("MessageManager", e);
                        })
        );

    }

    /**
     * delay is in milliseconds. Each call adds a separate timer, and each fetch it triggers may
     * schedule the next.
     */
    private void scheduleFetch(long delay) {
        disposables.add(
                Observable.timer(delay, TimeUnit.MILLISECONDS)
                        .observeOn(io.reactivex.rxjava3.schedulers.Schedulers.from(ThreadOffice.getInstance().lowLevel()))
                        .subscribe((Consumer<Long>) l -> {
                            fetchMessageValues();
                        })
        );
    }

}
