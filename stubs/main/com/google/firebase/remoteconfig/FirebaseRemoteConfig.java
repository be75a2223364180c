/*
 * Stand-in for Firebase Remote Config (not served by any registry). There is no remote value here:
 * a fetch activates nothing new, and each key answers its default.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig sInstance = new FirebaseRemoteConfig();
    private final Map<String, Object> mDefaults = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return sInstance;
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        mDefaults.putAll(defaults);
        return Tasks.forResult(null);
    }

    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    public long getLong(String key) {
        Object value = mDefaults.get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }
}
