/*
 * Switch device model with a factory that fixes the type at 74 and the frequency at 1, choosing
 * between a random address and one derived from a planet address. Power status and default power
 * status are plain fields set by the command and fragment classes.
 */
package com.elnotra.rfdevice;

import android.content.Context;

import com.ixtetro.common.IJsonable;
import com.ixtetro.icontrol.R;

import java.util.UUID;

public class RfSwitchDevice extends RfDevice implements IJsonable {

    /**
     * Values kept in defaultPowerStatus; the fragment writes 1 or 0 from a Boolean event.
     */
    public static final int DEFAULT_ON = 1;
    public static final int KEEP_STATUS = 0;

    private boolean powerStatus;    //true ：on，false：off

    private boolean isUsedByStrongBoxAddress;
    private int defaultPowerStatus;

    public static RfSwitchDevice createRfSwitchDevice(Context context, int planetAddress){
        RfSwitchDevice rf = new RfSwitchDevice();
        rf.setType(74);
        // -1 means no planet address, so the device gets a random address and the strong-box flag
        // off. Any other value sets the flag, which switches RfSwitchCommand to its strong-box
        // codes.
        if (planetAddress == -1){
            rf.setAddress(createRandomAddress());
            rf.setUsedByStrongBoxAddress(false);
        } else {
            rf.setAddress(RfSwitchDevice.createAddress(planetAddress));
            rf.setUsedByStrongBoxAddress(true);
        }
        rf.setModel(context.getResources().getString(R.string.strong_power_box));
        rf.setFreq(1);
        return rf;
    }

    public boolean isUsedByStrongBoxAddress() {
        return isUsedByStrongBoxAddress;
    }

    public void setUsedByStrongBoxAddress(boolean usedByStrongBoxAddress) {
        isUsedByStrongBoxAddress = usedByStrongBoxAddress;
    }

    public static byte[] createRandomAddress() {
        // Eight characters of a random UUID supply the four random bytes. Byte 4 is 74, matching
        // the type, and bytes 5 and 6 are 0 and 1, the same tail parseDevice defaults to for
        // frequency 1.
        byte[] address = RfDeviceFactory.hexToBytes(UUID.randomUUID().toString().replace("-", "").substring(0, 8));
        byte[] bytes = new byte[7];
        bytes[0] = address[0];
        bytes[1] = address[1];
        bytes[2] = address[2];
        bytes[3] = address[3];
        bytes[4] = 74;
        bytes[5] = 0;
        bytes[6] = 1;
        return bytes;
    }

    public static byte[] createAddress(int planetAddress) {
        return  new byte[] {};
    }

    public int getDefaultPowerStatus() {
        return defaultPowerStatus;
    }

    public void setDefaultPowerStatus(int defaultPowerStatus) {
        this.defaultPowerStatus = defaultPowerStatus;
    }

    public boolean isPowerStatus() {
        return powerStatus;
    }

    public void setPowerStatus(boolean powerStatus) {
        this.powerStatus = powerStatus;
    }


}
