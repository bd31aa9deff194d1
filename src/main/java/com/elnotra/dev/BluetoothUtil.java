package com.elnotra.dev;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elnotra.app.IControlApplication;
import com.elnotra.standardremote.StandardRemoteManager;

/**
 * Bluetooth checks, and connecting the Bluetooth remote used last again: it is searched for by
 * its name (the lite remote: the first one found) and connected, then announced to DeviceManager
 * as the chosen IR device.
 */
public class BluetoothUtil implements IxtetroBlueStd.DeviceScanCallback, Device.DeviceCallback {

    private static final int SCAN_SECONDS = 15;
    private static final int CONNECT_SECONDS = 30;

    private static BluetoothUtil instance;

    private final Context context;
    private IxtetroBlueStd manager;
    private DeviceType type;
    private String name;
    private boolean running;

    private BluetoothUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized BluetoothUtil getInstance(Context context) {
        if (instance == null) {
            instance = new BluetoothUtil(context);
        }
        return instance;
    }

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * The phone has Bluetooth and it is on.
     */
    public static boolean isBluetoothAvailable() {
        return isBluetoothEnabled();
    }

    /**
     * True when Bluetooth is on; otherwise the system is asked to switch it on and false is
     * returned.
     */
    public static boolean checkEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        }
        if (adapter.isEnabled()) {
            return true;
        }
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        IControlApplication.getAppContext().startActivity(intent);
        return false;
    }

    /**
     * Looks for the Bluetooth remote used last when no IR device answers.
     */
    public static void checkDevice(Activity activity) {
        connectIfNeeded(activity, false);
    }

    public static void connect(Activity activity) {
        getInstance(activity).reconnect();
    }

    /**
     * Reconnects the remote used last while no IR device is connected. With askEnable, Bluetooth
     * switched off is asked to be switched on first.
     */
    public static void connectIfNeeded(Activity activity, boolean askEnable) {
        if (DeviceManager.getInstance().isConnected()) {
            return;
        }
        if (!isBluetoothEnabled()) {
            if (askEnable) {
                checkEnabled();
            }
            return;
        }
        getInstance(activity).reconnect();
    }

    /**
     * Searches for the remote used last and connects it. Nothing happens without one, with
     * Bluetooth off or while a search runs.
     */
    public synchronized void reconnect() {
        if (running || !isBluetoothEnabled()) {
            return;
        }
        type = DeviceManager.getInstance().getBluetoothType();
        name = StandardRemoteManager.getInstance(context).getLastStandard();
        if (type == DeviceType.BLUE_STD && TextUtils.isEmpty(name)) {
            return;
        }
        manager = type == DeviceType.BLUE_LITE ? BlueLiteManager.getInstance(context) : IxtetroBlueStd.getInstance(context);
        if (manager.isConnected()) {
            return;
        }
        running = true;
        manager.startScan(SCAN_SECONDS, this);
    }

    /**
     * Stops a search that is still running; a connection already made stays.
     */
    public synchronized void stop() {
        if (running && manager != null) {
            manager.stopScan();
        }
        running = false;
    }

    @Override
    public void onDeviceFound(IxtetroBlueStd.BlueDeviceInfo device) {
        IxtetroBlueStd current;
        synchronized (this) {
            if (!running) {
                return;
            }
            if (device == null) {
                running = false;
                return;
            }
            if (type == DeviceType.BLUE_STD && !device.name.equals(name)) {
                return;
            }
            running = false;
            current = manager;
        }
        current.connect(device, CONNECT_SECONDS, this);
    }

    @Override
    public void onDeviceStateChanged(Object deviceInfo, int state) {
        if (state == 0 || deviceInfo == null) {
            return;
        }
        IxtetroBlueStd.BlueDeviceInfo device = (IxtetroBlueStd.BlueDeviceInfo) deviceInfo;
        if (type == DeviceType.BLUE_STD) {
            IControlApplication.setAppStatus(device.version);
        }
        Intent intent = new Intent("intent_action_check_devices_user_select");
        intent.setPackage(IControlApplication.getPackageNameCached());
        intent.putExtra("intent_action_params_user_select_dev", type.getValue());
        context.sendBroadcast(intent);
    }
}
