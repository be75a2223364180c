/*
 * Connects the game to ironSource ads and Google Play Billing, and opens the store page. Ad
 * callbacks are passed to native code on the GL thread, and after each interstitial closes the
 * next one is loaded. A purchase runs through these steps: startPurchase finds the product,
 * withBilling makes sure the billing client is connected, the SKU details are queried, and the
 * billing flow is launched. Its result comes back through onPurchasesUpdated to deliver, which
 * consumes or acknowledges the purchase before it reports success. restorePurchases goes through
 * the same deliver step with restoring set. The billing client is built in onCreate, so every
 * purchase call needs onCreate to have run first.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.cylarel.battletext.BuildConfig;
import com.cylarel.battletext.R;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.Collections;
import java.util.List;

/**
 * The activity that Android starts: ads through ironSource, purchases through Google Play Billing,
 * and the store page.
 */
public class PlatformActivity extends GameActivity implements RewardedVideoListener, InterstitialListener, PurchasesUpdatedListener {
    private BillingClient mBillingClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IronSource.setRewardedVideoListener(this);
        IronSource.setInterstitialListener(this);
        // Both ad units are set up in one init call, after the listeners are set, so no early
        // callback is missed.
        IronSource.init(this, getString(R.string.ironsource_app_key), IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL);
        // Loads the first interstitial now, so that showInterstitial can find one ready.
        IronSource.loadInterstitial();
        // The listener is this activity, so the results of launchBillingFlow arrive in
        // onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
    }

    @Override
    public void onResume() {
        super.onResume();
        // ironSource needs to be told about each resume and pause of the activity.
        IronSource.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        IronSource.onPause(this);
    }

    @Override
    public void handleUserConsent(int consent) {
        // 1 is the player's consent; any other value refuses it.
        IronSource.setConsent(consent == 1);
    }

    @Override
    public boolean isRewardVideoAvailable() {
        return IronSource.isRewardedVideoAvailable();
    }

    @Override
    public void showRewardVideo(String from) {
        // When no video is available nothing is shown, and nothing is reported back to native
        // code.
        if (IronSource.isRewardedVideoAvailable()) {
            IronSource.showRewardedVideo(from);
        }
    }

    @Override
    public void showInterstitial(String from) {
        if (IronSource.isInterstitialReady()) {
            IronSource.showInterstitial(from);
        }
    }

    @Override
    public void onRewardedVideoAdRewarded(Placement placement) {
        // The reward is sent only on this rewarded callback, never on close, and it is posted to
        // the GL thread where native code runs.
        runOnGLThread(() -> JNIHelper.handleWatchVideoCompleted());
    }

    @Override
    public void onInterstitialAdShowSucceeded() {
        runOnGLThread(() -> JNIHelper.handleInterstitialDidShow());
    }

    @Override
    public void onInterstitialAdClosed() {
        // Loads the next interstitial as soon as one closes, so another is ready for the next
        // showInterstitial.
        IronSource.loadInterstitial();
    }

    @Override
    public void rateApp() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + BuildConfig.APPLICATION_ID)));
    }

    /**
     * Unknown product ids start nothing. transactionId goes with the purchase as its obfuscated
     * account id.
     */
    @Override
    public void startPurchase(String id, String transactionId) {
        IProduct product = getProductById(id);
        if (product == null) {
            return;
        }
        // Asks for the details of just this one product, by its own type, because
        // launchBillingFlow needs a SkuDetails object.
        withBilling(() -> mBillingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(product.productId))
                .setType(product.type)
                .build(), (result, skuDetailsList) -> {
            // A failed query, a null list or an empty list ends the purchase quietly, with no
            // message to native code.
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || skuDetailsList == null || skuDetailsList.isEmpty()) {
                return;
            }
            // The outcome does not come back here; it reaches onPurchasesUpdated.
            mBillingClient.launchBillingFlow(this, BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetailsList.get(0))
                    .setObfuscatedAccountId(transactionId)
                    .build());
        }));
    }

    /**
     * Reports each non-consumable product that the player owns.
     */
    @Override
    public void restorePurchases() {
        // Only in-app purchases are queried, so a product of any other type is never restored
        // here.
        withBilling(() -> mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, purchases) -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                deliver(purchases, true);
            }
        }));
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // A cancel or an error code delivers nothing. A null list with OK is skipped too.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            deliver(purchases, false);
        }
    }

    /**
     * A consumable is reported once it is consumed, another once it is acknowledged; restoring
     * skips consumables.
     */
    private void deliver(List<Purchase> purchases, boolean restoring) {
        for (Purchase purchase : purchases) {
            // A purchase can list several SKUs, and each one is matched to its own product.
            for (String sku : purchase.getSkus()) {
                IProduct product = getProductById(sku);
                // A purchase that is still pending, or whose SKU is not in products.json, is
                // skipped. A restore also skips consumables, which the player doesn't keep.
                if (product == null || purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED || (restoring && product.consumable)) {
                    continue;
                }
                // A consumable is consumed before it is reported, which lets it be bought again.
                // If the consume fails, nothing is reported.
                if (product.consumable) {
                    mBillingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), (result, token) -> {
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            handlePurchaseSuccess(sku);
                        }
                    });
                } else if (!purchase.isAcknowledged()) {
                    // Play Billing needs a non-consumable to be acknowledged. It is reported only
                    // after the acknowledgement succeeds.
                    mBillingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), result -> {
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            handlePurchaseSuccess(sku);
                        }
                    });
                } else {
                    // An acknowledged purchase, such as one found by a restore, is reported at
                    // once.
                    handlePurchaseSuccess(sku);
                }
            }
        }
    }

    private void withBilling(Runnable job) {
        // When the client is already connected, the job runs right away on this thread.
        if (mBillingClient.isReady()) {
            job.run();
            return;
        }
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // If setup fails, the job is dropped without any report.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    job.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }
}
