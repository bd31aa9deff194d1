package com.elnotra.dev;

import android.content.Context;
import android.content.Intent;

/**
 * Tells the app that the USB IR dongle was plugged in.
 */
public class UsbDeviceUtil {

    /**
     * Announces the dongle as the chosen driver, the way the driver screens do, so that the
     * device manager and the screens listening for a choice take it up.
     */
    public static void sendUsbInsertedBroadcast(Context context) {
        Intent intent = new Intent("intent_action_check_devices_user_select");
        intent.setPackage(context.getPackageName());
        intent.putExtra("intent_action_params_user_select_dev", DeviceType.USB_IXTETRO.getValue());
        context.sendBroadcast(intent);
    }
}
