/*
 * A generic pair with a fixed key and a value that can be replaced.
 */
package com.drasadex.group.mall.section.chat.model;

/**
 * A key with a value, e.g. a username with its pick state.
 */
public class KV<K, V> {
    private final K key;
    /**
     * Not final, so callers can flip the state in place through setValue.
     */
    private V value;

    public KV(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public V getValue() {
        return value;
    }

    public void setValue(V value) {
        this.value = value;
    }
}
