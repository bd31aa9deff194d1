package com.ixtetro.icontrol.entity;

import java.util.Locale;

/**
 * The language the app shows brands, remotes and pages in, taken from the phone's locale. The
 * code is sent to the server with remote queries: 0 simplified Chinese, 1 traditional Chinese,
 * 2 English, 3 any other language.
 */
public enum Language {
    SIMPLIFIED_CHINESE(0),
    TRADITIONAL_CHINESE(1),
    ENGLISH(2),
    OTHER(3);

    private final int code;

    Language(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public int getValue() {
        return code;
    }

    public int getLangCode() {
        return code;
    }

    /**
     * Chinese in mainland China or Singapore (or written in the simplified script) is simplified
     * Chinese, any other Chinese traditional Chinese.
     */
    public static Language getCurrent() {
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        if ("zh".equals(lang)) {
            String script = locale.getScript();
            if ("Hans".equals(script)) {
                return SIMPLIFIED_CHINESE;
            }
            if ("Hant".equals(script)) {
                return TRADITIONAL_CHINESE;
            }
            String country = locale.getCountry();
            if (country.isEmpty() || "CN".equals(country) || "SG".equals(country)) {
                return SIMPLIFIED_CHINESE;
            }
            return TRADITIONAL_CHINESE;
        }
        if ("en".equals(lang)) {
            return ENGLISH;
        }
        return OTHER;
    }

    public static Language getCurrentLanguage() {
        return getCurrent();
    }

    public static Language current() {
        return getCurrent();
    }

    public static Language getInstance() {
        return getCurrent();
    }

    public static Language getLanguage() {
        return getCurrent();
    }
}
