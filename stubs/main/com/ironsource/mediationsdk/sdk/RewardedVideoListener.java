/*
 * Stand-in for the ironSource SDK's rewarded video callback (see IronSource).
 */
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.model.Placement;

public interface RewardedVideoListener {
    void onRewardedVideoAdRewarded(Placement placement);
}
