package com.ixtetro.icontrol.entity.remote;

/**
 * The skin of the remote keys: white or black keys.
 */
public enum KeyStyle {
    white(0),
    black(1);

    private final int value;

    KeyStyle(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The style with this value; an unknown value gives white.
     */
    public static KeyStyle fromValue(int value) {
        for (KeyStyle style : values()) {
            if (style.value == value) {
                return style;
            }
        }
        return white;
    }
}
