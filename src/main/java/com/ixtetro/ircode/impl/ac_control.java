package com.ixtetro.ircode.impl;

import android.content.Context;

import com.ixtetro.remote.entity.AirMode;
import com.ixtetro.remote.entity.AirState;
import com.ixtetro.remote.entity.InfraredCode;
import com.ixtetro.remote.entity.Remote;
import com.ixtetro.remote.entity.RemoteKey;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the code an air conditioner's key sends for a state (power, mode, temperature, wind).
 * Each such key holds one code per state it sets, marked as IrCodeBuilder describes: the power
 * key (800) by the power value in func, the wind key (833) by the wind amount in func, the other
 * keys (mode 832, temperature 811/812 ...) by the mode in func and the temperature in mark, -9999
 * for a mode without a temperature. A key with a single code (a plain toggle) sends that code.
 */
public class ac_control {

    private static final int NO_TEMP = -9999;

    private final Context context;

    public ac_control(Context context) {
        this.context = context;
    }

    /**
     * The codes the key sends to bring the air conditioner to state: the one code that matches
     * it, else the first code of the key. Empty when the key has no codes.
     */
    public List<InfraredCode> getInfraredCodes(Remote remote, RemoteKey key, AirState state) {
        List<InfraredCode> result = new ArrayList<>();
        if (key == null || key.getInfrareds() == null || key.getInfrareds().isEmpty()) {
            return result;
        }
        List<InfraredCode> codes = key.getInfrareds();
        InfraredCode found = null;
        if (state != null) {
            if (key.getType() == 800) {
                found = findByFunc(codes, state.getPower() == null ? -1 : state.getPower().value());
            } else if (key.getType() == 833) {
                found = findByFunc(codes, state.getWind_amount() == null ? -1 : state.getWind_amount().value());
            } else if (state.getMode() != null) {
                int mode = state.getMode().value();
                int temp = state.getTemp() == null ? NO_TEMP : state.getTemp().value();
                found = find(codes, mode, temp);
                if (found == null && state.getMode() != AirMode.COOL && state.getMode() != AirMode.HOT) {
                    found = find(codes, mode, NO_TEMP);
                }
                if (found == null) {
                    found = findByFunc(codes, mode);
                }
            }
        }
        result.add(found != null ? found : codes.get(0));
        return result;
    }

    private static InfraredCode find(List<InfraredCode> codes, int func, int mark) {
        for (InfraredCode code : codes) {
            if (code.getFunc() == func && code.getMark() == mark) {
                return code;
            }
        }
        return null;
    }

    private static InfraredCode findByFunc(List<InfraredCode> codes, int func) {
        for (InfraredCode code : codes) {
            if (code.getFunc() == func) {
                return code;
            }
        }
        return null;
    }
}
