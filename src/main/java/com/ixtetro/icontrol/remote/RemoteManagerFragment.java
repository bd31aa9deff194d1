/*
 * Runs the main remote-control page: a drawer with a left menu of scenes, remotes and RF devices,
 * a header, and a container into which a child fragment for the chosen remote or device is
 * swapped. loadRemoteData reads the current scene on a worker thread, adjusts the control mode and
 * posts event 33008, whose main-thread handler builds a LeftMenuController that is given this
 * fragment as its listener. The selection callbacks onRemoteChanged and onRfDeviceSelected then
 * show a page through showRemote or the RF branch. uiHandler is the main-thread message hub shared
 * with child fragments, while EventBus events and a broadcast receiver, both registered in
 * onAttach and removed in onDetach, bring in state changes. Child fragments are reused through a
 * map of soft references keyed by remote id or RF device key.
 */
package com.ixtetro.icontrol.remote;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.PermissionChecker;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.elnotra.SingleClickListener;
import com.elnotra.app.Event;
import com.elnotra.app.FloatView;
import com.elnotra.app.IControlApplication;
import com.elnotra.db.DbManager;
import com.elnotra.dev.ConfigDevice;
import com.elnotra.dev.ControlModeManager;
import com.elnotra.dev.DeviceManager;
import com.elnotra.dev.DeviceMode;
import com.elnotra.dev.DeviceType;
import com.elnotra.dev.DeviceUtils;
import com.elnotra.dev.Device;
import com.elnotra.dev.SocketDevice;
import com.elnotra.entity.ChooseDialog;
import com.elnotra.entity.CommonDialog;
import com.elnotra.ott.OttDevice;
import com.elnotra.ott.StbManagerService;
import com.elnotra.rfdevice.RfColorLightFragment;
import com.elnotra.rfdevice.RfColorTempFragment;
import com.elnotra.rfdevice.RfDevice;
import com.elnotra.rfdevice.RfDeviceManager;
import com.elnotra.rfdevice.RfSwitchFragment;
import com.elnotra.tv.TvRemoteManager;
import com.elnotra.tv.TvRemoteManager.EpgCallback;
import com.elnotra.util.AppExecutors;
import com.elnotra.util.AppStateUtil;
import com.elnotra.util.AudioPlayer;
import com.elnotra.util.DensityUtil;
import com.elnotra.util.DialogUtils;
import com.elnotra.util.NotificationHelper;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.RemoteNameUtil;
import com.elnotra.util.SharedPrefsHelper;
import com.elnotra.util.ToastUtil;
import com.elnotra.util.UserDataManager;
import com.elnotra.util.VariableManager;
import com.elnotra.view.DriverAdapter;
import com.elnotra.view.LoadingDialog;
import com.elnotra.view.remotelayout.RemoteLayout;
import com.elnotra.voice.util.VoiceUtil.VoiceResult;
import com.ixtetro.client.bean.Advertisement;
import com.ixtetro.icontrol.AdActivity;
import com.ixtetro.icontrol.AddKeyActivity;
import com.ixtetro.icontrol.BaseRemoteActivity;
import com.ixtetro.icontrol.DriverHelpeActivity;
import com.ixtetro.icontrol.EpgFragment;
import com.ixtetro.icontrol.MoreCustomVersionsActivity;
import com.ixtetro.icontrol.NewIrRemoteFragment;
import com.ixtetro.icontrol.NormalIrRemoteFragment;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.RemoteGuidActivity;
import com.ixtetro.icontrol.SceneActivity;
import com.ixtetro.icontrol.SyncStatusBaseFragment;
import com.ixtetro.icontrol.IxtetroQrCodeScanActivity;
import com.ixtetro.icontrol.WifiManageFragment;
import com.ixtetro.icontrol.baseremote.BaseRemote;
import com.ixtetro.icontrol.baseremote.BaseRemoteHelper;
import com.ixtetro.icontrol.baseremote.RemoteResolver;
import com.ixtetro.icontrol.entity.Language;
import com.ixtetro.icontrol.entity.remote.KeyStyle;
import com.ixtetro.icontrol.leftmenu.BaseFragment.LeftMenuPresenter;
import com.ixtetro.icontrol.leftmenu.LeftMenuController;
import com.ixtetro.icontrol.leftmenu.LeftMenuLayout;
import com.ixtetro.icontrol.leftmenu.LeftMenuListener;
import com.ixtetro.icontrol.util.Logger;
import com.ixtetro.icontrol.util.SystemUtils;
import com.ixtetro.main.StatusBarFragment;
import com.ixtetro.remote.data.RemoteDataManager;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteBase;
import com.ixtetro.remote.entity.Scene;
import com.ixtetro.tv.entity.Forenotice;
import com.ixtetro.wifi.plug.WifiPlug;

import interact.OnInteractBaseRemoteActListener;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.GifImageView;

/**
 * PermissionsDispatcher generates RemoteManagerFragmentPermissionsDispatcher from this annotation;
 * it routes RECORD_AUDIO requests to startVoiceFloat, showRecordRationale,
 * showRecordPermissionDenied or onRecordPermissionNeverAskAgain according to the grant outcome.
 */
@RuntimePermissions
public class RemoteManagerFragment extends StatusBarFragment implements LeftMenuListener, BaseFragment.RemoteStateCallback {
    private static final String TAG = "c";

    /**
     * Broadcast action handled by the receiver from registerReceiver: it opens AdActivity for the
     * stored message of type MSG_TYPE_USB_A.
     */
    public static final String AD_JUMP_PLUG_ACTION = "intent_action_ad_jump_plug";
    /**
     * Codes handled by uiHandler. MSG_AUTO_POPUP shows the no-IR tip; the red-light broadcast
     * branch posts it after a one-second recheck of the connection.
     */
    public static final int MSG_AUTO_POPUP = 1111114;
    /**
     * Makes uiHandler run sendCheckEvent; onRemoteChanged posts it when no device is connected and
     * the scene has remotes.
     */
    public static final int MSG_REFRESH_REMOTE = 1111120;

    /**
     * Upload result codes: OK and FAILED close alertDialog and toast the outcome, and OK also
     * drops popupWindow; CANCEL has an empty branch.
     */
    public static final int MSG_UPLOAD_OK = 1111106;
    public static final int MSG_UPLOAD_FAILED = 1111107;
    public static final int MSG_UPLOAD_CANCEL = 1111108;

    /**
     * Drawer codes: CLOSE closes the left menu with animation, OPEN opens it and clears the
     * first-run flag on the activity intent; neither does anything to the drawer until leftMenu is
     * bound.
     */
    public static final int MSG_CLOSE_DRAWER = 1111113;
    public static final int MSG_OPEN_DRAWER = 1111124;

    //有按键的情节模式使用此按钮进入编辑按键功能界面
    public static final int MSG_ADD_KEY = 11112011;

    /**
     * Makes uiHandler refresh the header title and then reload scene data, which in turn rebuilds
     * the left menu through event 33008.
     */
    public static final int MSG_REFRESH_ALL = 11112012;

    /**
     * Sent by showRemote when a category 3 remote is shown under simplified Chinese, so preloadEpg
     * runs on the main thread after the fragment swap is queued.
     */
    private static final int MSG_PRELOAD_EPG = 11112013;


    /**
     * Panel codes toggle the host activity's menu through remoteListener.setMenuEnabled; unlike
     * code 1010 they leave the drawer lock and the header buttons alone.
     */
    public static final int MSG_PANEL_OFF = 210001;
    public static final int MSG_PANEL_ON = 210002;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Layout last handed over with MSG_ADD_KEY. It is reset to null whenever the remote or scene
     * changes, read by the login broadcast to redraw its laid-out remote, and recycled in
     * onDestroy.
     */
    private RemoteLayout remoteLayout;

    private LeftMenuLayout leftMenu;
    /**
     * Created only when event 33008 arrives from loadRemoteData and replaced on every later 33008,
     * so it is null until the first reload finishes; several callers check for null first.
     */
    private LeftMenuPresenter leftMenuController;

    /**
     * Child fragment currently placed in R.id.fr_container, set by showRemote or
     * onRfDeviceSelected; it receives uiHandler so it can post the codes handled in initViews.
     */
    private SyncStatusBaseFragment currentFragment;

    private RelativeLayout headerContainer;

    private RelativeLayout adLayout;
    private RelativeLayout adNoticeLayout;
    private RelativeLayout wifiTipLayout;
    private TextView wifiTipText;

    private RelativeLayout remoteButtonLayout;

    private LoadingDialog loadingDialog;

    /**
     * Built once on first use and reused; each show updates its title and reloads the adapter.
     */
    private CommonDialog driverDialog;

    private TextView sceneNameText;
    GifImageView lucyDrawImage;
    RelativeLayout dustbinLayout;
    RelativeLayout headerLayout;
    ImageView dustbinIcon;

    /**
     * Host activity, taken in onAttach and cleared in onDetach; every use in this class guards
     * against null.
     */
    private OnInteractBaseRemoteActListener remoteListener;


    View rootView;

    private ListView driverListView;

    private DriverAdapter driverAdapter;


    private TextView titleText;

    private RelativeLayout leftButton;
    private RelativeLayout rightButton;
    private ImageButton rightImageButton;
    private ImageButton leftImageButton;

    private SingleClickListener rightClickListener;

    private SingleClickListener sceneClickListener;

    private SingleClickListener qrClickListener;

    private View placeholderView;
    private RelativeLayout sceneNameLayout;
    private TextView headerTitle;
    private DrawerLayout drawerLayout;
    private FloatView floatView;

    private PopupWindow popupWindow;

    private Scene currentScene;
    /**
     * Main-looper handler created in initViews and shared with child fragments; it drops messages
     * once the fragment is detached and closes any visible loading dialog before handling a code.
     */
    private Handler uiHandler;
    private BroadcastReceiver receiver;

    protected DeviceManager deviceManager;
    private AlertDialog alertDialog;


    private ChooseDialog noDeviceDialog;
    /**
     * Child fragments keyed by remote id, or for RF devices by address text plus owner id. Soft
     * references let memory pressure reclaim pages that are not shown; a cleared entry is rebuilt
     * on the next display. Emptied in onDetach.
     */
    private final HashMap<String, SoftReference<SyncStatusBaseFragment>> fragmentCache = new HashMap<>();

    /**
     * True while the header is hidden and the dustbin bar shown; showHeader and hideHeader only
     * animate when this flips, so repeated 1000 or 1001 messages do not replay the animations.
     */
    boolean dustbinOpen = false;


    /**
     * Remote shown in the container, or the last value passed to showRemote, which may be null.
     */
    RemoteBase currentRemote;
    /**
     * Mirrors onHiddenChanged so onResume and setMenuEnabledIfNeeded skip their work while another
     * tab covers this page.
     */
    private boolean hidden = false;
    /**
     * Read once when the fragment object is constructed; setupFloatView and the ad notice in
     * initViews use this value, while showRemote and message 1111117 read the current language
     * afresh.
     */
    private Language language = Language.getCurrent();

    @Override
    public void setMenuEnabledIfNeeded() {
        // The host is told the page is visible only while it is not hidden; otherwise nothing
        // happens.
        if ((remoteListener != null && !hidden)) {
            remoteListener.onPageVisible();
        }
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of this fragment.
     */
    public static RemoteManagerFragment newInstance(String param1, String param2) {
        RemoteManagerFragment fragment = new RemoteManagerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds and registers one receiver for four actions. It runs from onAttach, so the receiver
     * lives for the attached lifetime and is removed in onDetach.
     */
    private void registerReceiver() {
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.info(TAG, "mBroadcastReceiver...onReceive...action = " + intent.getAction());
                String action = intent.getAction();
                switch (action) {
                    case "intent_action_red_light":
                        updateHeaderTitle();

                        // The no-device popup needs all of these: the one-time notice flag still
                        // set, no connected device, and a current scene that is missing or has no
                        // remotes.
                        if (UserDataManager.getInstance().isNoDeviceNotice() && !deviceManager.isConnected() && (currentScene == null || currentScene.getRemotes().size() == 0)) {

                            // Waits one second and checks the connection again, so a device that
                            // connects meanwhile gets no popup. Clearing the flag after posting
                            // lets this path show the popup at most once until the flag is set
                            // again.
                            titleText.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    // Skips the popup when the fragment was detached during the
                                    // delay.
                                    if (!deviceManager.isConnected() && !isDetached()) {
                                        uiHandler.sendMessage(uiHandler.obtainMessage(MSG_AUTO_POPUP));
                                        UserDataManager.getInstance().setNoDeviceNotice(false);
                                    }
                                }
                            }, 1000);
                        }

                        // The banner of the shown page follows the live connection state after
                        // each light change.
                        if (currentFragment != null) {
                            if (DeviceManager.getInstance().isConnected()) {
                                currentFragment.showBanner();
                            } else {
                                currentFragment.hideBanner();
                            }
                        }
                        // Calls onOpened on the menu controller, the same call the drawer makes
                        // when it opens, so the menu reflects the new device state.
                        if (leftMenuController != null) {
                            leftMenuController.onOpened();
                        }

                        break;
                    case "intent_action_green_light":
                        // The receiver is registered in onAttach, before onCreate sets
                        // deviceManager, so a broadcast can arrive while the field is still null.
                        if (deviceManager == null) {
                            deviceManager = DeviceManager.getInstance();
                        }

                        // Switches the device into control mode, then reads the mode status back;
                        // only a status of 1 is logged as success, and either way the header and
                        // banner are refreshed.
                        deviceManager.setDeviceMode(DeviceMode.control, false);

                        if (deviceManager.getDeviceModeStatus(DeviceMode.control) == 1) {
                            Logger.debug(TAG, "mBroadcastReceiver......##################....设置“遥控模式”成功，亮绿灯....");
                        } else {
                            Logger.warning(TAG, "mBroadcastReceiver.....................设置模式失败!!!");
                        }
                        updateHeaderTitle();
                        if (currentFragment != null) {
                            if (DeviceManager.getInstance().isConnected()) {
                                currentFragment.showBanner();
                            } else {
                                currentFragment.hideBanner();
                            }
                        }

                        if (leftMenuController != null) {
                            leftMenuController.onOpened();
                        }

                        break;

                    case AD_JUMP_PLUG_ACTION:
                        // Looks up the stored message of type MSG_TYPE_USB_A and opens AdActivity
                        // with its link, the whole message as JSON, a source label and the type.
                        Advertisement ad = UserDataManager.getInstance().getIxtetroMessage(VariableManager.MSG_TYPE_USB_A);
                        Intent intentAd = new Intent(getActivity(), AdActivity.class);
                        intentAd.putExtra("intent_param_url", ad.getAd_link());
                        intentAd.putExtra("intent_param_ad_data", JSON.toJSONString(ad));
                        intentAd.putExtra("intent_param_from", "怬家智能页面");
                        intentAd.putExtra("intent_url_type", VariableManager.MSG_TYPE_USB_A);
                        startActivity(intentAd);
                        break;

                    case "action_login_ok_refrash_remote_display":
                        // After login, the remote the last RemoteLayout laid out is passed to
                        // showRemote again, which rebuilds the header and the shown page.
                        if (remoteLayout != null && remoteLayout.getLayoutedRemote() != null)
                            showRemote(remoteLayout.getLayoutedRemote());
                        break;
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("intent_action_red_light");
        intentFilter.addAction("intent_action_green_light");
        intentFilter.addAction("action_login_ok_refrash_remote_display");
        intentFilter.addAction(AD_JUMP_PLUG_ACTION);

        // Registered against the host activity; onDetach unregisters it from the activity.
        DeviceUtils.registerReceiver(getActivity(), receiver, intentFilter, false);

    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Shown from event 40001 when the default driver failed for the current scene or remote.
     * Returns early when no activity is attached. The dialog, its list and adapter are built once;
     * later calls only reuse them.
     */
    private void showDriverSelectDialog(String title) {
        if (getActivity() == null || isDetached()) return;
        if (driverDialog == null) {
            final CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(getContext());

            View view = LayoutInflater.from(getContext()).inflate(R.layout.driver_select_when_default_failed_dialog, null);

            driverListView = (ListView) view.findViewById(R.id.listviewDriver);

            driverAdapter = new DriverAdapter(getContext());
            driverListView.setAdapter(driverAdapter);


            driverListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Choosing a row binds that device as the default for the current scene
                    // number, switches to it, and closes the dialog.
                    driverAdapter.setSelectedIndex(position);

                    DeviceManager.getInstance().bindDefaultDevice(currentScene.getNo(), driverAdapter.getItem(position));

                    DeviceManager.getInstance().selectDevice(driverAdapter.getItem(position), false);
                    builder.dismiss();
                }
            });
            builder.setTitle(title);
            builder.setView(view);

            driverDialog = builder.create();
        }

        // Every call refreshes the title and reloads the adapter, then appends an entry for the
        // current device when one exists.
        driverDialog.setTitle(title);
        driverAdapter.refreshData();

        Device device = DeviceManager.getInstance().getCurrentDevice();

        if (device != null) {
            ConfigDevice configDevice = new ConfigDevice();

            // A socket outlet keeps its type and carries the socket's token; any other current
            // device is added with the fallback type constant.
            if (device.getDeviceType() == DeviceType.TQ_IR_SOCKET_OUTLET) {
                configDevice.setDeviceType(DeviceType.TQ_IR_SOCKET_OUTLET);
                configDevice.setDevice_Token(((SocketDevice) device).getSocketConfig().getToken());
            } else
                configDevice.setDeviceType(DeviceType.GOOGLE);
            driverAdapter.addDevice(configDevice);
        }
        // Shown only when not already visible, so repeated events update the open dialog instead
        // of stacking a second one.
        if (!driverDialog.isShowing())
            driverDialog.show();
    }

    /**
     * Creates the dialog once, non-cancelable, and afterwards only swaps the message; a call while
     * it is showing just updates the text. It is closed by dismissLoading, event 33002 or any
     * uiHandler message.
     */
    private void showLoadingDialog(int msg) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity(), R.style.CustomProgressDialog);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setMessage(msg);
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Builds a fresh dialog explaining the missing hardware on each call; returns early if the
     * fragment is being removed, detached or has no activity.
     */
    private void showNoDeviceDialog() {
        if (isRemoving() || isDetached() || getActivity() == null) return;
        final ChooseDialog.Builder builder = new ChooseDialog.Builder(getActivity(), KeyStyle.white);
        builder.setMessage(R.string.remote_using_no_device_notice);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_no_device_notice, null);
        TextView txtEbay = (TextView) layout.findViewById(R.id.txtview_no_device_notice_ebay);
        TextView txtBug = (TextView) layout.findViewById(R.id.txtview_build_in_devices_notice);
        TextView txtBuildFlag = (TextView) layout.findViewById(R.id.txtview_build_in_devices_flag);
        TextView txtPhone = (TextView) layout.findViewById(R.id.txtview_no_device_notice_2);
        TextView txtHuawei = (TextView) layout.findViewById(R.id.txtview_no_device_notice_3);
        TextView txtSamsung = (TextView) layout.findViewById(R.id.txtview_no_device_notice_4);
        TextView txtFlag = (TextView) layout.findViewById(R.id.txtview_no_device_notice_link_flag);
        // When a stored message of type MSG_TYPE_AIR_PLUG exists, its localized link replaces the
        // text of the second notice line.
        Advertisement ad = UserDataManager.getInstance().getIxtetroMessage(VariableManager.MSG_TYPE_AIR_PLUG);
        if (ad != null) {
            txtPhone.setText(ad.getLocalizedLink(IControlApplication.getAppContext()));
        }

        String model = Build.MODEL;
        // For models whose name contains the checked string in either case, the built-in device
        // text becomes a model-specific warning and the help button is hidden.
        if (model.contains("X600") || model.contains("x600")) {
            txtBug.setText(R.string.letv_phone_warning);
            layout.findViewById(R.id.btn_build_in_device_help).setVisibility(View.GONE);
        }

        // The dialog is created here so the help button below can close it through this field.
        noDeviceDialog = builder.create();

        layout.findViewById(R.id.btn_build_in_device_help).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                startActivity(new Intent(getActivity(), DriverHelpeActivity.class));
                noDeviceDialog.dismiss();
            }
        });

        // When the lower-cased manufacturer contains the checked value, an extra notice line is
        // shown whose right-hand drawable opens MoreCustomVersionsActivity.
        if (SystemUtils.getManufacturer() != null && SystemUtils.getManufacturer().toLowerCase().contains("zte")) {
            TextView starOneText = (TextView) layout.findViewById(R.id.txtview_no_device_notice_starone);
            starOneText.setVisibility(View.VISIBLE);
            final SingleClickListener singleClickListener = new SingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    startActivity(new Intent(getActivity(), MoreCustomVersionsActivity.class));
                    builder.dismiss();
                }
            };
            // 只响应右侧图标区域的点击
            if (starOneText.getCompoundDrawables()[2] != null) {
                starOneText.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        // The hit zone is the right compound drawable: x between width minus total
                        // right padding and width minus plain right padding. Example: width 300,
                        // total right padding 60 and right padding 10 accept x strictly between
                        // 240 and 290. Returning false keeps the view's normal touch handling.
                        if (event.getX() > starOneText.getWidth()
                                - starOneText.getTotalPaddingRight()
                                && event.getX() < (starOneText.getWidth() - starOneText
                                .getPaddingRight())) {
                            singleClickListener.onClick(view);
                        }
                        return false;
                    }
                });

            }
        }

        // The first notice line is hidden when its text is null, empty or only whitespace.
        if (txtEbay.getText() == null || txtEbay.getText().toString().trim().equals("")) {
            txtEbay.setVisibility(View.GONE);
        }
        builder.setView(layout);
        builder.setPositiveButton(R.string.i_get_hardware_limit, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Shown only if it is not already visible and the fragment is still attached.
        if (!noDeviceDialog.isShowing() && !isDetached()) noDeviceDialog.show();
    }

    /**
     * Runs off the main thread; only when voice is supported and IControlApplication.flagT2 is set
     * does it post event 32239, whose handler clears the flag and shows the tip dialog, so the tip
     * appears once per setting of the flag.
     */
    private void sendCheckEvent() {
        AppExecutors.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (DensityUtil.isVoiceSupported(IControlApplication.getAppContext()) && IControlApplication.flagT2) {
                    new Event(32239).post();
                }
            }
        });
    }

    /**
     * Displays a remote: sets control mode 3, updates the header, picks or reuses the child
     * fragment for the remote's category, swaps it into the container and records the choice in
     * the background. currentRemote is assigned before the null check, so a null argument clears
     * it and changes nothing else.
     */
    private void showRemote(final RemoteBase base) {

        currentRemote = base;

        if (base == null)
            return;

        Language language = Language.getCurrent();
        ControlModeManager.getInstance().setMode(3);
        updateHeaderTitle();

        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(rightClickListener);
        // The extra remote button appears only for category 3 remotes under simplified Chinese;
        // tapping it posts event 21104. Every other case hides it.
        if (ControlModeManager.getInstance().getMode() == 3 && base.getCategory() == 3 && language == Language.SIMPLIFIED_CHINESE) {

            remoteButtonLayout.setVisibility(View.VISIBLE);

            remoteButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new Event(21104).post();
                }
            });
        } else {
            remoteButtonLayout.setVisibility(View.GONE);
        }
        Logger.warning(TAG, "display remote!");

        AppStateUtil.saveCurrentRemote(IControlApplication.getAppContext(), base);

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // A cached fragment that memory pressure has not reclaimed is reused, and only the
        // category side effects are repeated: category 1 re-binds the box remote and current
        // device, categories 0 and 3 save displayed type 0.
        SoftReference<SyncStatusBaseFragment> fragment = fragmentCache.get(base.getId());

        if (fragment != null && fragment.get() != null) {
            currentFragment = fragment.get();
            if (base.getCategory() == 1) {
                BaseRemote baseRemote = (BaseRemote) base;
                WifiManageFragment.currentDevice = baseRemote;
                // The current device is replaced only when none is set or its id differs from this
                // box remote's id.
                if (IControlApplication.getCurrentDevice() == null || !IControlApplication.getCurrentDevice().getId().equals(baseRemote.getId()))
                    IControlApplication.setCurrentDevice(baseRemote.getOtt());
                BaseRemoteHelper.bindRemoteToScene(currentScene, baseRemote);
            } else if (base.getCategory() == 0) {
                IControlApplication.peekInstance().saveDisplayedRemoteType(0);
            } else if (base.getCategory() == 3) {
                IControlApplication.peekInstance().saveDisplayedRemoteType(0);
            }
        } else {

            // New fragment by category: 0 uses NewIrRemoteFragment, 1 WifiManageFragment for the
            // box remote, 3 EpgFragment under simplified Chinese and NormalIrRemoteFragment
            // otherwise, any other value NormalIrRemoteFragment. Example: a category 3 remote with
            // English as current language gets NormalIrRemoteFragment and no EPG preload.
            switch (base.getCategory()) {
                case 0:
                    currentFragment = new NewIrRemoteFragment();
                    IControlApplication.peekInstance().saveDisplayedRemoteType(0);
                    break;
                case 1:
                    BaseRemote boxRemote = (BaseRemote) base;
                    IControlApplication.setCurrentDevice(boxRemote.getOtt());
                    currentFragment = new WifiManageFragment(boxRemote);
                    BaseRemoteHelper.bindRemoteToScene(currentScene, boxRemote);
                    break;
                case 3:
                    Remote remote = (Remote) base;
                    if (language == Language.SIMPLIFIED_CHINESE) {
                        currentFragment = EpgFragment.newInstance(remote.getId());
                        uiHandler.sendEmptyMessage(MSG_PRELOAD_EPG);
                    } else {
                        currentFragment = NormalIrRemoteFragment.newInstance();
                    }
                    IControlApplication.peekInstance().saveDisplayedRemoteType(0);
                    break;
                default:
                    currentFragment = NormalIrRemoteFragment.newInstance();
                    IControlApplication.peekInstance().saveDisplayedRemoteType(0);
                    break;
            }

        }

        // Reused and new fragments alike get the scene, the remote and uiHandler before the
        // transaction, so the child can post codes back to this page.
        currentFragment.setRemote(currentScene);
        currentFragment.setSyncInfo(base);
        currentFragment.setHandler(uiHandler);
        fragmentTransaction.replace(R.id.fr_container, currentFragment);
        // commitAllowingStateLoss lets the swap run even after the activity saved its state, at
        // the cost of the swap being lost if that saved state is restored.
        fragmentTransaction.commitAllowingStateLoss();

        // Stores or refreshes the soft reference under the remote id so the next display of the
        // same remote reuses this fragment.
        fragmentCache.put(base.getId(), new SoftReference<>(currentFragment));

        // Persisted off the main thread. The scene is taken when the task is queued, so a later
        // scene change does not alter what gets saved.
        final Scene scene = currentScene;
        AppExecutors.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The room-to-remote mapping is saved only when a scene exists, and the
                // last-remote record only for plain Remote instances, not for box remotes.
                if (scene != null)
                    IControlApplication.peekInstance().saveRoomRemoteId(scene.getNo(), base.getId());

                if (base instanceof Remote)
                    RemoteManager.getInstance().saveLastRemote((Remote) base);
            }
        });

    }

    /**
     * Only simplified Chinese gets the voice float; other languages leave floatView null, so
     * setVoiceFloatVisible, onPause, onResume and onHiddenChanged skip it.
     */
    private void setupFloatView() {

        switch (language) {
            case SIMPLIFIED_CHINESE:

                // Starts StbManagerService; any exception from startService is swallowed so the
                // float is still set up.
                try {
                    Intent intent = new Intent(getContext(), StbManagerService.class);
                    getContext().startService(intent);
                } catch (Exception e) {

                }
                // The voice setting defaults to enabled. When it is disabled the float is added
                // hidden and the method returns before its button is wired.
                boolean isEnable = SharedPrefsHelper.getInstance().getPreferences().getBoolean("vaiable_voice_setting", true);

                floatView = new FloatView(getContext());
                // rootView must be a RelativeLayout; the float is added on top of the inflated
                // layout.
                RelativeLayout layout = (RelativeLayout) rootView;
                layout.addView(floatView);
                if (isEnable) {
                    floatView.setVisibility(View.VISIBLE);
                } else {
                    floatView.setVisibility(View.GONE);
                    return;
                }

                Button button = (Button) floatView.findViewById(R.id.float_id);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Decides the path before requesting: an app-op denial shows the settings
                        // dialog, a plain denial shows the rationale with no request object, and
                        // anything else goes through the generated dispatcher, which calls
                        // startVoiceFloat once granted.
                        int checkPermission = PermissionChecker.checkSelfPermission(IControlApplication.getAppContext(), Manifest.permission.RECORD_AUDIO);

                        if (checkPermission == PermissionChecker.PERMISSION_DENIED_APP_OP) {
                            showRecordPermissionDenied();
                        } else if (checkPermission == PermissionChecker.PERMISSION_DENIED) {
                            showRecordRationale(null);
                        } else {
                            RemoteManagerFragmentPermissionsDispatcher.startVoiceFloatWithPermissionCheck(RemoteManagerFragment.this);
                        }
                    }
                });

                break;
        }
    }

    /**
     * Reloads the current scene's remotes and the RF devices, then lets event 33008 rebuild the
     * left menu on the main thread.
     */
    private void loadRemoteData() {
        // Read and stored on the calling thread; the worker only uses this local copy.
        final Scene scene = RemoteManager.getInstance().getCurrentScene();
        currentScene = scene;
        AppExecutors.getInstance().getExecutor().execute(() -> {
            // Box remotes come first, then plain remotes. When the scene has plain remotes, the
            // last remote is saved: the one RemoteResolver picks if it is a plain Remote,
            // otherwise the last entry of the scene's list.
            List<Object> remotes = new ArrayList<>();

            if (scene != null) {
                List<BaseRemote> baseRemotes = BaseRemoteHelper.getBaseRemotes(scene);
                if (baseRemotes != null && baseRemotes.size() > 0) {
                    remotes.addAll(baseRemotes);
                }
                if (scene.getRemotes() != null && scene.getRemotes().size() > 0) {
                    remotes.addAll(scene.getRemotes());

                    RemoteBase remote = RemoteResolver.resolve(scene);
                    if (remote != null && remote instanceof Remote) {
                        RemoteManager.getInstance().saveLastRemote((Remote) remote);
                    } else RemoteManager.getInstance().saveLastRemote(scene.getRemotes().get(scene.getRemotes().size() - 1));
                }
            }

            List<RfDevice> devices = RfDeviceManager.getInstance().getDevices();

            // 遥控模式和RF模式切换
            if (remotes.size() == 0 && ControlModeManager.getInstance().getMode() == 3) {
                ControlModeManager.getInstance().setMode(4);
            }
            // Example: no remotes in mode 3 switches to 4; if there are also no RF devices, this
            // second check switches back to 3, so a scene with nothing at all ends in mode 3.
            if (devices.size() == 0 && ControlModeManager.getInstance().getMode() == 4) {
                ControlModeManager.getInstance().setMode(3);
            }

            // Posted from the worker; onEventMainThread receives it on the main thread, where it
            // creates a new LeftMenuController with currentScene and these devices.
            new Event(33008, devices).post();
        });

    }

    /**
     * Reverses hideHeader: slides the header back and hides the dustbin bar; does nothing unless
     * the dustbin is open.
     */
    private void showHeader() {
        if (dustbinOpen) {
            headerLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.anim_header_show));
            dustbinLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.anim_dustbin_hidden));
            dustbinOpen = false;
        }
    }

    /**
     * Hides the header and shows the dustbin bar in its closed look, gray with the closed icon;
     * does nothing if already open.
     */
    private void hideHeader() {
        if (!dustbinOpen) {
            headerLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.anim_header_hidden));
            dustbinLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.anim_header));
            dustbinLayout.setBackgroundColor(Color.GRAY);
            dustbinIcon.setImageResource(R.drawable.img_edit_delete);
            dustbinOpen = true;
        }
    }

    /**
     * Fetches forenotices through TvRemoteManager and only logs the result; any exception, a
     * missing activity included, is swallowed, so a failed preload leaves the page as it is.
     */
    private void preloadEpg() {
        try {
            TvRemoteManager.getInstance(getActivity().getApplicationContext()).loadForenotices(true, null, new EpgCallback() {
                @Override
                public void onLoaded(List<Forenotice> list) {
                    Logger.info("preloadEpg", "fores=" + list);
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Sets the setHasStbRemote flag: true as soon as any remote in the scene has category 3, false
     * when none has or the list is null or empty. A null scene leaves the flag unchanged.
     */
    void updateRemoteFlags(Scene scene) {
        if (scene == null) {
            return;
        }
        List<Remote> remotes = scene.getRemotes();
        if (remotes != null && remotes.size() != 0) {
            for (Remote remote : remotes) {
                if (remote.getCategory() == 3) {
                    UserDataManager.getInstance().setHasStbRemote(true);
                    return;
                }
            }
            UserDataManager.getInstance().setHasStbRemote(false);
            return;
        }
        UserDataManager.getInstance().setHasStbRemote(false);
    }

    /**
     * Acts only in control mode 3: a box remote shows its own name, a plain remote the name
     * DbManager returns, both in white. Other modes, or no current remote, leave the title as it
     * is.
     */
    public void updateHeaderTitle() {
        if (ControlModeManager.getInstance().getMode() == 3) {
            rightButton.setVisibility(View.VISIBLE);
            if (currentRemote != null) {
                if (currentRemote instanceof com.ixtetro.icontrol.baseremote.BaseRemote) {
                    titleText.setText(currentRemote.getName());
                    titleText.setTextColor(Color.WHITE);
                } else if (currentRemote instanceof Remote) {
                    Logger.warning(TAG, "showHeaderTitle.........展示标题(无设备时显示提示)............isDevConnected = " + deviceManager.isConnected());
                    titleText.setTextColor(Color.WHITE);

                    titleText.setText(DbManager.getInstance().getRemoteName((Remote) currentRemote));
                }
            }
        }
    }

    @Override
    public void onRemoteChanged(Scene scene, RemoteBase remote, boolean info) {
        // Callback for a picked remote. The remote must be non-null, since its id is read straight
        // away.
        this.currentRemote = remote;
        UserDataManager.restoreLocation(remote.getId());
        Logger.info(TAG, "onRemoteChanged....................scene = " + (scene == null ? "NULL" : scene.getName())
                + ", remote = " + remote);
        RemoteManagerFragment.this.currentScene = scene;
        if (scene != null) {
            sceneNameText.setText(RemoteNameUtil.getDisplayName(getActivity(), scene.getName()));
        }

        // a check that asked before this page listened
        Event pending = EventBus.getDefault().removeStickyEvent(Event.class);
        // removeStickyEvent with a class removes and returns the latest sticky Event, which is
        // handled here as if it had just been delivered.
        if (pending != null) {
            onEventMainThread(pending);
        }

        // On the first remote added the drawer opens after 400 ms; otherwise it is closed unless
        // the menu controller reports that it is showing.
        if (IControlApplication.getInstance().checkFirstAddRemote()) {
            uiHandler.sendMessageDelayed(uiHandler.obtainMessage(MSG_OPEN_DRAWER), 400);
        } else if (!(leftMenuController != null && leftMenuController.isShowing())) {
            uiHandler.sendMessage(uiHandler.obtainMessage(MSG_CLOSE_DRAWER));
        }

        // Without a connected device, the room's remote record is updated and, if the scene has
        // remotes, MSG_REFRESH_REMOTE queues the voice-support check.
        if (!deviceManager.isConnected()) {
            if (currentScene != null)
                DeviceManager.getInstance().updateRoomRemote(currentScene.getNo(), remote.getId(), true);
            if (currentScene != null && currentScene.getRemotes().size() > 0) {
                uiHandler.sendMessage(uiHandler.obtainMessage(MSG_REFRESH_REMOTE));
            }
        }

        // The stored layout is dropped before showRemote so the login broadcast does not redraw a
        // layout from the previous remote.
        remoteLayout = null;
        updateRemoteFlags(scene);
        showRemote(remote);
    }


    /**
     * Also called directly by the float button with a null request; then Allow starts the
     * dispatcher's checked request instead of proceeding, and Deny only closes the dialog.
     */
    @OnShowRationale(Manifest.permission.RECORD_AUDIO)
    void showRecordRationale(PermissionRequest request) {
        if (isDetached()) return;
        final CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(getContext());
        builder.setTitle(R.string.public_dialog_tittle_notice);
        builder.setMessage(R.string.permission_recorder_rationale);
        builder.setNegativeButton(R.string.button_deny, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(request != null) {
                    request.cancel();
                }
                dialog.dismiss();

            }
        });
        builder.setPositiveButton(R.string.button_allow, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                if(request != null) {
                    request.proceed();
                } else {
                    RemoteManagerFragmentPermissionsDispatcher.startVoiceFloatWithPermissionCheck(RemoteManagerFragment.this);
                }
                dialog.dismiss();
            }
        });
        CommonDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Called by the dispatcher once RECORD_AUDIO is granted; floatView exists only after
     * setupFloatView ran under simplified Chinese.
     */
    @NeedsPermission(Manifest.permission.RECORD_AUDIO)
    public void startVoiceFloat() {
        floatView.startListening();
    }

    /**
     * Closed-dustbin look, used by message 1003 after showTrashOpen.
     */
    public void resetDustbin() {
        dustbinIcon.setImageResource(R.drawable.img_edit_delete);
        dustbinLayout.setBackgroundColor(Color.GRAY);
    }

    /**
     * Has no effect when the float was never created.
     */
    public void setVoiceFloatVisible(boolean isShow) {
        if(floatView != null) {
            if(isShow) {
                floatView.setVisibility(View.VISIBLE);
            }else {
                floatView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Binds views, sets up the ad notice, creates uiHandler and the header and drawer listeners,
     * then reloads data. Runs from onCreateView through refreshViews and again on each later
     * refreshViews call, which rebinds everything and creates a new uiHandler.
     */
    @Override
    public void initViews(View v) {
        lucyDrawImage = (GifImageView) v.findViewById(R.id.lucyDrawImageView);
        /**
         * 初始化左上方场景提示
         */
        sceneNameText = (TextView) v.findViewById(R.id.txtview_scene_name);

        // refreshViews reads currentScene just before calling this, so the scene name is shown
        // right away.
        if (currentScene != null) {
            sceneNameText.setText(RemoteNameUtil.getDisplayName(getActivity(), currentScene.getName()));
        }
        remoteButtonLayout = (RelativeLayout) v.findViewById(R.id.rlayout_remote);

        wifiTipLayout = (RelativeLayout) v.findViewById(R.id.rlayout_wifi_tip);
        wifiTipText = (TextView) v.findViewById(R.id.text_wifi_tip);
        // Tapping the Wi-Fi tip opens the drawer and hides the tip.
        wifiTipLayout.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (uiHandler != null)
                    uiHandler.sendMessage(uiHandler.obtainMessage(MSG_OPEN_DRAWER));

                wifiTipLayout.setVisibility(View.GONE);
            }
        });

        titleText = (TextView) v.findViewById(R.id.txtview_title);
        // A TextView only scrolls a marquee ellipsis while it is selected, so the title is
        // selected up front.
        titleText.setSelected(true);

        dustbinLayout = (RelativeLayout) v.findViewById(R.id.rl);

        dustbinIcon = (ImageView) v.findViewById(R.id.dustbin);

        headerLayout = (RelativeLayout) v.findViewById(R.id.layout_header);
        /**
         * 广告提示
         */
        adLayout = (RelativeLayout) v.findViewById(R.id.layout_ad);

        adNoticeLayout = (RelativeLayout) v.findViewById(R.id.adNoticeLayout);
        ImageView imgCloseAd = (ImageView) v.findViewById(R.id.imgCloseAd);
        TextView txtAdInfo = (TextView) v.findViewById(R.id.textAdInfo);
        // The ad notice starts hidden and is shown only when a message is picked and has text for
        // the current language.
        adLayout.setVisibility(View.GONE);
        List<Advertisement> ads = UserDataManager.getInstance().getSortedMessages(3);
        // Only after the notice period has expired: messages already opened are removed, then one
        // of the rest is chosen at random. Example: three messages with one already opened leave
        // two, and nextInt(2) picks index 0 or 1.
        if (UserDataManager.getInstance().isAdNoticeExpired()) {

            List<String> showedAds = UserDataManager.getInstance().getShowedAdNotices();
            List<Advertisement> removes = new ArrayList<>();
            if (ads != null && ads.size() > 0) {
                for (Advertisement ad : ads) {
                    if (showedAds.contains(ad.getId()))
                        removes.add(ad);
                }
                ads.removeAll(removes);
            }
            if (ads != null && ads.size() > 0) {
                Random rd = new Random();
                int random = rd.nextInt(ads.size());

                Advertisement ad = ads.get(random);
                final String adId = ad.getId();
                final String inews;
                // Chinese languages use the detail text, all others the English detail; null or
                // empty text leaves the notice hidden.
                if (language == Language.SIMPLIFIED_CHINESE || language == Language.TRADITIONAL_CHINESE) {
                    inews = ad.getDetail();
                } else {
                    inews = ad.getDetail_en();
                }
                final Intent intent;
                final String url = ad.getLocalizedLink(IControlApplication.getAppContext());


                if (inews != null && inews.length() > 0) {
                    adLayout.setVisibility(View.VISIBLE);
                    adNoticeLayout.setVisibility(View.VISIBLE);
                    AppStateUtil.showAdNotice(getActivity());
                    txtAdInfo.setText(inews);
                    // A link makes the text clickable: a tap records the message as opened, hides
                    // the notice and opens the link with ACTION_VIEW. Without a link the text
                    // stays plain.
                    if (url != null && url.length() > 0) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    } else {
                        intent = null;
                    }
                    if (intent != null) {
                        txtAdInfo.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                UserDataManager.getInstance().addShowedAdNotice(adId);

                                adLayout.setVisibility(View.GONE);
                                startActivity(intent);
                            }
                        });
                    }
                }
                // Closing records the notice time and hides the notice without marking the message
                // as opened.
                imgCloseAd.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        UserDataManager.getInstance().saveAdNoticeTime();
                        adLayout.setVisibility(View.GONE);
                    }
                });
            }
        }

        sceneNameLayout = (RelativeLayout) v.findViewById(R.id.rlayout_scene_name);
        headerTitle = (TextView) v.findViewById(R.id.txtview_title);

        // Created anew on each initViews call; child fragments and the delayed tasks above post to
        // whichever handler was current when they got it.
        uiHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                // Messages arriving after detach are dropped, so the branches below do not run
                // without a host.
                if (isDetached()) {
                    return;
                }
                // Any message first closes a visible loading dialog, so posting any code ends a
                // pending load display.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }


                if (msg.what == MSG_AUTO_POPUP) {
                    DialogUtils.showNoIrVirtualTip(getActivity(), "自动弹出", false);
                } else if (msg.what == MSG_REFRESH_REMOTE) {
                    sendCheckEvent();
                } else if (msg.what == MSG_REFRESH_ALL) {
                    updateHeaderTitle();
                    loadRemoteData();

                } else if (msg.what == 1111117) {
                    // Code 1111117 shows the no-IR tip from a button tap and, under Chinese
                    // languages, plays no_ir.mp3 unless audio is already playing; a failed
                    // playback is only logged.
                    DialogUtils.showNoIrVirtualTip(getActivity(), "点击遥控按钮", false);
                    Language language = Language.getCurrent();

                    switch (language) {
                        case SIMPLIFIED_CHINESE:
                        case TRADITIONAL_CHINESE:
                            AudioPlayer audioPlayer = AudioPlayer.getInstance();
                            if (!audioPlayer.isPlaying()) {
                                try {
                                    audioPlayer.playAsset(getActivity(), "no_ir.mp3");
                                } catch (IOException e) {
                                    Log.e(TAG, e.getMessage());
                                }
                            }
                    }

                } else if (msg.what == MSG_UPLOAD_OK) {
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                    Toast.makeText(IControlApplication.getAppContext(), R.string.UploadDiyActivity_notice_upload_reult_ok, Toast.LENGTH_SHORT).show();
                    popupWindow = null;
                } else if (msg.what == MSG_UPLOAD_FAILED) {
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                    Toast.makeText(IControlApplication.getAppContext(), R.string.UploadDiyActivity_notice_upload_failure, Toast.LENGTH_SHORT).show();
                } else if (msg.what == MSG_UPLOAD_CANCEL) {

                } else if (msg.what == 101) {
                    // Codes 101 and 112 pass currentRemote to the menu controller: 101 updates the
                    // menu with false, 112 refreshes that remote's entry.
                    leftMenuController.updateMenu(false, currentRemote);
                } else if (msg.what == MSG_CLOSE_DRAWER) {
                    if (leftMenu != null)
                        drawerLayout.closeDrawer(leftMenu, true);
                } else if (msg.what == MSG_OPEN_DRAWER) {
                    if (leftMenu != null)
                        drawerLayout.openDrawer(leftMenu);
                    // Opening the drawer also marks the activity intent as no longer on its first
                    // run.
                    if (getActivity() != null)
                        getActivity().getIntent().putExtra("intent_params_first_run", false);
                } else if (msg.what == MSG_ADD_KEY) {
                    // MSG_ADD_KEY may carry the RemoteLayout to keep; AddKeyActivity is then
                    // opened for result with request code 10000.
                    if (msg.obj != null) {
                        remoteLayout = (RemoteLayout) msg.obj;
                    }
                    Intent intent = new Intent(getActivity(), AddKeyActivity.class);
                    startActivityForResult(intent, 10000);

                } else if (msg.what == 0) {
                    // Code 0 reloads data and refreshes the header; 113 only reloads and 111 only
                    // refreshes the header.
                    loadRemoteData();

                    updateHeaderTitle();

                } else if (msg.what == 1000) {//隐藏头部区域

                    hideHeader();
                } else if (msg.what == 1001) {//显示头部区域

                    showHeader();
                } else if (msg.what == 1002) {//垃圾筒显示打开     头部背景 变为红色

                    showTrashOpen();
                } else if (msg.what == 1003) {//垃圾筒显示关闭 头部背景 变成灰色
                    resetDustbin();
                } else if (msg.what == 111) {
                    updateHeaderTitle();
                } else if (msg.what == 1010) {
                    // Code 1010 locks the page while arg1 is 0: both header buttons and the host
                    // menu are disabled and the drawer is locked closed; any other arg1 unlocks
                    // all of them.
                    if (msg.arg1 == 0) {
                        leftButton.setEnabled(false);
                        rightButton.setEnabled(false);
                        if (remoteListener != null)
                            remoteListener.setMenuEnabled(false);
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    } else {
                        leftButton.setEnabled(true);
                        rightButton.setEnabled(true);
                        if (remoteListener != null)
                            remoteListener.setMenuEnabled(true);
                        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    }
                } else if (msg.what == 112) {
                    leftMenuController.refreshRemote(currentRemote);
                } else if (msg.what == 113) {
                    loadRemoteData();
                } else if (msg.what == MSG_PANEL_OFF) {
                    if (remoteListener != null) {
                        remoteListener.setMenuEnabled(false);
                    }
                } else if (msg.what == MSG_PANEL_ON) {
                    if (remoteListener != null) remoteListener.setMenuEnabled(true);
                } else if (msg.what == MSG_PRELOAD_EPG) {
                    preloadEpg();
                }
            }
        };
        // Toggles the drawer; does nothing until the menu view is bound.
        leftButton = (RelativeLayout) v.findViewById(R.id.rlayout_left_btn);
        leftButton.setOnClickListener(new SingleClickListener() {

            @Override
            public void onSingleClick(View v) {
                if (leftMenu == null) {
                    return;
                }
                if (!drawerLayout.isDrawerOpen(leftMenu)) {
                    drawerLayout.openDrawer(leftMenu);
                } else {
                    drawerLayout.closeDrawer(leftMenu);
                }
            }
        });
        rightButton = (RelativeLayout) v.findViewById(R.id.rlayout_right_btn);
        rightImageButton = (ImageButton) v.findViewById(R.id.imgbtn_right);
        leftImageButton = (ImageButton) v.findViewById(R.id.imgbtn_left);

        // Right button while the drawer is closed: hands the click to the shown child fragment.
        rightClickListener = new SingleClickListener() {

            @Override
            public void onSingleClick(View v) {
                if (currentFragment != null) {
                    currentFragment.initContentView(v);
                }
            }
        };

        // Scene name while the drawer is open: opens SceneActivity for result 2013, but only after
        // RemoteManager reports its data loaded; otherwise a toast is shown.
        sceneClickListener = new SingleClickListener() {

            @Override
            public void onSingleClick(View v) {
                if (!RemoteManager.getInstance().isLoaded()) {
                    Toast.makeText(getActivity(), R.string.some_data_not_loaded, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent sceneIntent = new Intent(getActivity(), SceneActivity.class);
                startActivityForResult(sceneIntent, 2013);
            }
        };

        // Right button while the drawer is open: starts the QR scanner with the from-device flag
        // set.
        qrClickListener = new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent scanIntent = new Intent(getActivity(), IxtetroQrCodeScanActivity.class);
                scanIntent.putExtra("intent_param_boolean_from_device", true);
                startActivity(scanIntent);
            }
        };

        rightButton.setOnClickListener(rightClickListener);

        headerContainer = (RelativeLayout) v.findViewById(R.id.layout_header);

        /**
         * 侧边菜单滑动，触发头部变化
         */
        drawerLayout = (DrawerLayout) v.findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        // The drawer listener swaps the header between the scene view and the remote view as the
        // menu opens and closes.
        drawerLayout.addDrawerListener(new DrawerStateListener());
        leftMenu = (LeftMenuLayout) v.findViewById(R.id.sliding_menu);

        // The reload ends in event 33008, which creates the menu controller for leftMenu.
        loadRemoteData();
    }

    /**
     * A hardware volume key sends the shown IR remote's volume codes; false when the page has none.
     */
    public boolean dispatchVolumeKey(int keyCode) {
        // NewIrRemoteFragment routes the key through dispatchRemoteKey and NormalIrRemoteFragment
        // through handleVolumeKey; both need a plain Remote, so box remote and RF pages return
        // false.
        if (currentFragment instanceof NewIrRemoteFragment && currentRemote instanceof Remote) {
            return ((NewIrRemoteFragment) currentFragment).dispatchRemoteKey(keyCode, (Remote) currentRemote);
        }
        if (currentFragment instanceof NormalIrRemoteFragment && currentRemote instanceof Remote) {
            return ((NormalIrRemoteFragment) currentFragment).handleVolumeKey(keyCode, (Remote) currentRemote);
        }
        return false;
    }

    public void refreshViews() {
        // currentScene is read before initViews so the scene name is set during binding; without a
        // root view nothing else happens.
        currentScene = RemoteManager.getInstance().getCurrentScene();
        if (rootView != null) {
            initViews(rootView);
        }
    }

    /**
     * Ties the header to the drawer: the right button, its icon and the title area follow the
     * drawer's open or closed state.
     */
    private class DrawerStateListener implements DrawerLayout.DrawerListener {

        @Override
        public void onDrawerStateChanged(int newState) {

        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {

            // Cross-fades while sliding, only when the density value is above 10: the scene name's
            // alpha equals the offset and the title's alpha its complement. Example: offset 0.25
            // gives 0.25 and 0.75.
            if (SystemUtils.getScreenDensity() > 10) {
                sceneNameLayout.setAlpha(slideOffset);
                titleText.setAlpha(1 - slideOffset);
            }
        }

        @Override
        public void onDrawerOpened(View drawerView) {

            // Open state: back icon, QR scan on the right button, scene name shown and clickable,
            // title and Wi-Fi tip hidden.
            leftImageButton.setBackgroundResource(R.drawable.navbar_back_2);
            rightButton.setOnClickListener(qrClickListener);

            rightImageButton.setBackgroundResource(R.drawable.navbar_scan);
            sceneNameLayout.setOnClickListener(sceneClickListener);
            sceneNameLayout.setVisibility(View.VISIBLE);
            headerTitle.setVisibility(View.GONE);
            wifiTipLayout.clearAnimation();
            wifiTipLayout.setVisibility(View.GONE);

            if (leftMenuController != null) {
                leftMenuController.onOpened();
            }
        }

        @Override
        public void onDrawerClosed(View drawerView) {

            // Closed state: the controller is told it closed and its selection is reset, then the
            // header returns to the menu icon, the title and the fragment's right-button action.
            if (leftMenuController != null) {
                leftMenuController.setClosed(true);
                leftMenuController.resetSelection();
            }

            leftImageButton.setBackgroundResource(R.drawable.navbar_menu_2);

            sceneNameLayout.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);

            rightButton.setOnClickListener(rightClickListener);
            rightImageButton.setBackgroundResource(R.drawable.navbar_small_2);
            // The extra remote button comes back only in mode 3 with a category 3 remote.
            if (ControlModeManager.getInstance().getMode() == 3) {
                if (currentRemote != null && currentRemote.getCategory() == 3) {
                    remoteButtonLayout.setVisibility(View.VISIBLE);
                    return;
                }
            }
            remoteButtonLayout.setVisibility(View.GONE);

        }

    }

    /**
     * Callback for a picked RF device: updates the header with the device model and current scene,
     * then swaps in the device's page.
     */
    @Override
    public void onRfDeviceSelected(RfDevice device) {
        rightButton.setVisibility(View.VISIBLE);
        if (!(leftMenuController != null && leftMenuController.isShowing())) {
            uiHandler.sendMessage(uiHandler.obtainMessage(MSG_CLOSE_DRAWER));
        }

        rightImageButton.setBackgroundResource(R.drawable.navbar_small_2);

        titleText.setTextColor(Color.WHITE);
        titleText.setText(device.getModel());
        currentScene = RemoteManager.getInstance().getCurrentScene();
        if (currentScene != null) {
            sceneNameText.setText(RemoteNameUtil.getDisplayName(getActivity(), currentScene.getName()));
        }

        rightButton.setOnClickListener(rightClickListener);

        // The page is swapped only when the app is ready, a user is logged in and the device has a
        // non-empty address; otherwise only the header changes.
        if (UserDataManager.getInstance().isAppReady()) {
            if (UserDataManager.getInstance().getCurrentUser() == null) {
                return;
            }
            if (device.getAddress() == null || device.getAddress().length == 0) {
                return;
            }
            // Cache key: address array text plus owner id. Example: address {1, 2} and owner id 7
            // give "[1, 2]7".
            String deviceId = Arrays.toString(device.getAddress()) + device.getOwnerId();

            if (fragmentCache.get(deviceId) == null || fragmentCache.get(deviceId).get() == null) {
                // Type 4 gets RfColorLightFragment, 10 RfColorTempFragment and 74
                // RfSwitchFragment, each built from the device serialised as JSON.
                if (device.getType() == 4) {
                    currentFragment = RfColorLightFragment.newInstance(JSON.toJSONString(device));
                } else if (device.getType() == 10) {
                    currentFragment = RfColorTempFragment.newInstance(JSON.toJSONString(device));
                } else if (device.getType() == 74) {
                    currentFragment = RfSwitchFragment.newInstance(JSON.toJSONString(device));
                }
                fragmentCache.put(deviceId, new SoftReference<SyncStatusBaseFragment>(currentFragment));

                // A newly built page also sets type_tab to 0 on the activity intent.
                if (getActivity() != null) {
                    getActivity().getIntent().putExtra("type_tab", 0);
                }
            } else {
                currentFragment = fragmentCache.get(deviceId).get();
            }

            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fr_container, currentFragment);
            fragmentTransaction.commitAllowingStateLoss();

            // The scene and uiHandler are handed to the page after its transaction is queued.
            if (currentFragment != null) {
                currentFragment.setRemote(currentScene);
                currentFragment.setHandler(uiHandler);
            }

        }

    }

    /**
     * The left menu has nothing left to show: the main screen shows its no-devices page, unless
     * another tab is shown.
     */
    @Override
    public void showNoneDevicesTab() {
        // Uses the framework's isHidden state rather than the hidden field.
        if (remoteListener != null && !isHidden()) {
            remoteListener.showNoneDevicesTab();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // rootView is set first because refreshViews binds from it and setupFloatView adds the
        // float to it.
        rootView = inflater.inflate(R.layout.fragment_remote_manager, container, false);
        refreshViews();
        setupFloatView();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Keyed on result code 2013 from the scene picker, whatever the request code: the stored
        // layout is dropped and the scene name refreshed.
        if (resultCode == 2013) {
            remoteLayout = null;
            currentScene = RemoteManager.getInstance().getCurrentScene();
            if (currentScene != null)
                sceneNameText.setText(RemoteNameUtil.getDisplayName(getActivity(), currentScene.getName()));

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registers for bus events and broadcasts for the attached lifetime; both are undone in
        // onDetach.
        EventBus.getDefault().register(this);
        registerReceiver();
        // The host must implement OnInteractBaseRemoteActListener; any other host makes attach
        // fail with a RuntimeException.
        if (context instanceof OnInteractBaseRemoteActListener) {
            remoteListener = (OnInteractBaseRemoteActListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnInteractBaseRemoteActListener");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Caches the device manager singleton used by the header, the receiver and the
        // remote-change code.
        this.deviceManager = DeviceManager.getInstance();
        NotificationHelper.init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the last remote layout, the menu view and the float view.
        if (remoteLayout != null) remoteLayout.recycle();
        if (leftMenu != null) {
            leftMenu.release();
            leftMenu = null;
        }
        if (floatView != null) {
            floatView.destroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Undoes onAttach: receiver, bus registration, then the cached fragments and the host
        // reference.
        getActivity().unregisterReceiver(receiver);
        EventBus.getDefault().unregister(this);
        fragmentCache.clear();
        remoteListener = null;
    }

    /**
     * Selects a remote sent on the bus: finds the scene holding a remote with the same id, falling
     * back to the current scene, saves it as current and displayed, sets mode 3 and lets the menu
     * controller select it. When several scenes hold the id the last one scanned wins; example:
     * scenes A and B both hold it, so B is chosen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Remote remote) {
        List<Scene> scenes = RemoteManager.getInstance().getScenes();
        Scene scene = RemoteManager.getInstance().getCurrentScene();
        for (Scene s : scenes) {
            if (s == null) continue;
            if (s.getRemotes().size() > 0) {
                for (Remote rem : s.getRemotes()) {
                    if (remote.getId().equals(rem.getId())) {
                        scene = s;
                    }
                }
            }
        }

        RemoteManager.getInstance().setCurrentScene(scene);
        IControlApplication.peekInstance().saveDisplayedSceneId(scene.getNo());
        ControlModeManager.getInstance().setMode(3);
        leftMenuController.onRemoteSelected(scene, remote);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        // Showing again reloads the scene and its data as onResume does; hiding only hides the
        // float.
        if (!hidden) {
            currentScene = RemoteManager.getInstance().getCurrentScene();
            loadRemoteData();
            if (currentScene != null) {
                sceneNameText.setText(RemoteNameUtil.getDisplayName(getActivity(), currentScene.getName()));
            }
        } else {
            if (floatView != null) {
                floatView.hide();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (floatView != null) {
            floatView.hide();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // For RECORD_AUDIO the first grant result decides the toast; the results then go to the
        // generated dispatcher, which calls the matching annotated method.
        for (String permission : permissions) {
            if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getContext(), getText(R.string.permission_recorder_never_askagain), Toast.LENGTH_SHORT).show();
                }
            }
        }

        RemoteManagerFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads only while this tab is shown; a hidden page reloads when onHiddenChanged shows
        // it.
        if (!hidden) {
            currentScene = RemoteManager.getInstance().getCurrentScene();
            loadRemoteData();
            if (currentScene != null) {
                sceneNameText.setText(RemoteNameUtil.getDisplayName(getActivity(), currentScene.getName()));
            }
        }

        // Float visibility follows the voice setting, enabled by default, each time the page
        // resumes.
        boolean isEnable = SharedPrefsHelper.getInstance().getPreferences().getBoolean("vaiable_voice_setting", true);
        if (isEnable) {
            if (floatView != null)
                floatView.setVisibility(View.VISIBLE);
        }
        if (!isEnable) {
            if (floatView != null)
                floatView.setVisibility(View.GONE);
        }
    }

    /**
     * Shown when the microphone is denied, by the dispatcher or by the float button on an app-op
     * denial; Cancel only closes it.
     */
    @OnPermissionDenied(Manifest.permission.RECORD_AUDIO)
    void showRecordPermissionDenied() {
        if (isDetached()) return;
        final CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(getContext());
        builder.setTitle(R.string.public_dialog_tittle_notice);
        builder.setMessage(R.string.permission_recorder_denied);
        builder.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        // OK opens this app's details page in system settings through
        // ACTION_APPLICATION_DETAILS_SETTINGS with a package URI; NEW_TASK is set because the
        // start goes through the context.
        builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + IControlApplication.getPackageNameCached()));
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);

                dialog.dismiss();
            }
        });

        CommonDialog dialog = builder.create();
        dialog.show();
    }

    @OnNeverAskAgain(Manifest.permission.RECORD_AUDIO)
    void onRecordPermissionNeverAskAgain() {
        // Called by the dispatcher when asking again is blocked; only a toast is shown.
        Toast.makeText(getContext(), R.string.permission_recorder_never_askagain, Toast.LENGTH_SHORT).show();
    }

    /**
     * Unlike dispatchVolumeKey, only NewIrRemoteFragment receives keys here; any other page
     * returns false.
     */
    public boolean onRemoteKeyEvent(int keyCode, KeyEvent keyEvent) {

        if (currentRemote instanceof Remote) {
            if (currentFragment instanceof NewIrRemoteFragment) {
                NewIrRemoteFragment mNewFragment = (NewIrRemoteFragment) currentFragment;
                return mNewFragment.dispatchRemoteKey(keyCode, (Remote) currentRemote);
            }
        }
        return false;
    }

    /**
     * Open-dustbin look, used by message 1002.
     */
    public void showTrashOpen() {
        dustbinIcon.setImageResource(R.drawable.img_open_trash);
        dustbinLayout.setBackgroundColor(Color.RED);
    }

    /**
     * Main-thread dispatcher for bus events by code. The first if-chain and the second are
     * separate, so after a match in the first the second chain's codes are still compared.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        if (event.getCode() == 110) {
            // Code 110 reloads scene data.
            loadRemoteData();
        } else if (event.getCode() == 33001) {
            // Code 33001 carries a string resource id for the loading message; 33002 closes the
            // dialog; 33003 toasts a string resource id.
            showLoadingDialog((Integer) event.getData());
        } else if (event.getCode() == 33002) {
            dismissLoading();
        } else if (event.getCode() == 33003) {
            ToastUtil.showToast(getActivity(), getString((Integer) event.getData()));
        } else if (event.getCode() == 7001) {
            // Code 7001 carries a name formatted into the sync-changed message.
            Object[] args = new Object[1];
            args[0] = (String) event.getData();
            Toast.makeText(getActivity(), getString(R.string.ixtetro_socket_sync_changed, args), Toast.LENGTH_SHORT).show();
        } else if (event.getCode() == 12012) {
            // Code 12012 carries ready text that is toasted as it is.
            String data = (String) event.getData();
            Toast.makeText(getActivity(), data, Toast.LENGTH_SHORT).show();
        } else if (event.getCode() == 9001) {
            // Code 9001 carries an OTT device: the menu status is cleared and the Wi-Fi tip slides
            // in from the left over one second while fading in.
            OttDevice ottDevice = (OttDevice) event.getData();
            if (ottDevice != null) {
                leftMenuController.clearStatus();

                if (wifiTipLayout != null) {
                    wifiTipLayout.setVisibility(View.VISIBLE);
                    wifiTipText.setText(String.format(getString(R.string.ixtetro_bg_wifi_tip), ottDevice.getDeviceName()));

                    AnimatorSet animatorSet = new AnimatorSet();  //组合动画
                    animatorSet.setDuration(1000);
                    // The start offset is the parent width minus the tip's left edge. Example: a
                    // parent 1080 px wide and a left edge at 40 px start the tip at -1040 px,
                    // sliding to 0.
                    int parentRightLength = ((ViewGroup) wifiTipLayout.getParent()).getWidth() - wifiTipLayout.getLeft();
                    animatorSet.playTogether(
                            ObjectAnimator.ofFloat(wifiTipLayout, "alpha", 0, 1),  //透明度渐变动画
                            ObjectAnimator.ofFloat(wifiTipLayout, "translationX", -parentRightLength, 0) //平移动画
                    );
                    animatorSet.start();
                }
            }

        } else if (event.getCode() == 31031) {
            // Code 31031 runs onLaunchSetup.
            onLaunchSetup();
        } else if (event.getCode() == 32005) {
            // Codes 32005 and 32006 end a delete: both close the loading dialog and toast success
            // or failure.
            WifiPlug plug = (WifiPlug) event.getData();
            dismissLoading();
            Toast.makeText(getActivity(), getString(R.string.DownDiyActivity_delete_success), Toast.LENGTH_SHORT).show();
        } else if (event.getCode() == 32006) {
            dismissLoading();
            Toast.makeText(getActivity(), getString(R.string.DownDiyActivity_delete_failure), Toast.LENGTH_SHORT).show();
        } else if (event.getCode() == 2000) {
            // Code 2000 adds a newly found RF device to the menu.
            RfDevice device = (RfDevice) event.getData();
            leftMenuController.onRfDeviceAdded(device);
        } else if (event.getCode() == 33008) {
            // Code 33008 comes from loadRemoteData: a new controller replaces the old one with
            // currentScene and these devices, then the menu view is initialised.
            List<RfDevice> rfDevices = (List<RfDevice>) event.getData();
            leftMenuController = new LeftMenuController(leftMenu, currentScene, rfDevices, this);
            leftMenu.init(getActivity());
        } else if (event.getCode() == 80001) {
            // Code 80001 selects the voice result's scene and remote in the menu when a result is
            // present.
            VoiceResult voiceResult = (VoiceResult) event.getData();
            if (voiceResult != null) {
                Scene scene = voiceResult.getScene();
                Remote remote = voiceResult.getRemote();
                leftMenuController.onRemoteSelected(scene, remote);
            }
        } else if (event.getCode() == 10111) {
            // Code 10111 refreshes the menu with the current scene.
            Scene scene = RemoteManager.getInstance().getCurrentScene();
            leftMenuController.refreshScene(scene);
        }
        if (event.getCode() == 100001) {
            // Code 100001 saves the voice result's scene and remote as displayed and sets mode 3
            // before selecting them in the menu.
            VoiceResult voiceResult = (VoiceResult) event.getData();
            IControlApplication.peekInstance().saveDisplayedSceneId(voiceResult.getScene().getNo());
            IControlApplication.peekInstance().saveRoomRemoteId(voiceResult.getScene().getNo(), voiceResult.getRemote().getId());
            ControlModeManager.getInstance().setMode(3);
            leftMenuController.onRemoteSelected(voiceResult.getScene(), voiceResult.getRemote());
        } else if (event.getCode() == 50001) {
            // Code 50001 reloads data; 70001 reloads the menu; 33009 toasts a delete failure.
            loadRemoteData();
        } else if (event.getCode() == 70001) {//刷新数据
            leftMenuController.reloadMenu();
        } else if (event.getCode() == 33009) {
            ToastUtil.showToast(getActivity(), getString(R.string.DownDiyActivity_delete_failure));
        } else if (event.getCode() == RemoteDataManager.EVENT_SYNC_STATE_CHANGED) {
            // Sync codes make the child refresh its sync display; 32223 and 32226 also toast, and
            // 32226 reloads data as well.
            if (currentFragment != null)
                currentFragment.refreshSyncState();
        } else if (event.getCode() == 32223) {
            if (currentFragment != null)
                currentFragment.refreshSyncState();

            ToastUtil.showToast(getActivity(), getString(R.string.config_tip_ok));
        } else if (event.getCode() == 32224) {
            if (currentFragment != null)
                currentFragment.refreshSyncState();
        } else if (event.getCode() == 32226) {
            if (currentFragment != null)
                currentFragment.refreshSyncState();

            ToastUtil.showToast(getActivity(), getString(R.string.config_tip_down_ok));
            loadRemoteData();
        } else if (event.getCode() == 40001) {
            // Code 40001 is sticky and removed when handled so it is not delivered again. The
            // dialog opens when the driver is bound to this scene number with type 1, or to this
            // remote id with type 2; && binds before ||.
            EventBus.getDefault().removeStickyEvent(event);
            String message = (String) event.getData();
            ConfigDevice driver = (ConfigDevice) event.getExtra();
            if (driver.getConfigDefaultDeviceType() == 1 && driver.getBindRoomNum() == currentScene.getNo() || driver.getConfigDefaultDeviceType() == 2 && driver.getBindRemoteId().equals(currentRemote.getId())) {
                showDriverSelectDialog(message);
            }
        } else if (event.getCode() == 32239) {
            // Code 32239 is posted by sendCheckEvent; clearing flagT2 here stops the tip from
            // appearing again.
            IControlApplication.flagT2 = false;
            final CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(getActivity());
            builder.setView(LayoutInflater.from(getActivity()).inflate(R.layout.layout_uei_sdk_tip, null));
            builder.setTitle(R.string.drive_tip);
            builder.setPositiveButton(R.string.public_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            CommonDialog diyDialog = builder.create();
            diyDialog.show();
        }
    }

    /**
     * Prepares the loading dialog with the sync message without showing it, finishes the guide
     * activity if one is open, asks for a device check when none is connected, and reloads data.
     */
    private void onLaunchSetup() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity(), R.style.CustomProgressDialog);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setMessage(R.string.layout_tiqia_cloud_config_sync);
        Logger.debug(RemoteManagerFragment.TAG, "LaunchActivity.#####....onCreate....startBackgroundService......discovering wifi devices ");
        Activity guideActivity = RemoteGuidActivity.currentActivity;
        if (guideActivity != null) {
            guideActivity.finish();
        }
        if (!DeviceManager.getInstance().isConnected()) {
            Logger.warning(RemoteManagerFragment.TAG, "RemoteActivity..........onCreate.....@@@@.....设备为连接，发送检查设备请求INTENT_ACTION_CHECK_DEVICES_REQUEST");
            DeviceManager.getInstance().sendCheckDevicesRequest(BaseRemoteActivity.class);
        }
        loadRemoteData();
    }
}
