package com.zendemex.base.livedata;

import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Map;

/**
 * LiveData channels keyed by screen name: a screen observes its own channel, others post to it.
 */
public class ActivityStack {
    private static final ActivityStack INSTANCE = new ActivityStack();
    private final Map<String, MutableLiveData<Object>> channels = new HashMap<>();

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> MutableLiveData<T> with(String key, Class<T> type) {
        MutableLiveData<Object> data = channels.get(key);
        if (data == null) {
            data = new MutableLiveData<>();
            channels.put(key, data);
        }
        return (MutableLiveData<T>) data;
    }

    public synchronized void remove(String key) {
        channels.remove(key);
    }
}
