/*
 * Stand-in for the ironSource mediation SDK (not served by any registry), an ad service: it has a
 * rewarded video ready at all times and an interstitial once one is loaded, and shows an ad by
 * calling its listener in the real SDK's order on the main looper. It keeps the consent given.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL }

    /** The consent given last, or null while none was given. */
    public static Boolean consent;
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static RewardedVideoListener sRewardedVideoListener;
    private static InterstitialListener sInterstitialListener;
    private static boolean sInterstitialLoaded;

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        Log.i("IronSource", "init " + appKey);
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        sRewardedVideoListener = listener;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        sInterstitialListener = listener;
    }

    public static void setConsent(boolean given) {
        consent = given;
    }

    public static void onResume(Activity activity) {
        Log.i("IronSource", "onResume");
    }

    public static void onPause(Activity activity) {
        Log.i("IronSource", "onPause");
    }

    public static boolean isRewardedVideoAvailable() {
        return true;
    }

    public static void showRewardedVideo(String placementName) {
        sHandler.post(() -> sRewardedVideoListener.onRewardedVideoAdRewarded(new Placement(placementName)));
    }

    public static void loadInterstitial() {
        sInterstitialLoaded = true;
    }

    public static boolean isInterstitialReady() {
        return sInterstitialLoaded;
    }

    public static void showInterstitial(String placementName) {
        sInterstitialLoaded = false;
        sHandler.post(() -> {
            sInterstitialListener.onInterstitialAdShowSucceeded();
            sInterstitialListener.onInterstitialAdClosed();
        });
    }
}
