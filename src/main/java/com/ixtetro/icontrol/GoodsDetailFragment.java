/*
 * Shows a web product page whose address is chosen from the order type passed through newInstance
 * arguments. onCreate reads the order type; onCreateView binds the views and calls initWebView,
 * which picks the url, configures the WebView and starts loading. The WebChromeClient drives the
 * progress bar and swaps in an error panel when UrlNavigator flags the page title, and that
 * panel's retry button reloads the same url field.
 */
package com.ixtetro.icontrol;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.elnotra.task.TaskManager;
import com.elnotra.util.UrlNavigator;

public class GoodsDetailFragment extends Fragment {
    private static final String URL_PATTERN = "(https|http|ftp|rtsp|igmp|file|rtspt|rtspu)://((((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d))|([0-9a-z_!~*'()-]*\\.?))([0-9a-z][0-9a-z-]{0,61})?[0-9a-z]\\.([a-z]{2,6})(:[0-9]{1,4})?([a-zA-Z/?_=]*)\\.\\w{1,5}";
    @BindView(R.id.errorLaout)
    LinearLayout mErrorLaout;

    /**
     * Set once in initWebView and reused by the retry button.
     */
    String url;

    @BindView(R.id.myProgressBar)
    ProgressBar mMyProgressBar;
    @BindView(R.id.webView)
    WebView mWebView;
    @BindView(R.id.btnRetry)
    Button mBtnRetry;
    /**
     * Used when no arguments were supplied.
     */
    private int orderType = 100003;
    /**
     * Kept so onDestroyView can release the ButterKnife bindings.
     */
    Unbinder unbinder;

    public GoodsDetailFragment() {
    }
    /**
     * Hides the WebView and shows the error layout, installing a fresh retry listener on each
     * call. Retry clears the cache, loads a blank page so the error page leaves the screen, then
     * requests url again.
     */
    private void showErrorView() {
        if (mWebView != null) {
            mWebView.setVisibility(View.GONE);
        }
        mErrorLaout.setVisibility(View.VISIBLE);


        mBtnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mErrorLaout.setVisibility(View.GONE);
                mWebView.clearCache(false);
                mWebView.setVisibility(View.VISIBLE);
                mWebView.loadUrl("about:blank");
                mWebView.loadUrl(url);
            }
        });
    }

    private void initWebView(View view) {
        // Only 100003 and 100004 are matched explicitly; any other value, including 0, selects the
        // third page.
        if (orderType == 100003) {
            url = "https://h5.mallsite.example/h5/ads/ad_socket_detail/home.html";
        } else if (orderType == 100004) {
            url = "https://h5.mallsite.example/h5/ads/ad_switch/info.html";
        } else {
            url = "https://h5.mallsite.example/h5/ads/ad_usb_detail/home.html";
        }

        // The flag is added only when the url contains one of the two host substrings and
        // TaskManager reports tasks enabled. None of the three urls has a query, so "?" begins it.
        if ((url.contains("mallsite") || url.contains("192.168.0")) && TaskManager.getInstance().isTaskEnabled()) {
            url += "?task_enable=1";
        }

        WebSettings settings = mWebView.getSettings();
        // 支持 JavaScript
        settings.setJavaScriptEnabled(true);
        // 禁止 file:// 页面访问其他文件
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);


        mWebView.setWebViewClient(new AssetWebViewClient(null));

        // Download links with http or https are handed to another app through ACTION_VIEW; any
        // other scheme is ignored.
        mWebView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url)));
                }

            }
        });


        mWebView.loadUrl(url);

        mWebView.setWebChromeClient(new WebChromeClient() {


            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden. Any lower value shows it again if hidden, so a retry
                // brings the bar back.
                if (newProgress == 100) {//如果加载完成，则隐藏进度条

                    mMyProgressBar.setVisibility(View.INVISIBLE);
                } else {
                    if (View.INVISIBLE == mMyProgressBar.getVisibility()) {
                        mMyProgressBar.setVisibility(View.VISIBLE);//重新显示进度条
                    }
                    mMyProgressBar.setProgress(newProgress);//更新进度
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // An error is detected from the page title, not from a load-failure callback.
                if (UrlNavigator.isErrorPage(title)) {
                    showErrorView();
                }
            }
        });
    }

    /**
     * @return A new instance of fragment GoodsDetailFragment.
     */
    public static GoodsDetailFragment newInstance(int orderType) {
        GoodsDetailFragment fragment = new GoodsDetailFragment();
        Bundle args = new Bundle();
        // Stored under the same key that onCreate reads back.
        args.putInt("orger_type", orderType);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Bundle.getInt returns 0 when the key is absent, and initWebView then takes its final
            // else branch.
            orderType = getArguments().getInt("orger_type");


        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_goods_detail, container, false);
        // Views must be bound before initWebView, which uses mWebView and the progress bar.
        unbinder = ButterKnife.bind(this, view);
        initWebView(view);


        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the bound view references once the fragment's view is gone.
        unbinder.unbind();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
