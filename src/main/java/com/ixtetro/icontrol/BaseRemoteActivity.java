/*
 * Runs the app's main screen: a bottom bar of three tabs whose fragments share the frame_remote
 * container, and only one of them is visible at a time. Every show*Tab method first calls
 * resetTabStyles, which greys every tab and hides every fragment, then highlights one tab and adds
 * or shows its fragment. The chosen tab index is stored in VariableManager, in the saved instance
 * state and in the intent extra EXTRA_TAB_INDEX, and onCreate and onNewIntent read it back in that
 * order of preference. A main-looper handler, a broadcast receiver for device-light and screen-on
 * actions, and EventBus events drive the dialogs: force login, device state, free goods winner and
 * red envelope. Pressing back twice within two seconds posts a coupon notification from a
 * background task and then exits.
 */
package com.ixtetro.icontrol;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import clientapi.OrderCallbacks;
import app.callback.ResultCallbacks;
import app.callback.TaskCallback;

import com.alibaba.fastjson.JSON;
import com.elnotra.SingleClickListener;
import com.elnotra.Shareipl.ShareHelper;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.db.DbManager;
import com.elnotra.dev.BluetoothUtil;
import com.elnotra.dev.ControlModeManager;
import com.elnotra.dev.DeviceManager;
import com.elnotra.dev.DeviceMode;
import com.elnotra.dev.DeviceType;
import com.elnotra.dev.DeviceUtils;
import com.elnotra.entity.CommonDialog;
import com.elnotra.entity.UserType;
import com.elnotra.ott.StbManagerService;
import com.elnotra.rfdevice.RfDevice;
import com.elnotra.rfdevice.RfDeviceManager;
import com.elnotra.task.GoldTaskManager;
import com.elnotra.task.RemoteTaskManager;
import com.elnotra.tuzi.entity.TuziVideosCacherManager;
import com.elnotra.tuzi.entity.VideoSource;
import com.elnotra.util.AppExecutors;
import com.elnotra.util.AppLauncher;
import com.elnotra.util.AudioPlayer;
import com.elnotra.util.DialogUtils;
import com.elnotra.util.HomeKeyService;
import com.elnotra.util.ImageLoader;
import com.elnotra.util.PendingIntentFlags;
import com.elnotra.util.PinyinUtil;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.ScreenUtil;
import com.elnotra.util.StatisticsUtil;
import com.elnotra.util.ToastUtil;
import com.elnotra.util.UserEventRecorder;
import com.elnotra.util.VariableManager;
import com.elnotra.view.ExternalDeviceDialog;
import com.elnotra.view.RedEnvelopeKeywordDialog;
import com.elnotra.view.fragment.WifiPlugFragment;
import com.elnotra.voice.util.VoiceHelper;
import com.elnotra.widget.AppWidgetForTvService;
import com.elnotra.widget.MyAppWidgetService;
import com.elnotra.widget.NotificationRemoteService;
import com.elnotra.widget.SocketService;
import com.elnotra.widget.statusbar.StatusBarHelper;
import com.elnotra.widget.statusbar.StatusBarUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixtetro.bluetooth.entity.BleDevice;
import com.ixtetro.bluetooth.utils.BleDeviceUtils;
import com.ixtetro.client.bean.Advertisement;
import com.ixtetro.client.impl.AccountClient;
import com.ixtetro.client.impl.LoginClient;
import com.ixtetro.client.impl.OrderClient;
import com.ixtetro.freegoods.data.DuobaoCache;
import com.ixtetro.freegoods.data.FreeGoodsDataManager;
import com.ixtetro.mall.entity.DuobaoItem;
import com.ixtetro.freegoods.view.CelebrateLuckyDialog;
import com.ixtetro.icontrol.baseremote.NoIrBackNotificationReceiver;
import com.ixtetro.icontrol.entity.TabConfig;
import com.ixtetro.icontrol.leftmenu.LeftMenuLayout;
import com.ixtetro.icontrol.nonedevice.NoneDevicesFragment;
import com.ixtetro.icontrol.remote.RemoteManagerFragment;
import com.ixtetro.icontrol.smart.SmartSceneTask;
import com.ixtetro.icontrol.smart.IxtetroSmartFragment;
import com.ixtetro.icontrol.util.Logger;
import com.ixtetro.main.FreeMainFragment;
import com.ixtetro.main.MineMainFragment;
import com.ixtetro.mall.MallInterface;
import com.ixtetro.mall.entity.OrderInfo;
import com.ixtetro.mall.entity.ShippingInfo;
import com.ixtetro.mall.model.UserBoughtInfo;
import com.ixtetro.mall.view.MallBrowserActivity;
import com.ixtetro.perfect.data.IrHelpDataStore;
import com.ixtetro.remote.data.RemoteDataManager;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.Scene;
import com.ixtetro.remote.entity.ThirdPartyUser;
import com.ixtetro.remote.entity.UserInfo;
import com.ixtetro.smartscene.data.SmartSceneDataManager;
import com.ixtetro.smartscene.shortcut.StartSmartSceneIntentService;
import com.ixtetro.task.entity.ReceiptAddress;
import com.ixtetro.tv.entity.ChannelConfig;
import com.ixtetro.tv.entity.City;
import com.ixtetro.wifi.plug.impl.WifiPlugManager;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import interact.OnInteractBaseRemoteActListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主控界面
 */
public class BaseRemoteActivity extends IControlBaseActivity implements OnInteractBaseRemoteActListener, MallInterface.MallBaseView {

    /**
     * Tag passed to every Logger call in this activity.
     */
    private static final String TAG = "RemoteActivity";

    public static final String EXTRA_TAB_MALL_WEB = "intent_param_tab_mall_web";

    /**
     * Key of an int extra; onNewIntent copies it into the current intent and writes -1 when the
     * new intent does not carry it.
     */
    public static final String EXTRA_TAB_U_WEB = "intent_param_tab_u_web";

    public static final String EXTRA_COUPON_TAB_WEB = "intent_param_coupon_tab_web";

    public static final int REQUEST_CODE_BROWSER = 9080;

    public static final int REQUEST_CODE_BROWSER_RESULT = 9081;

    public static final int REQUEST_CODE_SETTINGS = 10001;

    public static final String EXTRA_FROM_TV_SHOW = "intent_para_from_tv_show";

    public static final int REQUEST_CODE_GUIDE = 2013;

    /**
     * Handled by the handler: it shows the new-user guide only while the activity is not stopped.
     * loadInitialData sends it with a one-second delay.
     */
    public static final int MSG_SHOW_GUIDE = 1111105;
    public static final int MSG_HIDE_GUIDE = 1111106;

    public static final int MSG_CHECK_LOGIN_A = 1111107;
    public static final int MSG_CHECK_LOGIN_B = 1111108;
    public static final int MSG_REFRESH_TABS = 1111112;
    public static final int MSG_REFRESH_DEVICES = 1111113;
    public static final int MSG_SHOW_MINE_TAB = 1111124;
    public static final int MSG_SHOW_SMART_TAB = 1111114;

    public static final int LIGHT_RED_ACTION_CODE = 11112011;
    public static final int LIGHT_GREEN_ACTION_CODE = 11112012;
    public static final int SCREEN_ON_ACTION_CODE = 11112013;
    public static final int REQUEST_RECEIPT_INFO = 11112014;
    public static final int REQUEST_LOGIN = 11112015;
    /**
     * Handled by the handler: while the activity is stopped it re-sends itself every second,
     * otherwise it shows the pop-up ads over frame_remote. onCreate first sends it two seconds
     * after creation.
     */
    public static final int MSG_SHOW_WIFI_PLUG = 11113015;

    public static final int REQUEST_CODE_BASE = 210000;
    public static final int NOTIFICATION_ID_BASE = 1111120;

    public static final long BACK_PRESS_INTERVAL_MS = 5000L;

    // 两次返回键之间退出应用的时间间隔
    private static final long EXIT_CONFIRM_INTERVAL_MS = 2000L;

    public static final int TAB_NONE_STATE = 0;
    public static final int TAB_REMOTE_STATE = 1;
    public static final int TAB_MINE_STATE = 2;
    public static final int TAB_SMART_STATE = 3;

    /**
     * Key used both in launch intents and in the saved instance state. A missing value reads as
     * -1, and onCreate then falls back to VariableManager's main page tab index.
     */
    public static final String EXTRA_TAB_INDEX = "tab_index";

    /**
     * When an intent carries this as true, onCreate and onNewIntent call
     * VariableManager.setForceFound.
     */
    public static final String EXTRA_FORCE_FOUND = "force_found";

    /**
     * showCurrentTab handles only TAB_REMOTE, TAB_SMART, TAB_MINE and TAB_NONE_DEVICES. Any other
     * index, for example TAB_MALL_HELPER (1006), leaves the visible tab unchanged.
     */
    public static final int TAB_REMOTE = 1001;
    public static final int TAB_NONE_DEVICES = 1005;
    public static final int TAB_SMART = 1002;
    public static final int TAB_MINE = 1004;
    public static final int TAB_MALL_HELPER = 1006;

    public static final int TAB_HEART_RATE = 1007;
    public static final String EXTRA_FROM = "from";


    /**
     * Static, so it is shared by every instance. loadInitialData resets it from the cached source
     * value on each onResume.
     */
    public static VideoSource sCurrentVideoSource;

    /**
     * setTabIndex writes this and also persists it. onCreate and onNewIntent assign it directly,
     * so VariableManager only sees the new value once a show*Tab call runs.
     */
    private int currentTabIndex = TAB_REMOTE;
    /**
     * Starts as TAB_NONE_DEVICES and is set to -1 in onDestroy. onNewIntent stores it as the fun
     * page tab index.
     */
    private int lastTabIndex = TAB_NONE_DEVICES;
    /**
     * Created in initHandlerAndListeners, which onCreate calls after showCurrentTab. Every use of
     * the handler in onCreate comes after that call. onDestroy clears all of its pending messages
     * and runnables.
     */
    private Handler handler;
    /**
     * Starts at 0, so the first back press always shows the exit toast: the current time minus 0
     * is far above two seconds.
     */
    private long lastBackPressTime = 0;

    /**
     * Registered in onCreate through registerTabReceiver and unregistered in onDestroy.
     */
    private BroadcastReceiver tabReceiver;
    /**
     * Built on the first red-light broadcast and reused after that. A later broadcast only shows
     * it again if it is hidden.
     */
    CommonDialog lightDialog;

    /**
     * The support fragment manager. onCreate sets it before any tab is shown, and every tab
     * transaction goes through it.
     */
    FragmentManager fragmentManager;

    /**
     * ButterKnife.bind in onCreate fills these views. That call must run before showCurrentTab,
     * because every show*Tab call recolours the tab labels and icons.
     */
    @BindView(R.id.rlayout_remote)
    RelativeLayout mRlayoutRemote;
    @BindView(R.id.img_remote)
    ImageView imgRemote;
    @BindView(R.id.text_remote)
    TextView textRemote;

    @BindView(R.id.rlayout_smart)
    RelativeLayout mRlayoutSmart;
    @BindView(R.id.img_smart)
    ImageView imgSmart;
    @BindView(R.id.text_smart)
    TextView textSmart;

    @BindView(R.id.rlayout_mine)
    RelativeLayout rlayoutMine;

    @BindView(R.id.img_mine)
    ImageView imgMine;

    /**
     * showMineTab hides this red dot each time the Mine tab is shown.
     */
    @BindView(R.id.mineRedDot)
    TextView mineRedDot;

    @BindView(R.id.text_mine)
    TextView textMine;

    @BindView(R.id.bottom_menu)
    LinearLayout bottomMenu;

    @BindView(R.id.rlayout_remote_content)
    RelativeLayout rlayoutRemoteContent;

    /**
     * The single container to which all tab fragments, the Wi-Fi plug fragment and the pop-up ads
     * are added.
     */
    @BindView(R.id.frame_remote)
    FrameLayout frameRemote;


    /**
     * Created on the first winning order and reused for later ones. Each time it is shown it is
     * refilled with the current product.
     */
    CelebrateLuckyDialog freeGoodsDialog;
    /**
     * The most recent winning order found by loadWinningGoods. onActivityResult submits shipping
     * for it once the receipt address screen returns OK.
     */
    OrderInfo winningGoods;

    /**
     * Each tab fragment is created lazily on its first show and tagged with its class's simple
     * name, so onCreate can find it again after the activity is recreated.
     */
    RemoteManagerFragment remoteFragment;
    IxtetroSmartFragment smartFragment;
    NoneDevicesFragment noneDevicesFragment;
    MineMainFragment mineFragment;
    FreeMainFragment freeFragment;
    /**
     * Added without a tag when the plug notification opens the activity, so onCreate does not look
     * it up after recreation. resetTabStyles hides it like the tab fragments.
     */
    WifiPlugFragment wifiPlugFragment;

    /**
     * Created on the first showRedEnvelopeDialog call and kept for the life of the activity.
     */
    public RedEnvelopeKeywordDialog redEnvelopeDialog;//红包

    /**
     * Built once on the first force-login event. Later events only show it again when it is not
     * already showing.
     */
    Dialog forceLoginDialog;

    /**
     * Checks the cached lottery entries for wins. Nothing happens without a logged-in user. The
     * duobao numbers of all cached entries go to OrderClient in one request. Each winning order
     * becomes winningGoods and opens the celebrate dialog, and each losing entry is dropped from
     * the cache. Example: with entries A and B cached, where A won and B lost, the dialog shows A
     * and B is removed; A is removed as well when its dialog shows.
     */
    private void loadWinningGoods() {
        if (VariableManager.getInstance().getUserInfo() == null) {
            return;
        }
        List<DuobaoItem> winningGoodsList = DuobaoCache.getInstance().getDuobaoList();
        // A null or empty cache sends no request at all.
        if (winningGoodsList != null && winningGoodsList.size() > 0) {
            List<String> goodsList = new ArrayList<>();
            for (DuobaoItem duobaoItem : winningGoodsList) {
                goodsList.add(duobaoItem.getDuobao_no());
            }
            OrderClient orderProxy = new OrderClient(IControlApplication.getAppContext());
            long userId = VariableManager.getInstance().getUserInfo().getId();
            orderProxy.loadDuobaoOrders(userId, goodsList, new OrderCallbacks.OnOrdersLoadedListener() {
                        @Override
                        public void onOrdersLoaded(int resultid, List<OrderInfo> orderInfos) {
                            // Only a result code of 0 with a non-empty list is acted on. Any other
                            // result leaves the cache unchanged, so the same entries are checked
                            // again on the next onResume.
                            if (resultid == 0 && orderInfos != null && orderInfos.size() > 0) {
                                for (OrderInfo orderInfo : orderInfos) {
                                    if (orderInfo.isWin()) {
                                        winningGoods = orderInfo;
                                        showFreeGoodsDialog(orderInfo);
                                    } else {
                                        DuobaoCache.getInstance().removeDuobao(orderInfo.getDuobao_no());
                                    }
                                }
                            }
                        }
                    }
            );
        }

    }
    /**
     * Refreshes the cached "has bought" record from the server; the 1008 event calls it after a
     * successful Weixin login. The cached UserBoughtInfo is read before the request, and the
     * callback updates that same object and stores it back.
     */
    private void refreshBoughtInfo() {
        if (VariableManager.getInstance().getUserInfo() == null) {
            return;
        }
        final UserBoughtInfo boughtInfo = VariableManager.getInstance().getUserBoughtInfo();
            new OrderClient(this.getApplicationContext()).getBoughtInfo(VariableManager.getInstance().getUserInfo().getId(), new OrderCallbacks.OnBoughtInfoListener() {
                @Override
                public void onBoughtInfoLoaded(int resultCode, boolean bought, int from) {
                    // A failed request, or the lack of a cached record to update, drops the
                    // result.
                    if (resultCode != 0 || boughtInfo == null) {
                        return;
                    }
                    boughtInfo.setGetBoughtInfoTime((new Date()).getTime());
                    boughtInfo.setUserBought(bought);
                    // The server's from value is folded to a flag: 4 or 12 store 1, and every
                    // other value stores 0. Example: from = 12 stores 1, and from = 7 stores 0.
                    if (from != 4 && from != 12) {
                        boughtInfo.setFrom(0);
                    } else {
                        boughtInfo.setFrom(1);
                    }
                    VariableManager.getInstance().setUserBoughtInfo(boughtInfo);
                }
            });
    }

    /**
     * Loads the user's saved receipt address and then opens ReceiptInformationActivity for a
     * result under its loginRequestCode. getUserInfo() is dereferenced without a check, so a
     * logged-in user is assumed. The method is reached from the free goods dialog, which
     * loadWinningGoods only opens when a user is present.
     */
    private void openReceiptInformation() {
        new AccountClient(IControlApplication.getAppContext())
                .getReceiptAddress(VariableManager.getInstance().getUserInfo().getId(), new TaskCallback.OnAddressLoadedListener() {
                    @Override
                    public void onAddressLoaded(int i, ReceiptAddress receiptAddress) {
                        Intent intent = new Intent(BaseRemoteActivity.this, ReceiptInformationActivity.class);
                        // Without a saved address, the screen opens with no EXTRA_ADDRESS. The
                        // callback's result code is not checked.
                        if (receiptAddress != null) {
                            intent.putExtra(ReceiptInformationActivity.EXTRA_ADDRESS, JSON.toJSONString(receiptAddress));
                        }
                        startActivityForResult(intent, ReceiptInformationActivity.loginRequestCode);
                    }
                });
    }
    /**
     * Puts every tab back to its grey label and first icon and hides every fragment that exists,
     * each in its own transaction. The caller then highlights one tab and shows its fragment,
     * which keeps a single fragment visible. commitAllowingStateLoss lets these transactions run
     * after the state has been saved, for example when a broadcast or event arrives in the
     * background. After destruction the method does nothing.
     */
    private void resetTabStyles() {
        if (!isDestroyed()) {
            textRemote.setTextColor(ContextCompat.getColor(this, R.color.color_888888));
            textSmart.setTextColor(ContextCompat.getColor(this, R.color.color_888888));
            textMine.setTextColor(ContextCompat.getColor(this, R.color.color_888888));

            imgRemote.setImageResource(R.drawable.btn_tab_remote1);
            imgSmart.setImageResource(R.drawable.btn_tab_intelligent_1);
            imgMine.setImageResource(R.drawable.btn_tab_my_1);

            if (null != noneDevicesFragment) {
                fragmentManager.beginTransaction().hide(noneDevicesFragment).commitAllowingStateLoss();
            }
            if (null != remoteFragment) {
                fragmentManager.beginTransaction().hide(remoteFragment).commitAllowingStateLoss();
            }
            if (smartFragment != null) {
                fragmentManager.beginTransaction().hide(smartFragment).commitAllowingStateLoss();
            }
            if (null != mineFragment) {
                fragmentManager.beginTransaction().hide(mineFragment).commitAllowingStateLoss();
            }
            if (null != freeFragment) {
                fragmentManager.beginTransaction().hide(freeFragment).commitAllowingStateLoss();
            }
            if (null != wifiPlugFragment) {
                fragmentManager.beginTransaction().hide(wifiPlugFragment).commitAllowingStateLoss();
            }
        }
    }


    /**
     * Builds and registers the receiver for the red-light, green-light and screen-on actions.
     * onCreate calls it once, and onDestroy unregisters the receiver.
     */
    private void registerTabReceiver() {
        tabReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.d(TAG, "mBroadcastReceiver...onReceive...action = " + intent.getAction());

                switch (intent.getAction()) {
                    case "intent_action_red_light":
                        // The prompt appears only when automatic device selection is off. Pressing
                        // OK turns automatic selection on and asks DeviceManager to reselect a
                        // device. Cancel only closes the dialog.
                        if (!IControlApplication.isAutoSelectDev()) {
                            if (lightDialog == null) {
                                CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(context);
                                builder.setTitle(R.string.public_dialog_tittle_notice);
                                builder.setMessage(R.string.select_driver_failed);
                                builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        IControlApplication.saveAutoSelectDev(true);
                                        DeviceManager.getInstance().reselectDevice(LeftMenuLayout.class);
                                        dialog.dismiss();
                                    }
                                });
                                builder.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                                lightDialog = builder.create();
                                lightDialog.show();
                            } else {
                                if (!lightDialog.isShowing()) {
                                    lightDialog.show();
                                }
                            }
                        }
                        break;

                    case "intent_action_green_light":
                        // deviceManager is a field of the base activity. It is filled here if it
                        // is still null, before being used.
                        if (deviceManager == null) {
                            deviceManager = DeviceManager.getInstance();
                        }
                        // Switches the device to control mode and then reads the mode state back.
                        // Only a state of 1 is logged as success, and either way the code goes on.
                        deviceManager.setMode(DeviceMode.control, false);
                        if (deviceManager.getModeState(DeviceMode.control) == 1) {
                            Logger.i(TAG, "mBroadcastReceiver......##################....设置“遥控模式”成功，亮绿灯....");

                        } else {
                            Logger.e(TAG, "mBroadcastReceiver.....................设置模式失败!!!");
                        }

                        // The rotated remote activity starts only when the external device dialog
                        // has not been shown, the screen is in portrait, and the current device is
                        // one of the four listed types. Landscape or any other device type skips
                        // it.
                        if (!VariableManager.getInstance().isExternalDeviceDialogShown()) {
                            //1 - Portrait; 2 - Landscape.
                            int orientation = ScreenUtil.getOrientation();
                            if (orientation == 1) {
                                if (DeviceManager.getInstance().getDeviceType() == DeviceType.USB_IXTETRO
                                        || DeviceManager.getInstance().getDeviceType() == DeviceType.SMART_ZAZA
                                        || DeviceManager.getInstance().getDeviceType() == DeviceType.SUPER_ZAZA
                                        || DeviceManager.getInstance().getDeviceType() == DeviceType.POWER_ZAZA) {
                                    ExternalDeviceDialog.startRemoteActivityWithRotation(BaseRemoteActivity.this);
                                }
                            }
                        }
                        // The voice tip appears only when a voice-capable device is attached. It
                        // is given the current orientation.
                        if (DeviceManager.getInstance().getVoiceDevice() != null) {
                            VoiceHelper.showVoiceTip(BaseRemoteActivity.this, ScreenUtil.getOrientation());
                        }
                        break;
                    // When the screen turns on, a Bluetooth current device is reconnected. Any
                    // other current device is left alone.
                    case Intent.ACTION_SCREEN_ON:
                        if (DeviceManager.isBluetoothDevice(DeviceManager.getInstance().getCurrentDevice())) {
                            BluetoothUtil.getInstance(BaseRemoteActivity.this).reconnect();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("intent_action_red_light");
        filter.addAction("intent_action_green_light");
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // All three actions share the one receiver registered here.
        DeviceUtils.registerReceiver(this, tabReceiver, filter, true);
    }

    /**
     * Returns capture group 1 of the first match, or an empty string when nothing matches. Because
     * group(1) is read, the regex must contain at least one capturing group, or Matcher throws
     * IndexOutOfBoundsException on a match. Example: source "code=42" with regex "code=(\\d+)"
     * returns "42".
     */
    public String extractByRegex(String source, String regex) {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(source);
        while (matcher.find()) {
            return matcher.group(1);
        }
        return "";
    }

    /**
     * Submits the shipping request for a won entry and routes on the result. 10704 is treated the
     * same as NOT_LOGGED_IN and opens the login screen. 0 opens the order list. Any other code
     * shows a failure toast.
     */
    private void checkOrderStatus(String duobao) {
        FreeGoodsDataManager.getInstance().submitShippingInfo(duobao, new OrderCallbacks.OnShippingSubmitListener() {
            @Override
            public void onShippingSubmitted(int resultId, ShippingInfo shippingInfo) {
                if (resultId == 10704 || resultId == FreeGoodsDataManager.NOT_LOGGED_IN) {
                    Intent intent = new Intent(BaseRemoteActivity.this, TiQiaLoginActivity.class);
                    startActivity(intent);
                } else if (resultId == 0) {  //提交成功
                    startActivity(new Intent(BaseRemoteActivity.this, MyOrdersActivity.class));
                } else {  //提交失败
                    ToastUtil.show(IControlApplication.getAppContext(), IControlApplication.getAppContext().getString(R.string.TiQiaCloudSuggestActivity_suggest_result_failure));
                }
            }
        });
    }

    /**
     * Creates the main-looper handler and wires the three tab buttons to tabClickListener.
     * onCreate calls this after showCurrentTab, so the handler exists before loadInitialData and
     * the delayed posts use it.
     */
    @Override
    protected void initHandlerAndListeners() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Messages that arrive after destruction are dropped.
                if (!isDestroyed()) {
                    if (msg.what == MSG_SHOW_GUIDE) {
                        if (!isStopped()) {
                            DialogUtils.showNewUserGuide(BaseRemoteActivity.this);
                        }
                    } else if (msg.what == MSG_SHOW_WIFI_PLUG) {
                        // While the activity is stopped the message re-sends itself every second,
                        // so the ads appear about one second after the activity becomes visible
                        // again. Example: stopped for 3.5 s, the ads show on the fourth retry.
                        if (isStopped()) {
                            handler.sendEmptyMessageDelayed(MSG_SHOW_WIFI_PLUG, 1000);
                        } else {
                            showPopWindowAds((ViewGroup) findViewById(R.id.frame_remote));
                        }
                    }
                }
            }
        };

        mRlayoutRemote.setOnClickListener(tabClickListener);
        mRlayoutSmart.setOnClickListener(tabClickListener);
        rlayoutMine.setOnClickListener(tabClickListener);
    }

    /**
     * SingleClickListener is the base here, so only onSingleClick is overridden. Leaving the
     * remote tab for Smart or Mine first stops all running remote tasks.
     */
    SingleClickListener tabClickListener = new SingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()) {
                case R.id.rlayout_remote: {
                    Scene scene = RemoteManager.getInstance().getCurrentScene();
                    List<RfDevice> rfDeviceList = RfDeviceManager.getInstance().getDevices();
                    // The remote tab opens when the current scene has at least one remote or any
                    // RF device exists. Otherwise the none-devices placeholder is shown under the
                    // same remote button.
                    if ((scene != null && scene.getRemotes() != null && scene.getRemotes().size() > 0) || (rfDeviceList != null && rfDeviceList.size() > 0)) {
                        showRemoteTab();
                    } else {
                        showNoneDevicesTab();
                    }
                    break;
                }
                case R.id.rlayout_smart:
                    if (currentTabIndex == TAB_REMOTE) {
                        RemoteTaskManager.getInstance().stopAll();
                    }
                    showSmartTab();
                    break;
                case R.id.rlayout_mine:
                    if (currentTabIndex == TAB_REMOTE) {
                        RemoteTaskManager.getInstance().stopAll();
                    }
                    showMineTab();
                    break;

                default:
                    break;
            }
        }
    };


    @Override
    public void changeTab(int tabIndex) {

    }

    @Override
    public void onTabRemoteRequested() {
        // Fragments call this through OnInteractBaseRemoteActListener; showNoneDevicesTab
        // registers this activity as the listener of NoneDevicesFragment.
        showRemoteTab();
    }

    @Override
    public void onTabMineRequested() {
        showMineTab();
    }

    @Override
    public void onLoadStarted() {
    }

    @Override
    public void onLoadFinished() {
    }


    /**
     * Runs on every onResume. It sets up state for the visible screen: the cached video source,
     * closing a leftover guide activity, a one-time user guide, a device check when nothing is
     * connected, the remote choice for a TV-show launch, and reloading remote data when it has not
     * been loaded yet.
     */
    private void loadInitialData() {
        sCurrentVideoSource = VideoSource.getByValue(TuziVideosCacherManager.getCachedSourceValue());
        if (RemoteGuidActivity.currentActivity != null) {
            RemoteGuidActivity.currentActivity.finish();
        }
        previousActivityName = "RemoteActivity";
        logUsedTime();

        // markPreloaded means the guide is scheduled at most once, and only on builds that are not
        // official.
        if (!VariableManager.getInstance().isOfficialBuild() && !VariableManager.getInstance().isPreloaded()) {
            handler.sendMessageDelayed(handler.obtainMessage(MSG_SHOW_GUIDE), 1000);
            VariableManager.getInstance().markPreloaded();
        }

        if (!DeviceManager.getInstance().isConnected()) {
            Logger.e(TAG, "RemoteActivity..........onCreate.....@@@@.....设备为连接，发送检查设备请求INTENT_ACTION_CHECK_DEVICES_REQUEST");
            Scene defaultScene = RemoteManager.getInstance().getCurrentScene();
            Remote remote = RemoteManager.getInstance().getCurrentRemote(defaultScene);
            // A missing scene is passed as scene number 0, and a missing remote as id "0".
            DeviceManager.getInstance().checkDevices(defaultScene == null ? 0 : defaultScene.getNo(), remote == null ? "0" : remote.getId(), true);
        }

        // For a TV-show launch, the first loop picks the first remote whose channel configuration
        // has the located city. The second loop then picks the first remote of type 5 or 10. Both
        // write the same saved remote, so a match in the second loop replaces a city match. Any
        // exception, such as a missing city or scene, is printed, and the saved remote stays as
        // the loops left it.
        if (getIntent().getBooleanExtra(EXTRA_FROM_TV_SHOW, false)) {
            try {
                City city = DbManager.getInstance().getCity(VariableManager.getLocation(this));
                Logger.e(TAG, "获取城市定位信息为：" + city.getCity_id());

                List<Remote> remotes = RemoteManager.getInstance().getCurrentScene().getRemotes();
                if (remotes == null) {
                    remotes = new ArrayList<>();
                }

                for (Remote remote : remotes) {
                    ChannelConfig cc = DbManager.getInstance().getChannelConfig(remote.getId());
                    if (cc != null) {
                        if (cc.getCity_id() == city.getCity_id()) {
                            //切换到这个遥控器
                            IControlApplication.peekInstance().saveRoomRemoteId(IControlApplication.peekInstance()
                                    .getDisplayedSceneId(), remote.getId());
                            IControlApplication.peekInstance().saveDisplayedRemoteType(0);
                            VariableManager.restoreLocation(remote.getId());
                            break;
                        }
                    }
                }

                for (Remote remote : remotes) {
                    if (remote.getType() == 5 || remote.getType() == 10) {
                        IControlApplication.peekInstance().saveRoomRemoteId(IControlApplication.peekInstance()
                                .getDisplayedSceneId(), remote.getId());//切换到这个遥控器
                        IControlApplication.peekInstance().saveDisplayedRemoteType(0);
                        VariableManager.restoreLocation(remote.getId());
                        break;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // The intent's startTime extra holds back a reload right after launch. Example: a
        // startTime 1,000 ms old skips the reload, one 2,500 ms old reloads, and a missing extra
        // (-1) reloads.
        long startTime = (new Date()).getTime();
        long time = getIntent().getLongExtra("startTime", -1);
        // Also sets the application field that the Weixin login callback in showForceLoginDialog
        // uses later.
        application = (IControlApplication) getApplicationContext();

        if (!RemoteManager.getInstance().isDataLoaded()
                && (time == -1 || (startTime - time >= 2000))) {
            Logger.i(TAG, "RemoteActivity..........need load..neccessary data.");
            application.refreshRemoteData();
            application.loadRemoteStates();
            application.resetRoomRemotes();
        }
    }


    /**
     * EventBus delivers these on the main thread. onCreate registers this method and onDestroy
     * unregisters it, so events are handled for the whole life of the activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        // 70002 is sent from onResume, and 1008 is posted after a Weixin login succeeds. Unknown
        // ids are ignored.
        switch (event.getId()) {
            case 80001: {
                showRemoteTab();
                break;
            }
            case 70002: {
                showForceLoginDialog();
                break;
            }
            case 71004: {
                showFreeTab();
                break;
            }
            case 60002: {
                // event.getData() must box an Integer, or the cast throws ClassCastException.
                int type = (int) event.getData();
                // Type 2 shows the device state dialog after 60 s, and type 5 after 1 s. Types of
                // 10 or more show it after 1 s only when they are multiples of 10, for example 20.
                // Any other type, such as 3 or 15, shows nothing.
                if (type < 10) {
                    if (type == 2) {
                        // Only this 60-second post checks isDestroyed before it runs. onDestroy's
                        // removeCallbacksAndMessages also cancels it if it is still pending.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isDestroyed()) {
                                    DialogUtils.showDeviceStateDialog(BaseRemoteActivity.this);
                                }
                            }
                        }, 60000);
                    } else if (type == 5) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.showDeviceStateDialog(BaseRemoteActivity.this);
                            }
                        }, 1000);
                    }
                } else if (type % 10 == 0) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.showDeviceStateDialog(BaseRemoteActivity.this);
                        }
                    }, 1000);
                }
                break;
            }
            case 1008: {
                refreshBoughtInfo();
                break;
            }
            default:
                break;
        }

    }

    /**
     * Only the volume keys are offered to the remote fragment, and only when it is visible. A key
     * the fragment handles is consumed. Every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.d(TAG, "onKeyDown..#####....keyCode = " + keyCode);
        if (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP) {
            return super.onKeyDown(keyCode, event);
        }
        if (remoteFragment != null && remoteFragment.isVisible() && remoteFragment.dispatchVolumeKey(keyCode)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Handles a relaunch of this existing activity. setIntent makes later getIntent reads,
     * including loadInitialData in onResume, see the new extras.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        // Both extras are copied back with defaults, so a value from an earlier intent cannot
        // remain: -1 for EXTRA_TAB_U_WEB and 0 for the perfect code.
        getIntent().putExtra(EXTRA_TAB_U_WEB, intent.getIntExtra(EXTRA_TAB_U_WEB, -1));
        getIntent().putExtra("intent_params_key_perfect_code", intent.getIntExtra("intent_params_key_perfect_code", 0));
        //用户外置设备
        {
            // A value other than -1 reports the newly attached external device type to
            // ControlModeManager.
            int deviceType = intent.getIntExtra("ixtetro_external_device_new", -1);
            if (deviceType != -1) {
                ControlModeManager.getInstance().onExternalDeviceAttached(deviceType);
            }
        }

        {
            // Relaunching onto the tab already shown returns early, but only for the remote and
            // mine tabs. Example: with the Mine tab saved, an intent for TAB_MINE returns, while
            // an intent for TAB_SMART goes on to showSmartTab.
            currentTabIndex = intent.getIntExtra(EXTRA_TAB_INDEX, VariableManager.getInstance()
                    .getMainPageTabIndex());
            if (intent.getBooleanExtra(EXTRA_FORCE_FOUND, false)) {
                VariableManager.getInstance().setForceFound();
            }
            // Stores lastTabIndex before the early return, so it is recorded even when the tab
            // does not change.
            VariableManager.getInstance().setFunPageTabIndex(lastTabIndex);
            if ((currentTabIndex == VariableManager.getInstance().getMainPageTabIndex())) {
                if ((currentTabIndex == TAB_REMOTE ||
                        currentTabIndex == TAB_MINE)) {
                    return;
                }
            }
        }

        showCurrentTab();
    }

    /**
     * The only place that persists the tab choice. Every show*Tab method except showFreeTab calls
     * it first.
     */
    private void setTabIndex(int value) {
        currentTabIndex = value;
        VariableManager.getInstance().setMainPageTabIndex(currentTabIndex);
    }

    /**
     * The switch covers four indexes and has no default. Any other value leaves the current
     * fragment and tab styling as they are.
     */
    private void showCurrentTab() {
        switch (currentTabIndex) {
            case TAB_REMOTE://切换到遥控器tab
                showRemoteTab();
                break;
            case TAB_SMART://切换到智能界面
                showSmartTab();
                break;
            case TAB_MINE://切换到“我的”页
                showMineTab();
                break;
            case TAB_NONE_DEVICES://切换到无设备界面
                showNoneDevicesTab();
                break;
        }

    }

    @Override
    public void saveMentorQrCodeImage2(String url, int id) {
    }

    @Override
    public void saveImage(String imageUrl) {

    }


    @Override
    public void onAddressResult(ReceiptAddress address, int resultCode) {

    }


    /**
     * Only an OK result from the receipt address screen goes on. When a win is recorded, that
     * result submits shipping for it. data must be non-null in that case, because its extra is
     * parsed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == ReceiptInformationActivity.loginRequestCode) {
                final ReceiptAddress addressInfo = JSON.parseObject(data.getStringExtra(ReceiptInformationActivity.EXTRA_ADDRESS), ReceiptAddress.class);
                if (winningGoods != null) {
                    checkOrderStatus(winningGoods.getDuobao_no());
                }
            }
        }
    }

    /**
     * The first press, or any press two seconds or more after the last one, shows a toast and
     * starts a new window. A second press inside the window exits. Example: presses at 10,000 ms
     * and 11,500 ms are 1,500 apart and exit; a second press at 12,500 ms would only show the
     * toast again.
     */
    @Override
    public void onBackPressed() {
        Logger.e(TAG, "Back button was pressed..");
        long curTime = System.currentTimeMillis();
        if ((curTime - lastBackPressTime) >= EXIT_CONFIRM_INTERVAL_MS) {
            Toast.makeText(getApplicationContext(), R.string.notice_more_one_back_press_to_exit, Toast.LENGTH_SHORT).show();
            lastBackPressTime = curTime;
        } else {
            // Must run before the new-user event is removed on the next line, because
            // showCouponNotification only posts when that event is present.
            showCouponNotification();
            UserEventRecorder.INSTANCE.removeEvent(UserType.NEW_USER.getValue());
            IrHelpDataStore.INSTANCE.clear();
            logoutAndExit();
        }

    }

    /**
     * The order matters here. The layout is set and the views are bound before any tab is drawn,
     * and the fragment manager is set and restored fragments are recovered before showCurrentTab,
     * so a restored fragment is shown rather than added a second time.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.i(TAG, "RemoteActivity..........onCreate...." + toString());
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        RemoteTaskManager.getInstance().setFinished(false);
        VariableManager.getInstance().onMainPageCreated();
        setContentView(R.layout.layout_remote2);
        // The remote screen starts in the orientation chosen in the settings or by the external device.
        setRequestedOrientation(ScreenUtil.getOrientation());
        // Binds the @BindView fields; everything below that touches tab views relies on it.
        ButterKnife.bind(this);
        StatusBarHelper.setTranslucent(this, null);
        fragmentManager = getSupportFragmentManager();
        TabConfig.init();
        // After recreation the tab index comes from the saved state. On a fresh start it comes
        // from the intent. Either one can be -1, and the code below then falls back to
        // VariableManager.
        if (savedInstanceState != null) {
            remoteFragment = (RemoteManagerFragment) fragmentManager.findFragmentByTag(RemoteManagerFragment.class.getSimpleName());
            smartFragment = (IxtetroSmartFragment) fragmentManager.findFragmentByTag(IxtetroSmartFragment.class.getSimpleName());
            noneDevicesFragment = (NoneDevicesFragment) fragmentManager.findFragmentByTag(NoneDevicesFragment.class.getSimpleName());
            mineFragment = (MineMainFragment) fragmentManager.findFragmentByTag(MineMainFragment.class.getSimpleName());
            freeFragment = (FreeMainFragment) fragmentManager.findFragmentByTag(FreeMainFragment.class.getSimpleName());
            currentTabIndex = savedInstanceState.getInt(EXTRA_TAB_INDEX, -1);
        } else {
            currentTabIndex = getIntent().getIntExtra(EXTRA_TAB_INDEX, -1);
        }
        if (getIntent().getBooleanExtra(EXTRA_FORCE_FOUND, false)) {
            VariableManager.getInstance().setForceFound();
        }
        if (currentTabIndex == -1) {
            currentTabIndex = VariableManager.getInstance().getMainPageTabIndex();
        }
        if (lastTabIndex == -1) {
            lastTabIndex = VariableManager.getInstance().getFunPageTabIndex();
        }
        showCurrentTab();
        initHandlerAndListeners();
        // Notification 1001 is cancelled and the Wi-Fi plug fragment is added when the launch
        // intent asks for it. Otherwise an external device type in the intent, if present, is
        // reported.
        if (getIntent().getBooleanExtra("isShowingWifiPlug", false)) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1001);
            // the plug notification's tap: the Wi-Fi plugs over the tabs until a tab is tapped
            wifiPlugFragment = new WifiPlugFragment();
            fragmentManager.beginTransaction().add(R.id.frame_remote, wifiPlugFragment).commitAllowingStateLoss();
        } else {
            int deviceType = getIntent().getIntExtra("ixtetro_external_device_new", -1);
            if (deviceType != -1) {
                ControlModeManager.getInstance().onExternalDeviceAttached(deviceType);
            }
        }
        registerTabReceiver();
        // Auto-connect starts only when saved device addresses or bound BLE devices exist. Without
        // Bluetooth permission it asks once, and the stored flag stops it from asking again later.
        if (VariableManager.getInstance().isBluetoothAutoConnect()) {
            List<String> addresses = VariableManager.getInstance().getBluetoothDeviceAddresses();
            List<BleDevice> bleDevices = BleDeviceUtils.getBoundDevices();
            // && binds tighter than ||, so this reads as (saved addresses non-empty) or (bound
            // devices non-empty).
            if (addresses != null && addresses.size() > 0 || bleDevices != null && bleDevices.size() > 0) {
                if (AppLauncher.hasBluetoothPermission(this)) {
                    VariableManager.startBluetoothAutoConnect();
                } else {
                    if (!VariableManager.getInstance().isBluetoothPermissionRequested()) {
                        AppLauncher.requestBluetoothPermission(this);
                        VariableManager.getInstance().setBluetoothPermissionRequested(true);
                    }
                }
            }
        }
        // Removing first leaves exactly one pending MSG_SHOW_WIFI_PLUG, even if one was already
        // queued.
        handler.removeMessages(MSG_SHOW_WIFI_PLUG);
        handler.sendEmptyMessageDelayed(MSG_SHOW_WIFI_PLUG, 2000);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                VariableManager.getInstance().getUserInfo();
            }
        }, 1000);
        // On a result code of 0, a toast shows the gold just received and the new total.
        GoldTaskManager.getInstance().checkDailyGold(new TaskCallback.OnGoldReceivedListener() {
            @Override
            public void onGoldReceived(int resultCode, int gold, int totalGold) {
                if (resultCode == 0) {
                    ToastUtil.show(BaseRemoteActivity.this,
                            getString(R.string.get_gold_and_total_gold, Integer.valueOf(gold), Integer.valueOf(totalGold)), 1);
                }
            }
        });
        // A failure to start the service is ignored. onDestroy stops it again.
        try {
            startService(new Intent(this, HomeKeyService.class));
        } catch (Exception e) {
        }
        // Restores the server session for a stored user who has a uwx value but no token.
        checkUwxBinding();
    }

    /**
     * Reverses onCreate. It marks remote tasks as finished, stops event delivery, drops all
     * pending handler work, unregisters the receiver and stops the listed services.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        RemoteTaskManager.getInstance().setFinished(true);
        EventBus.getDefault().unregister(this);
        // A null token removes every pending message and runnable, including the delayed device
        // state dialogs and the guide and Wi-Fi plug messages.
        handler.removeCallbacksAndMessages(null);

        Logger.e(TAG, "ControllerActivity....onDestroy..");

        if (tabReceiver != null) {
            this.unregisterReceiver(tabReceiver);
        }

        lastTabIndex = -1;

        // Each stopService has its own try, so a failure to stop one service does not skip the
        // ones after it.
        try {
            this.stopService(new Intent(this, HomeKeyService.class));
        } catch (Throwable t) {
        }
        try {
            this.stopService(new Intent(this, SocketService.class));
        } catch (Throwable t) {
        }
        try {
            this.stopService(new Intent(this, StbManagerService.class));
        } catch (Throwable t) {
        }
        try {
            this.stopService(new Intent(this, StartSmartSceneIntentService.class));
        } catch (Throwable t) {
        }
        try {
            this.stopService(new Intent(this, NotificationRemoteService.class));
        } catch (Throwable t) {
        }
        try {
            this.stopService(new Intent(this, AppWidgetForTvService.class));
        } catch (Throwable t) {
        }
        try {
            this.stopService(new Intent(this, MyAppWidgetService.class));
        } catch (Throwable t) {
        }

        System.gc();
        System.runFinalization();
        System.gc();
        System.runFinalization();
        System.gc();
        System.runFinalization();

    }

    /**
     * The order callback can arrive off the UI thread, so the dialog work is posted with
     * runOnUiThread. Tapping the reward opens the receipt address screen.
     */
    private void showFreeGoodsDialog(final OrderInfo orderInfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null == freeGoodsDialog) {
                    freeGoodsDialog = new CelebrateLuckyDialog(BaseRemoteActivity.this);
                }
                freeGoodsDialog.setProductName(orderInfo.getGoods_name());
                freeGoodsDialog.setProductPic(orderInfo.getGoods_pic());
                freeGoodsDialog.setRewardListener(new CelebrateLuckyDialog.RewardClickListener() {
                    @Override
                    public void onRewardClick(View v) {
                        openReceiptInformation();
                    }
                });
                freeGoodsDialog.show();
                // Removing the entry while the dialog is showing means the same win is not
                // reported again on the next onResume.
                DuobaoCache.getInstance().removeDuobao(orderInfo.getDuobao_no());
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    // 显示优惠券
    private void showCouponNotification() {
        // Posts one coupon notification on exit, and only if a new-user event is recorded, no
        // device is connected and no such notification has been shown before. A null random
        // message posts nothing.
        List<Integer> events = UserEventRecorder.INSTANCE.getEvents();
        if (events != null && events.contains(UserType.NEW_USER.getValue()) && !DeviceManager.getInstance().isConnected()
                && !VariableManager.getInstance().isNoIrNotificationShown()) {
            Advertisement message = VariableManager.getInstance().getRandomMessage(15);
            if (message != null) {
                ShareNotificationTask task = new ShareNotificationTask(message);
                task.execute(new Void[0]);
            }
        }
    }

    /**
     * 提示消息通知栏通知，优惠券
     */
    private static class ShareNotificationTask extends AsyncTask<Void, Void, Bitmap> {
        /**
         * The advertisement shown in the notification. The task is a static nested class, so it
         * keeps no reference to the activity that starts it.
         */
        private final Advertisement shareInfo;

        public ShareNotificationTask(Advertisement shareInfo) {
            super();
            this.shareInfo = shareInfo;
        }

        /**
         * Loads the advertisement image at 256 by 256 pixels off the main thread. Any exception is
         * swallowed and null is returned, and onPostExecute then passes null as the large icon.
         */
        @Override
        protected Bitmap doInBackground(Void... voids) {
            Bitmap bmp = null;
            try {
                DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.desk_ico_ixtetro)
                        .showImageForEmptyUri(R.drawable.desk_ico_ixtetro)
                        .showImageOnFail(R.drawable.desk_ico_ixtetro)
                        .cacheInMemory(true).cacheOnDisk(true)
                        .delayBeforeLoading(0)
                        .bitmapConfig(Bitmap.Config.RGB_565).build();
                bmp = ImageLoader.getInstance(IControlApplication.getInstance()).loadBitmap(shareInfo.getImg_url(), 256, 256);
                return bmp;
            } catch (Exception e) {
            }
            return bmp;
        }

        /**
         * Runs on the main thread. The shown flag is set first, so showCouponNotification's check
         * stops any later post even if building the notification fails.
         */
        @Override
        protected void onPostExecute(Bitmap bmp) {
            super.onPostExecute(bmp);


            VariableManager.getInstance().setNoIrNotificationShown();
            NotificationManager nm = (NotificationManager) IControlApplication.getInstance()
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder builder;
            // Notification channels exist from API 26 on, and the builder is tied to channel "2"
            // there. Older versions use the builder with an empty channel id.
            if (Build.VERSION.SDK_INT >= 26) {
                //创建NotificationChannel通道
                NotificationChannel channel = new NotificationChannel("2", "Channel2", NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableLights(true);
                channel.setLightColor(Color.RED);
                channel.setShowBadge(true);
                nm.createNotificationChannel(channel);

                builder = new NotificationCompat.Builder(IControlApplication.getAppContext(), "2");
            } else {
                builder = new NotificationCompat.Builder(IControlApplication.getAppContext(), "");
            }

            // Tapping the notification sends a broadcast to NoIrBackNotificationReceiver, which
            // gets the advertisement as JSON under "tqmessage".
            Intent hiIntent = new Intent(IControlApplication.getAppContext(), NoIrBackNotificationReceiver.class);
            hiIntent.putExtra("tqmessage", JSON.toJSONString(shareInfo));

            PendingIntent pIntent = PendingIntent.getBroadcast(IControlApplication.getAppContext(), 0, hiIntent, PendingIntentFlags.DEFAULT_FLAGS);

            Notification notification = builder.setLargeIcon(bmp)
                    .setSmallIcon(R.drawable.desk_ico_ixtetro)
                    .setContentTitle(shareInfo.getShare())
                    .setContentText(shareInfo.getShareData()).setContentIntent(pIntent).build();
            // Adds default sound and vibration, auto-cancel on tap, and a red light blinking one
            // second on and one second off to what the builder set.
            int flags = notification.flags;
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
            notification.flags = flags;
            notification.ledARGB = Color.RED;
            notification.ledOnMS = 1000;
            notification.ledOffMS = 1000;

            // A fixed id means a second post replaces the first instead of adding another
            // notification.
            nm.notify(3001, notification);
        }
    }

    /**
     * Runs every time the activity returns to the front. It resumes remote tasks, reloads the
     * initial data, re-checks control mode, closes the machine type screen, starts plug status
     * polling, asks for login when required, checks for wins and tries a Bluetooth connection.
     */
    @Override
    protected void onResume() {
        super.onResume();

        logUsedTime();
        RemoteTaskManager.getInstance().setPaused(false);
        Logger.i(TAG, "onResume..............................this = " + this);

        IControlApplication.isChineseLocale = true;
        loadInitialData();

        Log.e("samsung", "----------------onResume------------------");

        if (userInfoManager == null) {
            userInfoManager = PinyinUtil.getInstance();
        }
        // Sets control mode through userInfoManager's execute. When the state read back is not 1,
        // control mode is set once more and the red state is logged.
        userInfoManager.execute(new Runnable() {
            @Override
            public void run() {
                deviceManager.setMode(DeviceMode.control, false);
                if (deviceManager.getModeState(DeviceMode.control) == 1) {
                    Logger.i(TAG, "########################...绿灯");
                } else {
                    deviceManager.setMode(DeviceMode.control, false);
                    Logger.e(TAG, "￥￥￥￥￥￥￥￥￥￥￥￥￥￥￥...红灯");
                }
            }
        });
        // Sets WelcomeActivity.startCode as this activity's result code.
        setResult(WelcomeActivity.startCode);

        // Finishes the machine type selection screen if one is still open, and clears its static
        // instance so the next resume does not finish it again.
        Activity machineTypeActivity = MachineTypeSelectActivity.instance;
        if (null != machineTypeActivity) {
            machineTypeActivity.finish();
            MachineTypeSelectActivity.instance = null;
        }

        // The socket service gets the status action only when Wi-Fi plugs exist.
        if (WifiPlugManager.getInstance().hasPlugs()) {
            Intent intent = new Intent(this, SocketService.class);
            intent.setAction("com.elnotra.socket.status");
            startService(intent);
        }

        // The force-login switch stored at first run asks a user who is not logged in to log in.
        if (VariableManager.getInstance().isNeedLogin() && VariableManager.getInstance().getUserInfo() == null) {
            // Sent on every resume while login is required. showForceLoginDialog's isShowing check
            // keeps a single dialog on screen.
            new Event(70002).send();
        }
        loadWinningGoods();
        // When no device is connected, a Bluetooth connection is attempted 500 ms after resuming.
        if (!DeviceManager.getInstance().isConnected()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BluetoothUtil.connectIfNeeded(BaseRemoteActivity.this, false);
                }
            },500);
        }

    }

    /**
     * Stops any playing audio and all remote tasks whenever the activity leaves the front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Logger.w(TAG, "ControllerActivity....onPause..");

        AudioPlayer audioPlayer = AudioPlayer.getInstance();
        if (audioPlayer.isPlaying()) {
            audioPlayer.stop();
        }

        RemoteTaskManager.getInstance().stopAll();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.i(TAG, "ControllerActivity....onRestart..");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.w(TAG, "ControllerActivity....onStop..");
    }

    @Override
    public void requestLocationPermission() {
    }

    @Override
    public void onFreeGoodsChecked(boolean isFreeGoods) {
    }



    /**
     * Saves the current tab so onCreate can restore it after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_TAB_INDEX, currentTabIndex);
    }

    /**
     * 红包功能
     * @param linkCode
     */
    public void showRedEnvelopeDialog(String linkCode) {
        // The dialog is created on the first call only. Its listener is set on every call, so it
        // uses the latest link code.
        if (redEnvelopeDialog == null) {
            // The dialog is created once and reused for every later link code.
            redEnvelopeDialog = new RedEnvelopeKeywordDialog(this);
        }
            redEnvelopeDialog.setListener(new RedEnvelopeKeywordDialog.RedEnvelopeListener() {
                @Override
                public void onOpen() {
                   //隐藏弹框
                   redEnvelopeDialog.dismiss();
                   // The dialog closes in all cases. Without a logged-in user nothing opens. With
                   // one, the mall browser opens with the user id and the link code as the share
                   // code.
                   if (VariableManager.getInstance().getUserInfo() == null) {
                       return;
                   }
                   Intent intent = new Intent(BaseRemoteActivity.this, MallBrowserActivity.class);
                   intent.putExtra("intent_param_url", "https://h5.redenvelope.example/h5/flash_crystal/red_envelope.html?user_id=" + VariableManager.getInstance().getUserInfo().getId() + "&shareCode=" + linkCode);
                   startActivity(intent);
                }

                @Override
                public void close() {
                    redEnvelopeDialog.dismiss();
                }
            });
        // A call while the dialog is already showing only replaces the listener and does not show
        // it again.
        if (redEnvelopeDialog != null && !redEnvelopeDialog.isShowing()) {
            redEnvelopeDialog.show();
        }
    }

    /**
     * The none-devices placeholder shares the remote button's highlight. The listener is set on
     * every call, so a fragment restored after recreation also reports back to this activity.
     */
    @Override
    public void showNoneDevicesTab() {
        setTabIndex(TAB_NONE_DEVICES);
        resetTabStyles();
        textRemote.setTextColor(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.color_535765));

        imgRemote.setImageResource(R.drawable.btn_tab_remote2);
        if (noneDevicesFragment == null) {
            noneDevicesFragment = NoneDevicesFragment.newInstance();
            fragmentManager.beginTransaction().add(R.id.frame_remote, noneDevicesFragment, NoneDevicesFragment.class.getSimpleName()).commitAllowingStateLoss();
        } else {
            fragmentManager.beginTransaction().show(noneDevicesFragment).commitAllowingStateLoss();
        }
        noneDevicesFragment.setOnInteractListener(this);
    }

    /**
     * Highlights the remote tab and adds or shows RemoteManagerFragment. The status bar is set out
     * of dark mode.
     */
    public void showRemoteTab() {
        setTabIndex(TAB_REMOTE);
        resetTabStyles();
        textRemote.setTextColor(ContextCompat.getColor(this, R.color.color_535765));

        imgRemote.setImageResource(R.drawable.btn_tab_remote2);
        if (remoteFragment == null) {
            remoteFragment = RemoteManagerFragment.newInstance("", "");
            fragmentManager.beginTransaction().add(R.id.frame_remote, remoteFragment, RemoteManagerFragment.class.getSimpleName()).commitAllowingStateLoss();
        } else {
            fragmentManager.beginTransaction().show(remoteFragment).commitAllowingStateLoss();
        }

        StatusBarUtil.setDarkMode(getWindow(), false);
    }

    /**
     * Highlights the smart tab and adds or shows IxtetroSmartFragment. The status bar is set out
     * of dark mode.
     */
    public void showSmartTab() {
        setTabIndex(TAB_SMART);
        resetTabStyles();
        textSmart.setTextColor(ContextCompat.getColor(this, R.color.color_535765));

        imgSmart.setImageResource(R.drawable.btn_tab_intelligent_2);
        if (smartFragment == null) {
            smartFragment = IxtetroSmartFragment.newInstance("", "");
            fragmentManager.beginTransaction().add(R.id.frame_remote, smartFragment, IxtetroSmartFragment.class.getSimpleName()).commitAllowingStateLoss();
        } else {
            fragmentManager.beginTransaction().show(smartFragment).commitAllowingStateLoss();
        }

        StatusBarUtil.setDarkMode(getWindow(), false);
    }

    /**
     * 跳转到【我的】页面
     */
    public void showMineTab() {
        // Unlike the other tabs, Mine turns on dark mode for the status bar and hides the red dot.
        // Each show also records a statistics event.
        setTabIndex(TAB_MINE);

        resetTabStyles();

        textMine.setTextColor(ContextCompat.getColor(this, R.color.color_535765));
        imgMine.setImageResource(R.drawable.btn_tab_my_2);
        if (mineFragment == null) {
            mineFragment = MineMainFragment.newInstance();
            fragmentManager.beginTransaction().add(R.id.frame_remote, mineFragment, MineMainFragment.class.getSimpleName()).commitAllowingStateLoss();
        } else {
            fragmentManager.beginTransaction().show(mineFragment).commitAllowingStateLoss();
        }

        mineRedDot.setVisibility(View.GONE);

        StatusBarUtil.setDarkMode(getWindow(), true);


        StatisticsUtil.onEvent("我的", "底部导航点击");

    }

    /**
     * The free products page, asked for by the Mine menu (event 71004), in the tabs' frame.
     */
    public void showFreeTab() {
        // No tab index is set and no tab is highlighted, so all tabs stay grey while this page is
        // visible. The saved tab index keeps its earlier value, so a recreation or showCurrentTab
        // brings back that tab.
        resetTabStyles();
        if (freeFragment == null) {
            freeFragment = FreeMainFragment.newInstance();
            fragmentManager.beginTransaction().add(R.id.frame_remote, freeFragment, FreeMainFragment.class.getSimpleName()).commitAllowingStateLoss();
        } else {
            fragmentManager.beginTransaction().show(freeFragment).commitAllowingStateLoss();
        }
    }

    private void checkUwxBinding() {
        // Runs only for a user who is logged in, has a uwx value and has an empty token. A result
        // of 0 with a user stores the user and sets the email to the phone number, or to the email
        // when there is no phone number. 21072 shows the account-deleted toast, and any other
        // result is silent.
        if (VariableManager.getInstance().isLoggedIn() && VariableManager.getInstance().getUserInfo() != null && VariableManager.getInstance().getUserInfo().getUwx() != null && TextUtils.isEmpty(VariableManager.getInstance().getUserInfo().getToken())) {
            new LoginClient(IControlApplication.getAppContext()).loginByUwx(VariableManager.getInstance().getUserInfo().getUwx(), VariableManager.getInstance().getClientId(), new ResultCallbacks.LoginCallback() {

                @Override
                public void onLoginResult(int resultId, String errInfo, UserInfo user) {
                    if (resultId == 0 && user != null) {
                        VariableManager.getInstance().applySystemSetting(true);
                        VariableManager.getInstance().saveUserInfo(user);
                        if (user.getPhone() != null && user.getPhone().length() > 0) {
                            IControlApplication.getInstance().setUserEmail(user.getPhone());
                        } else if (user.getEmail() != null && user.getEmail().length() > 0) {
                            IControlApplication.getInstance().setUserEmail(user.getEmail());
                        }
                    } else if (resultId == 21072) {
                        Toast.makeText(BaseRemoteActivity.this, R.string.account_deleted, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Blocks a second Weixin login while one is running. It is cleared on the login result, on an
     * error and on a cancel.
     */
    private boolean weixinLoginInProgress = false;

    /**
     * Builds the dialog once with close, Weixin login and account login buttons. It shows and
     * counts the display only when the dialog is not already visible.
     */
    private void showForceLoginDialog() {
        if (null == forceLoginDialog) {
            forceLoginDialog = new Dialog(this, R.style.Dialog_No_Bg);
            forceLoginDialog.setContentView(R.layout.dialog_force_login);
            forceLoginDialog.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    forceLoginDialog.dismiss();
                    AppLauncher.handleForceLoginClose(BaseRemoteActivity.this);
                    // Each statistics event is tagged with whether a device is currently
                    // connected.
                    StatisticsUtil.onEvent("强制登录", "登录弹框", "关闭", DeviceManager.getInstance().isConnected() ? "有红外" : "无红外");
                }
            });
            forceLoginDialog.findViewById(R.id.weixinLoginBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Repeated taps are ignored until the running login reports back.
                    if (weixinLoginInProgress) return;
                    weixinLoginInProgress = true;
                    StatisticsUtil.onEvent("强制登录", "登录弹框", "点击微信登录", DeviceManager.getInstance().isConnected() ? "有红外" : "无红外");
                    new ShareHelper(BaseRemoteActivity.this).loginWithWeixin(BaseRemoteActivity.this, new UMAuthListener() {

                        @Override
                        public void onStart(SHARE_MEDIA share_media) {

                        }

                        @Override
                        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                            // Copies the Weixin profile fields from the result map into the
                            // third-party user.
                            ThirdPartyUser tpUser = new ThirdPartyUser();
                            tpUser.setName(map.get("name"));
                            tpUser.setOpenid(map.get("openid"));
                            tpUser.setPortrait(map.get("profile_image_url"));
                            tpUser.setUnionid(map.get("unionid"));
                            tpUser.setOpenid(map.get("openid"));
                            // The sex is 0 only when gender equals "男". Any other value, including
                            // a missing key, gives 1.
                            tpUser.setSex("男".equals(map.get("gender")) ? 0 : 1);

                            final LoginClient _loginProxy = new LoginClient(IControlApplication.getAppContext());
                            _loginProxy.loginByThirdParty(tpUser, true, new ResultCallbacks.LoginCallback() {
                                @Override
                                public void onLoginResult(int resultid, String errInfo, UserInfo user) {
                                    Message msg = new Message();
                                    weixinLoginInProgress = false;
                                    // On success the dialog closes and the user is saved, then the
                                    // user's data is reloaded. Posting event 1008 reaches
                                    // onEventMainThread, which calls refreshBoughtInfo. The duobao
                                    // list refresh ignores its result.
                                    if (resultid == 0 && user != null) {
                                        StatisticsUtil.onEvent("强制登录", "登录弹框", "微信登录成功", DeviceManager.getInstance().isConnected() ? "有红外" : "无红外");
                                        forceLoginDialog.dismiss();
                                        VariableManager.getInstance().applySystemSetting(true);
                                        VariableManager.getInstance().saveUserInfo(user);
                                        if (user.getPhone() != null && user.getPhone().length() > 0) {
                                            application.setUserEmail(user.getPhone());
                                        } else if (user.getEmail() != null && user.getEmail().length() > 0) {
                                            application.setUserEmail(user.getEmail());
                                        }

                                        RemoteManager.getInstance().reload();

                                        new Event(1008).post();
                                        RemoteDataManager.INSTANCE.refresh();
                                        AppExecutors.getInstance().getExecutor().execute(new SmartSceneTask(true));

                                        FreeGoodsDataManager.getInstance().refreshDuobaoList(new OrderCallbacks.VoidResult() {
                                            @Override
                                            public void onResult(int resultId) {
                                            }
                                        });
                                        SmartSceneDataManager.getInstance().refresh();
                                    } else if (resultid == 21072) {
                                        Toast.makeText(BaseRemoteActivity.this, R.string.account_deleted, Toast.LENGTH_SHORT).show();
                                    } else {
                                        ToastUtil.show(BaseRemoteActivity.this, getString(R.string.TiQiaLoginActivity_notice_login_failure));
                                        StatisticsUtil.onEvent("强制登录", "登录弹框", "微信登录失败", DeviceManager.getInstance().isConnected() ? "有红外" : "无红外");
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                            ToastUtil.show(BaseRemoteActivity.this, getString(R.string.TiQiaLoginActivity_notice_login_failure));
                            StatisticsUtil.onEvent("强制登录", "登录弹框", "微信登录错误", DeviceManager.getInstance().isConnected() ? "有红外" : "无红外");
                            weixinLoginInProgress = false;
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media, int i) {
                            StatisticsUtil.onEvent("强制登录", "登录弹框", "取消微信登录", DeviceManager.getInstance().isConnected() ? "有红外" : "无红外");
                            weixinLoginInProgress = false;
                        }
                    });
                }
            });
            // Hands account login to TiQiaLoginActivity and closes the dialog.
            forceLoginDialog.findViewById(R.id.accountLoginBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsUtil.onEvent("强制登录", "登录弹框", "点击账号登录", DeviceManager.getInstance().isConnected() ? "有红外" : "无红外");
                    startActivity(new Intent(BaseRemoteActivity.this, TiQiaLoginActivity.class));
                    forceLoginDialog.dismiss();
                }
            });
        }

        if (!forceLoginDialog.isShowing()) {
            forceLoginDialog.show();
            StatisticsUtil.onEvent("强制登录", "登录弹框", "显示", DeviceManager.getInstance().isConnected() ? "有红外" : "无红外");
        }
    }

}
