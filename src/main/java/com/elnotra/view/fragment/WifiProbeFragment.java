/*
 * Lets the user search the current Wi-Fi network for one kind of device and add what it finds; the
 * kind comes from the wifi_type argument and is an OTT box, a plug, a hotel board or a ubang.
 * Background searches report to a main-thread Handler built in onCreate, which wraps each result
 * in a UbangDevice, adds it to foundDevices without duplicates and pushes the list to the child
 * SearchWifiDevicesFragment. The flags ottSearchDone, plugSearchDone and probeDone decide when
 * stopProbe resets the UI, and the destroyed flag turns late callbacks into no-ops. A
 * network-state broadcast receiver keeps the SSID label current, and an EventBus event replaces
 * the child list with a device detail or add screen. The location grant, through the generated
 * WifiProbeFragmentPermissionsDispatcher, leads to the current SSID being shown.
 */
package com.elnotra.view.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.example.autoscrollviewpager.AutoScrollViewPager;
import com.elnotra.FragmentCallback;
import com.elnotra.app.Event;
import com.elnotra.app.IControlApplication;
import com.elnotra.dev.DeviceUtils;
import com.elnotra.entity.CommonDialog;
import com.elnotra.ott.CommandExecutor;
import com.elnotra.ott.OttDevice;
import com.elnotra.util.AppLauncher;
import com.elnotra.util.AppStateUtil;
import com.elnotra.util.PlugInfoUploader;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.StatisticsUtil;
import com.elnotra.util.ToastUtil;
import com.elnotra.util.VariableManager;
import com.elnotra.view.LoadingDialog;
import com.tiaqiaa.plug.PlugListeners.PlugSearchListener;
import com.ixtetro.icontrol.BaseWebActivity;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.baseremote.BaseRemote;
import com.ixtetro.icontrol.baseremote.BaseRemoteHelper;
import com.ixtetro.icontrol.entity.Language;
import com.ixtetro.icontrol.loc.LocationManager;
import com.ixtetro.icontrol.util.Logger;
import com.ixtetro.plug.bean.PlugInfo;
import com.ixtetro.plug.impl.WifiPlugConnector;
import com.ixtetro.wifi.UbangDevice;
import com.ixtetro.wifi.WifiUtils;
import com.ixtetro.wifi.plug.WifiPlug;
import com.ixtetro.wifi.plug.WifiPlugListeners.ConnectListener;
import com.ixtetro.wifi.plug.impl.WifiPlugManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * The PermissionsDispatcher processor generates WifiProbeFragmentPermissionsDispatcher from this
 * annotation, so the annotated permission methods below must stay non-private.
 */
@RuntimePermissions
public class WifiProbeFragment extends Fragment implements FragmentCallback {
    /**
     * Values for wifiType, passed through newInstance. Searches and stop conditions compare
     * against them.
     */
    public static final int TYPE_OTT_BOX = 3;
    public static final int TYPE_PLUG = 2;
    public static final int TYPE_HOTEL = 4;
    /**
     * Bundle key under which newInstance stores the type and onCreate reads it back.
     */
    public static final String WIFI_TYPE_KEY = "wifi_type";
    private static final String TAG = "com.elnotra.view.fragment.x";
    /**
     * What codes for the Handler. The Handler also handles the bare codes 1, 2 and 4.
     */
    protected static final int MSG_PLUG_FOUND = 1001;
    protected static final int MSG_SEARCH_DONE = 1002;
    protected static final int MSG_PLUG_SEARCH_DONE = 1003;
    public static final int TYPE_UBANG = 5;
    /**
     * A mode value for onModeChanged that only refreshes the SSID label and is never stored as
     * directMode.
     */
    public static final int MODE_WIFI_CHANGED = 10;
    /**
     * Plug device_type values. A device_type of 2 is treated literally as a ubang throughout.
     */
    public static final int DEVICE_TYPE_WIFIPLUG = 0;
    public static final int DEVICE_TYPE_HOTEL = 1;
    private RelativeLayout deviceSearchLayout;
    /**
     * Reset in startSearchAnimation and set by the Handler. Together they decide which completion
     * message calls stopProbe.
     */
    protected boolean ottSearchDone = false;
    protected boolean plugSearchDone = false;
    protected boolean probeDone = false;
    View configAndProbeLayout;
    View noWifiDeviceLayout;
    TextView probeStateText;
    TextView usingWifiSsid;
    TextView wifiDisconnectedText;
    ImageButton probeButton;
    Animation probeAnimation;
    RelativeLayout scrollLayout;
    private AutoScrollViewPager bannerPager;
    /**
     * Makes startProbe a toggle: set by startSearchAnimation, cleared by stopProbe.
     */
    boolean isSearching;
    WifiConfigFailedFragment directFragment;
    WifiConfigFragment deviceFragment;
    SearchWifiDevicesFragment probeFragment;
    private DeviceDetailFragment configFragment;
    FragmentManager fragmentManager;
    private ProbeListener listener;
    /**
     * Results of the current search. contains() relies on UbangDevice equality, so a device
     * reported twice shows once.
     */
    List<UbangDevice> foundDevices = new ArrayList<>();
    public boolean autoConnectEnabled = false;
    public boolean manualConnectEnabled = false;
    /**
     * Set to true only by wifiStateReceiver and polled by waitForConnection on a worker thread.
     * Callers reset it to false before waiting.
     */
    private boolean wifiConnected = false;
    /**
     * Created in onCreate and null before it. Every posted UI update and every background result
     * goes through it.
     */
    private Handler handler;
    /**
     * Set in onDestroy and read through isFragmentDestroyed by async callbacks so they stop
     * touching the fragment.
     */
    private boolean destroyed;
    private int wifiType = TYPE_OTT_BOX;
    /**
     * Credentials uploaded with the first matching plug a search finds, then cleared. They are
     * written only through the static setters.
     */
    private String pendingSsid;
    private String pendingPassword;
    /**
     * Filled by Handler message code 4 and exposed through getAddedSsids.
     */
    private List<String> addedSsids = new ArrayList<>();
    /**
     * A value of 1 lets searching and device selection proceed without active Wi-Fi. Only
     * onModeChanged sets it, and only for the ubang type.
     */
    private int directMode = 0;
    /**
     * Held so onDestroy can dismiss a dialog still waiting on a plug connect.
     */
    private AlertDialog plugConnectDialog;

    /**
     * The type goes into the arguments rather than a field, so it survives fragment recreation.
     * onCreate reads it back, defaulting to TYPE_OTT_BOX.
     */
    public static WifiProbeFragment newInstance(int type) {
        WifiProbeFragment fragment = new WifiProbeFragment();
        Bundle args = new Bundle();
        args.putInt(WIFI_TYPE_KEY, type);
        fragment.setArguments(args);
        return fragment;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public Handler getHandler() {
        return handler;
    }

    public FragmentManager getChildManager() {
        return fragmentManager;
    }

    /**
     * Receives NETWORK_STATE_CHANGED_ACTION broadcasts. On connect and on disconnect alike it
     * refreshes the label, posts event 60001 with the current SSID, and updates the config form.
     */
    private BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

            if (null != parcelableExtra) {
                NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                NetworkInfo.State state = networkInfo.getState();
                boolean isConnected = state == NetworkInfo.State.CONNECTED;
                if (isConnected) {
                    Logger.d(TAG, "wifi connected!");
                } else {
                    Logger.d(TAG, "wifi disconnected!");
                }
                showWifiName(WifiUtils.getSsid(context));
                Event event = new Event();
                event.setId(60001);
                event.setObject(WifiUtils.getSsid(context));
                EventBus.getDefault().post(event);

                // The form gets the new SSID only while it is visible. A hidden form keeps its old
                // value.
                if (deviceFragment != null && deviceFragment.isVisible()) {
                    deviceFragment.setSsid(WifiUtils.getSsid(context));
                }
            }
            // Reads the network info a second time to latch wifiConnected. Nothing here sets it
            // back to false on disconnect.
            NetworkInfo netInfo = intent.getParcelableExtra("networkInfo");
            if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
                wifiConnected = true;
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered here and unregistered in onDetach, so SSID updates arrive while the fragment
        // is attached, even before its view exists.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        DeviceUtils.registerReceiver(context, wifiStateReceiver, intentFilter, true);
        // The listener is optional. A host activity that does not implement ProbeListener simply
        // gets no onUriSelected calls.
        if (context instanceof ProbeListener) {
            listener = (ProbeListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            wifiType = getArguments().getInt(WIFI_TYPE_KEY, TYPE_OTT_BOX);
        }

        AppStateUtil.onWifiProbeCreated(getActivity().getApplicationContext());
        // The no-argument Handler binds to the looper of the thread running onCreate, the main
        // thread, so messages sent from search threads are handled where views can be touched.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Messages that arrive after onDestroy are dropped.
                if (isFragmentDestroyed(WifiProbeFragment.this)) {
                    return;
                }
                switch (msg.what) {
                    // Sent by the plug search callback in startProbe with a WifiPlug in obj.
                    case MSG_PLUG_FOUND:
                        if (msg.obj == null || getActivity() == null) {
                            return;
                        }
                        WifiPlug plug = (WifiPlug) msg.obj;
                        int deviceType = plug.getDevice_type();
                        // The icon given here is replaced below according to device_type.
                        UbangDevice device = new UbangDevice(plug.getName(), plug.getMac(), R.drawable.wifiplug_icon2, deviceType, plugCallbackOf(WifiProbeFragment.this, plug));
                        if (deviceType == 2) {
                            device.setIcon(R.drawable.ubang_icon2);
                            device.setName(getString(R.string.ubang_menu));
                        } else if (deviceType == DEVICE_TYPE_HOTEL) {
                            device.setIcon(R.drawable.icon_hotel);
                            device.setName(getString(R.string.hotel_board));
                        } else {
                            device.setIcon(R.drawable.wifiplug_icon2);
                            device.setName(getString(R.string.ixtetro_wifiplug));
                        }
                        device.setRawDevice(plug);
                        // Maps the plug's device_type to the list's type: 2 stays 2, hotel (1)
                        // becomes 3 and any other value becomes 0. A hotel board with device_type
                        // 1 is therefore listed as type 3.
                        device.setDeviceType(deviceType == 2 ? 2 : deviceType == DEVICE_TYPE_HOTEL ? 3 : DEVICE_TYPE_WIFIPLUG);

                        // A plug already held by WifiPlugManager is shown as added. The match uses
                        // WifiPlug equality.
                        List<WifiPlug> connectedPlugs = WifiPlugManager.getInstance().getPlugs();
                        if (connectedPlugs != null && connectedPlugs.contains(plug)) {
                            device.setAdded(true);
                        }
                        // The list refresh, app-state hook and statistic run only for a device not
                        // already in the list, so a repeated report counts once.
                        if (!foundDevices.contains(device)) {
                            foundDevices.add(device);
                            probeFragment.updateWifiDevices(foundDevices);
                            AppStateUtil.onWifiPlugFound(getActivity().getApplicationContext());
                            StatisticsUtil.recordWifiPlugFound();
                        }
                        break;
                    // For the plug, hotel and ubang types this message ends the probe at once. For
                    // OTT it ends the probe only if message 1 has already set probeDone.
                    case MSG_SEARCH_DONE:
                        ottSearchDone = true;
                        if ((probeDone && getWifiType(WifiProbeFragment.this) == TYPE_OTT_BOX)
                                || TYPE_PLUG == getWifiType(WifiProbeFragment.this) || TYPE_HOTEL == getWifiType(WifiProbeFragment.this) || getWifiType(WifiProbeFragment.this) == TYPE_UBANG) {
                            stopProbe();
                        }
                        break;
                    case MSG_PLUG_SEARCH_DONE:
                        plugSearchDone = true;
                        // Needs probeDone, plus either the OTT search finished or a non-Chinese
                        // locale in which no OTT search runs.
                        if (probeDone && (ottSearchDone || !IControlApplication.isChineseLocale)) {
                            stopProbe();
                        }
                        break;
                    // Marks the probe done. OTT stops at once. Plug and ubang stop only if
                    // MSG_SEARCH_DONE came first, otherwise they wait for it. Hotel returns here
                    // and stops on MSG_SEARCH_DONE instead.
                    case 1:
                        probeDone = true;
                        if (getWifiType(WifiProbeFragment.this) != TYPE_OTT_BOX) {
                            if (ottSearchDone && (TYPE_PLUG == getWifiType(WifiProbeFragment.this) || getWifiType(WifiProbeFragment.this) == TYPE_UBANG)) {
                                stopProbe();
                                break;
                            }
                            return;
                        }
                        stopProbe();
                        break;
                    // An OTT box found by the search thread, carried as an OttDevice in obj and
                    // wrapped in a BaseRemote so the list can show whether it is already added.
                    case 2:
                        if (msg.obj == null) {
                            return;
                        } else {
                            OttDevice ottDevice = (OttDevice) msg.obj;
                            UbangDevice boxDevice = new UbangDevice(ottDevice.getName(), ottDevice.getAddress(), R.drawable.machine_wifibox, 1, ottCallbackOf(WifiProbeFragment.this, ottDevice));
                            BaseRemote remote = new BaseRemote(ottDevice);
                            boxDevice.setRawDevice(remote);

                            if (BaseRemoteHelper.isAdded(remote)) {
                                boxDevice.setAdded(true);
                            }
                            if (!foundDevices.contains(boxDevice)) {
                                foundDevices.add(boxDevice);
                                probeFragment.updateWifiDevices(foundDevices);
                            }
                            // Any box found hides the no-device hint, even when it was already in
                            // the list.
                            noWifiDeviceLayout.setVisibility(View.GONE);
                        }
                        break;
                    case 4:
                        addedSsids.add((String) msg.obj);
                        break;
                }
            }
        };
        // When fine location is denied, the fragment's own rationale dialog is shown with a null
        // request, and its Allow button starts the dispatcher check. Otherwise the dispatcher
        // checks both location permissions and calls onLocationPermissionGranted or asks the
        // system.
        if (PermissionChecker.checkSelfPermission(IControlApplication.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PermissionChecker.PERMISSION_DENIED) {
            showLocationRationale(null);
        } else {
            WifiProbeFragmentPermissionsDispatcher.onLocationPermissionGrantedWithPermissionCheck(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wifiplug_probe, container, false);
        // Assigned before bindViews, which commits a child transaction through it for non-OTT
        // types.
        fragmentManager = getChildFragmentManager();
        bindViews(view);
        return view;
    }

    /**
     * A null, blank or whitespace-only SSID, or Wi-Fi not connected, shows the disconnected text
     * instead. Views are null-checked because the receiver can call this before onCreateView. For
     * SSID "HomeNet" the label reads the current_wifi string followed by HomeNet.
     */
    private void showWifiName(String wifiSsid) {
        if (!WifiUtils.isWifiConnected() || wifiSsid == null || wifiSsid.trim().equals("")) {
            if (wifiDisconnectedText != null) {
                wifiDisconnectedText.setVisibility(View.VISIBLE);
            }
            if (usingWifiSsid != null) {
                usingWifiSsid.setVisibility(View.INVISIBLE);
            }
            return;
        }
        if (wifiDisconnectedText != null) {
            wifiDisconnectedText.setVisibility(View.INVISIBLE);
        }
        if (usingWifiSsid != null) {
            usingWifiSsid.setVisibility(View.VISIBLE);
            usingWifiSsid.setText(getActivity().getResources().getString(R.string.current_wifi) + wifiSsid);
        }
    }


    /**
     * Blocks for up to about 31 seconds and is reached only through connectInBackground on a
     * worker thread. It returns false if addNetwork gives -1 or enableNetwork fails, and otherwise
     * returns the result of waitForConnection.
     */
    private boolean connectToWifi(String wifiSsid, String pwd) {
        WifiConfiguration configuration = new WifiConfiguration();

        WifiManager manager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        configuration.allowedAuthAlgorithms.clear();
        configuration.allowedGroupCiphers.clear();
        configuration.allowedKeyManagement.clear();
        configuration.allowedPairwiseCiphers.clear();
        configuration.allowedProtocols.clear();

        // WPA-PSK network with TKIP and CCMP ciphers
        configuration.SSID = "\"" + wifiSsid + "\"";
        configuration.preSharedKey = "\"" + pwd + "\"";
        // Marks the network as hidden, so the platform actively probes for it by name when
        // connecting.
        configuration.hiddenSSID = true;
        configuration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);

        configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

        configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);

        configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);

        int networkId = manager.addNetwork(configuration);

        if (networkId != -1) {
            // Passing true also asks the platform to disable other configured networks, so it
            // attempts this one.
            boolean enabled = manager.enableNetwork(networkId, true);
            if (!enabled) {
                return false;
            }
        } else {
            return false;
        }
        boolean ret = waitForConnection(manager, networkId);
        // A further one-second pause follows every wait, whether or not it succeeded.
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * Polls wifiConnected once a second for at most 30 rounds. The countdown runs from 30 to 1 and
     * the network is re-enabled when i is 30, 25, 20, 15, 10 and 5, six times in all. It returns
     * false after roughly 30 seconds without a connection.
     */
    private boolean waitForConnection(WifiManager manager, int netId) {
        int i = 30;
        do {
            if (wifiConnected) {
                return true;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // re-enable the network every five seconds
            if (i % 5 == 0) {
                manager.enableNetwork(netId, true);
            }
            i--;
        } while (i > 0);
        return false;
    }

    /**
     * A tap during a search stops it instead of starting another. Otherwise it clears old results,
     * shows the list child and launches the searches that fit wifiType.
     */
    public void startProbe() {
        if (isSearching) {
            stopProbe();
            return;
        }
        // Removing the config children and starting the animation are posted to the Handler, so
        // they run on the main thread after this method returns. The replace below is committed
        // directly.
        handler.post(new Runnable() {
            @Override
            public void run() {
                FragmentTransaction transaction = fragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
                if (directFragment != null) {
                    transaction.remove(directFragment);
                }
                if (deviceFragment != null) {
                    transaction.remove(deviceFragment);
                }
                transaction.commitAllowingStateLoss();
                startSearchAnimation();
            }
        });

        // One list fragment is reused across searches and created on the first probe only.
        if (probeFragment == null) {
            probeFragment = SearchWifiDevicesFragment.newInstance(wifiType);
        }
        fragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.layout_wifi_config_and_probe, probeFragment)
                .commitAllowingStateLoss();
        // The old results are cleared, and the child is told, so each search starts with an empty
        // list.
        foundDevices.clear();
        probeFragment.updateWifiDevices(foundDevices);
        //search for wifi plugs
        if (IControlApplication.isChineseLocale) {
            if (wifiType == WifiProbeFragment.TYPE_PLUG || wifiType == TYPE_HOTEL || wifiType == TYPE_UBANG) {
                WifiPlugConnector connector = new WifiPlugConnector(getActivity());
                connector.search(new PlugSearchListener() {
                    @Override
                    public void onSearchResult(int code, List<PlugInfo> plugs) {
                        // A result that arrives after destruction only closes the connector and
                        // sends no messages.
                        if (isFragmentDestroyed(WifiProbeFragment.this)) {
                            connector.close();
                            return;
                        }
                        // Results need code 0 and a non-empty list. Each plug is kept only if its
                        // device_type matches the fragment type: plug takes 0, hotel takes 1,
                        // ubang takes 2.
                        if (code == 0 && plugs != null && plugs.size() > 0) {
                            for (PlugInfo plug : plugs) {
                                if (plug != null && ((getWifiType(WifiProbeFragment.this) == TYPE_PLUG && plug.getDevice_type() == DEVICE_TYPE_WIFIPLUG)
                                        || (getWifiType(WifiProbeFragment.this) == TYPE_HOTEL && plug.getDevice_type() == DEVICE_TYPE_HOTEL)
                                        || (getWifiType(WifiProbeFragment.this) == TYPE_UBANG && plug.getDevice_type() == 2))) {
                                    WifiPlug wifiPlug = new WifiPlug(plug);
                                    Message msg = Message.obtain();
                                    msg.what = MSG_PLUG_FOUND;
                                    msg.obj = wifiPlug;
                                    getHandlerOf(WifiProbeFragment.this).sendMessage(msg);
                                    // Pending credentials go out with the first matching plug and
                                    // are then cleared, so later plugs, in this search or the
                                    // next, do not resend them.
                                    if (getPendingSsid(WifiProbeFragment.this) != null && getPendingPassword(WifiProbeFragment.this) != null) {
                                        new PlugInfoUploader(getActivity()).uploadPlugInfo(wifiPlug, getPendingSsid(WifiProbeFragment.this), getPendingPassword(WifiProbeFragment.this));
                                        setPendingSsid(WifiProbeFragment.this, null);
                                        setPendingPassword(WifiProbeFragment.this, null);
                                    }
                                }
                            }
                        }
                        // The done message is sent even for a failed or empty search, so the probe
                        // always ends through MSG_SEARCH_DONE.
                        Message msg = new Message();
                        msg.what = MSG_SEARCH_DONE;
                        getHandlerOf(WifiProbeFragment.this).sendMessage(msg);
                        connector.close();
                    }
                });
            }
        }
        if (wifiType == TYPE_OTT_BOX) {
            //start ott probe
            if (switch (Language.getCurrent()) {
                case SIMPLIFIED_CHINESE, TRADITIONAL_CHINESE -> true;
                default -> false;
            }) {
                // CommandExecutor.searchDevices gets the Handler and runs on its own thread so the
                // main thread is not blocked. For other languages no OTT search starts.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        CommandExecutor.searchDevices(getActivity(), getHandlerOf(WifiProbeFragment.this));
                    }
                }).start();
            }
        }
    }

    public void setDeviceFragment(WifiConfigFragment fragment) {
        deviceFragment = fragment;
    }

    /**
     * isSearching is cleared at once so the next tap starts a fresh search. The UI reset is
     * posted, so this can be called from any thread.
     */
    void stopProbe() {
        isSearching = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                probeStateText.setText(R.string.start_search);
                probeButton.clearAnimation();
                probeButton.setEnabled(true);
                noWifiDeviceLayout.setVisibility(View.GONE);
                probeButton.setBackgroundResource(R.drawable.white_hollow_circle);
                // Re-sends the final list so the child shows the last state of foundDevices.
                if (probeFragment != null) {
                    probeFragment.updateWifiDevices(foundDevices);
                }
            }
        });
    }

    /**
     * The search flags are reset inside the posted runnable, on the same main thread that handles
     * the search messages, before the list is shown.
     */
    void startSearchAnimation() {
        isSearching = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                probeStateText.setText(R.string.searching);
                if (probeAnimation == null) {
                    probeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.wifi_probe);
                }
                ottSearchDone = false;
                plugSearchDone = false;
                probeDone = false;
                probeButton.setBackgroundResource(R.drawable.white_trans_hollow_circle);
                probeButton.startAnimation(probeAnimation);

                if (probeFragment != null) {
                    probeFragment.showDeviceList();
                }
            }
        });
    }

    /**
     * The dispatcher calls this with a request, and onCreate calls it with null. With null, Allow
     * starts the dispatcher check and Deny only closes. The dialog cannot be cancelled, so one
     * button must be chosen. Nothing is shown if the activity is gone.
     */
    @OnShowRationale({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void showLocationRationale(final PermissionRequest request) {
        Activity activity = getActivity();
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        CommonDialog.DialogBuilder dialogBuilder = new CommonDialog.DialogBuilder(activity);
        dialogBuilder.setTitle(R.string.permission_notice);

        View contentView = LayoutInflater.from(activity).inflate(R.layout.permission_dialog, null);
        ((ImageView) contentView.findViewById(R.id.permissionImg)).setImageResource(R.drawable.popup_icon_location);
        TextView tipsTextView = (TextView) contentView.findViewById(R.id.permissionTxt);
        tipsTextView.setText(R.string.permission_location_rationale_for_wifi_search);


        dialogBuilder.setView(contentView);
        dialogBuilder.setNegativeButton(R.string.button_deny, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (request != null) {
                    request.cancel();
                }
                dialog.dismiss();
            }
        });
        dialogBuilder.setPositiveButton(R.string.button_allow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (request != null) {
                    request.proceed();
                } else {
                    WifiProbeFragmentPermissionsDispatcher.onLocationPermissionGrantedWithPermissionCheck(WifiProbeFragment.this);
                }
                dialog.dismiss();
            }
        });
        Dialog dialog = dialogBuilder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Runs once both location permissions are held. It starts location updates, and only then is
     * the current SSID put on the label.
     */
    @NeedsPermission({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    public void onLocationPermissionGranted() {
        LocationManager.getInstance(IControlApplication.getAppContext()).startLocation();
        showCurrentWifi();
    }

    /**
     * Offers the app's system settings page when location was denied with never-ask-again.
     * VariableManager can turn this prompt off.
     */
    @OnNeverAskAgain({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void onLocationPermissionDenied() {
        final Activity activity = getActivity();
        if (activity == null || activity.isDestroyed()) {
            return;
        }

        if (VariableManager.getInstance().isLocationPromptDisabled()) {
            return;
        }
        CommonDialog.DialogBuilder dialogBuilder = new CommonDialog.DialogBuilder(activity);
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
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + IControlApplication.getPackageNameCached()));
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // NEW_TASK is set on the settings intent before it is launched.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);
                dialog.dismiss();
            }
        });
        Dialog dialog = dialogBuilder.create();
        dialog.show();
    }

    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void onStoragePermissionDenied() {

        Toast.makeText(IControlApplication.getAppContext(), R.string.permission_extenal_storage_never_askagain, Toast.LENGTH_SHORT).show();
    }

    /**
     * Plain location denial does nothing here. The toast in onRequestPermissionsResult is the only
     * feedback.
     */
    @OnPermissionDenied({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void onLocationPermissionRationale() {

    }

    /**
     * For a fine-location entry, grantResults[0] is read as its result, and a denial shows a long
     * toast. The results are then forwarded to the dispatcher, which calls the granted, denied or
     * never-ask-again method.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (String permission : permissions) {

            if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(IControlApplication.getAppContext(), getText(R.string.permission_location_rationale_for_wifi_search), Toast.LENGTH_LONG).show();
                }
            }
        }

        WifiProbeFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Binds a found box to onOttSelected. UbangDevice calls onSelected when the user picks the
     * row.
     */
    private UbangDevice.Callback createOttCallback(final OttDevice ottDevice) {
        return new UbangDevice.Callback() {
            @Override
            public void onSelected(UbangDevice device) {
                onOttSelected(ottDevice);
            }
        };
    }

    private UbangDevice.Callback createPlugCallback(final WifiPlug plug) {
        return new UbangDevice.Callback() {
            @Override
            public void onSelected(UbangDevice device) {
                onPlugSelected(plug);
            }
        };
    }

    /**
     * Adds the box as a remote to the current scene of RemoteManager and reports the addition to
     * AppStateUtil.
     */
    void onOttSelected(OttDevice ottDevice) {
        BaseRemote remote = new BaseRemote(ottDevice);
        BaseRemoteHelper.addRemote(RemoteManager.getInstance().getCurrentScene(), remote);
        AppStateUtil.onDeviceAdded(getActivity().getApplicationContext(), "OTT");
    }

    /**
     * Shows a progress dialog while WifiPlugManager connects. When the listener fires on a live
     * fragment, it dismisses the dialog and adds the plug, whatever ok reports. A null plug is
     * ignored.
     */
    void onPlugSelected(final WifiPlug plug) {
        if (plug == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.plug_configing);
        final AlertDialog dialog = builder.create();
        plugConnectDialog = dialog;
        // The dialog stays up until connect reports back. If the fragment is destroyed first, it
        // is dismissed in onDestroy.
        dialog.show();
        WifiPlugManager.getInstance().connect(plug, new ConnectListener() {
            @Override
            public void onConnect(boolean ok) {
                if (isFragmentDestroyed(WifiProbeFragment.this)) {
                    return;
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                WifiPlugManager.getInstance().addPlug(plug);
            }
        });
    }

    /**
     * Posts a replace of the list area with the failure screen, creating it once and reusing it
     * after.
     */
    void showDirectFragment() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (directFragment == null) {
                    directFragment = new WifiConfigFailedFragment();
                }
                fragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .replace(R.id.layout_wifi_config_and_probe, directFragment)
                        .commitAllowingStateLoss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Balances the registration made in onAttach and drops the host listener.
     */
    @Override
    public void onDetach() {
        getActivity().unregisterReceiver(wifiStateReceiver);
        super.onDetach();
        listener = null;
    }

    /**
     * Implemented by the host activity. It receives null when a device screen opens.
     */
    public interface ProbeListener {
        void onUriSelected(Uri uri);
    }

    public WifiConfigFragment getDeviceFragment() {
        return deviceFragment;
    }


    /**
     * When shown while the phone is on a network whose SSID contains a fixed substring, it rejoins
     * the network saved in WifiPlugManager on a worker thread, with a loading dialog dismissed
     * afterwards through the Handler. The connect result is not used.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (getUserVisibleHint()) {
                AppStateUtil.onWifiProbeShown(IControlApplication.getAppContext());
            }

            if (getActivity() != null && WifiUtils.getSsid(getActivity()) != null && WifiUtils.getSsid(getActivity()).contains("TianJia_Socket")) {
                final String ssid = WifiPlugManager.getInstance().getWifiSsid();
                // Resetting the flag means waitForConnection counts only broadcasts that arrive
                // from now on.
                wifiConnected = false;
                if (ssid != null) {
                    final String pwd = WifiPlugManager.getInstance().getWifiPassword();
                    if (pwd != null) {
                        final LoadingDialog dialog = new LoadingDialog(getActivity(), R.style.CustomProgressDialog);
                        dialog.setMessage(R.string.public_waiting);
                        dialog.show();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                connectInBackground(WifiProbeFragment.this, ssid, pwd);
                                getHandlerOf(WifiProbeFragment.this).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                }
            }
        }
    }

    private void showCurrentWifi() {
        showWifiName(WifiUtils.getSsid(getActivity()));
    }

    /**
     * Makes sure a non-null instance exists before posting the remove transaction.
     */
    void removeDeviceFragment() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (deviceFragment == null) {
                    deviceFragment = new WifiConfigFragment();
                }
                fragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                        .remove(deviceFragment)
                        .commitAllowingStateLoss();
            }
        });
    }

    /**
     * Disables the probe button and animates it while the device is being configured. stopProbe
     * re-enables it.
     */
    void showConfiguring() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                probeStateText.setText(getActivity().getResources().getString(R.string.config_wifi));
                if (probeAnimation == null) {
                    probeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.wifi_probe);
                }
                probeButton.setBackgroundResource(R.drawable.white_trans_hollow_circle);
                probeButton.startAnimation(probeAnimation);
                probeButton.setEnabled(false);
            }
        });
    }

    /**
     * Event 12101 carries a UbangDevice. Without active Wi-Fi and outside direct mode it only
     * shows a toast. Otherwise it hides the search area and opens either the direct-mode add
     * screen, given the device as a JSON string, for a ubang in direct mode, or
     * DeviceDetailFragment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event event) {
        if (event.getId() == 12101) {

            if (directMode != 1 && !AppLauncher.isWifiActive(getActivity())) {
                ToastUtil.show(getActivity(), getString(R.string.wifi_not_active_and_not_direct_mode));
                return;
            }

            UbangDevice device = (UbangDevice) event.getObject();
            deviceSearchLayout.setVisibility(View.GONE);
            Fragment configFragment = wifiType == TYPE_UBANG && directMode == 1 ? UbangDirectModeAddFragment.newInstance(JSON.toJSONString(device)) : new DeviceDetailFragment(device);
            fragmentManager.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .replace(R.id.layout_wifi_config_and_probe, configFragment)
                    .commitAllowingStateLoss();
            if (listener != null) {
                listener.onUriSelected(null);
            }
        }
    }


    /**
     * Sets destroyed so Handler messages and search or connect callbacks that are still pending
     * become no-ops, and closes a pending plug dialog.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        destroyed = true;
        if (plugConnectDialog != null && plugConnectDialog.isShowing()) {
            plugConnectDialog.dismiss();
        }
    }

    /**
     * Assigns every view field. It must run after fragmentManager is set, because non-OTT types
     * commit the config form here.
     */
    private void bindViews(View view) {
        scrollLayout = (RelativeLayout) view.findViewById(R.id.rlayout_scroll);
        probeStateText = (TextView) view.findViewById(R.id.txtview_wifi_device_probe_state);
        wifiDisconnectedText = (TextView) view.findViewById(R.id.txtview_wifi_disconnected);
        deviceSearchLayout = (RelativeLayout) view.findViewById(R.id.rlayout_device_search);
        usingWifiSsid = (TextView) view.findViewById(R.id.txtview_using_wifi_ssid);
        probeButton = (ImageButton) view.findViewById(R.id.imgbtn_wifi_device_probe);
        configAndProbeLayout = view.findViewById(R.id.layout_wifi_config_and_probe);
        noWifiDeviceLayout = view.findViewById(R.id.layout_no_wifi_device);
        TextView wifiHelpText = (TextView) view.findViewById(R.id.btn_wifi_help);
        // Adds the underline flag to the help text's existing paint flags.
        wifiHelpText.getPaint().setFlags(wifiHelpText.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        wifiHelpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BaseWebActivity.class);
                intent.putExtra("intent_param_url", "https://h5.shop.example/h5/ott_box_help/otthelp.html");
                startActivity(intent);
            }
        });

        // The "no device" hint is shown up front only for OTT. Other types start with it hidden,
        // on the form for the Wi-Fi name and password that a new plug is to join.
        if (wifiType == TYPE_OTT_BOX) {
            noWifiDeviceLayout.setVisibility(View.VISIBLE);
        } else {
            noWifiDeviceLayout.setVisibility(View.GONE);
            // Non-OTT types open on the config form, kept in deviceFragment so the receiver can
            // push SSID changes to it.
            deviceFragment = new WifiConfigFragment();
            fragmentManager.beginTransaction().replace(R.id.layout_wifi_config_and_probe, deviceFragment).commitAllowingStateLoss();
        }

        showCurrentWifi();

        // Taps are ignored while Wi-Fi is inactive unless the fragment is in direct mode 1.
        probeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppLauncher.isWifiActive(getActivity()) && getDirectMode(WifiProbeFragment.this) != 1) {
                    return;
                }
                startProbe();
            }
        });

    }

    /**
     * The static accessors below let the anonymous classes here, and other code in this package,
     * reach the fragment's private state and methods through an explicit instance.
     */
    static List getAddedSsids(WifiProbeFragment probeFragment) {
        return probeFragment.addedSsids;
    }

    static UbangDevice.Callback plugCallbackOf(WifiProbeFragment probeFragment, WifiPlug plug) {
        return probeFragment.createPlugCallback(plug);
    }

    static UbangDevice.Callback ottCallbackOf(WifiProbeFragment probeFragment, OttDevice ottDevice) {
        return probeFragment.createOttCallback(ottDevice);
    }

    static String getPendingSsid(WifiProbeFragment probeFragment) {
        return probeFragment.pendingSsid;
    }

    static void setPendingSsid(WifiProbeFragment probeFragment, String ssid) {
        probeFragment.pendingSsid = ssid;
    }

    static String getPendingPassword(WifiProbeFragment probeFragment) {
        return probeFragment.pendingPassword;
    }

    static void setPendingPassword(WifiProbeFragment probeFragment, String password) {
        probeFragment.pendingPassword = password;
    }

    /**
     * Blocks the calling thread for up to about 31 seconds, so it is called from a worker thread
     * here.
     */
    static boolean connectInBackground(WifiProbeFragment probeFragment, String ssid, String password) {
        return probeFragment.connectToWifi(ssid, password);
    }

    static boolean isFragmentDestroyed(WifiProbeFragment probeFragment) {
        return probeFragment.destroyed;
    }

    static Handler getHandlerOf(WifiProbeFragment probeFragment) {
        return probeFragment.handler;
    }

    static int getWifiType(WifiProbeFragment probeFragment) {
        return probeFragment.wifiType;
    }

    static void setWifiConnected(WifiProbeFragment probeFragment, boolean connected) {
        probeFragment.wifiConnected = connected;
    }

    static void updateWifiName(WifiProbeFragment probeFragment, String wifiName) {
        probeFragment.showWifiName(wifiName);
    }

    static int getDirectMode(WifiProbeFragment probeFragment) {
        return probeFragment.directMode;
    }

    static String getLogTag() {
        return TAG;
    }

    /**
     * Mode 10 only refreshes the SSID label. For the ubang type any other mode is stored as
     * directMode: 0 sets one background color and every other value sets the second. Other types
     * ignore all modes but 10.
     */
    @Override
    public void onModeChanged(int mode) {

        if (mode == MODE_WIFI_CHANGED) {

            showWifiName(WifiUtils.getSsid(getActivity()));
            return;
        }

        if (wifiType == TYPE_UBANG) {
            directMode = mode;
            if (mode == 0) {
                deviceSearchLayout.setBackgroundResource(R.color.color_3f74e2);
            } else {
                deviceSearchLayout.setBackgroundResource(R.color.color_1eb0a3);
            }
        }
    }
}
