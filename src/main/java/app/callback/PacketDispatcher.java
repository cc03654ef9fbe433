/*
 * Routes server reply packets to listeners kept in a SparseArray of lists keyed by an integer
 * code. register, unregister and unregisterAll edit those lists. dispatch looks up the list for a
 * code and hands each listener the code and reply through a DispatchTask, with delivery on the
 * Android main thread. A code with no list is ignored by both dispatch and unregister.
 */
package app.callback;

import android.annotation.SuppressLint;
import android.util.SparseArray;

import com.dubmic.basic.log.Log;
import com.google.gson.JsonElement;
import com.zendemex.doctor.im.PacketResponseBean;

import app.consult.prefs.LogUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 响应监听注册、反注册、分发
 */
public class PacketDispatcher {

    /**
     * 注册监听的集合
     */
    public SparseArray<List<PacketListener>> listeners = new SparseArray<>();

    /**
     * 发送其中的包给注册监听对象
     */
    @SuppressLint("CheckResult")
    public void dispatch(int code, PacketResponseBean<JsonElement> reply) {

        List<PacketListener> listenerList = listeners.get(code);

        if (listenerList == null) {
            return;
        }

        // fromIterable walks the registered list and observeOn moves each onPacket call to the
        // main thread, so listeners run there whatever thread called dispatch. If a listener
        // throws, delivery for this call stops and the error is only printed.
        Observable.fromIterable(listenerList)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DispatchTask(code, reply), Throwable::printStackTrace);
    }

    /**
     * 移除监听对象
     */
    public void unregister(int code, PacketListener listener) {

        List<PacketListener> listenerList = listeners.get(code);

        if (listenerList == null) {
            return;
        }

        listenerList.remove(listener);
    }

    /**
     * Keeps at most one listener per code: the list is cleared before the add, so a second
     * register for the same code replaces the first listener. An unseen code gets a fresh list.
     */
    public void register(int code, PacketListener listener) {
        Log.d("register",listeners.toString());
        List<PacketListener> listenerList = listeners.get(code);

        if (listenerList == null) {
            listenerList = new ArrayList<>();
            listeners.append(code, listenerList);
        }
        listenerList.clear();
        listenerList.add(listener);
    }


    public void logListeners(int code){
        List<PacketListener> listenList = listeners.get(code);
        for (PacketListener listener:listenList){
            LogUtil.e("somao--","   listener   "+listener.toString());
        }
    }

    /**
     * 从所有code中注销该监听对象
     */
    public void unregisterAll(PacketListener listener) {

        // Removes the listener from every code's list. The count is read once, which holds because
        // only the lists change, never the SparseArray itself.
        for (int i = 0, count = listeners.size(); i < count; i++) {

            List<PacketListener> listenerList = listeners.valueAt(i);

            if (listenerList == null) {
                return;
            }

            listenerList.remove(listener);
        }
    }

    /**
     * Consumer carrying one code and reply, passing both to each listener it receives.
     */
    public static class DispatchTask implements Consumer<PacketListener> {

        public int code;
        public PacketResponseBean<JsonElement> reply;


        public DispatchTask(int code, PacketResponseBean<JsonElement> reply) {
            this.code = code;
            this.reply = reply;
        }

        @Override
        public void accept(PacketListener packetListener) {
            packetListener.onPacket(this.code, this.reply);
        }
    }
}
