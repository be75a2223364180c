/*
 * Stand-in for Tapjoy's web view (not served by any registry): only the WebView that ApiCompatHelper hands to.
 */
package com.tapjoy;

import android.content.Context;
import android.webkit.WebView;

public class TJWebView extends WebView {
    public TJWebView(Context context) {
        super(context);
    }
}
