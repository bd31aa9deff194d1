package com.elnotra.dev;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.ConsumerIrManager;

import com.elnotra.app.IControlApplication;
import com.ixtetro.icontrol.R;

import java.util.ArrayList;
import java.util.List;

/**
 * What the phone offers as IR drivers and their names.
 */
public class DeviceCheck {

    /**
     * The name a driver type is shown with.
     */
    public static String getDeviceName(DeviceType type) {
        if (type == null) {
            return "";
        }
        switch (type) {
            case GOOGLE:
                return IControlApplication.getAppContext().getString(R.string.inner_ir);
            case HTC:
            case HTC_MIXED:
            case HTC_MIXED2:
                return "HTC IR";
            case HONOR7:
                return "Honor 7 IR";
            case IE_UART:
            case IE_UART2:
                return "UART IR";
            case LATTICE_UART:
            case LATTICE_I2C:
            case LATTICE_SPI:
                return "Lattice IR";
            case TN_I2C:
                return "TN IR";
            case IXTETRO_DEVICE_G:
            case IXTETRO_M2M_UART:
                return "Built-in IR module";
            case SMART_ZAZA:
                return "Smart zaza";
            case POWER_ZAZA:
                return "Power zaza";
            case SUPER_ZAZA:
                return "Super zaza";
            case USB_IXTETRO:
                return "USB IR";
            case BLUE_STD:
                return "Bluetooth remote";
            case BLUE_LITE:
                return "Bluetooth remote lite";
            case TQ_IR_SOCKET_OUTLET:
                return "Wi-Fi socket";
            case TQ_SUPER:
                return "Super socket";
            default:
                return type.name();
        }
    }

    /**
     * Whether the phone has its own IR emitter.
     */
    public static boolean hasBuiltInIr() {
        ConsumerIrManager irManager = (ConsumerIrManager) IControlApplication.getAppContext()
                .getSystemService(Context.CONSUMER_IR_SERVICE);
        return irManager != null && irManager.hasIrEmitter();
    }

    /**
     * Whether a failed learn is put down to the phone's own emitter, which cannot learn: true
     * when the phone has one.
     */
    public static boolean isDeviceCheckNeeded() {
        return hasBuiltInIr();
    }

    /**
     * The drivers the user can choose here: the phone's emitter when it has one, the USB dongle
     * when the phone is a USB host, and the three audio-jack devices.
     */
    public static List<DeviceType> getAvailableDevices(Context context) {
        List<DeviceType> types = new ArrayList<>();
        if (hasBuiltInIr()) {
            types.add(DeviceType.GOOGLE);
        }
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST)) {
            types.add(DeviceType.USB_IXTETRO);
        }
        types.add(DeviceType.SMART_ZAZA);
        types.add(DeviceType.POWER_ZAZA);
        types.add(DeviceType.SUPER_ZAZA);
        return types;
    }
}
