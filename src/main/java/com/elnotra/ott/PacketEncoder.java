package com.elnotra.ott;

/**
 * Byte layout of the mouse packets sent to the box's mouse port.
 */
public class PacketEncoder {

    private PacketEncoder() {
    }

    /**
     * The int as four bytes, most significant first (the order DataInputStream.readInt reads).
     */
    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }
}
