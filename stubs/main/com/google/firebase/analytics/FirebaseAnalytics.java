/*
 * Stand-in for Firebase Analytics (not served by any registry): the analytics service can't be
 * reached here, so each event is logged with its parameters.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics sInstance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return sInstance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", "logEvent " + name + " " + params);
    }
}
