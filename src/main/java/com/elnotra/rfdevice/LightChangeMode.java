package com.elnotra.rfdevice;

/**
 * The colour-change programs of the RF colour light. The value is the byte sent with the change
 * mode command and reported back as the light's mode value.
 */
public enum LightChangeMode {
    JUMP_3((byte) 1),
    JUMP_7((byte) 2),
    FADE_3((byte) 3),
    FADE_7((byte) 4),
    FLASH((byte) 5);

    public final byte value;

    LightChangeMode(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }
}
