/*
 * Hosts a web page in a WebView and links it to the MallInterface JavaScript bridge. Native
 * results go back to the page by calling named JavaScript functions such as paySuccess() or
 * phoneVerified(n). onCreate binds the views and builds the main-looper handler. loadInitialUrl
 * then resolves the address from the intent extra or data URI, configures settings and clients,
 * loads the page, and adds the bridge only for pages MallInterface.isOwnPage accepts. EventBus
 * events, activity results and permission-dispatcher callbacks end in WebView calls, while
 * MallChromeClient writes to package fields (customView, filePathCallback, handler,
 * mMyProgressBar) to drive full-screen video and file choosing.
 */
package com.ixtetro.mall.view;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.callback.ResultCallbacks;
import app.callback.UserCallbacks;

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
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.ixtetro.client.impl.OrderClient;
import com.ixtetro.icontrol.BaseActivity;
import com.ixtetro.icontrol.BaseRemoteActivity;
import com.ixtetro.icontrol.BaseWebChromeClient;
import com.ixtetro.icontrol.AssetWebViewClient;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.ReceiptInformationActivity;
import com.ixtetro.icontrol.TiQiaLoginActivity;
import com.ixtetro.icontrol.entity.LocationInfo;
import com.ixtetro.icontrol.loc.LocationClient;
import com.ixtetro.icontrol.loc.LocationManager;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@RuntimePermissions
public class MallBrowserActivity extends BaseActivity implements MallInterface.MallBaseView, AssetWebViewClient.OnLoadErrorListener {

    @BindView(R.id.errorLaout)
    LinearLayout errorLayout;
    @BindView(R.id.btnRetry)
    Button mBtnRetry;
    /**
     * Only the MSG_LOAD_ORDERS_JS handler uses this second view, to run the bundled order script;
     * the page, bridge and all javascript: callbacks use mWebView.
     */
    @BindView(R.id.taobaowebView)
    WebView mTaobaowebView;
    @BindView(R.id.webView)
    WebView mWebView;
    private boolean resumed;
    /**
     * onActivityResult calls getVipInfo() on the page only when this request comes back with
     * result code 2110.
     */
    public static final int REQUEST_CODE_VIP_INFO = 1101;

    /**
     * Address resolved by loadInitialUrl. Retry, the coupon check, back navigation and
     * shouldOverrideUrlLoading's own-page test all read this initial value, not the last link
     * followed.
     */
    String url;
    @BindView(R.id.rlayout_left_btn)
    RelativeLayout rlayout_left_btn;
    @BindView(R.id.txtview_title)
    TextView txtview_title;
    @BindView(R.id.myProgressBar)
    ProgressBar mMyProgressBar;
    @BindView(R.id.mainContainer)
    LinearLayout mainContainer;
    CouponDialog couponDialog;
    /**
     * Request code for MallChromeClient's pre-Android-13 GET_CONTENT chooser; its result is
     * handled by the first block of onActivityResult.
     */
    static final int REQUEST_CODE_FILE_CHOOSER = 2;
    /**
     * Pending WebView file-chooser callback set by MallChromeClient.onShowFileChooser. Each path
     * that answers it sets it back to null, so a later answer is skipped.
     */
    ValueCallback<Uri[]> filePathCallback;
    /**
     * Non-null exactly while a full-screen video view is attached to the decor view.
     * onShowCustomView declines a second one, and onKeyUp uses it to route Back.
     */
    View customView;
    /**
     * Callback of the current full-screen view; exitFullScreenVideo tells it the view is hidden.
     */
    WebChromeClient.CustomViewCallback customViewCallback = null;
    public static final int REQUEST_CODE_LOGIN = 101;
    /**
     * Shared, fixed MATCH_PARENT parameters used when the video view is added to the decor view.
     */
    protected static final FrameLayout.LayoutParams FULL_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * Main-looper handler built in onCreate. MallChromeClient and the payment events also post
     * delayed work on it.
     */
    Handler handler;
    public static final int MSG_LOAD_ORDERS_JS = 4;

    MallInterface mallInterface;

    private LoadingDialog progressDialog;

    /**
     * In-app links in the order shouldOverrideUrlLoading loaded them. When the WebView cannot go
     * back, onBackPressed pops this list; an empty list means Back closes the activity.
     */
    List<String> urlHistory = new ArrayList<>();

    RxPermissions rxPermissions;

    /**
     * This is the client installed on mWebView. onActivityResult also hands it
     * BaseWebChromeClient's file-chooser results.
     */
    private BaseWebChromeClient chromeClient = new MallChromeClient(this, this);
    /**
     * When a page reaches full load, this restarts a one-second timer for MSG_LOAD_ORDERS_JS.
     * removeMessages comes first, so several loads finishing close together run the script once.
     */
    private BaseWebChromeClient progressChromeClient = new BaseWebChromeClient(this) {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (newProgress == 100) {
                handler.removeMessages(MSG_LOAD_ORDERS_JS);
                handler.sendEmptyMessageDelayed(MSG_LOAD_ORDERS_JS, 1000);
            }
        }
    };

    private void dismissCouponDialog() {
        if (couponDialog != null && couponDialog.isShowing()) {
            couponDialog.dismiss();
        }
    }

    /**
     * Returns silently unless the app is ready and a user is signed in. The loading dialog shows
     * only if onCreate has created it and it is not already up.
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
            public void onRedPocketResult(int resultCode, double rp) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (resultCode == 10000) {
                    dismissCouponDialog();
                    UrlNavigator.openUrl(MallBrowserActivity.this, "https://web.shop.example/h5/mall/my_red_pocket_daily_redirect.html?rp=" + rp + "&errcode=" + resultCode);
                } else if (resultCode == 16003) {
                    dismissCouponDialog();
                    UrlNavigator.openUrl(MallBrowserActivity.this, "https://web.shop.example/h5/mall/my_red_pocket_daily_redirect.html?rp=" + rp + "&errcode=" + resultCode);
                }
            }
        });
    }

    private void checkOrderPayment() {
        // Runs on event 8031 and queries the pay result for the order id the bridge currently
        // holds.
        PayManager.getInstance().queryOrderPayResult(mallInterface.getOrderId(), 1);
    }

    @Override
    public void changeTab(int tab) {
    }

    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void onStoragePermissionDenied() {
        Toast.makeText(MallBrowserActivity.this, R.string.permission_extenal_storage_denied, Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void onLocationPermissionNeverAskAgain() {
    }

    @OnPermissionDenied({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void onLocationPermissionDenied() {
        // Does nothing once the activity is destroyed, or if UserDataManager reports the deny
        // dialog was already shown.
        if (isDestroyed() || UserDataManager.getInstance().isLocationDenyDialogShown()) {
            return;
        }
        CommonDialog.DialogBuilder dialogBuilder = new CommonDialog.DialogBuilder(this);
        dialogBuilder.setTitle(R.string.public_dialog_tittle_notice);
        dialogBuilder.setMessage(R.string.permission_location_denied);
        dialogBuilder.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        dialogBuilder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The package: URI opens this app's own details page in system settings, where
                // location can be granted by hand.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + IControlApplication.getPackageNameCached()));
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        Dialog dialogPermission = dialogBuilder.create();
        dialogPermission.show();


    }

    @NeedsPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void saveImageToLocal2(final String url) {
        if (mallInterface != null) {
            mallInterface.saveImgToLocalJava(url);
        }
    }

    @NeedsPermission({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void sendLocationToWeb() {
        LocationManager.getInstance(IControlApplication.getAppContext()).requestLocation(new LocationClient.LocationCallback() {

            @Override
            public void onLocation(LocationInfo locationInfo) {
                // A null location is dropped without telling the page.
                if (locationInfo == null) {
                    return;
                }

                mWebView.loadUrl("javascript:locationSuccess(" + locationInfo.getLongitude() + "," + locationInfo.getLatitude() + ")");

            }
        });
    }

    /**
     * 加载初始页面url
     */
    private void loadInitialUrl() {

        // The intent extra wins; the data URI is used only when the extra is missing or empty.
        url = getIntent().getStringExtra("intent_param_url");
        if (url == null || url.equals("")) {
            Uri uri = getIntent().getData();
            if (uri == null) {
                url = "";
            } else {
                url = "http://" + uri.getHost() + uri.getPath() + (uri.getQuery() == null ? "" : "?" + uri.getQuery());
            }
        }
        // With no usable address the activity stays open with an empty WebView. No settings,
        // clients or bridge are set up, so mallInterface stays null.
        if (url == null || url.equals("")) {
            Toast.makeText(this, "Not fount available url = \"" + url + "\"", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // A leading quote triggers removal of every quote character in the string, not only
            // the outer pair.
            if (url.startsWith("\"")) {
                url = url.replace("\"", "");
            }

        }

        // UrlNavigator's external addresses go to the system viewer, and this activity finishes
        // before any WebView setup.
        if (UrlNavigator.shouldOpenExternally(url)) {
            Intent intent = new Intent("android.intent.action.VIEW",
                    Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return;
        }

        WebSettings webSettings = mWebView.getSettings();
        // JavaScript, DOM storage, the database and geolocation are on for the pages and the
        // bridge. Pages loaded from file URLs may not read other files or origins.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDatabaseEnabled(true);
        // Geolocation permissions are kept in the app's private "database" directory.
        String dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setGeolocationDatabasePath(dir);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);


        // The app's version name is appended to the default user agent, which lets pages detect
        // that they run inside the app.
        String userAgent = webSettings.getUserAgentString();
        webSettings.setUserAgentString(userAgent + "; icontrol " + DensityUtil.getPackageInfo(IControlApplication.getAppContext()).versionName);

        // Built with this activity, which implements AssetWebViewClient.OnLoadErrorListener; its
        // onLoadError shows the error layout.
        mWebView.setWebViewClient(new AssetWebViewClient(this) {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Once the page has the bridge, another site's page opens outside the app.
                if (UrlNavigator.shouldOpenExternally(url) || (MallInterface.isOwnPage(MallBrowserActivity.this.url) && !MallInterface.isOwnPage(url))) {
                    // Failures to start an external viewer, such as no app handling the link, are
                    // swallowed, and the WebView stays on its page.
                    try {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        view.getContext().startActivity(intent);
                    } catch (Exception e) {

                    }
                } else {
                    // Each in-app link is recorded before loading so onBackPressed can step back
                    // through them.
                    urlHistory.add(url);
                    // Links to the payment host get an explicit Referer header; the first load
                    // below applies the same rule.
                    if (url.contains("wx.tenpay.com")) {
                        Map<String, String> extraHeaders = new HashMap<>();
                        extraHeaders.put("Referer", "http://pay.example");
                        view.loadUrl(url, extraHeaders);
                    } else {
                        view.loadUrl(url);
                    }
                }

                // Both branches return true, so the WebView never follows a link by itself; every
                // navigation goes through the calls above.
                return true;
            }


        });

        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Only http and https downloads are handed to an external viewer; any other scheme
                // is ignored.
                if (null != url && (url.startsWith("http://") || url.startsWith("https://"))) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
            }
        });

        if (url.contains("wx.tenpay.com")) {
            Map<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("Referer", "http://pay.example");
            mWebView.loadUrl(url, extraHeaders);
        } else {
            mWebView.loadUrl(url);
        }


        // MallChromeClient drives the progress bar, error detection, full-screen video and file
        // picking from here on.
        mWebView.setWebChromeClient(chromeClient);

        // The bridge object is created for every page that gets this far, so native callbacks can
        // use it. It is exposed to JavaScript as MallInterface only when the initial address is an
        // own page; later links do not change that.
        mallInterface = new MallInterface(this, this, mWebView);
        if (MallInterface.isOwnPage(url)) {
            mWebView.addJavascriptInterface(mallInterface, "MallInterface");
        }

    }

    /**
     * 显示错误页面
     */
    void showLoadError() {

        // Hides the progress bar and the page and shows the retry layout. The title changes only
        // when errorLayout is bound. The btnRetry click reverses this.
        if (mWebView != null) {
            mMyProgressBar.setVisibility(View.GONE);
            mWebView.setVisibility(View.GONE);
        }
        if (errorLayout != null) {
            errorLayout.setVisibility(View.VISIBLE);
            txtview_title.setText(R.string.web_load_error);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        switch (event.getId()) {
            // The pay events 8006, 8007 and 8004 call the page half a second after any toast; 8004
            // shows no toast.
            case 8006:
                ToastUtil.show(MallBrowserActivity.this, getString(R.string.order_pay_sucess));
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl("javascript:paySuccess()");
                    }
                }, 500);
                break;
            case 8007:
                ToastUtil.show(MallBrowserActivity.this, getString(R.string.order_pay_fail_retry));
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl("javascript:payFailed()");
                    }
                }, 500);
                break;
            case 8004:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl("javascript:payFailed()");
                    }
                }, 500);
                break;
            case 8020:
                Toast.makeText(MallBrowserActivity.this, R.string.ixtetro_gen_order_too_offen, Toast.LENGTH_SHORT).show();
                break;
            case 8021: {
                // The event data must be an Integer here. The dialog's callback calls toBeVip only
                // after a login with result 0 and a non-null user.
                final int value = (int) event.getData();
                ConfirmDialog confirmDialog = new ConfirmDialog(MallBrowserActivity.this, new UserCallbacks.LoginCallback() {
                    @Override
                    public void onLoginResult(int resultCode, String desc, UserInfo userInfo) {
                        if (resultCode == 0 && userInfo != null) {
                            if (mallInterface != null) {
                                mallInterface.toBeVip(value);
                            }
                        }

                    }
                });
                confirmDialog.setMessage(R.string.layout_mote_account_not_login);
                confirmDialog.showDialog();
            }
            break;
            case 71001: {
                // Both casts assume Integer payloads. The page's setAdClickecStatus is called only
                // when the extra equals 1.
                final int value = (int) event.getData();
                int status = (int) event.getExtra();
                if (status == 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.loadUrl("javascript:setAdClickecStatus(" + value + ")");
                        }
                    });
                }

            }
            break;
            case 8111:
                // A null name still formats the message, with an empty string in its place.
                String optname = (String) event.getData();
                if (optname != null) {
                    Toast.makeText(MallBrowserActivity.this, getString(R.string.address_not_reach_error, optname), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MallBrowserActivity.this, getString(R.string.address_not_reach_error, ""), Toast.LENGTH_SHORT).show();
                }
                break;
            case 8031: {
                checkOrderPayment();
            }
            break;

            case 8002: {
                Toast.makeText(MallBrowserActivity.this, R.string.generate_order_failed, Toast.LENGTH_SHORT).show();
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        IControlApplication.getInstance().addStoppedActivity(this);
        // The framework requires requestWindowFeature to run before setContentView, or it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mall_product_detail);
        StatusBarUtil.setColor(this, ContextCompat.getColor(IControlApplication.getAppContext(), R.color.white));
        // Binds the @BindView fields; everything below may use them.
        ButterKnife.bind(this);
        // Acts only on MSG_LOAD_ORDERS_JS. It reads the bundled get_orders.js asset on the main
        // thread and evaluates it in mTaobaowebView, discarding the result.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_LOAD_ORDERS_JS) {
                    String js = DensityUtil.readAssetFile(IControlApplication.getAppContext(), "h5/js/get_orders.js");
                    mTaobaowebView.evaluateJavascript(js, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                        }
                    });
                }
            }
        };
        // Must follow the bind and handler setup, since it uses mWebView and sets the url that
        // showCouponDialog reads.
        loadInitialUrl();

        // Created after the first load; queryRedPocket skips showing it while it is still null.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this, R.style.CustomProgressDialog);
            progressDialog.setMessage(R.string.get_first_rp_ing);
        }
        rxPermissions = new RxPermissions(this);

        showCouponDialog();
    }

    private void showCouponDialog() {
        // Appears only when the daily reward is due and the address contains the coupon page. The
        // dialog is built once, cannot be cancelled by Back, and is reused.
        if (UserDataManager.getInstance().needDailyReward() && url.contains("https://web.shop.example/h5/coupon/index.html")) {
            if (couponDialog == null) {
                couponDialog = new CouponDialog(this);
                couponDialog.setCancelable(false);
                couponDialog.setListener(new CouponDialog.CouponDialogListener() {
                    @Override
                    public void onConfirm() {
                        // A signed-in user claims right away. Otherwise login starts, and its
                        // success in onActivityResult calls queryRedPocket.
                        if (UserDataManager.getInstance().isAppReady() && UserDataManager.getInstance().getCurrentUser() != null) {
                            queryRedPocket();
                        } else {
                            startLogin();
                        }
                    }

                    @Override
                    public void close() {
                        // Closing records the reward time, which is what needDailyReward reads on
                        // later visits.
                        UserDataManager.getInstance().saveDailyRewardTime();
                    }
                });
            }

            if (!couponDialog.isShowing()) {
                couponDialog.show();
            }
        }
    }

    private void startLogin() {
        // The result arrives in onActivityResult under REQUEST_CODE_LOGIN.
        Intent intent = new Intent(this, TiQiaLoginActivity.class);
        intent.putExtra("where_going_after_login", TiQiaLoginActivity.WHERE_RESULT_OK_K);
        startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }

    /**
     * 退出全屏
     */
    void exitFullScreenVideo() {
        // Without a full-screen view this returns at once, so onHideCustomView and the Back key
        // may both call it.
        if (customView == null) {
            return;
        }
        // Passing true clears FLAG_FULLSCREEN again.
        applyWindowFlags(true);
        ((FrameLayout) getWindow().getDecorView()).removeView(customView);
        // Cleared before the WebView is told, so a repeated call stops at the check above.
        customView = null;
        mWebView.setVisibility(View.VISIBLE);
        customViewCallback.onCustomViewHidden();
        // Always returns to portrait, whatever orientation was in effect before the video.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    void applyWindowFlags(final boolean fullscreen) {
        // FLAG_FULLSCREEN is also the mask, so only that flag changes: false sets it and true
        // clears it.
        int newFlag = 0;
        if (!fullscreen) {
            newFlag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        getWindow().setFlags(newFlag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        IControlApplication.getInstance().removeStoppedActivity(this);
        if (mallInterface != null) {
            mallInterface.onDestroy();
        }
        if (mWebView != null) {
            // Before destroy() the WebView is removed from its parent, loading stops, JavaScript
            // is turned off and history and child views are cleared. Any error from destroy() is
            // swallowed so teardown finishes.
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
    public void onBackPressed() {
        // The page handles Back first through _Native_backListener(). A result of "true" means the
        // page handled it, and nothing else happens.
        mWebView.evaluateJavascript("javascript:_Native_backListener()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                // For "false" or "null", WebView history is used first, then urlHistory. With both
                // empty the activity closes, and leaving the free-order page opens
                // BaseRemoteActivity on its remote tab.
                if ("false".equals(value) || "null".equals(value)) {
                    if (mWebView != null && mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        if (urlHistory.isEmpty()) {
                            MallBrowserActivity.this.finish();
                            IControlApplication.getInstance().removeStoppedActivity(MallBrowserActivity.this);
                            if (url.equals("https://web.shop.example/h5/FreeOrder/orderfree.html")) {
                                Intent intent = new Intent(MallBrowserActivity.this, BaseRemoteActivity.class);
                                intent.putExtra("tab_index", BaseRemoteActivity.TAB_REMOTE);
                                if (url.equals("https://web.shop.example/h5/FreeOrder/orderfree.html")) {
                                    intent.putExtra("from", "FREE_ORDER");
                                }
                                MallBrowserActivity.this.startActivity(intent);
                            }
                        } else {
                            // A single entry means only the first in-app link remains, so the
                            // initial url is reloaded. Otherwise the last entry is dropped and the
                            // new last one loads; for example, [A, B, C] becomes [A, B] and B
                            // loads.
                            if (urlHistory.size() == 1) {
                                urlHistory.clear();
                                mWebView.loadUrl(url);
                            } else {
                                urlHistory.remove(urlHistory.size() - 1);
                                mWebView.loadUrl(urlHistory.get(urlHistory.size() - 1));
                            }
                        }
                    }
                } else if ("true".equals(value)) {
                }
            }
        });
    }

    @OnClick({R.id.rlayout_left_btn, R.id.btnRetry})
    public void onViewClicked(View view) {
        switch (view.getId()) {

            case R.id.rlayout_left_btn:
                onBackPressed();
                break;
            case R.id.btnRetry:
                // Loading about:blank first clears the failed page, then the initial url loads
                // again with the cache cleared, keeping files on disk.
                errorLayout.setVisibility(View.GONE);
                mMyProgressBar.setVisibility(View.VISIBLE);
                mWebView.clearCache(false);
                mWebView.setVisibility(View.VISIBLE);
                mWebView.loadUrl("about:blank");
                mWebView.loadUrl(url);
                break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // While a video is full screen, Back leaves full screen instead of reaching onBackPressed.
        if (customView != null && keyCode == KeyEvent.KEYCODE_BACK) {
            exitFullScreenVideo();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes are checked in turn without returning after a match; only the
        // BaseWebChromeClient chooser code returns before super.
        if (requestCode == REQUEST_CODE_FILE_CHOOSER) {
            if (filePathCallback == null) {
                return;
            }
            // A cancelled choice answers the WebView with null. Success passes the chosen Uri,
            // which may be null inside the array when the result carries no data.
            boolean hasFile = resultCode == Activity.RESULT_OK;
            if (!hasFile && filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }

            if (Activity.RESULT_OK == resultCode) {
                Uri uri = null;
                if (requestCode == REQUEST_CODE_FILE_CHOOSER && data != null) {
                    // get selected file Uri
                    uri = data.getData();
                }
                if (filePathCallback != null) {
                    // pass the Uri which points to the file selected to the callback
                    filePathCallback.onReceiveValue(new Uri[]{ uri });
                    filePathCallback = null;
                }

            }

        }

        if (requestCode == REQUEST_CODE_LOGIN) {
            // Login success claims the daily red pocket at once.
            if (resultCode == TiQiaLoginActivity.RESULT_LOGIN_SUCCESS) {
                queryRedPocket();
            }
        }

        if (Activity.RESULT_OK == resultCode && requestCode == ReceiptInformationActivity.addRequestCode) {
            mWebView.loadUrl("javascript:addressConfirmed()");
        }

        if (resultCode == 2110) {
            if (requestCode == REQUEST_CODE_VIP_INFO) {
                mWebView.loadUrl("javascript:getVipInfo()");
            }
        }

        if (requestCode == PhoneVerifyActivity.REQUEST_CODE_VERIFY) {
            // Result code 0, Activity.RESULT_CANCELED, reports 0 to the page. Any other code reads
            // verifyPhoneResult from the data, with 0 as the default.
            if (resultCode == 0) {
                mWebView.loadUrl("javascript:phoneVerified(0)");
            } else {
                int verifyPhoneResult = data.getIntExtra("verifyPhoneResult", 0);
                mWebView.loadUrl("javascript:phoneVerified(" + verifyPhoneResult + ")");
            }
        }

        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == MallInterface.REQUESTCODE_QRCODE_SCAN) {
                String scanResult = data.getStringExtra("intent_param_scan_result");
                String arg;
                try {
                    // A JSON value reaches the page as that value; any other text as a string.
                    arg = JSON.toJSONString(JSON.parse(scanResult));
                } catch (Exception e) {
                    arg = JSON.toJSONString(scanResult);
                }
                // arg is always a JavaScript literal. For example, the text {"id":1} arrives as an
                // object, while other text is quoted and escaped by toJSONString.
                mWebView.evaluateJavascript("showScanResult(" + arg + ")", null);
            }
        }

        if (requestCode == BaseWebChromeClient.REQUEST_CODE_FILE_CHOOSER) {
            // Here the file-chooser result belongs to chromeClient, and super is not called.
            chromeClient.onFileChooserResult(resultCode, data);
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page gets splashscreen(1) on resume and splashscreen(0) on pause, and resumed
        // mirrors that state.
        resumed = true;
        mWebView.loadUrl("javascript:splashscreen(" + 1 + ")");
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        mWebView.loadUrl("javascript:splashscreen(" + 0 + ")");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The generated dispatcher calls the annotated method that matches this request's outcome.
        MallBrowserActivityPermissionsDispatcher.onRequestPermissionsResult(MallBrowserActivity.this, requestCode, grantResults);


    }

    @Override
    public void saveImage(String url) {

        // Bridge entry point; the storage permission check runs before saveImageToLocal2.
        MallBrowserActivityPermissionsDispatcher.saveImageToLocal2WithPermissionCheck(MallBrowserActivity.this, url);
    }

    @Override
    public void doVerifyUser() {
        // The result comes back in onActivityResult under PhoneVerifyActivity.REQUEST_CODE_VERIFY.
        Intent it_verity = new Intent(this, PhoneVerifyActivity.class);
        startActivityForResult(it_verity, PhoneVerifyActivity.REQUEST_CODE_VERIFY);
    }

    @Override
    public void onAddressResult(ReceiptAddress address, int requestCode) {
        // Opens the address editor, prefilled with the address as JSON when one is given. On
        // RESULT_OK the page's addressConfirmed() runs.
        Intent intent = new Intent(this, ReceiptInformationActivity.class);
        if (address != null) {
            intent.putExtra(ReceiptInformationActivity.EXTRA_ADDRESS, JSON.toJSONString(address));
        }
        startActivityForResult(intent, ReceiptInformationActivity.addRequestCode);
    }

    @Override
    public void onLoadError() {
        showLoadError();
    }

    @Override
    public void requestLocationPermission() {

        // When fine location is denied, the rationale dialog appears first with no
        // PermissionRequest, and its Allow button starts the dispatcher's check. Otherwise the
        // check runs at once.
        if (PermissionChecker.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PermissionChecker.PERMISSION_DENIED) {
            showLocationRationale(null);
            return;
        }
        MallBrowserActivityPermissionsDispatcher.sendLocationToWebWithPermissionCheck(this);
    }

    @OnShowRationale({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void showLocationRationale(final PermissionRequest request) {
        if (isDestroyed()) {
            return;
        }
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);
        builder.setTitle(R.string.permission_notice);
        View permissionView = LayoutInflater.from(this).inflate(R.layout.permission_dialog, null);
        ImageView permissionImg = (ImageView) permissionView.findViewById(R.id.permissionImg);
        permissionImg.setImageResource(R.drawable.popup_icon_location);
        TextView permissionTxt = (TextView) permissionView.findViewById(R.id.permissionTxt);
        permissionTxt.setText(R.string.need_location_to_search_arround_shop);
        builder.setView(permissionView);
        builder.setNegativeButton(R.string.button_deny, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (request != null) {
                    request.cancel();
                }
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.button_allow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (request != null) {
                    request.proceed();
                } else {
                    MallBrowserActivityPermissionsDispatcher.sendLocationToWebWithPermissionCheck(MallBrowserActivity.this);
                }
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.create();
        // The dialog cannot be cancelled, so one of the two buttons must close it.
        dialog.setCancelable(false);
        dialog.show();
    }

    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void saveMentorQrCodeToLocal(final String code, final int type) {
    }

    @Override
    public void saveMentorQrCodeImage2(final String url, final int type) {
        // Goes through the storage permission check, passing the url as saveMentorQrCodeToLocal's
        // code argument.
        MallBrowserActivityPermissionsDispatcher.saveMentorQrCodeToLocalWithPermissionCheck(this, url, type);
    }

    @OnShowRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showStorageRationale(final PermissionRequest request) {

        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(this);
        builder.setTitle(R.string.public_dialog_tittle_notice);
        builder.setMessage(R.string.permission_extenal_storage_denied);
        builder.setNegativeButton(R.string.button_deny, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.cancel();
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.button_allow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request.proceed();
                dialog.dismiss();
            }
        });
        if (isDestroyed()) {
            return;
        }
        builder.create().show();
    }

    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void onStoragePermissionNeverAskAgain() {
        Toast.makeText(MallBrowserActivity.this, R.string.permission_extenal_storage_never_askagain, Toast.LENGTH_SHORT).show();
    }
}
