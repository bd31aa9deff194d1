/*
 * Reads and writes one boolean login flag in the private "settings" preferences file; isLogin
 * returns false until setLogin has first stored a value.
 */
package com.ixtetro.icontrol.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The login flag, kept in its own settings file.
 */
public class SettingsUtil {

    private static final String PREFS_NAME = "settings";
    private static final String KEY_LOGIN = "login";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isLogin(Context context) {
        return prefs(context).getBoolean(KEY_LOGIN, false);
    }

    public static void setLogin(Context context, boolean login) {
        // apply saves to disk in the background, but a later isLogin already sees the new value.
        prefs(context).edit().putBoolean(KEY_LOGIN, login).apply();
    }
}
