package com.ixtetro.ircode.impl;

import android.content.Context;

import com.ixtetro.remote.entity.AirMode;
import com.ixtetro.remote.entity.AirState;
import com.ixtetro.remote.entity.AirTemp;
import com.ixtetro.remote.entity.InfraredCode;
import com.ixtetro.remote.entity.PowerState;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteKey;
import com.ixtetro.remote.entity.WindAmount;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns IR codes into what an emitter sends: a carrier frequency in Hz and an on/off pattern in
 * microseconds, and builds the codes that bring an air conditioner to a wanted state.
 * <p>
 * The IR data format. InfraredCode.data, and the buffer of a learned IControlIRData, is the raw
 * signal: a run of durations in microseconds, each written as two bytes, big-endian (0 to 65535),
 * alternating carrier on and carrier off and starting with on. InfraredCode.freq is the carrier
 * frequency in Hz (38000 for most remotes); 0 stands for 38000. For example the NEC code with
 * address 0x04 and command 0x08 is 9000,4500, then for each of its 32 bits (address, inverted
 * address, command, inverted command, low bit first) 560,560 for a 0 or 560,1690 for a 1, then
 * 560 and the gap to the next frame, e.g. 40000; its first bytes are 23 28 11 94 02 30 02 30.
 * A code ends with its off gap (an even number of durations), so the codes that
 * IrData.CombineInfrared joins byte by byte still alternate on and off. Seed data holds data as
 * fastjson holds any byte[]: a base64 string.
 * <p>
 * An air conditioner's key holds one code per state it sets, told apart the way the DIY screen
 * stores them: func is the mode value and mark the temperature (-9999 for a mode without one) for
 * the mode and temperature keys, func is the power value (1 on, 0 off) for the power key (800)
 * and the wind amount value for the wind key (833).
 */
public class IrCodeBuilder {

    /** The carrier used when a code gives none. */
    public static final int DEFAULT_FREQUENCY = 38000;

    private final Context context;

    public IrCodeBuilder(Context context) {
        this.context = context;
    }

    /**
     * The carrier frequency of the code in Hz.
     */
    public static int getFrequency(InfraredCode code) {
        return code.getFreq() > 0 ? code.getFreq() : DEFAULT_FREQUENCY;
    }

    /**
     * The on/off pattern in microseconds that data holds. An odd last byte is dropped; null gives
     * an empty pattern.
     */
    public static int[] toPattern(byte[] data) {
        if (data == null) {
            return new int[0];
        }
        int[] pattern = new int[data.length / 2];
        for (int i = 0; i < pattern.length; i++) {
            pattern[i] = ((data[2 * i] & 0xFF) << 8) | (data[2 * i + 1] & 0xFF);
        }
        return pattern;
    }

    /**
     * The data bytes of an on/off pattern in microseconds; the reverse of toPattern.
     */
    public static byte[] toData(int[] pattern) {
        byte[] data = new byte[pattern.length * 2];
        for (int i = 0; i < pattern.length; i++) {
            data[2 * i] = (byte) (pattern[i] >> 8);
            data[2 * i + 1] = (byte) pattern[i];
        }
        return data;
    }

    /**
     * The codes that switch the air conditioner on in the given mode, wind amount and
     * temperature: the power key's "on" code, then the mode key's and the wind key's codes for
     * that state, those the remote has. minutes is the timer the codes are meant for (0 for now);
     * the codes are the same, the sender waits.
     */
    public List<InfraredCode> buildPowerOnCodes(Remote remote, AirState state, PowerState power, AirMode mode,
                                                WindAmount wind, AirTemp temp, int minutes) {
        AirState target = copy(state, power, mode, wind, temp);
        List<InfraredCode> codes = new ArrayList<>();
        codes.addAll(codesOfKey(remote, 800, target));
        codes.addAll(codesOfKey(remote, 832, target));
        codes.addAll(codesOfKey(remote, 833, target));
        return codes;
    }

    /**
     * The power key's "off" code for the given state (an empty list when the remote has no power
     * key). minutes as in buildPowerOnCodes.
     */
    public List<InfraredCode> buildPowerOffCodes(Remote remote, AirState state, PowerState power, AirMode mode,
                                                 WindAmount wind, AirTemp temp, int minutes) {
        AirState target = copy(state, power, mode, wind, temp);
        return codesOfKey(remote, 800, target);
    }

    private List<InfraredCode> codesOfKey(Remote remote, int keyType, AirState target) {
        if (remote == null || remote.getKeys() == null) {
            return new ArrayList<>();
        }
        for (RemoteKey key : remote.getKeys()) {
            if (key != null && key.getType() == keyType) {
                return new ac_control(context).getInfraredCodes(remote, key, target);
            }
        }
        return new ArrayList<>();
    }

    private static AirState copy(AirState state, PowerState power, AirMode mode, WindAmount wind, AirTemp temp) {
        AirState target = new AirState();
        if (state != null) {
            target.setWind_direction(state.getWind_direction());
            target.setWind_hoz(state.getWind_hoz());
            target.setWind_ver(state.getWind_ver());
        }
        target.setPower(power);
        target.setMode(mode);
        target.setWind_amount(wind);
        target.setTemp(temp);
        return target;
    }
}
