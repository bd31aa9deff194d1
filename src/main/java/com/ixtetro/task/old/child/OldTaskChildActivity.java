/*
 * Hosts a full-screen web page in a WebView and bridges it to native screens. initWebView takes
 * the URL from an extra or the launch Uri, configures the WebView and exposes a MallInterface to
 * page script. That interface calls back into the MallBaseView methods here, which open address or
 * phone-verification screens. onActivityResult reports their results to the page through
 * javascript: URLs. A package-added receiver, registered in onCreate and unregistered in
 * onDestroy, calls installOK in the page when the package set through setPackageName is installed.
 */
package com.ixtetro.task.old.child;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.IControlApplication;
import com.elnotra.dev.DeviceUtils;
import com.elnotra.util.DensityUtil;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.icontrol.BaseActivity;
import com.ixtetro.icontrol.BaseWebChromeClient;
import com.ixtetro.icontrol.AssetWebViewClient;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.ReceiptInformationActivity;
import com.ixtetro.mall.MallInterface;
import com.ixtetro.phoneverify.View.PhoneVerifyActivity;
import com.ixtetro.task.entity.ReceiptAddress;

public class OldTaskChildActivity extends BaseActivity implements MallInterface.MallBaseView{

    MallInterface mallInterface;
    @BindView(R.id.webView)
    WebView mWebView;
    String url;
    @BindView(R.id.myProgressBar)
    ProgressBar mMyProgressBar;
    private long taskId;
    private String pageTitle;
    private String packageName;
    /**
     * Shows the progress bar while a page loads and hides it at 100; it also receives file-chooser
     * results forwarded from onActivityResult.
     */
    private BaseWebChromeClient chromeClient = new BaseWebChromeClient(this) {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (newProgress == 100) {
                mMyProgressBar.setVisibility(View.GONE);
            } else {
                if (View.VISIBLE != mMyProgressBar.getVisibility()) {
                    mMyProgressBar.setVisibility(View.VISIBLE);
                }
                mMyProgressBar.setProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

    };
    private BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                String packageName = intent.getDataString();
                // strip the "package:" prefix
                packageName = packageName.substring(8);
                String pendingPackage = OldTaskChildActivity.this.packageName;
                // When setPackageName was never called the pending name is null and equals returns
                // false, so nothing is sent to the page.
                if (packageName.equals(pendingPackage)) {
                    notifyInstalled(pendingPackage);
                }
            }
        }
    };

    private void initWebView() {
        // The extra wins; the launch Uri is only consulted when the extra is missing or empty.
        url = getIntent().getStringExtra("intent_param_url");
        if (url == null || url.equals("")) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                url = "http://" + uri.getHost() + uri.getPath() + (uri.getQuery() != null ? "?" + uri.getQuery() : "");
            }
        }

        // If neither source gave a URL the WebView is left unconfigured and nothing loads, so
        // mallInterface stays null; onDestroy checks for that.
        if (url == null || url.equals("")) {
            Toast.makeText(this, "Not fount available url = \"" + url + "\"", Toast.LENGTH_SHORT).show();
            return;
        }

        // replace removes every double quote in the string, not only the leading one, so "abc"
        // becomes abc.
        if (url.startsWith("\"")) {
            url = url.replace("\"", "");
        }

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);//设置支持Js语言
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        settings.setDatabaseEnabled(true);

        // An app-private directory named database is handed to the WebView for geolocation data.
        String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();

        settings.setGeolocationDatabasePath(dir);
        settings.setGeolocationEnabled(true);

        settings.setDomStorageEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // The page sees the default user agent followed by ; icontrol and the app's version name.
        settings.setUserAgentString(settings.getUserAgentString() + "; icontrol " + DensityUtil.getPackageInfo(IControlApplication.getAppContext()).versionName);

        mWebView.setWebViewClient(new AssetWebViewClient((AssetWebViewClient.OnLoadErrorListener) null)); // 设置WebView不打开系统浏览器
        // 设置WebView跳转需要下载的Url
        mWebView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Only http and https downloads are handed to a VIEW intent for another app to
                // handle; any other scheme or a null URL is ignored.
                if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
                    return;
                }
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                startActivity(intent);
            }
        });

        mWebView.loadUrl(url);

        mWebView.setWebChromeClient(chromeClient); //设置WebChromeClient类


        mallInterface = new MallInterface(OldTaskChildActivity.this, OldTaskChildActivity.this, mWebView);
        // Page script reaches the bridge under the global name MallInterface.
        mWebView.addJavascriptInterface(mallInterface, "MallInterface");
    }


    /**
     * 及时通知H5页面安装成功了
     */
    private void notifyInstalled(final String packageName) {
        // The call is posted to the WebView's queue so loadUrl runs on the UI thread; for package
        // a.b the page gets installOK("a.b").
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript:installOK(\"" + packageName + "\")");
            }
        });
    }

    @Override
    public void saveImage(String saveImageUrl) {

    }

    @Override
    public void changeTab(int pos) {

    }

    @Override
    public void onAddressResult(ReceiptAddress receiptAddress, int getAddressType) {
        // Opens the address editor, pre-filled with the address as fastjson JSON only when one is
        // given; the result comes back through onActivityResult under addRequestCode.
        Intent intent = new Intent(this, ReceiptInformationActivity.class);
        if (null != receiptAddress) {
            intent.putExtra(ReceiptInformationActivity.EXTRA_ADDRESS, JSON.toJSONString(receiptAddress));
        }
        startActivityForResult(intent, ReceiptInformationActivity.addRequestCode);
    }

    @Override
    public void saveMentorQrCodeImage2(String saveImageUrl, int shareType) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The three checks run in order and are not exclusive: address and phone results are
        // pushed to the page first, then every code except the file-chooser one is passed to
        // super, and only the file-chooser result goes to chromeClient.
        if (resultCode == Activity.RESULT_OK && requestCode == ReceiptInformationActivity.addRequestCode) {
            mWebView.loadUrl("javascript:addressConfirmed()");
        }
        if (requestCode == PhoneVerifyActivity.REQUEST_CODE_VERIFY) {
            // resultCode 0 is Activity.RESULT_CANCELED, reported as phoneVerified(0); otherwise
            // the page gets the verifyPhoneResult extra, which defaults to 0.
            if (resultCode == 0) {
                mWebView.loadUrl("javascript:phoneVerified(" + 0 + ")");
            } else {
                int phoneNumber = data.getIntExtra("verifyPhoneResult", 0);
                mWebView.loadUrl("javascript:phoneVerified(" + phoneNumber + ")");
            }
        }
        if (requestCode != BaseWebChromeClient.REQUEST_CODE_FILE_CHOOSER) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        chromeClient.onChooserResult(resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mall_product_detail);
        StatusBarUtil.setColor(this, ContextCompat.getColor(IControlApplication.getAppContext(), R.color.white));
        // Views must be bound before initWebView, which uses mWebView.
        ButterKnife.bind(this);
        initWebView();

        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry a package: data Uri, so without this scheme the filter would
        // not match them.
        filter.addDataScheme("package");
        DeviceUtils.registerReceiver(this, installReceiver, filter, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(installReceiver);
        if (mallInterface != null) {
            mallInterface.onDestroy();
        }

        if (mWebView != null) {

            // The WebView is detached from its parent, stopped and cleared before destroy; any
            // Throwable from destroy is swallowed so teardown finishes.
            ViewParent parent = mWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWebView);
            }

            mWebView.stopLoading();
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.clearHistory();
            mWebView.clearView();
            mWebView.removeAllViews();
            try {
                mWebView.destroy();
            } catch (Throwable ex) {

            }
        }
    }

    @Override
    public void requestLocationPermission() {

    }

    @Override
    public void doVerifyUser() {
        Intent intent = new Intent(this, PhoneVerifyActivity.class);
        // The verification result returns through onActivityResult under REQUEST_CODE_VERIFY.
        startActivityForResult(intent, PhoneVerifyActivity.REQUEST_CODE_VERIFY);
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public void setPackageName(String packageName) {
        // Sets the package that installReceiver waits for before notifying the page.
        this.packageName = packageName;
    }


}
