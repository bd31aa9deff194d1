/*
 * Lists Bluetooth remotes, scans for them and connects to the one the user picks, then records a
 * successful standard connection and opens MachineTypeSelectActivityForStandard. A scan starts
 * from the search button, from a message sent to handler, or from a named search for a remote with
 * no MAC address. At API level S and later, every scan and connect first goes through
 * requestBluetoothPermissions, and scanWhenPermitted then runs it with the stored timeout and
 * pendingRemote. Found devices arrive in onDeviceFound and connection events in onDeviceEvent, and
 * both update the shared RemoteListAdapter. currentRemote, pendingName and searching tie these
 * steps together: they tell which remote an event belongs to and whether a named search found its
 * target.
 */
package com.elnotra.view.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;

import com.example.autoscrollviewpager.AutoScrollViewPager;
import com.elnotra.app.IControlApplication;
import com.elnotra.dev.BluetoothUtil;
import com.elnotra.dev.BlueInitHelper;
import com.elnotra.dev.BlueLiteManager;
import com.elnotra.dev.Device;
import com.elnotra.dev.DeviceType;
import com.elnotra.dev.IxtetroBlueStd;
import com.elnotra.entity.CommonDialog;
import com.elnotra.standardremote.RemoteDevice;
import com.elnotra.standardremote.RemoteListAdapter;
import com.elnotra.standardremote.RemoteTypeUtil;
import com.elnotra.standardremote.StandardRemoteManager;
import com.elnotra.standardremote.StandardRemoteManagerActivity;
import com.elnotra.standardremote.StandardRemoteManagerActivity.ConnectState;
import com.elnotra.util.AppStateUtil;
import com.elnotra.util.RemoteManager;
import com.elnotra.util.SharedPrefsHelper;
import com.ixtetro.icontrol.BaseFragmentActivity;
import com.ixtetro.icontrol.MachineTypeSelectActivityForStandard;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.IxtetroDeviceAddActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * Scans for and connects to standard Bluetooth remotes. useBlueLite picks BlueLiteManager or
 * IxtetroBlueStd for every scan and connection. Scan and connection results come back through the
 * callbacks, and all view work is posted to the main thread.
 */
@RuntimePermissions
public class StandardRemoteProbeFragment extends Fragment implements IxtetroBlueStd.DeviceScanCallback, Device.DeviceCallback, RemoteListAdapter.RemoteProbeListener {

    private static final String TAG;

    static {
        // Runs once, when the class is first loaded, so the Bluetooth helpers are set up with the
        // application context before any fragment instance is built.
        BlueInitHelper.init(IControlApplication.getAppContext());
        TAG = StandardRemoteProbeFragment.class.getName();
    }

    /**
     * Application object, assigned in onCreateView.
     */
    public IControlApplication app;

    private View rootView;
    private ListView listView;
    private RemoteListAdapter adapter;
    private TextView statusText;
    private AutoScrollViewPager bannerPager;
    ImageButton searchButton;
    /**
     * Handed to the adapter in initAdapter. A message whose what is 1 runs a full startSearch, and
     * any other message is ignored. The no-argument constructor binds it to the looper of the
     * thread that creates the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                startSearch();
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Bound to the main looper, so the scan and connection callbacks post their view work here
     * whatever thread they run on.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    Animation rotateAnimation;
    /**
     * The remote last chosen or connected. onDeviceEvent ignores events whose device id differs
     * from its id, and tryConnect reads its MAC address.
     */
    private RemoteDevice currentRemote = null;
    /**
     * Set when a named search sees its target, so the end-of-scan step in onDeviceFound does not
     * report that remote as missing.
     */
    private boolean searching = false;
    /**
     * Name that a named search is looking for; null or empty means every found device is listed.
     */
    private String pendingName;
    /**
     * Scan length kept for the deferred path. startSearch stores 10 and startSearchFor 15, and
     * scanWhenPermitted passes the value to startScan once permissions allow.
     */
    private int timeout;
    /**
     * Remote whose connect waits on the permission check; when it is null, scanWhenPermitted scans
     * instead of connecting. Each search clears it.
     */
    private RemoteDevice pendingRemote;
    /**
     * Fixed in onCreate from the deviceType argument; it decides which Bluetooth manager every
     * scan and connect uses.
     */
    private boolean useBlueLite = false;

    /**
     * Starts a connect to a remote. If the remote has no MAC address yet, it starts a named search
     * instead, and the match in onDeviceFound calls back here. Nothing happens when Bluetooth is
     * unavailable. The remote becomes currentRemote first, so tryConnect and later callbacks refer
     * to it.
     */
    private void connectRemote(RemoteDevice remote) {
        //the bluetooth is not available;
        if (!BluetoothUtil.isBluetoothAvailable()) {
            return;
        }
        currentRemote = remote;

        // Any existing connection is dropped before the new attempt, even one to the same remote.
        if (useBlueLite) {
            BlueLiteManager.getInstance(IControlApplication.getAppContext()).disconnect();
        } else {
            IxtetroBlueStd.getInstance(IControlApplication.getAppContext()).disconnect();
        }

        // Clears every row's state so only the remote set below shows one.
        adapter.clearStates();
        // A remote without a MAC address cannot be connected directly. Its row shows connecting
        // while startSearchFor scans for its name.
        if (currentRemote.getMacAddress() == null) {
            startSearchFor(remote.getName());
            adapter.setRemoteState(remote, ConnectState.CONTECTING);
            return;
        }
        // At API level S and later the connect is parked in pendingRemote and run by
        // scanWhenPermitted after the Bluetooth permission check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingRemote = remote;
            requestBluetoothPermissions();
            return;
        }
        // Below API level S the connect starts here. A non-zero result from the manager gives an
        // error state and a toast; otherwise the row shows connecting until onDeviceEvent reports.
        if (tryConnect()) {
            adapter.setRemoteState(remote, ConnectState.CONTECTERROR);
            Toast.makeText(getActivity(), R.string.standard_remote_contect_error, Toast.LENGTH_SHORT).show();
        } else {
            adapter.setRemoteState(remote, ConnectState.CONTECTING);
        }

    }


    /**
     * In standard mode the list starts with the saved standard names, each made into a
     * RemoteDevice from its name alone. In lite mode it starts empty and fills only from scans.
     * The adapter gets this fragment as its listener and handler for search requests.
     */
    private void initAdapter() {
        List<RemoteDevice> remotes = new ArrayList<>();
        if (!useBlueLite) {
            Iterator<String> iterator = StandardRemoteManager.getInstance(getActivity().getApplicationContext()).getStandardNames().iterator();
            while (iterator.hasNext()) {
                remotes.add(new RemoteDevice(iterator.next()));
            }
        }
        adapter = new RemoteListAdapter(getActivity(), this, remotes, handler, useBlueLite);
        listView.setAdapter(adapter);
    }

    /**
     * Full search, from the search button or a handler message. It resets the named-search state,
     * spins the button, drops any connection, asks for a device check by broadcast and clears the
     * listed devices. It then scans for 10, possibly after the permission check.
     */
    private void startSearch() {

        if (!BluetoothUtil.isBluetoothAvailable()) {
            return;
        }
        searching = false;
        pendingName = null;
        adapter.clearStates();
        searchButton.setBackgroundResource(R.drawable.white_trans_hollow_circle);
        searchButton.startAnimation(rotateAnimation);
        searchButton.setEnabled(false);
        statusText.setText(R.string.searching);

        if (useBlueLite) {
            BlueLiteManager.getInstance(IControlApplication.getAppContext()).disconnect();
        } else {
            IxtetroBlueStd.getInstance(IControlApplication.getAppContext()).disconnect();
        }

        // The broadcast is limited to this app's own package.
        Intent intent = new Intent("intent_action_check_devices_request");
        intent.setPackage(IControlApplication.getPackageNameCached());
        getActivity().sendBroadcast(intent);

        adapter.clearDevices();
        // Stored for the deferred scan in scanWhenPermitted; the direct path below passes the same
        // 10.
        timeout = 10;
        // Clearing it makes scanWhenPermitted scan rather than connect a remote from an earlier
        // attempt.
        pendingRemote = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            requestBluetoothPermissions();
            return;
        }

        startScan(10);
    }

    /**
     * The device type goes into the arguments so onCreate can read it, including when the fragment
     * is recreated.
     */
    public static StandardRemoteProbeFragment newInstance(int deviceType) {
        StandardRemoteProbeFragment fragment = new StandardRemoteProbeFragment();
        Bundle args = new Bundle();
        args.putInt("deviceType", deviceType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Announces the chosen device type to the rest of the app. Only the three ZAZA types also send
     * a type-changed broadcast and store the value in shared preferences. Every type then gets the
     * user-select broadcast, and each broadcast is limited to this package.
     */
    private void sendDeviceType(DeviceType type) {
        if(type == DeviceType.SMART_ZAZA || type == DeviceType.POWER_ZAZA || type == DeviceType.SUPER_ZAZA) {
            Intent intent = new Intent("com.elnotra.dev.audiodevice.action.zaza_type_cahnged");
            intent.setPackage(IControlApplication.getPackageNameCached());
            intent.putExtra("com.elnotra.dev.audiodevice.intent.action.zaza_type", type.getValue());
            IControlApplication.getAppContext().sendBroadcast(intent);

            SharedPrefsHelper.getInstance().getPreferences().edit().putInt("vaiable_user_selected_zaza_type", type.getValue()).apply();
        }

        Intent intent = new Intent("intent_action_check_devices_user_select");
        intent.setPackage(IControlApplication.getPackageNameCached());
        intent.putExtra("intent_action_params_user_select_dev", type.getValue());
        IControlApplication.getAppContext().sendBroadcast(intent);
    }

    /**
     * Shown after a standard connection whose version needs an upgrade. The positive button opens
     * StandardRemoteManagerActivity. The negative button opens machine-type selection, the same
     * screen a connection without an upgrade leads to.
     */
    private void showUpdateDialog() {
        //提示升级
        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(getActivity());
        RelativeLayout contentView = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.yaoyao_up_layout, null);

        builder.setView(contentView);

        builder.setPositiveButton(R.string.yaoyao_now_update, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                Intent intent_standard = new Intent().setClass(getActivity(),
                        StandardRemoteManagerActivity.class);
                startActivity(intent_standard);
                dialog.dismiss();
            }
        });


        builder.setNegativeButton(R.string.yaoyao_no_update,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getActivity(),
                                MachineTypeSelectActivityForStandard.class);
                        // The scene number is added only when both the manager and its current
                        // scene exist; otherwise the activity opens without it.
                        if (RemoteManager.getInstance() != null && RemoteManager.getInstance().getCurrentScene() != null)
                            intent.putExtra("intent_params_scene_id", RemoteManager.getInstance().getCurrentScene().getNo());
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    // Returns true when the connection could not be started
    private boolean tryConnect() {
        // Connects to the MAC address of currentRemote with a timeout of 30 and this fragment as
        // callback, so the outcome arrives in onDeviceEvent. currentRemote must be set and must
        // have a MAC address.
        int ret;
        if (useBlueLite) {
            ret = BlueLiteManager.getInstance(IControlApplication.getAppContext()).connect(currentRemote.getMacAddress(), 30, this);
        } else {
            ret = IxtetroBlueStd.getInstance(IControlApplication.getAppContext()).connect(currentRemote.getMacAddress(), 30, this);
        }
        return ret != 0;
    }

    /**
     * Each scan first drops any connection and stops a running scan, then starts a new one with
     * the given timeout. Found devices, and a final null, arrive in onDeviceFound.
     */
    private void startScan(int timeout) {
        searching = true;
        if(useBlueLite){
            final BlueLiteManager blueLiteManager = BlueLiteManager.getInstance(IControlApplication.getAppContext());
            blueLiteManager.disconnect();
            blueLiteManager.stopScan();
            blueLiteManager.startScan(timeout, this);

        }else {
            IxtetroBlueStd blueManager = IxtetroBlueStd.getInstance(IControlApplication.getAppContext());
            blueManager.disconnect();
            blueManager.stopScan();
            blueManager.startScan(timeout, this);
        }
        searching = false;
    }

    @Override
    public void onDeviceFound(final IxtetroBlueStd.BlueDeviceInfo btDev) {
        // The host must be a IxtetroDeviceAddActivity, or this cast throws. Callbacks that arrive
        // after the activity is gone are dropped.
        BaseFragmentActivity activity = (IxtetroDeviceAddActivity) getActivity();
        // This check runs on the calling thread, before anything is posted.
        if (activity == null || activity.isDestroyed()) return;

        // A null device means the scan has finished
        if (btDev == null) {
            // End of scan: the button and status return to the idle look, as in resetSearchButton,
            // and a failed named search is then reported.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    searchButton.clearAnimation();
                    searchButton.setEnabled(true);
                    searchButton.setBackgroundResource(R.drawable.white_hollow_circle);
                    statusText.setText(R.string.start_search);

                    // In standard mode, take startSearchFor("R1") when only "X" is seen. "X" is
                    // skipped, searching stays false, so currentRemote is marked failed and the
                    // toast names "R1". Had "R1" been seen, searching would be true and nothing
                    // would be reported.
                    if (!searching && !TextUtils.isEmpty(pendingName)) {
                        adapter.setRemoteState(currentRemote, ConnectState.CONTECTERROR);
                        Toast.makeText(getActivity(), "未搜索到" + pendingName, Toast.LENGTH_SHORT).show();
                    }

                }
            });
        } else {
            // Each found device is handled on the main thread. showRemoteList runs first, so the
            // list is visible and bound to the adapter.
            uiHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            //该界面就显示电视列表和搜索按钮
                            showRemoteList();
                            if (adapter != null) {
                                RemoteDevice rd = null;
                                // A plain search lists every device it finds.
                                if (TextUtils.isEmpty(pendingName)) {
                                    adapter.addDevice(btDev);
                                } else {
                                    // A named search lists only the device with the matching name.
                                    // It marks the search as successful and looks up that device's
                                    // row to connect it.
                                    if (btDev.name.equals(pendingName)) {
                                        adapter.addDevice(btDev);
                                        searching = true;
                                        rd = adapter.findRemote(btDev);
                                    }
                                }
                                // In lite mode any device that did not get a row above is
                                // connected at once, through a new RemoteDevice built from the
                                // scan result.
                                if ((rd == null) && useBlueLite) {
                                    searching = true;
                                    rd = new RemoteDevice(btDev);
                                }
                                // connectRemote clears all row states, so only the newest attempt
                                // shows on the list.
                                if (rd != null) {
                                    connectRemote(rd);
                                }
                            }
                        }
                    }
            );
        }
    }

    //该界面就显示电视列表和搜索按钮
    public void showRemoteList() {
        // Rebinds the adapter on every call.
        listView.setVisibility(View.VISIBLE);
        listView.setAdapter(adapter);
        // The item listener does nothing, so tapping a row starts no action here.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    // what: 2 (and 1 for the lite device) means connected, 0 means the connection failed
    @Override
    public void onDeviceEvent(Object result, final int what) {
        // result must be a IxtetroBlueStd.BlueDeviceInfo.
        if (result == null) return;
        // A non-null result of any other type makes this cast throw.
        final IxtetroBlueStd.BlueDeviceInfo btDev = (IxtetroBlueStd.BlueDeviceInfo) result;
        BaseFragmentActivity activity = (IxtetroDeviceAddActivity) getActivity();
        // When the host activity is gone, a successful connection is still recorded and announced.
        // No view is touched and no activity is opened.
        if (activity == null || activity.isDestroyed()) {
            if (what == 2 || (useBlueLite && what == 1)) {
                if (useBlueLite) {
                    sendDeviceType(DeviceType.BLUE_LITE);
                } else {
                    IControlApplication.setAppStatus(btDev.version);
                    StandardRemoteManager.getInstance(IControlApplication.getAppContext()).addStandard(btDev.name);
                    sendDeviceType(DeviceType.BLUE_STD);
                    AppStateUtil.saveFlag(IControlApplication.peekInstance().getApplicationContext(), "yaoyao");
                }
            }
            return;
        }

        // The rest runs on the main thread and acts only on events for currentRemote.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (btDev.id.equals(currentRemote.getId())) {
                    if (what == 2 || (useBlueLite && what == 1)){
                        // Lite mode only marks the row, announces the type and shows a toast; it
                        // opens no further screen.
                        if (useBlueLite) {
                            adapter.setDeviceState(btDev, ConnectState.CONTECTED);
                            sendDeviceType(DeviceType.BLUE_LITE);
                            IControlApplication.saveAutoSelectDev(false);
                            Toast.makeText(getActivity(), R.string.standard_remote_contect_ok, Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            // Standard mode stores the reported version and saves the name among
                            // the standard remotes, so initAdapter lists it next time. It
                            // announces the type before choosing between the upgrade dialog and
                            // machine-type selection.
                            IControlApplication.setAppStatus(btDev.version);
                            adapter.setDeviceState(btDev, ConnectState.CONTECTED);
                            StandardRemoteManager.getInstance(getActivity().getApplicationContext()).addStandard(btDev.name);
                            sendDeviceType(DeviceType.BLUE_STD);
                            AppStateUtil.saveFlag(IControlApplication.peekInstance().getApplicationContext(), "yaoyao");

                            IControlApplication.saveAutoSelectDev(false);
                            Toast.makeText(getActivity(), R.string.standard_remote_contect_ok, Toast.LENGTH_SHORT).show();
                            if (RemoteTypeUtil.needsUpgrade(btDev.version)) {
                                showUpdateDialog();
                            } else {
                                Intent intent = new Intent(getActivity(), MachineTypeSelectActivityForStandard.class);
                                if (RemoteManager.getInstance() != null && RemoteManager.getInstance().getCurrentScene() != null)
                                    intent.putExtra("intent_params_scene_id", RemoteManager.getInstance().getCurrentScene().getNo());
                                startActivity(intent);
                            }
                        }
                    }

                    // A failure shows on the row and in a toast; event codes not handled above
                    // change nothing.
                    if (what == 0) {
                        adapter.setDeviceState(btDev, ConnectState.CONTECTERROR);
                        Toast.makeText(getActivity(), R.string.standard_remote_contect_error, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Checks both Bluetooth permissions and picks the next step: a toast when either is blocked by
     * an app-op, the rationale dialog when either is plainly denied, and scanWhenPermitted once
     * both are granted. Callers set pendingRemote and timeout before calling, because
     * scanWhenPermitted reads them.
     */
    @RequiresApi(api = Build.VERSION_CODES.S)
    public void requestBluetoothPermissions() {
        int scanPermission = PermissionChecker.checkSelfPermission(IControlApplication.getAppContext(), Manifest.permission.BLUETOOTH_SCAN);
        int connectPermission = PermissionChecker.checkSelfPermission(IControlApplication.getAppContext(), Manifest.permission.BLUETOOTH_CONNECT);
        if (scanPermission == PermissionChecker.PERMISSION_DENIED_APP_OP || connectPermission == PermissionChecker.PERMISSION_DENIED_APP_OP) {
            Toast.makeText(getContext(), R.string.permission_bluetooth_denied, Toast.LENGTH_SHORT).show();
        } else if (scanPermission == PermissionChecker.PERMISSION_DENIED || connectPermission == PermissionChecker.PERMISSION_DENIED) {
            // With a null request, the rationale's OK button relies on PermissionHelper alone to
            // ask again.
            showPermissionRationale(null);
        } else if (scanPermission == PermissionChecker.PERMISSION_GRANTED && connectPermission == PermissionChecker.PERMISSION_GRANTED) {
            scanWhenPermitted();
        } else {
            PermissionHelper.requestPermissions(this);
        }
    }


    /**
     * Searches for one remote by name, for a remote that has no MAC address. Unlike startSearch,
     * it keeps the listed devices and does not spin the button. onDeviceFound connects the device
     * whose name matches.
     */
    public void startSearchFor(String name) {

        if (!BluetoothUtil.isBluetoothAvailable()) {
            return;
        }
        searching = false;
        pendingName = null;
        adapter.clearStates();
        searchButton.setEnabled(false);
        statusText.setText(R.string.searching);

        if (useBlueLite) {
            BlueLiteManager.getInstance(IControlApplication.getAppContext()).disconnect();
        } else {
            IxtetroBlueStd.getInstance(IControlApplication.getAppContext()).disconnect();
        }

        Intent intent = new Intent("intent_action_check_devices_request");
        intent.setPackage(IControlApplication.getPackageNameCached());
        getActivity().sendBroadcast(intent);

        // Set only after the reset above has cleared any earlier target.
        pendingName = name;
        // A named search gets 15 instead of the 10 of a plain search, and the value is kept for
        // the deferred scan.
        timeout = 15;
        pendingRemote = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            requestBluetoothPermissions();
            return;
        }

        startScan(15);
    }

    /**
     * Needs rootView to be inflated already. initAdapter runs before anything uses the adapter,
     * and a connection that already exists is shown as a connected row.
     */
    protected void initViews() {
        listView = rootView.findViewById(R.id.list_standard);
        listView.setDivider(new ColorDrawable(ContextCompat.getColor(IControlApplication.getAppContext(), R.color.list_divider))); // 设置颜色
        listView.setDividerHeight(1); // 设置分割线高度
        initAdapter();
        statusText = rootView.findViewById(R.id.txtview_wifi_device_probe_state);

        searchButton = rootView.findViewById(R.id.imgbtn_standard_remote_probe);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StandardRemoteProbeFragment.this.startSearch();
            }
        });
        // Show the device that is already connected, if any
        IxtetroBlueStd.BlueDeviceInfo device = null;
        // Whatever the chosen manager reports as connected becomes currentRemote, so its later
        // events pass the id check in onDeviceEvent.
        if (useBlueLite) {
            BlueLiteManager blueLiteManager = BlueLiteManager.getInstance(IControlApplication.getAppContext());
            if (blueLiteManager.isConnected()){
                device = blueLiteManager.getConnectedDevice();
            }
        }else {
            IxtetroBlueStd blueStd = IxtetroBlueStd.getInstance(IControlApplication.getAppContext());
            if (blueStd.isConnected()){
                device = blueStd.getConnectedDevice();//得到连接上的设备信息
            }
        }

        if (device != null) {
            currentRemote = new RemoteDevice(device);
            showRemoteList();
            adapter.addDevice(device);
            adapter.setRemoteState(currentRemote, ConnectState.CONTECTED);
        }
    }

    /**
     * The dialog has a single OK button and cannot be cancelled, so the user can only go on
     * through OK.
     */
    @OnShowRationale({Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT})
    void showPermissionRationale(final PermissionRequest request) {
        // NOTE: Show a rationale to explain why the permission is needed, e.g. with a dialog.
        // Call proceed() or cancel() on the provided PermissionRequest to continue or abort
        if (!isVisible()) {
            // While the fragment is hidden, nothing is shown and no request follows.
            return;
        }

        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(getContext());
        builder.setTitle(R.string.permission_notice);
        builder.setMessage(R.string.permission_bluetooth_rationale);
        // With a request, OK first lets it proceed. In every case OK then hands off to
        // PermissionHelper.requestPermissions, which checks the grants again and either scans,
        // explains again or asks the system.
        builder.setPositiveButton(R.string.public_ok, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (request != null) request.proceed();
                dialog.dismiss();
                PermissionHelper.requestPermissions(StandardRemoteProbeFragment.this);
            }
        });

        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Runs once the permissions are granted. A waiting pendingRemote is connected through
     * tryConnect, which uses currentRemote, set alongside it in connectRemote. Otherwise a scan
     * starts with the stored timeout.
     */
    @NeedsPermission({Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT})
    public void scanWhenPermitted() {
        try {
            if (pendingRemote != null) {
                if (tryConnect()) {
                    adapter.setRemoteState(pendingRemote, ConnectState.CONTECTERROR);
                    Toast.makeText(getActivity(), R.string.standard_remote_contect_error, Toast.LENGTH_SHORT).show();
                } else {
                    adapter.setRemoteState(pendingRemote, ConnectState.CONTECTING);
                }
                return;
            }
            startScan(timeout);
        } catch (Exception e) {
            // Any exception from the connect or the scan is printed and not rethrown.
            e.printStackTrace();
        }
    }

    /**
     * Reached when the user chose never to be asked again. The button is reset and a toast
     * explains, with no way to retry from here.
     */
    @OnNeverAskAgain({Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT})
    void showPermissionDeniedToast() {
        resetSearchButton();
        Toast.makeText(getContext(), R.string.permission_bluetooth_denied, Toast.LENGTH_SHORT).show();
    }

    /**
     * Restores the idle look of the search button and status text.
     */
    private void resetSearchButton() {
        searchButton.clearAnimation();
        searchButton.setEnabled(true);
        searchButton.setBackgroundResource(R.drawable.white_hollow_circle);
        statusText.setText(R.string.start_search);
    }

    @OnPermissionDenied({Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT})
    void showPermissionDeniedDialog() {
        // NOTE: Show a dialog explaining why the denied permission is needed to user,
        // and direct user to app settings
        resetSearchButton();
        // The button was reset above even when the fragment is hidden and no dialog follows.
        if (!isVisible()) {
            return;
        }

        CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(getContext());
        builder.setTitle(R.string.public_dialog_tittle_notice);
        builder.setMessage(R.string.permission_bluetooth_denied);
        builder.setNegativeButton(R.string.public_cancel, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.public_ok, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // OK opens this app's details page in system settings, where the permissions can
                // be granted.
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                        Uri.parse("package:" + IControlApplication.getPackageNameCached()));
                intent.addCategory("android.intent.category.DEFAULT");
                // FLAG_ACTIVITY_NEW_TASK starts the settings page as a separate task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        useBlueLite = false;
        if (getArguments() != null) {
            // deviceType 6 selects lite mode. Any other value, including the default of 3 when the
            // key is missing, selects the standard manager, as does having no arguments at all.
            int deviceType = getArguments().getInt("deviceType", 3);
            useBlueLite = deviceType == 6;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The animation is loaded before the search button can be pressed, since startSearch spins
        // the button with it.
        rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.wifi_probe);
        app = (IControlApplication) getActivity().getApplication();

        rootView = inflater.inflate(R.layout.fragment_standard_probe, container, false);
        // rootView is assigned first because initViews looks up every view inside it.
        initViews();
        AppStateUtil.refresh(IControlApplication.getAppContext());

        return rootView;
    }


    /**
     * Expects grantResults to match permissions index by index.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Each matching permission name is judged by its own result. A grant is left to
        // PermissionHelper, which handles the result by request code.
        for (int i = 0; i < permissions.length; i++) {
            String name = permissions[i];
            if (name.equals(Manifest.permission.BLUETOOTH_SCAN) || name.equals(Manifest.permission.BLUETOOTH_CONNECT)) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(IControlApplication.getAppContext(), R.string.permission_bluetooth_rationale, Toast.LENGTH_SHORT).show();
                }
            }
        }

        // The result is always forwarded, so a grant under REQUEST_CODE goes on to the scan or the
        // connect.
        PermissionHelper.onRequestResult(this, requestCode, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter exists only after onCreateView has run initViews.
        if (adapter != null) adapter.refresh();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // May be called before the view exists; it refreshes app state only and touches no views.
        if (getUserVisibleHint()) {
            AppStateUtil.refresh(IControlApplication.getAppContext());
        }
    }

    /**
     * Adapter callback for the row at position. An idle or failed row gets a connect attempt. A
     * connected row in standard mode opens machine-type selection. A row that is connecting, or
     * any row in lite mode that is connected, does nothing more.
     */
    @Override
    public void onRemoteStateChanged(int position) {
        // Clears any earlier named search; connectRemote sets a new one if the chosen remote has
        // no MAC address.
        pendingName = null;
        ConnectState connectState = adapter.getState(position);
        RemoteDevice remote = adapter.getRemote(position);
        currentRemote = remote;
        //对设备进行连接动作
        if (connectState == ConnectState.NONE || connectState == ConnectState.CONTECTERROR) {
            connectRemote(remote);
        }
        //当传入过来的是已经连接好的设备
        if (useBlueLite || connectState != ConnectState.CONTECTED) {
            // An idle or failed row stops here after its connect attempt, because the state read
            // above was not CONTECTED.
            return;
        }

        Intent intent = new Intent(getActivity(), MachineTypeSelectActivityForStandard.class);
        if (RemoteManager.getInstance() != null && RemoteManager.getInstance().getCurrentScene() != null)
            intent.putExtra("intent_params_scene_id", RemoteManager.getInstance().getCurrentScene().getNo());
        startActivity(intent);

    }
}
