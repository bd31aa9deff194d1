package com.elnotra.dev;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.ConsumerIrManager;
import android.os.Build;

import com.ixtetro.icontrol.util.Logger;

/**
 * What the phone offers (Bluetooth, Bluetooth LE, an IR emitter) and receiver registration that
 * states whether other apps may send to the receiver.
 */
public class DeviceUtils {

    private static final String TAG = "DeviceUtils";

    /**
     * exported: true lets broadcasts from other apps and the system reach the receiver, false keeps
     * it to this app's own broadcasts. The flag is passed to Android from 13 on; before that every
     * receiver is exported.
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, boolean exported) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, exported ? Context.RECEIVER_EXPORTED : Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Like registerReceiver, but a failure is logged instead of thrown.
     */
    public static void registerReceiverSafely(Context context, BroadcastReceiver receiver, IntentFilter filter, boolean exported) {
        try {
            registerReceiver(context, receiver, filter, exported);
        } catch (RuntimeException e) {
            Logger.e(TAG, "registerReceiverSafely......failed: " + e);
        }
    }

    public static void registerReceiverSafe(Context context, BroadcastReceiver receiver, IntentFilter filter, boolean exported) {
        registerReceiverSafely(context, receiver, filter, exported);
    }

    public static boolean hasBluetooth(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
    }

    /**
     * True when the phone has a Bluetooth adapter and it is switched on.
     */
    public static boolean isBluetoothEnabled(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static boolean isBluetoothOn(Context context) {
        return isBluetoothEnabled(context);
    }

    /**
     * The Bluetooth standard remote ("yaoyao") talks Bluetooth LE.
     */
    public static boolean isYaoyaoSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * True when the phone has its own IR emitter.
     */
    public static boolean supportsIr(Context context) {
        ConsumerIrManager irManager = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
        return irManager != null && irManager.hasIrEmitter();
    }
}
