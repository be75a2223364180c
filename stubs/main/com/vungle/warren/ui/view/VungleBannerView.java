/*
 * Stand-in for Vungle's banner view (not served by any registry): only the WebView that ApiCompatHelper hands to.
 */
package com.vungle.warren.ui.view;

import android.content.Context;
import android.webkit.WebView;

public class VungleBannerView extends WebView {
    public VungleBannerView(Context context) {
        super(context);
    }
}
