/*
 * Builds an after-sales service page for the current remote's brand: an ad banner pager, contact
 * rows for website, email and phone, a location-titled entry that opens a browser activity, and an
 * embedded web view that exposes a MallInterface bridge to page scripts. onCreateView looks up the
 * current remote and its brand service info, wires the banner and the click handlers, and then
 * configures the web view. onResume decides whether the big-data entry is shown and loads
 * pendingUrl once per view. The ad list is fetched on an executor thread and handed back through
 * two EventBus events handled on the main thread, so the fragment registers in onAttach and
 * unregisters in onDetach. Results from the address and phone-verification screens are passed back
 * to the page by calling JavaScript functions in the web view.
 */
package com.ixtetro.icontrol;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.app.SyncManager;
import com.elnotra.entity.CommonDialog;
import com.elnotra.util.AppExecutors;
import com.elnotra.util.AppLauncher;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.ScreenUtil;
import com.elnotra.util.StatisticsUtil;
import com.elnotra.util.UrlNavigator;
import com.elnotra.util.VariableManager;
import com.elnotra.view.AdBannerAdapter;
import com.elnotra.widget.ObservableScrollView;
import com.elnotra.widget.ScrollViewListener;
import com.elnotra.widget.WebViewInScrollView;
import com.shizhefei.view.indicator.FixedIndicatorView;
import com.shizhefei.view.indicator.slidebar.ScrollBar;
import com.ixtetro.client.bean.Advertisement;
import com.ixtetro.client.impl.AreaClient;
import com.ixtetro.icontrol.baseremote.BrandAdManager;
import com.ixtetro.icontrol.entity.BrandServiceInfo;
import com.ixtetro.icontrol.entity.Language;
import com.ixtetro.icontrol.loc.LocationManager;
import com.ixtetro.mall.MallInterface;
import com.ixtetro.mall.entity.MallItem;
import com.ixtetro.mall.view.CoolPlayWebBrowserActivity;
import com.ixtetro.phoneverify.View.PhoneVerifyActivity;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.support.entity.BannerItem;
import com.ixtetro.task.entity.ReceiptAddress;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.callback.DeviceListener.CodeListener;

/**
 * 售后页面
 */
public class IrServiceFragment extends Fragment implements MallInterface.MallBaseView, AssetWebViewClient.OnLoadErrorListener {

    /**
     * Loaded into the web view by onResume while urlLoaded is false; while it is null nothing is
     * loaded.
     */
    String pendingUrl;
    private WebViewInScrollView bigDataWebView;
    /**
     * Null until loadAdList's background task assigns it; onCreateView starts a fetch only while
     * it is null and otherwise reuses the cached list for a recreated view.
     */
    List<Advertisement> adList;
    /**
     * Brand contact details for the current remote; null hides the contact rows and also lets
     * onResume show the big-data entry.
     */
    private BrandServiceInfo shopInfo;
    private Remote currentRemote;
    /**
     * The MallBaseView callbacks with empty bodies accept the page's request and do nothing with
     * it.
     */
    @Override
    public void changeTab(int tab) {

    }

    @Override
    public void requestLocationPermission() {

    }

    /**
     * Load errors from AssetWebViewClient end in the same completion hook as an error-page title.
     */
    @Override
    public void onLoadError() {
        onLoadComplete();
    }

    @Override
    public void saveImage(String imageUrl) {

    }

    /**
     * Opens the receipt-information screen with any existing address serialised to JSON by
     * fastjson; showAddressOnly is not passed on. The result returns through onActivityResult,
     * which calls addressConfirmed() in the page only on RESULT_OK.
     */
    @Override
    public void onAddressResult(ReceiptAddress address, int showAddressOnly) {
        Intent intent = new Intent(getContext(), ReceiptInformationActivity.class);
        if (address != null) {
            intent.putExtra(ReceiptInformationActivity.EXTRA_ADDRESS, JSON.toJSONString(address));
        }
        startActivityForResult(intent, ReceiptInformationActivity.REQUEST_RECEIPT_INFO);
    }

    @Override
    public void saveMentorQrCodeImage2(String imgUrl, int mentorCode) {
    }

    ViewPager adPager;
    FixedIndicatorView indicatorView;
    AdBannerAdapter adAdapter;
    /**
     * Links indicatorView to adPager and drives auto-play; it stays null until onCreateView, which
     * is why setUserVisibleHint checks it.
     */
    private com.shizhefei.view.indicator.BannerComponent indicatorController;
    LinearLayout exchangeAdLayout;
    LinearLayout mainLayout;
    ObservableScrollView mainScrollView;
    View mainContainer;

    /**
     * Empty body, so both the load-error callback and an error-page title end here with no effect.
     */
    private void onLoadComplete() {
    }

    /**
     * Static bridge that lets the anonymous chrome client reach the private completion hook.
     */
    static void notifyTitleReceived(IrServiceFragment irServiceFragment) {
        irServiceFragment.onLoadComplete();
    }

    public IrServiceFragment() {
        // Required empty public constructor
    }

    public static IrServiceFragment newInstance() {
        IrServiceFragment fragment = new IrServiceFragment();
        return fragment;
    }

    /**
     * Set when progress first reports 100 and never reset; from then on shouldOverrideUrlLoading
     * keeps only mall-host http links inside the view.
     */
    boolean pageLoaded=false;

    /**
     * Each time progress reports 100, marks the page loaded, records the guide as shown and sizes
     * the web view to the screen height minus 102 dp and the status bar. Example: 1920 px screen,
     * 102 dp at density 3 = 306 px, 72 px status bar, giving 1542 px. Colour 0 makes the
     * background transparent.
     */
    private BaseWebChromeClient webChromeClient = new BaseWebChromeClient(getActivity()) {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (newProgress == 100) {     //页面完成了
                pageLoaded=true;
                VariableManager.getInstance().setBigDataGuideShown();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = ScreenUtil.screenHeight - ScreenUtil.dipToPx(IControlApplication.getAppContext(), 102.0F) - ScreenUtil.getStatusBarHeight(IControlApplication.getAppContext());
                view.setLayoutParams(layoutParams);
                view.setBackgroundColor(0);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Only titles that UrlNavigator classifies as an error page trigger the completion
            // hook.
            if (UrlNavigator.isErrorPage(title)) {
                IrServiceFragment.notifyTitleReceived(IrServiceFragment.this);
            }
        }
    };
    private View bigDataLayout;
    MallInterface mallInterface;

    /**
     * Static accessors like this one and the three below let the anonymous listeners reach the
     * fragment's fields and its private intent helper.
     */
    static void openUriFromClick(IrServiceFragment irServiceFragment, String act, String uri){
        irServiceFragment.startViewIntent(act, uri);
    }

    static WebViewInScrollView getBigDataWebView(IrServiceFragment irServiceFragment){
        return irServiceFragment.bigDataWebView;
    }

    static BrandServiceInfo getShopInfo(IrServiceFragment irServiceFragment){
        return irServiceFragment.shopInfo;
    }

    static Remote getCurrentRemote(IrServiceFragment irServiceFragment){
        return irServiceFragment.currentRemote;
    }

    /**
     * Must run after onCreateView has found bigDataWebView and mainScrollView, because it installs
     * listeners on both.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupWebView() {
        //获取WebView设置并开启javascript功能
        WebSettings settings = bigDataWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDatabaseEnabled(true);
        //设置定位的数据库路径
        String dir = getActivity().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        //启用地理定位
        settings.setGeolocationDatabasePath(dir);
        settings.setGeolocationEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadsImagesAutomatically(true);

        // Narrow-column layout with a wide viewport lets the page's viewport meta tag set the
        // layout width.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);

        // 解决WebView由系统漏洞引起的远程执行代码漏洞
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);

        // Compatibility mode lets an https page load some http sub-resources instead of blocking
        // all of them.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);


        // Appends "; icontrol <versionName>" to the default user agent so the served pages can
        // recognise the app.
        String userAgent = settings.getUserAgentString();
        settings.setUserAgentString(userAgent + "; icontrol " + AppLauncher.getPackageInfo(IControlApplication.getAppContext()).versionName);


        // Returning true for every URL stops the WebView from navigating on its own. An http or
        // https link is loaded by hand when the page has not finished loading or when the host
        // passes isMallHost, and is dropped otherwise. Any other scheme, such as tel:, goes to the
        // system as an ACTION_VIEW intent.
        bigDataWebView.setWebViewClient(new AssetWebViewClient(this) {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http")) {
                    // after the first page has loaded, only the mall's own pages open inside this view
                    if (isMallHost(url) || !pageLoaded ) {
                        view.loadUrl(url);
                    }
                } else if (!url.startsWith("http")) {
                    // Any exception while starting the activity, such as no app handling the
                    // scheme, is swallowed so the page stays as it is.
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        view.getContext().startActivity(intent);
                    } catch (Exception e) {
                    }
                }

                return true;
            }
        });

        // Marks the web view as reached once the outer scroll hits its top, and clamps the outer
        // scroll there. Example: web view top 600, y 650 gives setScrolledToTop(true) and
        // scrollTo(x, 600).
        mainScrollView.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(View scrollView, int x, int y, int oldX, int oldY) {
                getBigDataWebView(IrServiceFragment.this).setScrolledToTop(y >= getBigDataWebView(IrServiceFragment.this).getTop());

                if (y > getBigDataWebView(IrServiceFragment.this).getTop()) {
                    mainScrollView.scrollTo(x, getBigDataWebView(IrServiceFragment.this).getTop());
                }
            }
        });

        bigDataWebView.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(View scrollView, int x, int y, int oldX, int oldY) {
                // A 1 px tolerance counts as the top: y 1 gives true, y 2 gives false.
                getBigDataWebView(IrServiceFragment.this).setContentScrolledToTop(y <= 1);
            }
        });
        // Download links with an http or https scheme are handed to an external ACTION_VIEW
        // activity; other schemes are ignored.
        bigDataWebView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    IrServiceFragment.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        });
        bigDataWebView.setWebChromeClient(webChromeClient);
        // Passes this fragment as the MallBaseView, so the bridge's callbacks land in the
        // overrides above; scripts reach the bridge under the name "MallInterface".
        mallInterface = new MallInterface(getActivity(), this, bigDataWebView);
        bigDataWebView.addJavascriptInterface(mallInterface, "MallInterface");
    }


    /**
     * Builds a one-button warning dialog whose OK button only dismisses it.
     */
    private void showAdNotice() {
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(getContext());
        builder.setTitle("提醒");
        builder.setMessage("严禁点广告刷金沙的行为，您今天不再有金沙");

        builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.create().show();
    }

    private LinearLayout serviceContactLayout;
    private TextView bigDataTitle;

    /**
     * Lowercases with Locale.ROOT so matching ignores case and is not changed by the device
     * locale. Matches the mall domain itself or any subdomain of it; a host that only ends with
     * the same letters but has no dot before them does not match, and a URL with no host returns
     * false.
     */
    private static boolean isMallHost(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("shop.example") || host.endsWith(".shop.example");
    }

    // the action argument is not used; every uri is opened with ACTION_VIEW
    private void startViewIntent(String act, String url) {
        // Failures such as no matching activity are swallowed, so the click simply does nothing.
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * The available width is the parent width minus both paddings and a 10 px margin; for example,
     * 300 with 10 px paddings gives 270. The size shrinks 1 px at a time until the text fits and
     * is then applied in pixels. A width of zero or less leaves the size unchanged.
     */
    private void fitTextToWidth(TextView tv, int parentWidth, String text) {
        int width = parentWidth - tv.getPaddingLeft() - tv.getPaddingRight() - 10;
        if (width <= 0) {
            return;
        }

        TextPaint tp = new TextPaint(tv.getPaint());
        float baseSize = tp.getTextSize();

        while (tp.measureText(text) > width) {
            baseSize -= 1;
            tp.setTextSize(baseSize);
        }

        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseSize);
    }

    /**
     * Non-Chinese languages get the English image and link, falling back to the default link when
     * the English one is null or empty. Both Chinese variants get the reverse. The image has no
     * fallback. The output keeps the input's order and size.
     */
    private List<BannerItem> toBannerItems(List<Advertisement> ads) {
        List<BannerItem> items = new ArrayList<>();
        Language language = Language.getCurrent();
        for (Advertisement ad : ads) {
            BannerItem item = new BannerItem();
            if (language != Language.SIMPLIFIED_CHINESE && language != Language.TRADITIONAL_CHINESE) {
                item.setImg(ad.getImg_url_en());
                item.setLink(ad.getLink_en());
                if (ad.getLink_en() == null || ad.getLink_en().equals("")) {
                    item.setLink(ad.getLink());
                }
            } else {
                item.setImg(ad.getImg_url());
                item.setLink(ad.getLink());
                if (ad.getLink() == null || ad.getLink().equals("")) {
                    item.setLink(ad.getLink_en());
                }
            }
            items.add(item);
        }
        return items;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration is paired with unregistering in onDetach, so events are received only while
        // attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ir_service, container, false);
        adPager = (ViewPager) view.findViewById(R.id.viewpager);
        serviceContactLayout = (LinearLayout) view.findViewById(R.id.serviceContactLayout);
        indicatorView = (FixedIndicatorView) view.findViewById(R.id.moretab_indicator);
        bigDataLayout = view.findViewById(R.id.layoutBitData);
        bigDataWebView = (WebViewInScrollView) view.findViewById(R.id.bigDataWebview);
        bigDataTitle = (TextView) view.findViewById(R.id.bigDataTitle);
        mainContainer = view.findViewById(R.id.mainContainer);
        RelativeLayout phoneLayout = (RelativeLayout) view.findViewById(R.id.rlayout_phone);
        RelativeLayout serviceLayout = (RelativeLayout) view.findViewById(R.id.rlayout_service);
        RelativeLayout webLayout = (RelativeLayout) view.findViewById(R.id.rlayout_web);
        exchangeAdLayout = (LinearLayout) view.findViewById(R.id.layout_exchange_ad);
        mainLayout = (LinearLayout) view.findViewById(R.id.llayout_main);
        mainScrollView = (ObservableScrollView) view.findViewById(R.id.mainScrollView);

        // The current remote may be null; brandName then stays an empty string, as it does when
        // the remote has no brand.
        currentRemote = RemoteManager.getInstance().getCurrentRemote();

        shopInfo = BrandAdManager.INSTANCE.findBrand(currentRemote);

        String brandName = "";

        if (currentRemote != null && currentRemote.getBrand() != null) {
            brandName = currentRemote.getBrand().getBrand_cn();
        }
        adAdapter = new AdBannerAdapter(getActivity(), new ArrayList<Advertisement>(), brandName);
        indicatorView.setScrollBar(new com.shizhefei.view.indicator.slidebar.ColorBar(IControlApplication.getInstance(), 0, 0, ScrollBar.Gravity.CENTENT_BACKGROUND));
        // Keeps two banner pages on each side of the current one in memory.
        adPager.setOffscreenPageLimit(2);
        indicatorController = new com.shizhefei.view.indicator.BannerComponent(indicatorView, adPager, false);
        indicatorController.setAdapter(adAdapter);
        // Rotates every 4000 ms, that is 4 s, but auto-play starts only from setUserVisibleHint.
        indicatorController.setAutoPlayTime(4000);
        // Hidden until the ad count is known.
        indicatorView.setVisibility(View.GONE);
        if (adList == null) {
            loadAdList();
        } else {
            adAdapter.setAds(adList);

            // With cached ads, the exchange row is shown only for simplified Chinese; an empty
            // list leaves its visibility as it is.
            if (adList.size() > 0) {
                if (Language.getCurrent() == Language.SIMPLIFIED_CHINESE) {
                    exchangeAdLayout.setVisibility(View.VISIBLE);
                } else {
                    exchangeAdLayout.setVisibility(View.GONE);
                }
            }

            // The indicator appears only for two or more ads.
            if (adList.size() < 2) {
                indicatorView.setVisibility(View.GONE);
            } else {
                indicatorView.setVisibility(View.VISIBLE);
            }
        }


        // The contact rows are wired only when brand info was found; otherwise the whole block is
        // hidden below.
        if (shopInfo != null) {
            webLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = shopInfo.getWebsite();
                    if (!TextUtils.isEmpty(url)) {
                        openUriFromClick(IrServiceFragment.this, Intent.ACTION_VIEW, url);
                    }
                }
            });

            serviceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = shopInfo.getEmail();
                    if (!TextUtils.isEmpty(url)) {
                        if (url.contains("://")) {
                            openUriFromClick(IrServiceFragment.this, Intent.ACTION_VIEW, url);
                        } else {
                            openUriFromClick(IrServiceFragment.this, Intent.ACTION_SENDTO, "mailto:" + url);
                        }
                    }
                }
            });

            phoneLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = shopInfo.getPhone_number();
                    if (!TextUtils.isEmpty(url)) {
                        openUriFromClick(IrServiceFragment.this, Intent.ACTION_DIAL, "tel:" + url);

                        // The last-call time is keyed by brand name, remote type and remote model.
                        long last_called_time = VariableManager.getInstance().getServicePhoneCalledTime(shopInfo.getBrand_name(), currentRemote.getType(), currentRemote.getModel());
                        // report the call at most once a day
                        if (System.currentTimeMillis() - last_called_time > 86400000) {
                            AreaClient areaClient = new AreaClient(IControlApplication.getAppContext());
                            areaClient.reportServicePhoneCall(shopInfo.getBrand_name(), currentRemote.getType(), currentRemote.getModel(), new CodeListener() {
                                @Override
                                public void onResult(int resultCode) {
                                    // The call time is saved whatever resultCode comes back, so a
                                    // failed report also waits a day.
                                    VariableManager.getInstance().setServicePhoneCalled(shopInfo.getBrand_name(), currentRemote.getType(), currentRemote.getModel());
                                }
                            });
                        }
                    }
                }
            });
        } else {
            serviceContactLayout.setVisibility(View.GONE);
        }


        // Must follow the view lookups above, because setupWebView uses bigDataWebView and
        // mainScrollView.
        setupWebView();

        return view;
    }

    /**
     * Only 2 and 3 give the air-conditioner string; every other value, listed or not, gives the TV
     * string.
     */
    private String getMachineTypeName(int machineType) {
        Context context = IControlApplication.getAppContext();
        String machineTypeName = context.getString(R.string.MachineType_tv);

        if (machineType == 1) {
            machineTypeName = context.getString(R.string.MachineType_tv);
        } else if (machineType == 2) {
            machineTypeName = context.getString(R.string.MachineType_air_conditioner);
        } else if (machineType == 3) {
            machineTypeName = context.getString(R.string.MachineType_air_conditioner);
        } else if (machineType == 4) {
            machineTypeName = context.getString(R.string.MachineType_tv);
        } else if (machineType == 5) {
            machineTypeName = context.getString(R.string.MachineType_tv);
        } else if (machineType == 11) {
            machineTypeName = context.getString(R.string.MachineType_tv);
        } else if (machineType == 6) {
            machineTypeName = context.getString(R.string.MachineType_tv);
        } else if (machineType == 7) {
            machineTypeName = context.getString(R.string.MachineType_tv);
        } else if (machineType == 8) {
            machineTypeName = context.getString(R.string.MachineType_tv);
        } else if (machineType == 81) {
            machineTypeName = context.getString(R.string.MachineType_tv);
        } else if (machineType == 9) {
            machineTypeName = context.getString(R.string.MachineType_tv);
        } else if (machineType == 10) {
            machineTypeName = context.getString(R.string.MachineType_tv);
        } else if (machineType == -1 || machineType == 0) {
            machineTypeName = context.getString(R.string.MachineType_tv);
        } else if (machineType == 82) {
            machineTypeName = context.getString(R.string.MachineType_tv);
        } else if (machineType == 12) {
            machineTypeName = context.getString(R.string.MachineType_tv);
        } else if (machineType == 13) {
            machineTypeName = context.getString(R.string.MachineType_tv);
        } else {
            machineTypeName = context.getString(R.string.MachineType_tv);
        }

        return machineTypeName;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Paired with registration in onAttach.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Destroys the web view and resets urlLoaded so that pendingUrl is loaded again into the next
     * view's web view in onResume.
     */
    public void onDestroyView() {
        super.onDestroyView();
        bigDataWebView.destroy();
        bigDataWebView = null;
        urlLoaded = false;
    }

    @Override
    public void onResume() {
        // The web view is resumed before super.onResume.
        bigDataWebView.onResume();
        super.onResume();
        // The entry is considered when mall item 2 has type 1 and a non-empty link, or when there
        // is no brand info; it is shown only in simplified Chinese.
        mallItem = SyncManager.getInstance().getMallItem(2);
        if ((mallItem != null && mallItem.getType() == 1 && mallItem.getLink() != null && mallItem.getLink().length() > 0) || shopInfo == null) {
            if (Language.getCurrent() == Language.SIMPLIFIED_CHINESE) {
                bigDataLayout.setVisibility(View.VISIBLE);
                LocationManager locationManager = LocationManager.getInstance(IControlApplication.getAppContext());
                String city = getString(R.string.near_by);

                if (locationManager.getLastLocation() != null) {
                    // The city name loses its "市" suffix; without a last location the near_by
                    // string is used.
                    city = locationManager.getLastLocation().getCity().replace("市", "");
                }
                bigDataTitle.setText(getString(R.string.fav_buy_machine, city));
                bigDataLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent browserIntent = new Intent(IrServiceFragment.this.getContext(), CoolPlayWebBrowserActivity.class);
                        // mallItem is read at click time. When it is null, which can happen only
                        // through the shopInfo == null branch, a fixed page is opened instead.
                        browserIntent.putExtra("intent_param_url", mallItem != null ? mallItem.getLink() : "https://h5.shop.example/h5/home_big_data/index.html");
                        startActivity(browserIntent);
                    }
                });
            } else {
                this.bigDataLayout.setVisibility(View.GONE);
            }
        } else {
            this.bigDataLayout.setVisibility(View.GONE);
        }

        // Loads pendingUrl once per view; urlLoaded blocks reloads on later resumes.
        if (!urlLoaded && pendingUrl != null) {
            bigDataWebView.loadUrl(pendingUrl);
            urlLoaded = true;
        }

    }

    /**
     * Each time the page becomes visible, a statistics event is sent and auto-play starts if there
     * are two or more ads. Hiding the page stops auto-play. Before onCreateView the controller is
     * null and only the statistics event is sent.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            StatisticsUtil.sendEvent("家电售后", "页面事件", "服务页浏览");
            if (indicatorController != null && adAdapter.getAdCount() > 1) {
                indicatorController.startAutoPlay();
            }
        } else {
            if (indicatorController != null) {
                indicatorController.stopAutoPlay();
            }
        }
    }

    /**
     * Reads the sorted messages off the main thread, then posts both events; the subscriber runs
     * with ThreadMode.MAIN, where the views can be touched.
     */
    private void loadAdList() {
        AppExecutors.getInstance().executor().execute(new Runnable() {
            @Override
            public void run() {
                adList = VariableManager.getInstance().getSortedMessages(9);
                new Event(32241).send();
                new Event(32244).send();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        switch (event.getId()) {
            // Visibility is first set by language and then overridden by the ad count. Example:
            // English with 3 ads goes to GONE, then the indicator is shown and the row ends
            // VISIBLE; an empty or null list ends GONE in every language.
            case 32241:
                if (Language.getCurrent() == Language.SIMPLIFIED_CHINESE) {
                    exchangeAdLayout.setVisibility(View.VISIBLE);
                } else {
                    exchangeAdLayout.setVisibility(View.GONE);
                }

                if (adList != null && adList.size() > 0) {
                    if (adList.size() < 2) {
                        indicatorView.setVisibility(View.GONE);
                    } else {
                        indicatorView.setVisibility(View.VISIBLE);
                    }
                    adAdapter.setAds(adList);
                    exchangeAdLayout.setVisibility(View.VISIBLE);
                } else {
                    exchangeAdLayout.setVisibility(View.GONE);
                }
                return;
            case 32244:
                // Ignored once the view is destroyed. loadAdList posts this right after the ad
                // event, so each fetch ends with the web view hidden and a white background.
                if (bigDataWebView == null) {
                    return;
                }
                mainContainer.setBackgroundResource(R.color.white);
                bigDataWebView.setVisibility(View.GONE);
                return;

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The web view is paused after super.onPause.
        bigDataWebView.onPause();
    }

    @Override
    public void doVerifyUser() {
        Intent intent = new Intent(getActivity(), PhoneVerifyActivity.class);
        startActivityForResult(intent, PhoneVerifyActivity.REQUEST_CODE_VERIFY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The address result reaches the page only on RESULT_OK.
        if (resultCode == Activity.RESULT_OK && requestCode == ReceiptInformationActivity.REQUEST_RECEIPT_INFO) {
            bigDataWebView.loadUrl("javascript:addressConfirmed()");
        }
        // A cancel reports 0; otherwise the verifyPhoneResult extra is used, defaulting to 0, so a
        // result of 1 runs "javascript:phoneVerified(1)".
        if (requestCode == PhoneVerifyActivity.REQUEST_CODE_VERIFY) {
            if (resultCode == Activity.RESULT_CANCELED) {
                bigDataWebView.loadUrl("javascript:phoneVerified(" + 0 + ")");
            } else {
                int result = data.getIntExtra("verifyPhoneResult", 0);
                bigDataWebView.loadUrl("javascript:phoneVerified(" + result + ")");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Limits pendingUrl to one load per view; onDestroyView resets it.
     */
    private boolean urlLoaded = false;
    /**
     * Refreshed on every onResume and read by the big-data click listener when it is clicked.
     */
    MallItem mallItem;
}
