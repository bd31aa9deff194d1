package com.ixtetro.bluetooth.entity;

/**
 * A Bluetooth LE remote bound to the app.
 */
public class BleDevice {
}
