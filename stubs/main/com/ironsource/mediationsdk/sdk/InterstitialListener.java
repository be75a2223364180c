/*
 * Stand-in for the ironSource SDK's interstitial callbacks (see IronSource).
 */
package com.ironsource.mediationsdk.sdk;

public interface InterstitialListener {
    void onInterstitialAdShowSucceeded();

    void onInterstitialAdClosed();
}
