/*
 * Drives the personal-center screen: it binds the layout, and each time the fragment is resumed or
 * un-hidden it re-applies section visibility for the current language and login state, then
 * fetches wallet balances in the background. Taps from the four-column menu grid and from the
 * bound rows all go through onMenuItemClick, which uses requiresLogin to pick either
 * handleLoggedInClick (only once a ready app, current user and token exist, otherwise the login
 * screen opens) or handleLoggedOutClick. The hidden flag is shared by the lifecycle callbacks and
 * the main-thread handler, which also runs the delayed new-user popup. Storage and camera
 * permission requests go through the PermissionsDispatcher-generated MineMainFragmentPermissions
 * helper.
 */
package com.ixtetro.main;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.PermissionChecker;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import client.IAccountClient;

import com.alibaba.fastjson.JSON;
import com.elnotra.SingleClickListener;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.util.ImageLoader;
import com.elnotra.entity.CommonDialog;
import com.elnotra.task.TaskMainActivity;
import com.elnotra.task.TaskManager;
import com.elnotra.util.AppInstallUtil;
import com.elnotra.util.DensityUtil;
import com.elnotra.util.MoneyFormatter;
import com.elnotra.util.StatisticsUtil;
import com.elnotra.util.UrlNavigator;
import com.elnotra.util.UserDataManager;
import com.elnotra.util.VariableManager;
import com.elnotra.widget.MinemainAdAdapter;
import com.ixtetro.client.bean.Advertisement;
import com.ixtetro.client.impl.AccountClient;
import com.ixtetro.client.impl.OrderClient;
import com.ixtetro.freegoods.view.FreeGoodsActivity;
import com.ixtetro.icontrol.AdActivity;
import com.ixtetro.icontrol.AssetWebViewClient;
import com.ixtetro.icontrol.HelpActivity;
import com.ixtetro.icontrol.MoreActivity;
import com.ixtetro.icontrol.MyOrdersActivity;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.SceneRemoteSettingSyncActivity;
import com.ixtetro.icontrol.TiQiaCloudSuggestActivity;
import com.ixtetro.icontrol.TiQiaLoginActivity;
import com.ixtetro.icontrol.IxtetroQrCodeScanActivity;
import com.ixtetro.icontrol.IxtetroSmartActivity;
import com.ixtetro.icontrol.UserInfoActivity;
import com.ixtetro.icontrol.entity.Language;
import com.ixtetro.icontrol.health.HealthMainActivity;
import com.ixtetro.mall.entity.MallAccount;
import com.ixtetro.mall.main.MallShopMainActivity;
import com.ixtetro.mall.view.MallBrowserActivity;
import com.ixtetro.perfect.data.IrHelpDataStore;
import com.ixtetro.perfect.irhelp.main.IrHelpMainActivity;
import com.ixtetro.seckill.personal.PersonalMenuAdapter;
import com.ixtetro.support.entity.AdEntity;
import com.ixtetro.zoreorder.data.FreeOrder;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MineMainFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
@RuntimePermissions
public class MineMainFragment extends StatusBarFragment implements PersonalMenuAdapter.MenuItemClickListener, AssetWebViewClient.OnLoadErrorListener {

    /**
     * The fields below are injected by ButterKnife.bind in onCreateView, so they stay null until
     * the view is created; refreshView and refreshWallet depend on that having happened first.
     */
    @BindView(R.id.flipper_news)
    ViewFlipper flipperNews;

    @BindView(R.id.img_news)
    ImageView imgNews;

    @BindView(R.id.img_news_tip)
    ImageView imgNewsTip;

    @BindView(R.id.img_scan)
    ImageView imgScan;

    @BindView(R.id.img_setting)
    ImageView imgSetting;

    /**
     * Badge on the IR-help row; refreshView shows it only while IrHelpDataStore reports a count
     * above zero.
     */
    @BindView(R.id.imgview_tag_irhelp)
    TextView imgview_tag_irhelp;

    @BindView(R.id.imgview_tag_myorder)
    TextView imgview_tag_myorder;

    @BindView(R.id.imgview_user_icon)
    ImageView mImgviewUserIcon;

    /**
     * Visibility is always set opposite to mLayoutNotLogin in refreshView, so exactly one of the
     * two header layouts is shown.
     */
    @BindView(R.id.layoutLogon)
    RelativeLayout layoutLogon;

    @BindView(R.id.layoutNotLogin)
    RelativeLayout mLayoutNotLogin;

    @BindView(R.id.layoutUser)
    RelativeLayout mLayoutUser;

    /**
     * refreshView sets this to GONE in both language branches.
     */
    @BindView(R.id.layout_money_info)
    View layout_money_info;

    /**
     * Filled by refreshWallet with the formatted second money value, or "0" when no user is logged
     * in.
     */
    @BindView(R.id.text_red)
    TextView textRed;

    @BindView(R.id.layout_news)
    ConstraintLayout layoutNews;

    @BindView(R.id.llayout_ad)
    LinearLayout llayoutAd;

    /**
     * Anchor view for the new-user popup in showNewUserPopup.
     */
    @BindView(R.id.llayout_u)
    ConstraintLayout llayoutU;

    @BindView(R.id.llayout_sand2)
    ConstraintLayout llayoutSand;

    /**
     * Filled by refreshWallet with the formatted first money value, and its decimal part is drawn
     * smaller.
     */
    @BindView(R.id.text_u)
    TextView textU;

    /**
     * Shows the account's sand count as a plain integer, or "0" when logged out.
     */
    @BindView(R.id.text_sand2)
    TextView textSand;

    @BindView(R.id.llayout_order)
    LinearLayout llayoutOrder;

    @BindView(R.id.recycler_ad)
    RecyclerView recyclerAd;

    /**
     * Target of the get_orders.js asset script that the handler injects on LOAD_ORDERS_MSG.
     */
    @BindView(R.id.taobaowebView)
    WebView mTaobaowebView;

    @BindView(R.id.textName)
    AutofitTextView mTextName;

    @BindView(R.id.textViewLogin)
    TextView mTextViewLogin;

    @BindView(R.id.rlayout_ir_help)
    RelativeLayout rlayoutIrHelp;

    @BindView(R.id.rlayout_backup)
    RelativeLayout rlayoutBackup;

    @BindView(R.id.rlayout_mall)
    RelativeLayout rlayoutMall;

    @BindView(R.id.rlayout_invest)
    RelativeLayout rlayoutInvest;

    @BindView(R.id.rlayout_about)
    RelativeLayout rlayoutAbout;

    @BindView(R.id.rlayout_privacy_policy)
    RelativeLayout rlayoutPrivacyPolicy;

    @BindView(R.id.rlayout_user_agreement)
    RelativeLayout rlayoutUserAgreement;

    @BindView(R.id.rlayout_feedback)
    RelativeLayout rlayoutFeedback;

    @BindView(R.id.rlayout_user_guide)
    RelativeLayout rlayoutUserGuide;

    @BindView(R.id.goldValueTxtView)
    TextView goldValueTxtView;

    @BindView(R.id.card_menus)
    View cardMenu;

    /**
     * Grid of PersonalMenuAdapter items; the adapter reports taps back through onMenuItemClick
     * because this fragment is passed as its listener.
     */
    @BindView(R.id.recycler_menus)
    RecyclerView recyclerMenus;

    /**
     * Main-looper handler created in onCreateView; it serves LOAD_ORDERS_MSG and also runs the
     * delayed NewUserPopupTask posted by refreshWallet.
     */
    private Handler handler;

    /**
     * Captured once in onCreateView; refreshView and the click handlers read Language.getCurrent()
     * again instead of using this copy.
     */
    private Language language;

    /**
     * Read from the host activity's intent extra in onCreateView, false when the extra is absent.
     */
    private boolean fromGuide = false;

    /**
     * Mirrors the last onHiddenChanged value; while true, onResume skips refreshView and the
     * handler drops its messages.
     */
    private boolean hidden = false;

    /**
     * Set from the account in refreshWallet (false when logged out) and used by openAgentShops to
     * choose between the seller page and the nearby-shop page.
     */
    private boolean isShop = false;

    MinemainAdAdapter adAdapter;

    PersonalMenuAdapter menuAdapter;

    RecyclerView.LayoutManager layoutManager;

    private PopupWindow unusedPopupWindow;

    /**
     * Created lazily on the first showNewUserPopup(true) and reused afterwards, so its listeners
     * are wired only once.
     */
    private PopupWindow newUserPopup;

    /**
     * Message code that the handler maps to running the order-fetch script in the web view.
     */
    public static final int LOAD_ORDERS_MSG = 4;

    public MineMainFragment() {
        // Required empty public constructor
    }

    /**
     * A false result sends the position straight to handleLoggedOutClick without any login check,
     * and true routes it through the login gate in onMenuItemClick. Any value not listed, such as
     * 1, 3, 5, 9 or 12, counts as needing login. Example: position 4 with a FreeOrder whose
     * isFreeSupport() is true gives false, so the tap skips login.
     */
    private boolean requiresLogin(int position) {
        switch (position) {
            case 2:
            case 6:
            case 7:
            case 8:
            case 10:
            case 11:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case -1:
                return false;
            case 4:
                // A null FreeOrder is treated the same as one without free support, so position 4
                // then requires login.
                FreeOrder freeOrder = UserDataManager.getInstance().getFreeOrderInfo();
                if (freeOrder != null && freeOrder.isFreeSupport()) {
                    return false;
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Reached only for positions requiresLogin marks true, after onMenuItemClick has confirmed the
     * app is ready and the user and token are non-null; unmatched positions do nothing.
     */
    private void handleLoggedInClick(int position) {
        switch (position) {
            case 1:
                openTasks();
                break;
            case 3:
                openIrHelp();
                break;
            case 4:
                if (Language.getCurrent() == Language.SIMPLIFIED_CHINESE) {
                    openMyOrders();
                } else {
                    openMyOrders();
                }
                break;
            case 5:
                openSceneSync();
                break;
            case 9:
                openAdPage(VariableManager.MSG_TYPE_ELECTRICIAN);
                break;
            case 11:
                openVipMall();
                break;
            case 12:
                openWebPage();
                break;
            case 13:
                openMall();
                break;
            default:
                break;
        }
    }

    /**
     * Runs without any login check, for every position requiresLogin marks false; positions with
     * no case do nothing.
     */
    private void handleLoggedOutClick(int position) {
        switch (position) {
            case 2:
                openSmart();
                break;
            case 3:
                openIrHelp();
                break;
            case 4:
                // Outside simplified Chinese this position does nothing at all.
                if (Language.getCurrent() == Language.SIMPLIFIED_CHINESE) {
                    openMyOrders();
                }
                break;
            case 6:
                openHelp();
                break;
            case 7:
                openAdPage(VariableManager.MSG_TYPE_PROMOTION);
                break;
            case 8:
                openAdPage(VariableManager.MSG_TYPE_CHARITY);
                break;
            case 10:
                openFreeGoods();
                break;
            case 11:
                openVipMall();
                break;
            case 12:
                openWebPage();
                break;
            case 13:
                openMall();
                break;
            case 14:
                // Shows a fixed short toast; position 14 opens no screen.
                Toast.makeText(getActivity(), "敬请期待~", Toast.LENGTH_SHORT).show();
                break;
            case 15:
                openCoupons();
                break;
            case 16:
                // The first tap shows the tips dialog, and showSpo2Tips stores the shown flag, so
                // later taps open the health screen directly.
                if (UserDataManager.getInstance().isSpo2MeasureTipsDialogShown()) {
                    openHealthMain();
                } else {
                    showSpo2Tips();
                }
                break;
            case 17:
                // Position 17 only sends Event 71004; this class takes no other action for it.
                new Event(71004).send();
                break;
            case 18:
                UrlNavigator.openCoolPlayUrl("https://h5.shop.example/h5/mall/invest_us.html");
                break;
            default:
                break;
        }
    }

    private void openIrHelp() {
        startActivity(new Intent(getActivity(), IrHelpMainActivity.class));
    }

    private void openSceneSync() {
        Intent i = new Intent(getActivity(), SceneRemoteSettingSyncActivity.class);
        // The extra marks the launch as coming from elsewhere rather than from a specific entry
        // point of the sync screen.
        i.putExtra("intent_params_key_where_from", SceneRemoteSettingSyncActivity.WHERE_FROM_OTHER);
        startActivity(i);
    }

    private void openSmart() {
        startActivity(new Intent(getActivity(), IxtetroSmartActivity.class));
    }

    private void openTasks() {
        Intent i = new Intent(getActivity(), TaskMainActivity.class);
        // CLEAR_TOP makes an existing TaskMainActivity in the back stack come forward with the
        // activities above it closed, instead of stacking a second copy.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    /**
     * PermissionsDispatcher calls this through
     * MineMainFragmentPermissions.requestStoragePermissions once both storage and camera are
     * granted; onRequestPermissionsResult also calls it directly when both results are granted.
     */
    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    public void sendUserName() {
        // new Handler() binds to the calling thread's looper, so the callers here, all on the UI
        // thread, schedule the runnable there about 500 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    // Only JSONException is caught, so the current user must be non-null when the
                    // runnable fires.
                    jsonObject.put("username", UserDataManager.getInstance().getCurrentUser().getName());
                } catch (JSONException e) {
                }
            }
        }, 500);
    }

    private void openMall() {
        startActivity(new Intent(getActivity(), MallShopMainActivity.class));
    }

    private void openVipMall() {
        Intent i = new Intent(getActivity(), MallBrowserActivity.class);
        i.putExtra("intent_param_url", "https://h5.shop.example/h5/mall/vip.html");
        startActivity(i);
    }

    private void openFreeGoods() {
        startActivity(new Intent(getActivity(), FreeGoodsActivity.class));
        // The statistics event is logged after the activity is started, once per tap.
        StatisticsUtil.onEvent("个人中心点击“免费夺宝”");
    }

    private void openFeedback() {
        Intent intent = new Intent(getActivity(), TiQiaCloudSuggestActivity.class);
        startActivity(intent);
    }

    private void openCoupons() {
        // The intent is built from the application context with NEW_TASK but is still started
        // through this fragment's startActivity.
        Intent intent = new Intent(IControlApplication.getAppContext(), MallBrowserActivity.class);
        intent.putExtra("intent_param_url", "https://h5.shop.example/h5/coupon/index.html?showTab=2");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void openHealthMain() {
        startActivity(new Intent(getActivity(), HealthMainActivity.class));
    }

    /**
     * Builds a borderless dialog from the tips layout. Its button opens the health screen and then
     * dismisses the dialog.
     */
    private void showSpo2Tips() {
        Dialog dialog = new Dialog(getContext(), R.style.Dialog_No_Bg);
        dialog.setContentView(R.layout.dialog_spo2_first_tips);
        TextView tipsView = (TextView) dialog.findViewById(R.id.spo2tips1View);
        Button iknowBtn = (Button) dialog.findViewById(R.id.iknowBtn);
        // Html.fromHtml turns the font color tags into colored spans, so the highlighted phrases
        // appear in red inside the TextView.
        tipsView.setText(Html.fromHtml("1.现在出现了<font color='#e43a3d'>无发热感染新型冠状病毒的病例</font>，初期很难觉察感染，症状之一是<font color='#e43a3d'>血氧饱和度不断下降</font>，从而导致呼吸困难。我们开发了一个软件功能，让手机可以测试血氧，手机摄像头测血氧并不替代医学检测，如果您没有血氧仪或其他检测手段，我们建议您<font color='#e43a3d'>每天10:00和15:00</font>用手机测量两次血氧。抗新冠人人有责。"));
        iknowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), HealthMainActivity.class));
                dialog.dismiss();
            }
        });
        dialog.show();
        // The flag is stored right after show(), not on the button press, so closing the dialog
        // any other way still counts as shown.
        UserDataManager.getInstance().setSpo2MeasureTipsDialogShown(true);
    }

    private void openWebPage() {
        UrlNavigator.openMoneyTaskPage();
    }

    private void openMyOrders() {
        FreeOrder freeOrder = UserDataManager.getInstance().getFreeOrderInfo();
        // The statistic is logged only for users with free-order support, and the orders screen
        // opens in both cases.
        if (freeOrder != null && freeOrder.isFreeSupport()) {
            StatisticsUtil.onEventZeroFreeOrderMyOrderFrom("个人中心：我的订单");
        }
        startActivity(new Intent(getActivity(), MyOrdersActivity.class));
    }

    private void openHelp() {
        startActivity(new Intent(getActivity(), HelpActivity.class));
    }

    private void openAdPage(int code) {
        // Looks up the stored Advertisement for the given message code, then sends both its link
        // and the whole object serialized by fastjson to AdActivity.
        Advertisement ad = UserDataManager.getInstance().getIxtetroMessage(code);
        Intent intent = new Intent(getActivity(), AdActivity.class);
        intent.putExtra("intent_param_url", ad.getAd_link());
        intent.putExtra("intent_param_ad_data", JSON.toJSONString(ad));
        startActivity(intent);
    }

    private void syncTaskState() {
        // Asynchronous query; TaskManager is updated only on result code 0, so a failed query
        // keeps the earlier has-task state.
        new AccountClient(IControlApplication.getAppContext()).queryTaskState(new IAccountClient.TaskStateCallback() {
            @Override
            public void onTaskState(int code, boolean hasTask) {
                if (code == 0) {
                    TaskManager.getInstance().setHasTask(hasTask);
                }
            }
        });
    }

    /**
     * Arguments are set to an empty Bundle, so the fragment takes no parameters.
     */
    public static MineMainFragment newInstance() {
        MineMainFragment fragment = new MineMainFragment();
        Bundle args = new Bundle();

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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        // Must run before anything below touches the bound fields, and it also wires the @OnClick
        // handler onViewClicked.
        ButterKnife.bind(this, view);

        // Bound to the main looper so evaluateJavascript runs on the UI thread, which WebView
        // calls require.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Messages that arrive while hidden are dropped rather than requeued, so the
                // script runs only if the message comes while visible.
                if (hidden) {
                    return;
                }
                switch (msg.what) {
                    case LOAD_ORDERS_MSG:
                        // The script is read from assets each time the message arrives, and the
                        // result string given to the callback is ignored.
                        String data = DensityUtil.readAssetFile(IControlApplication.getAppContext(), "h5/js/get_orders.js");
                        mTaobaowebView.evaluateJavascript(data, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                            }
                        });
                        break;
                }
            }
        };

        language = Language.getCurrent();

        // getActivity() is attached during onCreateView; a missing extra yields false.
        fromGuide = getActivity().getIntent().getBooleanExtra("intent_params_from_guid", false);
        adAdapter = new MinemainAdAdapter(new ArrayList<>());
        // Vertical linear layout manager for the ad list, which refreshView fills from
        // UserDataManager.
        layoutManager = new LinearLayoutManager(getActivity());

        recyclerAd.setAdapter(adAdapter);
        recyclerAd.setLayoutManager(layoutManager);

        //禁止recyclerView模拟原生View使用滑动的能力。fling动画和滚动的触摸事件
        ViewCompat.setNestedScrollingEnabled(recyclerAd, false);

        menuAdapter = new PersonalMenuAdapter(this);
        recyclerMenus.setAdapter(menuAdapter);
        // Four items per row.
        recyclerMenus.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        ViewCompat.setNestedScrollingEnabled(recyclerMenus, false);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Refreshes only when not hidden; showing a hidden fragment does not call onResume, so
     * onHiddenChanged covers that case.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!hidden) {
            refreshView();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Stored before refreshing so the handler and onResume see the current state.
        this.hidden = hidden;
        if (!hidden) {
            refreshView();
        }
    }

    /**
     * Runs on every resume or un-hide. It sets the language-specific sections, then the logged-in
     * or logged-out header, re-sets the click listeners (setOnClickListener replaces the previous
     * one, so they do not stack) and ends with refreshWallet.
     */
    private void refreshView() {

        if (Language.getCurrent() == Language.SIMPLIFIED_CHINESE) {
            rlayoutIrHelp.setVisibility(View.VISIBLE);
            rlayoutBackup.setVisibility(View.VISIBLE);
            rlayoutMall.setVisibility(View.VISIBLE);
            rlayoutInvest.setVisibility(View.GONE);
            rlayoutAbout.setVisibility(View.VISIBLE);

            layout_money_info.setVisibility(View.GONE);

            // A null or empty ad list hides the ad block instead of showing an empty list.
            List<AdEntity> ads = UserDataManager.getInstance().getAdEntities();
            if (ads != null && ads.size() > 0) {
                adAdapter.setData(ads);
                llayoutAd.setVisibility(View.VISIBLE);
            } else {
                llayoutAd.setVisibility(View.GONE);
            }


        } else {
            // In any other language the money info, mall, about, ads, news and sand blocks are
            // hidden, and the invest row is shown in place of the mall.
            layout_money_info.setVisibility(View.GONE);

            rlayoutMall.setVisibility(View.GONE);
            rlayoutInvest.setVisibility(View.VISIBLE);

            rlayoutAbout.setVisibility(View.GONE);
            llayoutAd.setVisibility(View.GONE);
            layoutNews.setVisibility(View.GONE);
            llayoutSand.setVisibility(View.GONE);
        }

        // Re-evaluated on each refresh, so the badge follows the data store's count.
        imgview_tag_irhelp.setVisibility(IrHelpDataStore.INSTANCE.getCount() > 0 ? View.VISIBLE : View.GONE);

        // Logged in here means app ready and a non-null user; unlike onMenuItemClick, the token is
        // not checked.
        if (UserDataManager.getInstance().isAppReady() && UserDataManager.getInstance().getCurrentUser() != null) {

            if (UserDataManager.getInstance().getCurrentUser().getPortrait() != null) {
                // A user without a portrait gets the default drawable directly, and a loading
                // portrait shows the same drawable as placeholder.
                ImageLoader.with(this).load(UserDataManager.getInstance().getCurrentUser().getPortrait()).placeholder(R.drawable.weighing_icon_portrait_31).into(mImgviewUserIcon);
            } else {
                mImgviewUserIcon.setImageResource(R.drawable.weighing_icon_portrait_31);
            }

            mLayoutNotLogin.setVisibility(View.GONE);
            layoutLogon.setVisibility(View.VISIBLE);
            mTextName.setText(UserDataManager.getInstance().getCurrentUser().getName());

            // Fake bold draws the text bolder without needing a bold typeface.
            mTextName.getPaint().setFakeBoldText(true);
            mTextViewLogin.getPaint().setFakeBoldText(true);

            // The header opens user info while logged in; the else branch swaps the same view's
            // listener to open the login screen.
            mLayoutUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsUtil.onEventPage("个人中心Android", "点击:个人信息");
                    Intent intent = new Intent().setClass(getActivity(), UserInfoActivity.class);
                    startActivity(intent);
                }
            });

        } else {
            mImgviewUserIcon.setImageResource(R.drawable.weighing_icon_portrait_31_2);
            mLayoutNotLogin.setVisibility(View.VISIBLE);
            layoutLogon.setVisibility(View.GONE);
            mLayoutUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsUtil.onEventPage("个人中心Android", "点击：登陆/注册");
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), TiQiaLoginActivity.class);
                    startActivity(intent);
                }
            });
        }


        imgSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatisticsUtil.onEventPage("个人中心Android", "点击：设置");
                Intent intent = new Intent();
                intent.setClass(getActivity(), MoreActivity.class);
                startActivity(intent);
            }
        });

        // The extra tells the scan screen it was opened with the device flag set to true.
        imgScan.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent i = new Intent(getActivity(), IxtetroQrCodeScanActivity.class);
                i.putExtra("intent_param_boolean_from_device", true);
                startActivity(i);
            }
        });

        rlayoutPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The page is chosen by the language at click time, not at refresh time.
                if (Language.getCurrent() == Language.SIMPLIFIED_CHINESE) {
                    UrlNavigator.openCoolPlayUrl("https://h5.shop.example/h5/app/icontrol/privacy/privacy_policy.html");
                } else {
                    UrlNavigator.openCoolPlayUrl("https://h5.shop.example/h5/app/icontrol/privacy/privacy_policy_en.html");
                }
            }
        });

        rlayoutUserAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Language.getCurrent() == Language.SIMPLIFIED_CHINESE) {
                    UrlNavigator.openCoolPlayUrl("https://h5.shop.example/h5/app/icontrol/privacy/user_agreement.html");
                } else {
                    UrlNavigator.openCoolPlayUrl("https://h5.shop.example/h5/app/icontrol/privacy/user_agreenment_en.html");
                }
            }
        });

        // Runs last so that the wallet request starts only after the login-dependent views are
        // set.
        refreshWallet();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions.length > 0 && grantResults.length > 0 && permissions.length == grantResults.length) {
            if (grantResults.length == 2) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        sendUserName();
                    } else {
                        Toast.makeText(getActivity(), getText(R.string.permission_camera_never_askagain), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), getText(R.string.permission_extenal_storage_never_askagain), Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Forwards every result to the generated helper, which dispatches by request code to
        // sendUserName, showSettingsDialog or onPermissionNeverAskAgain.
        MineMainFragmentPermissions.onPermissionsResult(this, requestCode, grantResults);

    }

    /**
     * Called by PermissionsDispatcher when the user has chosen not to be asked again for storage
     * or camera.
     */
    @OnNeverAskAgain({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    void onPermissionNeverAskAgain() {
        Toast.makeText(getActivity(), R.string.permission_feedback_never_askagain, Toast.LENGTH_SHORT).show();

    }

    /**
     * Called by PermissionsDispatcher on denial and directly by requestFeedbackPermission. OK
     * opens this app's system settings page; the NEW_TASK flag starts it as a separate task.
     */
    @OnPermissionDenied({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    void showSettingsDialog() {

        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(getContext());
        builder.setTitle(R.string.public_dialog_tittle_notice);
        builder.setMessage(R.string.uer_feedback_permission);
        builder.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + IControlApplication.getPackageNameCached()));
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        builder.create().show();

    }

    /**
     * Only in simplified Chinese does this involve permissions. PermissionChecker returns
     * DENIED_APP_OP when an app-op blocks access, and that case goes to the settings dialog. A
     * plain denial still goes to the runtime request. Other languages open feedback at once.
     */
    private void requestFeedbackPermission() {
        if (Language.getCurrent() == Language.SIMPLIFIED_CHINESE) {
            if (PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PermissionChecker.PERMISSION_DENIED_APP_OP
                    && PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PermissionChecker.PERMISSION_DENIED_APP_OP) {
                MineMainFragmentPermissions.requestStoragePermissions(this);
            } else {
                showSettingsDialog();
            }
        } else {
            Intent intent = new Intent(getActivity(), TiQiaCloudSuggestActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Empty override; this fragment does nothing on refresh.
     */
    @Override
    public void onRefresh() {
    }

    /**
     * Logged in: it requests account info for the user id and updates the views from the callback.
     * Logged out: the three values are reset to "0" with no request. The callback changes nothing
     * unless the code is 0 and the account is non-null.
     */
    private void refreshWallet() {
        if (UserDataManager.getInstance().isAppReady() && UserDataManager.getInstance().getCurrentUser() != null) {
            new OrderClient(getActivity()).getAccountInfo(UserDataManager.getInstance().getCurrentUser().getId(), (code, account) -> {
                if (code == 0) {
                    if (null != account) {
                        // Skips all updates, including isShop and the popup, while textU is null.
                        if (textU != null) {
                            String amount = "" + MoneyFormatter.format(account.getUmoney());
                            SpannableString spannableString = new SpannableString(amount);
                            // Everything from the decimal point onward is drawn at 12dp. Example:
                            // if the formatted text were "12.50", the index is 2 and the span
                            // covers ".50" (indices 2 to 5).
                            int index = amount.indexOf(".");
                            if (index != -1) {
                                AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(DensityUtil.dp2px(12.0f, IControlApplication.getAppContext()));
                                spannableString.setSpan(absoluteSizeSpan, index, amount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }

                            textU.setText(spannableString);

                            String amountrp = "" + MoneyFormatter.format(account.getUmoney_rp());
                            SpannableString spannableStringrp = new SpannableString(amountrp);
                            int indexrp = amountrp.indexOf(".");
                            if (indexrp != -1) {
                                AbsoluteSizeSpan absoluteSizeSpanrp = new AbsoluteSizeSpan(DensityUtil.dp2px(12.0f, IControlApplication.getAppContext()));
                                spannableStringrp.setSpan(absoluteSizeSpanrp, indexrp, spannableStringrp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }

                            textRed.setText(spannableStringrp);
                            textSand.setText("" + account.getSand());

                            if (account.getSand() == 0) {
                                goldValueTxtView.setVisibility(View.GONE);
                            } else {
                                goldValueTxtView.setVisibility(View.GONE);
                            }

                            // Kept both locally for openAgentShops and in UserDataManager for
                            // other readers.
                            isShop = account.isShop();
                            UserDataManager.getInstance().setShopFlag(isShop);

                            // The task keeps the fragment and the account for one second;
                            // showNewUserPopup checks isResumed again before showing anything.
                            handler.postDelayed(new NewUserPopupTask(this, account), 1000);
                        }

                    }

                }
            });
        } else {
            // Logged-out reset; no network request is made, so no popup is scheduled.
            textU.setText("0");
            textRed.setText("0");
            textSand.setText("0");
            isShop = false;
        }
    }

    /**
     * Does nothing unless the fragment is resumed and the language is simplified Chinese;
     * show=false never dismisses an existing popup. A popup that is already open is not shown
     * again.
     */
    private void showNewUserPopup(boolean show) {
        if (!isResumed()) {
            return;
        }
        if (Language.getCurrent() == Language.SIMPLIFIED_CHINESE) {
            if (show) {
                if (newUserPopup == null) {
                    newUserPopup = new PopupWindow();
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.popup_ttqian_new_user, null);
                    TextView goBtn = (TextView) view.findViewById(R.id.goBtn);
                    TextView closeBtn = (TextView) view.findViewById(R.id.closeBtn);
                    goBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Launches the other app by package name if it is installed, and
                            // otherwise opens its store listing. Exceptions from that launch, such
                            // as no store app to handle the URI, are only printed.
                            if (AppInstallUtil.isInstalled(getContext(), "com.ixtetro.ttqian")) {
                                AppInstallUtil.launchApp(getContext(), "com.ixtetro.ttqian");
                            } else {
                                try {
                                    Uri uri = Uri.parse("market://details?id=com.ixtetro.ttqian");
                                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(it);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                    closeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            newUserPopup.dismiss();
                        }
                    });

                    newUserPopup.setContentView(view);
                    newUserPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                    newUserPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Outside touches do not dismiss it. Being focusable, it receives key input
                    // such as back, with the empty drawable set as its background.
                    newUserPopup.setOutsideTouchable(false);
                    newUserPopup.setFocusable(true);
                    newUserPopup.setBackgroundDrawable(new BitmapDrawable());

                }

                if (!newUserPopup.isShowing()) {
                    // Shown below llayoutU, shifted 10dp right and 30 raw pixels up, with center
                    // gravity.
                    newUserPopup.showAsDropDown(llayoutU, DensityUtil.dp2px(10.0f, IControlApplication.getAppContext()), -30, Gravity.CENTER);
                }
            }
        }
    }

    /**
     * Clears the shop hot-tip flag first. Shop accounts get the seller page, and others get the
     * nearby-shop page. The statistics event is recorded only the first time, tracked by
     * isEventShown and setEventShown.
     */
    private void openAgentShops() {

        UserDataManager.getInstance().setShopHotTipsShown(false);
        if (isShop) {
            UrlNavigator.openMallUrl("https://h5.shop.example/h5/goods_agent/shop_detail_for_saler.html");

        } else {
            if (!UserDataManager.getInstance().isEventShown(StatisticsUtil.AGENT_SHOP_EVENT)) {
                StatisticsUtil.onEventDetail("店铺加盟", "我的页面", "点击附近加盟店", "N/A");
                UserDataManager.getInstance().setEventShown(StatisticsUtil.AGENT_SHOP_EVENT);
            }
            UrlNavigator.openMallUrl("https://h5.shop.example/h5/goods_agent/around_shop.html");
        }


    }

    /**
     * Maps the fixed rows onto menu positions so they share onMenuItemClick's login gating. Record
     * information, about and feedback are handled directly instead.
     */
    @OnClick({R.id.rlayout_ir_help, R.id.rlayout_feedback, R.id.rlayout_mall, R.id.rlayout_invest,
            R.id.rlayout_about, R.id.rlayout_record_information, R.id.rlayout_user_guide, R.id.llayout_order, R.id.rlayout_backup})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rlayout_ir_help:
                onMenuItemClick(3);
                break;
            case R.id.rlayout_backup:
                onMenuItemClick(5);
                break;
            case R.id.rlayout_mall:
                onMenuItemClick(13);
                break;
            case R.id.rlayout_record_information:
                if (Language.getCurrent() == Language.SIMPLIFIED_CHINESE) {
                    UrlNavigator.openCoolPlayUrl("https://h5.shop.example/h5/app/icontrol/privacy/android_app_icp_remote_hd.html");
                } else {
                    UrlNavigator.openCoolPlayUrl("https://h5.shop.example/h5/app/icontrol/privacy/android_app_icp_remote_hd_en.html");
                }
                break;
            case R.id.rlayout_invest:
                onMenuItemClick(18);
                break;
            case R.id.rlayout_about:
                if (Language.getCurrent() == Language.SIMPLIFIED_CHINESE) {
                    UrlNavigator.openCoolPlayUrl("https://h5.shop.example/h5/mall/about_us_cn.html");
                } else {
                    UrlNavigator.openCoolPlayUrl("https://h5.shop.example/h5/mall/about_us.html");
                }
                break;
            case R.id.rlayout_feedback:
                openFeedback();
                break;
            case R.id.rlayout_user_guide:
                onMenuItemClick(6);
                break;
            case R.id.llayout_order:
                // Logs the points-area statistic, then routes as menu position 4, where free-order
                // support decides whether login is needed.
                StatisticsUtil.onEventDetail("个人中心Android", "积分区", "点击", "我的订单");
                onMenuItemClick(4);
            default:
                break;
        }
    }

    /**
     * Positions needing login open the login screen unless the app is ready and the user and token
     * are non-null. Example: type 5 with a null token opens TiQiaLoginActivity, and with a token
     * it opens the scene sync screen.
     */
    @Override
    public void onMenuItemClick(int type) {
        if (requiresLogin(type)) {
            if (UserDataManager.getInstance().isAppReady() && UserDataManager.getInstance().getCurrentUser() != null && UserDataManager.getInstance().getCurrentUser().getToken() != null) {
                handleLoggedInClick(type);
            } else {

                Intent i = new Intent(getActivity(), TiQiaLoginActivity.class);
                startActivity(i);
            }
        } else {
            handleLoggedOutClick(type);
        }
    }

    /**
     * Empty; this fragment takes no action when the menu item count changes.
     */
    @Override
    public void onItemsChanged(int cnt) {
    }

    /**
     * Static class so the runnable holds the fragment through an explicit field; it keeps the
     * fragment and account reachable until the handler runs it.
     */
    private static class NewUserPopupTask implements Runnable {
        final MineMainFragment fragment;
        final MallAccount account;

        NewUserPopupTask(MineMainFragment fragment, MallAccount account) {
            this.fragment = fragment;
            this.account = account;
        }

        @Override
        public void run() {
            // Asks for the popup only when the account reports a new user; otherwise
            // showNewUserPopup(false) changes nothing.
            fragment.showNewUserPopup(account.isTtqNewUser());
        }
    }
}
