/*
 * Shows a single URL passed in the launching intent, either inside a WebView or by handing it to
 * another app. initViews reads the URL and sends links that carry one of three store markers, and
 * any link whose host fails isAppHost, out through an ACTION_VIEW intent, then finishes at once.
 * Only app hosts reach the WebView, which is set up with JavaScript, storage, geolocation and a
 * tagged user agent. The chrome client drives the progress bar, the title and the back button's
 * visibility, and reports a statistics event by urlType when loading completes. Back and close
 * both finish the screen, reopening BaseRemoteActivity when this screen is the root of its task.
 */
package com.ixtetro.icontrol;

import android.content.Context;
import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnotra.app.IControlApplication;
import com.elnotra.task.TaskManager;
import com.elnotra.util.AppLauncher;
import com.elnotra.util.StatisticsUtil;
import com.elnotra.util.VariableManager;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.ixtetro.icontrol.util.Logger;

import java.util.Locale;

public class BaseWebActivity extends BaseActivity {

    public static final String URL_TYPE_EXTRA = "intent_url_type";
	protected static final String TAG = BaseWebActivity.class.getName();
	private static final String URL_PATTERN = "(https|http|ftp|rtsp|igmp|file|rtspt|rtspu)://((((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d))|([0-9a-z_!~*'()-]*\\.?))([0-9a-z][0-9a-z-]{0,61})?[0-9a-z]\\.([a-z]{2,6})(:[0-9]{1,4})?([a-zA-Z/?_=]*)\\.\\w{1,5}";

    protected WebView webView;
    private RelativeLayout leftButton;
    ProgressBar progressBar;
    TextView titleView;
    String url;
    /**
     * Stays -1 unless a non-empty URL is given; -1 matches none of the event types checked in
     * onProgressChanged.
     */
    int urlType=-1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the chrome client's file chooser result is consumed here; other request codes go to
        // the superclass.
        if (BaseWebChromeClient.REQUEST_CODE_FILE_CHOOSER == requestCode)
            chromeClient.handleActivityResult(resultCode, data);
        else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        goBackOrFinish();
    }

    private void goBackOrFinish() {
        // Steps back through the page history first; only an empty history leaves the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {

            StatisticsUtil.onBack();
            // As task root nothing sits behind this screen, so the remote screen is started before
            // finishing.
            if (this.isTaskRoot()) {
                Intent intent = new Intent(IControlApplication.getAppContext(), BaseRemoteActivity.class);
                startActivity(intent);
            }
            finish();
        }
    }
	
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.webview_base);

		StatusBarUtil.setTranslucent(this);
		
		initViews();
	}

    /**
     * Created with the activity, before onCreate, so it touches titleView and leftButton only from
     * page callbacks that arrive after initViews.
     */
    private BaseWebChromeClient chromeClient = new BaseWebChromeClient(this)
    {
        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            // progressBar is not assigned in initViews, so it is looked up on the first progress
            // update.
            if (progressBar == null) {
                progressBar = (ProgressBar) findViewById(R.id.myProgressBar);
            }
            // At 100 the bar hides and a statistics event is sent for the three known URL types;
            // any other urlType sends nothing.
            if (newProgress == 100) {
                progressBar.setVisibility(View.INVISIBLE);
                if (urlType == VariableManager.MSG_TYPE_USB){
                    StatisticsUtil.onEvent("OTG demo页面");
                } else if (urlType == VariableManager.MSG_TYPE_USB_A) {
                    StatisticsUtil.onEvent("插座demo页面");
                } else if (urlType == VariableManager.MSG_TYPE_EDA) {
                    StatisticsUtil.onEvent("Eda demo页面");
                }
            } else {
                // Shows the bar again when a new load starts after a previous one had finished.
                if( View.INVISIBLE == progressBar.getVisibility() ) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title)
        {
            super.onReceivedTitle(view, title);
            titleView.setText(title);
            // The left button appears only when there is history to go back to.
            if(webView.canGoBack())
            {
                leftButton.setVisibility(View.VISIBLE);
            }
            else
            {
                leftButton.setVisibility(View.GONE);
            }
        }
    };

	@Override
	protected void onPause() {
		super.onPause();
		Logger.i(TAG, "BaseWebActivity....onPause..");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Logger.i(TAG, "BaseWebActivity....onStop..");
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Logger.d(TAG, "onResume...................................................this = " + this);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			// The WebView is detached from its parent before it is stopped and destroyed; any
			// Throwable from destroy is swallowed, so onDestroy does not throw from it.
			ViewParent parent = webView.getParent();
			if (parent != null) {
				((ViewGroup) parent).removeView(webView);
			}
			webView.stopLoading();
			webView.getSettings().setJavaScriptEnabled(false);
			webView.clearHistory();
			webView.clearView();
			webView.removeAllViews();
			try {
				webView.destroy();
			} catch (Throwable ex) {

			}
		}
	}

	/**
	 * Accepts hosts that start with 192.168.0. and hosts whose second-to-last label equals a fixed
	 * literal, compared in lower case. For example, host a.b.c splits into a, b and c, and b is
	 * compared. A one-label host or a URL without a host gives false.
	 */
	private static boolean isAppHost(String url) {
		String host = Uri.parse(url).getHost();
		if (host == null) {
			return false;
		}
		host = host.toLowerCase(Locale.ROOT);
		if (host.startsWith("192.168.0.")) {
			return true;
		}
		String[] labels = host.split("\\.");
		return labels.length >= 2 && "izazamall".equals(labels[labels.length - 2]);
	}

	static RelativeLayout getLeftButton(BaseWebActivity baseWebActivity) {
		return baseWebActivity.leftButton;
	}

	static void onLeftButtonClick(BaseWebActivity baseWebActivity) {
		baseWebActivity.goBackOrFinish();
	}
	
	private void initViews()
	{
        leftButton = (RelativeLayout) findViewById(R.id.rlayout_left_btn);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLeftButtonClick(BaseWebActivity.this);
			}
		});
		
		RelativeLayout closeBtn = (RelativeLayout) findViewById(R.id.rlayout_return_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
			    StatisticsUtil.onBack();
				if (BaseWebActivity.this.isTaskRoot()) {
					Intent intent = new Intent(IControlApplication.getAppContext(), BaseRemoteActivity.class);
					startActivity(intent);
				}
				finish();
			}
		});
		this.webView = (WebView) findViewById(R.id.webView);
		titleView = (TextView) findViewById(R.id.txtview_title);
		url = getIntent().getStringExtra("intent_param_url");
		if (url != null && !url.equals("")) {
            urlType = getIntent().getIntExtra(URL_TYPE_EXTRA, -1);
		}


		if (url != null && !url.equals("")) {
		    Intent itemIntent = null;

            // Store checks use plain substring matching on the whole URL and run before isAppHost,
            // so an app-host URL that matches is also sent outside. When the store app is
            // installed the intent names its activity; otherwise any viewer may take it.
            if (url.contains("taobao")) {
                itemIntent = new Intent();
                itemIntent.setAction(Intent.ACTION_VIEW);
                itemIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (AppLauncher.isAppInstalled(this, "com.taobao.taobao"))
                {
                    itemIntent.setClassName("com.taobao.taobao", "com.taobao.browser.BrowserActivity");
                }
                itemIntent.setData(Uri.parse(url));
            } else if (url.contains("tmall")) {
                itemIntent = new Intent();
                itemIntent.setAction(Intent.ACTION_VIEW);
                itemIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (AppLauncher.isAppInstalled(this, "com.tmall.wireless")) {
                    itemIntent.setClassName("com.tmall.wireless", "com.tmall.wireless.splash.TMSplashActivity");
                }
                itemIntent.setData(Uri.parse(url));
            } else if (url.contains("jd.com")) {
                itemIntent = new Intent();
                itemIntent.setAction(Intent.ACTION_VIEW);
                itemIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The converted deep link is used only when the app is installed and the
                // conversion gives a non-null Uri; otherwise the web URL is opened.
                Uri uri = AppLauncher.getJdDeepLink(url);
                if (!AppLauncher.isAppInstalled(this, "com.jingdong.app.mall") || uri==null)
                    itemIntent.setData(Uri.parse(url));
                else
                    itemIntent.setData(uri);
            } else if (!isAppHost(url)) {
                // Hosts that are not app hosts go to an outside viewer, and this screen never
                // loads them.
                itemIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                itemIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }

            // Once the URL is handed off, the screen finishes either way and the WebView is never
            // loaded; a toast reports when no app can handle the intent.
            if ( null != itemIntent ) {
                try{
                    startActivity( itemIntent );
                }
                catch( Exception e ){
                    Toast.makeText(BaseWebActivity.this, "No app can open url = \""
                            + url + "\"", Toast.LENGTH_SHORT).show();
                }
                finish();
                return;
            }

            // Adds task_enable=1 with ? or & as needed: .../ads becomes .../ads?task_enable=1, and
            // .../ads?id=3 becomes .../ads?id=3&task_enable=1.
            if ( isAppHost(url) && url.contains("ads") ) {
                if ( TaskManager.getInstance().isTaskEnabled() ) {
                    url = url + (url.contains("?") ? "&" : "?") + "task_enable=1";
                }
            }
            WebSettings webSettings = this.webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setAllowFileAccess(true);
			// File access is on, but file pages may not read other files or other origins.
			webSettings.setAllowFileAccessFromFileURLs(false);
			webSettings.setAllowUniversalAccessFromFileURLs(false);

            // Geolocation data is kept in the app's private database directory.
            String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
            webSettings.setGeolocationDatabasePath(dir);
            // 启用地理定位
            webSettings.setGeolocationEnabled(true);


            // Enable Local Storage
            webSettings.setDomStorageEnabled(true);

            webSettings.setMixedContentMode(0);

            // Appends the app's version name so that loaded pages can tell they run inside this
            // app.
            webSettings.setUserAgentString(webSettings.getUserAgentString() + "; icontrol " + AppLauncher.getPackageInfo(IControlApplication.getAppContext()).versionName );

            webView.setWebViewClient(new AssetWebViewClient(null));
            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String s, String s1, String s2, String s3, long l) {
                    // Only http and https downloads are passed to another app; other schemes are
                    // ignored.
                    if (s != null && (s.startsWith("http://") || s.startsWith("https://"))) {
                        //请在这里处理下载，或提供给第三方下载器（迅雷，其他工具），这里只是简单跳转
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s)));
                    }
                }
            });

            this.webView.loadUrl(url);
            this.webView.setWebChromeClient(chromeClient);

        }
		else {
			// Reached when the extra is missing or empty; the screen stays open with nothing
			// loaded.
			Toast.makeText(BaseWebActivity.this, "Not fount available url = \""
					+ url + "\"", Toast.LENGTH_SHORT).show();
		}
	}
}
