/*
 * Exposes a single getTitle method to the cashier page's JavaScript under the name "sdpApp". init
 * turns JavaScript on and registers a new bridge holding the given title.
 */
package com.zaltedex.express.smc;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * The cashier page's second bridge, "sdpApp": it gives the page the title it shows.
 */
public class SdpWebAppInterface {
    private final String title;

    private SdpWebAppInterface(String title) {
        this.title = title;
    }

    public static void init(WebView webView, Activity activity, String title) {
        webView.getSettings().setJavaScriptEnabled(true);
        // Only methods annotated @JavascriptInterface can be called from the page.
        webView.addJavascriptInterface(new SdpWebAppInterface(title), "sdpApp");
    }

    @JavascriptInterface
    public String getTitle() {
        return title;
    }
}
