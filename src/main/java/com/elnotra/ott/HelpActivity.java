package com.elnotra.ott;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixtetro.icontrol.IControlBaseActivity;

/**
 * The TV box help page ("more help" of the failed box set-up), shown in a web view.
 */
public class HelpActivity extends IControlBaseActivity {

    private static final String HELP_URL = "https://help.example/h5/ott_box_help/otthelp.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(HELP_URL);
    }
}
