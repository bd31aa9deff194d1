package com.ixtetro.icontrol.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The hash file names fall back to when a file cannot be read.
 */
public class RuleViewPagerAdapter {

    /**
     * The SHA-1 of no bytes, as lower-case hex: da39a3ee5e6b4b0d3255bfef95601890afd80709.
     */
    public static String getEmptyHash() {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(new byte[0]);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
