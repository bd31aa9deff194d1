package com.elnotra.rfdevice;

import android.util.Base64;

import com.elnotra.app.IControlApplication;
import com.ixtetro.icontrol.R;
import com.ixtetro.icontrol.entity.RfSecurityEvent;
import com.ixtetro.plug.bean.RfPlugItem;

import java.util.Date;

/**
 * Builds RF command packets and makes typed RF devices from what a gateway reports.
 *
 * A command packet is: length of the rest, flag 1, the device's control address, the command
 * code, then its arguments. An answer has the same head, so its data starts after the code.
 */
public class RfDeviceFactory {

    private static final byte FLAG = 1;

    private RfDeviceFactory() {
    }

    public static byte[] buildCommand(byte[] address, byte code, byte[] args) {
        int addressLength = address == null ? 0 : address.length;
        int argsLength = args == null ? 0 : args.length;
        byte[] packet = new byte[3 + addressLength + argsLength];
        packet[0] = (byte) (packet.length - 1);
        packet[1] = FLAG;
        if (addressLength > 0) {
            System.arraycopy(address, 0, packet, 2, addressLength);
        }
        packet[2 + addressLength] = code;
        if (argsLength > 0) {
            System.arraycopy(args, 0, packet, 3 + addressLength, argsLength);
        }
        return packet;
    }

    /**
     * The packet a gateway stores for a scene or timer action of this command.
     */
    public static byte[] buildPacket(RfDevice2 command) {
        return buildCommand(command.getAddress(), command.getCode(), command.getArgs());
    }

    /**
     * "0a1B" gives {0x0a, 0x1b}; an odd last digit is dropped.
     */
    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * A typed device for the gateway's item (light, switch, sensor), owned by the gateway; null for
     * a type the app does not know.
     */
    public static RfDevice create(RfPlugItem item, int ownerType, String ownerId, String ownerName) {
        RfDevice device;
        int type = item.getType();
        if (type == 4 || type == 10) {
            device = new RfLightDevice();
        } else if (type == 74 || type == 75) {
            device = new RfSwitchDevice();
        } else if (type == 3 || type == 6 || type == 7 || type == 9 || type == 11 || type == 12) {
            device = new DoorMagDevice();
        } else {
            return null;
        }
        device.setAddress(item.getDevice());
        device.setType(type);
        device.setFreq(item.getFreq());
        device.setModel(modelName(type));
        device.setOwnerType(ownerType);
        device.setOwnerId(ownerId);
        device.setOwnerName(ownerName);
        device.setCatchedTime(new Date().getTime());
        return device;
    }

    public static RfDevice createDevice(RfPlugItem item, int ownerType, String ownerId, String ownerName) {
        return create(item, ownerType, ownerId, ownerName);
    }

    static String modelName(int type) {
        int res;
        switch (type) {
            case 4:
                res = R.string.ise_color_light;
                break;
            case 10:
                res = R.string.ise_temp_light;
                break;
            case 74:
            case 75:
                res = R.string.strong_power_box;
                break;
            case 6:
                res = R.string.eda_rf_body_name;
                break;
            case 7:
                res = R.string.detector_door_bell;
                break;
            case 9:
                res = R.string.rf_scale;
                break;
            case 11:
                res = R.string.detector_yanwu;
                break;
            case 12:
                res = R.string.detector_ranqi;
                break;
            default:
                res = R.string.rf_door_mag;
                break;
        }
        return IControlApplication.getAppContext().getString(res);
    }

    /**
     * The text of an alarm: the alarm text set for the sensor, else the sensor's name.
     */
    public static String getEventMessage(RfDevice device, RfSecurityEvent event) {
        if (device instanceof DoorMagDevice && ((DoorMagDevice) device).getNoticeContent() != null
                && ((DoorMagDevice) device).getNoticeContent().length() > 0) {
            return ((DoorMagDevice) device).getNoticeContent();
        }
        return device.getModel() == null ? modelName(device.getType()) : device.getModel();
    }

    /**
     * Keeps the time of the newest alarm of the sensor.
     */
    public static void saveLatestEvent(RfSecurityEvent event) {
        if (event == null || event.getRf_device() == null || event.getTime() == null) {
            return;
        }
        String key = Base64.encodeToString(event.getRf_device(), Base64.NO_WRAP);
        Date saved = RfDeviceStore.getInstance().getDate(key);
        if (saved == null || event.getTime().after(saved)) {
            RfDeviceStore.getInstance().saveDate(key, event.getTime());
        }
    }
}
