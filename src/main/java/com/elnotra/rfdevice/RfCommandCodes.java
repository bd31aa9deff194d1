/*
 * Holds the single command bytes and three-byte command prefixes for radio devices as public
 * constants. None of them change at run time, and the class has no methods.
 */
package com.elnotra.rfdevice;

/**
 * 射频设备的命令字节集合
 */
public class RfCommandCodes {

    /**
     * Plain numbers in a name give the byte's decimal value: 0x41 is 65.
     */
    public static final byte CODE_65 = 0x41;
    public static final byte CODE_67 = 0x43;
    public static final byte CODE_120 = 0x78;
    public static final byte CODE_121 = 0x79;
    /**
     * 0x87 (135) is outside Java's signed byte range, so the cast wraps it to -121, the number the
     * name carries.
     */
    public static final byte CODE_NEG121 = (byte) 0x87;
    public static final byte CODE_NEG125 = (byte) 0x83;
    public static final byte CODE_NEG128 = (byte) 0x80;
    public static final byte CODE_NEG117 = (byte) 0x8b;

    public static final byte CODE_NEG127 = (byte) 0x81;
    public static final byte CODE_NEG126 = (byte) 0x82;
    public static final byte CODE_NEG112 = (byte) 0x90;
    public static final byte CODE_NEG80 = (byte) 0xb0;

    /**
     * Each array name lists its three bytes in decimal: 0x53, 0x09, 0x02 are 83, 9 and 2.
     */
    public static final byte[] COMMAND_83_9_2 = new byte[]{0x53, 0x09, 0x02};
    public static final byte[] COMMAND_84_11_2 = new byte[]{0x54, 0x0B, 0x02};
    public static final byte[] COMMAND_82_2_0 = new byte[]{0x52, 0x02, 0x00};
    public static final byte[] COMMAND_82_4_0 = new byte[]{0x52, 0x04, 0x00};
    public static final byte[] COMMAND_82_21_0 = new byte[]{0x52, 0x15, 0x00};
    public static final byte[] COMMAND_82_22_0 = new byte[]{0x52, 0x16, 0x00};
    public static final byte[] COMMAND_82_23_0 = new byte[]{0x52, 0x17, 0x00};
    public static final byte[] COMMAND_82_24_0 = new byte[]{0x52, 0x18, 0x00};
    public static final byte[] COMMAND_82_25_0 = new byte[]{0x52, 0x19, 0x00};
    public static final byte[] COMMAND_82_26_0 = new byte[]{0x52, 0x1A, 0x00};
    public static final byte[] COMMAND_82_27_0 = new byte[]{0x52, 0x1B, 0x00};
    public static final byte[] COMMAND_82_10_2 = new byte[]{0x52, 0x0A, 0x02};
    public static final byte[] COMMAND_82_12_2 = new byte[]{0x52, 0x0C, 0x02};
    public static final byte[] COMMAND_82_14_3 = new byte[]{0x52, 0x0E, 0x03};
    public static final byte[] COMMAND_82_16_3 = new byte[]{0x52, 0x10, 0x03};
    public static final byte[] COMMAND_82_18_4 = new byte[]{0x52, 0x12, 0x04};
    public static final byte[] COMMAND_82_20_4 = new byte[]{0x52, 0x14, 0x04};
}
