/*
 * Stand-in for the Adjust attribution SDK (not served by any registry); its servers can't be
 * reached here, so each tracked event is logged.
 */
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
    public static void onCreate(AdjustConfig config) {
        Log.i("Adjust", "started for " + config.appToken + " in " + config.environment);
    }

    public static void trackEvent(AdjustEvent event) {
        Log.i("Adjust", "trackEvent " + event.eventToken);
    }
}
