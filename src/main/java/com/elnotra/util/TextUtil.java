package com.elnotra.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small text helpers for texts that the video servers send.
 */
public class TextUtil {

    private static final Pattern NUMBER = Pattern.compile("\\d+");

    /**
     * The first run of digits in the text ("更新至12集" gives "12"); null when there is none.
     */
    public static String extractNumber(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = NUMBER.matcher(text);
        return matcher.find() ? matcher.group() : null;
    }
}
