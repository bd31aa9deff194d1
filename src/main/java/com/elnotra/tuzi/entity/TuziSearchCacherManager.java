package com.elnotra.tuzi.entity;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnotra.app.IControlApplication;

/**
 * The video search history, kept on the phone: the keywords searched, newest first, each once,
 * as one comma-separated text (at most MAX_KEYWORDS of them).
 */
public class TuziSearchCacherManager {

    private static final String PREFS_NAME = "tuzi_search";
    private static final String HISTORY_KEY = "search_history";
    private static final int MAX_KEYWORDS = 10;

    private TuziSearchCacherManager() {
    }

    private static SharedPreferences prefs() {
        return IControlApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The keywords, newest first, separated by commas; "" when nothing was searched.
     */
    public static String getSearchHistory() {
        return prefs().getString(HISTORY_KEY, "");
    }

    /**
     * Puts the keyword first; an earlier search of the same keyword is dropped and the oldest
     * keywords beyond MAX_KEYWORDS fall off.
     */
    public static void saveSearchKeyword(String keyword) {
        if (keyword == null || keyword.trim().length() == 0) {
            return;
        }
        keyword = keyword.trim().replace(",", " ");
        StringBuilder sb = new StringBuilder(keyword);
        int count = 1;
        for (String old : getSearchHistory().split(",")) {
            if (old.length() == 0 || old.equals(keyword) || count >= MAX_KEYWORDS) {
                continue;
            }
            sb.append(',').append(old);
            count++;
        }
        prefs().edit().putString(HISTORY_KEY, sb.toString()).apply();
    }

    public static void clearHistory() {
        prefs().edit().remove(HISTORY_KEY).apply();
    }
}
