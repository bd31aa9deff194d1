/*
 * Stand-in for the IR-learning accessory (the USB IR dongle the DIY screens learn with). Plugged
 * in, it announces itself as the app's USB code does (UsbDeviceUtil), so that DeviceManager makes
 * it the current device, one that can learn. Each signal the user points at it reaches the app's
 * own learning code through IrDeviceHelper.onIrReceived, as the dongle's reader hands it over:
 * the carrier frequency, a receive quality and the signal bytes. The other way, it takes each
 * code the app hands it to send (IrDeviceHelper.send) and keeps it, in order.
 */
package stubdevice;

import android.content.Context;

import com.elnotra.dev.IControlIRData;
import com.elnotra.dev.IrDeviceHelper;
import com.elnotra.dev.UsbDeviceUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class IrLearnerStandIn {

    /** The quality of a clean read. */
    public static final int GOOD_QUALITY = 100;

    /** The codes the app handed to the dongle to send since it was plugged in. */
    public static final List<IControlIRData> sent = new CopyOnWriteArrayList<>();

    private IrLearnerStandIn() {
    }

    /** The dongle is plugged in. */
    public static void plugIn(Context context) {
        sent.clear();
        IrDeviceHelper.getInstance().setSender(sent::add);
        UsbDeviceUtil.sendUsbInsertedBroadcast(context);
    }

    /** The user points a remote at the dongle and presses a key that sends this signal. */
    public static void point(int freq, byte[] signal) {
        IrDeviceHelper.getInstance().onIrReceived(new IControlIRData(freq, GOOD_QUALITY, signal));
    }
}
