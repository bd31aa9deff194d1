package com.ixtetro.icontrol.util;

import android.icu.text.Transliterator;

/**
 * The pinyin of a Chinese text ("中央" gives "zhong yang"), for sorting channels by letter.
 * Letters and digits stay as they are.
 */
public class PinyinUtil {

    private static Transliterator transliterator;

    /**
     * "" for null; the text itself when no transliteration is available.
     */
    public static synchronized String toPinyin(String text) {
        if (text == null) {
            return "";
        }
        try {
            if (transliterator == null) {
                transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
            }
            return transliterator.transliterate(text).trim();
        } catch (RuntimeException e) {
            return text;
        }
    }
}
