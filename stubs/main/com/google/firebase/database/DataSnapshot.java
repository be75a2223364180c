/*
 * Stand-in for a Realtime Database snapshot (see FirebaseDatabase): a key and the value under it.
 */
package com.google.firebase.database;

import java.util.Map;

public class DataSnapshot {
    private final String mKey;
    private final Object mValue;

    DataSnapshot(String key, Object value) {
        mKey = key;
        mValue = value;
    }

    public boolean exists() {
        return mValue != null;
    }

    public boolean hasChild(String key) {
        return mValue instanceof Map && ((Map<?, ?>) mValue).containsKey(key);
    }

    public DataSnapshot child(String key) {
        return new DataSnapshot(key, hasChild(key) ? ((Map<?, ?>) mValue).get(key) : null);
    }

    public String getKey() {
        return mKey;
    }

    public Object getValue() {
        return mValue;
    }

    /** Stored numbers convert to Integer; any other value must already be of the type asked. */
    public <T> T getValue(Class<T> type) {
        if (type == Integer.class && mValue instanceof Number) {
            return type.cast(((Number) mValue).intValue());
        }
        return type.cast(mValue);
    }
}
