package com.zendemex.base.livedata;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;

/**
 * LiveData channels keyed by screen name: a screen observes its own channel, others post to it. An observer gets only
 * what is set after it joins, so a screen opened later gets no earlier call signal.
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
            data = new Channel();
            channels.put(key, data);
        }
        return (MutableLiveData<T>) data;
    }

    public synchronized void remove(String key) {
        channels.remove(key);
    }

    private static class Channel extends MutableLiveData<Object> {
        private int version;

        @Override
        public void setValue(Object value) {
            version++;
            super.setValue(value);
        }

        @Override
        public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super Object> observer) {
            int joined = version;
            super.observe(owner, value -> {
                if (version > joined) observer.onChanged(value);
            });
        }
    }
}
