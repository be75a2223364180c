/*
 * Stand-in for Unity Ads' ad unit layout (not served by any registry): only the RelativeLayout that ApiCompatHelper hands to.
 */
package com.unity3d.services.ads.adunit;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdUnitRelativeLayout extends RelativeLayout {
    public AdUnitRelativeLayout(Context context) {
        super(context);
    }
}
