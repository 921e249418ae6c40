package com.prilalio.android.utils;

import java.util.HashMap;

/**
 * A HashMap whose get returns a fixed default value for keys it does not hold.
 */
public class DefaultedMap<K, V> extends HashMap<K, V> {
    private final V defaultValue;

    public DefaultedMap(V defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public V get(Object key) {
        // A key stored with a null value returns null, not the default; only absent keys get the
        // default.
        return containsKey(key) ? super.get(key) : defaultValue;
    }
}
