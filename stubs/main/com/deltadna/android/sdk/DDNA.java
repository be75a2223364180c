/*
 * Stand-in for the deltaDNA SDK (not served by any registry); its collect and engage services
 * can't be reached here. It keeps and logs each recorded event; engage answers, on the main
 * looper, with the response that a test put for the decision point, or none.
 */
package com.deltadna.android.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.deltadna.android.sdk.listeners.EngageListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DDNA {
    private static DDNA sInstance;
    /** The events recorded since the SDK started, oldest first. */
    public final List<Event> recordedEvents = new ArrayList<>();
    /** The engage service's answer for each decision point: what a test puts here. */
    public final Map<String, JSONObject> engageResponses = new HashMap<>();
    private final Configuration mConfiguration;

    private DDNA(Configuration configuration) {
        mConfiguration = configuration;
    }

    public static void initialise(Configuration configuration) {
        if (sInstance == null) {
            sInstance = new DDNA(configuration);
        }
    }

    public static DDNA instance() {
        return sInstance;
    }

    public void startSdk() {
        Log.i("DDNA", "started for " + mConfiguration.environmentKey + " at " + mConfiguration.collectUrl);
    }

    public void recordEvent(Event event) {
        Log.i("DDNA", "recordEvent " + event.name + " " + event.params);
        recordedEvents.add(event);
    }

    public <E extends Engagement> void requestEngagement(E engagement, EngageListener<E> listener) {
        engagement.json = engageResponses.get(engagement.decisionPoint);
        new Handler(Looper.getMainLooper()).post(() -> listener.onCompleted(engagement));
    }

    public static class Configuration {
        final String environmentKey;
        final String collectUrl;

        public Configuration(Application application, String environmentKey, String collectUrl, String engageUrl) {
            this.environmentKey = environmentKey;
            this.collectUrl = collectUrl;
        }
    }
}
