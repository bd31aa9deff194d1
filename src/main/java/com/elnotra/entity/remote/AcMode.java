package com.elnotra.entity.remote;

import android.content.Context;

import com.ixtetro.icontrol.R;

/**
 * The modes of an air conditioner that a learned key can be set to. The index is the order of the
 * mode picker (auto, wind, drying, warm, cold); the value is the mode value of AirMode, stored as
 * the function of the learned code.
 */
public enum AcMode {
    auto(0, R.string.AirConditionnerMode_mode_auto),
    wind(4, R.string.AirConditionnerMode_mode_wind),
    drying(3, R.string.AirConditionnerMode_mode_drying),
    warm(2, R.string.AirConditionnerMode_mode_warm),
    cold(1, R.string.AirConditionnerMode_mode_cold);

    private final int value;
    private final int nameRes;

    AcMode(int value, int nameRes) {
        this.value = value;
        this.nameRes = nameRes;
    }

    public int getValue() {
        return value;
    }

    public String getName(Context context) {
        return context.getString(nameRes);
    }

    /**
     * The mode at a picker index, or null outside 0..4.
     */
    public static AcMode fromIndex(int index) {
        AcMode[] modes = values();
        return index >= 0 && index < modes.length ? modes[index] : null;
    }

    /**
     * The mode with this value; an unknown value gives auto.
     */
    public static AcMode fromValue(int value) {
        for (AcMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        return auto;
    }
}
