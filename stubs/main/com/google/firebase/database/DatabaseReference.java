/*
 * Stand-in for a Realtime Database location (see FirebaseDatabase): a path of keys into the tree.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class DatabaseReference {
    private static final AtomicLong sPushCount = new AtomicLong();
    private final FirebaseDatabase mDatabase;
    private final String mPath;

    DatabaseReference(FirebaseDatabase database, String path) {
        mDatabase = database;
        mPath = path;
    }

    public DatabaseReference child(String key) {
        return new DatabaseReference(mDatabase, mPath + "/" + key);
    }

    /** A child with a new key on each call; keys sort in the order they were made. */
    public DatabaseReference push() {
        return child(String.format("%013d-%06d", System.currentTimeMillis(), sPushCount.incrementAndGet()));
    }

    /** Stores value here, replacing what was here; null removes it. */
    public Task<Void> setValue(Object value) {
        Map<String, Object> parent = parent(value != null);
        if (value == null && parent != null) {
            parent.remove(key());
        } else if (value != null) {
            parent.put(key(), value);
        }
        return Tasks.forResult(null);
    }

    /** Stores each given child; children not given stay as they were. */
    public Task<Void> updateChildren(Map<String, Object> values) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            child(entry.getKey()).setValue(entry.getValue());
        }
        return Tasks.forResult(null);
    }

    /** Answers once, on the main looper, with the value here at that time. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Map<String, Object> parent = parent(false);
            listener.onDataChange(new DataSnapshot(key(), parent == null ? null : parent.get(key())));
        });
    }

    private String key() {
        return mPath.substring(mPath.lastIndexOf('/') + 1);
    }

    /** The map that holds this location, made on the way when create is true, else null if absent. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> parent(boolean create) {
        Map<String, Object> node = mDatabase.mRoot;
        String[] keys = mPath.split("/");
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = node.get(keys[i]);
            if (!(next instanceof Map)) {
                if (!create) {
                    return null;
                }
                next = new HashMap<String, Object>();
                node.put(keys[i], next);
            }
            node = (Map<String, Object>) next;
        }
        return node;
    }
}
