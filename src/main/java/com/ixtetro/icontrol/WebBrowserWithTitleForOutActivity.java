/*
 * Loads the intent's address into a WebView and keeps navigation inside it.
 * shouldOverrideUrlLoading loads each link in the same view, and the chrome client drives the
 * progress bar and the title. onBackPressed walks the WebView history before leaving, and
 * onDestroy stops and destroys the view.
 */
package com.ixtetro.icontrol;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Shows a page from outside the app's own sites (the address under "intent_param_url") with the
 * page's title on top; links open in the same view and Back goes back through them.
 */
public class WebBrowserWithTitleForOutActivity extends BaseActivity {

    RelativeLayout mRlayoutLeftBtn;
    TextView mTxtviewTitle;
    ProgressBar mMyProgressBar;
    WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_browser_with_title);
        mRlayoutLeftBtn = findViewById(R.id.rlayout_left_btn);
        mTxtviewTitle = findViewById(R.id.txtview_title);
        mMyProgressBar = findViewById(R.id.myProgressBar);
        mWebView = findViewById(R.id.webView);

        mRlayoutLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        // Pages loaded from file URLs get no access to other file URLs or to other origins.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loadUrl keeps every followed link in this view instead of
                // passing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mMyProgressBar.setProgress(newProgress);
                // The bar hides only at 100 and shows again as soon as a new load reports less,
                // for example 10 after a link is followed.
                mMyProgressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                mTxtviewTitle.setText(title);
            }
        });

        String url = getIntent().getStringExtra("intent_param_url");
        // Without an address the screen closes before anything loads. mWebView is already set, so
        // onDestroy still stops and destroys it.
        if (url == null || url.length() == 0) {
            finish();
            return;
        }
        mWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // Loading is stopped before destroy, and both happen before super.onDestroy.
            mWebView.stopLoading();
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
