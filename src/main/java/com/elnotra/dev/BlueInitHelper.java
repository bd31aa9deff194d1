package com.elnotra.dev;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Sets up, once, what the Bluetooth remotes need from the app: when Bluetooth is switched off, a
 * Bluetooth remote that is the current IR device is disconnected and another device is chosen.
 */
public class BlueInitHelper {

    private static boolean initialized;

    public static synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        Context appContext = context.getApplicationContext();
        appContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_OFF) {
                    Device current = DeviceManager.getInstance().getCurrentDevice();
                    if (DeviceManager.isBluetoothDevice(current)) {
                        current.disconnect();
                        DeviceManager.getInstance().sendCheckDevicesRequest(BlueInitHelper.class);
                    }
                }
            }
        }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }
}
