/*
 * Stand-in for the deltaDNA SDK's engage callback (see DDNA).
 */
package com.deltadna.android.sdk.listeners;

import com.deltadna.android.sdk.Engagement;

public interface EngageListener<E extends Engagement> {
    void onCompleted(E engagement);

    void onError(Throwable t);
}
