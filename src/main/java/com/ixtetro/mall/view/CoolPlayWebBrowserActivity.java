/*
 * Hosts a web page inside the app, wiring a WebView to native features through a JavaScript bridge
 * and calls back into the page with javascript: URLs. onCreate binds the views, registers for
 * EventBus events, builds a main-thread handler, then runs initWebView. initWebView either hands
 * an external URL to the system and finishes, or configures and loads the WebView and installs the
 * chrome client and bridge. Page requests come in through the MallBaseView callbacks, and results
 * flow back from activity results, permission callbacks and EventBus events as calls such as
 * paySuccess, payFailed, locationSuccess, phoneVerified and addressConfirmed. onDestroy undoes the
 * registrations and tears the WebView down.
 */
package com.ixtetro.mall.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.entity.CommonDialog;
import com.elnotra.pay.PayManager;
import com.elnotra.util.DensityUtil;
import com.elnotra.util.ToastUtil;
import com.elnotra.util.UrlNavigator;
import com.elnotra.util.UserDataManager;
import com.elnotra.view.CouponDialog;
import com.elnotra.view.ConfirmDialog;
import com.elnotra.view.LoadingDialog;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.client.impl.OrderClient;
import com.ixtetro.icontrol.BaseActivity;
import com.ixtetro.icontrol.BaseWebChromeClient;
import com.ixtetro.icontrol.AssetWebViewClient;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.ReceiptInformationActivity;
import com.ixtetro.icontrol.TiQiaLoginActivity;
import com.ixtetro.icontrol.entity.LocationInfo;
import com.ixtetro.icontrol.loc.LocationManager;
import com.ixtetro.icontrol.loc.LocationProvider;
import com.ixtetro.mall.MallInterface;
import com.ixtetro.phoneverify.View.PhoneVerifyActivity;
import com.ixtetro.remote.entity.UserInfo;
import com.ixtetro.task.entity.ReceiptAddress;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.callback.ResultCallbacks;
import app.callback.UserCallbacks;

/**
 * The annotations on the permission methods below are processed by PermissionsDispatcher; the
 * calls go through MallWebHelper's ...WithPermissionCheck methods, and onRequestPermissionsResult
 * forwards results to MallWebHelper.
 */
@RuntimePermissions
public class CoolPlayWebBrowserActivity extends BaseActivity implements MallInterface.MallBaseView, AssetWebViewClient.OnLoadErrorListener {

    /**
     * The what-code for the handler message that runs an asset script in mTaobaowebView;
     * progressChromeClient posts it one second after a load reaches 100.
     */
    public static final int MSG_INJECT_ORDERS_JS = 4;
    /**
     * A second bound WebView; the script-injection message is the only code here that touches it.
     */
    @BindView(R.id.taobaowebView)
    WebView mTaobaowebView;

    // 登录请求码
    public static final int REQUEST_CODE_LOGIN = 101;
    @BindView(R.id.txtview_title)
    TextView mTxtviewTitle;
    @BindView(R.id.webView)
    WebView mWebView;
    /**
     * Set from the intent extra in initWebView; the retry button reloads it and showCouponDialog
     * matches against it, so initWebView must run before either.
     */
    String url;

    /**
     * Created at the end of initWebView, so it stays null when the URL is handed to the system;
     * several callers check for null before using it.
     */
    private MallInterface mallInterface;
    /**
     * A non-null customView means the page's fullscreen view is currently shown; onShowCustomView
     * and onHideCustomView use it as the mode flag.
     */
    private android.view.View customView;
    private WebChromeClient.CustomViewCallback customViewCallback = null;

    @BindView(R.id.rlayout_left_btn)
    RelativeLayout mRlayoutLeftBtn;

    @BindView(R.id.rlayout_right_btn)
    RelativeLayout mRlayoutRightBtn;
    @BindView(R.id.txtbtn_right)
    TextView txtbtnRight;
    @BindView(R.id.imgbtn_right)
    ImageButton imgbtnRight;

    /**
     * Main-looper handler created in onCreate; it runs the delayed javascript calls for payment
     * events and the script-injection message.
     */
    Handler handler;


    /**
     * The chrome client actually installed on mWebView; it drives the progress bar, title, error
     * page and fullscreen custom views, and onActivityResult forwards file-chooser results to it.
     * It uses views bound by ButterKnife, so its callbacks rely on onCreate having bound them.
     */
    private BaseWebChromeClient fullScreenChromeClient = new BaseWebChromeClient(this) {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At 100 the bar is hidden; any other value makes it visible again if hidden and sets
            // it, e.g. 40 shows the bar at 40.
            if (newProgress == 100) {
                mMyProgressBar.setVisibility(View.GONE);//加载完网页进度条消失
            } else {
                if (View.GONE == mMyProgressBar.getVisibility()) {
                    //开始加载网页时显示进度条
                    mMyProgressBar.setVisibility(View.VISIBLE);
                }
                //设置进度值
                mMyProgressBar.setProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // A title that UrlNavigator classes as an error page swaps in the error layout instead
            // of showing that title.
            if (UrlNavigator.isErrorPage(title)) {
                showErrorPage();
            } else {
                mTxtviewTitle.setText(title);
            }
        }

        @Override
        public void onShowCustomView(android.view.View view, WebChromeClient.CustomViewCallback callback) {
            // Only one custom view is kept; a second request is dismissed at once through its own
            // callback so the page does not wait on it.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            //设置横屏
            CoolPlayWebBrowserActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            //设置全屏
            setFullScreenFlag(false);
            // The WebView is hidden and the page's view added to mMainContainer; both the view and
            // callback are stored so onHideCustomView can undo this.
            mWebView.setVisibility(android.view.View.GONE);
            mMainContainer.addView(view);
            customView = view;
            customViewCallback = callback;
        }

        @Override
        public void onHideCustomView() {
            // Ignores a hide request when no custom view is shown.
            if (customView == null) {
                return;
            }
            //设置竖屏
            if (CoolPlayWebBrowserActivity.this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                CoolPlayWebBrowserActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            //取消全屏
            setFullScreenFlag(true);
            // The custom view is removed and cleared before the WebView returns, and the page's
            // callback is told last.
            mMainContainer.removeView(customView);
            customView = null;
            mWebView.setVisibility(android.view.View.VISIBLE);
            customViewCallback.onCustomViewHidden();
        }

        // Hides the progress bar and WebView, shows the error layout with the error title, and
        // installs a fresh retry listener each time it runs.
        private void showErrorPage() {
            if (mWebView != null) {
                mMyProgressBar.setVisibility(android.view.View.GONE);
                mWebView.setVisibility(android.view.View.GONE);
            }
            mErrorLaout.setVisibility(android.view.View.VISIBLE);
            mTxtviewTitle.setText(R.string.web_load_error);
            mBtnRetry.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(android.view.View v) {
                    mErrorLaout.setVisibility(android.view.View.GONE);
                    mMyProgressBar.setVisibility(android.view.View.VISIBLE);
                    // Retry clears only the in-memory cache (false skips disk files) and loads
                    // about:blank before url, so the failed page is replaced before the real
                    // reload.
                    mWebView.clearCache(false);
                    mWebView.setVisibility(android.view.View.VISIBLE);
                    mWebView.loadUrl("about:blank");
                    mWebView.loadUrl(url);
                }
            });
        }
    };



    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    private void dismissCouponDialog() {
        if (couponDialog != null) {
            if (couponDialog.isShowing()) {
                couponDialog.dismiss();
            }
        }
    }
    /**
     * Returns silently unless the app is ready and a user is logged in. Otherwise shows the
     * loading dialog and requests the daily red pocket for the current user id; the callback
     * always dismisses the loading dialog, and only for errcode 10000 or 16003 closes the coupon
     * dialog and opens the result page with rp and errcode appended, e.g. rp 0.5 with errcode
     * 16003 ends the URL in ?rp=0.5&errcode=16003. Any other errcode leaves the coupon dialog
     * open.
     */
    private void queryRedPocket() {
        if (!UserDataManager.getInstance().isAppReady() || UserDataManager.getInstance().getCurrentUser() == null) {
            return;
        }
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setMessage(R.string.get_first_rp_ing);
            progressDialog.show();
        }

        new OrderClient(this).getDailyRedPocket(UserDataManager.getInstance().getCurrentUser().getId(), new ResultCallbacks.RedPocketCallback() {
            @Override
            public void onRedPocketResult(int errcode, double rp) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (errcode == 10000) {
                    dismissCouponDialog();
                    UrlNavigator.openMallUrl("https://h5.store.example/h5/mall/my_red_pocket_daily_redirect.html?rp=" + rp + "&errcode=" + errcode);
                } else if (errcode == 16003) {
                    dismissCouponDialog();
                    UrlNavigator.openMallUrl("https://h5.store.example/h5/mall/my_red_pocket_daily_redirect.html?rp=" + rp + "&errcode=" + errcode);
                }
            }
        });
    }
    /**
     * Runs on event 8031; pays again the order id the bridge currently holds, passing 1 as the
     * second argument.
     */
    private void resumePayment() {
        PayManager.getInstance().payOrder(mallInterface.getOrderId(), 1);
    }

    /**
     * Reads the URL extra and either hands it to the system or sets up and loads the WebView.
     */
    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        Intent intent = getIntent();
        url = intent.getStringExtra("intent_param_url");

        // 外部链接交给系统打开
        if (UrlNavigator.isExternalUrl(url)) {
            try {
                Uri uri = Uri.parse(url);
                Intent mIntent = new Intent(Intent.ACTION_VIEW, uri);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mIntent);
                finish();
            } catch (Exception e) {
                finish();
            }
            return;
        }

        mRlayoutLeftBtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                onBackPressed();
            }
        });

        // The right search button shows only when the caller passes this extra as true; it
        // defaults to false.
        boolean avaiable = intent.getBooleanExtra("intent_param_right_btn_show", false);
        if (avaiable) {
            mRlayoutRightBtn.setVisibility(android.view.View.VISIBLE);
            imgbtnRight.setVisibility(android.view.View.VISIBLE);

            imgbtnRight.setBackgroundResource(R.drawable.search_btn);
            mRlayoutRightBtn.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    UrlNavigator.openMallUrl("https://h5.deals.example/h5/flash_crystal/coupon_search_app.html");
                }
            });
        } else {
            mRlayoutRightBtn.setVisibility(android.view.View.GONE);
        }
        // The title stays empty until onReceivedTitle supplies one.
        mTxtviewTitle.setText("");

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDatabaseEnabled(true);
        // Geolocation data is kept in the app-private "database" directory.
        String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();

        webSettings.setGeolocationDatabasePath(dir);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);

        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // File access is allowed, but the next two settings keep file URLs from reading other
        // files or other origins.
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // 加入一些AppInfo
        String userAgent = webSettings.getUserAgentString();
        // Appends "; icontrol " and the app's version name to the default user agent, so servers
        // and pages can read the app version from it.
        userAgent += "; icontrol " + DensityUtil.getPackageInfo(IControlApplication.getAppContext()).versionName;
        webSettings.setUserAgentString(userAgent);

        // Returning true in every case stops the WebView from loading navigations by itself:
        // external URLs go to the system, with start failures ignored, and all others are loaded
        // here explicitly, adding a Referer header when the URL contains the checked host.
        mWebView.setWebViewClient(new AssetWebViewClient(null) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (UrlNavigator.isExternalUrl(url)) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri openurl = Uri.parse(url);
                        intent.setData(openurl);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        view.getContext().startActivity(intent);
                    } catch (Exception e) {
                    }
                } else {
                    if (url.contains("wx.tenpay.com")) {
                        Map<String, String> extraHeaders = new HashMap<String, String>();
                        extraHeaders.put("Referer", "http://h5.deals.example");
                        view.loadUrl(url, extraHeaders);
                    } else {
                        view.loadUrl(url);
                    }

                }
                return true;
            }


        });

        // Only http and https download URLs are opened in an external viewer; other schemes and
        // the extra arguments are ignored.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String s1, String s2, String s3, long l) {
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        });

        // The first load applies the same Referer rule as shouldOverrideUrlLoading.
        if (url.contains("wx.tenpay.com")) {
            Map<String, String> extraHeaders = new HashMap<String, String>();
            extraHeaders.put("Referer", "http://h5.deals.example");
            mWebView.loadUrl(url, extraHeaders);
        } else {
            mWebView.loadUrl(url);
        }
        mWebView.setWebChromeClient(fullScreenChromeClient);
        mallInterface = new MallInterface(this, this, mWebView);
        // The bridge object is exposed to page scripts under the name MallInterface.
        mWebView.addJavascriptInterface(mallInterface, "MallInterface");
    }

    /**
     * setFlags only changes bits inside the FLAG_FULLSCREEN mask, so true clears the flag and
     * false sets it; onShowCustomView therefore passes false to go fullscreen.
     */
    private void setFullScreenFlag(boolean isFullScreen) {
        int value = isFullScreen ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(value, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Created lazily on the first qualifying showCouponDialog call and reused afterwards.
     */
    CouponDialog couponDialog;

    /**
     * Shows only when UserDataManager reports a daily reward is due and url contains the coupon
     * page address. Confirm queries the red pocket for a logged-in user or else opens login, whose
     * success comes back through onActivityResult to queryRedPocket; close records the reward
     * time. The dialog cannot be cancelled, so one of these two paths is taken.
     */
    private void showCouponDialog() {
        if (UserDataManager.getInstance().needDailyReward() && url.contains("https://h5.store.example/h5/coupon/index.html")) {
            if (couponDialog == null) {
                couponDialog = new CouponDialog(this);
                couponDialog.setCancelable(false);
                couponDialog.setListener(new CouponDialog.CouponDialogListener() {
                    @Override
                    public void onConfirm() {
                        if (UserDataManager.getInstance().isAppReady() && UserDataManager.getInstance().getCurrentUser() != null) {
                            queryRedPocket();
                        } else {
                            startLoginActivity();
                        }
                    }

                    @Override
                    public void close() {
                        UserDataManager.getInstance().saveDailyRewardTime();
                    }
                });
            }
            if (!couponDialog.isShowing()) {
                couponDialog.show();
            }
        }
    }

    /**
     * Opens login with the WHERE_RESULT_OK_K destination so the result comes back to
     * onActivityResult under REQUEST_CODE_LOGIN.
     */
    private void startLoginActivity() {
        Intent intent = new Intent(this, TiQiaLoginActivity.class);
        intent.putExtra("where_going_after_login", TiQiaLoginActivity.WHERE_RESULT_OK_K);
        startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }

    /**
     * Created in onCreate after initWebView; queryRedPocket checks it for null before use.
     */
    private LoadingDialog progressDialog;


    /**
     * The order matters: the layout is set before ButterKnife binds, and binding comes before
     * initWebView, which uses the bound views. EventBus registration here is paired with
     * unregister in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cool_play_web_browser);
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.white));
        // The activity is added to the application's list here and removed in onDestroy and when
        // onBackPressed finishes it.
        IControlApplication.getInstance().addStoppedActivity(this);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_INJECT_ORDERS_JS:

                        // Reads the script from assets and runs it in mTaobaowebView; the returned
                        // value is ignored.
                        String jsContent = DensityUtil.readAssetFile(IControlApplication.getAppContext(), "h5/js/get_orders.js");
                        mTaobaowebView.evaluateJavascript(jsContent, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                            }
                        });

                        break;
                }
            }
        };
        initWebView();
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this, R.style.CustomProgressDialog);
            progressDialog.setMessage(R.string.get_first_rp_ing);
        }

        // May show the coupon dialog right at launch, depending on the reward state and the URL.
        showCouponDialog();
    }


    /**
     * Unregisters from the application and EventBus, then tears the WebView down. It is detached
     * from its parent first, the bridge is told to clean up, and JavaScript is disabled before the
     * history and views are cleared; destroy is wrapped so a Throwable during teardown does not
     * crash the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        IControlApplication.getInstance().removeStoppedActivity(this);
        EventBus.getDefault().unregister(this);
        if (mWebView != null) {
            ViewParent parent = mWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWebView);
            }
            if (mallInterface != null) {
                mallInterface.onDestroy();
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


    /**
     * Required by MallBaseView; this screen has no tabs, so it does nothing.
     */
    @Override
    public void changeTab(int position) {

    }


    /**
     * Dispatches EventBus events on the main thread by type, and each handled case returns. 8004
     * and 8007 call payFailed in the page 500 ms later (8007 also shows a toast), 8006 shows a
     * toast and calls paySuccess 500 ms later, and 8031 resumes payment. 8020, 8002 and 8111 only
     * show toasts, and 71001 updates the page. Unknown types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        switch (event.getType()) {
            case 8004:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl("javascript:payFailed()");
                    }
                }, 500);
                return;
            case 8031: {
                resumePayment();
            }

            return;
            case 8006: {
                ToastUtil.showToast(this, getString(R.string.order_pay_sucess));
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl("javascript:paySuccess()");
                    }
                }, 500);
            }
            return;
            case 8007: {
                ToastUtil.showToast(this, getString(R.string.order_pay_fail_retry));
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl("javascript:payFailed()");
                    }
                }, 500);
            }
            return;
            case 8021: {
                // The event data must be an Integer, or the cast throws ClassCastException.
                final int value = (int) event.getData();
                ConfirmDialog confirmDialog = new ConfirmDialog(this, new UserCallbacks.UserInfoCallback() {
                    @Override
                    public void onUserInfoResult(int result, String msg, UserInfo userInfo) {
                        // toBeVip is called only when the dialog reports result 0 with user info
                        // and the bridge exists.
                        if (result == 0 && userInfo != null && mallInterface != null) {
                            mallInterface.toBeVip(value);
                        }
                    }
                });
                confirmDialog.setMessage(R.string.layout_mote_account_not_login);
                confirmDialog.showDialog();
            }
            return;
            case 8020: {
                Toast.makeText(this, R.string.ixtetro_gen_order_too_offen, Toast.LENGTH_SHORT).show();
            }
            return;

            case 8002: {
                Toast.makeText(this, R.string.generate_order_failed, Toast.LENGTH_SHORT).show();
            }
            return;

            case 8111: { //地址超出范围
                // The data must be a String or null; null fills the message with an empty string.
                String address = (String) event.getData();
                if (address != null) {
                    Toast.makeText(this, getString(R.string.address_not_reach_error, address), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, getString(R.string.address_not_reach_error, ""), Toast.LENGTH_SHORT).show();
                }
            }
            return;
            case 71001:
                // Both variables read the same data, so the page is called only when it equals 1,
                // and always with setAdClickecStatus(1).
                final int status = (int) event.getData();
                final int statusFlag = (int) event.getData();
                if (statusFlag == 1) {
                    this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.loadUrl("javascript:setAdClickecStatus(" + status + ")");
                        }
                    });
                }
                return;
            default:

                return;
        }
    }

    /**
     * Tells the page splashscreen(0) on pause; onResume sends splashscreen(1).
     */
    @Override
    protected void onPause() {
        super.onPause();
        mWebView.loadUrl("javascript:splashscreen(0)");
    }

    /**
     * Whenever fine location is among the requested permissions, the first grant result decides:
     * granted sends the location to the page, anything else shows a toast. MallWebHelper then gets
     * the same result so it can route to the annotated methods.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (String permission : permissions) {
            if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    sendLocationToWeb();
                } else {
                    Toast.makeText(this, getText(R.string.permission_location_denied), Toast.LENGTH_SHORT).show();
                }
            }
        }
        MallWebHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebView.loadUrl("javascript:splashscreen(1)");

    }

    /**
     * Skipped when the activity is destroyed or the user has turned off permission dialogs; OK
     * opens this app's system settings page in a new task.
     */
    @OnPermissionDenied({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void showLocationDeniedDialog() {
        if (isDestroyed() || UserDataManager.getInstance().isPermissionDialogDisabled()) {
            return;
        }
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);
        builder.setTitle(R.string.public_dialog_tittle_notice);
        builder.setMessage(R.string.permission_location_denied);
        builder.setNegativeButton(R.string.public_cancel, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.public_ok, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + IControlApplication.getPackageNameCached()));
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @OnNeverAskAgain({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void onLocationPermissionDenied() {

    }

    /**
     * Shown when storage permission is denied; the never-ask-again case below shows its own
     * message.
     */
    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void onStoragePermissionDenied() {
        Toast.makeText(this, R.string.permission_extenal_storage_denied, Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void onStoragePermissionNeverAskAgain() {
        Toast.makeText(this, R.string.permission_extenal_storage_never_askagain, Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs only once storage permission is held; with no bridge it does nothing.
     */
    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void saveImage2(String img) {
        if (mallInterface != null) {
            mallInterface.saveImgToLocalJava(img);
        }
    }

    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void onImageSaved(String img, int width) {
    }


    /**
     * Also called directly with a null request from requestLocationPermission. With null, Deny
     * just closes the dialog and Allow starts the check through MallWebHelper; with a real request
     * the buttons cancel or proceed it. The dialog cannot be cancelled, so the user must pick one.
     */
    @OnShowRationale({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void showLocationRationale(final PermissionRequest request) {
        if (isDestroyed()) {
            return;
        }
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);
        builder.setTitle(R.string.permission_notice);
        android.view.View v = LayoutInflater.from(this).inflate(R.layout.permission_dialog, null);
        ImageView img = (ImageView) v.findViewById(R.id.permissionImg);
        img.setImageResource(R.drawable.popup_icon_location);
        TextView txt = (TextView) v.findViewById(R.id.permissionTxt);
        txt.setText(R.string.permission_location_rationale_for_express);
        builder.setView(v);
        builder.setNegativeButton(R.string.button_deny, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                if (request != null) {
                    request.cancel();
                }
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(R.string.button_allow, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                if (request != null) {
                    request.proceed();
                } else {
                    MallWebHelper.sendLocationToWebWithPermissionCheck(CoolPlayWebBrowserActivity.this);
                }
                dialog.dismiss();
            }
        });
        android.app.Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The dialog is built before the destroyed check; both buttons need a non-null request.
     */
    @OnShowRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showStorageRationale(final PermissionRequest request) {
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);
        builder.setTitle(R.string.public_dialog_tittle_notice);
        builder.setMessage(R.string.permission_extenal_storage_denied);
        builder.setNegativeButton(R.string.button_deny, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                request.cancel();
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(R.string.button_allow, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                request.proceed();
                dialog.dismiss();
            }
        });
        if (isDestroyed()) {
            return;
        }
        builder.create().show();
    }

    /**
     * Runs only once a location permission is held. A null location is ignored; otherwise
     * longitude comes first, e.g. 121.5 and 31.2 give javascript:locationSuccess(121.5,31.2).
     */
    @NeedsPermission({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void sendLocationToWeb() {
        LocationManager.getInstance(IControlApplication.getAppContext()).requestLocation(new LocationProvider.LocationCallback() {
            @Override
            public void onLocation(LocationInfo locationInfo) {
                if (locationInfo == null) {
                    return;
                }
                mWebView.loadUrl("javascript:locationSuccess(" + locationInfo.getLongitude() + "," + locationInfo.getLatitude() + ")");
            }
        });
    }

    /**
     * If fine location is denied, the custom rationale is shown first with no request; otherwise
     * it goes straight to the permission-checked send.
     */
    @Override
    public void requestLocationPermission() {
        if (PermissionChecker.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            showLocationRationale(null);
        } else {
            MallWebHelper.sendLocationToWebWithPermissionCheck(CoolPlayWebBrowserActivity.this);
        }
    }

    /**
     * Required by the load-error listener; this screen does nothing with it.
     */
    @Override
    public void onLoadError() {

    }


    /**
     * Goes through MallWebHelper so the storage permission is checked or requested first.
     */
    @Override
    public void saveImage(String url) {
        MallWebHelper.saveImageWithPermissionCheck(this, url);
    }


    /**
     * Passes the current address as a fastjson string when there is one; a successful pick comes
     * back to onActivityResult, which calls addressConfirmed.
     */
    @Override
    public void onAddressResult(ReceiptAddress address, int addressId) {//打开收货地址选择界面
        Intent intent = new Intent(this, ReceiptInformationActivity.class);
        if (address != null) {
            intent.putExtra(ReceiptInformationActivity.EXTRA_ADDRESS, JSON.toJSONString(address));
        }
        startActivityForResult(intent, ReceiptInformationActivity.addRequestCode);
    }


    /**
     * Goes through MallWebHelper so the storage permission is checked first, passing the value and
     * width on.
     */
    @Override
    public void saveMentorQrCodeImage2(String value, int width) {
        MallWebHelper.saveQrCodeImageWithPermissionCheck(this, value, width);
    }

    /**
     * The checks are independent, so one result can match more than one. Phone verification sends
     * 0 on cancel; any other result code reads verifyPhoneResult, default 0, from data, so such
     * results must carry an intent. Only the file-chooser code skips the superclass call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_CODE_LOGIN && resultCode == TiQiaLoginActivity.RESULT_LOGIN_SUCCESS) {
            queryRedPocket();
        }
        if (resultCode == Activity.RESULT_OK && requestCode == ReceiptInformationActivity.addRequestCode) {//选择收货地址成功
            mWebView.loadUrl("javascript:addressConfirmed()");
        }

        if (requestCode == PhoneVerifyActivity.REQUEST_CODE_VERIFY) {
            if (resultCode == Activity.RESULT_CANCELED) {
                mWebView.loadUrl("javascript:phoneVerified(0)");
            } else {
                int phoneVerifyResult = data.getIntExtra("verifyPhoneResult", 0);
                mWebView.loadUrl("javascript:phoneVerified(" + phoneVerifyResult + ")");
            }
        }

        switch (requestCode) {
            // 文件选择结果
            case BaseWebChromeClient.REQUEST_CODE_FILE_CHOOSER: {
                fullScreenChromeClient.onFileChooseResult(resultCode, data);
                return;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Bound by ButterKnife in onCreate and used by fullScreenChromeClient's progress and error
     * handling.
     */
    @BindView(R.id.myProgressBar)
    ProgressBar mMyProgressBar;
    @BindView(R.id.errorLaout)
    LinearLayout mErrorLaout;
    @BindView(R.id.btnRetry)
    Button mBtnRetry;
    @BindView(R.id.mainContainer)
    ConstraintLayout mMainContainer;


    /**
     * Each time a load reaches 100 it drops any pending injection message and schedules one for a
     * second later, so loads that finish close together lead to one injection.
     */
    private BaseWebChromeClient progressChromeClient = new BaseWebChromeClient(this) {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (newProgress == 100) {
                handler.removeMessages(MSG_INJECT_ORDERS_JS);
                handler.sendEmptyMessageDelayed(MSG_INJECT_ORDERS_JS, 1000);
            }
        }

    };

    /**
     * Asks the page's _Native_backListener first, and the answer arrives asynchronously as a JSON
     * string. "false" or "null" hands the back press to native code: go back in history if
     * possible, else finish and leave the application's list. "true" or any other value leaves it
     * to the page.
     */
    @Override
    public void onBackPressed() {
        mWebView.evaluateJavascript("javascript:_Native_backListener()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                //页面返回false或null时由原生处理返回
                if ("false".equals(s) || "null".equals(s)) {
                    if (mWebView != null && mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        finish();
                        IControlApplication.getInstance().removeStoppedActivity(CoolPlayWebBrowserActivity.this);
                    }
                } else if ("true".equals(s)) {
                    //页面已自行处理返回
                }
            }
        });

    }

    /**
     * The result comes back in onActivityResult, which reports it to the page through
     * phoneVerified.
     */
    @Override
    public void verifyPhone() {
        startActivityForResult(new Intent(this, PhoneVerifyActivity.class), PhoneVerifyActivity.REQUEST_CODE_VERIFY);
    }
}
