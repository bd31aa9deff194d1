package com.ixtetro.icontrol.util;

import com.ixtetro.icontrol.entity.Language;

/**
 * The code of the phone's language: 0 simplified Chinese, 1 traditional Chinese, 2 English,
 * 3 any other language (see Language).
 */
public class LanguageUtil {

    public static int getLanguage() {
        return Language.getCurrent().getCode();
    }

    public static int getLanguageType() {
        return getLanguage();
    }

    public static int getLanguageCode() {
        return getLanguage();
    }
}
