/*
 * Stand-in for InMobi's banner ad view (not served by any registry): only the RelativeLayout that ApiCompatHelper hands to.
 */
package com.inmobi.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class InMobiBanner extends RelativeLayout {
    public InMobiBanner(Context context) {
        super(context);
    }
}
