package com.elnotra.entity.remote;

import android.content.Context;

import com.ixtetro.icontrol.R;

/**
 * The wind amounts a learned key can be set to. The index is the order of the wind picker (one,
 * two, three, auto); the value is the wind amount value of WindAmount.
 */
public enum WindSpeed {
    one(1, R.string.Amountwind_one),
    two(2, R.string.Amountwind_two),
    three(3, R.string.Amountwind_three),
    auto(0, R.string.Amountwind_auto);

    private final int value;
    private final int nameRes;

    WindSpeed(int value, int nameRes) {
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
     * The wind amount at a picker index, or null outside 0..3.
     */
    public static WindSpeed fromIndex(int index) {
        WindSpeed[] speeds = values();
        return index >= 0 && index < speeds.length ? speeds[index] : null;
    }

    /**
     * The wind amount with this value; an unknown value gives auto.
     */
    public static WindSpeed fromValue(int value) {
        for (WindSpeed speed : values()) {
            if (speed.value == value) {
                return speed;
            }
        }
        return auto;
    }
}
