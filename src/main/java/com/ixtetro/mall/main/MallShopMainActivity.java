/*
 * Hosts the shop's web pages in a WebView and serves the requests they send through a
 * MallInterface bound as the JavaScript object "MallInterface". onCreate wires the views,
 * registers on the EventBus, sets up the WebView and opens tab 0; onDestroy undoes this. The pages
 * call back into the activity for tab changes, pictures, location and address. The activity
 * answers by running page functions: paySuccess, payFailed, locationSuccess and addressConfirmed.
 * Payment events from the EventBus are turned into those calls on the main thread.
 */
package com.ixtetro.mall.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.Event;
import com.elnotra.pay.PayManager;
import com.elnotra.util.ToastUtil;
import com.elnotra.util.UrlNavigator;
import com.ixtetro.icontrol.BaseActivity;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.ReceiptInformationActivity;
import com.ixtetro.mall.MallInterface;
import com.ixtetro.task.entity.ReceiptAddress;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The shop: its pages (home, cart, my orders) in a WebView, with the MallInterface bridge for what
 * the pages ask of the app (pay, address, pictures, location, VIP). Payment results come back as
 * events and are passed to the page.
 */
public class MallShopMainActivity extends BaseActivity implements MallInterface.MallBaseView {

    /**
     * The shop's tabs, by the index the pages pass to changeTab.
     */
    static final String[] TAB_URLS = {
            "https://h5.shop.example/h5/mall/index.html",
            "https://h5.shop.example/h5/mall/cart.html",
            "https://h5.shop.example/h5/mall/my_orders.html"
    };
    /**
     * Request code for the location dialog; onRequestPermissionsResult matches on it before
     * sending the location.
     */
    private static final int REQUEST_LOCATION = 41;

    RelativeLayout mRlayoutLeftBtn;
    TextView mTxtviewTitle;
    ProgressBar mMyProgressBar;
    WebView mWebView;
    MallInterface mallInterface;
    /**
     * Index into TAB_URLS of the page last loaded by changeTab. It starts at -1 so that the first
     * changeTab(0) in onCreate is not skipped as a repeat.
     */
    int currentTab = -1;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_shop_main);
        mRlayoutLeftBtn = findViewById(R.id.rlayout_left_btn);
        mTxtviewTitle = findViewById(R.id.txtview_title);
        mMyProgressBar = findViewById(R.id.myProgressBar);
        mWebView = findViewById(R.id.webView);
        // Registered here and unregistered in onDestroy, so onEventMainThread only receives events
        // between the two.
        EventBus.getDefault().register(this);

        mRlayoutLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        WebSettings webSettings = mWebView.getSettings();
        // Needed for the bridge and for the page functions run through javascript: URLs; pages
        // loaded from file URLs still get no access to other files or origins.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The pages have the bridge, so another site's page opens outside the app.
                if (MallInterface.isOwnPage(url)) {
                    view.loadUrl(url);
                } else {
                    try {
                        UrlNavigator.openInBrowser(url);
                    } catch (Exception e) {
                    }
                }
                // True tells the WebView that the URL was handled here, whether it was loaded in
                // place or handed to the browser.
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mMyProgressBar.setProgress(newProgress);
                // The bar hides at 100 and shows again while the next load is under way.
                mMyProgressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                mTxtviewTitle.setText(title);
            }
        });
        // Created before addJavascriptInterface and changeTab(0), because the page opened by tab 0
        // may call the bridge as soon as its script runs.
        mallInterface = new MallInterface(this, this, mWebView);
        mWebView.addJavascriptInterface(mallInterface, "MallInterface");
        changeTab(0);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // The bridge and WebView are torn down before super.onDestroy, and nothing here uses the
        // WebView after destroy.
        mallInterface.onDestroy();
        mWebView.stopLoading();
        mWebView.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and leaves the activity only when there is
        // none left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        switch (event.getId()) {
            // 8006 means the payment succeeded, and 8004 and 8007 mean it failed, as
            // OrderPayPresenter also treats them; each case tells the page through its JavaScript
            // function.
            case 8006:
                ToastUtil.show(this, getString(R.string.order_pay_sucess));
                mWebView.loadUrl("javascript:paySuccess()");
                break;
            case 8004:
            case 8007:
                ToastUtil.show(this, getString(R.string.order_pay_fail_retry));
                mWebView.loadUrl("javascript:payFailed()");
                break;
            // Asks PayManager to look up the pay result for the order id the bridge holds.
            case 8031:
                PayManager.getInstance().queryOrderPayResult(mallInterface.getOrderId(), 1);
                break;
            default:
                break;
        }
    }

    @Override
    public void changeTab(int tab) {
        // Out-of-range indices and the tab already shown are ignored. For example, changeTab(3) or
        // a second changeTab(0) loads nothing.
        if (tab < 0 || tab >= TAB_URLS.length || tab == currentTab) {
            return;
        }
        currentTab = tab;
        mWebView.loadUrl(TAB_URLS[tab]);
    }

    @Override
    public void saveImage(String url) {
        // The bridge saves the picture from the same URL.
        mallInterface.saveImgToLocalJava(url);
    }

    @Override
    public void saveMentorQrCodeImage2(String url, int type) {
        // Saved the same way as saveImage, from the given URL.
        mallInterface.saveImgToLocalJava(url);
    }

    @Override
    public void requestLocationPermission() {
        // Only the coarse permission is checked; if it is missing, both fine and coarse are
        // requested and the answer comes back in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            sendLocationToWeb();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
        }
    }

    @SuppressLint("MissingPermission")
    private void sendLocationToWeb() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        // Takes the newest last-known fix across the enabled providers. No fresh fix is requested,
        // so when none is cached the page gets nothing.
        for (String provider : locationManager.getProviders(true)) {
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null && (location == null || last.getTime() > location.getTime())) {
                location = last;
            }
        }
        if (location != null) {
            // Longitude comes first, then latitude, for example locationSuccess(116.4,39.9).
            mWebView.loadUrl("javascript:locationSuccess(" + location.getLongitude() + "," + location.getLatitude() + ")");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first entry is checked, which is ACCESS_FINE_LOCATION in the order requested
        // above.
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            sendLocationToWeb();
        }
    }

    @Override
    public void onAddressResult(ReceiptAddress address, int requestCode) {
        Intent intent = new Intent(this, ReceiptInformationActivity.class);
        // With no address the form opens empty; otherwise the address goes in as JSON under
        // EXTRA_ADDRESS.
        if (address != null) {
            intent.putExtra(ReceiptInformationActivity.EXTRA_ADDRESS, JSON.toJSONString(address));
        }
        startActivityForResult(intent, ReceiptInformationActivity.addRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The page is told only about an OK result from the address form; a cancel leaves the page
        // unchanged.
        if (resultCode == RESULT_OK && requestCode == ReceiptInformationActivity.addRequestCode) {
            mWebView.loadUrl("javascript:addressConfirmed()");
        }
    }
}
