package com.elnotra.dev;

/**
 * The IR drivers the app can send through. The value is what is stored in preferences and passed
 * in the "user select" broadcasts; fromValue turns it back into the type.
 */
public enum DeviceType {
    GOOGLE(0),
    HTC(1),
    HTC_MIXED(2),
    HTC_MIXED2(3),
    HONOR7(4),
    IE_UART(5),
    IE_UART2(6),
    LATTICE_UART(7),
    LATTICE_I2C(8),
    LATTICE_SPI(9),
    TN_I2C(10),
    IXTETRO_DEVICE_G(11),
    IXTETRO_M2M_UART(12),
    SMART_ZAZA(13),
    POWER_ZAZA(14),
    SUPER_ZAZA(15),
    USB_IXTETRO(16),
    BLUE_STD(17),
    BLUE_LITE(18),
    TQ_IR_SOCKET_OUTLET(19),
    TQ_SUPER(20);

    private final int value;

    DeviceType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Same number as getValue; the zaza broadcasts name it the code.
     */
    public int getCode() {
        return value;
    }

    /**
     * Returns null for a value no type has.
     */
    public static DeviceType fromValue(int value) {
        for (DeviceType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
