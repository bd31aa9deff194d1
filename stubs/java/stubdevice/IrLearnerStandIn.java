/*
 * Stand-in for the IR-learning accessory (the USB IR dongle the DIY screens learn with). Plugged
 * in, it announces itself as the app's USB code does (UsbDeviceUtil), so that DeviceManager makes
 * it the current device, one that can learn. Each signal the user points at it reaches the app's
 * own learning code through IrDeviceHelper.onIrReceived, as the dongle's reader hands it over:
 * the carrier frequency, a receive quality and the signal bytes.
 */
package stubdevice;

import android.content.Context;

import com.elnotra.dev.IControlIRData;
import com.elnotra.dev.IrDeviceHelper;
import com.elnotra.dev.UsbDeviceUtil;

public final class IrLearnerStandIn {

    /** The quality of a clean read. */
    public static final int GOOD_QUALITY = 100;

    private IrLearnerStandIn() {
    }

    /** The dongle is plugged in. */
    public static void plugIn(Context context) {
        UsbDeviceUtil.sendUsbInsertedBroadcast(context);
    }

    /** The user points a remote at the dongle and presses a key that sends this signal. */
    public static void point(int freq, byte[] signal) {
        IrDeviceHelper.getInstance().onIrReceived(new IControlIRData(freq, GOOD_QUALITY, signal));
    }
}
