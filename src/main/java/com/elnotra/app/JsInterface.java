package com.elnotra.app;

import android.app.Activity;
import android.webkit.WebView;

import com.ixtetro.client.bean.Advertisement;

/**
 * The object an ad page reaches as "jsInterface": the screen, its web view, the ad shown and
 * where the ad was opened from.
 */
public class JsInterface {
    private final Activity activity;
    private final WebView webView;
    private final Advertisement ad;
    private final String from;

    public JsInterface(Activity activity, WebView webView, Advertisement ad, String from) {
        this.activity = activity;
        this.webView = webView;
        this.ad = ad;
        this.from = from;
    }
}
