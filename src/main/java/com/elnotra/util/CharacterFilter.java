package com.elnotra.util;

/**
 * Text checks for paths and names.
 */
public class CharacterFilter {

    /**
     * Null, "" and blanks only count as empty.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }
}
