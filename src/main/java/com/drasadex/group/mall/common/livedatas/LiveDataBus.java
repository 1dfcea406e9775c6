/*
 * Shares MutableLiveData values between parts of the app by string key. The first with(key) makes
 * the value and later calls return the same object, so a poster and its observers only need to
 * agree on the key.
 */
package com.drasadex.group.mall.common.livedatas;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Map;

/**
 * A process-wide bus: one live value per key.
 */
public class LiveDataBus {
    private static final LiveDataBus INSTANCE = new LiveDataBus();
    private final Map<String, MutableLiveData<Object>> bus = new HashMap<>();

    public static LiveDataBus get() {
        return INSTANCE;
    }

    /**
     * Synchronized, so two threads asking for a new key get the same object.
     */
    public synchronized MutableLiveData<Object> with(String key) {
        MutableLiveData<Object> data = bus.get(key);
        if (data == null) {
            data = new MutableLiveData<>();
            bus.put(key, data);
        }
        return data;
    }

    @SuppressWarnings("unchecked")
    public <T> LiveData<T> with(String key, Class<T> type) {
        // The cast is unchecked: a value of another type only fails where an observer uses it.
        return (LiveData<T>) with(key);
    }
}
