/*
 * Drives JNIHelper's static entry points under Robolectric and checks the native callbacks
 * recorded in ShadowJNIHelper.calls for ads, consent, purchases and rating. Billing answers are
 * posted to the main looper, so tests run Game.idle(0) before checking callbacks. A purchase is
 * paid only when BillingClient.willBuy named its product first.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.ironsource.mediationsdk.IronSource;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlatformActivityTest {
    @Test
    public void rewardVideoRewardsThePlayer() {
        Game.start();
        assertTrue(JNIHelper.isRewardVideoAvailable());
        JNIHelper.showRewardVideo("extra_hints");
        Game.idle(0);
        // Exactly one native call is expected, so a reward reported twice or next to another
        // callback fails.
        assertEquals(Collections.singletonList("handleWatchVideoCompleted()"), ShadowJNIHelper.calls);
    }

    @Test
    public void interstitialShowsWhenOneIsLoaded() {
        Game.start();
        JNIHelper.showFullscreenAd("level_end");
        Game.idle(0);
        assertEquals(Collections.singletonList("handleInterstitialDidShow()"), ShadowJNIHelper.calls);
        // The closed ad's replacement is loaded, so the next one shows too.
        JNIHelper.showFullscreenAd("level_end");
        Game.idle(0);
        // calls is not cleared in between, so the second show makes the second entry.
        assertEquals(2, ShadowJNIHelper.calls.size());
    }

    @Test
    public void consentReachesTheAdsSdk() {
        Game.start();
        JNIHelper.notifyConsent(1);
        // Checked without idling, so the consent must reach IronSource during the call itself.
        assertTrue(IronSource.consent);
        JNIHelper.notifyConsent(0);
        assertFalse(IronSource.consent);
    }

    @Test
    public void unpaidPurchaseCompletesNothing() {
        Game.start();
        JNIHelper.startPurchase("hints_large", "tx1");
        Game.idle(0);
        // Without willBuy the flow answers USER_CANCELED with no purchases, and no
        // handleIAPComplete may follow.
        assertTrue(ShadowJNIHelper.calls.isEmpty());
    }

    @Test
    public void paidConsumableIsDeliveredAndConsumed() {
        Game.start();
        BillingClient.willBuy("hints_small");
        // willBuy matches the product id exactly, so this flow is paid only if HINTS_SMALL reaches
        // launchBillingFlow as hints_small.
        JNIHelper.startPurchase("HINTS_SMALL", "tx2");
        Game.idle(0);
        assertEquals(Collections.singletonList("handleIAPComplete(1)"), ShadowJNIHelper.calls);
        // Consuming removes a purchase from BillingClient.owned, so no hints_small may remain.
        for (Purchase purchase : BillingClient.owned) {
            assertFalse(purchase.getSkus().contains("hints_small"));
        }
    }

    @Test
    public void restoreReportsTheOwnedNonConsumable() {
        Game.start();
        BillingClient.willBuy("remove_ads");
        JNIHelper.startPurchase("remove_ads", "tx3");
        Game.idle(0);
        assertEquals(Collections.singletonList("handleIAPComplete(3)"), ShadowJNIHelper.calls);

        // calls still holds the purchase's callback, so it is emptied to see only restore's.
        ShadowJNIHelper.calls.clear();
        JNIHelper.restorePurchases();
        Game.idle(0);
        assertEquals(Collections.singletonList("handleIAPComplete(3)"), ShadowJNIHelper.calls);
    }

    @Test
    public void rateAppOpensTheStorePage() {
        Game.start();
        JNIHelper.rateApp();
        assertEquals("market://details?id=com.cylarel.battletext",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }
}
