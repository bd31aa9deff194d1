/*
 * Runs the first-launch guide: a privacy dialog shown as the view is created, then a pager of
 * welcome pages built from the list the repository returns. onCreateView stores the inflater and a
 * main-thread handler before initViews, which reads the pages, hides surplus indicator dots and
 * attaches the adapter and page listener. The adapter builds each page view on demand through
 * createPage. The page listener updates the dots, the go button, the left-swipe lock and per-page
 * statistics. It leaves for the machine type selection screen when the user drags past the last
 * page or taps the button there; accepting the privacy dialog also leaves for that screen, and
 * declining finishes the activity.
 */
package com.elnotra.welcome;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.androidessence.lib.RichTextView;
import com.elnotra.app.IControlApplication;
import com.elnotra.app.ZeroInterface;
import com.elnotra.dev.DeviceManager;
import com.elnotra.dev.DeviceType;
import com.elnotra.dev.Device;
import com.elnotra.util.BitmapUtil;
import com.elnotra.util.StatisticsUtil;
import com.elnotra.util.VariableManager;
import com.elnotra.util.UrlNavigator;
import com.elnotra.util.RemoteManager;
import com.ixtetro.client.impl.AreaClient;
import com.ixtetro.icontrol.MachineTypeSelectActivity;
import com.ixtetro.icontrol.MyViewPager;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.WelcomeActivity;
import com.ixtetro.icontrol.entity.Language;
import com.ixtetro.icontrol.util.Logger;
import app.callback.DeviceListener;

import java.util.List;

/**
 * The view fields are null until onCreateView runs, so every method that touches them relies on
 * that call having happened first.
 */
public class WelcomePageFragment extends Fragment {
    private static final String TAG = "WelcomePageFragment";

    /**
     * Holds the most recent page built by createWebPage; each web page built replaces it, and
     * onPageSelected uses it to start the page animation.
     */
    WebView webView;

    private static final int REQUEST_CODE = 3951;

    private MyViewPager viewPager;
    private LinearLayout pointsLayout;//显示点
    /**
     * There are exactly six dots, so only page indexes 0 to 5 can be shown as current in
     * updateLeadPoints.
     */
    private ImageView point1, point2, point3, point4, point5, point6, iconBottom;
    private Button goButton;
    LayoutInflater inflater;
    /**
     * Bound to the main looper in onCreateView; cycleImages posts its delayed image swaps here so
     * they run on the UI thread.
     */
    Handler handler;
    /**
     * 总页数
     */
    int pageCount = 6;
    /**
     * Colour resource read as the end background colour by PageChangeListener's field
     * initializers.
     */
    int bgColorRes = R.color.welcome_page_bg_2;
    private RelativeLayout rootLayout;
    List<WelcomePage> pages;
    Language config;
    /**
     * Created with the fragment, but its getCount reads pageCount live, so pageCount must be set
     * from the page list before the adapter is attached.
     */
    private WelcomePagerAdapter adapter = new WelcomePagerAdapter();

    public static WelcomePageFragment newInstance() {
        return new WelcomePageFragment();
    }

    public WelcomePageFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_welcome_page, container, false);

        config = Language.getCurrent();

        // getActivity() is non-null while onCreateView runs, which this call and showPrivacyDialog
        // below depend on.
        handler = new Handler(getActivity().getMainLooper());
        this.inflater = inflater;

        // The dialog cannot be cancelled, so the pager built next stays behind it until one of its
        // two buttons is tapped.
        showPrivacyDialog(getActivity());

        initViews();

        return rootLayout;
    }

    private void initViews() {
        pointsLayout = rootLayout.findViewById(R.id.layout_lead_points);
        point1 = rootLayout.findViewById(R.id.imageview_point1);
        point2 = rootLayout.findViewById(R.id.imageview_point2);
        point3 = rootLayout.findViewById(R.id.imageview_point3);
        point4 = rootLayout.findViewById(R.id.imageview_point4);
        point5 = rootLayout.findViewById(R.id.imageview_point5);
        point6 = rootLayout.findViewById(R.id.imageview_point6);

        iconBottom = rootLayout.findViewById(R.id.img_guid_bg);
        goButton = rootLayout.findViewById(R.id.btn_go);

        pages = WelcomeRepository.getInstance().getPages();
        // The dot count follows the list: with 4 pages point5 and point6 are hidden; sizes other
        // than 3, 4 or 5 leave all six dots visible.
        this.pageCount = pages.size();
        if (pageCount == 5) {
            point6.setVisibility(View.GONE);
        } else if (pageCount == 4) {
            point6.setVisibility(View.GONE);
            point5.setVisibility(View.GONE);
        } else if (pageCount == 3) {
            point6.setVisibility(View.GONE);
            point5.setVisibility(View.GONE);
            point4.setVisibility(View.GONE);
        }


        viewPager = rootLayout.findViewById(R.id.viewpager_welcomepage);
        // Clears any children the pager already holds, so it shows only the views the adapter
        // adds.
        viewPager.removeAllViews();
        viewPager.setAdapter(adapter);
        // The listener is constructed here, so its field initializers read screen width and
        // pageCount after pageCount was set above.
        viewPager.setOnPageChangeListener(new PageChangeListener());
        // Selecting the item that is already current does not dispatch onPageSelected, which is
        // why page 0 is reported and flagged by hand below.
        viewPager.setCurrentItem(0);

        Device device = DeviceManager.getInstance().getCurrentDevice();
        if (device != null && device.getType() == DeviceType.USB_IXTETRO) {//USB
            StatisticsUtil.reportUsbDevice();
        }

        // Marking page 0 as reported keeps onPageSelected from reporting it again when the user
        // swipes back to it.
        StatisticsUtil.reportWelcomePage(hasInfrared(), pages.get(0).getStatName());
        pages.get(0).setReported(true);
    }

    /**
     * Detects an attempt to swipe past the last page: onPageScrolled records whether the pager
     * rests exactly on the last page, and onPageScrollStateChanged acts when a drag ends there.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {

        boolean atLastPage = false;

        int scrollState = ViewPager.SCROLL_STATE_IDLE;

        ArgbEvaluator argbEvaluator = new ArgbEvaluator();

        int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();

        /**
         * Total horizontal travel over all pages; for example a 1080 px wide screen and 6 pages
         * give 1080 * 5 = 5400.
         */
        int scrollRange = screenWidth * (pageCount - 1);

        int startBgColor = ContextCompat.getColor(IControlApplication.getAppContext(), R.color.welcome_page_bg_1);
        int endBgColor = ContextCompat.getColor(IControlApplication.getAppContext(), bgColorRes);

        @Override
        public void onPageScrollStateChanged(int state) {
            // Only a direct change from DRAGGING to IDLE counts; a swipe that moves to another
            // page passes through SETTLING, which is stored first, so landing on the last page
            // does not itself leave. A drag against the end of the pager produces the direct
            // change.
            if (scrollState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_IDLE && atLastPage) {//从SCROLL_STATE_DRAGGING变成SCROLL_STATE_IDLE，即为拖动翻页滑行完毕
                goToMachineTypeSelect(getActivity());
            } else {
                scrollState = state;
            }
            Log.e(TAG, "onPageScrollStateChanged, state :" + state);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            Log.e(TAG, "onPageScrolled, position :" + position + ", positionOffset:" + positionOffset + ", positionOffsetPixels:" + positionOffsetPixels);

            // True only at rest on the last index, e.g. position 5 with offset 0 when there are 6
            // pages; any partial offset clears it.
            atLastPage = position == pageCount - 1 && positionOffset == 0;
        }

        @Override
        public void onPageSelected(int position) {
            // check if page supports left scroll
            Log.e(TAG, "onPageSelected, position :" + position);
            updateLeadPoints(position);

            // Passes the inverse of the page's canMoveLeft flag to the pager each time a page
            // becomes current.
            if (pages.get(position).canMoveLeft()) {
                viewPager.setIsForbidMoveLeft(false);
            } else {
                viewPager.setIsForbidMoveLeft(true);
            }
            // A button text of 0 means the page has no button; otherwise it is a string resource
            // id passed to setText.
            if (pages.get(position).getButtonText() == 0) {
                goButton.setVisibility(View.GONE);
            } else {
                goButton.setVisibility(View.VISIBLE);
                goButton.setText(pages.get(position).getButtonText());
                // A new listener replaces the old one on each selection and captures this
                // position, so a tap always acts on the page just selected.
                goButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (position == pageCount - 1) {
                            goToMachineTypeSelect(getActivity());
                        } else {
                            viewPager.setCurrentItem(position + 1);
                        }
                    }
                });
            }

            // The reported flag lives on the WelcomePage objects, so each page is reported at most
            // once for as long as those objects are kept.
            if (!pages.get(position).isReported()) {
                StatisticsUtil.reportWelcomePage(hasInfrared(), pages.get(position).getStatName());
                pages.get(position).setReported(true);
            }

            // Pages of type 1 run doAnim in the stored web view each time they become current.
            if (pages.get(position).getType() == 1) {
                if (webView != null) {
                    webView.loadUrl("javascript:doAnim()");
                }
            }
        }
    }

    /**
     * Passes the current scene's number as an extra only when a scene exists, then finishes the
     * activity so back does not return to the guide. Both the page listener and the privacy
     * dialog's confirm button lead here.
     */
    public static void goToMachineTypeSelect(Activity activity) {
        Intent intent = new Intent(activity, MachineTypeSelectActivity.class);
        if (RemoteManager.getInstance().getCurrentScene() != null) {
            intent.putExtra("intent_params_scene_id", RemoteManager.getInstance().getCurrentScene().getNo());
        }
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Type 0 builds an image and text page; any other type builds a web page.
     */
    private View createPage(int index) {
        WelcomePage welcomePage = pages.get(index);
        if (welcomePage.getType() == 0) {
            return createNormalPage(welcomePage);
        }
        return createWebPage(welcomePage);
    }

    private View createNormalPage(WelcomePage welcomePage) {
        // Inflated without a parent because instantiateItem adds the view to the pager container
        // itself.
        View pageView = inflater.inflate(R.layout.welcome_page_normal, null);
        ImageView guideIrBg = pageView.findViewById(R.id.guide_ir_bg);
        // A single image is set once; more than one starts a timed cycle at the page's interval.
        if (welcomePage.getImages().length == 1) {
            guideIrBg.setImageResource(welcomePage.getImages()[0]);
        } else {
            setupImageCycle(guideIrBg, welcomePage.getImages(), welcomePage.getImageInterval());
        }
        final TextView titleTextView = pageView.findViewById(R.id.textViewTitle);
        titleTextView.setText(welcomePage.getTitle());

        final RichTextView descTextView = (RichTextView) pageView.findViewById(R.id.textViewDesc);
        final String desc = getString(welcomePage.getDescRes());
        // A highlight resource of 0 means no highlighted text.
        final String highlight = welcomePage.getHighlightRes() != 0 ? getString(welcomePage.getHighlightRes()) : null;

        descTextView.setText(desc);
        if (highlight != null) {
            // Only the first occurrence is coloured; for desc "Tap Start now" and highlight
            // "Start" the span covers 4 to 9.
            int startIndex = desc.indexOf(highlight);
            int endIndex = startIndex + highlight.length();
            descTextView.colorSpan(startIndex, endIndex, RichTextView.ColorFormatType.FOREGROUND, ContextCompat.getColor(getActivity() , R.color.color_1d82d2));
        }
        return pageView;
    }

    /**
     * Enables JavaScript and DOM storage, turns off cross-file-URL access, loads the page URL and
     * exposes a ZeroInterface object to page scripts as "jsInterface".
     */
    private View createWebPage(WelcomePage welcomePage) {
        View pageView = inflater.inflate(R.layout.welcome_page_with_webview, null);
        this.webView = (WebView) pageView.findViewById(R.id.demoWebView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        String dir = IControlApplication.getAppContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setGeolocationEnabled(true);
        // 设置可以使用 localStorage
        webSettings.setDomStorageEnabled(true);
        webView.loadUrl(welcomePage.getUrl());
        ZeroInterface zeroInterface = new ZeroInterface();
        webView.addJavascriptInterface(zeroInterface, "jsInterface");
        return pageView;
    }

    /**
     * Queries the switch asynchronously; the callback runs after the caller has already moved on.
     */
    private static void forceLoginCheck(final Context context) {
        AreaClient client = new AreaClient(context);
        client.getForceLoginSwitch(new DeviceListener.SwitchListener() {
            @Override
            public void onSwitchResult(int result, boolean status) {
                // The status is stored before the result code is checked, so it is saved whatever
                // the outcome.
                VariableManager.getInstance().setNeedLogin(status);

                // Result 10000 reports the received status, plus an infrared-presence event when
                // login is forced; any other result reports a fixed event.
                if (result == 10000) {
                    StatisticsUtil.reportEvent("强制登录", "获取开关", "成功", status ? "强制" : "不强制");
                    if (status) {
                        StatisticsUtil.reportEvent("强制登录", "获取开关", "强制", hasInfrared() ? "有红外" : "无红外");
                    }
                } else {
                    StatisticsUtil.reportEvent("强制登录", "获取开关", "失败", "不强制");
                }
            }
        });
    }

    private static boolean hasInfrared() {
        return DeviceManager.getInstance().hasIrDevice();
    }

    /**
     * Page views are created on demand by createPage and removed in destroyItem; the view itself
     * serves as the page key, so isViewFromObject compares identity.
     */
    public class WelcomePagerAdapter extends PagerAdapter {

        private View currentView;

        public View getCurrentView() {
            return currentView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Logger.debug(TAG, "HelpDetailAdapter...###########....destroyItem.......position = " + position);
            // Removing the view detaches it from the window, which stops any image cycle running
            // on it.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Logger.debug(TAG, "instantiateItem.......position = " + position);
            View view = createPage(position);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Records the page the pager currently treats as primary, returned by getCurrentView.
            currentView = (View) object;
        }
    }

    /**
     * Shows the first image at once and schedules index 1 after the interval; createNormalPage
     * calls this only when there is not exactly one image.
     */
    private void setupImageCycle(ImageView imageView, int[] mImgbgs, int mImgbgsTime) {
        imageView.setImageBitmap(BitmapUtil.decodeBitmap(mImgbgs[0], getActivity()));
        cycleImages(imageView, 1, mImgbgs, mImgbgsTime);
    }

    /**
     * After mImgbgsTime ms this shows mImgbgs[mImgbgsNo], then schedules the next index modulo the
     * array length. With three images the order is 0 at setup, then 1, 2, 0, 1 and so on. The
     * activity is checked both before posting and when the delayed task runs, since it can be
     * destroyed during the wait. That check, or the image view having left the window when its
     * page is destroyed, is what ends the loop.
     */
    private void cycleImages(final ImageView imageView, final int mImgbgsNo, final int[] mImgbgs, final int mImgbgsTime) {
        if (getActivity() == null || getActivity().isDestroyed()) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || getActivity().isDestroyed()) {
                    return;
                }
                if (!ViewCompat.isAttachedToWindow(imageView)) {
                    return;
                }
                imageView.setImageBitmap(BitmapUtil.decodeBitmap(mImgbgs[mImgbgsNo], getActivity()));
                cycleImages(imageView, (mImgbgsNo + 1) % mImgbgs.length, mImgbgs, mImgbgsTime);
            }
        }, mImgbgsTime);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Static and given the activity directly, so it needs no fragment state. The dialog cannot be
     * cancelled, so only its two buttons close it.
     */
    public static void showPrivacyDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity, R.style.Dialog_No_Bg);
        dialog.setContentView(R.layout.dialog_first_privacy_policy);
        Button btnGO = (Button) dialog.findViewById(R.id.goBtn);
        Button btnCancel = (Button) dialog.findViewById(R.id.cancelBtn);
        btnGO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("PrivacyDialog", "confirm");
                dialog.dismiss();
                // Stores that the policy no longer needs to be shown before the remaining startup
                // work runs.
                VariableManager.getInstance().setShowPrivacyPolicy(false);

                WelcomeActivity.loadStartupData();

                IControlApplication.initUmeng(IControlApplication.peekInstance());

                DeviceManager.getInstance().register(WelcomePageFragment.class);

                // The login switch result arrives asynchronously, so navigation below does not
                // wait for it.
                forceLoginCheck(IControlApplication.getAppContext());

                goToMachineTypeSelect(activity);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Declining closes the guide without changing the stored privacy flag.
                activity.finish();
            }
        });
        //用户协议与隐私政策
        TextView textAgreements = dialog.findViewById(R.id.userAgreementAndPrivacyPolicy);
        UrlNavigator.setAgreementLinks(activity, textAgreements, true);

        // Back presses and outside touches do not dismiss the dialog.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Resets all six dots to grey, then marks only the dot for the position blue; positions above
     * 5 leave every dot grey.
     */
    private void updateLeadPoints(int position) {
        point1.setImageResource(R.drawable.grey_lead_point);
        point2.setImageResource(R.drawable.grey_lead_point);
        point3.setImageResource(R.drawable.grey_lead_point);
        point4.setImageResource(R.drawable.grey_lead_point);
        point5.setImageResource(R.drawable.grey_lead_point);
        point6.setImageResource(R.drawable.grey_lead_point);
        switch (position) {
            case 0:
                point1.setImageResource(R.drawable.blue_lead_point);
                break;
            case 1:
                point2.setImageResource(R.drawable.blue_lead_point);
                break;
            case 2:
                point3.setImageResource(R.drawable.blue_lead_point);
                break;
            case 3:
                point4.setImageResource(R.drawable.blue_lead_point);
                break;
            case 4:
                point5.setImageResource(R.drawable.blue_lead_point);
                break;
            case 5:
                point6.setImageResource(R.drawable.blue_lead_point);
                break;
        }
    }

}
