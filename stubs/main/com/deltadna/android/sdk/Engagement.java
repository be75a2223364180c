/*
 * Stand-in for the deltaDNA SDK's engagement (see DDNA): a decision point and the engage
 * service's answer to it.
 */
package com.deltadna.android.sdk;

import org.json.JSONObject;

public class Engagement {
    final String decisionPoint;
    JSONObject json;

    public Engagement(String decisionPoint) {
        this.decisionPoint = decisionPoint;
    }

    public boolean isSuccessful() {
        return json != null;
    }

    public JSONObject getJson() {
        return json;
    }
}
