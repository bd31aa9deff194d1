/*
 * Every public call reads the whole stored list back through getFavoriteForenotices, which also
 * prunes ended programmes, then changes that list in memory and writes it back whole. Programmes
 * are matched by id, never as objects.
 */
package com.elnotra.tv;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.ixtetro.tv.entity.Forenotice;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The programmes the user marked as favourites on the programme screen, kept as JSON in their own
 * preferences in the order they were marked. Programmes that have ended drop out when the list is
 * read.
 */
public class EpgFavoriteHelper {

    private static final String PREFS_NAME = "epg_favorites";
    private static final String KEY_FORENOTICES = "favorite_forenotices";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static void save(Context context, List<Forenotice> forenotices) {
        getPrefs(context).edit().putString(KEY_FORENOTICES, JSON.toJSONString(forenotices)).apply();
    }

    /**
     * The favourites that have not ended yet; an empty list when there are none.
     */
    public static List<Forenotice> getFavoriteForenotices(Context context) {
        String json = getPrefs(context).getString(KEY_FORENOTICES, null);
        List<Forenotice> forenotices = new ArrayList<>();
        // Nothing stored yet gives a fresh empty list, which callers may add to.
        if (json == null) {
            return forenotices;
        }
        List<Forenotice> stored = JSON.parseArray(json, Forenotice.class);
        Date now = new Date();
        boolean dropped = false;
        for (Forenotice forenotice : stored) {
            // A programme with no end time is never dropped, and one ending exactly now is kept,
            // since before() is false for equal times. Example: ended at 20:00 and read at 20:05,
            // it is dropped.
            if (forenotice.getEt() != null && forenotice.getEt().before(now)) {
                dropped = true;
                continue;
            }
            forenotices.add(forenotice);
        }
        // Writes back only when something was dropped, so a plain read costs no write.
        if (dropped) {
            save(context, forenotices);
        }
        return forenotices;
    }

    public static boolean isFavorite(Context context, Forenotice forenotice) {
        for (Forenotice item : getFavoriteForenotices(context)) {
            if (item.getId() == forenotice.getId()) {
                return true;
            }
        }
        return false;
    }

    public static void addFavorite(Context context, Forenotice forenotice) {
        List<Forenotice> forenotices = getFavoriteForenotices(context);
        for (Forenotice item : forenotices) {
            // A programme already marked with the same id leaves the list unchanged, keeping the
            // first copy and its place.
            if (item.getId() == forenotice.getId()) {
                return;
            }
        }
        // Appended at the end, which keeps the order in which programmes were marked.
        forenotices.add(forenotice);
        save(context, forenotices);
    }

    public static void removeFavorite(Context context, Forenotice forenotice) {
        List<Forenotice> forenotices = getFavoriteForenotices(context);
        // Walks backwards so that removing an item does not shift the ones still to check. Every
        // entry with that id goes, and the list is saved even when none matched.
        for (int i = forenotices.size() - 1; i >= 0; i--) {
            if (forenotices.get(i).getId() == forenotice.getId()) {
                forenotices.remove(i);
            }
        }
        save(context, forenotices);
    }
}
