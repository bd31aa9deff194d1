/*
 * Reports main-page load failures to a PageErrorListener unless UrlNavigator judges the failing
 * path a media URL, and routes navigation: links whose scheme does not begin with http go to an
 * ACTION_VIEW intent, and http ones load in the same WebView.
 */
package com.ixtetro.icontrol;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elnotra.util.UrlNavigator;

public class WebViewErrorClient extends WebViewClient {

    private PageErrorListener listener;

    public WebViewErrorClient(PageErrorListener listener) {
        this.listener = listener;
    }

    private void handleErrorUri(Uri uri) {
        if (uri != null) {
            handleErrorPath(uri.getPath());
        }
    }

    private void handleErrorPath(String path) {
        // Failures on media URLs are ignored, and with no listener set nothing is reported.
        if (!UrlNavigator.isMediaUrl(path) && listener != null) {
            listener.onError();
        }
    }

    /**
     * This older callback passes the whole failing URL string, not just its path, to the media
     * check.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        handleErrorPath(failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Any URL that does not begin with http, e.g. a tel: link, is handed to the system; https
        // also begins with http, so it stays in the WebView.
        if (!url.startsWith("http")) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                view.getContext().startActivity(intent);
            } catch (Exception e) {
            }
            // Returns true even when no app took the intent, so the WebView never loads that URL
            // itself.
            return true;
        } else {
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Failures of subresources such as images are ignored; only the main page counts.
        if (request.isForMainFrame()) {
            handleErrorUri(request.getUrl());
        }
    }

    public interface PageErrorListener {

        void onError();
    }
}
