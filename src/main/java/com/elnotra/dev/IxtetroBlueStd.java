/*
 * Finds standard Bluetooth LE remotes, links to one over GATT and writes IR codes to it. One
 * instance holds the scan state and the link state under its own lock, and each listener or
 * callback call is made after that lock is left. Scan and connect timeouts are Runnables posted to
 * a main-thread Handler and removed when the scan or attempt ends first. A remote moves from
 * connectingDevice to connectedDevice only at the end of a read chain in gattCallback. connect
 * stops any scan and drops the old link first, so there is at most one scan and one link at a
 * time.
 */
package com.elnotra.dev;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The standard Bluetooth (LE) remote. A scan reports each remote found once through
 * DeviceScanCallback.onDeviceFound and ends with onDeviceFound(null). A connection runs over GATT:
 * once connected, the remote's firmware revision (version) and model number (remote type) are
 * read from its Device Information service, then the callback gets state 2 (CONNECTED_STATE; 1
 * for the lite remote). State 0 means the connection failed, timed out or was lost. connect
 * returns 0 when the attempt started, -1 when it could not. Codes to send are written to the
 * remote's IR service (sendIr).
 */
public class IxtetroBlueStd {

    /**
     * The Device Information service; after connecting, its firmware revision is read first, then
     * its model number, both handled in onCharacteristicRead.
     */
    private static final UUID DEVICE_INFO_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    private static final UUID MODEL_NUMBER = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");
    private static final UUID FIRMWARE_REVISION = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    /** The remote's IR service and the characteristic a code to send is written to. */
    private static final UUID IR_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID IR_SEND = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");

    /**
     * A standard remote found by a scan. id is its Bluetooth address; version and remoteType are
     * known once it is connected.
     */
    public static class BlueDeviceInfo {
        public String name;
        public String address;
        public String id;
        /**
         * version and remoteType stay 0 when the remote lacks the characteristic or its read
         * fails.
         */
        public int version;
        public int remoteType;
    }

    public interface DeviceScanCallback {
        /**
         * A remote found, or null when the scan has ended.
         */
        void onDeviceFound(BlueDeviceInfo device);
    }

    private static IxtetroBlueStd instance;

    protected final Context context;
    /**
     * Reported to the callback once connected: 2 for getInstance's instance; the protected
     * constructor lets a subclass pass another value.
     */
    private final int connectedState;
    /**
     * Timeouts run on the main thread through this handler, not on the Bluetooth callback threads.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ScanCallback scanCallback;
    private DeviceScanCallback scanListener;
    /**
     * Addresses already reported in the current scan; cleared by each startScan, so a remote is
     * reported once per scan.
     */
    private final List<String> foundAddresses = new ArrayList<>();
    private Runnable scanTimeout;

    private BluetoothGatt gatt;
    private BlueDeviceInfo connectingDevice;
    private BlueDeviceInfo connectedDevice;
    private Device.DeviceCallback connectCallback;
    private Runnable connectTimeout;

    protected IxtetroBlueStd(Context context, int connectedState) {
        this.context = context.getApplicationContext();
        this.connectedState = connectedState;
    }

    public static synchronized IxtetroBlueStd getInstance(Context context) {
        if (instance == null) {
            instance = new IxtetroBlueStd(context, 2);
        }
        return instance;
    }

    private static BluetoothAdapter enabledAdapter() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled() ? adapter : null;
    }

    /**
     * Scans for timeout seconds; a running scan is replaced.
     */
    public synchronized void startScan(int timeout, DeviceScanCallback callback) {
        // A scan replaced this way drops its old listener without sending it the closing null.
        stopScan();
        BluetoothAdapter adapter = enabledAdapter();
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        // Without an enabled adapter or an LE scanner, the scan ends at once: the callback gets
        // only the closing null.
        if (scanner == null) {
            if (callback != null) {
                callback.onDeviceFound(null);
            }
            return;
        }
        scanListener = callback;
        foundAddresses.clear();
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                onFound(result);
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                for (ScanResult result : results) {
                    onFound(result);
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                finishScan();
            }
        };
        scanTimeout = new Runnable() {
            @Override
            public void run() {
                finishScan();
            }
        };
        scanner.startScan(scanCallback);
        // timeout is in seconds, so 10 gives 10000 ms; the long multiply keeps large values from
        // overflowing int.
        handler.postDelayed(scanTimeout, timeout * 1000L);
    }

    private void onFound(ScanResult result) {
        DeviceScanCallback listener;
        BlueDeviceInfo info;
        synchronized (this) {
            BluetoothDevice device = result.getDevice();
            // The advertised name is preferred, and the device's own name fills in when it is
            // empty; remotes with neither are skipped.
            String name = result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null;
            if (TextUtils.isEmpty(name)) {
                name = device.getName();
            }
            if (scanListener == null || TextUtils.isEmpty(name) || foundAddresses.contains(device.getAddress())) {
                return;
            }
            foundAddresses.add(device.getAddress());
            info = new BlueDeviceInfo();
            info.name = name;
            info.address = device.getAddress();
            info.id = device.getAddress();
            listener = scanListener;
        }
        // Called after the lock is left, so the lock is not held while the listener runs.
        listener.onDeviceFound(info);
    }

    /**
     * Shared end of a scan for the timeout and onScanFailed. The listener is taken before stopScan
     * clears it, so the closing null goes out once; a second call finds no listener and reports
     * nothing.
     */
    private void finishScan() {
        DeviceScanCallback listener;
        synchronized (this) {
            listener = scanListener;
            stopScan();
        }
        if (listener != null) {
            listener.onDeviceFound(null);
        }
    }

    /**
     * Stops the scan without telling its listener.
     */
    public synchronized void stopScan() {
        if (scanTimeout != null) {
            handler.removeCallbacks(scanTimeout);
            scanTimeout = null;
        }
        if (scanCallback != null) {
            BluetoothAdapter adapter = enabledAdapter();
            BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
            if (scanner != null) {
                scanner.stopScan(scanCallback);
            }
            scanCallback = null;
        }
        scanListener = null;
    }

    public int connect(String address, int timeout, Device.DeviceCallback callback) {
        // Builds an unnamed BlueDeviceInfo; the other connect fills in the name from the Bluetooth
        // device.
        if (address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return -1;
        }
        BlueDeviceInfo info = new BlueDeviceInfo();
        info.address = address;
        info.id = address;
        return connect(info, timeout, callback);
    }

    /**
     * Drops the current link first. The callback hears the outcome within timeout seconds.
     */
    public synchronized int connect(BlueDeviceInfo info, int timeout, Device.DeviceCallback callback) {
        BluetoothAdapter adapter = enabledAdapter();
        if (adapter == null || info == null || info.address == null || !BluetoothAdapter.checkBluetoothAddress(info.address)) {
            return -1;
        }
        // The old link's callback is cleared without being told; only the new callback hears
        // outcomes from here on.
        disconnect();
        stopScan();
        BluetoothDevice device = adapter.getRemoteDevice(info.address);
        if (info.name == null) {
            info.name = device.getName();
        }
        connectingDevice = info;
        connectCallback = callback;
        // autoConnect false makes this a direct attempt, bounded by connectTimeout below. A null
        // gatt undoes the fields set above and returns -1 without calling the callback.
        gatt = device.connectGatt(context, false, gattCallback);
        if (gatt == null) {
            connectingDevice = null;
            connectCallback = null;
            return -1;
        }
        connectTimeout = new Runnable() {
            @Override
            public void run() {
                fail();
            }
        };
        // If the read chain has not reached connected() in time, fail reports state 0; for
        // example, timeout 15 fires after 15000 ms.
        handler.postDelayed(connectTimeout, timeout * 1000L);
        return 0;
    }

    /**
     * Clears the pending or live link and the callback without telling anyone; fail is the path
     * that reports state 0.
     */
    public synchronized void disconnect() {
        if (connectTimeout != null) {
            handler.removeCallbacks(connectTimeout);
            connectTimeout = null;
        }
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        connectingDevice = null;
        connectedDevice = null;
        connectCallback = null;
    }

    public synchronized boolean isConnected() {
        return connectedDevice != null;
    }

    /**
     * The connected remote; null when none is.
     */
    public synchronized BlueDeviceInfo getConnectedDevice() {
        return connectedDevice;
    }

    /**
     * Writes a code to the connected remote, which sends it as IR: the carrier frequency in two
     * bytes (high first), then the code's data. False when no remote with the IR service is
     * connected.
     */
    public synchronized boolean sendIr(int freq, byte[] data) {
        BluetoothGattService service = connectedDevice == null || gatt == null ? null : gatt.getService(IR_SERVICE);
        BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(IR_SEND);
        if (characteristic == null || data == null) {
            return false;
        }
        // Example: freq 38000 is 0x9470, so 3 data bytes become 5 bytes: 0x94, 0x70, then the
        // three data bytes.
        byte[] value = new byte[data.length + 2];
        value[0] = (byte) (freq >> 8);
        value[1] = (byte) freq;
        System.arraycopy(data, 0, value, 2, data.length);
        characteristic.setValue(value);
        // True means the write was started; its delivery is not confirmed here.
        return gatt.writeCharacteristic(characteristic);
    }

    /**
     * Ends the attempt or the link and tells the callback state 0.
     */
    private void fail() {
        BlueDeviceInfo info;
        Device.DeviceCallback callback;
        synchronized (this) {
            // A lost link reports the connected remote, while a failed or timed-out attempt
            // reports the pending one. Once disconnect has cleared the callback, a later timeout
            // or disconnect event reports nothing more.
            info = connectedDevice != null ? connectedDevice : connectingDevice;
            callback = connectCallback;
            disconnect();
        }
        if (callback != null && info != null) {
            callback.onDeviceStateChanged(info, 0);
        }
    }

    private void connected() {
        BlueDeviceInfo info;
        Device.DeviceCallback callback;
        synchronized (this) {
            // Null when the attempt already ended by timeout or disconnect, so a late step of the
            // read chain cannot mark a remote connected.
            if (connectingDevice == null) {
                return;
            }
            if (connectTimeout != null) {
                handler.removeCallbacks(connectTimeout);
                connectTimeout = null;
            }
            connectedDevice = connectingDevice;
            connectingDevice = null;
            info = connectedDevice;
            callback = connectCallback;
        }
        if (callback != null) {
            callback.onDeviceStateChanged(info, connectedState);
        }
    }

    /**
     * The leading number of a characteristic's text ("3.1" gives 3); 0 when there is none.
     */
    private static int leadingNumber(byte[] value) {
        if (value == null) {
            return 0;
        }
        // Example: "3.1" stops at the dot, " 12 " trims to 12, and "v2" has no leading digit and
        // gives 0.
        String text = new String(value).trim();
        int end = 0;
        while (end < text.length() && Character.isDigit(text.charAt(end))) {
            end++;
        }
        // At most 9 digits are parsed, which always fits in an int.
        return end == 0 ? 0 : Integer.parseInt(text.substring(0, Math.min(end, 9)));
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // A connection goes through service discovery and two reads before connected(). Each
            // step that cannot start jumps straight to connected(), so a remote without the
            // information still connects, with version or remoteType left 0.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if (!g.discoverServices()) {
                    connected();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Covers both a refused attempt and a lost link.
                fail();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(DEVICE_INFO_SERVICE);
            BluetoothGattCharacteristic firmware = service == null ? null : service.getCharacteristic(FIRMWARE_REVISION);
            // Only the firmware read starts here; its result in onCharacteristicRead starts the
            // model read.
            if (firmware == null || !g.readCharacteristic(firmware)) {
                connected();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            BlueDeviceInfo info;
            synchronized (IxtetroBlueStd.this) {
                info = connectingDevice;
            }
            // Reads arriving after the attempt ended or after connected() ran are ignored.
            if (info == null) {
                return;
            }
            if (FIRMWARE_REVISION.equals(characteristic.getUuid())) {
                info.version = status == BluetoothGatt.GATT_SUCCESS ? leadingNumber(characteristic.getValue()) : 0;
                // The model number is looked up in the same service as the firmware revision. If
                // it is missing or its read cannot start, connection completes with remoteType 0.
                BluetoothGattCharacteristic model = characteristic.getService().getCharacteristic(MODEL_NUMBER);
                if (model != null && g.readCharacteristic(model)) {
                    return;
                }
            } else if (MODEL_NUMBER.equals(characteristic.getUuid())) {
                info.remoteType = status == BluetoothGatt.GATT_SUCCESS ? leadingNumber(characteristic.getValue()) : 0;
            }
            // Reached after the model read, or after a firmware read with no model read to follow.
            connected();
        }
    };
}
