/*
 * Shows the old-user task page in a WebView inside a fragment and keeps it in step with its host
 * and with bus events. onCreateView binds views, registers with EventBus and runs initWebView.
 * initWebView loads the task page only if EnvironmentChecker passes, and otherwise shows a blank
 * page plus a warning dialog. Load failures reach the error layout with its retry button by two
 * routes: AssetWebViewClient calling onLoadError, or the chrome client spotting an error title.
 * Event 107 reloads the page at once, or on the next onResume when not resumed. onResume and
 * onHiddenChanged ask the page to refresh through javascript: calls.
 */
package com.ixtetro.task.old.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.entity.CommonDialog;
import com.elnotra.util.UrlNavigator;
import com.elnotra.util.DensityUtil;
import com.elnotra.util.EnvironmentChecker;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.icontrol.AssetWebViewClient;
import com.ixtetro.icontrol.BaseWebChromeClient;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.ReceiptInformationActivity;
import com.ixtetro.mall.MallInterface;
import com.ixtetro.phoneverify.View.PhoneVerifyActivity;
import com.ixtetro.task.entity.ReceiptAddress;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OldTaskMainFragment extends Fragment implements MallInterface.MallBaseView, AssetWebViewClient.OnLoadErrorListener {

    /**
     * Set when event 107 arrives while the fragment is not resumed; onResume reloads and clears
     * it.
     */
    boolean needsReload = false;

    @BindView(R.id.webView)
    WebView mWebView;

    @BindView(R.id.myProgressBar)
    ProgressBar mMyProgressBar;
    @BindView(R.id.btnRetry)
    Button mBtnRetry;
    @BindView(R.id.errorLaout)
    LinearLayout mErrorLaout;
    MallInterface mallInterface;

    String taskUrl = "https://h5.mall.example/h5/tasks/old_user_tasks.html";

    /**
     * Last tab passed to updateStatusBarColor; it starts at 0, so a first call with tab 0 does not
     * change the color.
     */
    int currentTab = 0;


    /**
     * Mirrors the latest onHiddenChanged value; onResume only asks the page for task info while it
     * is false.
     */
    private boolean hidden = false;

    /**
     * Each view is null-checked since views are only bound in onCreateView.
     */
    private void showErrorLayout() {
        if (mWebView != null) {
            mWebView.setVisibility(View.GONE);
        }
        if (mErrorLaout != null) {
            mErrorLaout.setVisibility(View.VISIBLE);
        }
        if (mBtnRetry != null) {
            mBtnRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mErrorLaout.setVisibility(View.GONE);
                    // clearCache(false) drops the in-memory cache but keeps disk cache files;
                    // about:blank is loaded before taskUrl.
                    mWebView.clearCache(false);
                    mWebView.setVisibility(View.VISIBLE);
                    mWebView.loadUrl("about:blank");
                    mWebView.loadUrl(taskUrl);
                }
            });
        }
    }

    /**
     * Built in initWebView rather than as a field initializer, because the client needs
     * getActivity(), which is only available once the fragment is attached.
     */
    private BaseWebChromeClient chromeClient;

    private BaseWebChromeClient createChromeClient() {
        return new BaseWebChromeClient(getActivity()) {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (mMyProgressBar != null) {
                if (newProgress == 100) {
                    mMyProgressBar.setVisibility(View.GONE);
                } else {
                    if (View.VISIBLE != mMyProgressBar.getVisibility()) {
                        mMyProgressBar.setVisibility(View.VISIBLE);
                    }
                    mMyProgressBar.setProgress(newProgress);
                }
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // A second error route besides onLoadError: when UrlNavigator judges the page title to
            // be an error page, the error layout is shown.
            if (UrlNavigator.isErrorPage(title)) {
                showErrorLayout();
            }
        }

    };
    }

    private void initWebView() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);//设置支持Js语言
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        settings.setDatabaseEnabled(true);

        // getActivity() is expected to be non-null here, since initWebView is called from
        // onCreateView.
        String dir = getActivity().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        settings.setGeolocationDatabasePath(dir);
        settings.setGeolocationEnabled(true);

        settings.setDomStorageEnabled(true);


        // Example: with tab extra 2 the user agent ends with ; icontrol, the version name, then ;
        // malltab 2; with no extra it ends in ; malltab 0.
        settings.setUserAgentString(settings.getUserAgentString() + "; icontrol " + DensityUtil.getPackageInfo(IControlApplication.getAppContext()).versionName + " ; malltab " + getActivity().getIntent().getIntExtra("intent_param_tab_u_web", 0));

        // Passing this fragment makes load errors come back through onLoadError.
        mWebView.setWebViewClient(new AssetWebViewClient(this)); // 设置WebView不打开系统浏览器

        mWebView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
                    return;
                }
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                startActivity(intent);
            }
        });
        // Only a normal environment gets the task page; otherwise the WebView shows about:blank
        // and a non-cancelable warning dialog.
        if (EnvironmentChecker.isEnvironmentNormal(IControlApplication.getAppContext())) {
            mWebView.loadUrl(taskUrl);
        } else {
            mWebView.loadUrl("about:blank");
            showEnvironmentWarning();
        }
        chromeClient = createChromeClient();
        mWebView.setWebChromeClient(chromeClient); //设置WebChromeClient类


        mallInterface = new MallInterface(getActivity(), OldTaskMainFragment.this, mWebView);
        // Page script sees the bridge as MallInterface; its callbacks come back to the
        // MallBaseView methods here.
        mWebView.addJavascriptInterface(mallInterface, "MallInterface");
    }

    /**
     * The arguments Bundle is empty; nothing reads it back here.
     */
    public static OldTaskMainFragment newInstance() {
        OldTaskMainFragment fragment = new OldTaskMainFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public void updateStatusBarColor(int tab) {
        // Returns early when the fragment has no activity or is leaving, since StatusBarUtil needs
        // the activity.
        if (getActivity() == null || isDetached() || isRemoving()) {
            return;
        }
        // Tab 1 gets color_359cef and any other tab color_1d82d2; the color is only set when the
        // tab changes, but currentTab is updated either way.
        if (tab != currentTab) {
            if (tab == 1) {
                StatusBarUtil.setColor(getActivity(), ContextCompat.getColor(IControlApplication.getAppContext(), R.color.color_359cef));
            } else {
                StatusBarUtil.setColor(getActivity(), ContextCompat.getColor(IControlApplication.getAppContext(), R.color.color_1d82d2));
            }

        }
        currentTab = tab;
    }


    @Override
    public void changeTab(int pos) {

    }

    @Override
    public void saveImage(String saveImageUrl) {

    }

    public void showEnvironmentWarning() {
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(getActivity());
        builder.setTitle("警告");
        builder.setMessage("检测到您手机环境异常，老用户任务不支持");
        builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog dlg = builder.create();
        // Not cancelable, so the dialog closes only through its OK button.
        dlg.setCancelable(false);
        dlg.show();
    }

    @Override
    public void requestLocationPermission() {

    }

    @Override
    public void saveMentorQrCodeImage2(String saveImageUrl, int shareType) {

    }

    @Override
    public void onAddressResult(ReceiptAddress receiptAddress, int getAddressType) {
        Intent intent = new Intent(getContext(), ReceiptInformationActivity.class);
        // The address is serialized with fastjson and added in every case; the editor's result
        // comes back under addRequestCode.
        intent.putExtra(ReceiptInformationActivity.EXTRA_ADDRESS, JSON.toJSONString(receiptAddress));
        startActivityForResult(intent, ReceiptInformationActivity.addRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Checks run in order: address and phone results go to the page first, then every code
        // except the file-chooser one goes to super and returns.
        if (resultCode == Activity.RESULT_OK && requestCode == ReceiptInformationActivity.addRequestCode) {

            mWebView.loadUrl("javascript:addressConfirmed()");
        }
        if (requestCode == PhoneVerifyActivity.REQUEST_CODE_VERIFY) {
            // A cancelled verification (resultCode 0) reports phoneVerified(0); otherwise the
            // verifyPhoneResult extra is passed, which defaults to 0.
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
        // File-chooser results are forwarded to the chrome client created in initWebView.
        chromeClient.onChooserResult(resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus eventBus = EventBus.getDefault();
        // Registration starts with the fragment; onDestroyView unregisters it, and onCreateView
        // restores it when a new view is made.
        eventBus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_old_task_main, container, false);
        ButterKnife.bind(this, view);
        // The check is needed because EventBus throws when an already registered subscriber
        // registers again, which would happen on the first view right after onCreate.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initWebView();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus eventBus = EventBus.getDefault();
        // Unregistering with the view means events that arrive while there is no view are not
        // delivered here.
        eventBus.unregister(this);
        mallInterface.onDestroy();

        if (mWebView != null) {

            // The WebView is detached from its parent, stopped and cleared before destroy; any
            // Throwable from destroy is swallowed so teardown completes.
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
    public void onDetach() {
        super.onDetach();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        switch (event.getId()) {
            case 107:
                if (isResumed()) {
                    if (mWebView != null) {
                        mWebView.reload();
                    }
                } else {
                    needsReload = true;
                }
                break;
        }
    }


    @Override
    public void onLoadError() {
        // Called by the AssetWebViewClient set in initWebView when a load fails.
        showErrorLayout();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        this.hidden = hidden;
        if (!hidden) {
            // Only tab 1's color is reapplied when the fragment is shown again; the page is then
            // asked for fresh task info through getMainTaskInfo.
            if (currentTab == 1) {
                StatusBarUtil.setColor(getActivity(), ContextCompat.getColor(IControlApplication.getAppContext(), R.color.color_359cef));
            }
            mWebView.loadUrl("javascript:getMainTaskInfo()");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // needsReload is cleared only once a WebView exists to reload, so the pending reload is
        // not lost.
        if (needsReload) {
            if (mWebView != null) {
                mWebView.reload();
                needsReload = false;
            }
        }
        if (!hidden) {
            mWebView.loadUrl("javascript:getMainTaskInfo()");
        }
        // A tab id of -1 means none was requested. Example: extra 3 sends gotoShowTab(3), and
        // writing -1 back into the activity's intent keeps later resumes from sending it again.
        int tabId = getActivity().getIntent().getIntExtra("intent_param_tab_u_web", -1);
        if (tabId != -1) {
            mWebView.loadUrl("javascript:gotoShowTab(" + tabId + ")");
            getActivity().getIntent().putExtra("intent_param_tab_u_web", -1);
        }

    }

    @Override
    public void doVerifyUser() {
        Intent intent = new Intent(getActivity(), PhoneVerifyActivity.class);
        // The fragment's own startActivityForResult brings the result back to this fragment's
        // onActivityResult under REQUEST_CODE_VERIFY.
        startActivityForResult(intent, PhoneVerifyActivity.REQUEST_CODE_VERIFY);
    }
}
