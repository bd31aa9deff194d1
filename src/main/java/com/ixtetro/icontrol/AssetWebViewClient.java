/*
 * Serves bundled JavaScript and CSS files from the app's assets in place of network copies, routes
 * link taps, and reports load failures. Both shouldInterceptRequest overloads act only on URLs
 * that contain the marker string. For those, they look up the last path segment in JS_ASSETS
 * through findJsAsset, and only if that finds nothing, in CSS_ASSETS through findCssAsset. A hit
 * is answered with an asset stream, and anything else goes to the default load. Both
 * onReceivedError overloads end in handleLoadError, which notifies the constructor's listener
 * unless UrlNavigator treats the URL as media.
 */
package com.ixtetro.icontrol;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elnotra.util.UrlNavigator;

import java.io.IOException;
import java.net.URL;

public class AssetWebViewClient extends WebViewClient
{
    /**
     * Lookup table for findJsAsset. Matching is by substring in array order, so the first entry
     * that contains the requested file name wins.
     */
    private static final String[] JS_ASSETS = {
            "h5/js/bootstrap.js",
            "h5/js/clipboard.min.js",
            "h5/js/echo.min.js",
            "h5/js/jquery.js",
            "h5/js/jquery.waypoints.min.js",
            "h5/js/spin.min.js",
            "h5/js/toastr.min.js",
            "h5/js/slick.min.js",
            "h5/js/g2.js",
            "h5/js/iscroll-probe.min.js",
            "h5/js/requestAnimationFrame.min.js",
            "h5/js/json2-min.js",
            "h5/js/minirefresh.min.js",
            "h5/js/js.cookie.js",
            "h5/js/inview.min.js",
            "h5/js/lightbox.min.js",
            "h5/js/sticky.min.js",
            "h5/js/vue.min.js",
            "h5/js/aes.min.js",
            "h5/js/lib-typedarrays-min.js",
            "h5/js/lightbox-plus-jquery.min.js",
            "h5/js/plupload.full.min.js",
            "h5/js/sha1.js",
            "h5/js/axios.min.js",
            "h5/js/better-scroll.js",
            "h5/js/html2canvas.min.js",
            "h5/js/mescroll.min.js",
            "h5/js/swiper.min.js",
            "h5/js/video.min.js",
            "h5/js/vue-clipboard.min.js",
            "h5/js/vue-lazyload.js",
            "h5/js/echarts.min.js"
    };

    /**
     * Lookup table for findCssAsset, matched the same way as JS_ASSETS.
     */
    private static final String[] CSS_ASSETS = {
            "h5/css/bootstrap.css",
            "h5/css/toastr.min.css",
            "h5/css/jquery.raty.css",
            "h5/css/slick.css",
            "h5/css/slick-theme.css",
            "h5/css/minirefresh.min.css",
            "h5/css/lightbox.min.css"
    };

    /**
     * The listener may be null, in which case handleLoadError reports nothing.
     */
    public AssetWebViewClient(OnLoadErrorListener listener) {
        this.listener = listener;
    }

    private String findCssAsset(String url) {
        try {
            URL pathUrl = new URL(url);
            String path = pathUrl.getPath().substring(pathUrl.getPath().lastIndexOf("/") + 1);
            // A URL ending in a slash leaves an empty name, and a name without css in it is not
            // looked up. Both cases skip the table scan.
            if (path.length() == 0 || !path.contains("css")) {
                return null;
            }
            for(String assetPath : CSS_ASSETS) {
                // The requested name must appear inside the asset path. For example, slick.css is
                // found in h5/css/slick.css.
                if (assetPath.contains(path)) {
                    return assetPath;
                }
            }
        } catch (Exception e) {
            // A malformed URL makes the URL constructor throw, which counts as no match, so the
            // request goes to the default load.
            return null;
        }
        return null;
    }

    private String findJsAsset(String url) {
        try {
            URL pathUrl = new URL(url);
            String path = pathUrl.getPath().substring(pathUrl.getPath().lastIndexOf("/") + 1);
            // Any name containing js passes this filter, so the table scan alone decides the
            // match.
            if (path.length() == 0 || !path.contains("js")) {
                return null;
            }
            for(String assetPath : JS_ASSETS) {
                if (assetPath.contains(path)) {
                    return assetPath;
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Callback for load failures. The empty default lets implementers leave the method out.
     */
    public interface OnLoadErrorListener {
        default void onLoadError() {
        }
    }

    private OnLoadErrorListener listener;

    /**
     * Only the URI path reaches handleLoadError here, while the legacy onReceivedError passes the
     * full failing URL.
     */
    private void onErrorUri(Uri uri) {
        if (uri != null) {
            handleLoadError(uri.getPath());
        }
    }

    private void handleLoadError(String url) {
        // Failures of URLs that UrlNavigator classifies as media never reach the listener.
        if (!UrlNavigator.isMediaUrl(url)) {
            if (listener != null) {
                listener.onLoadError();
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        handleLoadError(failingUrl);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // URLs without the marker string are never served from assets.
        if (!url.contains("izazamall")) {
            return super.shouldInterceptRequest(view, url);
        }
        // The JS table is tried first, and the CSS table is consulted only when no JS asset
        // matched.
        String assetPath = findJsAsset(url);
        if (assetPath != null) {
            try {
                return new WebResourceResponse("application/x-javascript", "utf-8", view.getContext().getAssets().open(assetPath));
            } catch (IOException e) {
                // If the asset cannot be opened, the error is printed and control falls to the
                // default load below. The CSS table is not tried in that case.
                e.printStackTrace();
            }
        } else {
            assetPath = findCssAsset(url);
            if (assetPath != null) {
                try {
                    return new WebResourceResponse("text/css", "utf-8", view.getContext().getAssets().open(assetPath));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // External URLs go to whatever app handles ACTION_VIEW. If starting it throws, for example
        // because no app can handle the link, the link is dropped without notice.
        if (UrlNavigator.isExternalUrl(url)) {
            try {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                view.getContext().startActivity(intent);
            } catch (Exception e) {
            }
        } else {
            // Every other URL loads in this same WebView.
            view.loadUrl(url);
        }
        // Returning true means the WebView never performs the navigation itself.
        return true;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        // A null request URI is dropped by onErrorUri.
        onErrorUri(webResourceRequest.getUrl());
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Same flow as the String overload, with the URL taken from the request.
        String url = request.getUrl().toString();
        if (!url.contains("izazamall")) {
            return super.shouldInterceptRequest(view, request);
        }
        String assetPath = findJsAsset(url);
        if (assetPath != null) {
            try {
                return new WebResourceResponse("application/x-javascript", "utf-8", view.getContext().getAssets().open(assetPath));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            assetPath = findCssAsset(url);
            if (assetPath != null) {
                try {
                    return new WebResourceResponse("text/css", "utf-8", view.getContext().getAssets().open(assetPath));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return super.shouldInterceptRequest(view, request);
    }
}
