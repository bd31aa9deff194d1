package com.elnotra.dev;

/**
 * One IR signal received while learning. A negative quality (-1 or -2) means the receive failed.
 */
public class IControlIRData {

    private int freq;
    private int quality;
    private byte[] buffer;

    public IControlIRData(int freq, int quality, byte[] buffer) {
        this.freq = freq;
        this.quality = quality;
        this.buffer = buffer;
    }

    public int getFreq() {
        return freq;
    }

    public int getQuality() {
        return quality;
    }

    /**
     * The received signal bytes.
     */
    public byte[] getBuffer() {
        return buffer;
    }

    /**
     * The received signal bytes, same as getBuffer.
     */
    public byte[] getData() {
        return buffer;
    }

    /**
     * Receive status: the quality, negative when the receive failed.
     */
    public int getStatus() {
        return quality;
    }

    /**
     * The signal as upper-case hex, e.g. {0x1A, 0x02} gives "1A02"; used to look the signal up in
     * the local IR table. Empty when nothing was received.
     */
    public String getCode() {
        StringBuilder sb = new StringBuilder();
        if (buffer != null) {
            for (byte b : buffer) {
                sb.append(String.format("%02X", b & 0xFF));
            }
        }
        return sb.toString();
    }
}
